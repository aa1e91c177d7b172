package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

public final class FlashDownloadStatusRsp extends g
{
    public int state;

    public final String className()
    {
        return "FGC.FlashDownloadStatusRsp";
    }

    @Override
    public final void readFrom(d_2 d1)
    {
        // The current state goes in as the first argument and the returned int replaces it; state
        // stays 0 until this runs.
        state = d1.a(state,0, false);
    }

    @Override
    public final void writeTo(f f1)
    {
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }
}
