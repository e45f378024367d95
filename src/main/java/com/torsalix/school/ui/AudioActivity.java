/*
 * Base screen for recording short voice clips to .amr files and playing them back through one
 * MyAudioRecorder. startRecord picks a new file path, starts the recorder and launches a thread
 * that adds 0.2 s to recordTime every 200 ms and samples the amplitude. stopRecord stops the
 * recorder and deletes clips shorter than minDuration. The recording state is a static field, so
 * every instance of this class shares it.
 */
package com.torsalix.school.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.torsalix.school.app.AppConfig;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.MyAudioRecorder;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class AudioActivity extends BaseActivity {
	public float recordTime = 0;
	public String filePath;
	public MyAudioRecorder recorder;
	double amplitude = 0;
	Thread samplingThread;

	static int maxDuration = 59;
	static int minDuration = 1;

	static int STATE_RECORDING = 1;
	static int STATE_STOPPED = 2;

	/**
	 * Starts at 0, which matches neither constant, so the first startRecord proceeds.
	 */
	static int state;

	/**
	 * Returns the new file's path, or null if the recorder fails to start; while already recording
	 * it returns the current path without change.
	 */
	public String startRecord() {
		if (state != STATE_RECORDING) {
			try {
				filePath = createFilePath();
			} catch (IOException e) {
				CommonUtil.showToast(this, "该功能需要SD卡的支持！");
				return filePath;
			}
			if (recorder == null)
				recorder = new MyAudioRecorder(filePath);
			else
				recorder.setPath(filePath);

			// State is set before the sampling thread starts so that its while loop sees RECORDING
			// on its first check.
			state = STATE_RECORDING;
			try {
				recorder.start();
				startSampling();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				state = STATE_STOPPED;
				CommonUtil.showToast(AudioActivity.this, "录制初始化失败！");
				filePath = null;
				return filePath;
			} catch (IOException e) {
				state = STATE_STOPPED;
				CommonUtil.showToast(AudioActivity.this, "录制初始化失败！");
				filePath = null;
				return filePath;
			}
		}
		return filePath;
	}

	public void stopRecord() {
		if (state == STATE_RECORDING) {
			state = STATE_STOPPED;

			try {
				recorder.stop();
				this.amplitude = 0;
			} catch (Exception e) {
				// A failed stop leaves an unusable file, so it is deleted and the path is cleared.
				if (filePath != null)
					new File(filePath).delete();
				filePath = null;
				return;
			}

			// Example: stopping after three ticks gives recordTime 0.6, which is below 1, so the
			// file is deleted and a toast reports the clip is too short.
			if (recordTime < minDuration) {
				CommonUtil.showToast(AudioActivity.this, "录制时间太短");
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
					filePath = null;
					recordTime = 0;
				}
				return;
			}
		}
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected void addListener() {

	}

	Runnable samplingTask = new Runnable() {
		// Handler() binds to the thread that creates it, here the thread that constructs the
		// activity. Message 0 stops an active recording.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (state == STATE_RECORDING) {
						state = STATE_STOPPED;
						recorder.stop();
						amplitude = 0;
					}
				}
			}
		};

		@Override
		public void run() {
			recordTime = 0;
			while (state == STATE_RECORDING) {
				try {
					// Each tick adds 0.2, so recordTime approximates seconds recorded, with five
					// ticks per second.
					Thread.sleep(200);
					recordTime += 0.2;
					if (state == STATE_RECORDING) {
						amplitude = recorder.getAmplitude();
						handler.sendEmptyMessage(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	void startSampling() {
		samplingThread = new Thread(samplingTask);
		samplingThread.start();
	}

	String createFilePath() throws IOException {
		String sampleDir = AppConfig.getTempAudioDir();

		// Naming the file by the current millisecond gives each recording its own file.
		String path = sampleDir + System.currentTimeMillis() + ".amr";

		return path;
	}

	protected void deleteRecordFile() {
		if (StringUtils.isNotEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists())
				if (file.delete()) {
					// The path is cleared only if the delete succeeded.
					filePath = "";
				}
		}
	}

	protected void releaseRecorder() {
		if (recorder != null) {
			recorder.close();
		}
	}

	protected boolean isFileExists(String filePath) {
		return StringUtils.isNotEmpty(filePath) && new File(filePath).exists();
	}

	protected void playFile(String filePath, MediaPlayer.OnCompletionListener onComplet) {
		// Playback reuses the recorder object, so nothing plays before startRecord has created it.
		if (recorder != null && StringUtils.isNotEmpty(filePath)) {
			recorder.setPath(filePath);
			recorder.open(filePath, onComplet);
		}
	}
}
