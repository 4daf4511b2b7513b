// Stand-in for the Code 93 symbol table of zxing core (Code93Reader.CHARACTER_ENCODINGS), which the jar
// keeps package-private: read once from the served zxing class, so Code93Writer draws zxing's own patterns.
package eldevik.busplus;

import com.google.zxing.oned.Code93Reader;

import java.lang.reflect.Field;

public final class BarcodePatterns {
    public static final int[] CHARACTER_ENCODINGS = readEncodings();

    public static int[] readEncodings() {
        try {
            Field field = Code93Reader.class.getDeclaredField("CHARACTER_ENCODINGS");
            field.setAccessible(true);
            return ((int[]) field.get(null)).clone();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
