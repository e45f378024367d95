/*
 * Records a voice clip into an .amr file while a dialog shows a level image that follows the
 * microphone amplitude. startRecording builds the path, opens the dialog and recorder, sets the
 * shared recordState and starts a background poll thread. stopRecording reverses this and discards
 * clips shorter than minSeconds. The poll thread adds 0.2 to elapsedSeconds every 200 ms, reads
 * the amplitude into volume and posts messages to a Handler; the Handler either stops at
 * maxSeconds or refreshes the image. recordState is static, so every instance of every subclass
 * shares it.
 */
package com.torsalix.school.ui.chat;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.torsalix.publicschool.R;
import com.torsalix.school.util.MyAudioRecorder;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

public abstract class BaseAudioActivity extends BaseActivity {

	static int stateRecording = 1;
	static int stateStopped = 2;
	/**
	 * Starts at 0, which is neither state. startRecording only refuses while the value is
	 * stateRecording, so both 0 and stateStopped allow a new recording.
	 */
	static int recordState = 0;
	/**
	 * Written by the poll thread and read by stopRecording for the minimum-length check.
	 */
	public float elapsedSeconds = 0;
	/**
	 * The poll loop treats 0 here as no upper limit.
	 */
	static int maxSeconds = 59;
	static int minSeconds = 1;
	double volume = 0;
	Thread recordThread;
	AudioDialog dialog;
	ImageView volumeImage;


	public MyAudioRecorder recorder;
	public String filePath;

	public BaseAudioActivity() {

	}


	/**
	 * Does nothing while a recording is already running. A failure in building the path shows a
	 * toast and returns before any dialog or recorder exists.
	 */
	public void startRecording() {
		if (recordState != stateRecording) {
			try {
				this.filePath = this.buildFilePath("audio", System.currentTimeMillis()+ "");
				Log.e("path", filePath);

			} catch (IOException e) {
				Toast.makeText(this, "该功能需要SD卡的支持", Toast.LENGTH_SHORT).show();
				return;
			}

			this.dialog = new AudioDialog(this, R.style.audiodialog);
			this.volumeImage = (ImageView) dialog.findViewById(R.id.audio_dialog_img);

			this.recorder = new MyAudioRecorder(filePath);
			this.dialog.show();
			// The state is set before the recorder starts so the poll thread's loop condition
			// already holds when it begins. On a failed start, the state, filePath and dialog are
			// all rolled back.
			recordState = stateRecording;
			try {
				this.recorder.start();
				this.startPollThread();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				recordState = stateStopped;
				Toast.makeText(this, "录制初始化失败", Toast.LENGTH_SHORT).show();
				this.filePath = null;
				this.dialog.dismiss();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				recordState = stateStopped;
				Toast.makeText(this, "录制初始化失败", Toast.LENGTH_SHORT).show();
				this.filePath = null;
				this.dialog.dismiss();
				return;
			}
		}

	}


	public void stopRecording() {
		if (recordState == stateRecording) {
			// Setting the state first makes the poll loop exit at its next check, and makes any
			// later limit message a no-op.
			recordState = stateStopped;
			if (this.dialog != null && this.dialog.isShowing())
				this.dialog.dismiss();
			try {
				this.recorder.stop();
				this.volume = 0;
			} catch (Exception e) {
				e.printStackTrace();
				if (this.filePath != null)
					new File(this.filePath).delete();
				this.filePath = null;
				return;
			}

			// With 0.2 added per 200 ms tick, a stop after four ticks leaves about 0.8, below the
			// minSeconds of 1, so the file is deleted. filePath is only cleared when that file
			// exists.
			if (this.elapsedSeconds < minSeconds) {
				Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
				File f = new File(this.filePath);
				if (f.exists()) {
					f.delete();
					this.filePath = null;
					this.elapsedSeconds = 0;
				}
			}

		}
	}

	void startPollThread() {
		this.recordThread = new Thread(pollRunnable);
		this.recordThread.start();
	}

	/**
	 * The prefix argument is not used. The path is the temp audio directory joined directly to
	 * fileName plus ".amr".
	 */
	String buildFilePath(String prefix, String fileName) throws IOException {
		return AppConfig.getTempAudioDir()+fileName + ".amr";
	}

	Runnable pollRunnable = new Runnable() {
		// Message 0 means the time limit was reached; it stops like stopRecording but skips the
		// minimum check and exception handling. Message 1 refreshes the level image.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						if (recordState == stateRecording) {
							recordState = stateStopped;
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							recorder.stop();
							volume = 0;
						}
						break;
					case 1:
						updateVolumeImage();
						break;
				}
			}
		};

		@Override
		public void run() {
			elapsedSeconds = 0;
			while (recordState == stateRecording) {
				// Once the limit is reached the loop sends message 0 without sleeping, until the
				// Handler flips the state. The Handler's state check makes the repeated messages
				// harmless.
				if (elapsedSeconds >= maxSeconds && maxSeconds != 0) {
					handler.sendEmptyMessage(0);
					continue;
				}
				try {
					Thread.sleep(200);
					elapsedSeconds += 0.2;
					// The state is checked again after sleeping, so no amplitude is read from a
					// recorder that was stopped meanwhile.
					if (recordState == stateRecording) {
						volume = recorder.getAmplitude();
						handler.sendEmptyMessage(1);
					}
				} catch (InterruptedException e) {

					e.printStackTrace();

				}
			}
		}
	};

	// Picks the level image that matches the current amplitude
	void updateVolumeImage() {
    		// The bands double from 200 up to 3200 and then widen unevenly, giving 14 images; for
    		// example, a volume of 1000 falls between 800 and 1600 and picks record_animate_04.
    		// The comparisons are strict, so a value exactly on a boundary such as 400 matches no
    		// branch and leaves the image unchanged.
    		if (volume< 200.0)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_01);
    		}else if (volume> 200.0
    				&& volume< 400)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_02);
    		}else if (volume> 400.0
    				&& volume< 800)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_03);
    		}else if (volume> 800.0
    				&& volume< 1600)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_04);
    		}else if (volume> 1600.0
    				&& volume< 3200)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_05);
    		}else if (volume> 3200.0
    				&& volume< 5000)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_06);
    		}else if (volume> 5000.0
    				&& volume< 7000)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_07);
    		}else if (volume> 7000
    				&& volume< 10000)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_08);
    		}else if (volume> 10000
    				&& volume< 14000)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_09);
    		}else if (volume> 14000
    				&& volume< 17000)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_10);
    		}else if (volume> 17000
    				&& volume< 20000)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_11);
    		}else if (volume> 20000
    				&& volume< 24000)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_12);
    		}else if (volume> 24000
    				&& volume< 28000)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_13);
    		}else if (volume> 28000)
    		{
    			volumeImage.setImageResource(R.mipmap.record_animate_14);
    		}
	}
}
