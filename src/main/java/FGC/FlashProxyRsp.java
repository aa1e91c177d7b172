package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

public final class FlashProxyRsp extends g
{
    public int rtnCode;
    public byte rspContType;
    public byte openNew;
    public byte respData[];

    public final String className()
    {
        return "FGC.FlashProxyRsp";
    }

    @Override
    public final void readFrom(d_2 d1)
    {
        rtnCode = d1.a(rtnCode, 0, false);
        rspContType = d1.a(rspContType, 1, false);
        openNew = d1.a(openNew, 2, false);
        // respData is reset to empty, then replaced by the array d1.c returns for number 3.
        this.respData = new byte [0];
        byte[] respData = this.respData;
        this.respData = d1.c( 3, false);
    }

    @Override
    public final void writeTo(f f1)
    {
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public FlashProxyRsp()
    {
        respData = new byte[0];
    }
}
