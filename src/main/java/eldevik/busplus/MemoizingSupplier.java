/*
 * Calls the wrapped supplier once it succeeds and caches the result. Double-checked locking lets
 * later get calls read the cached value without synchronizing.
 */
package eldevik.busplus;

import com.google.common.base.Supplier;

import java.util.Objects;

import javax.annotation.CheckForNull;

public final class MemoizingSupplier<T> implements Supplier<T> {
    @CheckForNull
    public volatile Supplier<T> delegate;
    public volatile boolean initialized;
    @CheckForNull
    public T value;

    public MemoizingSupplier(Supplier<T> supplier) {
        Objects.requireNonNull(supplier);
        this.delegate = supplier;
    }

    @Override
    public final String toString() {
        Object obj = this.delegate;
        if (obj == null) {
            String valueOf = String.valueOf(this.value);
            // Capacity 25 covers the 24-character prefix plus the closing bracket; the 19 below is
            // likewise 18 for the prefix plus 1.
            obj = new StringBuilder(25 + valueOf.length()).append("<supplier that returned ").append(valueOf).append(">").toString();
        }
        String obj2 = obj.toString();
        return new StringBuilder(19 + obj2.length()).append("Suppliers.memoize(").append(obj2).append(")").toString();
    }

    @Override
    public final T get() {
        if (!this.initialized) {
            synchronized (this) {
                // Value is written before the volatile initialized flag, so a thread that sees
                // true also sees the value. If supplier.get throws, the flag stays false and the
                // delegate is kept, so the next call retries.
                if (!this.initialized) {
                    Supplier<T> supplier = this.delegate;
                    T obj = supplier.get();
                    this.value = obj;
                    this.initialized = true;
                    // Drops the delegate once it has been used; toString then shows the cached
                    // value instead.
                    this.delegate = null;
                    return obj;
                }
            }
        }
        return this.value;
    }
}
