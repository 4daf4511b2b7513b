/*
 * Holds one fixed value and returns it from every get call; of rejects null, while EMPTY carries a
 * null value.
 */
package eldevik.busplus;

public final class InstanceSupplier<T> implements TaskResultListener<T>, LazyValue<T> {

    public final T instance;

    public InstanceSupplier(T t) {
        instance = t;
    }

    public static <T> TaskResultListener<T> of(T instance) {
        return new InstanceSupplier<T>(Checks.checkNotNull(instance, "instance cannot be null"));
    }

    public static final InstanceSupplier<Object> EMPTY = new InstanceSupplier<Object>(null);


    @Override
    public T get() {
        return instance;
    }


}
