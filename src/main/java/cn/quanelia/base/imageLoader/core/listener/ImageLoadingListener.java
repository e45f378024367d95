/*
 * Callbacks ImageLoader makes: failure with a FailReason, or completion; for loadImage the view is
 * null in both, and the bitmap is null too.
 */
package cn.quanelia.base.imageLoader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import cn.quanelia.base.imageLoader.core.assist.FailReason;

/**
 * Events of one image load, on the main thread. The image is already shown when
 * onLoadingComplete runs.
 */
public interface ImageLoadingListener {
	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
