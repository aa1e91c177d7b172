package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

public final class FlashDownloadState extends g
{
    public String env;
    public Long errorType;
    public String desc;

    /**
     * errorType starts at 0, so a state written before it is assigned carries 0.
     */
    public FlashDownloadState()
    {
        env = "";
        errorType = 0L;
        desc = "";
    }

    @Override
    public final void readFrom(d_2 d1)
    {
    }

    @Override
    public final void writeTo(f f1)
    {
        if(null != env)
            f1.a(env,0);
        // No null check, unlike env and desc: a null errorType throws on longValue().
        f1.a(errorType.longValue(),1);
        if(null != desc)
            f1.a(desc,2);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public final String className()
    {
        return "FGC.FlashDownloadState";
    }
}
