/*
 * Draws a full background ring and over it a progress arc from the top whose sweep is percent
 * times 3.6 degrees, with the rounded percentage in the centre. setTargetPercent animates percent
 * from its current value to the target, invalidating on every frame, so each call continues from
 * wherever the ring is drawn.
 */
package com.torsalix.school.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that sweeps to a target percentage, with the percentage written in the middle.
 */
public class CircleProgressBar extends View {

    float percent;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF oval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Animates to the given percentage; values outside 0..100 (or NaN, from a total of 0) are clamped. */
    public void setTargetPercent(float target) {
        // NaN is tested first because Math.min and Math.max would pass it through; 140 becomes 100
        // and -5 becomes 0.
        float to = Float.isNaN(target) ? 0 : Math.max(0, Math.min(100, target));
        // Starts from the percent now drawn, so a second call begins where the ring is rather than
        // at zero.
        ValueAnimator animator = ValueAnimator.ofFloat(percent, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width and the oval is inset by a full stroke: on a
        // 200-pixel view the stroke is 20 and the ring's centre line runs 20 pixels in, leaving a
        // 10-pixel margin outside.
        float stroke = getWidth() / 10f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#eeeeee"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#3388ff"));
        // -90 puts the start at the top; 75 percent sweeps 270 degrees clockwise.
        canvas.drawArc(oval, -90, percent * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getWidth() / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is lowered by a third of the text size to centre the digits; 42.6 is drawn
        // as "43%".
        canvas.drawText(Math.round(percent) + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
