/*
 * Abstract result exposing a label, count and URL, with a shared EMPTY instance built from
 * ConstantResult.
 */
package eldevik.busplus;

public abstract class Result2 {

    public static final Result2 EMPTY;

    static {
        EMPTY = new ConstantResult(1, null, null);
    }

    public abstract String getLabel();

    public abstract int getCount();

    public abstract String getUrl();
}
