package eldevik.busplus;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * {@link ReadableSource} that passes upstream data through in chunks of {@code blockSize} bytes. After
 * each chunk it reads a metadata block whose length, in units of 16 bytes, is given by a leading byte;
 * such blocks, with trailing zero bytes trimmed, go to the sink.
 */
public final class ZeroTrimDataSource implements DataSource {

    public final int blockSize;
    public final BlockSink sink;
    public final byte[] singleByte;
    public final DataSource upstream;
    public int remaining;

    /**
     * Creates a new data source that wraps the specified {@code upstream} data source.
     *
     * @param upstream Upstream {@link ReadableSource} to read from.
     * @param blockSize Number of data bytes between metadata blocks. Must be greater than zero.
     * @param sink Receives the trimmed metadata blocks in the order they appear in {@code upstream}.
     */
    public ZeroTrimDataSource(DataSource upstream, int blockSize, BlockSink sink) {
        Assertions.checkArgument(blockSize > 0);

        this.upstream = upstream;
        this.blockSize = blockSize;
        this.sink = sink;
        singleByte = new byte[1];
        remaining = blockSize;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int remaining = this.remaining;
        if (remaining == 0) {
            if (upstream.read(singleByte, 0, 1) == -1) {
                return -1;
            }

            int blockBytes = (singleByte[0] & 0xff) << 4;

            if (blockBytes != 0) {
                byte[] block = new byte[blockBytes];
                int position = 0;
                for (int readBytes = 0, left = blockBytes; left > 0; left -= readBytes) {
                    readBytes = upstream.read(block, position, left);

                    if (readBytes == -1) {
                        return -1;
                    }
                    position += readBytes;
                }

                while (blockBytes > 0 && block[blockBytes - 1] == 0)
                    blockBytes--;

                if (blockBytes > 0) {
                    sink.onBlock(new ParsableByteArray(block, blockBytes));
                }
            }

            remaining = blockSize;
            this.remaining = remaining;
        }

        int bytesRead = upstream.read(buffer, offset, Math.min(remaining, length));
        if (bytesRead != -1) {
            remaining = this.remaining;
            this.remaining = remaining - bytesRead;
        }

        return bytesRead;
    }

    @Override
    public final long open(DataSpec dataSpec) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public final Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        Objects.requireNonNull(transferListener);
        upstream.addTransferListener(transferListener);
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException();
    }
}
