package com.ixreto.bo_nauf.ui.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view up out of its place or down into it. Only the movement is animated; the caller
 * sets the view's visibility.
 */
public class ViewAnimator {

    public static void slideUp(Context context, View view) {
        slide(context, view, 0f, -1f);
    }

    public static void slideDown(Context context, View view) {
        slide(context, view, -1f, 0f);
    }

    /**
     * from and to are fractions of the view's own height.
     */
    private static void slide(Context context, View view, float from, float to) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        view.startAnimation(animation);
    }
}
