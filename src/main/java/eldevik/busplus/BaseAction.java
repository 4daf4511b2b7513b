/*
 * Empty abstract base class with only a no-argument constructor.
 */
package eldevik.busplus;

public abstract class BaseAction {

    public BaseAction() {
    }
}
