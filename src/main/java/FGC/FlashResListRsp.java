package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

import java.util.Vector;

public final class FlashResListRsp extends g
{

    public FlashResListRsp()
    {

        sMainUrl = "";
        sNewList = "";
        // Stays null until readFrom runs, so callers must check it.
        vFlashResNewList = null;
    }

    public final String className()
    {
        return "FGC.FlashResListRsp";
    }

    @Override
    public final void writeTo(f f1)
    {
    }

    @Override
    public final void readFrom(d_2 d1)
    {
        sMainUrl = d1.a(sMainUrl, 0);
        sNewList = d1.a(sNewList, 1);
        // A one-element Vector holding a fresh FlashResNewList is handed to d1.a; the returned
        // object, cast to Vector, replaces it.
        vFlashResNewList = new Vector();
        FlashResNewList list = new FlashResNewList();
        vFlashResNewList.addElement(list);
        vFlashResNewList = (Vector)d1.a(vFlashResNewList, 2, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public String sMainUrl;
    public String sNewList;
    public Vector vFlashResNewList;
}
