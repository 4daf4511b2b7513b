package eldevik.busplus;

/**
 * Hears how a backup or a restore of the collections went (CollectionSyncHelper): restore failed
 * or done, the backup differs from the local collections, an error to show, backup failed or done,
 * and the user signed out.
 */
public interface SyncCallback {

    void onSyncStarted();

    void onRestoreCompleted();

    void onSyncComplete();

    void onSyncError(int errorMessage);

    void onBackupStarted();

    void onBackupSuccess();

    void onSignOut();
}
