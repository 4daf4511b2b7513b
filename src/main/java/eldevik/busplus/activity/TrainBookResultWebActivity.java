/*
 * Builds a query URL for the railway's order page from the intent extras and loads it in a
 * JavaScript-enabled web view with a progress bar, reusing the reCAPTCHA screen's layout. An order
 * code chooses a single-order query; without one the date and the two station codes are sent
 * instead, and the person ID goes in either way.
 */
package eldevik.busplus.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eldevik.busplus.BaseActivity;
import eldevik.busplus.R;
import eldevik.busplus.ServerUrl;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainRecaptchaBinding;

/**
 * The railway's booking query page in a web view, where an order is paid or refunded: the order of
 * extras personId and orderCode, or the ID number's orders on a date between two stations (extras
 * date, startStation, endStation as booking codes).
 */
public class TrainBookResultWebActivity extends BaseActivity {
    public static final String QUERY_URL = "https://www.railway.gov.tw/tra-tip-web/tip/tip001/tip123/query";
    public TrainRecaptchaBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TrainRecaptchaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ThemeHelper.ThemeStyle theme = ThemeHelper.getThemeStyle(this);

        binding.appBar.setBackground(theme.createGradientDrawable());
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.train_go_to_tra);
        }
        binding.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());
        binding.hintText.setTextColor(theme.getDividerOverlay());
        binding.hintText.setText(R.string.train_book_result_web_hint);

        // appendQueryParameter encodes each value, so the ID, codes and date need no escaping
        // here.
        Uri.Builder url = Uri.parse(ServerUrl.of(QUERY_URL)).buildUpon()
                .appendQueryParameter("pid", getIntent().getStringExtra("personId"));
        // hasExtra checks presence only, so an orderCode extra set to null still takes this branch
        // and the date and station parameters are not sent.
        if (getIntent().hasExtra("orderCode")) {
            url.appendQueryParameter("orderCode", getIntent().getStringExtra("orderCode"));
        } else {
            url.appendQueryParameter("date", getIntent().getStringExtra("date"))
                    .appendQueryParameter("startStation", getIntent().getStringExtra("startStation"))
                    .appendQueryParameter("endStation", getIntent().getStringExtra("endStation"));
        }
        binding.webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links and redirects load inside this view instead of being
        // handed to a browser.
        binding.webView.setWebViewClient(new WebViewClient());
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows for any progress below 100 and hides once the page reports
                // complete.
                binding.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        binding.webView.loadUrl(url.build().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
