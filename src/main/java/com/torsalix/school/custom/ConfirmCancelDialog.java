/*
 * Builds a centred yes/no dialog whose message is set later through setContent. initView inflates
 * the layout, sizes the window and looks up the views, so setContent only works after
 * construction. OK calls the optional OkListener and then dismisses. Cancel only dismisses.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsalix.publicschool.R;

/**
 * 确认取消
 */
public class ConfirmCancelDialog extends Dialog {

    TextView okButton;
    TextView cancelButton;
    TextView contentView;

    /**
     * Read when OK is clicked, so it can be set through setListener at any time before that.
     */
    OkListener listener;

    View rootView;
    Context context;


    public ConfirmCancelDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        initView();
    }

    /**
     * contentView is found in initView, which the constructor has already run, so this can be
     * called any time after construction.
     */
    public void setContent(String content) {
        contentView.setText(content);
    }

    void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_cancel_simple, null);
        rootView.measure(0, 0);
        setContentView(rootView);

        Window window = getWindow();
        // The width is five eighths of the display, for example 1080 px gives 675 px. The height
        // wraps the content.
        window.setLayout(getWindow().getWindowManager().getDefaultDisplay().getWidth() * 5 / 8, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Only the buttons close the dialog; outside taps do not.
        setCanceledOnTouchOutside(false);

        contentView = (TextView) rootView.findViewById(R.id.dcs_contentView);
        okButton = (TextView) rootView.findViewById(R.id.dcs_okBtn);
        cancelButton = (TextView) rootView.findViewById(R.id.dcs_cancelBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, OK behaves like cancel and just closes.
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
            }
        });

        // Cancel sends no callback to the listener.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public interface OkListener {
        void onOk();
    }


    public void setListener(OkListener listener) {
        this.listener = listener;
    }
}
