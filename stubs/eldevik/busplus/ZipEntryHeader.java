// Stand-in for an internal type of the Play Core library's zip reading (com.google.android.play:core,
// obfuscated) that the tree's copies of its ZipEntryParser and ZipLocalEntryStream name ZipEntryHeader: one local file header read from a zip stream: its name, compressed size and method, whether it was
// read only in part, whether the signature was not a local header (the central directory begins) and its bytes.
package eldevik.busplus;

public abstract class ZipEntryHeader {
    public final String name;
    public final long compressedSize;
    public final int compressionMethod;
    public final boolean partial;
    public final boolean invalidHeader;
    public final byte[] headerBytes;

    public ZipEntryHeader(String name, long compressedSize, int compressionMethod, boolean partial,
            boolean invalidHeader, byte[] headerBytes) {
        this.name = name;
        this.compressedSize = compressedSize;
        this.compressionMethod = compressionMethod;
        this.partial = partial;
        this.invalidHeader = invalidHeader;
        this.headerBytes = headerBytes;
    }

    public long getCompressedSize() {
        return compressedSize;
    }

    public boolean isCentralDirectory() {
        return invalidHeader;
    }
}
