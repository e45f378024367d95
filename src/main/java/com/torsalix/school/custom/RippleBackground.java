/*
 * At construction, adds three circle views behind its other children and gives each three
 * endlessly repeating animators that scale it from 0.3 to full size while its alpha falls from 1
 * to 0. All nine animators run in one AnimatorSet, and the circles are visible only while it runs.
 * startRippleAnimation does nothing when the set is already running; stopRippleAnimation ends the
 * set and hides the circles.
 */
package com.torsalix.school.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles that grow and fade behind the children (the record button) while recording.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLES = 3;
    private static final int DURATION = 1500;

    private final List<View> ripples = new ArrayList<>();
    private final AnimatorSet animatorSet = new AnimatorSet();

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < RIPPLES; i++) {
            View ripple = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#66287DF2"));
            ripple.setBackground(circle);
            ripple.setVisibility(INVISIBLE);
            // Index 0 puts each circle first in drawing order, so it sits behind children added
            // later, including those inflated from layout XML.
            addView(ripple, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ripples.add(ripple);
            for (String property : new String[]{"scaleX", "scaleY", "alpha"}) {
                ObjectAnimator a = property.equals("alpha") ? ObjectAnimator.ofFloat(ripple, property, 1f, 0f)
                        : ObjectAnimator.ofFloat(ripple, property, 0.3f, 1f);
                a.setRepeatCount(ValueAnimator.INFINITE);
                // Staggers the circles evenly: with 1500 ms and three circles they start at 0, 500
                // and 1000 ms, so a new ring emerges every half second.
                a.setStartDelay(i * DURATION / RIPPLES);
                a.setDuration(DURATION);
                animators.add(a);
            }
        }
        animatorSet.playTogether(animators);
    }

    public void startRippleAnimation() {
        if (!animatorSet.isRunning()) {
            for (View ripple : ripples) {
                ripple.setVisibility(VISIBLE);
            }
            animatorSet.start();
        }
    }

    public void stopRippleAnimation() {
        // end stops every animator in the set; hiding the circles afterwards keeps their last
        // frame off the screen.
        animatorSet.end();
        for (View ripple : ripples) {
            ripple.setVisibility(INVISIBLE);
        }
    }
}
