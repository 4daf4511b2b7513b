/*
 * Shared Provider instance that adds no members of its own.
 */
package eldevik.busplus;

public final class NoOpProvider implements Provider {
    public static final Provider instance = new NoOpProvider();
}
