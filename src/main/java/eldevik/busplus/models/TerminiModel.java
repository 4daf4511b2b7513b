/*
 * Extends the stop collection entry with a collected flag, an int seq and distance, and a backSeq
 * that starts at -1.
 */
package eldevik.busplus.models;

public class TerminiModel extends BusStopCollectionModel {
    public boolean isCollected;
    public int seq;
    public int distance;
    public int backSeq = -1;
}
