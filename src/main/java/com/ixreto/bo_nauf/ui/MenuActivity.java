/*
 * Runs the side menu screen: it fills one container with either a menu fragment or a settings
 * fragment, and reports the user's choice back to the launching screen as a result code, with item
 * ids in the returned intent where needed. Clicks on the top bar and on the fragments arrive here
 * through listener interfaces, and most of them end with setResult followed by finish. Turning
 * push notifications on or off in settings stores the flag in App and then sends it to the server
 * through a loader. Its reply is checked in onNewJsonResponse, where any failure sets the stored
 * flag back to false.
 */
package com.ixreto.bo_nauf.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.RESTLoader;
import com.ixreto.bo_nauf.network.gcm.request.TogglePushNotificationsRequest;
import com.ixreto.bo_nauf.network.gcm.response.TrioSoftBaseResponse;
import com.ixreto.bo_nauf.ui.fragment.MenuFragment;
import com.ixreto.bo_nauf.ui.fragment.SettingsFragment;
import com.google.gson.JsonSyntaxException;

public class MenuActivity extends BaseActivity implements View.OnClickListener, MenuFragment.MenuFragmentListener, SettingsFragment.SettingsFragmentListener {

    public static final String EXTRA_BACKGROUND_BITMAP = "com.flyingcarpet.backgroundbitmap";
    /**
     * Keys under which onMenuItemClick puts the chosen item id and category id into the result
     * intent.
     */
    public static final String EXTRA_MENU_ITEM_ID = "com.flyingcarpet.menuitemid";
    public static final String EXTRA_MENU_ITEM_CATEGORY_ID = "com.flyingcarpet.resultsalesitem";

    /**
     * Result codes handed to setResult before finish; the caller tells the user's choice apart by
     * these values.
     */
    public static final int RESULT_CODE_CLOSE_MENU = 1;     // close menu
    public static final int RESULT_CODE_SALES_ITEM = 2;
    public static final int RESULT_CODE_MENU_ITEM = 3;
    public static final int RESULT_CODE_HOME_CATEGORY = 4;
    public static final int RESULT_CODE_FLING_WEB_SITE = 5;
    /**
     * Also used as the loader id of the push notification request, both in loadData and in
     * onNewJsonResponse.
     */
    public static final int RESULT_CODE_LOGIN = 6;
    public static final int RESULT_CODE_CLIENT_SERVICE = 7;

    private RelativeLayout cuponNotice;

