/*
 * Rebuilds a PayloadEvent from a parcel in the safe-parcel field layout. After validating the
 * object header, it reads field headers up to the recorded end, takes field 2 as a PayloadInfo and
 * field 3 as a string, and skips unknown ids. It then checks that reading stopped exactly at the
 * end.
 */
package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PayloadCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    PayloadInfo payloadInfo = null;
    String value = null;

    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          continue;
        case 2:
          payloadInfo = SafeParcelReader.createParcelable(parcel, header, PayloadInfo.CREATOR);
          continue;

        // Fields that are not present stay null, and a repeated field keeps its last value.
        case 3:
          // field 3 is read below the switch
      }
      value = SafeParcelReader.createString(parcel, header);
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new PayloadEvent(payloadInfo, value);
  }

  @Override
  public final Object[] newArray(int size) {
    return new PayloadEvent[size];
  }
}
