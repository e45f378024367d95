// Stand-in for the ZLoading library (com.zyao89.view.zloading, not served): a loading dialog (a spinner in the
// chosen colour and a hint); dismiss() is safe when it is not showing.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog {
    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView hintView;

    public ZLoadingDialog(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(context);
        hintView = new TextView(context);
        layout.addView(progressBar);
        layout.addView(hintView);
        dialog = new Dialog(context);
        dialog.setContentView(layout);
    }

    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        // The type is ignored; this stub always shows a platform ProgressBar, where the library
        // draws the chosen animation.
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintView.setText(text);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
