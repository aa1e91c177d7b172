/*
 * Client statistics report response that is only ever received: readFrom fills resultCode, its
 * only field, from number 0, and writeTo and display do nothing.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

/**
 * 客户端统计上报响应包
 */

public final class ClientStatRsp extends Struct
{
    public int resultCode;

    public ClientStatRsp()
    {
    }

    @Override
    public final void readFrom(StructReader reader)
    {
        // The current resultCode, 0 on a fresh object, is handed to the reader together with the
        // number.
        resultCode = reader.read(resultCode, 0, false);
    }

    @Override
    public final void writeTo(StructWriter writer)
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
