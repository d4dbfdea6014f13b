/*
 * Wraps a view's click listener so clicks arriving within an interval of the last accepted click
 * are dropped; safeClick installs an OnSafeClickListener, which timestamps each accepted click and
 * compares later ones against that time.
 */
package com.ixreto.bo_nauf.utils;

import android.os.SystemClock;
import android.view.View;

public class SafeOnClick {

    private static final int DEFAULT_INTERVAL = 1000;

    public static void safeClick(View view, int interval, View.OnClickListener onClickListener) {
        view.setOnClickListener(new OnSafeClickListener(interval, onClickListener));
    }

    public static void safeClick(View view, View.OnClickListener onClickListener) {
        safeClick(view, DEFAULT_INTERVAL, onClickListener);
    }

    public static class OnSafeClickListener implements View.OnClickListener{

        private int defaultInterval;
        private long lastTimeClicked = 0;
        private View.OnClickListener onClickListener;

        public OnSafeClickListener(int defaultInterval, View.OnClickListener onClickListener) {
            this.defaultInterval = defaultInterval;
            this.onClickListener = onClickListener;
        }

        @Override
        public void onClick(View view) {
            // Elapsed realtime is monotonic; with the 1000 ms default, after a click accepted at
            // 5000, one at 5600 is ignored and one at 6000 passes.
            if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
                return;
            }
            // Only accepted clicks move the timestamp, so ignored clicks don't extend the window.
            lastTimeClicked = SystemClock.elapsedRealtime();
            onClickListener.onClick(view);
        }
    }
}
