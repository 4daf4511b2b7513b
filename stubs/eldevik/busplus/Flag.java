// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a named feature flag
// with its default value.
package eldevik.busplus;

public final class Flag<T> {
    public final String name;
    public final T defaultValue;

    public Flag(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
