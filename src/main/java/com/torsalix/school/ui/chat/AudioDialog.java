/*
 * Builds a themed dialog from the audio_dialog layout, then resizes its window to a centered
 * square. The size comes from the context's display metrics and is written back through the
 * window's attributes after the content view is set.
 */
package com.torsalix.school.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.torsalix.publicschool.R;

public class AudioDialog extends Dialog {

    private int defaultWidth = 170;
    private int defaultHeight = 140;

    public AudioDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.audio_dialog);

        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // square dialog, a third of the screen width on each side
        DisplayMetrics metrics = getDisplayMetrics(context);
        // Integer division truncates, so a 1080-pixel-wide screen gives a 360 by 360 window, and
        // so does 1081. The height also uses the width, so the window stays square in either
        // orientation.
        params.width = metrics.widthPixels / 3;
        params.height = metrics.widthPixels / 3;
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
    }

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
