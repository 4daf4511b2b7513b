/*
 * Appends comma-separated question marks: for example, a count of 3 appends "?,?,?", and a count
 * of zero or less appends nothing.
 */
package eldevik.busplus;

public class PlaceholderUtils {
    public static final String[] EMPTY_ARGS = {};

    public static void appendPlaceholders(StringBuilder buffer, int count) {
        for (int index = 0; index < count; index++) {
            buffer.append("?");
            if (index < count - 1) {
                buffer.append(",");
            }
        }
    }

    public static StringBuilder newBuilder() {
        return new StringBuilder();
    }
}
