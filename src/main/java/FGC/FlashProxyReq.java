package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

public final class FlashProxyReq extends g
{

    public String sResUrl;
    public String sResMd5;
    public String sCookie;
	public byte postData[];
	public String sDisUrl;
	public String sPluginVer;

    public FlashProxyReq()
    {
        sResUrl = "";
        sResMd5 = "";
        sCookie = "";
        postData = new byte [0];
		sDisUrl = "";
        sPluginVer = "";
    }

    @Override
    public final void readFrom(d_2 d1)
    {
    }

    @Override
    public final void writeTo(f f1)
    {
        // Every field is optional: a null one is skipped, so the numbers passed can have gaps
        // among 0 to 5. The constructor sets all six non-null.
        if(null != sResUrl)
        {
            f1.a(sResUrl, 0);
        }
        if(null != sResMd5)
        {
            f1.a(sResMd5, 1);
        }
        if(null != sCookie)
        {
            f1.a(sCookie, 2);
        }
        if(null != postData)
        {
            f1.a(postData, 3);
        }
        if(null != sDisUrl)
        {
            f1.a(sDisUrl, 4);
        }
		if(null != sPluginVer)
        {
            f1.a(sPluginVer, 5);
        }
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public final String className()
    {
        return "FGC.FlashProxyReq";
    }
}
