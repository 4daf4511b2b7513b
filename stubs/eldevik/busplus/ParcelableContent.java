// Stand-in for the share-content base class of an outside SDK (not served) that RouteParcelable
// extends: it keeps no fields of its own here, so its part of the parcel is empty.
package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ParcelableContent implements Parcelable {
    public ParcelableContent(Parcel source) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
