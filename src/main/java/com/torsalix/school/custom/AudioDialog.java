/*
 * Shows a square, centred dialog with a running frame animation while audio is recorded, and
 * reports the user's choice through AudioListener. The listener constructor does all the setup. It
 * inflates the layout, injects the application object, sizes the window from the screen width,
 * starts the animation and wires the two buttons. Each button first calls its listener method, if
 * a listener is set, and then dismisses the dialog. The two-argument theme constructor only builds
 * the bare dialog and sets up no views.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.ui.ZWCustomView;
import cn.quanelia.base.ui.inject.Injector;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;

/**
 * 录音动画提示框
 */
public class AudioDialog extends Dialog implements ZWCustomView {

    /**
     * Starting side length in pixels, replaced in the constructor by a share of the screen width
     * before the window is sized.
     */
    private int size = 170;

    Button okButton;

    Button cancelButton;

    ImageView imageView;

    AudioListener listener;

    View rootView;

    @AutoInject
    MyApplication app;

    public AudioDialog(Context context, int theme) {
        super(context, R.style.dialog_transparent);
    }

    public AudioDialog(Context context, AudioListener listener) {
        this(context, R.style.dialog_transparent);
        this.listener = listener;
        rootView = LayoutInflater.from(context).inflate(R.layout.main_audio_dialog, null);
        setContentView(rootView);
        // Injection has to run before the window is sized, because that step reads app.screenWidth
        // and app is null until it is injected.
        Injector.instance().injectValue(context, this);

        okButton = (Button) rootView.findViewById(R.id.mad_okBtn);
        cancelButton = (Button) rootView.findViewById(R.id.mad_cancelBtn);
        imageView = (ImageView) rootView.findViewById(R.id.mad_img);

        // For example, a 1080 px wide screen gives 1080 * 5 / 12 = 450 px, which is used for both
        // width and height.
        size = app.screenWidth * 5 / 12;
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = layoutParams.width = size;
        layoutParams.gravity = Gravity.CENTER;
        // An empty BitmapDrawable replaces the theme's window background, so only the layout's own
        // drawing shows.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(layoutParams);
        // Outside taps do not close the dialog. The image view's drawable must be an
        // AnimationDrawable, or the cast that starts the animation fails.
        setCanceledOnTouchOutside(false);
        ((AnimationDrawable) imageView.getDrawable()).start();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the dialog still closes.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Both callbacks run on the click, before the dialog is dismissed.
     */
    public interface AudioListener {
        void onConfirm();

        void onCancel();
    }
}
