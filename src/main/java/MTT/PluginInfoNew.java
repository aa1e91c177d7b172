package MTT;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

/**
 * One plugin entry of a PluginRspNew.
 */
public final class PluginInfoNew extends g
{
    public String sDownloadUrl = "";
    public String sVersion = "";
    public int iFileSize;
    public String sDescription = "";
    public String sTip = "";

    public PluginInfoNew()
    {
    }

    @Override
    public final void writeTo(f f1)
    {
        f1.a(sDownloadUrl, 0);
        f1.a(sVersion, 1);
        f1.a(iFileSize, 2);
        f1.a(sDescription, 3);
        f1.a(sTip, 4);
    }

    @Override
    public final void readFrom(d_2 d1)
    {
        sDownloadUrl = d1.a(sDownloadUrl, 0);
        sVersion = d1.a(sVersion, 1);
        iFileSize = d1.a(iFileSize, 2, false);
        sDescription = d1.a(sDescription, 3);
        sTip = d1.a(sTip, 4);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        stringbuilder.append(sDownloadUrl).append(' ').append(sVersion).append(' ').append(iFileSize);
    }
}
