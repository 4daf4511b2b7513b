package eldevik.busplus;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Signature;

public final class SignatureFactory implements EngineFactory {
    @Override
    public final Object getSignatureInstance(String algorithm, Provider provider) throws GeneralSecurityException {
        if (provider == null) {
            return Signature.getInstance(algorithm);
        }
        return Signature.getInstance(algorithm, provider);
    }
}
