package eldevik.busplus;

/**
 * A function that may throw a checked exception.
 */
public interface ThrowingFunction<I, O> {
    /**
     * Checked exceptions reach the caller, which must handle or declare them.
     */
    O apply(I input) throws Exception;
}
