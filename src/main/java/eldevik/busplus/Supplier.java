/*
 * Generic interface whose single get() method returns a value of type T.
 */
package eldevik.busplus;

public interface Supplier<T> {

    T get();
}
