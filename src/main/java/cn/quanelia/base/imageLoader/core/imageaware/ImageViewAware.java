package cn.quanelia.base.imageLoader.core.imageaware;

import android.widget.ImageView;

/**
 * An ImageView as an image target. checkActualViewSize false: the image is not fitted to the
 * view's measured size.
 */
public class ImageViewAware implements ImageAware {

	private final ImageView imageView;
	final boolean checkActualViewSize;

	public ImageViewAware(ImageView imageView) {
		this(imageView, true);
	}

	public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
		this.imageView = imageView;
		this.checkActualViewSize = checkActualViewSize;
	}

	@Override
	public ImageView getWrappedView() {
		return imageView;
	}
}
