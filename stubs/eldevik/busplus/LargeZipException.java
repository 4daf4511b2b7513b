// Stand-in for an internal type of the Play Core library's zip reading (com.google.android.play:core,
// obfuscated) that the tree's copies of its ZipEntryParser and ZipLocalEntryStream name LargeZipException: the error for an entry too big for a 32-bit size.
package eldevik.busplus;

import java.io.IOException;

public class LargeZipException extends IOException {
    public LargeZipException(String message) {
        super(message);
    }
}
