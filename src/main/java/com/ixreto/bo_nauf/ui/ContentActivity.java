/*
 * Hosts the main browsing screen: one container whose fragment is swapped among a content list, a
 * package detail screen, search, rating and a web page, with a Stack of those fragments driving
 * the back button. At creation it asks Repository for the rate flag, the menu and all packages.
 * Each successful menu or package load stores its result in App.getDataHolder() and calls
 * doAfterGettingPackages, which opens the home list once the holder reports its data loaded and
 * the user has not navigated away. A failed menu, package, category or locker request shows an
 * error panel whose countdown repeats that request at most twice in a row. While resumed, a
 * receiver reacts to silent pushes by checking the locker or by dropping and reloading cached
 * packages, and a campaign banner is picked at random per category.
 */
package com.ixreto.bo_nauf.ui;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.Keys;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.RESTLoader;
import com.ixreto.bo_nauf.network.gcm.message.FlyingCarpetPushNotificationMessage;
import com.ixreto.bo_nauf.network.request.GetLockerRequest;
import com.ixreto.bo_nauf.network.request.GetMenuRequest;
import com.ixreto.bo_nauf.network.request.GetPackageDataRequest;
import com.ixreto.bo_nauf.network.request.GetPackagesByCategoryRequest;
import com.ixreto.bo_nauf.network.request.GetPackagesRequest;
import com.ixreto.bo_nauf.network.responce.CouponsList;
import com.ixreto.bo_nauf.network.responce.GetCommercialResponse;
import com.ixreto.bo_nauf.network.responce.GetCouponResponse;
import com.ixreto.bo_nauf.network.responce.GetLockerResponse;
import com.ixreto.bo_nauf.network.responce.GetMenuResponce;
import com.ixreto.bo_nauf.network.responce.GetPackageDataResponce;
import com.ixreto.bo_nauf.network.responce.GetPackagesResponce;
import com.ixreto.bo_nauf.network.responce.GetPakacgesByCategoryResponce;
import com.ixreto.bo_nauf.network.responce.Repository;
import com.ixreto.bo_nauf.network.responce.dto.CategoryBanner;
import com.ixreto.bo_nauf.network.responce.dto.MenuItem;
import com.ixreto.bo_nauf.network.responce.dto.Package;
import com.ixreto.bo_nauf.ui.fragment.ContentFragment;
import com.ixreto.bo_nauf.ui.fragment.PackageInfoFragment;
import com.ixreto.bo_nauf.ui.fragment.RatingFragment;
import com.ixreto.bo_nauf.ui.fragment.SearchFragment;
import com.ixreto.bo_nauf.ui.fragment.WebViewFragment;
import com.ixreto.bo_nauf.ui.fragment.dialog.CouponDialog;
import com.ixreto.bo_nauf.ui.utils.BlurBuilder;
import com.ixreto.bo_nauf.ui.widget.CounterBar;
import com.ixreto.bo_nauf.ui.widget.MenuStrip;
import com.ixreto.bo_nauf.utils.DisplayUtil;
import com.ixreto.bo_nauf.utils.SafeOnClick;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Displays the contents list, handles all contents and all overlays data and views
 */
public class ContentActivity extends BaseActivity implements ContentFragment.OnContentFragmentClickListener, ContentFragment.OnSalesHeaderClickListener, PackageInfoFragment.OnPackageInfoFragmentListener, MenuStrip.OnMenuStripListener, CounterBar.OnCounterBarListener {
    public static final String ARGS_EXIT_CODE = "Exit Me";
    /**
     * Intent extra holding a package id to open directly. It is read in onNewIntent, and once in
     * openHomeContentFragment, which then removes it from the launching intent.
     */
    public static final String KEY_PACKAGE_ID = "packageID";
    private static final String TAG = "ContentActivity";
    private static final int BANNER_REQ_CODE = 2;
    /**
     * Request code for MenuActivity. onActivityResult handles only results that carry this code.
     */
    private static final int MENU_REQ_CODE = 4;
    /**
     * Set to the newest instance in onCreate and cleared in onDestroy only while it still points
     * at that instance, so getSalesListener can return null.
     */
    public static ContentFragment.OnSalesHeaderClickListener onSalesClickListener;
    public boolean isFirstEntry = true;
    /**
     * False on the first onResume, so the load already started in onCreate is not repeated; each
     * onResume sets it to true afterwards. A result from the menu sets it back to false, so
     * returning from the menu skips the reload.
     */
    public boolean shouldCallGetPackagesFromOnResume = false;
    public Fragment currentFragment;
    public SwipeRefreshLayout pullRefreshLayout;
    public Bitmap orderBitmap = null;
    /**
     * When true, the next menu open or back press shows the rating screen instead and clears the
     * flag.
     */
    public Boolean shouldShowRatingPopup = false;
    public View blinkEffectView;
    public ImageView mBanner;
    TextView errorCounter;
    TextView errorCodeNumber;
    TextView networkErrorButton;
    /**
     * Fragments shown in the container, with the one on screen on top. Size 1 means the root,
     * where the navigation button is hidden. Not every screen change pushes: category lists opened
     * from a non-search screen replace the view without growing the stack.
     */
    private Stack<Fragment> history = new Stack<>();
    /**
     * Lets doAfterGettingPackages open the home list. It is cleared when a category, package or
     * search is opened, and set again when back navigation lands on a ContentFragment.
     */
    boolean isHomeFragment = true;
    CounterBar mCounterBar;
    RelativeLayout mLoadingLayout;
    RelativeLayout networkError;
    /**
     * Auto-retry countdown behind the error panel. It is cancelled on destroy, on Back while the
     * panel shows, on a manual retry and before a new countdown starts.
     */
    CountDownTimer count;
    /**
     * Time in ms of the last completed load, or of the last throttled refresh request. It limits
     * downloadPackagesByTimer to one request per 60 s.
     */
    Long passTimeFromLastDownload = 0L;
    /**
     * Automatic retries since the last success. Every success callback resets it to 0, and
     * startCounter only schedules a retry while it is below 2.
     */
    int countDownNumOfTries = 0;
    /**
     * Package id used by getPackageFromServer. It is set by onPackagesClick just before the
     * request.
     */
    String mLastClickedPackageId;
    /**
     * Once true, doAfterGettingPackages no longer opens the home list, so a load finishing after
     * the user chose a menu item does not replace that screen.
     */
    boolean mIsMenuItemClicked;
    private MenuStrip mMenuStrip;
    /**
     * Banner picked by setBanner and read by the banner click listener. It is null whenever the
     * current screen is not a ContentFragment.
     */
    private CategoryBanner currentBanner = null;

