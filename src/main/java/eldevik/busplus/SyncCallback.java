package eldevik.busplus;

/**
 * Hears how a backup or a restore of the collections went (CollectionSyncHelper): restore failed
 * or done, the backup differs from or equals the local collections, an error to show, backup
 * failed or done.
 */
public interface SyncCallback {

    void onRestoreFailed();

    void onRestoreSuccess();

    /**
     * Comparing the backup with the local collections ends in onDifferentFromLocal or
     * onSameAsLocal.
     */
    void onDifferentFromLocal();

    void onSameAsLocal();

    void onError(int errorMessage);

    void onBackupFailed();

    void onBackupSuccess();
}
