/*
 * Application subclass that holds process-wide state for the app. At creation it installs
 * multidex, sets up OneSignal push, stores the shared DataHolder and opens a private
 * SharedPreferences file. The static coupon, push and banner helpers all read and write that file,
 * so they depend on onCreate having run first. It also keeps the screen size captured from an
 * activity and the last action id for each loader. A static list of counter-bar visibility
 * listeners is notified newest first. Small static and instance utilities grey out an ImageView,
 * add task-clearing flags to an intent and replace euro notations in price text.
 */
package com.ixreto.bo_nauf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.multidex.MultiDex;

import com.ixreto.bo_nauf.network.responce.DataHolder;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends Application {

    public static final String TRIO_SOFT_APPLICATION_UUID = "YOUR_TRIO_SOFT_APPLICATION_UUID";
    public static final String TRIO_SOFT_APPLICATION_UUID_DEV = "YOUR_TRIO_SOFT_APPLICATION_UUID_DEV";
    /**
     * getPriceChar scans these entries from last to first, so a later entry is preferred over an
     * earlier one.
     */
    private static final String[] GIBBERISH_EURO_CHAR = {"\u00c4", "&euro;", "&#x20AC;", "&#8364;"};
    private static final String EURO_SYMBOL = "\u20AC";

    private static final String PREFERENCES_COUPON = "coupon";
    private static final String PREFERENCES_PUSH_ENABLE = "pushe_enable";
    private static final String FLYING_CARPET_PREFERENCES = "com.flyingcarpet.preferences";
    private static App mInstance;

    private int mWidth;
    private int mHeight;

    private static DataHolder dataHolder;
    private static Bitmap backgroundMenu;

    private static SharedPreferences preferences;

    private static String REGISTRATION_ID;
    private static boolean isRegisteredPushToBackendServer;
    public static boolean isCuponDialogNeedsToShowAgain;
    public static Boolean isShouldRate;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // from onCreate onward.
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();

        mInstance = this;
        // The map is created here and not at its declaration, so setLastActionId and
        // getLastActionId need onCreate to have run.
        mLastActionId = new HashMap<>(0);

        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        setDataHolder(DataHolder.getInstance());

        // Every static preference helper below reads this field, which stays null until this line
        // runs.
        preferences = getSharedPreferences(FLYING_CARPET_PREFERENCES, MODE_PRIVATE);

        // The static initializer already creates this list, so the check keeps any listeners
        // registered before onCreate instead of replacing them.
        if (mListenerVisibility == null) {
            mListenerVisibility = new ArrayList<>(0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The platform requires this call before any WebView is created. It makes WebViews
            // draw the whole document and not just the visible part.
            WebView.enableSlowWholeDocumentDraw();
        }

        /** Setup OneSignal push notifications **/
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    public static App getInstance() {
        if (mInstance == null) {
            mInstance = new App();
        }
        return mInstance;
    }

    /**
     * Stores the display size in pixels. getScreenWidth and getScreenHeight return 0 until this
     * has been called once.
     */
    public void initScreenSize(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
    }

    public int getScreenWidth() {
        return mWidth;
    }

    public int getScreenHeight() {
        return mHeight;
    }

    public static boolean isShowCoupon(String id) {
        // Returns true when no coupon id is saved or the saved one differs. For example, with "A"
        // saved, id "B" gives true and id "A" gives false. A null id always gives true when a
        // value is saved.
        return !preferences.contains(PREFERENCES_COUPON) || !preferences.getString(PREFERENCES_COUPON, "").equals(id);
    }

    public static boolean isPushNotificationEnable() {
        // Defaults to enabled when the user has never changed the setting.
        return preferences.getBoolean(PREFERENCES_PUSH_ENABLE, true);
    }

    public static void setPushNotificationEnable(boolean isEnabled) {
        preferences.edit().putBoolean(PREFERENCES_PUSH_ENABLE, isEnabled).apply();
    }

    public static void saveCouponId(String id) {
        preferences.edit().putString(PREFERENCES_COUPON, id).apply();
    }

    /**
     * The banner id serves as both key and value, so hasBannerId only has to test for a non-null
     * string under that key.
     */
    public static void saveUpdateBannerId(String id, boolean isNeedToRemove) {
        if (isNeedToRemove) {
            preferences.edit().remove(id).apply();
        } else {
            preferences.edit().putString(id, id).apply();
        }
    }

    public static boolean hasBannerId(String id) {
        return preferences.getString(id, null) != null;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public static DataHolder getDataHolder() {
        return dataHolder;
    }

    public static void setDataHolder(DataHolder dataHolder) {
        App.dataHolder = dataHolder;
    }

    public static Bitmap getBackgroundMenu() {
        return backgroundMenu;
    }

    public static void setBackgroundMenu(Bitmap backgroundMenu) {
        App.backgroundMenu = backgroundMenu;
    }

    public static boolean isRegisteredPushToBackendServer() {
        return isRegisteredPushToBackendServer;
    }

    public static void setRegisteredPushToBackendServer(boolean isRegisteredPushToBackendServer) {
        App.isRegisteredPushToBackendServer = isRegisteredPushToBackendServer;
    }

    public static String getREGISTRATION_ID() {
        return REGISTRATION_ID;
    }

    public static void setREGISTRATION_ID(String REGISTRATION_ID) {
        App.REGISTRATION_ID = REGISTRATION_ID;
    }

    public interface OnCounterBarVisibilityListener {
        void onCounterBarVisibilityChanged(boolean isVisible);
    }

    /**
     * Set the ImageView color to colored or grey scale
     *
     * @param isColor
     */
    public static void setGrayScaleOrColor(ImageView imageView, boolean isColor) {
        if (imageView == null) {
            Log.e("setImageViewColors", "Null ImageView");
            return;
        }

        ColorMatrix matrix = new ColorMatrix();

        if (!isColor) {
            // A saturation of zero turns every pixel grey. With isColor true, the identity matrix
            // keeps the colours but still replaces any earlier filter.
            matrix.setSaturation(0.0f);
        }

        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public Intent addIntentClearFlags(Intent intent) {
        // Adds to the intent's existing flags and returns the same instance, so callers can chain
        // the call.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }


    /**
     * Holds the latest non-empty action id for each loader id. getLastActionId gives null for a
     * loader that never received one.
     */
    private Map<Integer, String> mLastActionId;

    public void setLastActionId(int loaderId, final String actionId) {
        // A null or empty id is dropped, so the earlier id for that loader stays.
        if (TextUtils.isEmpty(actionId)) {
            return;
        }

        mLastActionId.put(loaderId, actionId);
    }

    public String getLastActionId(int loaderId) {
        return mLastActionId.get(loaderId);
    }

    private static List<OnCounterBarVisibilityListener> mListenerVisibility = new ArrayList<>(0);

    public static void registerCounterBarListener(OnCounterBarVisibilityListener listener) {
        // Removing the listener first keeps it in the list at most once, and a listener that
        // registers again moves to the end.
        unRegisterCounterBarListener(listener);
        mListenerVisibility.add(listener);
    }

    public static void unRegisterCounterBarListener(OnCounterBarVisibilityListener listener) {
        // remove returns false for a listener that is not in the list. The catch swallows anything
        // else that is thrown.
        try {
            mListenerVisibility.remove(listener);
        } catch (Exception ignored) {
        }
    }

    public void notifyCounterBarVisibilityChanged(boolean visibility) {
        if (mListenerVisibility == null || mListenerVisibility.size() == 0) {
            return;
        }

        // Walking backwards calls the newest listener first. A listener that unregisters itself
        // during its callback does not shift the lower indices that are still to be visited.
        for (int index = mListenerVisibility.size() - 1; index >= 0; index--) {
            OnCounterBarVisibilityListener visibilityListener = mListenerVisibility.get(index);
            if (visibilityListener != null) {
                visibilityListener.onCounterBarVisibilityChanged(visibility);
            }
        }
    }

    /**
     * Only the first matching entry is replaced, but every occurrence of it is. For example,
     * "9,90&#8364;" becomes "9,90" followed by EURO_SYMBOL. A null price throws.
     */
    public static String getPriceChar(String price) {
        // The scan runs from the last entry down, so a price holding two kinds of notation has
        // only the one later in the array replaced.
        for (int index = GIBBERISH_EURO_CHAR.length - 1; index >= 0; index--) {
            if (price.contains(GIBBERISH_EURO_CHAR[index])) {
                price = price.replace(GIBBERISH_EURO_CHAR[index], EURO_SYMBOL);
                break;
            }
        }
        return price;
    }

    public static class Facebook {
        public static final String APPLICATION_FACEBOOK_LINK = "https://www.facebook.com/example-page-000000000000000";
        public static final String APPLICATION_FACEBOOK_PROFILE = "fb://page/000000000000000";
    }
}
