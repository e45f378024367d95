/*
 * Opens a ProgressDialog in preDoing and closes it in afterTaskDoing, which the task calls both on
 * completion and on cancel.
 */
package cn.quanelia.base.util.rest;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows a progress dialog with title and content while the task runs (none when content is null).
 */
public abstract class DialogTaskHandler<T> extends AsyncTaskHandler<T> {

	protected String title;
	protected String content;
	private ProgressDialog dialog;

	public DialogTaskHandler(String title, String content) {
		this.title = title;
		this.content = content;
	}

	@Override
	public void preDoing() {
		Context ctx = getTask().ctx.get();
		// No dialog is shown once the context has been collected or its activity is finishing.
		if (content != null && getTask().judgeTaskValid())
			dialog = ProgressDialog.show(ctx, title, content);
	}

	@Override
	public void afterTaskDoing() {
		// The isShowing check keeps an already closed dialog from being dismissed again.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
