/*
 * Marker interface with no members, typed by an Android IInterface subtype.
 */
package eldevik.busplus;

import android.os.IInterface;

public interface BinderInterface<T extends IInterface> {}
