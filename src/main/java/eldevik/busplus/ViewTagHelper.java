/*
 * Stores TagData on a view under the key ViewTagIds.tagKey.
 */
package eldevik.busplus;

import android.view.View;

public class ViewTagHelper {
    public static void bindTag(View view, TagData data) {
        view.setTag(ViewTagIds.tagKey, data);
    }
}
