package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

import java.util.Vector;

public final class FlashDownloadStatusReq extends g
{
    public int dropedStatusCnt;
    public Vector vStateList;

    public final String className()
    {
        return "FGC.FlashDownloadStatusReq";
    }

    @Override
    public final void readFrom(d_2 d1)
    {
    }

    @Override
    public final void writeTo(f f1)
    {
        // dropedStatusCnt is primitive, so it is always passed at number 0; only vStateList can be
        // skipped when null.
        f1.a(dropedStatusCnt, 0);
        if(null != vStateList)
            f1.a(vStateList, 1);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public FlashDownloadStatusReq()
    {
        vStateList = new Vector();
    }
}
