/*
 * A plain holder for a last-backup date string and an item count; it is not a LitePal entity.
 */
package eldevik.busplus.models;

public class CollectionStatusModel {
    public String lastBackupDate;
    public int amount;
}
