/*
 * Shows an hours:minutes:seconds countdown taken from the locker data held by App. refresh reads
 * the current GetLockerResponse and either hides the bar or shows it and starts a CountDownTimer
 * on the next-lock value. On each tick the remaining time is split into fields and a background
 * color is chosen from the time left and the overtime flag. When the timer ends the bar asks its
 * listener for a new lock time, and onDetachedFromWindow stops the timer. show and hide also
 * report visibility to App.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.GetLockerResponse;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CounterBar extends LinearLayout {

    public final String TAG = "CounterBar";
    /**
     * Minutes left below which the bar switches to the ending color.
     */
    final long CRITICAL_TIME = 10;
    /**
     * Tick period in milliseconds for the CountDownTimer.
     */
    final long INTERVAL = 1000;
    private final int BG_NORMAL = R.color.counter_bar_bg_normal;
    private final int BG_ENDING = R.color.counter_bar_bg_ending;
    private final int BG_EXTRA_TIME = R.color.counter_bar_bg_overtime;
    View mGeneralView;
    LinearLayout mContainer;
    TextView mOvertimeHint;
    TextView mHours;
    TextView mMinutes;
    TextView mSeconds;
    CountDownTimer mTimer;
    /**
     * Copied from the locker response in refresh and read on every tick.
     */
    boolean mIsOvertime;
    OnCounterBarListener mListener;

    public CounterBar(Context context) {
        this(context, null);
    }

    public CounterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The Constructor which handles the super constructor, and creates the XMl view.
     *
     * @param context     the context from where it is instantiated.
     * @param attrs       the attribute set passed to it.
     * @param defStyleAttr the default style attribute.
     */
    public CounterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setOrientation(HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        mGeneralView = inflater.inflate(R.layout.counter_bar, this, true);

        mContainer = mGeneralView.findViewById(R.id.container);
        // Starts with the normal color and zeroed fields until refresh starts a timer.
        mContainer.setBackgroundResource(BG_NORMAL);

        mOvertimeHint = mGeneralView.findViewById(R.id.overTimeHint);

        mHours = mGeneralView.findViewById(R.id.hours);
        mHours.setText(R.string.zero_time);
        mMinutes = mGeneralView.findViewById(R.id.minutes);
        mMinutes.setText(R.string.zero_time);
        mSeconds = mGeneralView.findViewById(R.id.seconds);
        mSeconds.setText(R.string.zero_time);

    }

    public void setListener(OnCounterBarListener listener) {
        this.mListener = listener;
    }

    public void show() {
        mGeneralView.setVisibility(VISIBLE);
        App.getInstance().notifyCounterBarVisibilityChanged(true);
        Log.d(TAG, "Show Bar");
    }

    public void hide() {

        mGeneralView.setVisibility(GONE);
        App.getInstance().notifyCounterBarVisibilityChanged(false);
        Log.d(TAG, "Hide Bar");
    }

    /**
     * Does nothing when no locker response is held. Positive remaining seconds hide the bar.
     * Otherwise a positive next-lock value shows the bar and restarts the timer, and zero or less
     * hides it.
     */
    public void refresh() {

        Log.d(TAG, "Refreshed Fired!");

        GetLockerResponse lockerResponse = App.getDataHolder().getLockerResponse();
        if (null == lockerResponse) {
            return;
        }

        mIsOvertime = lockerResponse.isExtraTime();

        Log.d(TAG, "isOvertime: " + mIsOvertime);
        Log.d(TAG, "Remaining Time: " + lockerResponse.getRemainingTime(GetLockerResponse.eTimeType.SECONDS));

        if (lockerResponse.getRemainingTime(GetLockerResponse.eTimeType.SECONDS) > 0) {
            this.hide();
        } else {
            if (lockerResponse.getNextLock() > 0) {
                // Made visible here whatever the overtime flag is; the timer's ticks then set it
                // from mIsOvertime.
                mOvertimeHint.setVisibility(VISIBLE);
                mContainer.setBackgroundResource(BG_NORMAL);
                this.show();
                // Treated as milliseconds, since initTimer passes it to CountDownTimer as its
                // duration.
                this.initTimer(lockerResponse.getNextLock());
            } else {
                this.hide();
            }
        }
    }

    private void initTimer(long remainingTime) {

        Log.d(TAG, "Init Timer Started, Remaining Time: " + remainingTime);

        // Cancels any running timer so that a second refresh never leaves two timers writing to
        // the same views.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new CountDownTimer(remainingTime, this.INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {

                //
                // Extract hours from the remaining millis
                //

                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                // Example: 3,725,000 ms gives 1 hour, leaving 125,000 ms; that gives 2 minutes,
                // leaving 5,000 ms, which is 5 seconds, shown as 01, 02, 05.
                long remainingMillis = millisUntilFinished - TimeUnit.HOURS.toMillis(hours);

                //
                // Extract minutes from the remaining millis
                //

                long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis);

                remainingMillis = remainingMillis - TimeUnit.MINUTES.toMillis(minutes);

                //
                // Extract seconds from the remaining millis
                //

                long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis);

                // Update the UI to the current time
                mHours.setText(String.format(Locale.getDefault(), "%02d", hours));
                mMinutes.setText(String.format(Locale.getDefault(), "%02d", minutes));
                mSeconds.setText(String.format(Locale.getDefault(), "%02d", seconds));

                // Compares whole minutes of the full remaining time. For example, 9 min 59 s gives
                // 9, which is below CRITICAL_TIME, so the ending color is used even in overtime.
                if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) >= CRITICAL_TIME) {
                    if (mIsOvertime) {
                        // Normal With overtime
                        mContainer.setBackgroundResource(BG_EXTRA_TIME);

                    } else {
                        // Normal
                        mContainer.setBackgroundResource(BG_NORMAL);
                    }
                } else {
                    mContainer.setBackgroundResource(BG_ENDING);
                }

                if (mIsOvertime) {
                    mOvertimeHint.setVisibility(VISIBLE);
                } else {
                    mOvertimeHint.setVisibility(INVISIBLE);
                }

            }

            @Override
            public void onFinish() {
                Log.d(TAG, "Timer Finished");
                // Hands over to the listener for a new lock time. No new timer starts here; one
                // starts only when refresh runs again.
                if (mTimer != null)
                    mTimer.cancel();
                if (mListener != null) {
                    Log.d(TAG, "Asking New Time");
                    mListener.onCounterBarRequestLockTime();
                }
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from updating the views after the bar leaves the window.
        if (mTimer != null)
            mTimer.cancel();
    }

    public interface OnCounterBarListener {
        void onCounterBarRequestLockTime();
    }

}
