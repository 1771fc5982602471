/*
 * Opens ECIES ciphertexts for one private key and holds the helpers EciesHybridEncrypt also calls,
 * so both directions share the point encoding, key derivation and DEM. transform checks length and
 * prefix, decodes the sender's ephemeral point, runs ECDH with the private scalar, derives the DEM
 * key by HKDF over the received point bytes, the secret and the context info, then opens the rest.
 * The DEM key length comes from the DEM parameters, and an unsupported DEM type fails in
 * demKeySize before any decryption is tried.
 */
package com.garlalio.internal;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

/**
 * ECIES-AEAD-HKDF decryption. A ciphertext is the output prefix, the sender's ephemeral point, then
 * the message sealed by the DEM under HKDF(ephemeral point || ECDH secret, salt, context info).
 */
public final class EciesHybridDecrypt implements ByteTransform {
    private final EciesPrivateKey key;

    private EciesHybridDecrypt(EciesPrivateKey key) {
        this.key = key;
    }

    public static ByteTransform create(EciesPrivateKey key) {
        return new EciesHybridDecrypt(key);
    }

    /**
     * For a 256-bit field size is 32, giving 33 bytes compressed, 64 legacy and 65 uncompressed;
     * any format not matched counts as uncompressed.
     */
    static int pointSize(EciesKeyParameters parameters, ECParameterSpec spec) {
        int size = (spec.getCurve().getField().getFieldSize() + 7) / 8;
        return parameters.pointFormat == AeadVariant.COMPRESSED ? size + 1
                : parameters.pointFormat == AeadVariant.LEGACY_UNCOMPRESSED ? 2 * size : 2 * size + 1;
    }

    static byte[] encodePoint(EciesKeyParameters parameters, ECParameterSpec spec, ECPoint point) throws GeneralSecurityException {
        int size = (spec.getCurve().getField().getFieldSize() + 7) / 8;
        byte[] x = BigIntegerCodec.toFixedLength(size, point.getAffineX());
        if (parameters.pointFormat == AeadVariant.COMPRESSED) {
            // The leading byte records the parity of y, 3 for odd and 2 for even, which
            // decodePoint uses to choose between the two roots.
            return ObjectEquality.concat(new byte[] {(byte) (point.getAffineY().testBit(0) ? 3 : 2)}, x);
        }
        byte[] xy = ObjectEquality.concat(x, BigIntegerCodec.toFixedLength(size, point.getAffineY()));
        return parameters.pointFormat == AeadVariant.LEGACY_UNCOMPRESSED ? xy : ObjectEquality.concat(new byte[] {4}, xy);
    }

    /** Decodes any of the three encodings; a compressed y is the square root (p = 3 mod 4 on the NIST curves). */
    static ECPoint decodePoint(EciesKeyParameters parameters, ECParameterSpec spec, byte[] encoded) throws GeneralSecurityException {
        EllipticCurve curve = spec.getCurve();
        if (parameters.pointFormat == AeadVariant.LEGACY_UNCOMPRESSED) {
            encoded = ObjectEquality.concat(new byte[] {4}, encoded);
        } else if (parameters.pointFormat == AeadVariant.COMPRESSED) {
            BigInteger p = ((ECFieldFp) curve.getField()).getP();
            BigInteger x = new BigInteger(1, Arrays.copyOfRange(encoded, 1, encoded.length));
            // Raising rhs to (p+1)/4 mod p gives a square root when one exists; if x has none,
            // this y fails the on-curve check in EcKeys.decodePoint.
            BigInteger y = x.pow(3).add(curve.getA().multiply(x)).add(curve.getB()).mod(p).modPow(p.add(BigInteger.ONE).shiftRight(2), p);
            if (encoded[0] != 2 && encoded[0] != 3) {
                throw new GeneralSecurityException("invalid compressed point encoding");
            }
            if (y.testBit(0) != (encoded[0] == 3)) {
                // Switches to the other root, p - y, when its parity disagrees with the prefix
                // byte; the final mod p keeps a y of 0 at 0 rather than p.
                y = p.subtract(y).mod(p);
            }
            int size = encoded.length - 1;
            encoded = ObjectEquality.concat(new byte[] {4}, BigIntegerCodec.toFixedLength(size, x), BigIntegerCodec.toFixedLength(size, y));
        }
        return EcKeys.decodePoint(curve, AeadVariant.UNCOMPRESSED, encoded);
    }

