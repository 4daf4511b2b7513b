// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): a failed ad load with its error code.
package eldevik.busplus;

public class AdLoadException extends Exception {
    public final int errorCode;

    public AdLoadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
