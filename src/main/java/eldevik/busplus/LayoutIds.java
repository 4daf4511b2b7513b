/*
 * Holds one layout resource id, assigned once in a static initializer.
 */
package eldevik.busplus;

public final class LayoutIds {
  public static final int layoutResId;

  static {
    layoutResId = 2131558742;
  }
}
