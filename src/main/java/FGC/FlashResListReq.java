package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

public final class FlashResListReq extends g
{
    public String sMainUrl;
    public String sNewList;

    public final String className()
    {
        return "FGC.FlashResListReq";
    }

    @Override
    public final void readFrom(d_2 d1)
    {
    }

    /**
     * A null sMainUrl or sNewList is skipped, leaving its number, 0 or 1, out of the calls.
     */
    @Override
    public final void writeTo(f f1)
    {
        if(null != sMainUrl)
        {
            f1.a(sMainUrl, 0);
        }
        if(null != sNewList)
        {
            f1.a(sNewList, 1);
        }
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public FlashResListReq()
    {
        sMainUrl = "";
        sNewList = "";
    }
}
