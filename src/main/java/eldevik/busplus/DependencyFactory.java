/*
 * Supplies a new ComponentTask on each get, built from the shared view component and a fresh value
 * from serviceFactory.
 */
package eldevik.busplus;

public final class DependencyFactory implements TaskSource {
    public final ValueProvider<ViewComponent> viewFactory;
    public final ValueProvider<ServiceComponent> serviceFactory;

    @Override
    public final Object get() {
        // The view component comes from the shared instance, not from viewFactory
        ViewComponent view = SharedComponents.viewComponent;
        // Checks that the shared instance is non-null before the task is built from it.
        NullChecks.checkNotNull(view);
        return new ComponentTask(view, (ServiceComponent) this.serviceFactory.get());
    }

    public DependencyFactory(ValueProvider<ViewComponent> viewFactory, ValueProvider<ServiceComponent> serviceFactory) {
        this.viewFactory = viewFactory;
        this.serviceFactory = serviceFactory;
    }
}
