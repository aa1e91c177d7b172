package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

public final class FlashFileReq extends g
{
    public String sFileUrl;
    public long iVersion;
    public String sPluginVer;

    public final String className()
    {
        return "FGC.FlashFileReq";
    }

    @Override
    public final void readFrom(d_2 d1)
    {
    }

    /**
     * iVersion is primitive and always passed at number 1; either string is skipped when null,
     * leaving a gap in 0, 1, 2.
     */
    @Override
    public final void writeTo(f f1)
    {
        if(null != sFileUrl)
        {
            f1.a(sFileUrl, 0);
        }
        f1.a(iVersion, 1);
        if(null != sPluginVer)
        {
            f1.a(sPluginVer, 2);
        }
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public FlashFileReq()
    {
        sFileUrl = "";
        sPluginVer = "";
    }
}
