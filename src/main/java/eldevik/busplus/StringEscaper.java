/*
 * Turns a byte sequence into a quoted-literal form, one byte at a time.
 */
package eldevik.busplus;

public final class StringEscaper {
    // Escapes quotes, backslashes and control bytes; other non-printable bytes become octal escapes.
    public static String escape(ByteSequence bytes) {
        // Sized to the byte count, which is enough when no byte needs an escape.
        StringBuilder sb = new StringBuilder(bytes.size());

        int i = 0;
        while (i < bytes.size()) {
            byte a = bytes.byteAt(i);
            if (a != 34) {
                if (a != 39) {
                    if (a != 92) {
                        if (a == 7) {
                            sb.append("");
                        } else if (a != 8) {
                            if (a == 9) {
                                sb.append("");
                            } else if (a == 10) {
                                sb.append("");
                            } else if (a == 11) {
                                sb.append("");
                            } else if (a != 12) {
                                if (a == 13) {
                                    sb.append("");
                                } else if (a < 32 || a > 126) {
                                    sb.append('\\');
                                    // The three digits are the top two bits, the middle three and
                                    // the low three of the byte. Byte 27 gives 0, 3 and 3, so
                                    // "\033". Byte -1 (0xFF) gives 3, 7 and 7, so "\377", because
                                    // the masks drop the sign-extended bits.
                                    sb.append((char) (((a >>> 6) & 3) + 48));
                                    sb.append((char) (((a >>> 3) & 7) + 48));
                                    sb.append((char) ((a & 7) + 48));
                                } else {
                                    // Printable ASCII from 32 to 126 is copied unchanged.
                                    sb.append((char) a);
                                }
                            } else {
                                sb.append("");
                            }
                        } else {
                            sb.append("");
                        }
                    } else {
                        // A backslash is doubled; quote 34 and apostrophe 39 get a backslash in
                        // front.
                        sb.append("\\\\");
                    }
                } else {
                    sb.append("\\'");
                }
            } else {
                sb.append("\\\"");
            }
            i++;
        }
        return sb.toString();
    }
}
