/*
 * Receives messages from a download thread for one FlashDownloader and forwards the outcome to the
 * owner's handler. A -1 message is passed on as a -1 failure carrying the same arg1 task id. A 2
 * message clears the owner's httpTask, hands the byte array stored under DownloadManager.TAG to
 * handleDownloadData, and sends a -1 failure when that returns 1. Other message codes are ignored.
 */
package com.garbelix.flash.engine.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbelix.flash.cache.Logger;

final class FlashDownloadHandler extends Handler {
    final FlashDownloader owner;
    FlashDownloadHandler(FlashDownloader owner) {
        super();
        this.owner = owner;
    }
    public final void handleMessage(final Message msg) {
        Logger.debug("DownloadBgInteraction", "[mHandler]msg.what:"
                +msg.what);
        switch (msg.what) {
        // 下载失败
        case -1:
            Logger.error("DownloadBgInteraction",
                    "[mHandler]MSG_TYPE_NETWORK_CONNECT_FAILED");
            // The message comes from this handler, but owner.handler.sendMessage makes the owner's
            // handler its target.
            Message temp = this.obtainMessage();
            temp.arg1 = msg.arg1;
            temp.what = -1;
            owner.handler.sendMessage(temp);
            break;
        case 2:
            owner.httpTask = null;
            Logger.debug("DownloadBgInteraction",
                    "[mHandler]MSG_TYPE_DOWNLOAD_FLASH");
            Bundle bundle = msg.getData();
            byte[] szValue = bundle.getByteArray(DownloadManager.TAG);
            if (1 == owner.handleDownloadData(
                    szValue,msg.arg1)) {
                Message temp2 = this.obtainMessage();
                temp2.arg1 = msg.arg1;
                temp2.what = -1;
                owner.handler.sendMessage(temp2);
            }
            break;
        }
    }
}
