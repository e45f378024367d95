/*
 * Single-button notice dialog that takes its message and optional OkListener in the constructor.
 * initView inflates the layout, sizes the window to five eighths of the display width and looks up
 * the views. The constructor then sets the text. Clicking OK calls the listener, if any, and
 * dismisses.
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
 * 确认提示框
 */
public class ConfirmDialog2 extends Dialog {

    TextView okButton;

    OkListener listener;

    TextView contentView;

    View rootView;

    Context context;

    /**
     * The text is set only after initView, because contentView is looked up there.
     */
    public ConfirmDialog2(Context context, String content, OkListener listener) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        this.listener = listener;
        initView();
        contentView.setText(content);
    }

    void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_simple, null);
        rootView.measure(0, 0);
        setContentView(rootView);

        Window window = getWindow();
        // For example, a 1080 px display gives a 675 px wide window; the height follows the
        // content.
        window.setLayout(getWindow().getWindowManager().getDefaultDisplay().getWidth() * 5 / 8, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Outside taps do not dismiss, so OK is the only button that closes it.
        setCanceledOnTouchOutside(false);

        contentView = (TextView) rootView.findViewById(R.id.dcs_contentView);
        okButton = (TextView) rootView.findViewById(R.id.dcs_okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still closes.
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
            }
        });

    }

    public interface OkListener {
        void onOk();
    }
}
