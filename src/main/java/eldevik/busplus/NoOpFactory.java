/*
 * Shared single instance of an ObjectFactory that declares no members of its own.
 */
package eldevik.busplus;

public final class NoOpFactory implements ObjectFactory {
    public static final ObjectFactory instance = new NoOpFactory();
}
