/*
 * Parcelable carrying one int result code, written in SafeParcel format and read back through
 * ResultCodeCreator.
 */
package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable holding a single int value.
 */
public final class ResultCodeParcelable extends NoContentsParcelable {
    public final static Parcelable.Creator<ResultCodeParcelable> CREATOR = new ResultCodeCreator();
    public final int resultCode;

    public ResultCodeParcelable(int resultCode) {
        super();
        this.resultCode = resultCode;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The int goes under field id 2, between the header start and finishObjectHeader, which
        // fills in the object's length.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, this.resultCode);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
