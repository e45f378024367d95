/*
 * Opens the camera in onResume and releases it in onPause, so it is held only while the screen is
 * in front. The preview starts from surfaceCreated, either when the holder reports a new surface
 * or when onResume calls it directly. Every preview frame goes to onPreviewFrame, which keeps
 * decoding until one frame yields a code.
 */
package com.torsalix.school.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torsalix.publicschool.R;

import java.io.IOException;

/**
 * QR scanner: decodes the camera's preview frames with zxing and returns the first code read as the "result" extra.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    Camera camera;
    SurfaceHolder holder;
    /**
     * One reader serves every frame; reset after a failed decode clears what that attempt left
     * behind.
     */
    final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        // The callback lets surfaceCreated start the preview once the surface exists; before that
        // there is nothing to show it on.
        holder = ((SurfaceView) findViewById(R.id.sq_surfaceView)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.sq_backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() throws RuntimeException when the camera is in use or can't be opened;
            // then camera stays null and surfaceCreated skips the preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Continuous-picture focus is set only when the device lists it, because setParameters
        // throws on an unsupported mode.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Turns only the on-screen preview 90 degrees so it shows upright in portrait; the bytes
        // passed to onPreviewFrame keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // A surface that survived the pause gets no new surfaceCreated call from the holder, so
        // the preview is started from here.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame during teardown;
            // release frees the camera, and null tells surfaceCreated there is none.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The surface can appear after onResume failed to open the camera; with no camera there is
        // nothing to attach.
        if (camera == null) return;
        try {
            // setPreviewDisplay must come before startPreview so frames have a surface to draw on.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * A preview frame (NV21: its first width×height bytes are the luminance); frames without a readable code are
     * skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The source spans the whole frame, starting at 0,0 and not mirrored, so a code
            // anywhere in view is found; a 1280×720 preview gives a 921600-byte luminance plane.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Frames already queued can still arrive until onPause clears the callback.
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // ReaderException covers frames with no code, a damaged code or a checksum failure;
            // the frame is dropped and the next one is tried.
            reader.reset();
        }
    }
}
