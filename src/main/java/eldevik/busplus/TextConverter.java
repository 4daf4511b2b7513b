package eldevik.busplus;

/**
 * Makes a place name from the map plain text: full-width Latin letters, digits and signs become
 * their half-width forms, and the ideographic space a plain space.
 */
public class TextConverter {

    /**
     * Only ASCII letters count; a full-width letter passes only after convert has mapped it.
     */
    public static boolean isLatinLetter(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    public String convert(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // U+3000 lies outside the FF01..FF5E block below, so it is mapped on its own.
            if (c == '\u3000') {
                c = ' ';
            } else if (c >= '\uff01' && c <= '\uff5e') {
                // FF01..FF5E sits exactly 0xFEE0 above ASCII 0x21..0x7E, so one subtraction maps
                // it; e.g. U+FF21 gives 0x41 'A'.
                c = (char) (c - 0xfee0);
            }
            builder.append(c);
        }
        return builder.toString();
    }
}
