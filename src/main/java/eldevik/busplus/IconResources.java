package eldevik.busplus;

/**
 * Holds one static int resource id, assigned in a static initializer.
 */
public final class IconResources {
    public static final int iconResId;

    static {
        iconResId = 2131230879;
    }
}
