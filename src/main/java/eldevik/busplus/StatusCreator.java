/*
 * Rebuilds a Google Play services Status from a SafeParcelable parcel. createFromParcel reads
 * tagged fields up to the object's end position, skips unknown field IDs, and then picks a Status
 * constructor; newArray supplies typed arrays for Parcel.
 */
package eldevik.busplus;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader checks the object header and returns the position where this
        // object's data ends; the loop below stops there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String statusMessage = null;
        PendingIntent pendingIntent = null;
        ConnectionResult connectionResult = null;
        // Fields missing from the parcel keep these defaults, so an empty object gives status code
        // 0 with no message and no intent.
        int versionCode = 0;
        int statusCode = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    statusMessage = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Skipping unknown IDs lets the reader accept parcels whose writer added extra
                    // fields.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // ensureAtEnd throws if the read position does not land exactly on end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Status keeps its constructor with the version code package-private; the public ones set
        // version 1, and one with a connection result takes the resolution from it.
        if (connectionResult != null) {
            return new Status(connectionResult, statusMessage, statusCode);
        }
        // Without a connection result, the pending intent read from field 3 is used as it is.
        return new Status(statusCode, statusMessage, pendingIntent);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new Status[size];
    }

    public StatusCreator()
    {
    }
}
