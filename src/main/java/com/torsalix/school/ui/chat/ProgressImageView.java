/*
 * Draws a half-transparent black band over the unfinished lower part of the image and redraws it
 * whenever setProgress is called.
 */
package com.torsalix.school.ui.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that darkens the part of the image still to load (0 to 100 percent done).
 */
public class ProgressImageView extends ImageView {

    private int progress;
    private final Paint paint = new Paint();

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(128, 0, 0, 0));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate may be called from any thread, so progress can be set from a background
        // thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 100) {
            // The band runs from progress percent of the height down to the bottom: a height of
            // 200 at 25 darkens y 50 to 200, and 100 or more draws nothing.
            canvas.drawRect(0, getHeight() * progress / 100f, getWidth(), getHeight(), paint);
        }
    }
}
