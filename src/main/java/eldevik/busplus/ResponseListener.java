/*
 * A Consumer that holds a TaskHolder; accept casts each result to ResponseData, throwing
 * ClassCastException for any other type.
 */
package eldevik.busplus;

public final class ResponseListener implements Consumer {
    public final TaskHolder listener;

    public ResponseListener(TaskHolder listener, boolean responseOnExit) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object result) {
        ResponseData response = (ResponseData) result;
    }
}
