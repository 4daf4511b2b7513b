/*
 * String-defaulted flag whose convert returns its input unchanged; the constructor ignores its
 * boolean argument and passes true.
 */
package eldevik.busplus;

public final class IdentityConverter extends Flag {
    public IdentityConverter(FlagContext context, String key, String defaultValue, boolean ignored) {
        super(context, key, defaultValue, true, null);
    }

    @Override
    public final Object convert(Object v) {
        return v;
    }
}
