/*
 * Runnable that finishes the activity held by the given track.
 */
package com.garbelix.flash.engine.flash;

/**
 * 
 * 关闭Activity任务
 *  
 */
final class CloseStageTask implements Runnable {

	final FlashTrack track;

	CloseStageTask(FlashTrack track) {
		this.track = track;
	}

	@Override
	public final void run() {
		track.iActivity.finish();
	}
}
