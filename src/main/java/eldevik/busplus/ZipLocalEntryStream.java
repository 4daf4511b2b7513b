/*
 * Reads a ZIP archive in sequence from its local file headers. getNextEntry parses the next header
 * through a ZipEntryParser. After that, read and skip expose only that entry's compressed bytes,
 * counted down in remaining. The shared buffer holds header bytes and doubles when a header's
 * variable part does not fit. Once the central directory or the end of input is reached, a flag is
 * set, and from then on getNextEntry returns only a sentinel entry.
 */
package eldevik.busplus;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class ZipLocalEntryStream extends FilterInputStream
{
    public final ZipEntryParser headerParser;
    public long remaining;
    public byte[] buffer;
    public boolean eof;
    public boolean centralDirectoryReached;

    public ZipLocalEntryStream(InputStream stream)
    {
        super(stream);
        headerParser = new ZipEntryParser();
        buffer = new byte[4096];
        eof = false;
        centralDirectoryReached = false;
    }

    public final ZipEntryHeader getNextEntry()
            throws IOException
    {
        // Skip whatever is left of the current entry's data
        if (remaining > 0L)
            while (read(buffer) != -1)
                ;
        // After either flag is set, every call returns a new entry built from null, -1 and false
        // values.
        if (eof || centralDirectoryReached)
            return new ZipEntry(null, -1L, -1, false, false, null);
        // 30 is the length of the fixed part of a local file header; on a short read, the bytes
        // that did arrive still go to the parser, and the partial entry it builds is returned.
        if (!fillBuffer(30))
        {
            eof = true;
            return headerParser.buildEntry();
        }
        ZipEntryHeader header = headerParser.buildEntry();
        if (header.isCentralDirectory())
        {
            centralDirectoryReached = true;
            return header;
        }
        if (header.getCompressedSize() == 0xffffffffL)
            throw new LargeZipException("Files bigger than 4GiB are not supported.");
        // The rest of the header is the data offset minus the 30 fixed bytes already consumed.
        int remainingSize = headerParser.getDataOffset() - 30;
        if (remainingSize > buffer.length)
        {
            int newBufferLength;
            // Doubles from the current length until the rest of the header fits: with 4096 and
            // 10000 bytes needed, 8192 is too small and 16384 is used.
            for (newBufferLength = buffer.length + buffer.length; newBufferLength < remainingSize; newBufferLength += newBufferLength);
            buffer = Arrays.copyOf(buffer, newBufferLength);
        }
        if (!fillBuffer(remainingSize))
        {
            eof = true;
            return headerParser.buildEntry();
        } else
        {
            ZipEntryHeader entry = headerParser.buildEntry();
            // remaining is set only once the whole header has been read, which makes read and skip
            // return this entry's bytes.
            remaining = entry.getCompressedSize();
            return entry;
        }
    }

    public final int readAtMost(byte b[], int off, int len)
            throws IOException
    {
        // Clamping -1 to 0 lets callers treat end of input and an empty read alike, which ends the
        // fillBuffer loop.
        return Math.max(0, super.read(b, off, len));
    }

    // Reads the given number of bytes into the buffer (retrying on short reads) and hands them to the parser
    public final boolean fillBuffer(int length)
            throws IOException
    {
        int read = 0;
        int n;
        while (read < length && (n = readAtMost(buffer, read, length - read)) > 0)
            read += n;
        if (read != length)
        {
            headerParser.consume(buffer, 0, read);
            return false;
        }
        headerParser.consume(buffer, 0, length);
        return true;
    }

    @Override
    public final int read()
            throws IOException
    {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        // Both the end of the entry (-1) and an empty read (0) come back as -1.
        return n <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public final long skip(long n)
            throws IOException
    {
        // The request is capped at remaining, so a skip never runs into the next header.
        if (remaining <= 0L || eof || n <= 0L)
            return 0L;
        long skipped = super.skip(Math.min(remaining, n));
        remaining -= skipped;
        return skipped;
    }

    @Override
    public final int read(byte b[])
            throws IOException
    {
        return read(b, 0, b.length);
    }

    @Override
    public final int read(byte b[], int off, int len)
            throws IOException
    {
        if (remaining <= 0L || eof)
            return -1;
        if (len == 0)
            return 0;
        // Capping at remaining keeps reads inside the current entry; the cast cannot overflow
        // because the result is at most len.
        int maxLength = (int) Math.min(remaining, len);
        int bytesRead = readAtMost(b, off, maxLength);
        remaining -= bytesRead;
        // An empty underlying read marks the stream ended; this call returns 0 and later calls
        // return -1.
        if (bytesRead == 0)
        {
            eof = true;
            return 0;
        } else
        {
            return bytesRead;
        }
    }

    public final long getRemaining()
    {
        return remaining;
    }

    public final boolean isCentralDirectoryReached()
    {
        return centralDirectoryReached;
    }

    public final boolean isEof()
    {
        return eof;
    }
}
