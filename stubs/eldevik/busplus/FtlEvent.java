// Stand-in for Google Mobile Ads' internal ad-error parcel (play-services-ads isn't served): the
// code, message and domain of a failed load or show, passed across binders, turned into the public
// AdError / LoadAdError.
package eldevik.busplus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;

public final class FtlEvent implements Parcelable {
    public final int code;
    public final String message;
    public final String domain;

    public FtlEvent(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public static FtlEvent fromAdError(AdError error) {
        return new FtlEvent(error.getCode(), error.getMessage(), error.getDomain());
    }

    public final AdError toAdError() {
        return new AdError(code, message, domain);
    }

    public final LoadAdError getLoadAdError() {
        return new LoadAdError(code, message, domain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(domain);
    }

    public static final Parcelable.Creator<FtlEvent> CREATOR = new Parcelable.Creator<FtlEvent>() {
        @Override
        public FtlEvent createFromParcel(Parcel in) {
            return new FtlEvent(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public FtlEvent[] newArray(int size) {
            return new FtlEvent[size];
        }
    };
}
