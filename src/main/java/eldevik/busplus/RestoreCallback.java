package eldevik.busplus;

import org.json.JSONArray;

/**
 * The backup kept on the server: its collections as backed up (empty when there is none), or a
 * failure.
 */
public class RestoreCallback {
    public void onSuccess(JSONArray collections) {
    }

    /**
     * This method is named onFail, unlike the onFailure of the other callbacks, and an override
     * must use that name.
     */
    public void onFail() {
    }
}
