/*
 * Bound in-process clients get the service itself through LocalBinder and hand it the MediaStream.
 * activePreview and inActivePreview then switch the preview between a detached texture and the
 * screen. onDestroy releases the texture before stopping and releasing the stream.
 */
package org.jalrinix.easypusher;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.IBinder;

import org.jalrinix.push.MediaStream;

/**
 * Keeps the live stream of StreamActivity going while the screen is away: it holds the stream,
 * and while active it gives the camera preview a surface of its own.
 */
public class BackgroundCameraService extends Service {

    public class LocalBinder extends Binder {
        public BackgroundCameraService getService() {
            return BackgroundCameraService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private MediaStream mediaStream;
    private SurfaceTexture backgroundTexture;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    public void setMediaStream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    /** The screen has gone: the preview continues on the service's own surface. */
    public void activePreview() {
        if (mediaStream != null) {
            // A texture not tied to any view gives the camera somewhere to draw while no screen
            // shows it.
            backgroundTexture = new SurfaceTexture(0);
            mediaStream.setSurfaceTexture(backgroundTexture);
            mediaStream.startPreview();
        }
    }

    /** The screen is back and takes the preview over again. */
    public void inActivePreview() {
        // Only the service's own texture is freed; the screen must give the stream its surface
        // again.
        if (backgroundTexture != null) {
            backgroundTexture.release();
            backgroundTexture = null;
        }
    }

    @Override
    public void onDestroy() {
        // The texture goes first. Then the stream is stopped, released and cleared, so later calls
        // see null.
        inActivePreview();
        if (mediaStream != null) {
            mediaStream.stopStream();
            mediaStream.release();
            mediaStream = null;
        }
        super.onDestroy();
    }
}
