package eldevik.busplus;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;

/**
 * Gives each thread its own Mac, built and initialised with the shared key on that thread's first
 * get(). A Mac instance is therefore never used by two threads at once.
 */
public final class MacThreadLocal extends ThreadLocal<Mac> {
  public final MacKey key;

  public MacThreadLocal(MacKey key) {
    super();
    this.key = key;
  }

  @Override
  public final Mac initialValue() {
    try {
      Mac mac = EngineFactory.MAC.getInstance(MacKey.getAlgorithm(this.key));
      mac.init(MacKey.getKey(this.key));
      return mac;
    } catch (GeneralSecurityException e) {
      // Algorithm or key failures surface as an unchecked exception from get().
      throw new IllegalStateException(e);
    }
  }
}
