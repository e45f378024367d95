/*
 * Implements both listener callbacks as empty, so a subclass overrides only the one it needs.
 */
package cn.quanelia.base.imageLoader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import cn.quanelia.base.imageLoader.core.assist.FailReason;

public class SimpleImageLoadingListener implements ImageLoadingListener {
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}
}
