/*
 * Base for activities that share a custom action bar and REST loading. On every create and resume
 * it forces font scale to 1 and installs a fresh FlyingCarpetActionBar, kept in a static field
 * that subclasses and the static helpers reach. Requests are packed by bundleForLoader or
 * TrioSoftBundleForLoader into a Bundle that onCreateLoader turns into a RESTLoader.
 * onLoadFinished passes a non-empty 200 body to the subclass's onNewJsonResponse and sends
 * everything else to onNetworkTimeout, which opens NetworkErrorActivity. An OK result from that
 * screen destroys the loader and calls the subclass's loadData to retry.
 */
package com.ixreto.bo_nauf.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.RESTLoader;
import com.ixreto.bo_nauf.network.gcm.request.TrioSoftBaseRequest;
import com.ixreto.bo_nauf.network.request.BaseRequest;
import com.ixreto.bo_nauf.ui.widget.FlyingCarpetActionBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<RESTLoader.RESTResponce> {
    private static final String TAG = "BaseActivity";
    /**
     * Marks the NetworkErrorActivity launch so onActivityResult can tell its result apart from
     * others.
     */
    private static final int REQUEST_CODE_NETWORK_ERROR = 0x900;
    /**
     * Loader ids. onNetworkTimeout forwards the failing loader's id to NetworkErrorActivity, and
     * onActivityResult hands it back to loadData.
     */
    public final static int LOADER_GET_MENU = 1;
    public final static int LOADER_GET_COUPON = 2;
    public final static int LOADER_GET_PACKAGES = 3;
    public final static int LOADER_GET_PACKAGE_DATA = 4;
    public final static int LOADER_ADD_PUSH_NOTIFICATION_APPLICATION = 5;
    public final static  int LOADER_ENABLE_PUSH_NOTIFICATIONS = 6;
    public final static  int LOADER_GET_PACKAGES_BY_CATEGORY = 7;
    public final static  int LOADER_GET_COMMERCIAL = 8;
    public final static  int LOADER_GET_LOCKER = 9;
    /**
     * Static, so it holds the bar built by whichever activity ran setActionBar last. It stays null
     * until an activity with a non-null action bar runs it.
     */
    public static FlyingCarpetActionBar flyingCarpetActionBar;

    private ActionBar actionBar;
    private ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setActionBar, so the bar's views are inflated after font scale has been
        // forced to 1.
        lockFontScale();
        setActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on resume points the shared static bar back at this activity after another
        // activity replaced it.
        setActionBar();
    }


    /**
     * Sets fontScale to 1 on the current resources so the system text-size setting does not
     * enlarge text. Any failure is printed and otherwise ignored.
     */
    private void lockFontScale() {
        try {
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            conf.fontScale = 1;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setActionBar(){
        // getActionBar returns null when the theme has no action bar. In that case nothing is
        // installed and backButton stays null.
        actionBar = getActionBar();
        if (actionBar != null) {
            disableShowHideAnimation(actionBar);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            flyingCarpetActionBar = new FlyingCarpetActionBar(this);
            actionBar.setCustomView(flyingCarpetActionBar);
            actionBar.setDisplayShowCustomEnabled(true);
            flyingCarpetActionBar.setOnEventListener(new FlyingCarpetActionBar.OnEventListener() {
                @Override
                public void onShowMenu() {
                    Log.d(TAG, "Action bar - show menu clicked");
                    openMenu();
                }

                @Override
                public void onNavigate() {
                    // Only logs. Going back is handled by onClick, which is set on the navigate
                    // button below.
                    Log.d(TAG, "Action bar - navigate clicked");
                }

                @Override
                public void onSearch() {
                    Log.d(TAG, "Action bar - search clicked");
                    openSearch();
                }
            });
            // Routes navigate-icon clicks to onClick, which calls onBackPressed.
            backButton = flyingCarpetActionBar.getNavigateBtn();
            backButton.setOnClickListener(this);
        }

    }

    /**
     * First tries to call setShowHideAnimationEnabled(false) declared on the bar's runtime class.
     * getDeclaredMethod does not see inherited methods, so when that fails it falls back to
     * reflection on the superclass's mActionBar field. On that object it turns off
     * mShowHideAnimationEnabled and clears mCurrentShowAnim. Errors in the fallback are swallowed,
     * so the bar may keep animating.
     */
    public static void disableShowHideAnimation(ActionBar actionBar)
    {
        try {
            Method method = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
            method.invoke(actionBar, false);
        } catch (Exception e) {
            try {
                Field mActionBarField = actionBar.getClass().getSuperclass().getDeclaredField("mActionBar");
                mActionBarField.setAccessible(true);
                Object icsActionBar = mActionBarField.get(actionBar);

                Field mShowHideAnimationEnabledField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                mShowHideAnimationEnabledField.setAccessible(true);

                mShowHideAnimationEnabledField.set(icsActionBar, false);
                Field mCurrentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                mCurrentShowAnimField.setAccessible(true);
                mCurrentShowAnimField.set(icsActionBar, null);
            } catch (Exception e2) {

            }
        }
    }

    /**
     * Case-insensitive match: "get" gives GET and "POST" gives POST. Any other name, such as
     * "put", also gives POST.
     */
    private RESTLoader.HTTPVerb getVerbFromString(String verb){
        if(verb.toLowerCase().equals("post"))
            return RESTLoader.HTTPVerb.POST;
        else if(verb.toLowerCase().equals("get"))
            return RESTLoader.HTTPVerb.GET;
        else return RESTLoader.HTTPVerb.POST;
    }

    public static FlyingCarpetActionBar getFlyingCarpetActionBar() {
        return flyingCarpetActionBar;
    }

    /**
     * An instance method, yet it writes the static field shared by every activity.
     */
    public void setFlyingCarpetActionBar(FlyingCarpetActionBar flyingCarpetActionBar) {
        BaseActivity.flyingCarpetActionBar = flyingCarpetActionBar;
    }

    public void logout() {
    }

    public abstract void navigateBack();

    public abstract void openMenu();

    public void openSearch() {}

    public void showPushMsgDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.close_dialog, (dialog, which) ->  dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showPushExtraDialog(String message , DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.close_dialog, (dialog, which) ->  dialog.cancel());
        builder.setPositiveButton(R.string.show_dialog_content, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Yes dismisses the dialog and finishes this activity. No only cancels the dialog.
     */
    public void showCloseAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.close_app_dialog_message));
        builder.setNegativeButton(R.string.no, (dialog, which) ->  dialog.cancel());
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Works on the static bar, so it hides the menu button of the most recently built bar, which
     * is not necessarily the caller's.
     */
    public static void hideButton () {
        flyingCarpetActionBar.getMenuBtn().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the navigate icon is handled. Clicks on other views do nothing.
        switch (v.getId()) {
            case R.id.action_bar_navigate_icon_iv:
                onBackPressed();
        }
    }

    @Override
    public synchronized Loader<RESTLoader.RESTResponce> onCreateLoader(int id, Bundle args) {
        Uri actionUri = null;
        Bundle requestParams = null;
        // A RESTLoader is built only when both "args_uri" and "args_params" are present; otherwise
        // null is returned. The verb defaults to POST when "HTTP_VERB" is absent, and only the
        // three-argument bundleForLoader stores it.
        if (args != null && args.containsKey("args_uri") && args.containsKey("args_params")) {
            actionUri = args.getParcelable("args_uri");
            requestParams = args.getParcelable("args_params");
            String httpVerbStr = args.getString("HTTP_VERB", RESTLoader.HTTPVerb.POST.toString());
            return new RESTLoader(this, getVerbFromString(httpVerbStr), actionUri, requestParams);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponce> loader, RESTLoader.RESTResponce responce) {
        int code = responce.getCode();
        String responseData = responce.getData();

        // Only a 200 with a non-empty body reaches onNewJsonResponse. -1, 0, an empty 200 and any
        // other code, such as 404, all go to onNetworkTimeout with that code.
        switch (code) {
            case -1:
            case 0:
                onNetworkTimeout(loader.getId(), code);
                break;

            case 200: // стандартный ответ сервера
                if (!TextUtils.isEmpty(responseData))
                    onNewJsonResponse(loader, responseData);
                else
                    onNetworkTimeout(loader.getId(), code);
                break;

            default:
                onNetworkTimeout(loader.getId(), code);
                break;
        }
    }


    /**
     * Strips every space from the URL, so "/get list" becomes "/getlist". isGet only empties the
     * body string and no verb is stored, so onCreateLoader uses POST either way.
     */
    public Bundle bundleForLoader(BaseRequest request, boolean isGet) {
        String action = request.getURL();
        Uri actionUri = Uri.parse(action.replace(" ", ""));
        Log.d("bundleForLoader", "ActionURI: " + actionUri);
        String requestParams = isGet ? "" : request.toJson();
        Bundle postParams = new Bundle();
        postParams.putString(RESTLoader.REQUEST_PARAMS, requestParams);
        Bundle args = new Bundle();
        args.putParcelable("args_uri", actionUri);
        args.putParcelable("args_params", postParams);

        return args;
    }


    /**
     * Unlike the two-argument form, it keeps spaces in the URL and stores the verb's name, which
     * getVerbFromString maps back. Verbs other than GET and POST arrive as POST.
     */
    public Bundle bundleForLoader(BaseRequest pRequest, boolean pIsGet, RESTLoader.HTTPVerb pHTTPVerb) {
        String linkStr = pRequest.getURL();
        Uri actionUri = Uri.parse(linkStr);
        String requestParams = pIsGet ? "" : pRequest.toJson();
        Bundle postParams = new Bundle();
        postParams.putString(RESTLoader.REQUEST_PARAMS, requestParams);
        Bundle args = new Bundle();
        args.putParcelable("args_uri", actionUri);
        args.putParcelable("args_params", postParams);
        args.putString("HTTP_VERB", pHTTPVerb.toString());
        return args;
    }


    /**
     * Always sends the request's JSON as the body and stores no verb, so the loader uses POST.
     */
    public Bundle TrioSoftBundleForLoader(TrioSoftBaseRequest request) {
        String action = request.getURL();
        Uri actionUri = Uri.parse(action);
        String requestParams = request.toJson();
        Bundle postParams = new Bundle();
        postParams.putString(RESTLoader.REQUEST_PARAMS, requestParams);
        Bundle args = new Bundle();
        args.putParcelable("args_uri", actionUri);
        args.putParcelable("args_params", postParams);
        return args;
    }


    /**
     * Hands the loader id and error code to NetworkErrorActivity. Its answer comes back in
     * onActivityResult under REQUEST_CODE_NETWORK_ERROR.
     */
    protected void onNetworkTimeout(int loaderId, int errorCode) {
        Intent i = new Intent(this, NetworkErrorActivity.class);
        i.putExtra(NetworkErrorActivity.KEY_LOADER_ID, loaderId);
        i.putExtra("code", errorCode);
        startActivityForResult(i, REQUEST_CODE_NETWORK_ERROR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NETWORK_ERROR:
                    // The old loader is destroyed first, so a loader started again under the same
                    // id is created anew instead of the finished one being reused. Then the
                    // subclass reloads with the returned id and extra data id.
                    int loaderId = data.getIntExtra(NetworkErrorActivity.KEY_LOADER_ID, -1);
                    String sdid = data.getStringExtra(NetworkErrorActivity.KEY_EXTRA_DATA_ID);
                    getSupportLoaderManager().destroyLoader(data.getIntExtra(NetworkErrorActivity.KEY_LOADER_ID, -1));
                    loadData(loaderId, sdid);
                    break;
            }
        } else {
            // A cancel may arrive without data, as with the back key. When an id is present, the
            // loader is dropped without a retry.
            if (requestCode == REQUEST_CODE_NETWORK_ERROR && resultCode == RESULT_CANCELED) {
                if (data == null)
                    return;
                int loaderId = data.getIntExtra(NetworkErrorActivity.KEY_LOADER_ID, -1);
                if (loaderId != -1)
                    getSupportLoaderManager().destroyLoader(loaderId);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponce> loader) {
    }

    /**
     * Receives the body of each 200 response with a non-empty body, together with its loader,
     * whose getId tells which request it was.
     */
    public abstract void onNewJsonResponse(Loader<RESTLoader.RESTResponce> loader, String pJsonResponse);

    /**
     * Retry hook, called on an OK result from NetworkErrorActivity with the returned loader id (or
     * -1) and extra data id.
     */
    protected abstract void loadData(int loaderId, String sdid);
}
