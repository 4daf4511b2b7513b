/*
 * Shared single instance of an InstanceProvider that declares no members of its own.
 */
package eldevik.busplus;

public final class NoOpProvider2 implements InstanceProvider {
    public static final InstanceProvider instance = new NoOpProvider2();
}
