package eldevik.busplus;

/**
 * An uploaded picture: the file name the server keeps it under, or a failure.
 */
public class PictureCallback {
    public void onSuccess(String file) {
    }

    public void onFailure() {
    }
}
