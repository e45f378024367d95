/*
 * Inflates the layout named by the subclass's own @Controller, runs the Injector on the fragment,
 * then hands control to the one-argument onCreateView. A subclass overrides only that abstract
 * method, because the framework callback is final.
 */
package cn.quanelia.base.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.inject.Injector;

/**
 * A fragment showing the @Controller layoutId. Its @AutoInject fields are filled before
 * onCreateView(Bundle) runs.
 */
public abstract class ZWFragment extends Fragment {

	protected View rootView;

	protected Controller mController;

	public abstract void onCreateView(Bundle savedInstanceState);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every subclass must carry @Controller, since layoutId() is read from it on the next
		// line.
		mController = this.getClass().getAnnotation(Controller.class);
		// rootView has to be set before injection, because the Injector's findView reads it
		// through getRootView.
		rootView = inflater.inflate(mController.layoutId(), container, false);
		Injector.instance().injectValue(getActivity(), this);
		onCreateView(savedInstanceState);
		return rootView;
	}

	public View getRootView() {
		return rootView;
	}
}
