/*
 * Wraps one MediaRecorder and one MediaPlayer that share a lifetime. start and stop record to the
 * path field, open plays any path, and close releases whatever is still held. open calls close
 * first, so starting playback also drops a running recording without stopping it.
 */
package com.torsalix.school.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records AMR audio to a file with MediaRecorder and plays a file back with MediaPlayer.
 */
public class MyAudioRecorder {

    String path;
    MediaRecorder recorder;
    MediaPlayer player;

    public MyAudioRecorder(String path) {
        this.path = path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Starts recording into the file named by path. */
    public void start() throws IOException {
        // MediaRecorder needs this order: source, then format, then encoder and file, then prepare
        // before start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
    }

    public void stop() {
        if (recorder != null) {
            try {
                // stop can throw when nothing usable was recorded, but the finally block still
                // releases and clears the recorder.
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }

    /** The loudest level since the last call, 0 when not recording. */
    public double getAmplitude() {
        // getMaxAmplitude resets its peak on each read, so polling gives the peak of each
        // interval.
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }

    /** Plays the file; the listener hears when it ends. */
    public void open(String path, MediaPlayer.OnCompletionListener listener) {
        close();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(listener);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /** Length of the file's audio in milliseconds, 0 if it cannot be read. */
    public static int getAudioDuration(String path) {
        // A throwaway player reads the length, and finally releases it on both the return path and
        // the error path.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            return mp.getDuration();
        } catch (Exception e) {
            return 0;
        } finally {
            mp.release();
        }
    }

    /** Releases the recorder and the player. */
    public void close() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
