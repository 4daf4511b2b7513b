package eldevik.busplus;

import eldevik.busplus.models.CollectionStatusModel;

/**
 * The backup on the server: its status (last backup date, number of collections) after an upload
 * or a status check, or a failure.
 */
public class BackupCallback {
    /**
     * Both methods are empty, so a caller overrides only what it needs.
     */
    public void onSuccess(CollectionStatusModel status) {
    }

    public void onFail() {
    }
}
