/*
 * Mutable holder of one update's fields, with a getter and a setter for each and no logic of its
 * own. The strings start empty, so a field that no source fills reads as "" rather than null.
 */
package MTT;

/**
 * 插件/应用升级信息: filled from the update-check JSON (JsonParser.parsePluginInfo), from the saved
 * preferences (AppUpdateActivity) or from a PluginRspNew entry (PluginDownloadListener).
 */
public final class PluginRspInfo
{
    private String sPluginName = "";
    private String sVersion = "";
    /**
     * Held as a long, while PluginInfoNew carries the size as an int, so a value copied over
     * widens without loss.
     */
    private long iFileSize;
    private String sDownLoadUrl = "";
    private String sDescription = "";
    private String sTips = "";
    /**
     * The MD5 text is only stored here; this class neither computes nor compares it.
     */
    private String mMD5 = "";
    /**
     * Starts at 0, so an entry whose source sets no flag is not marked as a forced update.
     */
    private int forceUpdate;
    /**
     * Starts false and changes only through setPluginChecked.
     */
    private boolean pluginChecked;

    public String getSPluginName() { return sPluginName; }
    public void setSPluginName(String sPluginName) { this.sPluginName = sPluginName; }

    public String getSVersion() { return sVersion; }
    public void setSVersion(String sVersion) { this.sVersion = sVersion; }

    /** Size in KB. */
    public long getIFileSize() { return iFileSize; }
    public void setIFileSize(long iFileSize) { this.iFileSize = iFileSize; }

    public String getSDownLoadUrl() { return sDownLoadUrl; }
    public void setSDownLoadUrl(String sDownLoadUrl) { this.sDownLoadUrl = sDownLoadUrl; }

    public String getSDescription() { return sDescription; }
    public void setSDescription(String sDescription) { this.sDescription = sDescription; }

    public String getSTips() { return sTips; }
    public void setSTips(String sTips) { this.sTips = sTips; }

    public String getmMD5() { return mMD5; }
    public void setmMD5(String mMD5) { this.mMD5 = mMD5; }

    /** 1 = forced update. */
    public int getForceUpdate() { return forceUpdate; }
    public void setForceUpdate(int forceUpdate) { this.forceUpdate = forceUpdate; }

    public boolean isPluginChecked() { return pluginChecked; }
    public void setPluginChecked(boolean pluginChecked) { this.pluginChecked = pluginChecked; }
}
