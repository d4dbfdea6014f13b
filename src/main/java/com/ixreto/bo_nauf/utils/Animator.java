package com.ixreto.bo_nauf.utils;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows a view from 0 to its wrapped height, or shrinks it to 0. expand makes the view VISIBLE at
 * once; collapse leaves it GONE at the end. Both restore WRAP_CONTENT when they finish.
 */
public class Animator {

    public static void expand(final View v) {
        // The target is the wrapped height at the parent's width, measured before the view shows.
        int width = ((View) v.getParent()).getWidth();
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        animateHeight(v, 0, v.getMeasuredHeight(), View.VISIBLE);
    }

    public static void collapse(final View v) {
        animateHeight(v, v.getHeight(), 0, View.GONE);
    }

    private static void animateHeight(final View v, int from, int to, final int endVisibility) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(v.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.addUpdateListener(animation -> {
            v.getLayoutParams().height = (int) animation.getAnimatedValue();
            v.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Set again here, so the last of two quick toggles decides the final state.
                v.setVisibility(endVisibility);
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
            }
        });
        animator.start();
    }
}
