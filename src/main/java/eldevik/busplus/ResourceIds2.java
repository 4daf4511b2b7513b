/*
 * Exposes one integer constant, resId, assigned once in a static initializer.
 */
package eldevik.busplus;

public final class ResourceIds2 {
                      public static final int resId;
                      static {
                                    resId = 2131886305;
                                    }
                      }
