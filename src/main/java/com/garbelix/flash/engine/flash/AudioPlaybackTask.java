/*
 * Runs on the thread that startPlayback creates: starts the track, passes it and the start
 * position to native code, then stops playback once that returns if status is still start, pause
 * or resume.
 */
package com.garbelix.flash.engine.flash;

/**
 *任务：播放音乐
 */
final class AudioPlaybackTask implements Runnable {

	final FlashAudio audio;

	AudioPlaybackTask(FlashAudio audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (null != audio.audioTrack) {
			audio.audioTrack.play();
			audio.JniAudioRun(audio.playPosition, audio.audioTrack);
			if (audio.status > FlashAudio.STATUS_STOP) {
				audio.stopPlayback();
			}
		}
	}
}
