/*
 * Package-private holder of static methods whose bodies are all empty, so every call returns
 * without effect. The trailing C->S and S->C marks record each message's direction. Several
 * parameter lists mirror the fields of the request and response structs in this package.
 */
package FGC;

class EventHandler
{
    public static void executeReadFlashFileReq(String url, long FileVersion, String ver)
    {
    }//C->S

    /**
     * The parameters follow the first twelve fields of FlashFileRsp in read order; iFileSize and
     * sMd5 have no counterpart.
     */
    public static void executeReadFlashFileRsp(String url, long iCurrTime, long iMaxAge, String key, String downurl, byte vFileData [], long fileVersion, boolean isEncrypt, int sPos, String encryptDownUrl, String gameName, String gameIcon)
    {
    }//S->C

    public static void executeReadFlashResListReq(String maindUrl, String newLst)
    {
    }//C->S

    public static void executeReadFlashResNewList(String url, long version)
    {
    }//S->C

    public static void executeReadFlashResListRsp(String srvFlashList, String srvFlashDown, String flshUrl[],  long ver[])
    {
    }//S->C

    public static void executeReadFlashDownloadState(String it, long err, String str)
    {
    }//C->S

    public static void executeReadFlashDownloadStatusReq(int size, String it[], long err[], String description[])
    {
    }//C->S

    public static void executeReadFlashDownloadStatusRsp(int state)
    {
    }

    /**
     * The parameters follow the six fields of FlashProxyReq in write order.
     */
    public static void executeReadFlashProxyReq(String url, String md5, String cookies, byte[] postData, String disUrl,String ver)
    {
    }

    /**
     * The parameters follow the four fields of FlashProxyRsp in read order.
     */
    public static void executeReadFlashProxyRsp(int rtn, byte rct, byte openNew, byte[] flashData)
    {
    }

    public static void executeReadClientInfo(String QUA, byte[] CUID, byte[] MUID, String IMEI)
    {
    }

    public static void executeReadKeyInfo(int sym, int count)
    {
    }

    public static void executeReadClientStatReq(String QUA, byte[] CUID, byte[] MUID, String IMEI, int[] ePageId, int[] iSubId, String sDTM)
    {
    }

    public static void executeReadClientStatRsp(int version)
    {
    }

}
