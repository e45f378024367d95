/*
 * Hands the capture to the system camera app with an output file chosen here. The path survives
 * recreation through onSaveInstanceState, and onActivityResult checks that the file exists before
 * returning it. For a video it also writes a JPEG thumbnail into the temp photo folder. Any other
 * outcome, including a video whose thumbnail cannot be made, returns RESULT_CANCELED.
 */
package com.torsalix.school.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torsalix.school.app.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo (extra CAMERA_TYPE 0) or records a video (1) with the device's camera app. The
 * result carries "uri" (the file's path) and, for a video, "thumUri", "width" and "height" of
 * its first frame.
 */
public class RecorderVideoActivity extends Activity {

    File file;
    boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any CAMERA_TYPE other than 1, including a missing extra, means a photo.
        video = getIntent().getIntExtra("CAMERA_TYPE", 0) == 1;
        // After recreation the camera is already running, so only the saved path is restored and
        // no second capture is started.
        if (savedInstanceState != null && savedInstanceState.getString("file") != null) {
            file = new File(savedInstanceState.getString("file"));
            return;
        }
        // The file name is a timestamp: a video goes to the temp video folder as .mp4, and a photo
        // goes to the temp photo folder as .jpg.
        file = new File((video ? AppConfig.getTempVideoDir() : AppConfig.getTempPhotoDir())
                + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chosen path so that the result can still find the file if this screen is
        // recreated while the camera runs.
        outState.putString("file", file.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // RESULT_OK alone is not enough; the file must also exist at the chosen path.
        if (resultCode == RESULT_OK && file.exists()) {
            Intent data = new Intent();
            data.putExtra("uri", file.getPath());
            if (video) {
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                if (thumb == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                // The thumbnail reuses the video's name with .jpg, so 1700.mp4 becomes 1700.jpg in
                // the temp photo folder.
                File thumbFile = new File(AppConfig.getTempPhotoDir() + file.getName().replace(".mp4", ".jpg"));
                try {
                    FileOutputStream out = new FileOutputStream(thumbFile);
                    thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                data.putExtra("thumUri", thumbFile.getPath());
                // These are the MINI_KIND thumbnail's dimensions, not the video's.
                data.putExtra("width", thumb.getWidth());
                data.putExtra("height", thumb.getHeight());
            }
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
