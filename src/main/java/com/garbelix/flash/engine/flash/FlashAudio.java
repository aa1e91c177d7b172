/*
 * Wraps one streaming AudioTrack (22050 Hz, stereo, 16-bit PCM) whose data comes from native code.
 * startPlayback starts a thread running AudioPlaybackTask. Stop, pause and resume run under the
 * object lock: each updates status, sends a command number to native code and drives the track.
 * stopPlayback releases the track and sets the field to null, so later stop, pause, resume and
 * volume calls leave the track alone.
 */
package com.garbelix.flash.engine.flash;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Flash媒体
 */
public class FlashAudio {
	/**
	 * The track's buffer is the smallest size the platform accepts for this rate and format.
	 */
	private int minBufferSize = AudioTrack.getMinBufferSize(22050,AudioFormat.CHANNEL_CONFIGURATION_STEREO,
			AudioFormat.ENCODING_PCM_16BIT);
	/**
	 * Made with each instance; the constructor throws Error if the track did not reach
	 * STATE_INITIALIZED.
	 */
	AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
			AudioFormat.CHANNEL_CONFIGURATION_STEREO,
			AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
			AudioTrack.MODE_STREAM);
	/**
	 * Start position handed to native code when the playback thread runs; set through setPosition
	 * before startPlayback.
	 */
	int playPosition;
	/**
	 * Holds one of the STATUS_ constants; AudioPlaybackTask stops playback only when it is above
	 * STATUS_STOP.
	 */
	int status;
	
	/**
	 * 音量 取值范围为0~100
	 */
	private int volume;

	/**
	 * 播放状态：初始状态
	 */
	public static final int STATUS_IDLE = 65280;
	
	/**
	 * 播放状态：停止播放
	 */
	public static final int STATUS_STOP = 65281;
	
	/**
	 * 播放状态：开始播放
	 */
	public static final int STATUS_START = 65282;
	
	/**
	 * 播放状态：暂停播放
	 */
	public static final int STATUS_PAUSE = 65283;
	
	/**
	 * 播放状态：恢复播放
	 */
	public static final int STATUS_RESUME = 65284;

	/**
	 * 构造函数
	 */
	public FlashAudio() {
		if(audioTrack.getState()!=AudioTrack.STATE_INITIALIZED){
			throw new Error("error creating AudioTrack");
		}
		status = STATUS_IDLE;
		volume = 100;
	}

	/**
	 * 设置当前播放位置
	 * @param position
	 */
	public final void setPosition(int position) {
		playPosition = position;
	}

	/**
	 * 开始播放声音
	 */
	public final void startPlayback() {
		// Status is set before the thread starts, so getStatus reports START at once.
		status = STATUS_START;
		Thread newThread = new Thread(new AudioPlaybackTask(this));
		newThread.start();
	}
	
	/**
	 * 
	 * 功能描述: 结束播放
	 * @return void
	 */
	final synchronized void stopPlayback() {
		if (audioTrack == null || audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {return;}
		// Native code gets the stop command before the track is stopped, flushed and released.
		JniSetAudioCommand(1);
		audioTrack.setPlaybackPositionUpdateListener(null);
		audioTrack.stop();
		audioTrack.flush();
		audioTrack.release();
		// With the field null, every later stop, pause, resume and volume call skips the track.
		audioTrack = null;
		status = STATUS_STOP;
	}
	
	/**
	 * 
	 * 功能描述: 暂停播放
	 * @return void
	 */
	final synchronized void pausePlayback(){
		// A track that is already paused is left as it is, so pausing twice sends only one
		// command.
		if (audioTrack == null || audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {return;}
		status = STATUS_PAUSE;
		JniSetAudioCommand(4);
		audioTrack.pause();
	}
	
	/**
	 * 
	 * 功能描述: 恢复暂停的播放
	 * @return void
	 */
	final synchronized void resumePlayback(){
		// Only a paused track is resumed; any other play state leaves status unchanged.
		if (audioTrack == null || audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {return;}
		status = STATUS_RESUME;
		JniSetAudioCommand(2);
		audioTrack.play();
	}
	
	/**
	 * 
	 * 功能描述: 设置音量
	 * @param volumeLevel
	 * @return void
	 */
	final synchronized void setVolume(int volumeLevel){
		volume = volumeLevel;
		if(audioTrack!=null){
			// Maps 0..100 onto 0..getMaxVolume(); for example, 50 with a maximum of 1.0 gives 0.5
			// on both channels. The level is stored even when there is no track.
			float vol = (float)volumeLevel*AudioTrack.getMaxVolume()/100.0f;
			audioTrack.setStereoVolume(vol, vol);
		}
	}
	
	/**
	 * 
	 * 功能描述: 获取当前音量
	 * @return int
	 */
	public final int getVolume(){
		return volume;
	}
	
	/**
	 * 
	 * 功能描述: 获取当前播放状态 
	 * @return int
	 */
	public final int getStatus(){
		return status;
	}
	
	
	final native void JniAudioRun(int position, AudioTrack audioTrack);
	private native void JniSetAudioCommand(int command);

}
