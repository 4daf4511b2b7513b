/*
 * Reads fixed-width unsigned samples from a box's data. The constructor parses the sample width
 * and the sample count from the header, and each readSample call then advances the shared buffer
 * by one sample.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.util.ParsableByteArray;

public final class PcmSampleReader implements SampleReader {

    public final ParsableByteArray buffer;
    public final int bitsPerSample;
    public final int sampleCount;
    public int lastByte;
    public int nibbleCounter;

    public PcmSampleReader(LeafBox header) {
        buffer = header.data;
        buffer.setPosition(12);
        // Only the low 8 bits of the int at offset 12 give the width; the count is the next 4
        // bytes.
        bitsPerSample = buffer.readInt() & 0xFF;
        sampleCount = buffer.readInt();
    }

    @Override
    public final int readSample() {
        if (bitsPerSample == 8) {
            return buffer.readUnsignedByte();
        } else if (bitsPerSample == 16) {
            return buffer.readUnsignedShort();
        } else {
            // Four bits per value: two values share one byte, high nibble first.
            if (nibbleCounter++ % 2 == 0) {
                lastByte = buffer.readUnsignedByte();
                return (lastByte & 0xF0) >> 4;
            } else {
                return lastByte & 0x0F;
            }
        }
    }

    @Override
    public final int getSampleCount() {
        return sampleCount;
    }

    @Override
    public final boolean isCompressed() {
        return false;
    }
}
