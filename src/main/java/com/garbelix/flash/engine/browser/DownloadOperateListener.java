/*
 * Callbacks the manager uses to open the finished APK or to report that the dialog was cancelled.
 */
package com.garbelix.flash.engine.browser;

public interface DownloadOperateListener {
    public void openDownloadedFile(String filePath);

    public void onCancel();
}
