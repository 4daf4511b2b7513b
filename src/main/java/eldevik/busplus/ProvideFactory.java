/*
 * Factory for ProvidedService that has a single instance, held in a nested holder class. Each get
 * calls ServiceModule.provideService anew and passes the result through a not-null check.
 */
package eldevik.busplus;

public final class ProvideFactory implements ValueFactory<ProvidedService> {

	/**
	 * The instance is created when this nested class is first used, which is the first call to
	 * create.
	 */
	public static final class Holder {
		public static final ProvideFactory INSTANCE = new ProvideFactory();

		public static ProvideFactory getInstance() {
			return INSTANCE;
		}
	}

    public static ProvideFactory create() {
        return Holder.getInstance();
    }

    public static ProvidedService provideValue() {
        // A null result reaches FactoryChecks.checkNotNull with this message.
        return FactoryChecks.checkNotNull(ServiceModule.provideService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProvidedService get() {
        return provideValue();
    }
}
