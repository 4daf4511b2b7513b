package eldevik.busplus;

import java.util.Arrays;

/**
 * Collects one local file header across arbitrarily split input chunks. position counts bytes held
 * in buffer and only grows until reset.
 */
public final class ZipEntryParser {
    public int position;
    public long signature;
    public long compressedSize;
    public int fileNameLength;
    public int dataOffset;
    public int compressionMethod;
    public boolean invalidHeader;
    public String fileName;
    public byte[] buffer = new byte[4096];

    public ZipEntryParser() {
        reset();
    }

    /**
     * Consumes a chunk of data from an input buffer.
     * <p>
     * Bytes are copied into {@link #buffer} until the 30-byte local file header and the file name and extra
     * field that follow it have been read.
     *
     * @param data     Input buffer with ZIP file downloaded bytes.
     * @param position the offset of the first byte to read in the data parameter.
     * @param len      the amount of data to read from data.
     * @return -1 if the zip header couldnt be read, total number of consumed bytes from data otherwise
     */
    public final int consume(final byte[] data, final int position, final int len) {

        final int headerConsumed = fillBuffer(30, data, position, len);
        // On -1 the available bytes were still copied and position advanced, so the next call must
        // pass the following bytes, not resend these.
        if (headerConsumed == -1) {
            return -1;
        }

        // The fields are parsed only once per entry, when the 30 fixed bytes first become
        // complete.
        if (signature == -1) {
            signature = ByteReader.readUnsignedInt(buffer, 0);
            // 67324752 is the local file header signature "PK\3\4"
            if (signature == 67324752L) {
                // it is a normal file header
                invalidHeader = false;
                // ZIP local header offsets: method at 8, compressed size at 18, name length at 26,
                // extra length at 28, all little-endian.
                compressedSize = ByteReader.readUnsignedInt(buffer, 18);
                compressionMethod = ByteReader.readUnsignedShort(buffer, 8);
                fileNameLength = ByteReader.readUnsignedShort(buffer, 26);

                final int extraLength = ByteReader.readUnsignedShort(buffer, 28);

                // Example: name 12 and extra 0 give dataOffset 42.
                dataOffset = 30 + fileNameLength + extraLength;

                int currentCapacity = buffer.length;
                if (currentCapacity < dataOffset) {
                    // buffer not large enough for the name and extra field
                    while (currentCapacity < dataOffset) {
                        // Doubling from 4096 cannot overflow. The largest dataOffset is 30 + 65535
                        // + 65535 = 131100, reached at 262144. reset keeps the grown buffer for
                        // later entries.
                        currentCapacity += currentCapacity;
                    }
                    buffer = Arrays.copyOf(buffer, currentCapacity);
                }
            } else {
                // it is not a normal file header, invalid header
                invalidHeader = true;
            }
        }
        // For an invalid header, dataOffset stays 30, so this copies nothing and returns 0.
        final int restConsumed = fillBuffer(dataOffset, data, position + headerConsumed, len - headerConsumed);

        if (restConsumed == -1) {
            return -1;
        }

        // total amount of bytes consumed from data, also if the ZIP file is malformed or has a bad format
        final int consumed = headerConsumed + restConsumed;

        // The name is set once per entry, and never for an invalid header.
        if (!invalidHeader && fileName == null) {
            // got the whole header, set the name field
            fileName = new String(buffer, 30, fileNameLength);
        }

        return consumed;
    }

    public final ZipEntryHeader buildEntry() {
        ZipEntryHeader zipEntry;
        // A partial entry keeps the parser state so more input can be consumed. A complete entry
        // resets it for the next header.
        if (position < dataOffset) {
            // header not read completely yet
            zipEntry = new LocalZipEntry(fileName, compressedSize, compressionMethod, true, invalidHeader, Arrays.copyOf(buffer, position));
        } else {
            zipEntry = new LocalZipEntry(fileName, compressedSize, compressionMethod, false, invalidHeader, Arrays.copyOf(buffer, dataOffset));
            reset();
        }
        return zipEntry;
    }

    /**
     * Copies as much bytes as possible to the header buffer from the input buffer.
     *
     * @param targetPosition The number of bytes the header buffer should hold when this phase is complete.
     * @param b              Input buffer with ZIP local file header downloaded bytes.
     * @param offset         The offset of the first byte to be read in the data parameter.
     * @param len            The number of bytes available in the input buffer from offset.
     * @return The number of bytes read, 0 if the max position was reached or -1 if this instance has not copied all
     * the expected bytes to the header buffer.
     */
    public final int fillBuffer(final int targetPosition, final byte[] b, final int offset, final int len) {
        if (position < targetPosition) {
            // Copies no more than the target needs, so bytes past the header stay in data for the
            // caller.
            final int numBytes = Math.min(len, targetPosition - position);
            System.arraycopy(b, offset, buffer, position, numBytes);
            position += numBytes;
            if (position < targetPosition) {
                return -1;
            }
            return numBytes;
        }
        return 0;
    }

    /**
     * The ZIP entry data offset.
     *
     * @return the data offset
     */
    public final int getDataOffset() {
        return dataOffset;
    }

    /**
     * Reset all variables to the initial state.
     */
    public final void reset() {
        position = 0;
        fileNameLength = -1;
        signature = -1;
        invalidHeader = false;
        // the fixed header size until the name and extra field lengths are known
        dataOffset = 30;
        compressedSize = -1;
        compressionMethod = -1;
        fileName = null;
    }
}
