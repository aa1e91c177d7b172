package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

public final class KeyInfo extends g
{

    public int eKey;
    public int iUse;

    public KeyInfo()
    {
    }

    @Override
    public final void readFrom(d_2 d1)
    {
    }

    /**
     * Both ints are always passed, at numbers 0 and 1; the constructor leaves them 0.
     */
    @Override
    public final void writeTo(f f1)
    {
    	f1.a(eKey,0);
    	f1.a(iUse, 1);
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
