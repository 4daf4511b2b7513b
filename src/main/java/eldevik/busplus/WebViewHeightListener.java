/*
 * Handles a message carrying a "height" value and applies it as the web view's content height,
 * requesting layout only when the height changes.
 */
package eldevik.busplus;

import android.text.TextUtils;

import java.util.Map;

public final class WebViewHeightListener implements MessageHandler {
    public final AdWebView webView;

    public WebViewHeightListener(AdWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void handle(Object object, Map map) {
        AdWebViewInterface adWebViewInterface = (AdWebViewInterface) object;
        int parseInt;
        // A null map, or a missing or empty height, leaves the view untouched.
        if (map != null) {
            String str = (String) map.get("height");
            if (!TextUtils.isEmpty(str)) {
                try {
                    // A non-numeric height throws NumberFormatException, which the catch logs as a
                    // warning without changing the view.
                    parseInt = Integer.parseInt(str);
                    // The comparison and update happen under the view's lock. Example: "250" with
                    // a current height of 200 sets 250 and requests layout, while a second "250"
                    // does nothing.
                    synchronized (this.webView) {
                        if (AdWebView.getContentHeight(this.webView) != parseInt) {
                            AdWebView.setContentHeight(this.webView, parseInt);
                            this.webView.requestLayout();
                        }
                    }
                } catch (Exception e) {
                    AdLogger.warn("Exception occurred while getting webview content height", e);
                }
            }
        }
    }
}
