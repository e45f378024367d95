/*
 * Lets the Injector reach a dialog's or popup's views through the root returned by getRootView.
 */
package cn.quanelia.base.ui;

import android.view.View;

/**
 * A dialog or popup whose views the Injector finds under getRootView().
 */
public interface ZWCustomView {
	View getRootView();
}
