/*
 * Holds one shared constant, the boxed Boolean false value.
 */
package eldevik.busplus;

public final class Defaults {


    public static final Boolean FALSE_VALUE = Boolean.FALSE;
}
