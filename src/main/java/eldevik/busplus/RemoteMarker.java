/*
 * Binder interface that adds no methods beyond IInterface.
 */
package eldevik.busplus;

import android.os.IInterface;

public interface RemoteMarker extends IInterface {
}
