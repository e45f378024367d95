/*
 * Text input dialog that passes the typed string to a TextListener when OK is clicked. The
 * constructor stores the listener, runs initView to inflate and size the window and find the
 * views, then sets the prompt text. The keyboard is asked to show at once. Cancel only dismisses.
 * setPasswordMode switches the input to masked characters.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsalix.publicschool.R;

/**
 * 文本编辑窗口
 */
public class EditDialog extends Dialog {

    TextListener listener;

    View rootView;

    TextView contentView;

    TextView titleView;

    Button okButton;

    Button cancelButton;

    TextView extraView;

    EditText editView;

    Context context;


    /**
     * The prompt text is set after initView, because contentView is looked up there.
     */
    public EditDialog(Context context, TextListener listener, String content) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        this.listener = listener;
        initView();
        contentView.setText(content);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        rootView.measure(0, 0);
        setContentView(rootView);

        Window window = getWindow();
        // For example, a 1080 px display gives a width of 900 and a height of 900 * 2 / 3 = 600
        // px.
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 5 / 6;
        window.setLayout(width, width * 2 / 3);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Asks for the soft keyboard to be shown as soon as the window appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setCanceledOnTouchOutside(false);

        contentView = (TextView) rootView.findViewById(R.id.de_contentView);
        okButton = (Button) rootView.findViewById(R.id.de_okBtn);
        cancelButton = (Button) rootView.findViewById(R.id.de_cancelBtn);
        editView = (EditText) rootView.findViewById(R.id.de_editView);
        // Focus on the input field so typed keys go there.
        editView.requestFocus();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. The EditText keeps its text, so the listener still gets
                // what was typed. An empty field gives an empty string.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(editView.getText().toString());
                }
            }
        });
    }

    /**
     * Masks the characters shown in the field; the listener still gets the plain text.
     */
    public void setPasswordMode() {
        editView.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public interface TextListener {
        void onConfirm(String content);
    }


}
