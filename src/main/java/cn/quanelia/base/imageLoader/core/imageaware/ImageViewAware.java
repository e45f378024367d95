/*
 * Wraps one ImageView for the ImageAware overload of ImageLoader.displayImage; the constructor's
 * second argument is not stored.
 */
package cn.quanelia.base.imageLoader.core.imageaware;

import android.widget.ImageView;

/**
 * An ImageView as an image target. The image is never fitted to the view's measured size, so
 * checkActualViewSize (the caller passes false) changes nothing.
 */
public class ImageViewAware implements ImageAware {

	private final ImageView imageView;

	public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
		this.imageView = imageView;
	}

	@Override
	public ImageView getWrappedView() {
		return imageView;
	}
}
