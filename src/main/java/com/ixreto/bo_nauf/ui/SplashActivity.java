/*
 * Runs the startup sequence: it shows a loading animation, fetches the locker configuration,
 * checks whether a forced app update is required, then fetches the banner and routes to the locker
 * screen or the content screen. Each network step passes its own method as the retry action to
 * showErrorScreen. That method swaps the splash views for an error panel with a manual retry
 * button and a countdown retry. countDownNumOfTries limits automatic retries to two in a row, and
 * each success resets it. A deep-link package id from the launch or a later intent is forwarded to
 * the content screen, and a commercial may open shortly after routing.
 */
package com.ixreto.bo_nauf.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.request.Requester;
import com.ixreto.bo_nauf.network.request.RequesterCallback;
import com.ixreto.bo_nauf.network.responce.GetCommercialResponse;
import com.ixreto.bo_nauf.network.responce.GetLockerResponse;
import com.ixreto.bo_nauf.network.responce.Repository;
import com.ixreto.bo_nauf.utils.SafeOnClick;
import com.facebook.FacebookSdk;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends FragmentActivity implements RequesterCallback {

    private GifImageView loadingImageView;
    Dialog dialog;
    RelativeLayout creditsContainer;
    LinearLayout splashContainer;
    TextView versionNumber;
    public static String USER_PREFS = "USER_PREFS";
    ImageView errorImageView;
    RelativeLayout networkError;
    TextView errorCounter, networkErrorButton, errorCodeNumber;
    /**
     * Active retry countdown, if any; it is cancelled before a new one starts, on manual retry and
     * in onDestroy, so no retry fires after the activity is gone.
     */
    CountDownTimer count;
    /**
     * Counts automatic retries since the last successful response; startCounter stops scheduling
     * them once it reaches 2.
     */
    int countDownNumOfTries = 0;
    String mDeeplinkPackageId;

    private final static String TAG = "SplashActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        App.getInstance().initScreenSize(this);

        creditsContainer = findViewById(R.id.credits_container);
        splashContainer = findViewById(R.id.splash_container);
        errorImageView = findViewById(R.id.error_image_view);
        networkError = findViewById(R.id.network_error_container);
        errorCounter = findViewById(R.id.trying_again);
        networkErrorButton = findViewById(R.id.try_again);
        errorCodeNumber = findViewById(R.id.error_code_number);

        FacebookSdk.sdkInitialize(this);
        SharedPreferences settings = getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // Coupons are requested only when a customer id is saved; the reply goes to getResponse,
        // which ignores it.
        String cstId = settings.getString("cstID", "");
        if(!TextUtils.isEmpty(cstId)) {
            Requester.getInstance().getCoupons(this, cstId, this);
        }

        versionNumber = findViewById(R.id.version_num);
        // Hard-coded label whose version must be kept in step with the 1.0.1 passed to
        // VersionCompare in getVersionState.
        versionNumber.setText("מספר גרסה 1.0.1");

        loadingImageView = findViewById(R.id.animatedGifImageView1);
        // A failure to load the animation is only logged, so startup goes on without it.
        try {
            GifDrawable gifFromResource = new GifDrawable( getResources(), R.raw.loading_animated );
            loadingImageView.setImageDrawable(gifFromResource);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getLocker();

        handleDeepLink(getIntent());
    }

    private void getLocker() {
        // On failure, shows the error screen with getLocker itself as the retry action, so
        // retrying restarts the whole chain.
        Repository.INSTANCE.getLockerResult((errorCode -> {
            showErrorScreen(errorCode,this::getLocker );
            return null;
        }),( response -> {
            countDownNumOfTries = 0;
            // The response is stored before the version check because goToMainScreen later reads
            // it to decide whether to show the locker.
            App.getDataHolder().setLocker(response);
            Log.d(TAG, "Locker - " + response);

            try {
                GetLockerResponse.Android android =  response.getVersions().getAndroid();
                // The installed version is compared only when the server marks the update as
                // forced; otherwise startup goes straight to the banner.
                if(android.getForce()) {
                    switch (getVersionState(android.getVersion())) {
                        case 1:
                            getBannerFromServer();
                            break;
                        case 2:
                            showVersionDialog();
                            break;
                        default:
                            // On a comparison error a toast is shown and the chain stops here,
                            // leaving the splash screen up.
                            Toast.makeText(getApplicationContext(), "אירעה שגיאה, אנא נסה שנית", Toast.LENGTH_LONG).show();
                            break;
                    }
                } else {
                    getBannerFromServer();
                }
            } catch (Exception e) {
                // Missing or malformed version data falls through to the banner, so startup is not
                // blocked.
                e.printStackTrace();
                getBannerFromServer();
            }

            return null;

        }));

    }

    private void getBannerFromServer() {
        Repository.INSTANCE.getBanner((errorCode -> {
            showErrorScreen(errorCode,this::getBannerFromServer );
            return null;
        }),(response -> {
            countDownNumOfTries = 0;
            GetCommercialResponse commercialResponse = new GetCommercialResponse(response);
            App.getDataHolder().setCommercial(commercialResponse);
            Log.d(TAG, "Commercial - " + response);
            goToMainScreen();
            return null;
        }) );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    private void handleDeepLink(Intent intent) {
        // Cleared first so that a new intent without a link does not forward an id left from an
        // earlier one.
        mDeeplinkPackageId = null;
        if (intent == null) {
            return;
        }

        if(Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // Accepts only view intents with the bonauf scheme and a query; the id comes from the
            // v parameter, and an empty value is ignored.
            if (uri != null && "bonauf".equals(uri.getScheme()) && uri.getEncodedQuery() != null) {
                String id = uri.getQueryParameter("v");
                if (!TextUtils.isEmpty(id)) {
                    mDeeplinkPackageId = id;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A launch carrying the exit flag closes the splash instead of starting the app.
        if (getIntent().getBooleanExtra(ContentActivity.ARGS_EXIT_CODE, false)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (count != null) count.cancel();
        super.onDestroy();
    }

    private void goToMainScreen() {
        Intent intent;
        if (getIntent().getBooleanExtra(ContentActivity.ARGS_EXIT_CODE, false)) {
            finish();
            return;
        }

        GetLockerResponse lockerResponce = App.getDataHolder().getLockerResponse();
        // The locker screen takes precedence; a deep-link id is forwarded only when the content
        // screen is opened.
        if (lockerResponce != null && lockerResponce.isNeedToShowLocker()) {
            intent = new Intent(SplashActivity.this, LockerActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, ContentActivity.class);
            if(!TextUtils.isEmpty(mDeeplinkPackageId)) {
                intent.putExtra(ContentActivity.KEY_PACKAGE_ID, mDeeplinkPackageId);
            }
        }
        App.getInstance().addIntentClearFlags(intent);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);


        // Runs 500 ms after this activity finishes and starts the commercial if it is valid. It is
        // skipped when marked show-once and its id is already known to App.hasBannerId.
        new Handler().postDelayed(() -> {
            GetCommercialResponse commercial = App.getDataHolder().getCommercial();
            if (commercial != null && commercial.isCommercialValid()) {
                boolean showCommercial = !(commercial.isShowOnlyOnce() && App.hasBannerId(commercial.getId()));
                if (showCommercial) {
                    startActivity(CommercialActivity.getIntent(SplashActivity.this, commercial, true));
                }
            }
        }, 500);
    }

    //1 - no forced
    //2 - force
    //-1  - internal error
    private int getVersionState(String serverVersion) {
        // VersionCompare returns 0 or 1 when the installed version is equal or newer, 2 when the
        // server version is newer, and -1 otherwise; for example a server version of 1.2 gives 2.
        int result = VersionCompare("1.0.1", serverVersion);
        if (result == 1 || result == 0) {
            return 1;
        } else if (result == 2) {
            return 2;
        } else {
            return -1;
        }
    }

    private void showVersionDialog() {
        // The dialog is built and shown only once; back does not dismiss it, and the update button
        // opens the store page but leaves the dialog open.
        if (dialog == null) {
            dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.dialog_version);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                dialog.getWindow().setGravity(Gravity.TOP);
            }

            Button update_btn = dialog.findViewById(R.id.update_btn);
            dialog.setOnCancelListener(dialog -> { });
            dialog.setCancelable(false);

            dialog.show();
            update_btn.setOnClickListener(v -> {
                String country = Locale.getDefault().getCountry();
                String browserUrl = "https://play.google.com/store/apps/details?id=com.flyingcarpet&hl=" + country;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(browserUrl));
                startActivity(i);
            });
        }
    }

    @Override
    public void finishAuthentication() {

    }

    @Override
    public void getResponse(String response) {

    }

    /**
     * Compares dot-separated versions part by part. It returns 1 when v1 is greater, 2 when v2 is
     * greater and 0 when the padded strings are equal. It returns -1 on an exception, or when
     * every part compares equal as a number though the strings differ. The shorter version is
     * first padded with .0 parts: 1.0.1 against 1.2 pads the second to 1.2.0, then parts 11 and 11
     * tie and 10 against 12 returns 2.
     */
    public int VersionCompare(String v1, String v2) {
        try {

            int ColumnsV1 = StringUtils.countMatches(v1, ".");
            int ColumnsV2 = StringUtils.countMatches(v2, ".");

            String tV1 = v1;
            String tV2 = v2;

            // fill missing
            if (ColumnsV1 != ColumnsV2) {
                int diff = Math.abs(ColumnsV1 - ColumnsV2);
                StringBuilder temp;
                if (ColumnsV1 > ColumnsV2) {
                    temp = new StringBuilder(v2);
                    for (int i = 1; i <= diff; i++) {
                        temp.append(".0");
                    }
                    tV2 = temp.toString();
                } else {
                    temp = new StringBuilder(v1);
                    for (int i = 1; i <= diff; i++) {
                        temp.append(".0");
                    }
                    tV1 = temp.toString();
                }
            }

            if (tV1.equals(tV2)) {
                return 0;
            }

            String[] partsV1 = StringUtils.split(tV1, ".");
            String[] partsV2 = StringUtils.split(tV2, ".");

            for (int i = 0; i < partsV1.length; i++) {

                StringBuilder tempV1 = new StringBuilder();
                StringBuilder tempV2 = new StringBuilder();
                char[] level1 = partsV1[i].toCharArray();
                // Lowercase letters become two-digit numbers, from a as 01 to z as 26, so part 3b
                // becomes 302; other characters are copied unchanged.
                for (int y : level1) {
                    if (Character.isLetter((char) y)) {
                        int number = y - 'a' + 1;
                        if (number < 10) {
                            tempV1.append("0");
                        }
                        tempV1.append(number);
                    } else {
                        tempV1.append((char) y);
                    }
                }

                char[] level2 = partsV2[i].toCharArray();
                for (int y : level2) {
                    if (Character.isLetter((char) y)) {
                        int number = y - 'a' + 1;
                        if (number < 10) {
                            tempV2.append("0");
                        }
                        tempV2.append(number);
                    } else {
                        tempV2.append((char) y);
                    }
                }

                // The leading 1 keeps leading zeros significant, so parts 01 and 1 become 101 and
                // 11 and compare as different.
                partsV1[i] = "1" + tempV1;
                partsV2[i] = "1" + tempV2;

                int y1 = Integer.parseInt(partsV1[i]);
                int y2 = Integer.parseInt(partsV2[i]);
                if (y1 != y2) {
                    if (y1 > y2) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    /**
     * Swaps the splash views for the error panel, shows the error code, binds the retry button to
     * the given action and starts the automatic retry countdown. Each call rebinds the button, so
     * it always retries the step that failed last.
     */
    public void showErrorScreen(int errorCode, VoidToVoid reconnect) {
        if (networkError != null)
            networkError.setVisibility(View.VISIBLE);
        if (errorImageView != null)
            errorImageView.setVisibility(View.VISIBLE);
        if (splashContainer != null)
            splashContainer.setVisibility(View.GONE);
        if (creditsContainer != null)
            creditsContainer.setVisibility(View.GONE);
        if (versionNumber != null)
            versionNumber.setVisibility(View.GONE);

        errorCodeNumber.setText(getString(R.string.error_number, errorCode));



        // A manual retry cancels the countdown and restores the splash views right after starting
        // the request, without counting toward the automatic retry limit.
        SafeOnClick.safeClick(networkErrorButton, view -> {
            errorCounter.setText("");
            if (count != null) count.cancel();
            reconnect.exec();
            if (networkError != null)
                networkError.setVisibility(View.GONE);
            if (errorImageView != null)
                errorImageView.setVisibility(View.GONE);
            if (splashContainer != null)
                splashContainer.setVisibility(View.VISIBLE);
            if (creditsContainer != null)
                creditsContainer.setVisibility(View.VISIBLE);
            if (versionNumber != null)
                versionNumber.setVisibility(View.VISIBLE);
        });

        startCounter(reconnect);

    }

    /**
     * Schedules one automatic retry after a random delay unless two automatic retries have already
     * run since the last success; after that only the button remains.
     */
    private void startCounter(VoidToVoid reconnect) {
        Log.v(TAG, "countDownNumOfTries " + countDownNumOfTries);
        if (count != null) {
            count.cancel();
            count = null;
        }
        if (countDownNumOfTries < 2) {
            // Gives 32 to 92 seconds; for example, nextInt returning 10 gives 42 seconds.
            int randomCounter = 30 + new Random().nextInt(61) + 2;
            count = new CountDownTimer(TimeUnit.SECONDS.toMillis(randomCounter), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Log.e("onTick", "" + millisUntilFinished);
                    // Shows the remaining whole seconds minus one, so the label reaches 0 and is
                    // cleared just before onFinish fires.
                    String left = millisUntilFinished / 1000 - 1 + "";
                    if (left.equals("0")) {
                        errorCounter.setText("");
                    } else {
                        errorCounter.setText(getString(R.string.trying_again, left));
                    }
                }

                @Override
                public void onFinish() {
                    // The try is counted before reconnecting, so a failure reported by the new
                    // request already sees the higher count.
                    countDownNumOfTries++;
                    reconnect.exec();

                }
            }.start();
        }
    }
}
