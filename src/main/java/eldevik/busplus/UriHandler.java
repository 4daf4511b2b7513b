/*
 * Callback that receives a Uri to act on.
 */
package eldevik.busplus;

import android.net.Uri;

public interface UriHandler {
    void handleUri(Uri uri);
}
