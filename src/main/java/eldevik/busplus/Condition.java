/*
 * Single-method callback that answers a yes-or-no check, taking no arguments.
 */
package eldevik.busplus;

public interface Condition {
    boolean check();
}
