/*
 * Contract for a web view wrapper: attach a view, send messages or named events, report readiness,
 * destroy.
 */
package eldevik.busplus;

import android.view.View;

import java.util.Map;

public interface WebViewBridge {
    void attachView(View view);

    void destroy();

    WebViewHolder getWebViewHolder();

    boolean isReady();

    void sendEvent(String name, Map<String, String> data, int dataType);

    void sendMessage(String message);

}
