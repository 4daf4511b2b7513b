// Stand-in for the safe-parcel creator of ResultCodeParcelable (generated inside play-services-ads, which
// isn't served): reads back what writeToParcel writes, the result code in field 2.
package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResultCodeCreator implements Parcelable.Creator<ResultCodeParcelable> {
    @Override
    public final ResultCodeParcelable createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int resultCode = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) == 2) {
                resultCode = SafeParcelReader.readInt(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ResultCodeParcelable(resultCode);
    }

    @Override
    public final ResultCodeParcelable[] newArray(int size) {
        return new ResultCodeParcelable[size];
    }
}
