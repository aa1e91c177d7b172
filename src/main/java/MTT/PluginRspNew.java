package MTT;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

import java.util.ArrayList;

/**
 * Plugin check reply: the list of available plugins.
 */
public final class PluginRspNew extends g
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
    public final void writeTo(f f1)
    {
        if (null != vPlugins)
            f1.a(vPlugins, 0);
    }

    @Override
    public final void readFrom(d_2 d1)
    {
        ArrayList<PluginInfoNew> proto = new ArrayList<PluginInfoNew>();
        proto.add(new PluginInfoNew());
        Object list = d1.a(proto, 0, false);
        vPlugins = list == proto ? new ArrayList<PluginInfoNew>() : (ArrayList<PluginInfoNew>) list;
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
        for (PluginInfoNew plugin : vPlugins)
            plugin.display(stringbuilder, i + 1);
    }
}
