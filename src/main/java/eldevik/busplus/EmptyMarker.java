/*
 * Declares a final class with no fields or methods, which nothing can subclass.
 */
package eldevik.busplus;

public final class EmptyMarker {
}
