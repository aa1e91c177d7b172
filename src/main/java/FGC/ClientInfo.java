package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

/**
 * 客户端基本信息
 */

public final class ClientInfo extends Struct
{

    /**
     * The constructor sets every field non-null, so writeTo passes all four to writer.write, numbered 0
     * to 3 in order, unless a caller later sets one to null.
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
     * Left empty: this type is only written here, never filled from a reader.
     */
    @Override
    public final void readFrom(StructReader reader)
    {
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
        if(null != sQUA)
            writer.write(sQUA, 0);
        if (null != sGUID)		
            writer.write(sGUID, 1);		
        if (null != sMUID)		
            writer.write(sMUID, 2);		
        if (null != sIMEI)		
            writer.write(sIMEI, 3);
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
