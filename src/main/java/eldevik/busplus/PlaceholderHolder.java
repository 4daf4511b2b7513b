/*
 * An empty final class with no members or behavior.
 */
package eldevik.busplus;

public final class PlaceholderHolder {
}
