/*
 * One download-state record that is only ever written: writeTo sends env as number 0, errorType as
 * 1 and desc as 2, and readFrom and display do nothing.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

public final class FlashDownloadState extends Struct
{
    public String env;
    public Long errorType;
    public String desc;

    /**
     * errorType starts at 0, so a state written before it is assigned carries 0.
     */
    public FlashDownloadState()
    {
        env = "";
        errorType = 0L;
        desc = "";
    }

    @Override
    public final void readFrom(StructReader reader)
    {
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
        if(null != env)
            writer.write(env,0);
        // The boxed errorType is unboxed without a null check. It must therefore stay non-null, or
        // writeTo throws a NullPointerException, whereas env and desc are simply skipped when
        // null.
        writer.write(errorType.longValue(),1);
        if(null != desc)
            writer.write(desc,2);
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public final String className()
    {
        return "FGC.FlashDownloadState";
    }
}
