package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

public final class FlashResNewList extends g
{
    public String sFileUrl;
    public long iVersion;

    public FlashResNewList()
    {
        sFileUrl = "";
        iVersion = 0L;
    }

    /**
     * sFileUrl is read at number 0 and iVersion at 1, each replacing the current value.
     */
    @Override
    public final void readFrom(d_2 d1)
    {
        sFileUrl = d1.a(sFileUrl, 0);
        iVersion = d1.a(iVersion, 1, false);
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
        return "FGC.FlashResNewList";
    }
}
