// Stand-in for an internal type of the Play Core library's zip reading (com.google.android.play:core,
// obfuscated) that the tree's copies of its ZipEntryParser and ZipLocalEntryStream name ZipEntry: the empty header ZipLocalEntryStream answers once the stream has ended.
package eldevik.busplus;

public class ZipEntry extends ZipEntryHeader {
    public ZipEntry(String name, long compressedSize, int compressionMethod, boolean partial,
            boolean invalidHeader, byte[] headerBytes) {
        super(name, compressedSize, compressionMethod, partial, invalidHeader, headerBytes);
    }
}
