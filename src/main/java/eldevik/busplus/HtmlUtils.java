/*
 * Converts an HTML string into styled text using the platform's legacy parsing mode.
 */
package eldevik.busplus;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
