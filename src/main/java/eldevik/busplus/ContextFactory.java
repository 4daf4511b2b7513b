/*
 * Factory whose create method returns a new SessionContext on every call.
 */
package eldevik.busplus;

public class ContextFactory {
    public SessionContext create() {
        return new SessionContext();
    }

    public ContextFactory() {
    }
}
