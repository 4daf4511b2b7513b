/*
 * Creates java.security Signature engines for a named algorithm, from the given provider or, when
 * it is null, from the default provider lookup.
 */
package eldevik.busplus;

import com.google.crypto.tink.subtle.EngineWrapper;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Signature;

public final class SignatureFactory implements EngineWrapper {
    @Override
    public final Object getInstance(String algorithm, Provider provider) throws GeneralSecurityException {
        if (provider == null) {
            return Signature.getInstance(algorithm);
        }
        return Signature.getInstance(algorithm, provider);
    }
}
