/*
 * Builds a fixed-size modal loading box with a spinning wheel and an optional message. The
 * constructor sizes the window in dp scaled by screen density and makes the wheel a quarter of
 * that width. The wheel starts spinning on show and stops on dismiss, so one instance can be shown
 * again and again.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsalix.publicschool.R;

public class LoadingDialog extends Dialog {
    private TextView messageView;
    /**
     * Window size in dp. At density 2.0 this gives 320 by 280 pixels.
     */
    private int dialogWidthDp = 160;
    private int dialogHeightDp = 140;

    ProgressWheel progressWheel;

    public LoadingDialog(Context context, String strMessage) {
        super(context, android.R.style.Theme_Dialog);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.mydialog_layout, null);
        progressWheel = (ProgressWheel) v.findViewById(R.id.ml_progressWheel);
        progressWheel.startSpinning();
        messageView = (TextView) v.findViewById(R.id.dialog_text);
        messageView.setText(strMessage);
        // An empty message hides the text view, while a null message leaves it visible. setMessage
        // later changes only the text, not this visibility.
        if ("".equals(strMessage)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                progressWheel.stopSpinning();
            }
        });

        setContentView(v);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        float density = getDensity(context);
        params.width = (int) (dialogWidthDp * density);
        params.height = (int) (dialogHeightDp * density);
        params.gravity = Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL;

        ViewGroup.LayoutParams p = progressWheel.getLayoutParams();
        // The wheel is square at a quarter of the window width, for example 320 / 4 = 80 pixels.
        p.width = params.width / 4;
        p.height = p.width;
        progressWheel.setLayoutParams(p);

        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(params);
    }



    @Override
    public void show() {

        super.show();
        // Restarts the wheel because the dismiss listener stopped it when the dialog last closed.
        progressWheel.startSpinning();
    }

    private float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    public void setMessage(String str) {
        messageView.setText(str);
    }

}
