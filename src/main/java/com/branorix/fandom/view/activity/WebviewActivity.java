package com.branorix.fandom.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branorix.fandom.R;

/**
 * Shows the page of a link block, given in the Webview_URL extra. Back closes it.
 */
public class WebviewActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webView);
        // Pages open in this view instead of handing each link on to a browser.
        webView.setWebViewClient(new WebViewClient());
        // A missing extra passes null to loadUrl.
        webView.loadUrl(getIntent().getStringExtra("Webview_URL"));
    }

    @Override
    public void finish() {
        super.finish();
        // Set after finish so the closing screen fades out instead of using the default exit
        // animation.
        overridePendingTransition(0, R.anim.fade_out);
    }
}
