/*
 * open splits one requested byte range at splitPosition into up to two ranges. It opens
 * firstSource for the part below the split and secondSource for the part from it on, then records
 * the start position. read takes bytes from firstSource until position reaches the split and then
 * continues from secondSource, so one call can fill a buffer from both.
 */
package eldevik.busplus;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A {@link ByteDataSource} that splits data into two parts. The part before the split position is read
 * from one source and the part after is read from a second source.
 */
public final class SplitDataSource implements DataSource {

    /**
     * Byte offset of the split; it comes from an int argument, so it lies within the int range.
     */
    public final long splitPosition;
    public final DataSource firstSource;
    public final DataSource secondSource;

    public Uri uri;
    public long position;
    /**
     * Null when the opened range ends at or before the split; read then treats reaching the split
     * as end of input.
     */
    public DataSpec secondDataSpec;

    /**
     * @param firstSource A data source to read the data up to the split position.
     * @param splitPosition The split position.
     * @param secondSource A data source to read the data from the split position.
     */
    public SplitDataSource(DataSource firstSource, int splitPosition, DataSource secondSource) {
        this.firstSource = firstSource;
        this.splitPosition = splitPosition;
        this.secondSource = secondSource;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.uri = dataSpec.uri;
        DataSpec firstDataSpec = null;
        // Example: position 100, length 300 and split 250 give a first range at 100 with length
        // min(300, 150) = 150, and a second range at 250 with length min(300, 400 - 250) = 150.
        if (dataSpec.position < splitPosition) {
            firstDataSpec =
                    new DataSpec(
                            dataSpec.uri,
                            null,
                            dataSpec.position,
                            dataSpec.position,
                            dataSpec.length != -1
                                    ? Math.min(dataSpec.length, splitPosition - dataSpec.position)
                                    : splitPosition - dataSpec.position,
                            null,
                            0);
        }
        secondDataSpec = null;
        // A second range is needed when the request is unbounded (-1) or ends past the split. A
        // request at 300 with length 50 gets position 300 and length min(50, 350 - 250) = 50.
        if (dataSpec.length == -1 || dataSpec.position + dataSpec.length > splitPosition) {
            long secondDataSpecPosition = Math.max(splitPosition, dataSpec.position);
            secondDataSpec =
                    new DataSpec(
                            dataSpec.uri,
                            null,
                            secondDataSpecPosition,
                            secondDataSpecPosition,
                            dataSpec.length != -1
                                    ? Math.min(dataSpec.length, (dataSpec.position + dataSpec.length) - splitPosition)
                                    : -1,
                            null,
                            0);
        }
        long firstSourceLength = 0;
        if (firstDataSpec != null) {
            firstSourceLength = firstSource.open(firstDataSpec);
        }
        long secondSourceLength = 0;
        if (secondDataSpec != null) {
            secondSourceLength = secondSource.open(secondDataSpec);
        }
        position = dataSpec.position;
        // If either part reports an unknown length (-1), the total is unknown as well; otherwise
        // the two lengths are added.
        if (firstSourceLength == -1 || secondSourceLength == -1) {
            return -1;
        }
        return firstSourceLength + secondSourceLength;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public void close() throws IOException {
        firstSource.close();
        secondSource.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int bytesRead = 0;
        if (position < splitPosition) {
            // firstSource is never read past the split. With position 240, split 250 and
            // readLength 100, at most 10 bytes come from it; if all 10 arrive, the rest of the
            // buffer goes to secondSource.
            int bytesToRead = (int) Math.min(readLength, splitPosition - position);
            bytesRead = firstSource.read(buffer, offset, bytesToRead);
            position += bytesRead;
        }
        if (position >= splitPosition) {
            // A range that ends at the split never opened the second source, so it ends there.
            int secondBytesRead = secondDataSpec == null
                    ? C.RESULT_END_OF_INPUT
                    : secondSource.read(buffer, offset + bytesRead, readLength - bytesRead);
            if (secondBytesRead == C.RESULT_END_OF_INPUT) {
                // End of input after some first-source bytes still returns those bytes; end of
                // input is reported only when nothing was read.
                return bytesRead == 0 ? C.RESULT_END_OF_INPUT : bytesRead;
            }
            position += secondBytesRead;
            bytesRead += secondBytesRead;
        }
        return bytesRead;
    }
}
