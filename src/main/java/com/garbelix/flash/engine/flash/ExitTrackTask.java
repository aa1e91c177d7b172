/*
 * Runnable that, when run, ends the track's activity by calling finish on it.
 */
package com.garbelix.flash.engine.flash;

/**
 * 任务：关闭Activity
 *  
 */
final class ExitTrackTask implements Runnable {

	final FlashTrack track;

	ExitTrackTask(FlashTrack track) {
		this.track = track;
	}

	@Override
	public final void run() {
		track.iActivity.finish();
	}
}
