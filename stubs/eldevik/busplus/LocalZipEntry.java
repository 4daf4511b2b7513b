// Stand-in for an internal type of the Play Core library's zip reading (com.google.android.play:core,
// obfuscated) that the tree's copies of its ZipEntryParser and ZipLocalEntryStream name LocalZipEntry: a header that ZipEntryParser built from the bytes it read.
package eldevik.busplus;

public class LocalZipEntry extends ZipEntryHeader {
    public LocalZipEntry(String name, long compressedSize, int compressionMethod, boolean partial,
            boolean invalidHeader, byte[] headerBytes) {
        super(name, compressedSize, compressionMethod, partial, invalidHeader, headerBytes);
    }
}
