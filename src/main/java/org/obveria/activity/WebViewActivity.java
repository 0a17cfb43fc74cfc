/*
 * Builds its only view in code, a single WebView with no layout resource, and loads the terms
 * address into it once in onCreate.
 */
package org.obveria.activity;

import android.os.Bundle;
import android.webkit.WebView;

import org.obveria.util.Constant;

/**
 * Shows the terms of use page (Constant.TERMS_URL).
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Constant.TERMS_URL);
    }
}