    /**
     * Shows the blink overlay at 0.9 alpha while the banner-tap fade runs and hides it at the end.
     * The alpha is reset to 0.9 so the next tap starts from the same value.
     */
    private Animator.AnimatorListener bannerAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            blinkEffectView.setAlpha(0.9f);
            blinkEffectView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            blinkEffectView.setAlpha(0.9f);
            blinkEffectView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Fades the blink overlay from 0.9 to 0 over 300 ms, then opens the banner link. A null target
     * or "browser" goes to the system ACTION_VIEW handler; any other target opens
     * CommercialViewActivity in-app. A null or empty link only plays the fade. The listener is
     * attached only after a banner image loaded, so currentBanner has been set by then.
     */
    View.OnClickListener mBannerClickListener = v -> {
        blinkEffectView.animate()
                .alpha(0.0f)
                .setDuration(300)
                .setListener(bannerAnimationListener);

        if (currentBanner.getLink() != null && !currentBanner.getLink().isEmpty()) {
            if (currentBanner.getTarget() != null && !currentBanner.getTarget().equals("browser")) {
                Intent i = new Intent(ContentActivity.this, CommercialViewActivity.class);
                i.putExtra(CommercialViewActivity.KEY_LINK, currentBanner.getLink());
                startActivity(i);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentBanner.getLink())));
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a package id delivered while the activity already runs. On a list screen it
        // fetches the package, and the package screen opens on success with the list's category.
        // On any other screen it opens the package screen at once with an empty category. In that
        // case it pops the current top of history first, so the new screen replaces it instead of
        // stacking.
        if (intent != null) {
            String pID = intent.getStringExtra(KEY_PACKAGE_ID);
            if (!TextUtils.isEmpty(pID)) {
                if (currentFragment instanceof ContentFragment) {
                    getPackageData(pID);
                } else {
                    openPackageInfoFragment(pID, "", true);
                }
            }
        }
    }

    /**
     * receives silent push notifications
     */
    BroadcastReceiver mSilentPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent inIntent) {
            // A missing action extra gives -1 and the broadcast is ignored.
            int action = inIntent.getIntExtra(Keys.KEY_EXTRA_ACTION, -1);
            if (action != -1) {
                if (FlyingCarpetPushNotificationMessage.eActionLink.LOCK.getValue() == action) { //lock
                    // A manual lock time in the push asks the server for a fresh locker state.
                    // Otherwise the locker response already held in App.getDataHolder() is checked
                    // again.
                    if (inIntent.hasExtra(Keys.KEY_MSG_LOCK_TIME_MANUAL)) {
                        getLockerFromServer();
                    } else {
                        handleLockerResponse();
                    }
                } else if (FlyingCarpetPushNotificationMessage.eActionLink.PACKAGES.getValue() == action) {
                    // While a package is being viewed but not ordered, prices change under the
                    // user. A non-cancelable dialog waits for OK, then leaves the package screen,
                    // empties the list, drops all cached packages and reloads. While an order is
                    // in progress the push is ignored.
                    if (ContentActivity.this.isReViewingOrder()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ContentActivity.this);
                        builder.setMessage(getResources().getString(R.string.order_price_updated_message));
                        builder.setCancelable(false);

                        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();

                            if (ContentActivity.this.currentFragment != null) {
                                if (ContentActivity.this.currentFragment instanceof PackageInfoFragment) {
                                    performMenuBackPress();
                                }
                                // The cast fails when the screen left on top is not a list. The
                                // exception is swallowed so the cache is still cleared and
                                // reloaded.
                                try {
                                    ((ContentFragment) ContentActivity.this.currentFragment).setPackages(null);
                                } catch (ClassCastException e) {
                                }
                            }

                            //clear data from memory
                            App.getDataHolder().getPackages().setPackages(new ArrayMap<>());
                            // Replacing the package map and the per-package detail hash forces
                            // fresh data. getPackages then refills them through
                            // setPackagesFromServer.
                            App.getDataHolder().setPackagesDataHash(new HashMap<>());
                            ContentActivity.this.getPackages();

                        });
                        builder.create().show();
                    } else if (!ContentActivity.this.isOrdering()) {
                        if (ContentActivity.this.currentFragment != null) {
                            try {
                                ((ContentFragment) ContentActivity.this.currentFragment).setPackages(null);
                            } catch (ClassCastException e) {
                            }
                        }
                        //clear data from memory
                        if (App.getDataHolder().getPackages() != null)
                            App.getDataHolder().getPackages().setPackages(new ArrayMap<>());
                        App.getDataHolder().setPackagesDataHash(new HashMap<>());
                        ContentActivity.this.getPackages();
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        // The receiver is registered in onResume, so silent pushes are handled only while the
        // activity is in the foreground.
        try {
            unregisterReceiver(mSilentPushReceiver);
        } catch (IllegalStateException e) {
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending auto-retry so it cannot fire a request after the activity is gone.
        if (count != null) count.cancel();
        // A newer instance may already have replaced the static listener in its own onCreate; only
        // this instance's own reference is cleared.
        if (onSalesClickListener == this) onSalesClickListener = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(Keys.KEY_ACTION_SILENT_PUSH);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        ContextCompat.registerReceiver(this, mSilentPushReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        setBanner();
        // The navigation button shows whenever history holds more than the root entry.
        if (history.size() == 1) {
            getFlyingCarpetActionBar().setNavBtnVisibility(false);
        } else {
            getFlyingCarpetActionBar().setNavBtnVisibility(true);
        }
        if (shouldCallGetPackagesFromOnResume) {
            showHideLoading(true);
            getPackages();
        }
        shouldCallGetPackagesFromOnResume = true;
    }

    /**
     * Sets views, initializes basic parameters and have actions for the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // On Android 4.4 only, Google Play services is asked to install an updated security
        // provider before network use. Any failure is ignored so startup continues.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (Exception e) {
            }
        }

        blinkEffectView = findViewById(R.id.blink_effect_view);
        networkError = findViewById(R.id.content_network_error_container);
        networkErrorButton = findViewById(R.id.try_again);
        errorCounter = findViewById(R.id.trying_again);
        errorCodeNumber = findViewById(R.id.error_code_number);
        mMenuStrip = findViewById(R.id.menu_strip);
        mLoadingLayout = findViewById(R.id.loading_container);
        // The loading overlay consumes every touch, so the content underneath cannot be tapped
        // while a load runs.
        mLoadingLayout.setOnTouchListener((v, event) -> true);
        showHideLoading(true);

        mLastClickedPackageId = null;
        mCounterBar = findViewById(R.id.counter_bar);
        mCounterBar.setListener(this);
        mCounterBar.refresh();
        mIsMenuItemClicked = false;

        pullRefreshLayout = findViewById(R.id.content_pull_to_refresh);
        // The static listener points at the most recently created activity until it is destroyed.
        onSalesClickListener = this;

        // Coupon popups are shown only when a customer id is stored in the user prefs. The first
        // coupon with popup flag 1 is shown here, and closing it chains to the next flagged one.
        // Any exception is swallowed so coupon data cannot stop startup.
        GetCouponResponse couponToShow = null;
        int showPopupIndex = -1;
        try {
            if (!TextUtils.isEmpty(getSharedPreferences(SplashActivity.USER_PREFS, MODE_PRIVATE).getString("cstID", null))) {
                if (CouponsList.getInstance().getCouponsList() != null && CouponsList.getInstance().getCouponsList().size() > 0) {
                    for (int i = 0; i < CouponsList.getInstance().getCouponsList().size(); i++) {
                        if (CouponsList.getInstance().getCouponsList().get(i).getPopupFlag() == 1) {
                            showPopupIndex = i;
                            couponToShow = CouponsList.getInstance().getCouponsList().get(i);
                            break;
                        }
                    }
                }
            }

            if (couponToShow != null && showPopupIndex > -1) {
                showCuponDialogIfNeeded(couponToShow, showPopupIndex);
            }
        } catch (Exception e) {
        }

        mMenuStrip.setListiner(this);
        // Pull-to-refresh stays off until the list reports through onFirstItemScroll that its
        // first item is visible.
        pullRefreshLayout.setEnabled(false);

        // A refresh disables the content container for the duration of the load. On success,
        // getPackagesByCategoryFromData enables it again and stops the spinner. The "search"
        // category cannot be refreshed, so the spinner is cancelled, and on a package screen the
        // refresh is cancelled at once.
        pullRefreshLayout.setOnRefreshListener(() -> {
            pullRefreshLayout.setRefreshing(true);
            findViewById(R.id.content_container).setEnabled(false);
            if (currentFragment instanceof ContentFragment) {
                String cat = ((ContentFragment) currentFragment).getContentCategoryId();
                if (cat.equals("search")) {
                    pullRefreshLayout.setEnabled(false);
                    pullRefreshLayout.setRefreshing(false);
                } else {
                    getPackagesByCategoryFromServer(cat);
                }
            } else if (currentFragment instanceof PackageInfoFragment) {
                Log.d(TAG, "pullRefreshLayout - onRefresh: some bug");
                findViewById(R.id.content_container).setEnabled(true);
                pullRefreshLayout.setEnabled(false);
                pullRefreshLayout.setRefreshing(false);
            }
        });

        // The three requests run independently. Both the menu and the package success paths call
        // doAfterGettingPackages, and only the call that finds the data holder fully loaded opens
        // the home list.
        getSholudRate();
        getMenu();
        getPackages();
    }

    private void getSholudRate() {
        // Stores the server's rate flag in App.isShouldRate. Each Repository callback here returns
        // null because the callback type requires a return value.
        Repository.INSTANCE.shouldRate((isShouldRate) -> {
            App.isShouldRate = isShouldRate;
            return null;
        });
    }

    /**
     * Background refresh that is throttled: it is skipped while offline and runs at most once per
     * 60000 ms. The timestamp is updated before the request, so quick repeated taps send one
     * request. Example: last load at 100000 ms, a call at 150000 is skipped, and a call at 160001
     * sends a request.
     */
    private void downloadPackagesByTimer() {
        if (!isNetworkAvailable()) {
            return;
        }
        if (System.currentTimeMillis() > passTimeFromLastDownload + 60 * 1000) {
            passTimeFromLastDownload = System.currentTimeMillis();
            Repository.INSTANCE.getPackages((code) -> {
                showErrorScreen(code, () -> getPackages());
                return null;
            }, (packages) -> {
                countDownNumOfTries = 0;
                // Parsing and storing run off the UI thread. doAfterGettingPackages is not called,
                // so the screen the user is on stays as it is.
                new Thread(() -> {
                    GetPackagesResponce packagesResponce = new GetPackagesResponce(packages);
                    App.getDataHolder().setPackages(packagesResponce);
                    Log.d(ContentActivity.TAG, "Packages - " + packages);
                }).start();
                return null;
            });
        }
    }

    private void getMenu() {
        // On failure the error panel retries this same menu request. On success the menu is stored
        // and the retry count is reset.
        Repository.INSTANCE.getMenu((code) -> {
            showErrorScreen(code, () -> getMenu());
            return null;
        }, (menuItems) -> {
            countDownNumOfTries = 0;
            setMenuFromServer(menuItems);
            return null;
        });
    }

    private void getPackagesByCategoryFromServer(String cat) {
        // Reloads one category for pull-to-refresh. On success it hides the error panel and hands
        // the list to getPackagesByCategoryFromData.
        Repository.INSTANCE.getPackageByCategory(cat, (code) -> {
            showErrorScreen(code, () -> getPackagesByCategoryFromServer(cat));
            return null;
        }, (packages) -> {
            countDownNumOfTries = 0;
            networkError.setVisibility(View.GONE);
            getPackagesByCategoryFromData(packages);
            return null;
        });
    }

    private void getPackages() {
        // Loads packages for all categories; the failure path retries this same call.
        Repository.INSTANCE.getPackages((code) -> {
            showErrorScreen(code, () -> getPackages());
            return null;
        }, (packages) -> {
            countDownNumOfTries = 0;
            setPackagesFromServer(packages);
            return null;
        });
    }

    private void getPackagesByCategoryFromData(List<Package> packages) {
        try {
            // Acts only while a list screen is current, so a result that arrives after navigating
            // elsewhere is dropped. isHomeFragment is cleared so doAfterGettingPackages does not
            // swap this list for the home list.
            if (currentFragment instanceof ContentFragment) {
                isHomeFragment = false;
                GetPakacgesByCategoryResponce packagesByCategoryResponce = new GetPakacgesByCategoryResponce(packages);
                ((ContentFragment) currentFragment).setPackages(packagesByCategoryResponce.getPackages());

                // The cached list for the category is updated in place with clear and addAll, so
                // every holder of that List sees the fresh packages. A category missing from the
                // cache is not added.
                List<Package> current = App.getDataHolder().getPackages().getPackages().get(((ContentFragment) currentFragment).getContentCategoryId());
                if (current != null) {
                    current.clear();
                    current.addAll(packagesByCategoryResponce.getPackages());
                }
                // Enables the container again after the refresh disabled it.
                findViewById(R.id.content_container).setEnabled(true);
                doAfterGettingPackages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMenuFromServer(List<MenuItem> menuItems) {
        GetMenuResponce getMenuResponce = new GetMenuResponce(menuItems);
        App.getDataHolder().setMenu(getMenuResponce);
        Log.d(ContentActivity.TAG, "Menu - " + menuItems);
        // Goes through the same completion step as packages, so whichever of the two finishes last
        // opens the home list.
        doAfterGettingPackages();
    }

    private void setPackagesFromServer(Map<String, List<Package>> packages) {
        GetPackagesResponce packagesResponce = new GetPackagesResponce(packages);
        App.getDataHolder().setPackages(packagesResponce);
        Log.d(ContentActivity.TAG, "Packages - " + packages);
        doAfterGettingPackages();
    }

    private void doAfterGettingPackages() {
        // Records the load time, which also restarts the 60 s throttle of downloadPackagesByTimer.
        passTimeFromLastDownload = System.currentTimeMillis();
        pullRefreshLayout.setEnabled(false);
        pullRefreshLayout.setRefreshing(false);
        // The home list opens only on the initial path: no menu choice made yet, still on home,
        // and the data holder reports menu and packages loaded. The menu strip is filled at the
        // same moment.
        if (!mIsMenuItemClicked && isHomeFragment && App.getDataHolder().isDataLoaded()) {
            Log.d(TAG, "All initial data has been loaded successfuly");
            mMenuStrip.setData(App.getDataHolder().getMenu().getMenu());
            openHomeContentFragment();
        }
        // The loading overlay is hidden on every completion, whether or not home opened.
        showHideLoading(false);
    }

    /**
     * static listener to various items
     *
     * @return the current sales header click listener
     */
    public static ContentFragment.OnSalesHeaderClickListener getSalesListener() {
        // Returns null once the activity that registered itself has been destroyed.
        return onSalesClickListener;
    }

    /**
     * handles results returned from the menu activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from MenuActivity are handled. Both close and item results clear the
        // reload-on-resume flag and mark a menu choice, so the following onResume and any late
        // load leave the chosen screen alone.
        switch (requestCode) {
            case MENU_REQ_CODE:
                switch (resultCode) {
                    case MenuActivity.RESULT_CODE_CLOSE_MENU:
                        shouldCallGetPackagesFromOnResume = false;
                        mIsMenuItemClicked = true;
                        break;
                    case MenuActivity.RESULT_CODE_MENU_ITEM:
                        shouldCallGetPackagesFromOnResume = false;
                        mIsMenuItemClicked = true;
                        data.getStringExtra(MenuActivity.EXTRA_MENU_ITEM_CATEGORY_ID);
                        String menuId = data.getStringExtra(MenuActivity.EXTRA_MENU_ITEM_ID);
                        // The "rate" id opens the rating screen. Any other id opens a list for
                        // that id and refreshes the banner for the new category.
                        if (menuId.equals("rate")) {
                            openRatingFragment(false);
                        } else {
                            openNewContentFragment(menuId);
                            setBanner();
                        }
                        break;
                    // Opens a fixed client service page in the in-app web view fragment.
                    case MenuActivity.RESULT_CODE_CLIENT_SERVICE:
                        openUrlFragment("https://app.example/contents.php?id=52851&app=1");
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Builds a plain ACTION_VIEW intent for the URL, used for coupon links.
     */
    private Intent getWebIntent(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        return i;
    }

    /**
     * listener on interaction with main menu contents
     */
    @Override
    public void openMenu() {
        // A pending rating popup takes precedence over the menu and is shown once.
        if (shouldShowRatingPopup) {
            openRatingFragment(false);
            shouldShowRatingPopup = false;
        } else {
            // Marked before launching the menu, so loads that finish while the menu is open do not
            // switch to home.
            mIsMenuItemClicked = true;
            Log.e("", "History " + history.size());
            downloadPackagesByTimer();
            // The current screen is blurred into a bitmap that App keeps as the menu background.
            // Before layout the root width is 0, so the blur waits for a global layout pass.
            View main = findViewById(android.R.id.content).getRootView();
            if (main.getWidth() > 0) {
                App.setBackgroundMenu(BlurBuilder.blur(main));
            } else {
                main.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                            App.setBackgroundMenu(BlurBuilder.blur(main));
                        }
                );
            }
            // The menu's answer comes back through onActivityResult with MENU_REQ_CODE. The
            // transition animations slide in from the right.
            startActivityForResult(new Intent(ContentActivity.this, MenuActivity.class), MENU_REQ_CODE);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    /**
     * listener on interaction with the search
     */
    @Override
    public void openSearch() {
        // The throttled refresh runs only when entering search, not when search is already
        // showing. The banner is hidden while search is open.
        if (!(currentFragment instanceof SearchFragment)) {
            downloadPackagesByTimer();
        }
        openSearchFragment();
        mBanner.setVisibility(View.GONE);
    }

    @Override
    public void onPackagesClick(Package aPackage) {
        downloadPackagesByTimer();
        // Package taps are ignored while a pull-to-refresh is running.
        if (pullRefreshLayout.isRefreshing()) {
            return;
        }
        // Logs the time in seconds with three decimals. Example: 12345678 ms is logged as
        // "12345.678".
        Log.i(":::onPackageClicked", "Show loading + " + String.format(Locale.ENGLISH, "%.3f", System.currentTimeMillis() / 1000.0));
        showHideLoading(true);
        mLastClickedPackageId = aPackage.getId();
        getPackageFromServer(aPackage);
    }

    private void getPackageFromServer(Package aPackage) {
        showHideLoading(true);
        // The request uses mLastClickedPackageId, which onPackagesClick sets just before. aPackage
        // is only carried into the retry action.
        Repository.INSTANCE.getPackageData(mLastClickedPackageId, (code) -> {
            showErrorScreen(code, () -> getPackageFromServer(aPackage));
            return null;
        }, (packageData) -> {
            countDownNumOfTries = 0;
            if (networkError != null) {
                networkError.setVisibility(View.GONE);
            }
            setPackageItemFromServer(packageData);
            return null;
        });
    }

    private void setPackageItemFromServer(GetPackageDataResponce packageData) {
        Log.i(":::onPackageClicked", "onNewJsonResponse + " + String.format(Locale.ENGLISH, "%.3f", System.currentTimeMillis() / 1000.0));
        isHomeFragment = false;
        // The details are cached in packagesDataHash under their own id, and that id plus the
        // list's category open the package screen.
        GetPackageDataResponce getPackageDataResponce = new GetPackageDataResponce(packageData);
        App.getDataHolder().getPackagesDataHash().put(getPackageDataResponce.getId(), getPackageDataResponce);
        Log.d(ContentActivity.TAG, "Coupon - " + packageData);
        try {
            Log.i(":::onPackageClicked", "navigateToFragment + " + String.format(Locale.ENGLISH, "%.3f", System.currentTimeMillis() / 1000.0));
            // The cast requires a list screen to be current. Otherwise the exception is printed,
            // the package screen is not opened and the overlay is left as it was.
            openPackageInfoFragment(getPackageDataResponce.getId(), ((ContentFragment) currentFragment).getContentCategoryId(), false);
            showHideLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * listener on available specials
     */
    @Override
    public void onSalesHeaderClick() {
        // The sales header opens the "sales" list, the same id the home list uses.
        openNewContentFragment("sales");
    }

    /**
     * listener for actionbar buttons
     */
    @Override
    public void onClick(View v) {
        // The action bar's navigation icon behaves exactly like the system Back button.
        if (v.getId() == R.id.action_bar_navigate_icon_iv) {
            onBackPressed();
        }
    }

    /**
     * listener for pull to refresh activation
     */
    @Override
    public void onFirstItemScroll(boolean show) {
        Log.d(TAG, "onFirstItemScroll: " + show);
        // Pull-to-refresh is enabled only while the list is at its top, so a downward swipe inside
        // the list scrolls it instead of refreshing.
        pullRefreshLayout.setEnabled(show);
    }

    /**
     * displays the available coupon offers one after another according to the list
     */
    private void showCuponDialogIfNeeded(GetCouponResponse couponToShow, final int showPopupIndex) {
        // Shows one coupon. Closing it looks for the next coupon with popup flag 1 after this
        // index. Example: flags [0,1,0,1]: startup shows index 1, closing it shows index 3, and
        // closing that finds none.
        final CouponDialog dialog = CouponDialog.newInstance(couponToShow);
        dialog.setOnCouponDialogListener(new CouponDialog.OnCouponDialogListener() {
            @Override
            public void onCouponLinkClicked(String link) {
                Log.d(TAG, "coupon link clicked");
                startActivity(getWebIntent(link));
            }

            @Override
            public void onClose() {
                Log.d(TAG, "coupon dialog closed");
                for (int j = showPopupIndex + 1; j < CouponsList.getInstance().getCouponsList().size(); j++) {
                    if (CouponsList.getInstance().getCouponsList().get(j).getPopupFlag() == 1) {
                        showCuponDialogIfNeeded(CouponsList.getInstance().getCouponsList().get(j), j);
                        // Setting j to the list size ends the loop after the first match, so only
                        // one dialog is opened per close.
                        j = CouponsList.getInstance().getCouponsList().size();
                    }
                }
            }
        });
        // After showing the dialog, the dim-behind flag is removed from this activity's window
        // attributes.
        dialog.show(getSupportFragmentManager(), TAG);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onMenuStripButtonClicked(String categoryID, String categoryName) {
        // Runs the throttled refresh and leaves the home state before opening the chosen category,
        // so a later load does not reopen home.
        downloadPackagesByTimer();
        isHomeFragment = false;
        openNewContentFragment(categoryID);
    }

    @Override
    public void onPackageInfoFragmentLoadingFinish() {
        // Only logs the timestamp; the loading overlay is hidden in setPackageItemFromServer.
        Log.i(":::onPackageClicked", "HideLoading + " + String.format(Locale.ENGLISH, "%.3f", System.currentTimeMillis() / 1000.0));
    }

    @Override
    public void onPackageInfoFragmentLoadingError() {
        // A package screen that fails to load is left as if Back had been pressed.
        onBackPressed();
    }

    @Override
    public void onPackageInfoFragmentToggleMenuStrip(boolean showMenu) {
        setBottomBarVisibility(showMenu);
    }

    /**
     * Looks the strip up again if the field is still null; failures are printed instead of thrown.
     */
    public void setBottomBarVisibility(boolean show) {
        try {
            if (mMenuStrip == null) {
                mMenuStrip = findViewById(R.id.menu_strip);
            }
            if (mMenuStrip != null) {
                mMenuStrip.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each show builds a new GifDrawable from the raw resource, so the animation restarts from its
     * first frame. If the resource cannot be read, the previous drawable stays. The overlay view
     * is looked up again if the field is null.
     */
    public void showHideLoading(boolean isShow) {
        try {
            if (mLoadingLayout == null) {
                mLoadingLayout = findViewById(R.id.loading_container);
            }
            if (isShow) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                GifImageView gifImageView = findViewById(R.id.animatedGifImageView1);
                GifDrawable gifFromResource;
                try {
                    gifFromResource = new GifDrawable(getResources(), R.raw.loading_animated);
                    gifImageView.setImageDrawable(gifFromResource);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                mLoadingLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadData(int id, String param) {
        Log.i(":::onPackageClicked", "loadData from server + " + String.format(Locale.ENGLISH, "%.3f", System.currentTimeMillis() / 1000.0));
        // Destroying the loader first makes initLoader create a new one instead of handing back a
        // finished loader's old result.
        getSupportLoaderManager().destroyLoader(id);
        // The last action id and its parameter are recorded in App before the request starts.
        App.getInstance().setLastActionId(id, param);
        // The menu, package data and category requests send the screen width taken from
        // DisplayUtil. Results arrive in onNewJsonResponse, since this activity is passed as the
        // callback.
        switch (id) {
            case LOADER_GET_MENU:
                getSupportLoaderManager().initLoader(LOADER_GET_MENU, bundleForLoader(new GetMenuRequest(DisplayUtil.getScreenSize(getApplicationContext()).x), true), this);
                return;
            case LOADER_GET_PACKAGES:
                getSupportLoaderManager().initLoader(LOADER_GET_PACKAGES, bundleForLoader(new GetPackagesRequest(), true), this);
                return;
            case LOADER_GET_PACKAGE_DATA:
                getSupportLoaderManager().initLoader(LOADER_GET_PACKAGE_DATA, bundleForLoader(new GetPackageDataRequest(param, DisplayUtil.getScreenSize(getApplicationContext()).x), false), this);
                return;
            case LOADER_GET_PACKAGES_BY_CATEGORY:
                getSupportLoaderManager().initLoader(LOADER_GET_PACKAGES_BY_CATEGORY, bundleForLoader(new GetPackagesByCategoryRequest(param, DisplayUtil.getScreenSize(getApplicationContext()).x), true), this);
                return;
            case LOADER_GET_LOCKER:
                getSupportLoaderManager().initLoader(LOADER_GET_LOCKER, bundleForLoader(new GetLockerRequest(), true), this);
                return;
        }
    }

    @Override
    public void onNewJsonResponse(Loader<RESTLoader.RESTResponce> loader, String json) {
        // The finished loader is destroyed so its result is not delivered again.
        getSupportLoaderManager().destroyLoader(loader.getId());
        try {
            switch (loader.getId()) {
                case LOADER_GET_MENU:
                    // JSON is parsed into the same response types the Repository path builds and
                    // stored in App.getDataHolder().
                    GetMenuResponce menuResponce = new GetMenuResponce(json);
                    App.getDataHolder().setMenu(menuResponce);
                    Log.d(ContentActivity.TAG, "Menu - " + json);
                    break;
                case LOADER_GET_PACKAGES:
                    GetPackagesResponce packagesResponce = new GetPackagesResponce(json);
                    App.getDataHolder().setPackages(packagesResponce);
                    Log.d(ContentActivity.TAG, "Packages - " + json);
                    break;
                case LOADER_GET_PACKAGE_DATA:
                    Log.i(":::onPackageClicked", "onNewJsonResponse + " + String.format(Locale.ENGLISH, "%.3f", System.currentTimeMillis() / 1000.0));
                    isHomeFragment = false;
                    // Same flow as setPackageItemFromServer: cache the details by id, then open
                    // the package screen. If the current screen is not a list, the cast fails
                    // silently.
                    GetPackageDataResponce getPackageDataResponce = new GetPackageDataResponce(json);
                    App.getDataHolder().getPackagesDataHash().put(getPackageDataResponce.getId(), getPackageDataResponce);
                    Log.d(ContentActivity.TAG, "Coupon - " + json);
                    try {
                        Log.i(":::onPackageClicked", "navigateToFragment + " + String.format(Locale.ENGLISH, "%.3f", System.currentTimeMillis() / 1000.0));
                        openPackageInfoFragment(getPackageDataResponce.getId(), ((ContentFragment) currentFragment).getContentCategoryId(), false);
                        showHideLoading(false);
                    } catch (ClassCastException e) {
                    }
                    break;
                case LOADER_GET_PACKAGES_BY_CATEGORY:
                    try {
                        // Same flow as getPackagesByCategoryFromData, ending after the container
                        // is enabled again.
                        if (currentFragment instanceof ContentFragment) {
                            isHomeFragment = false;
                            GetPakacgesByCategoryResponce packagesByCategoryResponce = new GetPakacgesByCategoryResponce(json);
                            ((ContentFragment) currentFragment).setPackages(packagesByCategoryResponce.getPackages());
                            List<Package> current = App.getDataHolder().getPackages().getPackages().get(((ContentFragment) currentFragment).getContentCategoryId());
                            if (current != null) {
                                current.clear();
                                current.addAll(packagesByCategoryResponce.getPackages());
                            }
                            findViewById(R.id.content_container).setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOADER_GET_COMMERCIAL:
                    GetCommercialResponse commercialResponse = new GetCommercialResponse(json);
                    // Stores the banner data that setBanner reads on its next call.
                    App.getDataHolder().setCommercial(commercialResponse);
                    Log.d(ContentActivity.TAG, "Commercial - " + json);
                    break;
                case LOADER_GET_LOCKER:
                    // Stores the locker state, then handleLockerResponse either opens the locker
                    // or refreshes the counter bar.
                    GetLockerResponse lockerResponse = new GetLockerResponse(json);
                    App.getDataHolder().setLocker(lockerResponse);
                    Log.d(ContentActivity.TAG, "Remaining Time:" + lockerResponse.getRemainingTime(GetLockerResponse.eTimeType.MILLISECONDS));
                    handleLockerResponse();
                    break;
                default:
                    break;
            }
        } catch (JsonSyntaxException | NullPointerException e) {
            // Malformed JSON or a missing field shows a short toast instead of crashing.
            Toast.makeText(this, "Parse Error!", Toast.LENGTH_SHORT).show();
        }
        // Runs after every response, including one that failed to parse, so the loading overlay
        // and refresh spinner are always cleared.
        doAfterGettingPackages();
    }

    /**
     * opens the home (sales) contents fragment
     */
    private void openHomeContentFragment() {
        try {
            if (networkError != null) {
                networkError.setVisibility(View.GONE);
            }
            // A new "sales" list is built each time, with this activity as its click and sales
            // header listener.
            currentFragment = ContentFragment.newInstance("sales", "sales");
            if (currentFragment != null) {
                // Pushed only when history is empty, so the home list is the single root entry.
                if (history.size() == 0) {
                    history.push(currentFragment);
                }
                ((ContentFragment) currentFragment).setOnContentFragmentClickListener(this);
                ((ContentFragment) currentFragment).setOnSalesHeaderClickListener(this);
                getFlyingCarpetActionBar().setNavBtnVisibility(history.size() > 1);
                // commitAllowingStateLoss lets the replace happen from a network callback that
                // arrives after the state was saved, where commit() would throw.
                this.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, currentFragment).commitAllowingStateLoss();
                pullRefreshLayout.setEnabled(false);
                pullRefreshLayout.setRefreshing(false);

                // A package id in the launching intent is opened once. Removing the extra keeps
                // later rebuilds of home from opening it again.
                Intent i = getIntent();
                if (i != null) {
                    String pID = i.getStringExtra(KEY_PACKAGE_ID);
                    getIntent().removeExtra(KEY_PACKAGE_ID);
                    if (!TextUtils.isEmpty(pID)) {
                        getPackageData(pID);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPackageData(String pID) {
        // Fetches one package's details. The failure path retries with the same id, and success
        // opens the package screen through setPackageItemFromServer.
        Repository.INSTANCE.getPackageData(pID, (errorCode) -> {
            showErrorScreen(errorCode, () -> getPackageData(pID));
            return null;
        }, (packageData) -> {
            countDownNumOfTries = 0;
            setPackageItemFromServer(packageData);
            return null;
        });
    }

    public void openNewContentFragment(String contentId) {
        try {
            Log.e("", "History " + history.size());
            if (networkError != null) {
                networkError.setVisibility(View.GONE);
            }
            // History grows only when the screen below is search. Example: with history [home],
            // opening a category leaves it [home]. Back then pops home, finds the stack empty and
            // rebuilds home, so Back returns straight to the home list.
            currentFragment = ContentFragment.newInstance(contentId, contentId);
            if (history.size() > 1 && (history.get(history.size() - 1) instanceof SearchFragment)) {
                history.push(currentFragment);
            }
            ((ContentFragment) currentFragment).setOnContentFragmentClickListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, currentFragment).commit();
            pullRefreshLayout.setEnabled(false);
            pullRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPackageInfoFragment(String packageId, String categoryId, Boolean isNeedToPopFromHistory) {
        Log.e("", "" + history.size());
        try {
            if (networkError != null) {
                networkError.setVisibility(View.GONE);
            }
            // With the flag set, the top entry is popped so the package screen replaces it. On an
            // empty history the pop throws, the exception is caught and nothing opens.
            if (isNeedToPopFromHistory) {
                history.pop();
            }
            currentFragment = PackageInfoFragment.newInstance(packageId, categoryId);
            history.push(currentFragment);
            ((PackageInfoFragment) currentFragment).setOnPackageInfoFragmentListener(this);
            // Committed allowing state loss because this also runs from network callbacks.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, currentFragment).commitAllowingStateLoss();
            getFlyingCarpetActionBar().setNavBtnVisibility(history.size() > 1);
            pullRefreshLayout.setRefreshing(false);
            pullRefreshLayout.setEnabled(false);

            // setBanner hides the banner here, because the current screen is no longer a list.
            setBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUrlFragment(String url) {
        Log.e("", "" + history.size());
        try {
            currentFragment = WebViewFragment.newInstance(url);
            // Pushed onto history, so Back returns to the previous screen; the button shows
            // whenever history is not empty.
            history.push(currentFragment);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, currentFragment).commit();
            getFlyingCarpetActionBar().setNavBtnVisibility(history.size() > 0);
            pullRefreshLayout.setRefreshing(false);
            pullRefreshLayout.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSearchFragment() {
        try {
            Log.e("", "" + history.size());
            isHomeFragment = false;
            currentFragment = new SearchFragment();
            networkError.setVisibility(View.GONE);
            // Each search opening is a new entry on history.
            history.push(currentFragment);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, currentFragment).commit();
            getFlyingCarpetActionBar().setNavBtnVisibility(true);
            pullRefreshLayout.setRefreshing(false);
            pullRefreshLayout.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openRatingFragment(Boolean showOrderButton) {
        try {
            Log.e("", "" + history.size());
            currentFragment = new RatingFragment();
            Bundle bundle = new Bundle();
            // The argument key "showOrderButton" tells the rating screen whether to offer its
            // order button.
            bundle.putBoolean("showOrderButton", showOrderButton.booleanValue());
            currentFragment.setArguments(bundle);
            networkError.setVisibility(View.GONE);
            history.push(currentFragment);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, currentFragment).commit();
            getFlyingCarpetActionBar().setNavBtnVisibility(true);
            pullRefreshLayout.setRefreshing(false);
            pullRefreshLayout.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCounterBarRequestLockTime() {
        // The counter bar asks for a fresh locker state from the server.
        getLockerFromServer();
    }

    private void getLockerFromServer() {
        // On success the locker state is stored and handled; on failure the error panel retries
        // this same request.
        Repository.INSTANCE.getLockerResult((code) -> {
            showErrorScreen(code, () -> getLockerFromServer());
            return null;
        }, (response) -> {
            countDownNumOfTries = 0;
            GetLockerResponse lockerResponse = new GetLockerResponse(response);
            App.getDataHolder().setLocker(lockerResponse);
            Log.d(ContentActivity.TAG, "Remaining Time:" + lockerResponse.getRemainingTime(GetLockerResponse.eTimeType.MILLISECONDS));
            handleLockerResponse();
            return null;
        });
    }

    public boolean isCounterBarShown() {
        // True only while the counter bar view is VISIBLE.
        return mCounterBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Asks the user to confirm leaving an order in progress. Yes asks the package screen to cancel
     * the order, and any failure there shows a fixed error toast. No only closes the dialog.
     */
    private void showOrderCancelAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.order_alert_message));
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.dismiss();
            try {
                ((PackageInfoFragment) currentFragment).cancelOrder();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ContentActivity.this, "אירעה שגיאה, אנא נסה שנית!", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            dialog.cancel();
        });
        builder.create().show();
    }

    private void continueBackPressed() {
        showHideLoading(false);
        // A visible navigation button means history has somewhere to go back to; otherwise the
        // close-app dialog is shown.
        if (getFlyingCarpetActionBar().isNavVisible()) {
            navigateBack();
        } else {
            showCloseAppDialog();
        }
    }

    /**
     * True on a package screen with no order in progress. isOrdering is its opposite on package
     * screens, and both are false on any other screen.
     */
    private boolean isReViewingOrder() {
        return (this.currentFragment instanceof PackageInfoFragment) && !((PackageInfoFragment) this.currentFragment).isInOrderProgress();
    }

    private boolean isOrdering() {
        return (this.currentFragment instanceof PackageInfoFragment) && ((PackageInfoFragment) this.currentFragment).isInOrderProgress();
    }

    public void setBanner() {
        // Any pending image load is cancelled and the banner hidden first, so a late image from a
        // previous screen never appears.
        mBanner = findViewById(R.id.campaignBanner);
        Picasso.get().cancelRequest(mBanner);
        mBanner.setVisibility(View.GONE);
        GetCommercialResponse banners = App.getDataHolder().getCommercial();

        // Nothing more happens unless banner data exists, is valid and lists category banners.
        if (banners != null && banners.isBannerValid() && banners.getCategoryBanners() != null && !banners.getCategoryBanners().isEmpty()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                try {
                    ProviderInstaller.installIfNeeded(this);
                } catch (Exception e) {
                }
            }

            if (currentFragment != null) {
                // Only a screen whose class is exactly ContentFragment gets a banner; subclasses
                // and other screens clear currentBanner.
                if (currentFragment.getClass().getName().equals(ContentFragment.class.getName())) {
                    // A category with no banners of its own gets a random banner from "other".
                    // Otherwise a random banner is drawn from both lists, and the category's
                    // banner is used when it has an image file. Example: three category banners
                    // give nextInt(3), an index from 0 to 2.
                    if (banners.getBannersByCategory(((ContentFragment) currentFragment).getContentCategoryId()) == null) {
                        String contentID = "other";
                        int randomIndex = new Random().nextInt(banners.getBannersByCategory(contentID).size());
                        currentBanner = banners.getBannersByCategory(contentID).get(randomIndex);
                    } else {
                        String contentID = ((ContentFragment) currentFragment).getContentCategoryId();
                        String otherID = "other";
                        int otherIndex = new Random().nextInt(banners.getBannersByCategory(otherID).size());
                        CategoryBanner otherBanner = banners.getBannersByCategory(otherID).get(otherIndex);

                        int localIndex = new Random().nextInt(banners.getBannersByCategory(contentID).size());
                        CategoryBanner localBanner = banners.getBannersByCategory(contentID).get(localIndex);
                        if (localBanner.getFile() != null && !localBanner.getFile().isEmpty()) {
                            currentBanner = banners.getBannersByCategory(contentID).get(localIndex);
                        } else {
                            currentBanner = otherBanner;
                        }
                    }
                } else {
                    currentBanner = null;
                }

                if (currentBanner != null) {
                    if (currentBanner.getFile() != null && !currentBanner.getFile().isEmpty()) {
                        // The banner becomes visible and tappable only after Picasso loads the
                        // image. The banner data is stored as the view's tag at the same time, and
                        // a load error keeps it hidden.
                        Picasso.get().load(currentBanner.getFile()).into(mBanner, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.e("picasso", "image uploaded");
                                mBanner.setVisibility(View.VISIBLE);
                                mBanner.setOnClickListener(mBannerClickListener);
                                mBanner.setTag(com.ixreto.bo_nauf.R.id.campaignBanner, banners);
                            }

                            @Override
                            public void onError(Exception e) {
                                mBanner.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    mBanner.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void navigateBack() {
        // Leaving an order in progress needs confirmation first.
        if (isOrdering()) {
            showOrderCancelAlert();
            return;
        }
        performMenuBackPress();
    }

    private void performMenuBackPress() {
        // Pops the screen on top and shows the new top. An emptied history rebuilds the home list,
        // which pushes and commits itself before the same fragment is committed again.
        if (!history.empty()) {
            history.pop();
            if (!history.isEmpty()) {
                currentFragment = history.get(history.size() - 1);
            } else {
                openHomeContentFragment();
            }
            // Landing on any list screen re-enables the automatic open of home after loads.
            if (currentFragment instanceof ContentFragment) {
                isHomeFragment = true;
            }
            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_container, currentFragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("", "History " + history.size());
        // At the root the navigation button is hidden, and the menu strip and menu button are
        // shown again.
        if (history.size() == 1) {
            getFlyingCarpetActionBar().setNavBtnVisibility(false);
            setBottomBarVisibility(true);
            getFlyingCarpetActionBar().setMenuBtnVisibility(true);
        }
        setBanner();
    }

    private void handleLockerResponse() {
        GetLockerResponse locker = App.getDataHolder().getLockerResponse();
        // Without a stored locker response there is nothing to check.
        if (locker == null) {
            return;
        }
        // A required lock replaces this activity: LockerActivity is started with the clear flags
        // App adds, and this activity finishes. Otherwise only the counter bar is refreshed.
        if (locker.isNeedToShowLocker()) {
            Intent intent = new Intent(ContentActivity.this, LockerActivity.class);
            App.getInstance().addIntentClearFlags(intent);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            mCounterBar.hide();
        } else {
            mCounterBar.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // While the error panel shows, Back only dismisses it and stops the pending auto-retry.
        if (networkError != null && networkError.getVisibility() == View.VISIBLE) {
            networkError.setVisibility(View.GONE);
            if (count != null) {
                count.cancel();
                count = null;
            }
            return;
        }
        if (currentFragment == null) {
            finish();
        }
        // A pending rating popup takes one Back press and is then cleared.
        if (shouldShowRatingPopup) {
            openRatingFragment(false);
            shouldShowRatingPopup = false;
            return;
        }
        // A visible web view inside the package screen steps back through its own page history
        // before the screen itself is left.
        if ((currentFragment != null) && (currentFragment instanceof PackageInfoFragment) && (((PackageInfoFragment) currentFragment).getmWebView() != null) && (((PackageInfoFragment) currentFragment).getmWebView().getVisibility() == View.VISIBLE) && ((PackageInfoFragment) currentFragment).getmWebView().canGoBack()) {
            ((PackageInfoFragment) currentFragment).getmWebView().goBack();
        } else {
            // During an order, Back asks for confirmation; otherwise it navigates back or offers
            // to close the app.
            if (isOrdering()) {
                showOrderCancelAlert();
            } else {
                continueBackPressed();
            }
        }
    }

    /**
     * Shows the error number and wires the retry button to cancel the countdown and run the same
     * request. It then starts the automatic countdown.
     */
    public void showErrorScreen(int errorCode, VoidToVoid retryAction) {
        showHideLoading(false);
        networkError.setVisibility(View.VISIBLE);
        errorCodeNumber.setText(getString(R.string.error_number, errorCode));
        SafeOnClick.safeClick(networkErrorButton, v -> {
            if (count != null) count.cancel();
            retryAction.exec();
        });
        startCounter(retryAction);
    }

    private void startCounter(VoidToVoid retryAction) {
        Log.v(TAG, "countDownNumOfTries " + countDownNumOfTries);
        // Only one countdown runs at a time; a new error replaces the old timer.
        if (count != null) {
            count.cancel();
            count = null;
        }
        // Allows two automatic retries in a row. Example: the first failure times out and retries
        // with count 1, the second retries with count 2, and a third failure shows the panel with
        // no countdown until a success resets the count.
        if (countDownNumOfTries < 2) {
            // nextInt(61) gives 0 to 60, so the wait is 32 to 92 seconds. Example: 10 gives a 42 s
            // countdown.
            int time = new Random().nextInt(61) + 30 + 2;
            count = new CountDownTimer(TimeUnit.SECONDS.toMillis(time), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.e("onTick", "" + millisUntilFinished);
                    // Shows whole seconds left minus one. Example: 41500 ms shows "40". A value of
                    // "0" clears the text.
                    String val = "" + ((millisUntilFinished / 1000) - 1);
                    if (val.equals("0")) {
                        errorCounter.setText("");
                    } else {
                        errorCounter.setText(getString(R.string.trying_again, val));
                    }
                }

                @Override
                public void onFinish() {
                    // A panel hidden since (an answer, Back, another screen) needs no retry.
                    if (networkError.getVisibility() != View.VISIBLE) return;
                    // The count rises before the retry, so a failure reported by that retry
                    // already sees the new value.
                    countDownNumOfTries++;
                    retryAction.exec();
                }
            }.start();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cmg = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo netInfo = cmg.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }

    public void makeToast(String s) {
        // Short toast helper for callers that hold this activity.
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
