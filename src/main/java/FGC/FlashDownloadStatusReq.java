/*
 * Download status report that is only ever sent: writeTo emits the dropedStatusCnt count as number
 * 0 and the vStateList Vector as 1, while readFrom and display do nothing.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

import java.util.Vector;

public final class FlashDownloadStatusReq extends Struct
{
    public int dropedStatusCnt;
    public Vector vStateList;

    public final String className()
    {
        return "FGC.FlashDownloadStatusReq";
    }

    @Override
    public final void readFrom(StructReader reader)
    {
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
        // The primitive count is always written; it is 0 unless a caller sets it.
        writer.write(dropedStatusCnt, 0);
        if(null != vStateList)
            writer.write(vStateList, 1);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    /**
     * Only vStateList is initialized here; dropedStatusCnt keeps Java's default of 0.
     */
    public FlashDownloadStatusReq()
    {
        vStateList = new Vector();
    }
}
