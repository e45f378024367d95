// Stand-in for the streaming SDK (org.jalrinix.push, host service, not served): camera capture and RTSP push.
// There is no camera or streaming server here: it only keeps isStreaming() consistent with start/stop, has no
// camera (getCamera() is null), and never calls the InitCallback back.
package org.jalrinix.push;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

public class MediaStream {
    private boolean streaming;

    public MediaStream(Context context, SurfaceTexture texture, boolean enableVideo) {
    }

    public void updateResolution(int width, int height) {
    }

    public void setDgree(int degree) {
    }

    public void setRecordPath(String recordPath) {
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
    }

    public void createCamera() {
    }

    public Camera getCamera() {
        return null;
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void startStream(String ip, String port, String id, InitCallback callback) {
        streaming = true;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void stopStream() {
        streaming = false;
    }

    public void release() {
        streaming = false;
    }
}
