/*
 * Two boolean status queries: isAvailable and isLoaded.
 */
package eldevik.busplus;

public interface StatusFlags {
    boolean isAvailable();

    boolean isLoaded();
}
