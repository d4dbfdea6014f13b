/*
 * Shows one package's details. onCreateView asks Repository for the package data by id. When the
 * data arrives, initiate fills the header view and builds one tab per Tab entry, each with its own
 * WebView. It also sets the two purchase buttons by stock state and prepares a hidden order
 * WebView. A purchase click builds a link and either hands it to an external app or swaps the
 * scroll view for the order WebView. The host reads that state through isInOrderProgress and
 * reverts it with cancelOrder. The host listener must be set for the view swap to happen; it is
 * told once when the first tab page has loaded, or when loading fails. A JavaScript bridge flag,
 * read when an order page finishes, starts a rating check.
 */
package com.ixreto.bo_nauf.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.GetPackageDataResponce;
import com.ixreto.bo_nauf.network.responce.Repository;
import com.ixreto.bo_nauf.network.responce.dto.Tab;
import com.ixreto.bo_nauf.ui.BaseActivity;
import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.widget.PackageInfoView;
import com.ixreto.bo_nauf.ui.widget.ScrollViewPreventAutoScroll;
import com.ixreto.bo_nauf.utils.UserManagment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PackageInfoFragment extends Fragment implements View.OnClickListener, App.OnCounterBarVisibilityListener {

    public static final String TAG = "PackageInfoFragment";

    public final static String ARGS_PACKAGE_ID = "com.flyingcarpet.ui.fragment.package.id";
    public final static String ARGS_PACKAGE_CATEGORY_ID = "com.flyingcarpet.ui.fragment.package.category.id";

    /**
     * Stores the package id under ARGS_PACKAGE_ID, which onCreateView reads back to request the
     * data.
     */
    public static PackageInfoFragment newInstance(String packageId, String catId) {
        Bundle args = new Bundle();
        args.putString(ARGS_PACKAGE_ID, packageId);

        PackageInfoFragment fragment = new PackageInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until the repository callback delivers data; initiate and onClick read it afterwards.
     */
    private GetPackageDataResponce mDataPackage;
    public WebView getmWebView() {
        return mWebView;
    }

    private WebView mWebView;
    private View mGeneralView;
    private ScrollViewPreventAutoScroll scrollView;
    private TextView msg;
    private View webLinkToPackageTop;
    private View webLinkToPackageButtom;
    private TabHost tabHost;
    private PackageInfoView packageInfoView;

    /**
     * Counts onPageFinished calls across all tab WebViews, and tab reloads also count.
     */
    private int loadedTabsCount = 0;

    private OnPackageInfoFragmentListener mListener;
    /**
     * Makes sure only the first finished tab page schedules the loading-finished callback;
     * onCreateView resets it to false for each new view.
     */
    boolean mIsListenerTriggered;

    private View mShare;

    /**
     * Selects which one of the scroll view and the order WebView is visible; the other is hidden.
     */
    public enum eViewShow {
        GENERAL,
        WEB_VIEW
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so counter bar changes reach this fragment only
        // while it is attached.
        App.registerCounterBarListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        App.unRegisterCounterBarListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(":::onPackageClicked", "onCreateView + " + String.format(Locale.ENGLISH, "%.3f" , System.currentTimeMillis() / 1e3));
        mGeneralView = inflater.inflate(R.layout.fragment_package_info, container, false);
        // Reset here so the tabs built for this view can fire the finish callback again.
        mIsListenerTriggered = false;

        BaseActivity.getFlyingCarpetActionBar().setMenuBtnVisibility(true);
        // Assumes the fragment was created through newInstance; without arguments this throws.
        String packageId = getArguments().getString(ARGS_PACKAGE_ID);
        // The error callback does nothing; the data callback stores the result, builds the UI when
        // it is non-null and reports an error otherwise.
        Repository.INSTANCE.getPackageData(packageId, error -> {
            return null;
        }, data -> {
            mDataPackage = data;
            if (data != null) {
                initiate();
            }else{
                triggerError();
            }
            return null;
        });
        return mGeneralView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast fails for hosts other than ContentActivity and the exception is ignored. If
        // data has not arrived yet, scrollView is null and the call returns early, so padding only
        // follows later visibility changes.
        try {
            onCounterBarVisibilityChanged(((ContentActivity) getActivity()).isCounterBarShown());
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs from the data callback and builds the whole UI. Any exception along the way is turned
     * into triggerError.
     */
    private void initiate() {
        try {
            Log.i(":::onPackageClicked", "start initiate + " + String.format(Locale.ENGLISH, "%.3f" , System.currentTimeMillis() / 1e3));
            if (mGeneralView.isInEditMode()) {
                return;
            }
            scrollView = mGeneralView.findViewById(R.id.scrollView1);
            // Stays disabled until a tab page finishes loading; that tab's onPageFinished enables
            // it.
            scrollView.setEnabled(false);
            packageInfoView = mGeneralView.findViewById(R.id.packageInfoView1);
            packageInfoView.setDisplayData(mDataPackage);
            tabHost = mGeneralView.findViewById(android.R.id.tabhost);
            // Every tab switch scrolls the content back to the top.
            tabHost.setOnTabChangedListener(tabId -> scrollView.smoothScrollTo(0, 0));

            webLinkToPackageTop = mGeneralView.findViewById(R.id.info_link);
            mShare = mGeneralView.findViewById(R.id.info_share);
            mShare.setOnClickListener(this);


            webLinkToPackageButtom = mGeneralView.findViewById(R.id.category_link_tv);
            msg = mGeneralView.findViewById(R.id.package_info_msg);
            initiateTabHost(mDataPackage);
            // initiateTabHost reverses the list in place before adding tabs, so the last index is
            // the first entry as originally returned; e.g. [A,B,C] is added as C,B,A and index 2
            // selects A.
            tabHost.setCurrentTab(mDataPackage.getTabs().size() - 1);
            setTextViewState((TextView) webLinkToPackageTop, mDataPackage.isInStock());
            setTextViewState((TextView) webLinkToPackageButtom, mDataPackage.isInStock());

            if (mDataPackage.getPackInclude() != null) {
                msg.setText(mDataPackage.getPackInclude());
            } else {
                msg.setVisibility(View.GONE);
            }
            // Shown while the order WebView reports progress below 100 and hidden at 100.
            mLoadingWv = mGeneralView.findViewById(R.id.web_content_loading);
            mLoadingWv.setVisibility(View.GONE);

            mWebView = mGeneralView.findViewById(R.id.web_content);
            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    if (progress < 100) {
                        mLoadingWv.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingWv.setVisibility(View.GONE);
                    }
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Set by the page through the "Android" bridge and consumed once here: the
                    // flag is cleared and loading is shown while Repository.shouldRate runs. A
                    // true result marks the activity to show the rating popup.
                    if (isdoNativeFunctionCalled) {
                        // Assumes the host is a ContentActivity.
                        final ContentActivity activity = (ContentActivity) getActivity();
                        activity.showHideLoading(true);
                        isdoNativeFunctionCalled = false;
                        Repository.INSTANCE.shouldRate(result->{
                            Log.i("should_rate", result.toString());
                            if(result){
                                activity.shouldShowRatingPopup = true;
                            }
                            activity.showHideLoading(false);
                            return null;
                        });
                    }
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Network URLs load in this WebView; other schemes are handed to an external app

                    if (URLUtil.isNetworkUrl(url)) {
                        return false;
                    } else {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            // Shown when no installed app can handle the non-network scheme; the
                            // WebView still does not load it.
                            Toast.makeText(getActivity(), "No activity found", Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                }
            });
            // Pages in the order WebView can call Android.doNativeFunction(), which only sets
            // isdoNativeFunctionCalled.
            mWebView.addJavascriptInterface(new JsInterface(), "Android");
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Hidden until a purchase click switches to WEB_VIEW.
            mWebView.setVisibility(View.GONE);
            Log.i(":::onPackageClicked", "end initiate + " + String.format(Locale.ENGLISH, "%.3f" , System.currentTimeMillis() / 1e3));
        } catch (Exception e) {
            e.printStackTrace();
            triggerError();
        }

    }

    /**
     * In-stock buttons route clicks to onClick; sold-out buttons get no listener, so they do
     * nothing when tapped.
     */
    private void setTextViewState(TextView tv, boolean isInStock) {
        if (isInStock) {
            tv.setOnClickListener(this);
            tv.setBackgroundResource(R.drawable.roundedbutton);
            tv.setText(R.string.details_and_purshase);
        } else {
            tv.setOnClickListener(null);
            tv.setBackgroundResource(R.drawable.roundedbutton_red);
            tv.setText(R.string.sold_out);
        }

    }

    private void initiateTabHost(GetPackageDataResponce respone) {

        final List<Tab> tabs = respone.getTabs();

        Log.i(":::onPackageClicked", "start initiateTabHost + " + String.format(Locale.ENGLISH, "%.3f" , System.currentTimeMillis() / 1e3));
        tabHost.setup();
        tabHost.getTabWidget().setDividerDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Reverses the list returned by getTabs in place, so tabs are added in reverse order of
        // that list.
        Collections.reverse(tabs);
        for (final Tab t:tabs){
            RelativeLayout layout = new RelativeLayout(getActivity());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Each tab gets its own WebView with wrap-content height and no scroll container, inside
        // the outer scroll view.
        final WebView categoryInfoWebResource = new WebView(getActivity());
            categoryInfoWebResource.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            categoryInfoWebResource.getSettings().setJavaScriptEnabled(true);
            categoryInfoWebResource.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            categoryInfoWebResource.setScrollContainer(false);

            categoryInfoWebResource.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Any URL other than the tab's own link opens externally (if some app handles
                    // it), this WebView does not load it, and the tab is reloaded with its link.
                    // That reload fires onPageFinished again.
                    if (url.equals(t.getLink())) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        categoryInfoWebResource.loadUrl(t.getLink());
                        return true;
                    }
                }
                @Override
                public void onPageFinished(final WebView view, String url) {
                    // Incremented for every finished page of any tab, including the reloads done
                    // in shouldOverrideUrlLoading.
                    loadedTabsCount++;
                    scrollView.setEnabled(true);
                    // The counter is reset only when a listener is set.
                    if (loadedTabsCount == tabs.size()) {//all pages are loaded
                        if (mListener != null) {
                            loadedTabsCount = 0;
                        }
                    }
                    // Only the first finished page after onCreateView passes this point.
                    if (mIsListenerTriggered) {
                        return;
                    }
                    mIsListenerTriggered = true;
                    // After 750 ms the outer view scrolls to the top and the listener, if any, is
                    // told loading finished.
                    scrollView.postDelayed(() -> {
                        scrollView.fullScroll(View.FOCUS_UP);
                        if (mListener != null) {
                            Log.i(":::onPackageClicked", "onPageFinished + " + String.format(Locale.ENGLISH, "%.3f" , System.currentTimeMillis() / 1e3));
                            mListener.onPackageInfoFragmentLoadingFinish();
                        }
                    }, 750);


                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.d("Error - URL_TAB", description);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    Log.d("SSL Error - URL_TAB", error.toString());
                    super.onReceivedSslError(view, handler, error);
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Log.d("SSL Error - URL_TAB", url);
                    super.onPageStarted(view, url, favicon);
                }

            });
            // Loading starts before the WebView is placed in its layout and added as a tab.
            categoryInfoWebResource.loadUrl(t.getLink());
            layout.addView(categoryInfoWebResource);
            addTab(layout,t);
        }
        Log.i(":::onPackageClicked", "end initiateTabHost + " + String.format(Locale.ENGLISH, "%.3f" , System.currentTimeMillis() / 1e3));
    }

    /**
     * Null-safe equality: false if either URL is null, otherwise String.equals.
     */
    private boolean isUrlsMatch(String currentUrl, String tabUrl) {
        if(currentUrl == null || tabUrl == null){
            return false;
        }
        return currentUrl.equals(tabUrl);
    }


    private void addTab(View webView,Tab t) {

        View tabContent = createTabView(tabHost.getContext(),t);
        // The tab tag is the tab title, and the content factory returns the same given view for
        // every call.
        TabHost.TabSpec spec = tabHost.newTabSpec(t.getTitle()).setIndicator(tabContent).setContent(tabId -> webView);
        tabHost.addTab(spec);
    }

    private static View createTabView(Context context,Tab t ) {
        View view = LayoutInflater.from(context).inflate(R.layout.package_info_tab, null);
        TextView tv = view.findViewById(R.id.tabsText);

        tv.setText(t.getTitle());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_link:
            case R.id.category_link_tv:
                // Appends the user details with every "/" turned into "&", then turns every
                // "app=1" into "app=2". E.g. link "x?app=1&" and details "u=5/t=7" give
                // "x?app=1&u=5&t=7", then "x?app=2&u=5&t=7".
                link = mDataPackage.getLink() + UserManagment.getInstance().getUserDetails().replace("/","&");;
                link = link.replace("app=1","app=2");
                // EXTERNAL hands the link to another app. INNER switches to the order WebView and
                // loads it; without a listener the views are not switched, but the URL still loads
                // into the hidden WebView.
                switch (mDataPackage.getTarget()) {
                    case EXTERNAL:
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(link));
                        startActivity(i);
                        break;
                    case INNER:
                        toggleWebViewAndView(eViewShow.WEB_VIEW);
                        mWebView.loadUrl(link);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.info_share :
                // The subject comes from the share_format string with type, title and price
                // character; the body is the package's share text.
                String text = getString(R.string.share_format, mDataPackage.getType() , mDataPackage.getTitle(), App.getPriceChar(mDataPackage.getPrice()));
                if(TextUtils.isEmpty(text)) {
                    return;
                }
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, text);
                share.putExtra(Intent.EXTRA_TEXT, mDataPackage.getShare());
                share.setType("text/plain");
                startActivity(share);
                break;

        }

    }

    /**
     * Last purchase link built by onClick.
     */
    String link;
    LinearLayout mLoadingWv;
    /**
     * Written from the JavaScript bridge thread and read in onPageFinished on the UI thread, so
     * volatile.
     */
    private volatile boolean isdoNativeFunctionCalled = false;

    /**
     * Host callbacks: loading finished, show or hide the menu strip (false while the order WebView
     * is shown), and loading error.
     */
    public interface OnPackageInfoFragmentListener {
        void onPackageInfoFragmentLoadingFinish();

        void onPackageInfoFragmentToggleMenuStrip(boolean pIsShow);

        void onPackageInfoFragmentLoadingError();
    }

    public OnPackageInfoFragmentListener getOnPackageInfoFragmentListener() {
        return mListener;
    }

    public void setOnPackageInfoFragmentListener(final OnPackageInfoFragmentListener pListener) {
        mListener = pListener;
    }

    /**
     * The toast goes through ContentActivity; any failure there, such as a different or missing
     * host, is only printed, and the listener is still notified.
     */
    private void triggerError(){

        try {
            ((ContentActivity) getActivity()).makeToast("Error loading Data!");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.onPackageInfoFragmentLoadingError();
        }
    }

    /**
     * @param pViewToShow which of the general view or the order web view to show
     */
    private void toggleWebViewAndView(final eViewShow pViewToShow) {
        // Without a listener neither view changes visibility.
        if (mListener == null) {
            return;
        }
        switch (pViewToShow) {
            case GENERAL:
                scrollView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mListener.onPackageInfoFragmentToggleMenuStrip(true);
                break;
            case WEB_VIEW:
                mListener.onPackageInfoFragmentToggleMenuStrip(false);
                scrollView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * An order counts as in progress exactly while the order WebView is visible.
     */
    public boolean isInOrderProgress() {
        return (mWebView != null) && (mWebView.getVisibility() == View.VISIBLE);
    }

    /**
     * Returns to the general view and tells the listener to show the menu strip again.
     */
    public void cancelOrder() {
        toggleWebViewAndView(eViewShow.GENERAL);
    }

    @Override
    public void onCounterBarVisibilityChanged(boolean show) {
        // Null until initiate has run, so earlier calls change nothing.
        if (scrollView == null) {
            return;
        }

        // Bottom padding is the menu strip margin plus, while the counter bar shows, its height;
        // e.g. 48 and 40 pixels give 88 when shown and 48 when hidden.
        int noCounterBarPadding = (int) getResources().getDimension(R.dimen.menu_strip_margin);
        int counterBarPadding = show ?
                noCounterBarPadding + (int) getResources().getDimension(R.dimen.counter_bar_height) :
                noCounterBarPadding;

        scrollView.setPadding(0, 0, 0, counterBarPadding);
    }

    class JsInterface{

        @JavascriptInterface
        public void doNativeFunction()
        {
            Log.e("doNativeFunction","success");
           isdoNativeFunctionCalled = true;

        }
    }
}
