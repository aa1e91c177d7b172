/*
 * Resource list response that is only ever received: readFrom fills sMainUrl from number 0,
 * sNewList from 1 and a Vector of FlashResNewList entries from 2. writeTo and display do nothing,
 * and the fields are declared after the methods.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

import java.util.Vector;

public final class FlashResListRsp extends Struct
{

    public FlashResListRsp()
    {

        sMainUrl = "";
        sNewList = "";
        // vFlashResNewList stays null until readFrom runs, so code reading it earlier must expect
        // null.
        vFlashResNewList = null;
    }

    public final String className()
    {
        return "FGC.FlashResListRsp";
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
    }

    @Override
    public final void readFrom(StructReader reader)
    {
        sMainUrl = reader.read(sMainUrl, 0);
        sNewList = reader.read(sNewList, 1);
        // A one-element Vector holding a fresh FlashResNewList is handed to reader.read; the returned
        // object, cast to Vector, replaces it.
        vFlashResNewList = new Vector();
        vFlashResNewList.addElement(new FlashResNewList());
        // The result is cast to Vector, so anything else returned here raises a
        // ClassCastException.
        vFlashResNewList = (Vector)reader.read(vFlashResNewList, 2, false);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public String sMainUrl;
    public String sNewList;
    public Vector vFlashResNewList;
}
