package eldevik.busplus;

/**
 * The area of a point: the source that found it (Geocoder's type) and the area id, empty when none
 * was found.
 */
public interface GeocodeCallback {
    /**
     * type identifies which source answered; test areaId for emptiness before using it.
     */
    void completed(int type, String areaId);
}
