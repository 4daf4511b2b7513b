/*
 * Puts the session cookie from the intent on the reCAPTCHA page's URL, loads that page in a web
 * view and exposes a bridge object named recaptcha to its scripts. When the page calls the
 * bridge's onToken, the token is passed to the UI thread, returned as the result extra, and the
 * screen closes. Leaving by the back or up button returns without a token.
 */
package eldevik.busplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import eldevik.busplus.BaseActivity;
import eldevik.busplus.R;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.TrainApi;
import eldevik.busplus.TrainRecaptchaBinding;

/**
 * The booking service's reCAPTCHA check of a session (extras cookie, csrfToken, completeToken) in a
 * web page; the token the page hands over once passed comes back as recaptchaToken.
 */
public class TrainRecaptchaActivity extends BaseActivity {
    public TrainRecaptchaBinding binding;
    public ThemeHelper.ThemeStyle theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TrainRecaptchaBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        theme = ThemeHelper.getThemeStyle(this);

        binding.appBar.setBackground(theme.createGradientDrawable());
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.train_recaptcha_title);
        }
        binding.getRoot().setBackgroundColor(theme.getPrimaryDarkAlt());
        binding.hintText.setTextColor(theme.getDividerOverlay());

        String url = TrainApi.recaptchaUrl(getIntent().getStringExtra("csrfToken"), getIntent().getStringExtra("completeToken"));
        // The page belongs to the booking session, which its cookie names.
        CookieManager.getInstance().setCookie(url, getIntent().getStringExtra("cookie"));
        binding.webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loading so scripts on the first page can find the recaptcha object;
        // only its @JavascriptInterface methods are callable from the page.
        binding.webView.addJavascriptInterface(new RecaptchaBridge(), "recaptcha");
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                binding.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        binding.webView.loadUrl(url);
    }

    /**
     * Called by the page once the check is passed.
     */
    public final void onToken(String token) {
        Intent data = new Intent();
        data.putExtra("recaptchaToken", token);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class RecaptchaBridge {
        @JavascriptInterface
        public void onToken(String token) {
            // The web view calls interface methods on its own background thread, so setting the
            // result and finishing are posted to the UI thread.
            runOnUiThread(() -> TrainRecaptchaActivity.this.onToken(token));
        }
    }
}
