/*
 * Loads a fixed test page in a WebView with JavaScript enabled and exposes JsInterface to it under
 * the name Android. Links to the same scheme and host stay in the WebView, while any other link is
 * handed to an external app through a view intent.
 */
package com.ixreto.bo_nauf.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.loader.content.Loader;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.RESTLoader;
import com.ixreto.bo_nauf.network.responce.Repository;

public class TestActivity extends BaseActivity {

    private WebView webview;
    private static final String URL = "https://demo-site.example/native-js-test.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollContainer(false);

        // From API 21, mixed content is allowed in compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webview.addJavascriptInterface(new JsInterface(), "Android");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Returning false lets the WebView load same-host pages itself. Returning true
                // after the intent keeps other links out of it, and a missing handler is only
                // logged.
                if (isPageHost(uri)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Log.e("TestActivity", "No activity for " + uri);
                }
                return true;
            }
        });

        webview.loadUrl(URL);

         overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Matches scheme and host case-insensitively and ignores port and path, so any page on the
     * test host counts; a null uri never matches.
     */
    private static boolean isPageHost(Uri uri) {
        Uri base = Uri.parse(URL);
        return uri != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void navigateBack() {

    }

    @Override
    public void openMenu() {

    }

    @Override
    protected void loadData(int id, String key) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNewJsonResponse(Loader<RESTLoader.RESTResponce> loader, String data) {

    }

    public class JsInterface {
        @JavascriptInterface
        public void doNativeFunction() {
            Log.e("Testing","success");
            Repository.INSTANCE.shouldRate((res)->{
                if(res){
                    Log.i("should rate","true");
                }else{
                    Log.i("should rate","false");
                }
                return null;});
        }
    }
}
