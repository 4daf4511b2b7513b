package eldevik.busplus;

/**
 * The attribute sets the app's own views read from their layouts (R.styleable's arrays).
 */
public class AttrIds {
    /**
     * Each array fixes the order of the TypedArray read with it; R.styleable's index constants
     * refer to that order.
     */
    public static final int[] topRoundCornersConstraintLayout = R.styleable.TopRoundCornersConstraintLayout;
    public static final int[] topRoundCornersCoordinatorLayout = R.styleable.TopRoundCornersCoordinatorLayout;
    public static final int[] fixedRoundProgressTextView = R.styleable.FixedRoundProgressTextView;
    public static final int[] roundShadowFrameLayout = R.styleable.RoundShadowFrameLayout;
    public static final int[] roundCornersRecyclerView = R.styleable.RoundCornersRecyclerView;
}
