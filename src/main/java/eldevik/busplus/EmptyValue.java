/*
 * Singleton-style empty Element whose instances all compare equal and share one hash.
 */
package eldevik.busplus;

public final class EmptyValue extends Element {

    /**
     * A static instance of the {@link EmptyValue}.
     */
    public static final EmptyValue INSTANCE = new EmptyValue();

    @Deprecated()
    public EmptyValue() {
    }

    @Override
    public boolean equals(Object other) {
        // Any EmptyValue equals any other, including separately constructed ones.
        return this == other || other instanceof EmptyValue;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps hashCode consistent with equals for every instance.
        return EmptyValue.class.hashCode();
    }

}
