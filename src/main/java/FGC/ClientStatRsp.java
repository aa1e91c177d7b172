package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

/**
 * 客户端统计上报响应包
 */

public final class ClientStatRsp extends g
{
    public int resultCode;

    public ClientStatRsp()
    {
    }

    /**
     * The current resultCode goes in as the first argument and the returned int replaces it.
     */
    @Override
    public final void readFrom(d_2 d1)
    {
        resultCode = d1.a(resultCode, 0, false);
    }

    @Override
    public final void writeTo(f f1)
    {
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public final String className()
    {
        return "FGC.ClientStatRsp";
    }
}
