/*
 * Rebuilds a ConnectionRequest from a SafeParcelable-format Parcel. It reads the object header to
 * get the end offset, then loops over tagged fields, decoding ids 1 to 5 into an int, a binder, a
 * ConnectionResult and two booleans. It then builds the object. Fields absent from the parcel keep
 * their defaults of 0, null or false.
 */
package eldevik.busplus;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionRequestCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      int intValue = 0;
      IBinder binder = null;
      ConnectionResult options = null;
      boolean firstFlag = false;
      boolean secondFlag = false;

      // Each field header carries its id and size, so fields may arrive in any order and the loop
      // stops at the end offset.
      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               intValue = SafeParcelReader.readInt(parcel, header);
               continue;
            case 2:
               binder = SafeParcelReader.readIBinder(parcel, header);
               continue;
            case 3:
               options = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
               continue;
            case 4:
               firstFlag = SafeParcelReader.readBoolean(parcel, header);
               continue;
            case 5:
               secondFlag = SafeParcelReader.readBoolean(parcel, header);
               continue;
         }

         // Unrecognised ids are skipped by their encoded size, so a parcel carrying extra fields
         // still parses.
         SafeParcelReader.skipUnknownField(parcel, header);
      }

      // Fails if reading did not finish exactly at the end offset, which rejects a malformed
      // parcel.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new ConnectionRequest(intValue, binder, options, firstFlag, secondFlag);
   }

   @Override
   public final Object[] newArray(int size) {
      return new ConnectionRequest[size];
   }
}
