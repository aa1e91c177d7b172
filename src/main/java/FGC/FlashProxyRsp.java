/*
 * Flash proxy response that is only ever received: readFrom fills rtnCode from number 0,
 * rspContType from 1, openNew from 2 and the respData bytes from 3, while writeTo and display do
 * nothing.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

public final class FlashProxyRsp extends Struct
{
    public int rtnCode;
    public byte rspContType;
    public byte openNew;
    public byte respData[];

    public final String className()
    {
        return "FGC.FlashProxyRsp";
    }

    @Override
    public final void readFrom(StructReader reader)
    {
        // RspRtnCode.convert(rtnCode) maps this number to a named constant when it is 0 or -1
        // through -6, and returns null otherwise.
        rtnCode = reader.read(rtnCode, 0, false);
        rspContType = reader.read(rspContType, 1, false);
        openNew = reader.read(openNew, 2, false);
        // respData is reset to empty, then replaced by the array reader.readBytes returns for number 3.
        this.respData = new byte [0];
        this.respData = reader.readBytes( 3, false);
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    /**
     * Only respData gets a starting value; the three numeric fields begin at 0.
     */
    public FlashProxyRsp()
    {
        respData = new byte[0];
    }
}
