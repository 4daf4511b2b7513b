/*
 * Hands out a fresh EventCallback on every createBuilder call.
 */
package eldevik.busplus;

public class BuilderFactory {
    public EventCallback createBuilder() {
        return new EventCallback();
    }
}