    private RelativeLayout root;
    private ImageView topBarFacebook, topBarSettings, topBarClose;
    private TextView mClientService, testBtn;
    /**
     * Both fragments are built once per onCreate and swapped in and out of R.id.content_container,
     * so the menu fragment shown after closing settings is the same instance shown at start.
     */
    private MenuFragment menuFragment;
    private SettingsFragment settingsFragment;
    private Context context;
    private Button showCupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.side_options_layout);
        context = this;
        mClientService = findViewById(R.id.clientService);
        testBtn = findViewById(R.id.testButton);
        root = findViewById(R.id.fragment_menu_root);
        // The bitmap is shared through App, and onDestroy sets it to null when the menu closes, so
        // it has to be set again before each launch of this screen.
        root.setBackground(new BitmapDrawable(getResources(), App.getBackgroundMenu()));
        showCuponViewIfNeeded();
        topBarClose = findViewById(R.id.menu_top_bar_close);
        topBarFacebook = findViewById(R.id.menu_top_bar_facebook);
        topBarSettings = findViewById(R.id.menu_top_bar_settings);
        topBarClose.setOnClickListener(this);
        topBarFacebook.setOnClickListener(this);
        topBarSettings.setOnClickListener(this);
        mClientService.setOnClickListener(this);
        testBtn.setOnClickListener(this);
        // Each fragment reports back to this activity, which is why the class implements both
        // listener interfaces.
        menuFragment = new MenuFragment();
        menuFragment.setMenuFragmentListener(this);
        settingsFragment = new SettingsFragment();
        settingsFragment.setSettingsFragmentListener(this);

        // The menu fragment is shown after a 200 ms delay, in place of any fragment restored after
        // a recreation. By then the activity may already have saved its state, so the commit
        // allows the state loss.
        new Handler().postDelayed(() -> {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_container, menuFragment);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 200);

    }

    /**
     * Required by BaseActivity; nothing happens on this screen.
     */
    @Override
    public void navigateBack() {

    }

    @Override
    public void openMenu() {

    }

    /**
     * Back calls no setResult, so the caller gets no menu choice; the override only adds the same
     * slide animation the close button uses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the shared background bitmap once the menu is gone, not when it is recreated.
        if (isFinishing()) App.setBackgroundMenu(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches top bar and text view clicks by view id; any id not listed is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.testButton:
                startActivity(new Intent(this, TestActivity.class));
                break;
            case R.id.menu_top_bar_settings:
                // Plain commit, unlike the delayed one in onCreate: a click arrives while the
                // activity is in the foreground, before its state is saved.
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.content_container, settingsFragment).commit();
                break;
            case R.id.menu_top_bar_close:
                // Close returns RESULT_CODE_CLOSE_MENU with no data intent.
                setResult(RESULT_CODE_CLOSE_MENU);
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            case R.id.menu_top_bar_facebook:
                // Any exception while building or starting the intent, such as no app able to
                // handle it, is logged and shown as a long toast instead of crashing the menu.
                try {
                    Intent openFacebookIntent = getOpenFacebookIntent();
                    startActivity(openFacebookIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "אירעה שגיאה", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.clientService:
                // The launching intent itself is returned, so any extras the caller sent come back
                // with the result.
                setResult(RESULT_CODE_CLIENT_SERVICE, getIntent());
                finish();
                break;
        }
    }

    /**
     * getPackageInfo throws when the package named below is not installed; the catch then returns
     * the web address instead of the app link, so the method always returns an intent.
     */
    public Intent getOpenFacebookIntent() {

        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page-100000000000000"));
        }
    }

    @Override
    public void onSalesCategoryClick() {
        // Sales returns its code with no data intent and, unlike close, without a custom
        // transition.
        setResult(RESULT_CODE_SALES_ITEM);
        finish();
    }

    @Override
    public void onMenuItemClick(String menuItemId, String categoryId) {
        // Reuses the launching intent as result data: for ids "12" and "3" the caller receives
        // RESULT_CODE_MENU_ITEM with EXTRA_MENU_ITEM_ID "12" and EXTRA_MENU_ITEM_CATEGORY_ID "3",
        // next to whatever extras it sent.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_MENU_ITEM_ID, menuItemId);
        intent.putExtra(EXTRA_MENU_ITEM_CATEGORY_ID, categoryId);
        setResult(RESULT_CODE_MENU_ITEM, intent);
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onCloseSettings() {
        // Puts the menu fragment back in place of settings.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_container, menuFragment);
        ft.commit();
    }

    @Override
    public void onDisablePushNotifications(boolean enable) {
        // The flag has to be stored before loadData, because the request built there reads
        // App.isPushNotificationEnable().
        App.setPushNotificationEnable(enable);
        loadData(RESULT_CODE_LOGIN, null);
    }

    @Override
    public void onNewJsonResponse(Loader<RESTLoader.RESTResponce> loader, String json) {
        // The finished loader is destroyed first, so the next initLoader with the same id starts a
        // new request instead of handing back this finished one.
        getSupportLoaderManager().destroyLoader(loader.getId());
        try {
            if (loader.getId() == RESULT_CODE_LOGIN) {
                TrioSoftBaseResponse base = new TrioSoftBaseResponse(json);
                getSupportLoaderManager().destroyLoader(RESULT_CODE_LOGIN);
                // Any status other than 1 counts as a failure; for example, a status of 0 stores
                // push notifications as disabled.
                if (base.getResponseStatus() != 1) {
                    App.setPushNotificationEnable(false);
                }
            }
        } catch (JsonSyntaxException e) {
            // An unparsable reply, or a null met while reading it, is treated like a failed
            // status: the loader is dropped and pushes are stored as disabled.
            getSupportLoaderManager().destroyLoader(loader.getId());
            App.setPushNotificationEnable(false);
        } catch (NullPointerException e) {
            getSupportLoaderManager().destroyLoader(loader.getId());
            App.setPushNotificationEnable(false);
        }
    }


    private void showCuponViewIfNeeded() {
    }

    @Override
    protected void loadData(int id, String actionId) {
        // The id and action id are stored in App, where NetworkErrorActivity reads the action id
        // back by loader id.
        App.getInstance().setLastActionId(id, actionId);
        // The loader always runs under RESULT_CODE_LOGIN, the id onNewJsonResponse checks,
        // whatever id was passed; it sends the current push flag and registration id, and its
        // replies come back to this activity.
        getSupportLoaderManager().initLoader(RESULT_CODE_LOGIN,
                TrioSoftBundleForLoader(
                        new TogglePushNotificationsRequest("YOUR_APP_KEY",
                                App.isPushNotificationEnable(),
                                App.getREGISTRATION_ID(),
                                "")),
                this);
    }

    private enum CONTENT {
        NAVIGATION_MENU,
        SETTINGS
    }
}
