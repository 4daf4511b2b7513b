// Stand-in for an internal type of the Play Core library's zip reading (com.google.android.play:core,
// obfuscated) that the tree's copies of its ZipEntryParser and ZipLocalEntryStream name ByteReader: little-endian reads of the unsigned fields of a zip header.
package eldevik.busplus;

public final class ByteReader {
    public static long readUnsignedInt(byte[] bytes, int offset) {
        return (readUnsignedShort(bytes, offset + 2) << 16 | readUnsignedShort(bytes, offset)) & 0xffffffffL;
    }

    public static int readUnsignedShort(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8;
    }
}
