package eldevik.busplus;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * describeContents is fixed at 0 and is final, so subclasses cannot report any special contents.
 */
public abstract class NoContentsParcelable implements SafeParcelable {
    @Override
    public final int describeContents()
    {
        return 0;
    }
}
