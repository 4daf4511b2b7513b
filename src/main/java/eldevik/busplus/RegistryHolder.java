/*
 * Holds one FactoryProvider created when the class loads, and getDefaultRegistry hands that same
 * instance to every caller.
 */
package eldevik.busplus;

public final class RegistryHolder {
                      public static final FactoryProvider defaultRegistry = new FactoryProvider();

                      public static FactoryProvider getDefaultRegistry() {
                                    return defaultRegistry;
                                    }
                      }
