/*
 * Two boolean queries reporting whether something is ready and whether it is enabled.
 */
package eldevik.busplus;

public interface StateChecker {
    boolean isReady();

    boolean isEnabled();
}
