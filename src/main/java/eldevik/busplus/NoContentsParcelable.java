package eldevik.busplus;

/**
 * describeContents is fixed at 0 and is final, so subclasses cannot report any special contents.
 */
public abstract class NoContentsParcelable implements ParcelableEntity {
    @Override
    public final int describeContents()
    {
        return 0;
    }
}
