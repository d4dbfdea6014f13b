/*
 * Builds a fragment that holds the URL in its argument bundle, which onCreateView reads back to
 * fill its WebView.
 */
package com.ixreto.bo_nauf.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.ixreto.bo_nauf.R;

/**
 * Shows one URL in a WebView with JavaScript on, like CommercialViewActivity does for a whole
 * screen.
 */
public class WebViewFragment extends Fragment {

    private static final String ARGS_URL = "com.flyingcarpet.ui.fragment.webview.url";

    /**
     * Keeping the URL in the arguments means it survives the system recreating the fragment.
     */
    public static WebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(ARGS_URL, url);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        WebView webView = view.findViewById(R.id.web_view);
        // A plain WebViewClient makes links open inside this WebView rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Only newInstance sets the arguments here, so the fragment must be created through it.
        webView.loadUrl(getArguments().getString(ARGS_URL));
        return view;
    }
}
