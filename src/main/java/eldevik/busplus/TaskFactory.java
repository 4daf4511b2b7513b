/*
 * A factory that builds a PlatformOpenHelper from the configuration's context, name, callback and
 * no-backup-directory setting.
 */
package eldevik.busplus;

public final class TaskFactory implements DatabaseOpenHelper.Factory {
    @Override
    public DatabaseOpenHelper create(DatabaseOpenHelper.Configuration params) {
        return new PlatformOpenHelper(params.context, params.name, params.callback, params.noBackupDirectory);
    }
}
