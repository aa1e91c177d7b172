package FGC;

import com.valtavel.util.d_2;
import com.valtavel.util.f;
import com.valtavel.util.g;

public final class FlashFileRsp extends g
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

    /**
     * Fields are taken in number order 0 to 13; callers rely on every field being replaced,
     * including iFileSize and sMd5.
     */
    @Override
    public final void readFrom(d_2 d1)
    {
        sFileUrl = d1.a(sFileUrl, 0);
        iCurrTime = d1.a(iCurrTime, 1, false);
        iMaxAge = d1.a(iMaxAge, 2, false);
        sKey = d1.a(sKey, 3);
        sDownUrl = d1.a(sDownUrl, 4);
        // vFileData is reset to empty, then replaced by whatever d1.c returns for number 5.
        this.vFileData = new byte [0];
        byte[] vFileData = this.vFileData;
        this.vFileData =  d1.c(5, false);

        iVersion = d1.a(iVersion, 6, false);
        boolean isEncrypt=this.isEncrypt;
        // Unlike the other fields, the current isEncrypt value is not passed to d1.
        this.isEncrypt=d1.a(7,false);
        sPos = d1.a(sPos, 8, false);
        sEncryptDownUrl = d1.a(sEncryptDownUrl, 9);
        sGameName = d1.a(sGameName, 10);
        sGameIcon = d1.a(sGameIcon, 11);
        iFileSize = d1.a(iFileSize, 12, false);
        sMd5 = d1.a(sMd5, 13);
    }

    @Override
    public final void writeTo(f f1)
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
