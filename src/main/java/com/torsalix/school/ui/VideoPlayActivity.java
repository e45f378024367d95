/*
 * Reuses ShowVideoActivity's player unchanged and only adjusts the intent before it runs.
 */
package com.torsalix.school.ui;

import android.os.Bundle;

import com.torsalix.school.ui.chat.ShowVideoActivity;

/**
 * Plays the video at the "path" extra (a URL or file); the chat's video screen under the name and extra key of
 * the class message screens.
 */
public class VideoPlayActivity extends ShowVideoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before super.onCreate, because the parent reads "videoPath" there.
		getIntent().putExtra("videoPath", getIntent().getStringExtra("path"));
		super.onCreate(savedInstanceState);
	}
}
