package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

/**
 * 客户端基本信息
 */

public final class ClientInfo extends g
{

    /**
     * The constructor sets every field non-null, so writeTo passes all four to f1.a, numbered 0 to
     * 3 in order, unless a caller later sets one to null.
     */
    public String sQUA;
    public byte sGUID[];
    public byte sMUID[];
    public String sIMEI;

    public ClientInfo()
    {
        sQUA = "";
        sGUID = new byte[0];
        sMUID = new byte[0];
        sIMEI = "";
    }

    /**
     * Left empty: this type is only written here, never filled from d1.
     */
    @Override
    public final void readFrom(d_2 d1)
    {
    }

    @Override
    public final void writeTo(f f1)
    {
        if(null != sQUA)
            f1.a(sQUA, 0);
        if (null != sGUID)		
            f1.a(sGUID, 1);		
        if (null != sMUID)		
            f1.a(sMUID, 2);		
        if (null != sIMEI)		
            f1.a(sIMEI, 3);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public final String className()
    {
        return "FGC.ClientInfo";
    }
}
