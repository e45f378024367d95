/*
 * Wraps one padded TextView in a platform-themed dialog that closes on an outside touch; showTip
 * sets text and colour and shows it, so one dialog can be reused, each call replacing the last
 * tip.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A short tip in a small dialog, e.g. when a dictated name matched nobody.
 */
public class TipDialog extends Dialog {
    private TextView tipView;

    public TipDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        tipView = new TextView(context);
        // 20 dp converted to pixels with the display density, e.g. 40 pixels at density 2.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        tipView.setPadding(padding, padding, padding, padding);
        setContentView(tipView);
        setCanceledOnTouchOutside(true);
    }

    public void showTip(String text, int color) {
        tipView.setText(text);
        tipView.setTextColor(color);
        show();
    }
}
