/*
 * Stores sample bytes in a chain of 65536-byte segments whose backing memory comes from the
 * allocator, and reads them back into sample buffers. Writers call writeFromInput or
 * writeFromBuffer. Each step runs preAppend, which gives the write segment memory and links the
 * next segment, and then postAppend, which advances totalBytesWritten. Readers locate bytes by
 * absolute position through findSegment. readToBuffer advances readSegment, while peekToBuffer
 * does not. discardDownstreamTo frees the leading segments that have been consumed, and reset
 * returns every allocation and starts again at position 0.
 */
package eldevik.busplus;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class SampleDataQueue {
    public final kr6 allocator;
    public final r72 scratch;
    /**
     * Segment where searches for the next read begin. readToBuffer moves it forward and rewind
     * moves it back to firstSegment.
     */
    public kp6 readSegment;
    public kp6 writeSegment;
    public long totalBytesWritten;
    /**
     * Oldest segment still held. discardDownstreamTo moves it forward.
     */
    public kp6 firstSegment;

    /**
     * Starts with a single segment that has no memory yet, covering positions 0 to 65536. It
     * serves as the first, read and write segment at once.
     */
    public SampleDataQueue(kr6 allocator, byte[] unused) {
        this.allocator = allocator;
        this.scratch = new r72(32);
        kp6 segment = new kp6(0L, 65536);
        this.firstSegment = segment;
        this.readSegment = segment;
        this.writeSegment = segment;
    }

    // Reads the optional encryption header and supplemental data, then the sample data itself.
    public static kp6 readSampleData(kp6 start, k02 buffer, op6 extras, r72 scratch) {
        kp6 current;
        // The encryption header starts at extras.b with one signal byte. Its top bit marks
        // subsample encryption and its low seven bits give the IV size; for example, 0x88 means
        // subsamples with an 8-byte IV.
        if (buffer.j()) {
            long offset = extras.b;
            scratch.i(1);
            kp6 afterSignal = copyToArray(start, offset, scratch.q(), 1);
            long position = offset + 1L;
            byte signalByte = scratch.q()[0];
            int subsampleEncryption = signalByte & 0x80;
            int ivSize = signalByte & 0x7f;
            kx1 cryptoInfo = buffer.b;
            byte[] iv = cryptoInfo.a;
            // The IV array is kept at 16 bytes and zero-filled before reuse, so a shorter IV, such
            // as an 8-byte one, leaves the tail zero.
            if (iv == null) {
                cryptoInfo.a = new byte[16];
            } else {
                Arrays.fill(iv, (byte) 0);
            }
            current = copyToArray(afterSignal, position, cryptoInfo.a, ivSize);
            position += ivSize;
            int subsampleCount;
            if (subsampleEncryption != 0) {
                scratch.i(2);
                current = copyToArray(current, position, scratch.q(), 2);
                position += 2L;
                // With subsample encryption, a two-byte subsample count follows the IV. Otherwise
                // the whole sample is treated as one subsample.
                subsampleCount = scratch.w();
            } else {
                subsampleCount = 1;
            }
            int[] clearSizes = cryptoInfo.c;
            if (clearSizes == null || clearSizes.length < subsampleCount) {
                clearSizes = new int[subsampleCount];
            }
            int[] encryptedSizes = cryptoInfo.d;
            if (encryptedSizes == null || encryptedSizes.length < subsampleCount) {
                encryptedSizes = new int[subsampleCount];
            }
            if (subsampleEncryption != 0) {
                // Each subsample entry takes six bytes, read per subsample as scratch.w then
                // scratch.b. Three subsamples, for example, need 18 bytes.
                int subsampleDataSize = subsampleCount * 6;
                scratch.i(subsampleDataSize);
                current = copyToArray(current, position, scratch.q(), subsampleDataSize);
                position += (long) subsampleDataSize;
                scratch.p(0);
                for (int i = 0; i < subsampleCount; i++) {
                    clearSizes[i] = scratch.w();
                    encryptedSizes[i] = scratch.b();
                }
            } else {
                clearSizes[0] = 0;
                // The single range has no clear bytes. Its encrypted size is the sample size minus
                // the header already read; for example, a 100-byte sample with a 9-byte header
                // (signal byte plus 8-byte IV) gives 91.
                encryptedSizes[0] = extras.a - (int) (position - extras.b);
            }
            rv6 cryptoData = extras.c;
            int sdkVersion = c82.a;
            cryptoInfo.a(subsampleCount, clearSizes, encryptedSizes, cryptoData.b, cryptoInfo.a, cryptoData.a, cryptoData.c, cryptoData.d);
            long sampleOffset = extras.b;
            // The header length moves from the remaining size into the offset, so extras.b now
            // points at the sample payload.
            int bytesRead = (int) (position - sampleOffset);
            extras.b = sampleOffset + bytesRead;
            extras.a -= bytesRead;
        } else {
            current = start;
        }
        kp6 result;
        // Here the data starts with a four-byte size. That many bytes go into buffer.c and the
        // rest of extras.a goes into buffer.f, which is reused when its capacity is large enough.
        // For example, with extras.a at 120 and a size of 100, 116 bytes remain after the prefix:
        // 100 go to c and 16 to f.
        if (buffer.e()) {
            scratch.i(4);
            kp6 afterSize = copyToArray(current, extras.b, scratch.q(), 4);
            int sampleSize = scratch.b();
            extras.b += 4L;
            extras.a -= 4;
            buffer.i(sampleSize);
            kp6 afterData = copyToBuffer(afterSize, extras.b, buffer.c, sampleSize);
            extras.b += (long) sampleSize;
            int remaining = extras.a - sampleSize;
            extras.a = remaining;
            ByteBuffer supplemental = buffer.f;
            if (supplemental != null && supplemental.capacity() >= remaining) {
                ((Buffer) buffer.f).clear();
            } else {
                buffer.f = ByteBuffer.allocate(remaining);
            }
            result = copyToBuffer(afterData, extras.b, buffer.f, extras.a);
        } else {
            // Otherwise the buffer is sized for every remaining byte, and all of them are copied
            // into buffer.c.
            buffer.i(extras.a);
            result = copyToBuffer(current, extras.b, buffer.c, extras.a);
        }
        return result;
    }

    /**
     * Counts the allocated segments as the whole segments from first to write, plus the write
     * segment when it has memory. With first at 0 and an allocated write segment at 131072, the
     * count is 2 + 1 = 3. All of them go back to the allocator in one call before a fresh segment
     * at 0 replaces the chain.
     */
    public final void reset() {
        kp6 first = this.firstSegment;
        if (first.c) {
            kp6 write = this.writeSegment;
            int count = (write.c ? 1 : 0) + (int) (write.a - first.a) / 65536;
            zq6[] allocations = new zq6[count];
            for (int i = 0; i < count; i++) {
                allocations[i] = first.d;
                first = first.b();
            }
            this.allocator.e(allocations);
        }
        kp6 segment = new kp6(0L, 65536);
        this.firstSegment = segment;
        this.readSegment = segment;
        this.writeSegment = segment;
        this.totalBytesWritten = 0L;
        this.allocator.f();
    }

    /**
     * Keeps the segment returned by readSampleData, where the copy ended, so the next search skips
     * earlier segments.
     */
    public final void readToBuffer(k02 buffer, op6 extras) {
        this.readSegment = readSampleData(this.readSegment, buffer, extras, this.scratch);
    }

    // Same as readToBuffer, but leaves the read position unchanged.
    public final void peekToBuffer(k02 buffer, op6 extras) {
        readSampleData(this.readSegment, buffer, extras, this.scratch);
    }

    /**
     * Copies length bytes starting at an absolute position, splitting the copy at segment ends;
     * segment.a(position) turns the position into an offset within that segment's memory. A
     * 10-byte copy from 65530 takes 6 bytes from one segment and 4 from the next. Returns the
     * segment that holds the next unread byte.
     */
    public static kp6 copyToArray(kp6 start, long position, byte[] target, int length) {
        kp6 segment = findSegment(start, position);
        int remaining = length;
        while (remaining > 0) {
            int min = Math.min(remaining, (int) (segment.b - position));
            System.arraycopy(segment.d.a, segment.a(position), target, length - remaining, min);
            remaining -= min;
            position += (long) min;
            if (position == segment.b) {
                segment = segment.e;
            }
        }
        return segment;
    }

    /**
     * Walks the segments the same way as copyToArray, but puts the bytes at the ByteBuffer's
     * current position, which advances by length.
     */
    public static kp6 copyToBuffer(kp6 start, long position, ByteBuffer target, int length) {
        kp6 segment = findSegment(start, position);
        while (length > 0) {
            int min = Math.min(length, (int) (segment.b - position));
            target.put(segment.d.a, segment.a(position), min);
            length -= min;
            position += (long) min;
            if (position == segment.b) {
                segment = segment.e;
            }
        }
        return segment;
    }

    /**
     * Searches forward only, so position must not lie before the given segment.
     */
    public static kp6 findSegment(kp6 segment, long position) {
        while (position >= segment.b) {
            segment = segment.e;
        }
        return segment;
    }

    /**
     * -1 means there is nothing to discard. Each segment ending at or before position goes back to
     * the allocator; position 70000 frees only the segment from 0 to 65536. readSegment moves
     * forward if it pointed into a freed segment.
     */
    public final void discardDownstreamTo(long position) {
        if (position != -1L) {
            kp6 first;
            while (true) {
                first = this.firstSegment;
                if (position < first.b) {
                    break;
                }
                this.allocator.d(first.d);
                this.firstSegment = this.firstSegment.b();
            }
            if (this.readSegment.a < first.a) {
                this.readSegment = first;
            }
        }
    }

    /**
     * Fills at most the rest of the current write segment, so the result may be less than length.
     * When the input signals end with -1, this method returns -1 only if allowEndOfInput is true,
     * and otherwise throws EOFException.
     */
    public final int writeFromInput(k22 input, int length, boolean allowEndOfInput) throws IOException {
        int toRead = preAppend(length);
        kp6 segment = this.writeSegment;
        int read = input.b(segment.d.a, segment.a(this.totalBytesWritten), toRead);
        if (read != -1) {
            postAppend(read);
            return read;
        } else if (allowEndOfInput) {
            return -1;
        } else {
            throw new EOFException();
        }
    }

    /**
     * Repeats preAppend and postAppend until all length bytes are copied, crossing segment ends as
     * needed.
     */
    public final void writeFromBuffer(r72 source, int length) {
        while (length > 0) {
            int toCopy = preAppend(length);
            kp6 segment = this.writeSegment;
            source.u(segment.d.a, segment.a(this.totalBytesWritten), toCopy);
            length -= toCopy;
            postAppend(toCopy);
        }
    }

    public final long getTotalBytesWritten() {
        return this.totalBytesWritten;
    }

    public final void rewind() {
        this.readSegment = this.firstSegment;
    }

    // Makes sure the write segment has an allocation and returns how many bytes fit in it.
    public final int preAppend(int length) {
        // Giving the segment memory also links a new segment without memory that starts at this
        // one's end, so postAppend always has a next segment to move to. For example, with 65000
        // bytes written, a segment ending at 65536 and a length of 1000, the method returns 536.
        kp6 segment = this.writeSegment;
        if (!segment.c) {
            zq6 allocation = this.allocator.c();
            kp6 next = new kp6(this.writeSegment.b, 65536);
            segment.d = allocation;
            segment.e = next;
            segment.c = true;
        }
        return Math.min(length, (int) (this.writeSegment.b - this.totalBytesWritten));
    }

    /**
     * writeSegment moves on exactly when the write position reaches the current segment's end.
     */
    public final void postAppend(int length) {
        long position = this.totalBytesWritten + ((long) length);
        this.totalBytesWritten = position;
        kp6 segment = this.writeSegment;
        if (position == segment.b) {
            this.writeSegment = segment.e;
        }
    }
}
