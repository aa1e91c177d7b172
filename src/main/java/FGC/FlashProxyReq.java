/*
 * Flash proxy request that is only ever sent: writeTo emits six fields numbered 0 through 5 in
 * declaration order, skipping any that is null. The constructor sets every field to an empty
 * string or an empty array, so a fresh request writes all six. readFrom and display do nothing.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

public final class FlashProxyReq extends Struct
{

    public String sResUrl;
    public String sResMd5;
    public String sCookie;
	public byte postData[];
	public String sDisUrl;
	public String sPluginVer;

    public FlashProxyReq()
    {
        sResUrl = "";
        sResMd5 = "";
        sCookie = "";
        postData = new byte [0];
		sDisUrl = "";
        sPluginVer = "";
    }

    @Override
    public final void readFrom(StructReader reader)
    {
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
        if(null != sResUrl)
        {
            writer.write(sResUrl, 0);
        }
        if(null != sResMd5)
        {
            writer.write(sResMd5, 1);
        }
        if(null != sCookie)
        {
            writer.write(sCookie, 2);
        }
        // The raw post body goes through the same write call as the strings, keyed as number 3. An
        // empty array is still written, because only null is skipped.
        if(null != postData)
        {
            writer.write(postData, 3);
        }
        if(null != sDisUrl)
        {
            writer.write(sDisUrl, 4);
        }
		if(null != sPluginVer)
        {
            writer.write(sPluginVer, 5);
        }
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public final String className()
    {
        return "FGC.FlashProxyReq";
    }
}
