/*
 * Runnable that closes the given track's activity through finish.
 */
package com.garbelix.flash.engine.flash;

/**
 * 
 * 退出任务：结束Activity
 *  
 */
final class FinishTask implements Runnable {

	final FlashTrack track;

	FinishTask(FlashTrack track) {
		this.track = track;
	}

	@Override
	public final void run() {
		track.iActivity.finish();
	}
}
