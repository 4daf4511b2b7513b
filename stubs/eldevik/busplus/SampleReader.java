// Stand-in for the sample-size box reader interface of ExoPlayer's mp4 AtomParsers (private there),
// which PcmSampleReader implements: sizes one per call, the sample count, and whether they are packed.
package eldevik.busplus;

public interface SampleReader {
    int readSample();

    int getSampleCount();

    boolean isCompressed();
}
