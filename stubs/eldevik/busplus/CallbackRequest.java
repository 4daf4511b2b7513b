// Stand-in for the second argument type of RemoteResultCallback.onResult (a Google binder
// internal, not served); no member of it is called here.
package eldevik.busplus;

public interface CallbackRequest {
}
