/*
 * Image view that overlays a square viewfinder for framing a face. It draws a green outline, a
 * translucent dark fill over everything outside the square, and a centered white prompt below it
 * asking the user to put their face in the frame and tap to capture. The frame's position and size
 * are fixed in the constructor from the screen width, and getXAndWidth gives the same region to
 * callers.
 */
package com.torsalix.school.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class ShadowImageView extends ImageView {
    int frameX = 0;
    int frameY = 0;
    int frameSize = 0;
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    int screenWidth = metrics.widthPixels;
    int screenHeight = metrics.heightPixels;

    public ShadowImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Division happens first: a 1080-pixel-wide screen gives a side of 810, a top of 270 and a
        // left of 135, so the square spans x 135 to 945 and y 270 to 1080.
        frameSize = screenWidth / 4 * 3;
        frameY = screenWidth / 4;
        frameX = screenWidth / 8;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(frameX, frameY);
        path.lineTo(frameX + frameSize, frameY);
        path.lineTo(frameX + frameSize, frameY + frameSize);
        path.lineTo(frameX, frameY + frameSize);
        path.lineTo(frameX, frameY);
        canvas.drawPath(path, paint);

        paint.setColor(Color.parseColor("#66000000"));
        paint.setStyle(Paint.Style.FILL);
        // The four rectangles cover the left strip, the band above, the right side and the band
        // below the frame, leaving only the square undimmed.
        canvas.drawRect(0, 0, frameX, getMeasuredHeight(), paint);
        canvas.drawRect(frameX, 0, screenWidth, frameY, paint);
        canvas.drawRect(frameX + frameSize, frameY, screenWidth, getMeasuredHeight(), paint);
        canvas.drawRect(frameX, frameY + frameSize, frameX + frameSize, getMeasuredHeight(), paint);

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * metrics.density);
        // The text baseline sits 32.5 density units below the frame's bottom edge.
        canvas.drawText("请将正脸放入框内，点击拍照识别", frameX + frameSize / 2, (float) (frameY + frameSize + 25 * metrics.density + 7.5 * metrics.density), paint);
    }

    /**
     * Returns left, top and side length, in that order.
     */
    public int[] getXAndWidth() {
        return new int[]{frameX, frameY, frameSize};
    }
}
