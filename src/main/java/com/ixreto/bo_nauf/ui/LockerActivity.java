/*
 * Waiting screen that asks the server, through Repository, whether the app is locked, and either
 * shows a title, description and day-hour-minute-second countdown or moves on to ContentActivity.
 * Each resume starts a request, and when the countdown ends it asks again, so the screen keeps
 * cycling until the server says no lock is needed. A failed request or an exception while reading
 * the answer shows an error panel with a five-second automatic retry and a manual retry button.
 * Both timers are cancelled in onPause.
 */
package com.ixreto.bo_nauf.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.GetLockerResponse;
import com.ixreto.bo_nauf.network.responce.Repository;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LockerActivity extends FragmentActivity {

    /**
     * Countdown tick length in milliseconds: one second.
     */
    final long INTERVAL = 1 * 1000;
    CountDownTimer mTimer;

    RelativeLayout networkError;
    TextView errorCounter;
    TextView networkErrorButton;
    TextView errorCodeNumber;

    RelativeLayout mTimerContainer;

    TextView mTitle;
    TextView mDescription;

    TextView mDays;
    TextView mHours;
    TextView mMinutes;
    TextView mSeconds;

    public String TAG = "LockerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locker);

        networkError = findViewById(R.id.network_error_container);
        errorCounter = findViewById(R.id.trying_again);
        networkErrorButton = findViewById(R.id.try_again);
        errorCodeNumber = findViewById(R.id.error_code_number);

        mTimerContainer = findViewById(R.id.container);

        mTitle = findViewById(R.id.title);
        mDescription = findViewById(R.id.text);

        mDays = findViewById(R.id.days);
        mHours = findViewById(R.id.hours);
        mMinutes = findViewById(R.id.minutes);
        mSeconds = findViewById(R.id.seconds);

        initData();
    }

    private void initData(){
        // Placeholder texts shown until the first answer arrives.
        mTitle.setText(R.string.please_wait);
        mDescription.setText("");

        mDays.setText(R.string.zero_time);
        mHours.setText(R.string.zero_time);
        mMinutes.setText(R.string.zero_time);
        mSeconds.setText(R.string.zero_time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getLocker();
    }

    /**
     * The timers stop while the screen is away; onResume asks the server again and restarts them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mTimer != null) mTimer.cancel();
        if (count != null) count.cancel();
    }

    private void getLocker() {
        // The first callback handles failures with an error code, the second a locker response;
        // each lambda returns null because the callback type expects a value.
        Repository.INSTANCE.getLockerResult(errorCode -> {
            showErrorScreen(errorCode, this::getLocker);
            return null;
        }, response -> {

            // A successful answer hides the error panel, including after an automatic retry, which
            // does not hide the panel itself.
            networkError.setVisibility(View.GONE);
            setLockerResponseFromServer(response);
            return null;
        });
    }

    private void setLockerResponseFromServer(GetLockerResponse response) {
        // Any exception here is printed and shows the error screen, whose retry asks again.
        try {
            Log.d(TAG,"Locker - " + response);
            GetLockerResponse lockerResponse = new GetLockerResponse(response);

            Log.d(TAG, "Remaining Time:" + lockerResponse.getRemainingTime(GetLockerResponse.eTimeType.MILLISECONDS));

            if (lockerResponse.isNeedToShowLocker()) {
                mTimerContainer.setVisibility(View.VISIBLE);

                mTitle.setText(lockerResponse.getTitle());
                mDescription.setText(lockerResponse.getDescription());

                // The remaining time is read again in milliseconds to drive a fresh countdown.
                initTimer(lockerResponse.getRemainingTime(GetLockerResponse.eTimeType.MILLISECONDS));
            } else {
                mTimerContainer.setVisibility(View.INVISIBLE);
                continueToMainActivity();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions carry no code, so the panel shows error number 0.
            showErrorScreen(0, this::getLocker);
        }
    }

    private void initTimer(long milliseconds) {
        // Only one countdown runs; an earlier one is stopped before the new one starts.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new CountDownTimer(milliseconds, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remainder into units, taking each larger unit off before the next:
                // 90,061,000 ms is 1 day, the remaining 3,661,000 ms give 1 hour, 61,000 ms give 1
                // minute and 1,000 ms give 1 second, shown as 01 01 01 01.
                long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                millisUntilFinished -= TimeUnit.DAYS.toMillis(days);

                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);

                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);

                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                mDays.setText(String.format(Locale.getDefault(), "%02d", days));
                mHours.setText(String.format(Locale.getDefault(), "%02d", hours));
                mMinutes.setText(String.format(Locale.getDefault(), "%02d", minutes));
                mSeconds.setText(String.format(Locale.getDefault(), "%02d", seconds));
            }

            @Override
            public void onFinish() {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // Reaching zero asks the server again rather than leaving, so the server decides
                // whether the lock is over.
                getLocker();
            }
        }.start();
    }

    private void continueToMainActivity() {
        Intent categoriesIntet = new Intent(this, ContentActivity.class);
        // The intent goes to the app's flag helper before this activity finishes and the content
        // screen starts with the slide animation.
        App.getInstance().addIntentClearFlags(categoriesIntet);
        finish();
        startActivity(categoriesIntet);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    CountDownTimer count;

    /**
     * Each call replaces the retry button listener and starts a new counter; the button cancels
     * the counter first so that the retry does not also run when it expires.
     */
    public void showErrorScreen(int errorNumber, VoidToVoid callback) {
        networkError.setVisibility(View.VISIBLE);
        errorCodeNumber.setText(getString(R.string.error_number, errorNumber));
        networkErrorButton.setOnClickListener(view -> {
            count.cancel();
            callback.exec();
            networkError.setVisibility(View.GONE);
        });
        startCounter(callback);
    }

    private void startCounter(VoidToVoid function) {
        // Retries automatically after five seconds; a locker answer hides the error panel.
        count = new CountDownTimer(TimeUnit.SECONDS.toMillis(5), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("onTick", millisUntilFinished + "");
                // 4999 milliseconds left shows "3". When the result is "0", the label is cleared
                // instead.
                String counter = "" + ((millisUntilFinished / 1000) - 1);
                if (counter.equals("0")) {
                    errorCounter.setText("");
                } else {
                    errorCounter.setText(getString(R.string.trying_again, counter));
                }
            }

            @Override
            public void onFinish() {
                // The callback passed in is getLocker, so an expired counter issues a new request;
                // the panel stays visible until an answer hides it or another error refills it.
                function.exec();
            }
        };
        count.start();
    }
}
