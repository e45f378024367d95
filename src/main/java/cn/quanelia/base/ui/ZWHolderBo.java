/*
 * Base for adapter row holders: it keeps the row's root, under which view fields are looked up,
 * and the bound position.
 */
package cn.quanelia.base.ui;

import android.view.View;

import cn.quanelia.base.ZWBo;

/**
 * Holder for a row of ZWBaseAdapter (a group row of ZWExpandBaseAdapter). position is written by
 * the adapter on each bind.
 */
public class ZWHolderBo extends ZWBo {

	View rootView;

	protected int position;

	public View getRootView() {
		return rootView;
	}

	public int getPosition() {
		return position;
	}
}
