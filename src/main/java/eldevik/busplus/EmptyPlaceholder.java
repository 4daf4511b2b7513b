package eldevik.busplus;

/**
 * An empty final class with no declared fields or methods.
 */
public final class EmptyPlaceholder {
}
