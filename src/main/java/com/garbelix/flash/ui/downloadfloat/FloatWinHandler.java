/*
 * Turns numbered messages into window updates: progress text, failure text, icon refresh, showing
 * and hiding, moving, and swapping the switch and play buttons. DownloadFloatWin's task callbacks
 * post codes 3, 4, 5 and 12 with the task as msg.obj. Any exception thrown while handling a
 * message is logged and dropped.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.download.task.DownloadTask;

final class FloatWinHandler extends Handler {

	final DownloadFloatWin owner;

	FloatWinHandler(DownloadFloatWin owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {

		Logger.info("DownloadFloatWin", "[float win mHandler]msg.what:" + msg.what);

		try {

			switch (msg.what) {
			case 1: {

				owner.showPrepareWin();
				break;
			}

			case 3: {

				DownloadTask flashTask = (DownloadTask) msg.obj;

				// Only state 2 redraws the percentage. In every case canUpdateProgress is then
				// reset, so onProgress may post the next update.
				if (flashTask.getState() == 2) {
					int progress = flashTask.getProgress();
					if (flashTask.getFlashInfo().progressType == 2)
						owner.progressText.setText("安装进度:" + progress + "%");
					else {
						owner.progressText.setText("下载进度:" + progress + "%");
					}
				}
				owner.canUpdateProgress = true;
				break;
			}

			case 4:
				owner.progressText.setText("加载失败，点击继续加载");
				break;

			case 5: {

				DownloadTask flashTask = (DownloadTask) msg.obj;
				if (flashTask.getFlashInfo().progressType == 2)
					owner.progressText.setText("安装进度:" + flashTask.getProgress() + "%");
				else {
					owner.progressText.setText("下载进度:" + flashTask.getProgress() + "%");
				}
				break;
			}

			case 8:
				owner.updateGameIcon();
				break;

			case 9:
				owner.hide();
				break;

			case 10:
				owner.hide();
				break;

			case 11:
				// A pair of zeros means no position is given: moveTo runs only if either
				// coordinate is positive. For example, (0, 0) just refreshes.
				if (msg.arg1 > 0 || msg.arg2 > 0)
					owner.moveTo(msg.arg1, msg.arg2);
				owner.refreshProgress();
				break;

			case 12:

				// On completion the play button replaces the switch button. When the version check
				// reports a change, the play guide (type 1) is shown.
				owner.switchButton.setVisibility(View.GONE);
				owner.playButton.setVisibility(View.VISIBLE);
				if (AppEngine.getInstance().checkVersionChanged("floatplay_version_code")) {
					owner.setGuideMode(true, 1);
				}
				owner.playButton.setVisibility(View.VISIBLE);
				owner.switchButton.setVisibility(View.GONE);
				if (owner.currentTask != null) {
					if (owner.currentTask.getFlashInfo().progressType == 2)
						owner.progressText.setText("安装进度:" + 100 + "%");
					else
						owner.progressText.setText("下载进度:" + 100 + "%");
				}
				break;

			case 13:
				if (owner.downloadManager.findDownloadingTask() != null) {
					owner.showSwitchButton();
				}
				break;

			case 16:
				owner.showShortCutPrepareWin();
				break;

			case 17:
				owner.setGuideMode(true, 0);
				break;

			case 19:
				owner.show();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Logger.error("DownloadFloatWin", e.toString());
		}
	}

}
