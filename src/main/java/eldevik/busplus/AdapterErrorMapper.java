/*
 * Logs "Error calling adapter: " followed by the adapter name, then returns null. The passed
 * object is cast to Throwable.
 */
package eldevik.busplus;

public final class AdapterErrorMapper implements ErrorHandlerFunction {

    public final String adapterName;

    public AdapterErrorMapper(String adapterName) {
        this.adapterName = adapterName;
    }

    @Override
    public final Object apply(Object o) {
        Throwable error = (Throwable) o;
        // String.valueOf turns a null name into "null", so only an empty name takes the branch
        // that logs the bare prefix.
        String valueOf = String.valueOf(adapterName);
        AdLogger.error(valueOf.length() != 0 ? "Error calling adapter: ".concat(valueOf)
                : new String("Error calling adapter: "));
        return null;
    }
}
