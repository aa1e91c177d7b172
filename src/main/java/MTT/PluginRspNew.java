/*
 * Holds the plugin check reply as a list of PluginInfoNew under tag 0 of the Struct format.
 * display walks the list and prints each entry one indent level deeper.
 */
package MTT;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

import java.util.ArrayList;

/**
 * Plugin check reply: the list of available plugins.
 */
public final class PluginRspNew extends Struct
{
    public ArrayList<PluginInfoNew> vPlugins = new ArrayList<PluginInfoNew>();

    public PluginRspNew()
    {
    }

    public ArrayList<PluginInfoNew> getVPlugins()
    {
        return vPlugins;
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
        // A null list writes nothing, so tag 0 is then absent from the output.
        if (null != vPlugins)
            writer.write(vPlugins, 0);
    }

    @Override
    public final void readFrom(StructReader reader)
    {
        // The reader gets a one-entry list as the element prototype. If that same object comes
        // back, no list was read and vPlugins becomes a new empty list, so the prototype entry
        // never appears in the result.
        ArrayList<PluginInfoNew> proto = new ArrayList<PluginInfoNew>();
        proto.add(new PluginInfoNew());
        Object list = reader.read(proto, 0, false);
        vPlugins = list == proto ? new ArrayList<PluginInfoNew>() : (ArrayList<PluginInfoNew>) list;
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        for (PluginInfoNew plugin : vPlugins)
            plugin.display(stringbuilder, i + 1);
    }
}
