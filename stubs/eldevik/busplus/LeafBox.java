// Stand-in for ExoPlayer's mp4 Atom.LeafAtom (package-private in exoplayer-extractor): a box type and
// the box's bytes, which PcmSampleReader reads the sample table from.
package eldevik.busplus;

import com.google.android.exoplayer2.util.ParsableByteArray;

public final class LeafBox {
    public final int type;
    public final ParsableByteArray data;

    public LeafBox(int type, ParsableByteArray data) {
        this.type = type;
        this.data = data;
    }
}
