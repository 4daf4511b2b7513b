/*
 * Function that wraps a String in a StringModel, passing null through.
 */
package eldevik.busplus;

public final class StringToModelFunction implements ErrorHandlerFunction {
    public static final ErrorHandlerFunction INSTANCE = new StringToModelFunction();

    @Override
    public final Object apply(Object o) {
        String value = (String) o;
        // A null input returns null instead of a model wrapping null.
        return value == null ? null : new StringModel(value);
    }
}
