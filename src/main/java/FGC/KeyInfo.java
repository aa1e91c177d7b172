/*
 * Key usage entry that is only ever sent: writeTo emits eKey as number 0 and iUse as 1, and
 * readFrom and display do nothing.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

public final class KeyInfo extends Struct
{

    public int eKey;
    public int iUse;

    public KeyInfo()
    {
    }

    @Override
    public final void readFrom(StructReader reader)
    {
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
    	// Both are primitive ints, so both are always written, as 0 when unset.
    	writer.write(eKey,0);
    	writer.write(iUse, 1);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    	
    }

    public final String className()
    {
        return "FGC.KeyInfo";
    }
}
