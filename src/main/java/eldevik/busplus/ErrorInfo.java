/*
 * Immutable pairing of an integer error code with a message, both fixed at construction.
 */
package eldevik.busplus;

public class ErrorInfo {

    /**
     * Error code
     */
    public final int code;

    /**
     * Error message
     */
    public final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
