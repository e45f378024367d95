/*
 * Modal confirmation dialog that inflates its own layout, sizes its window relative to the screen
 * and shows one message. The cancel button only dismisses, while the ok button first runs the
 * optional OnConfirmListener and then dismisses. The message and listener can be passed to the
 * constructor or set later, because initViews runs during construction and the views already exist
 * when either setter is called.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torsalix.publicschool.R;

public class ConfirmDialog extends Dialog {

    TextView titleView, messageView, subtitleView;
    Button okButton, cancelButton;
    Context dialogContext;
    View dialogView;
    /**
     * May be null; the ok button then just dismisses.
     */
    OnConfirmListener confirmListener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * The views are built before the message is applied, because messageView is only assigned
     * inside initViews.
     */
    public ConfirmDialog(Context context, String message, OnConfirmListener confirmListener) {
        super(context, android.R.style.Theme_Dialog);
        this.dialogContext = context;
        this.confirmListener = confirmListener;
        initViews();
        messageView.setText(message);
    }

    /**
     * Starts with an empty message and no listener; callers fill both in with setMessage and
     * setConfirmListener.
     */
    public ConfirmDialog(Context context) {
        this(context, "", null);
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    void initViews() {
        dialogView = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_confirm, null);
        dialogView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(dialogView);
        Window dialogWindow = getWindow();
        // Width is five sixths of the display width and height is two thirds of that width, so a
        // 1080-pixel display gives a 900 by 600 window.
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 5 / 6;
        dialogWindow.setLayout(width, width * 2 / 3);
        dialogWindow.setGravity(Gravity.CENTER);
        // An empty BitmapDrawable replaces the theme's window background, so only the inflated
        // layout draws.
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());
        // Taps outside the window leave the dialog open.
        setCanceledOnTouchOutside(false);

        //关联控件与资源
        messageView = (TextView) dialogView.findViewById(R.id.dc_contentView);
        okButton = (Button) dialogView.findViewById(R.id.dc_okBtn);
        cancelButton = (Button) dialogView.findViewById(R.id.dc_cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != confirmListener) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }
}
