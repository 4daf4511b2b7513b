/*
 * A flag whose string value is turned into a Boolean by matching it against the true and false
 * patterns. The default value is passed on to the Flag superclass.
 */
package eldevik.busplus;

public final class BooleanFlagField extends Flag {
    public BooleanFlagField(FlagContext context, String key, Boolean defaultValue, boolean ignored) {
        super(context, key, defaultValue, true, null);
    }

    @Override
    public final Object parse(Object value) {
        if (BooleanPatterns.TRUE_PATTERN.matcher((CharSequence) value).matches()) {
            return Boolean.TRUE;
        }
        if (BooleanPatterns.FALSE_PATTERN.matcher((CharSequence) value).matches()) {
            return Boolean.FALSE;
        }
        String key = super.getName();
        StringBuilder sb = new StringBuilder(String.valueOf(key).length() + 28 + String.valueOf((String) value).length());
        sb.append("Invalid boolean value for ").append(key).append(": ").append((String) value);
        return null;
    }
}
