/*
 * Relies entirely on BaseDataRecorder, passing its file, config and transport unchanged.
 */
package com.midalix.orchestra.accompany.recorder;

import java.io.File;

public class PcmRecorder extends BaseDataRecorder {

	public PcmRecorder(File file, AudioRecordConfig config, PullTransport pullTransport) {
		super(file, config, pullTransport);
	}

}
