/*
 * Displays the page named by the KEY_LINK extra in a JavaScript-enabled WebView under
 * BaseActivity's action bar, with menu and search hidden and the navigate button shown; without
 * the extra it finishes. The loader and navigation hooks that BaseActivity requires are left
 * empty.
 */
package com.ixreto.bo_nauf.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.loader.content.Loader;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.RESTLoader;

public class CommercialViewActivity extends BaseActivity {
    public static final String KEY_LINK = "key_link";

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on super.onCreate having just installed this activity's bar in the static field.
        flyingCarpetActionBar.actionBarSearchBtn.setVisibility(View.INVISIBLE);
        flyingCarpetActionBar.menuIcon.setVisibility(View.INVISIBLE);
        setContentView(R.layout.commercial_view_activity);
        mWebView = findViewById(R.id.web_view);

        // A plain WebViewClient keeps followed links inside this WebView rather than opening
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        try {
            getActionBar().show();
        } catch (NullPointerException e) {
        }

        getFlyingCarpetActionBar().setMenuBtnVisibility(false);
        getFlyingCarpetActionBar().setNavBtnVisibility(true);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(KEY_LINK)) {
            String link = intent.getStringExtra(KEY_LINK);
            mWebView.loadUrl(link);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BaseActivity.onResume builds a fresh bar, so the hiding is repeated on it.
        flyingCarpetActionBar.actionBarSearchBtn.setVisibility(View.INVISIBLE);
        flyingCarpetActionBar.menuIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void loadData(int loaderId, String sdid) {

    }

    @Override
    public void onNewJsonResponse(Loader<RESTLoader.RESTResponce> loader, String pJsonResponse) {

    }

    @Override
    public void navigateBack() {

    }

    @Override
    public void openMenu() {

    }
}
