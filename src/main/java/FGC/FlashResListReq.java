/*
 * Resource list request that is only ever sent: writeTo emits sMainUrl as number 0 and sNewList as
 * 1, each skipped when null, and readFrom and display do nothing.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

public final class FlashResListReq extends Struct
{
    public String sMainUrl;
    public String sNewList;

    public final String className()
    {
        return "FGC.FlashResListReq";
    }

    @Override
    public final void readFrom(StructReader reader)
    {
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
        if(null != sMainUrl)
        {
            writer.write(sMainUrl, 0);
        }
        if(null != sNewList)
        {
            writer.write(sNewList, 1);
        }
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    /**
     * Both fields start empty, so a fresh request writes both numbers.
     */
    public FlashResListReq()
    {
        sMainUrl = "";
        sNewList = "";
    }
}
