/*
 * Shows a full-screen banner described by intent extras, which getIntent builds from a
 * GetCommercialResponse. onCreate checks the extras through initCommercial and finishes when the
 * image URL or id is empty. Otherwise Picasso loads the image, and once it is shown the banner id
 * is saved through App. With auto-dismiss on, a ten-second CountDownTimer closes the screen; the
 * close button, back key and banner click all go through timerDone, which cancels it. A banner
 * click opens the link in an outside browser or in CommercialViewActivity, depending on the
 * target.
 */
package com.ixreto.bo_nauf.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.GetCommercialResponse;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

public class CommercialActivity extends FragmentActivity implements View.OnClickListener {


    /**
     * Extra keys written by getIntent and read back in initCommercial.
     */
    public static final String KEY_IS_SHOWN_ONCE = "isShownOnce";
    public static final String KEY_TARGET = "target";
    public static final String KEY_LINK = "link";
    public static final String KEY_ID = "id";
    public static final String KEY_IMAGE_URL = "imageURL";
    public static final String KEY_AUTO_DISMISS = "autoDismiss";
    private static final String TAG = "CommercialActivity";

    ImageView mClose;
    ImageView mBanner;
    boolean mIsAutoDismiss, mIsShowOnlyOnce;
    String mURL, mId, mLink;
    eTarget mTarget;
    CountDownTimer mTimer;

    private final long TIMER_TIME = TimeUnit.SECONDS.toMillis(10);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercial);
        mClose = findViewById(R.id.close);
        mClose.setOnClickListener(this);
        mBanner = findViewById(R.id.banner);
        // finish only schedules closing, so the setup below is skipped.
        if (!initCommercial()) {
            finish();
            return;
        }
        // The banner takes clicks only when a link was supplied.
        mBanner.setOnClickListener(TextUtils.isEmpty(mLink) ? null : this);
        // On Android 4.4 only, asks Google Play services to update the security provider before
        // the image download. Failures are ignored and loading goes on.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (Exception e) {

            }
        }
        // The placeholder and error images share one drawable. The id is saved only in onSuccess,
        // so a failed load leaves it unsaved.
        Picasso.get().load(mURL).placeholder(R.drawable.backgroundblue_min).error(R.drawable.backgroundblue_min).into(mBanner, new Callback() {
            @Override
            public void onSuccess() {
                Log.e("picasso", "imgae uploaded");
                saveBannerIdIfNeeded();
            }

            @Override
            public void onError(Exception e) {
                Log.e("picasso", String.valueOf(e.getMessage()));
            }
        });
        if (mIsAutoDismiss) {
            // post defers the timer start to the banner's message queue, after onCreate returns.
            mBanner.post(() -> startTimer());
        }
    }

    private void saveBannerIdIfNeeded() {
        // Passes the inverse of the show-once flag to App along with the id.
        App.saveUpdateBannerId(mId, !mIsShowOnlyOnce);
    }

    private boolean initCommercial() {
        boolean isValid = false;
        Intent intent = getIntent();
        // Missing or empty extras give false. Both flags default to true when absent, and once
        // extras exist only an empty URL or id makes them invalid.
        if (intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            isValid = true;
            Bundle arguments = intent.getExtras();
            mId = arguments.getString(KEY_ID, null);
            mTarget = eTarget.getTarget(arguments.getString(KEY_TARGET, null));
            mLink = arguments.getString(KEY_LINK, null);
            mURL = arguments.getString(KEY_IMAGE_URL, null);
            mIsAutoDismiss = arguments.getBoolean(KEY_AUTO_DISMISS, true);
            mIsShowOnlyOnce = arguments.getBoolean(KEY_IS_SHOWN_ONCE, true);
            Log.e(TAG, "ID is: " + mId + " & URL is: " + mURL);
            if (TextUtils.isEmpty(mURL) || TextUtils.isEmpty(mId)) {
                isValid = false;
            }
        }
        return isValid;
    }

    private void startTimer() {
        // Ticks each second, but onTick does nothing; only onFinish acts, by closing the screen.
        mTimer = new CountDownTimer(TIMER_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timerDone();
            }
        };
        mTimer.start();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.close:
                timerDone();
                break;
            case R.id.banner:
                // An empty or missing target leaves mTarget null, so the click does nothing and
                // any timer keeps running.
                if (mTarget == null) return;
                switch (mTarget) {
                    case BROWSER:
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mLink));
                        break;
                    case WEB_VIEW:
                        intent = new Intent(this, CommercialViewActivity.class);
                        intent.putExtra(CommercialViewActivity.KEY_LINK, mLink);
                        break;
                    default:
                        return;
                }
                // finish only schedules closing, so startActivity still runs. If no app handles
                // the link, the error is swallowed and this screen closes anyway.
                timerDone();
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                break;
        }
    }

    private void timerDone() {
        if (mTimer != null)
            mTimer.cancel();
        finish();
    }

    public static Intent getIntent(Context context, GetCommercialResponse data, boolean isAutoDismiss) {
        // A null context gives null. data must not be null, since its getters are called.
        if (context == null) {
            return null;
        }
        Intent i = new Intent(context, CommercialActivity.class);
        i.putExtra(KEY_ID, data.getId());
        i.putExtra(KEY_AUTO_DISMISS, isAutoDismiss);
        i.putExtra(KEY_IMAGE_URL, data.getImageUrl());
        i.putExtra(KEY_LINK, data.getLink());
        i.putExtra(KEY_TARGET, data.getTarget());
        i.putExtra(KEY_IS_SHOWN_ONCE, data.isShowOnlyOnce());
        return i;
    }

    @Override
    public void onBackPressed() {
        // Cancels the timer first so that onFinish cannot fire later for a screen that is already
        // closing.
        timerDone();
        super.onBackPressed();
    }

    public enum eTarget {
        WEB_VIEW("web_view"),
        BROWSER("browser");

        String value;

        eTarget(String val) {
            value = val;
        }

        /**
         * Matches by substring: any non-empty value containing "browser" gives BROWSER, and every
         * other value, such as "web_view" or "popup", gives WEB_VIEW.
         */
        public static eTarget getTarget(String pVal) {
            if (TextUtils.isEmpty(pVal))
                return null;
            return pVal.contains(BROWSER.value) ? BROWSER : WEB_VIEW;
        }
    }
}
