/*
 * Marker interface for a remote binder service with no methods of its own.
 */
package eldevik.busplus;

import android.os.IInterface;

public interface RemoteBusService extends IInterface {
}
