// Stand-in for the safe-parcel creator of BusTypeAmount (generated inside play-services-ads, which isn't
// served): reads back what writeToParcel writes, field 2 the type and field 3 the amount.
package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BusTypeAmountCreator implements Parcelable.Creator<BusTypeAmount> {
    @Override
    public final BusTypeAmount createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String type = null;
        int amount = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                type = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                amount = SafeParcelReader.readInt(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new BusTypeAmount(type, amount);
    }

    @Override
    public final BusTypeAmount[] newArray(int size) {
        return new BusTypeAmount[size];
    }
}
