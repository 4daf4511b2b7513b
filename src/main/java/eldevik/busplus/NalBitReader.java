/*
 * Reads bits, most significant first, from a NAL unit held in data, from offset up to limit. It
 * skips emulation prevention bytes, which are 0x03 bytes that follow two zero bytes. The cursor is
 * bytePos plus a bitOffset from 0 to 7. Every read or skip moves it forward and then checks that
 * it stays below limit; it may rest exactly on limit only at a byte boundary. The Exp-Golomb
 * decoders build on readBoolean and readBits.
 */
package eldevik.busplus;

import com.google.android.exoplayer2.util.Assertions;

public final class NalBitReader {

    public final byte[] data;
    public final int limit;

    public int bitOffset;
    public int bytePos;

    public NalBitReader(byte[] data, int offset, int limit) {
        this.data = data;
        this.bytePos = offset;
        this.limit = limit;
        this.bitOffset = 0;
        assertValidState();
    }

    public final void skipBits(int numBits) {
        int oldBytePos = bytePos;
        // The skip is split into whole bytes and leftover bits. For example, 13 bits from offset 6
        // adds 1 byte and 5 bits, giving offset 11, which carries into one more byte and leaves
        // offset 3.
        bytePos += numBits >> 3;
        bitOffset += numBits & 7;
        if (bitOffset > 7) {
            bytePos++;
            bitOffset -= 8;
        }
        // Each byte newly stepped over is checked. Every escape found pushes bytePos one further,
        // and i moves three ahead in all, because the next possible escape needs two fresh zero
        // bytes first.
        for (int i = oldBytePos + 1; i <= bytePos; i++) {
            if (isEmulationPreventionByte(i)) {
                // Skip the emulation prevention byte.
                bytePos++;
                i += 2;
            }
        }
        assertValidState();
    }

    public final boolean readBoolean() {
        return readBits(1) == 1;
    }

    public final int readBits(int numBits) {
        int returnValue = 0;
        int wholeBytes = numBits >> 3;
        // Read whole bytes.
        for (int i = 0; i < wholeBytes; i++) {
            // This is the byte after bytePos, jumping over an emulation prevention byte if one
            // comes next.
            int byteIndex = isEmulationPreventionByte(bytePos + 1) ? bytePos + 2 : bytePos + 1;
            int byteVal;
            if (bitOffset != 0) {
                // When unaligned, a byte is made from the low 8 - bitOffset bits of the current
                // byte and the high bitOffset bits of the next; the & 0xFF below drops the
                // shifted-out high bits.
                byteVal = (((data[bytePos] & 0xFF) << bitOffset)
                        | ((data[byteIndex] & 0xFF) >>> (8 - bitOffset)));
            } else {
                byteVal = data[bytePos];
            }
            numBits -= 8;
            // Whole bytes fill the result from the top, because numBits is reduced before the
            // shift. For example, a 12-bit read places its first byte at shift 4, leaving 4 bits
            // for the tail.
            returnValue |= (byteVal & 0xFF) << numBits;
            bytePos = byteIndex;
        }
        if (numBits > 0) {
            int nextBit = bitOffset + numBits;
            // This mask keeps numBits low bits; for example, 3 bits gives 0x07.
            byte writeMask = (byte) (0xFF >> (8 - numBits));
            int byteIndex = isEmulationPreventionByte(bytePos + 1) ? bytePos + 2 : bytePos + 1;
            // The tail crosses into the next byte. For example, bitOffset 6 and 3 bits give
            // nextBit 9: the current byte is shifted left 1, the next byte right 7, the result is
            // masked with 0x07, and the offset becomes 1.
            if (nextBit > 8) {
                // Combine the remaining bits of the current byte with the leading bits of the next one.
                returnValue |= ((((data[bytePos] & 0xFF) << (nextBit - 8)
                        | ((data[byteIndex] & 0xFF) >> (16 - nextBit)))) & writeMask);
                bytePos = byteIndex;
            } else {
                // Read just the last bits.
                returnValue |= ((data[bytePos] & 0xFF) >> (8 - nextBit)) & writeMask;
                // A read that ends exactly at a byte's end moves on to the next byte, so bitOffset
                // 0 always means the start of bytePos.
                if (nextBit == 8) {
                    bytePos = byteIndex;
                }
            }
            bitOffset = nextBit % 8;
        }
        assertValidState();
        return returnValue;
    }

    public final int readExpGolombCodedNum() {
        return readUnsignedExpGolomb();
    }

    public final int readSignedExpGolomb() {
        int unsignedValue = readUnsignedExpGolomb();
        // Maps codes 0, 1, 2, 3, 4 to 0, 1, -1, 2, -2, with odd codes positive and even codes
        // negative.
        return ((unsignedValue % 2 == 0 ? -1 : 1) * ((unsignedValue + 1) / 2));
    }

    public final int readUnsignedExpGolomb() {
        int leadingZeros = 0;
        // Counts zero bits up to and including the first 1 bit. For example, 00101 has two zeros,
        // then reads the bits 01, giving (1 << 2) - 1 + 1 = 4.
        while (!readBoolean()) {
            leadingZeros++;
        }
        return (1 << leadingZeros) - 1 + (leadingZeros > 0 ? readBits(leadingZeros) : 0);
    }

    public final boolean isEmulationPreventionByte(int index) {
        // index must be at least 2 so the two bytes before it can be read, and below limit so no
        // byte past the unit is inspected.
        return 2 <= index && index < limit && data[index] == 3 && data[index - 2] == 0
                && data[index - 1] == 0;
    }

    public final void assertValidState() {
        Assertions.checkState(bytePos >= 0 && (bitOffset >= 0 && bitOffset < 8)
                && (bytePos < limit || (bytePos == limit && bitOffset == 0)));
    }

}
