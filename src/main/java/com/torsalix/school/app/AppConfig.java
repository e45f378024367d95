/*
 * Resolves named folders under the app-specific external files directory; the application object
 * is looked up from Injector on each call instead of a Context, so the static helpers need no
 * caller-supplied context.
 */
package com.torsalix.school.app;

import com.torsalix.school.MyApplication;

import java.io.File;

import cn.quanelia.base.ui.inject.Injector;

/**
 * The app's working directories, under its external files folder, made on demand. Each path ends with "/".
 */
public final class AppConfig {

	public static String getDirectory(String name) {
		MyApplication app = Injector.instance().getDefaultInstance(MyApplication.class);
		File dir = new File(app.getExternalFilesDir(null), name);
		// mkdirs runs on every call; it returns false when the folder already exists, the usual
		// case.
		dir.mkdirs();
		// getDirectory("temp/photo") gives the absolute path of temp/photo plus "/", so callers
		// append a file name directly.
		return dir.getAbsolutePath() + "/";
	}

	public static String getTempDir() {
		return getDirectory("temp");
	}

	public static String getTempPhotoDir() {
		return getDirectory("temp/photo");
	}

	public static String getTempAudioDir() {
		return getDirectory("temp/audio");
	}

	public static String getTempVideoDir() {
		return getDirectory("temp/video");
	}

	public static String getAudioDir() {
		return getDirectory("audio");
	}
}
