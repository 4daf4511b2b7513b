/*
 * Treats an int as valid exactly when EnumLookup.fromValue returns non-null for it.
 */
package eldevik.busplus;

public final class EnumVerifier implements EnumVerifierBase {
    public static final EnumVerifierBase INSTANCE = new EnumVerifier();

    @Override
    public final boolean isValid(int number) {
        return EnumLookup.fromValue(number) != null;
    }
}
