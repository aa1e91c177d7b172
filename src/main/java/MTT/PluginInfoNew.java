/*
 * Carries one plugin's download URL, version, file size, description and tip through the Struct
 * format. writeTo and readFrom use the same tags, 0 to 4 in field order, so a field that is added
 * or moved needs a matching tag in both. The string fields start as empty strings rather than
 * null.
 */
package MTT;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

/**
 * One plugin entry of a PluginRspNew.
 */
public final class PluginInfoNew extends Struct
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
    public final void writeTo(StructWriter writer)
    {
        writer.write(sDownloadUrl, 0);
        writer.write(sVersion, 1);
        writer.write(iFileSize, 2);
        writer.write(sDescription, 3);
        writer.write(sTip, 4);
    }

    @Override
    public final void readFrom(StructReader reader)
    {
        sDownloadUrl = reader.read(sDownloadUrl, 0);
        sVersion = reader.read(sVersion, 1);
        iFileSize = reader.read(iFileSize, 2, false);
        sDescription = reader.read(sDescription, 3);
        sTip = reader.read(sTip, 4);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        // Only the URL, version and size are shown, joined by single spaces, e.g. "u 1.2 300"; the
        // description, the tip and the indent level i are ignored.
        stringbuilder.append(sDownloadUrl).append(' ').append(sVersion).append(' ').append(iFileSize);
    }
}
