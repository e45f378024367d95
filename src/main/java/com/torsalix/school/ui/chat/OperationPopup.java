/*
 * Shows a popup whose delete text view calls back an OnDeleteListener. The constructor inflates
 * the content, sizes the window to wrap it, makes it focusable and lets outside touches reach it,
 * then binds the click. setListener swaps the callback later.
 */
package com.torsalix.school.ui.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsalix.publicschool.R;

public class OperationPopup extends PopupWindow {

	TextView deleteView;
	View contentView;

	OnDeleteListener listener;

	public OperationPopup(Context cx, OnDeleteListener listener) {
		super();
		contentView = LayoutInflater.from(cx).inflate(R.layout.pop_chat_op,
				null);
		// Measuring with no constraints gives the content's natural size before the popup is
		// shown.
		contentView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		deleteView = (TextView) contentView.findViewById(R.id.pco_delView);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A non-null background goes with outside touch; on older platforms a PopupWindow without
		// one does not dismiss on outside touches.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		this.listener = listener;
		bindClick();
		setContentView(contentView);
	}

	public void setListener(OnDeleteListener listener) {
		this.listener = listener;
		bindClick();
	}

	private void bindClick() {
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field is read at click time, so with a null listener a click does nothing.
				if (listener != null) {
					listener.onDelete();
				}
			}
		});
	}

	public interface OnDeleteListener {
		void onDelete();
	}

}
