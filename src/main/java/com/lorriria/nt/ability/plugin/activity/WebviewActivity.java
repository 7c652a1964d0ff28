/*
 * Shows one web page in its own activity. open starts the activity with the url as an intent
 * extra. onCreate loads that url into the layout's WebView with JavaScript and DOM storage turned
 * on.
 */
package com.lorriria.nt.ability.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorriria.modolibrary.R;

/**
 * Full-screen page for a url (the customer-service conversation). Back goes back in the page's
 * history first; the close button finishes.
 */
public class WebviewActivity extends Activity {
    /**
     * Extra key shared by open and onCreate; both sides must use it for the url to arrive.
     */
    private static final String URL = "url";
    private WebView webView;

    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(activity, WebviewActivity.class).putExtra(URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_pay_web);
        findViewById(R.id.llClose).setOnClickListener(v -> finish());
        webView = findViewById(R.id.webView);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl(getIntent().getStringExtra(URL));
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one page of history; the activity closes only once there is none
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
