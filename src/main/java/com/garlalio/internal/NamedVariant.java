/*
 * A named variant value that also does HMAC-based key derivation. The name serves as a display
 * label, a JSON idToken, or a JCE Mac algorithm name. getKdfId maps the HMAC name to an HPKE KDF
 * identifier. extract and expand implement the two HKDF steps with a Mac from CryptoEngineFactory,
 * and extract's output is the pseudorandom key expand takes. toString chooses its format from
 * kind.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class NamedVariant implements JsonConvertible {
    public static final NamedVariant TINK = new NamedVariant("TINK", 0);
    public static final NamedVariant CRUNCHY = new NamedVariant("CRUNCHY", 0);
    public static final NamedVariant NO_PREFIX = new NamedVariant("NO_PREFIX", 0);
    public static final NamedVariant TINK_1 = new NamedVariant("TINK", 1);
    public static final NamedVariant CRUNCHY_1 = new NamedVariant("CRUNCHY", 1);
    public static final NamedVariant NO_PREFIX_1 = new NamedVariant("NO_PREFIX", 1);
    public static final NamedVariant TINK_2 = new NamedVariant("TINK", 2);
    public static final NamedVariant NO_PREFIX_2 = new NamedVariant("NO_PREFIX", 2);
    public static final NamedVariant TINK_3 = new NamedVariant("TINK", 3);
    public static final NamedVariant CRUNCHY_3 = new NamedVariant("CRUNCHY", 3);
    public static final NamedVariant NO_PREFIX_3 = new NamedVariant("NO_PREFIX", 3);
    public static final NamedVariant TINK_4 = new NamedVariant("TINK", 4);
    public static final NamedVariant CRUNCHY_4 = new NamedVariant("CRUNCHY", 4);
    public static final NamedVariant LEGACY_4 = new NamedVariant("LEGACY", 4);
    public static final NamedVariant NO_PREFIX_4 = new NamedVariant("NO_PREFIX", 4);
    public final int kind;
    public final String name;

    /**
     * The single-argument form fixes kind at 6, so toString falls back to Object.toString for
     * these instances.
     */
    public NamedVariant(String str) {
        this.kind = 6;
        Checks.checkNotEmpty(str);
        this.name = str;
    }

    public NamedVariant(String str, int i) {
        this.kind = i;
        this.name = str;
    }

    // HPKE KDF identifier for the HMAC algorithm held in name
    public byte[] getKdfId() {
        String str = this.name;
        int hashCode = str.hashCode();
        // The switch on hashCode narrows the candidates and the equals call confirms the match, so
        // a different string with a colliding hash still fails. Any name outside the three reaches
        // throwSecurityError.
        if (hashCode != 984523022) {
            if (hashCode != 984524074) {
                if (hashCode == 984525777) {
                    if (str.equals("HmacSha512")) {
                        return HpkeIds.HKDF_SHA512;
                    }
                }
            } else if (str.equals("HmacSha384")) {
                return HpkeIds.HKDF_SHA384;
            }
        } else if (str.equals("HmacSha256")) {
            return HpkeIds.HKDF_SHA256;
        }
        ErrorThrower.throwSecurityError("Could not determine HPKE KDF ID");
        return null;
    }

    // HKDF expand: derives i bytes from the pseudorandom key bArr and the info bArr2
    public byte[] expand(int i, byte[] bArr, byte[] bArr2) throws GeneralSecurityException {
        List emptyList = Collections.EMPTY_LIST;
        CryptoEngineFactory detailInfo = CryptoEngineFactory.MAC;
        String str = this.name;
        Mac mac = (Mac) detailInfo.getInstance(str);
        // Output is capped at 255 MAC blocks because the block counter is a single byte starting
        // at 1. With HmacSha256, whose MAC is 32 bytes, the limit is 8160 bytes.
        if (i <= mac.getMacLength() * 255) {
            byte[] bArr3 = new byte[i];
            mac.init(new SecretKeySpec(bArr, str));
            // The first block chains from an empty previous block, giving T(1) = HMAC(prk, info ||
            // 0x01).
            byte[] bArr4 = new byte[0];
            byte b = (byte) 1;
            int i2 = 0;
            while (true) {
                mac.update(bArr4);
                mac.update(bArr2);
                mac.update(b);
                byte[] doFinal = mac.doFinal();
                int length = doFinal.length + i2;
                // Example with a 32-byte MAC and i = 40: the first pass fills bytes 0 to 31. The
                // second pass reaches length 64, so only 8 of its bytes are copied and the result
                // is returned.
                if (length >= i) {
                    System.arraycopy(doFinal, 0, bArr3, i2, i - i2);
                    return bArr3;
                }
                System.arraycopy(doFinal, 0, bArr3, i2, doFinal.length);
                // Each later block feeds in the previous block and the incremented counter.
                b = (byte) (b + 1);
                i2 = length;
                bArr4 = doFinal;
            }
        } else {
            ErrorThrower.throwSecurityError("size too large");
            return null;
        }
    }

    // HKDF extract: a missing or empty salt is replaced by zero bytes of the MAC length
    public byte[] extract(byte[] data, byte[] key) throws GeneralSecurityException {
        List emptyList = Collections.EMPTY_LIST;
        CryptoEngineFactory detailInfo = CryptoEngineFactory.MAC;
        String str = this.name;
        Mac mac = (Mac) detailInfo.getInstance(str);
        if (key == null || key.length == 0) {
            mac.init(new SecretKeySpec(new byte[mac.getMacLength()], str));
        } else {
            mac.init(new SecretKeySpec(key, str));
        }
        // The result is HMAC over data keyed with the salt, which is the pseudorandom key that
        // expand takes.
        return mac.doFinal(data);
    }

    @Override
    public String toString() {
        int i = this.kind;
        String str = this.name;
        // Kind 5 wraps the name in angle brackets, and kinds 0 to 4 return it unchanged. Every
        // other kind, including 6, uses Object.toString.
        return i != 5 ? (i >= 0 && i <= 4 ? str : super.toString()) : "<" + str + ">";
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // Serialises only the name, under the key idToken.
        jSONObject.put("idToken", this.name);
        return jSONObject.toString();
    }
}
