package eldevik.busplus;

/**
 * The styleable attribute arrays the custom views read (res/values/attrs.xml), in the index
 * order their constructors use.
 */
public class AttrIds {
    public static final int[] topRoundCornersConstraintLayout = R.styleable.TopRoundCornersConstraintLayout;
}
