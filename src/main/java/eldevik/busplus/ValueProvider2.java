/*
 * Exposes one accessor that returns an AdResult to callers.
 */
package eldevik.busplus;

public interface ValueProvider2 {

    AdResult getResult();

}
