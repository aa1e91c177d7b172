/*
 * Flash file request that is only ever sent: writeTo emits sFileUrl as number 0, iVersion as 1 and
 * sPluginVer as 2, skipping a string field only when it is null.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

public final class FlashFileReq extends Struct
{
    public String sFileUrl;
    public long iVersion;
    public String sPluginVer;

    public final String className()
    {
        return "FGC.FlashFileReq";
    }

    @Override
    public final void readFrom(StructReader reader)
    {
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
        if(null != sFileUrl)
        {
            writer.write(sFileUrl, 0);
        }
        // iVersion is primitive and always written; it stays 0 unless a caller sets it.
        writer.write(iVersion, 1);
        if(null != sPluginVer)
        {
            writer.write(sPluginVer, 2);
        }
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    /**
     * Both strings start empty, so both guarded writes happen unless a caller nulls a field.
     */
    public FlashFileReq()
    {
        sFileUrl = "";
        sPluginVer = "";
    }
}
