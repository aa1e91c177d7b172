/*
 * Download status reply that is only ever received: readFrom fills state from number 0, and
 * writeTo and display do nothing.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

public final class FlashDownloadStatusRsp extends Struct
{
    public int state;

    public final String className()
    {
        return "FGC.FlashDownloadStatusRsp";
    }

    @Override
    public final void readFrom(StructReader reader)
    {
        // With no explicit constructor, state starts at 0, and that is the value handed to the
        // reader.
        state = reader.read(state,0, false);
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }
}
