/*
 * Rebuilds a KeyPair from a SafeParcel-encoded parcel by reading tagged string fields until the
 * object's end position. Field 1 becomes the first string and field 2 the second. Any other field
 * is skipped, and a field that never appears stays null.
 */
package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelCreator implements Parcelable.Creator {
    /**
     * @param parcel 数据包裹
     * @return new StringPair
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the data position where this object's fields end.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                first = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                second = SafeParcelReader.createString(parcel, header);
            }
        }
        // Confirms that reading stopped exactly at the end the header announced.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new KeyPair(first, second);
    }

    /**
     * @param size 数组大小
     * @return new StringPair[]
     */
    @Override
    public final Object[] newArray(int size) {
        return new KeyPair[size];
    }
}
