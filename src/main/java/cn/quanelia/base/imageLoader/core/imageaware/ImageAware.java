/*
 * Target view abstraction; ImageLoader casts the wrapped view to ImageView.
 */
package cn.quanelia.base.imageLoader.core.imageaware;

import android.view.View;

/**
 * The view an image is shown in.
 */
public interface ImageAware {
	View getWrappedView();
}
