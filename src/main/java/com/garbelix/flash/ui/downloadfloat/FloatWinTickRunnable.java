/*
 * Posts message 6 to the owner's handler immediately and message 7 three seconds later.
 */
package com.garbelix.flash.ui.downloadfloat;

final class FloatWinTickRunnable implements Runnable {

	final DownloadFloatWin owner;

	FloatWinTickRunnable(DownloadFloatWin owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.handler.sendEmptyMessage(6);
		owner.handler.sendEmptyMessageDelayed(7, 3000L);
	}

}
