/*
 * Flash file response that is only ever received: readFrom fills fourteen fields in order,
 * numbered 0 through 13, while writeTo and display do nothing. The string and byte fields begin
 * empty and the numeric and boolean fields begin at Java defaults. Those starting values are what
 * each read call receives.
 */
package FGC;

import com.valtavel.util.Struct;
import com.valtavel.util.StructReader;
import com.valtavel.util.StructWriter;

public final class FlashFileRsp extends Struct
{

    public String sFileUrl;
    public long iCurrTime;
    public long iMaxAge;
    public String sKey;
    public String sDownUrl;
    public byte vFileData[];
    public long iVersion;
    public boolean isEncrypt;
    public int sPos;
    public String sEncryptDownUrl;
    public String sGameName;
    public String sGameIcon;
    public int iFileSize;
    public String sMd5;

    /**
     * iCurrTime, iMaxAge, iVersion and sPos are left at 0 and isEncrypt at false. Only the string
     * fields, the byte array and iFileSize get explicit starting values.
     */
    public FlashFileRsp()
    {
        sFileUrl = "";
        sKey = "";
        sDownUrl = "";
        vFileData = new byte[0];
        sEncryptDownUrl = "";
        sGameName = "";
        sGameIcon = "";
        iFileSize = 0;
        sMd5 = "";
    }

    @Override
    public final void readFrom(StructReader reader)
    {
        // Each read passes the field's current value alongside its number, so on a fresh object
        // the strings go in as "" and the numbers as 0.
        sFileUrl = reader.read(sFileUrl, 0);
        iCurrTime = reader.read(iCurrTime, 1, false);
        iMaxAge = reader.read(iMaxAge, 2, false);
        sKey = reader.read(sKey, 3);
        sDownUrl = reader.read(sDownUrl, 4);
        // vFileData is reset to empty, then replaced by whatever reader.readBytes returns for number 5.
        this.vFileData = new byte [0];
        this.vFileData =  reader.readBytes(5, false);

        iVersion = reader.read(iVersion, 6, false);
        // Unlike the other fields, the current isEncrypt value is not passed to reader.
        this.isEncrypt=reader.readBoolean(7,false);
        sPos = reader.read(sPos, 8, false);
        sEncryptDownUrl = reader.read(sEncryptDownUrl, 9);
        sGameName = reader.read(sGameName, 10);
        sGameIcon = reader.read(sGameIcon, 11);
        // Numbers 12 and 13 are the last two fields read, iFileSize and sMd5.
        iFileSize = reader.read(iFileSize, 12, false);
        sMd5 = reader.read(sMd5, 13);
    }

    @Override
    public final void writeTo(StructWriter writer)
    {
    }

    @Override
    public final void display(StringBuilder stringbuilder, int i)
    {
    }

    public final String className()
    {
        return "FGC.FlashFileRsp";
    }
}
