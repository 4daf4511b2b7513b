// Stand-in for the callback binder interface of a Google remote service (not served) that
// RemoteCallbackService hands its answers to; no member of it is called here.
package eldevik.busplus;

import android.os.IInterface;

public interface ResultCallback extends IInterface {
}
