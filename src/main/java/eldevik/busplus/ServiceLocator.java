/*
 * Holds one eagerly created ServiceLocatorImpl, which getInstance returns on every call.
 */
package eldevik.busplus;

public final class ServiceLocator {
  public static final ServiceLocatorImpl instance = new ServiceLocatorImpl();

  public static ServiceLocatorImpl getInstance() {
    return instance;
  }
}
