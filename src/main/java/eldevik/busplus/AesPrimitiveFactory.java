/*
 * AES-specific key manager that passes the key to its base class and builds each AesPrimitive from
 * a key and a starting counter.
 */
package eldevik.busplus;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public final class AesPrimitiveFactory extends AesKeyManager {

  public AesPrimitiveFactory(byte[] key) throws GeneralSecurityException {
    super(key);
  }

  @Override
  public final Primitive newPrimitive(byte[] key, int initialCounter) throws InvalidKeyException {
    return new AesPrimitive(key, initialCounter);
  }
}
