/*
 * Parcelable content that adds a Token header and a title after the superclass's own data.
 */
package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

public final class RouteParcelable extends ParcelableContent {

    public final Token header;
    public final String title;

    /**
     * Creator for creating RouteParcelable instances from a Parcel.
     */
    public static final Parcelable.Creator<RouteParcelable> CREATOR =
            new Parcelable.Creator<RouteParcelable>() {
                @Override
                public RouteParcelable createFromParcel(Parcel in) {
                    return new RouteParcelable(in);
                }

                @Override
                public RouteParcelable[] newArray(int size) {
                    return new RouteParcelable[size];
                }
            };

    /**
     * Reads the superclass data first, then the header through Token.Builder, then the title.
     */
    public RouteParcelable(Parcel source) {
        super(source);
        header = (new Token.Builder()).readFromParcel(source).build();
        title = source.readString();
    }

    public Token getHeader() {
        return header;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same sequence as the constructor reads: superclass data, header, title.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(header, 0);
        dest.writeString(title);
    }

}
