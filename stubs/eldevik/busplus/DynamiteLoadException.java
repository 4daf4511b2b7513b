// Stand-in for Google Mobile Ads' failure to load a creator from its dynamite module (play-services-ads
// isn't served).
package eldevik.busplus;

public class DynamiteLoadException extends Exception {
    public DynamiteLoadException(String message) {
        super(message);
    }
}
