/*
 * Hybrid encryption built from Tink's subtle ECIES parts. The constructor validates the
 * recipient's public key and keeps the KEM and derivation parameters. Each encrypt call derives a
 * fresh symmetric key through the sender KEM, encrypts with the helper's AEAD, and returns the KEM
 * bytes followed by the ciphertext.
 */
package eldevik.busplus;

import com.google.crypto.tink.HybridEncrypt;
import com.google.crypto.tink.internal.EllipticCurvesUtil;
import com.google.crypto.tink.subtle.EciesAeadHkdfDemHelper;
import com.google.crypto.tink.subtle.EciesHkdfSenderKem;
import com.google.crypto.tink.subtle.EciesHkdfSenderKem.KemKey;
import com.google.crypto.tink.subtle.EllipticCurves;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.interfaces.ECPublicKey;

public final class EciesHybridEncrypter implements HybridEncrypt {

    public final EciesHkdfSenderKem ecdhKey;
    public final byte[] salt;
    public final String hashName;
    public final EllipticCurves.PointFormatType keySize;
    public final EciesAeadHkdfDemHelper symmetricKeyFactory;
    public static final byte[] EMPTY_BYTES = new byte[0];

    public EciesHybridEncrypter(ECPublicKey publicKey, byte[] salt, String hashName, EllipticCurves.PointFormatType keySize, EciesAeadHkdfDemHelper symmetricKeyFactory) throws GeneralSecurityException {
        // Throws GeneralSecurityException if the public point is not on the key's curve, so an
        // invalid key is rejected before any encryption.
        EllipticCurvesUtil.checkPointOnCurve(publicKey.getW(), publicKey.getParams().getCurve());
        this.ecdhKey = new EciesHkdfSenderKem(publicKey);
        this.salt = salt;
        this.hashName = hashName;
        this.keySize = keySize;
        this.symmetricKeyFactory = symmetricKeyFactory;
    }

    @Override
    public final byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        // A new KEM key is generated on each call, so encrypting the same plaintext twice gives
        // different output. associatedData is used only as key derivation input here; the key
        // length comes from the helper.
        KemKey dem = ecdhKey.generateKey(hashName, salt, associatedData, symmetricKeyFactory.getSymmetricKeySizeInBytes(), keySize);
        // The AEAD step itself gets an empty associated data array.
        byte[] ciphertext = symmetricKeyFactory.getAeadOrDaead(dem.getSymmetricKey()).encrypt(plaintext, EMPTY_BYTES);
        byte[] header = dem.getKemBytes();

        // Output layout is KEM bytes then ciphertext. The KEM part's length depends on the point
        // format, so a decrypter has to split at that length.
        return ByteBuffer.allocate(header.length + ciphertext.length).put(header).put(ciphertext).array();
    }
}
