/*
 * Opens one page in a full-window WebView with JavaScript on, and releases the WebView when the
 * activity is destroyed.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the extra "url" in a WebView; links open inside it, back leaves it.
 */
public class WebViewHelper extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            finish();
            return;
        }
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, clicked links load in this WebView instead of leaving the app.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // This is null when onCreate finished early for a missing url.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
