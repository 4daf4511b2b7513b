package eldevik.busplus;

/**
 * A route's line as the backend sends it: an encoded polyline.
 */
public class MapPolyline {
    /**
     * Each point is a delta from the one before, so decode the whole string.
     */
    public String encodedPolyline;
}
