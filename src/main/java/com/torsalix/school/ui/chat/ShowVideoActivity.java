/*
 * Builds a full-screen VideoView in code with a MediaController for play, pause and seek, and
 * starts playback as soon as the screen is created.
 */
package com.torsalix.school.ui.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the local video file in the extra "videoPath".
 */
public class ShowVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
        setContentView(videoView);
        // Calling start before the video is prepared is allowed; VideoView begins playing once the
        // source is ready.
        videoView.start();
    }
}
