/*
 * Single resource entry that is only ever received: readFrom fills sFileUrl from number 0 and
 * iVersion from 1. An instance of it is the sample element that FlashResListRsp.readFrom places in
 * its Vector.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

public final class FlashResNewList extends Struct
{
    public String sFileUrl;
    public long iVersion;

    /**
     * The fields start at "" and 0, and those are the values passed to the reader.
     */
    public FlashResNewList()
    {
        sFileUrl = "";
        iVersion = 0L;
    }

    @Override
    public final void readFrom(StructReader reader)
    {
        sFileUrl = reader.read(sFileUrl, 0);
        iVersion = reader.read(iVersion, 1, false);
    }

    @Override
    public final void writeTo(StructWriter writer)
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
