/*
 * A value pair of a bus type string and an amount, read from the first element of a JSON array.
 * Equality and hash cover both fields. It is written to a Parcel with SafeParcelWriter under field
 * ids 2 and 3 and rebuilt by BusTypeAmountCreator.
 */
package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.json.JSONArray;
import org.json.JSONException;

public final class BusTypeAmount extends NoContentsParcelable {

    public static final Parcelable.Creator<BusTypeAmount> CREATOR = new BusTypeAmountCreator();

    public final String rbType;

    public final int rbAmount;

    public BusTypeAmount(String rbType, int rbAmount) {
        this.rbType = rbType;
        this.rbAmount = rbAmount;
    }

    /**
     * Returns null for a null or empty array and reads only index 0. A missing key yields "" or 0
     * through optString and optInt. A non-object element makes getJSONObject throw JSONException.
     */
    public static BusTypeAmount fromJsonArray(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        return new BusTypeAmount(jsonArray.getJSONObject(0).optString("rb_type"), jsonArray.getJSONObject(0).optInt("rb_amount"));
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !(other instanceof BusTypeAmount)) {
            return false;
        }

        BusTypeAmount o = (BusTypeAmount) other;
        // rbAmount is boxed here, so two instances with the same type and amount are equal.
        return ObjectHelper.equalObjects(rbType, o.rbType)
                && ObjectHelper.equalObjects(rbAmount, o.rbAmount);
    }

    @Override
    public final int hashCode() {
        return ObjectHelper.hashObjects(rbType, rbAmount);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The field ids 2 and 3 are what the creator must look for when reading.
        // finishObjectHeader records the written size from headerStart.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, this.rbType, false);
        SafeParcelWriter.writeInt(parcel, 3, rbAmount);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

}