    /** HKDF over the encoded point and the shared secret, as long as the DEM key. */
    static byte[] demKey(EciesKeyParameters parameters, byte[] kem, byte[] shared, byte[] contextInfo) throws GeneralSecurityException {
        NamedVariant hkdf = new NamedVariant("Hmac" + parameters.hashType, 7);
        // The encoded point goes in ahead of the secret, tying the key to the exact bytes sent; a
        // null salt is passed on as null.
        byte[] prk = hkdf.extract(ObjectEquality.concat(kem, shared), parameters.salt == null ? null : parameters.salt.getBytes());
        return hkdf.expand(demKeySize(parameters.demParameters), prk, contextInfo);
    }

    static int demKeySize(Source dem) throws GeneralSecurityException {
        if (dem instanceof AesGcmParameters) {
            return ((AesGcmParameters) dem).keySize;
        }
        if (dem instanceof AesCtrHmacParameters) {
            // Both keys come from one HKDF output, for example 16 + 32 = 48 bytes.
            return ((AesCtrHmacParameters) dem).aesKeySize + ((AesCtrHmacParameters) dem).hmacKeySize;
        }
        if (dem instanceof XChaCha20Poly1305Parameters) {
            return 32;
        }
        if (dem instanceof AesSivParameters) {
            return ((AesSivParameters) dem).keySize;
        }
        throw new GeneralSecurityException("Unsupported DEM parameters: " + dem);
    }

    /** Seals (encrypt) or opens the DEM part with the derived key, without associated data. */
    static byte[] dem(Source dem, byte[] demKey, byte[] input, boolean encrypt) throws GeneralSecurityException {
        byte[] none = new byte[0];
        if (dem instanceof AesSivParameters) {
            SivAead siv = new SivAead(demKey, KeyVariantFactory.EMPTY_PREFIX);
            return encrypt ? siv.encryptDeterministically(input, none) : siv.decryptDeterministically(input, none);
        }
        AeadPrimitive2 aead;
        if (dem instanceof AesGcmParameters) {
            aead = new AeadImpl(demKey, KeyVariantFactory.EMPTY_PREFIX);
        } else if (dem instanceof XChaCha20Poly1305Parameters) {
            aead = new AeadImpl(2, demKey, none);
        } else {
            // Any other DEM is taken as AES-CTR-HMAC: the first aesKeySize bytes key AES and the
            // rest key HMAC, matching the sum in demKeySize.
            int aesKeySize = ((AesCtrHmacParameters) dem).aesKeySize;
            aead = AesPrimitiveFactory.create(new ConfigHolder2(dem, new DetailInfo(KeyVariant.of(Arrays.copyOf(demKey, aesKeySize)), 12),
                    new DetailInfo(KeyVariant.of(Arrays.copyOfRange(demKey, aesKeySize, demKey.length)), 12), KeyVariantFactory.EMPTY_PREFIX, null));
        }
        return encrypt ? aead.encrypt(input, none) : aead.decrypt(input, none);
    }

    @Override
    public byte[] transform(byte[] ciphertext, byte[] contextInfo) throws GeneralSecurityException {
        EciesKeyParameters parameters = key.publicKey.parameters;
        byte[] prefix = key.publicKey.outputPrefix.getBytes();
        ECParameterSpec spec = EcKeys.paramsFor(parameters.curve);
        int pointSize = pointSize(parameters, spec);
        // The length check keeps the point slice below in range; a prefix mismatch raises the same
        // exception, so callers cannot tell the two apart.
        if (ciphertext.length < prefix.length + pointSize || !ByteArrays.startsWith(prefix, ciphertext)) {
            throw new GeneralSecurityException("Ciphertext too short or output prefix mismatch");
        }
        // Example: a 5-byte prefix and a 65-byte uncompressed P-256 point put the point at bytes 5
        // to 69 and the sealed message from byte 70 on.
        byte[] kem = Arrays.copyOfRange(ciphertext, prefix.length, prefix.length + pointSize);
        ECPublicKey ephemeral = (ECPublicKey) KeyFactory.getInstance("EC")
                .generatePublic(new ECPublicKeySpec(decodePoint(parameters, spec, kem), spec));
        byte[] shared = EcKeys.computeSharedSecret(EcKeys.privateKeyFor(parameters.curve, ((KeyVariant) key.privateValue.value).getBytes()), ephemeral);
        // The DEM key is derived before dem runs, and from the received point bytes rather than a
        // re-encoding, so it matches what the sender hashed.
        return dem(parameters.demParameters, demKey(parameters, kem, shared, contextInfo),
                Arrays.copyOfRange(ciphertext, prefix.length + pointSize, ciphertext.length), false);
    }
}
