/*
 * Shows the page given by the url extra in a JavaScript-enabled web view under the title extra,
 * logging the screen under one of two names. Addresses starting with "http" go through
 * ServerUrl.of first, anything else is loaded as given, and a missing url leaves the view blank.
 */
package eldevik.busplus.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eldevik.busplus.Analytics2;
import eldevik.busplus.BaseActivity;
import eldevik.busplus.R;
import eldevik.busplus.ServerUrl;

/**
 * A web page inside the app (extras title, url); route info pages (isRouteInfo) are logged as
 * such.
 */
public class WebActivity extends BaseActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitle(getIntent().getStringExtra("title"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String url = getIntent().getStringExtra("url");
        // isRouteInfo defaults to false, so an intent that doesn't set it is logged as the general
        // web screen.
        Analytics2.logScreen(this, getIntent().getBooleanExtra("isRouteInfo", false) ? "Route Info Screen" : "Web Screen");

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url.startsWith("http") ? ServerUrl.of(url) : url);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen directly instead of navigating to a parent activity.
        finish();
        return true;
    }
}
