// Stand-in for the play-services-ads interface (the SDK isn't served) of a part that adds its values to
// the ad request's parameter bundle, as RtbParamsFiller does with its RTB token.
package eldevik.busplus;

public interface BundleWriter {
    void fillBundle(Object params);
}
