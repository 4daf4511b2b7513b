/*
 * A Parcelable.Creator for ParcelPayload: createFromParcel hands the whole Parcel to the
 * ParcelPayload constructor, and newArray allocates typed arrays.
 */
package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelPayloadCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new ParcelPayload(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new ParcelPayload[size];
   }
}
