package eldevik.busplus;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/**
 * Turns on JavaScript for the given web view if needed, then configures it.
 */
public final class JsEnabledWebView extends WebViewBase {
  @SuppressLint("SetJavaScriptEnabled")
  public JsEnabledWebView(WebView parent) {
    super();
    // The setting is written only when it is off; configure always runs with JavaScript on.
    if (!parent.getSettings().getJavaScriptEnabled()) {
      parent.getSettings().setJavaScriptEnabled(true);
    }
    this.configure(parent);
  }
}
