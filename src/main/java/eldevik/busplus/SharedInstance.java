/*
 * Holds one SharedService, created when this class loads, returned by getInstance.
 */
package eldevik.busplus;

public final class SharedInstance {
    public static final SharedService instance = new SharedService();

    public static SharedService getInstance() {
        return instance;
    }
}
