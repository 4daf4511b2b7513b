/*
 * Creates one SharedService when the class loads and returns that same object to every caller.
 */
package eldevik.busplus;

public final class ServiceHolder {
  public static final SharedService instance = new SharedService();
  
  public static SharedService getInstance() {
    return instance;
  }
}
