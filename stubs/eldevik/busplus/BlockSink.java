// Stand-in for the listener of ExoPlayer's IcyDataSource (package-private in exoplayer-core): it is
// handed each metadata block, trailing zeros trimmed, that ZeroTrimDataSource reads between data blocks.
package eldevik.busplus;

import com.google.android.exoplayer2.util.ParsableByteArray;

public interface BlockSink {
    void onBlock(ParsableByteArray block);
}
