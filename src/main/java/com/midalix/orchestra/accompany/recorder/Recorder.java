package com.midalix.orchestra.accompany.recorder;

import android.content.Context;

/**
 * startRecording and resumeRecording need a Context; pause and stop work without one.
 */
public interface Recorder {

	/**
	 * Start recording.
	 */
	void startRecording(Context context);

	/**
	 * Stop recording
	 */
	void stopRecording();

	/**
	 * Pause recording
	 */
	void pauseRecording();

	/**
	 * Resume recording
	 */
	void resumeRecording(Context context);

	/**
	 * 获取已经录制的时间
	 */
	float getBufferDuration();

}
