/*
 * Holds several unrelated roles in one class: the int kind picks which role an instance plays and
 * so how its three untyped slots (primary, secondary, context) must be cast. Kind 5 keeps a
 * sign-in session as AES-GCM ciphertext in SharedPreferences under a key in the Android Keystore,
 * with the package name as associated data. Kind 7 keeps an offline license receipt sealed the
 * same way but bound to a device and install string, and checks tokens through an AuthUserState.
 * Other kinds build and check Tink-style key objects, find QR finder patterns in a BitMatrix, run
 * startup initializers, cache view models, read TypedArray resources and chain the steps of a
 * sign-in flow. Each method casts the slots directly, so it must only be called on an instance
 * built by the constructor for its kind.
 */
package com.garlalio.internal;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import androidx.car.app.CarContext;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.android.gms.common.api.Status;
import com.google.zxing.common.BitMatrix;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Saves/loads the serialized auth session and offline license receipt.
 * The key stays inside the Android Keystore. The auth session is bound to
 * the account and app; the offline receipt is bound to this device.
 */
public class EncryptedAccountStore implements MapView, ChangeListener, ResultCallback2, PrimitiveProvider, TokenCallback, KeyFormatRegistry {

    /**
     * Selects the role of this instance; onSuccess, onFailure, onToken, reportError, clear and
     * toString switch on it, while the other methods cast the slots without checking it, so a
     * mismatched kind fails with ClassCastException.
     */
    public int kind;

    /**
     * The three slots change meaning per kind: for kind 5 primary is the Keystore alias and
     * secondary the preferences file name; for kind 7 primary is the SharedPreferences, secondary
     * the associated-data bytes and context the AuthUserState verifier.
     */
    public Object primary;
    public Object secondary;
    public Object context;
    public static final PatternCenter[][] EMPTY_CENTER_2D_ARRAY;
    public static final PatternCenter[] EMPTY_CENTER_ARRAY;
    /**
     * Zero-length arrays have no elements to change, so one instance of each can be shared by
     * every caller that needs an empty result.
     */
    public static final byte[] EMPTY_BYTES;
    public static final CenterTriple[] EMPTY_TRIPLE_ARRAY;
    /**
     * A shared monitor object and a volatile singleton slot; volatile makes a written instance
     * visible to other threads as soon as it is stored.
     */
    public static final Object lock;
    public static volatile EncryptedAccountStore instance;

    /**
     * Leaves all three slots null; the kind-16 list nodes used by add and toString are made this
     * way.
     */
    public EncryptedAccountStore(final int kind) {
        this.kind = kind;
    }

    /**
     * The boolean only selects this overload; all slots are set to null explicitly.
     */
    public EncryptedAccountStore(final int kind, final boolean unused) {
        this.kind = kind;
        this.primary = null;
        this.secondary = null;
        this.context = null;
    }

    /**
     * Kind 25, the AES-CMAC parameter builder: the variant in context starts as NO_PREFIX, and key
     * and tag size stay null until setKeySizeBytes and setTagSizeBytes fill them, which
     * build$com$google$crypto$tink$proto$AesCmacParams requires.
     */
    public EncryptedAccountStore() {
        this.kind = 25;
        this.primary = null;
        this.secondary = null;
        this.context = CmacVariant.NO_PREFIX;
    }

    /**
     * Kind 0, the startup runner: secondary collects discovered initializer classes and primary
     * maps each initialized class to its result; holding the application context keeps the
     * instance from referencing a shorter-lived Context.
     */
    public EncryptedAccountStore(final Context appContext) {
        this.kind = 0;
        this.context = appContext.getApplicationContext();
        this.secondary = new HashSet();
        this.primary = new HashMap();
    }

    /**
     * Kind 5, the session store: the same suffix goes on the Keystore alias in primary and the
     * preferences file in secondary, so each account gets its own key and its own data file; str
     * "A" gives alias "duo.account.v1A" and file "duo_account_v1A".
     */
    public EncryptedAccountStore(final Context appContext, final String str) {
        this.kind = 5;
        this.context = appContext.getApplicationContext();
        this.primary = "duo.account.v1".concat(str);
        this.secondary = "duo_account_v1".concat(str);
    }

    /**
     * Kind 7, the receipt store: the binding string is kept as UTF-8 bytes because the cipher
     * takes associated data as bytes, and the same bytes must be fed on both write and read.
     */
    public EncryptedAccountStore(final SharedPreferences sharedPreferences, final String s, final AuthUserState authUserState) {
        this.kind = 7;
        this.primary = sharedPreferences;
        this.secondary = s.getBytes(StandardCharsets.UTF_8);
        this.context = authUserState;
    }

    /**
     * Rejects a null store, falls back to the DefaultSettings registry for creation extras, and
     * lands on kind 10 through the three-argument constructor.
     */
    public EncryptedAccountStore(final ModelStore store, final ModelFactory factory) {
        this(Objects.requireNonNull(store), factory, DefaultSettings.INSTANCE);
        this.kind = 10;
    }

    /**
     * Kind 10, the model cache; the getClass calls on primary and context throw
     * NullPointerException on null, while the factory is not checked.
     */
    public EncryptedAccountStore(final ModelStore primary, final ModelFactory secondary, final KeyedRegistry context) {
        this.kind = 10;
        primary.getClass();
        context.getClass();
        this.primary = primary;
        this.secondary = secondary;
        this.context = context;
    }

    /**
     * Kind 1, the finder-pattern search: the five-int array in context is scratch space cleared
     * and refilled by every handlePossibleCenter call, so calls on one instance must not overlap
     * across threads.
     */
    public EncryptedAccountStore(final BitMatrix bitMatrix) {
        this.kind = 1;
        this.primary = bitMatrix;
        this.secondary = new ArrayList();
        this.context = new int[5];
    }

    /**
     * Kind 9 wraps a TypedArray with the Context needed to resolve drawables and fonts; recycle
     * must be called once the attributes are read.
     */
    public EncryptedAccountStore(final Context context, final TypedArray typedArray) {
        this.kind = 9;
        this.context = context;
        this.primary = typedArray;
    }

    /**
     * Kind 17, a string builder for toString: secondary is an empty kind-16 head node and context
     * is the tail, which starts as the head so add can link the first entry behind it.
     */
    public EncryptedAccountStore(final String primary) {
        this.kind = 17;
        this.secondary = new EncryptedAccountStore(16);
        this.context = secondary;
        this.primary = primary;
    }

    /**
     * Kind 13, the phone-verification step: request in primary, dispatcher in secondary, and the
     * non-null DetailInfo in context supplies the API client.
     */
    public EncryptedAccountStore(final DetailInfo detailInfo, final PhoneVerificationRequest primary, final Dispatcher secondary) {
        this.kind = 13;
        this.primary = primary;
        this.secondary = secondary;
        Objects.requireNonNull(detailInfo);
        this.context = detailInfo;
    }

    /**
     * Kind 15, the web sign-in step, with the same slot layout as kind 13.
     */
    public EncryptedAccountStore(final DetailInfo detailInfo, final WebSignInCredential primary, final Dispatcher secondary) {
        this.kind = 15;
        this.primary = primary;
        this.secondary = secondary;
        Objects.requireNonNull(detailInfo);
        this.context = detailInfo;
    }

    /**
     * Kind 11, the password sign-in step: dispatcher in primary, the caller's failure callback in
     * secondary.
     */
    public EncryptedAccountStore(final DetailInfo detailInfo, final Dispatcher primary, final PasswordSignInCallback secondary) {
        this.kind = 11;
        this.primary = primary;
        this.secondary = secondary;
        Objects.requireNonNull(detailInfo);
        this.context = detailInfo;
    }

    /**
     * Kind 2 keeps the cipher in primary and the BigInteger in secondary, with context starting at
     * zero.
     */
    public EncryptedAccountStore(final byte[] array, final byte[] array2, final BigInteger secondary, final NonceCipher primary) {
        this.kind = 2;
        this.context = BigInteger.ZERO;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Fills the slots in primary, secondary, context order; Java picks this overload over the
     * context-first one below whenever the first argument's static type is Serializable, so the
     * two orders must not be mixed up when adding callers.
     */
    public EncryptedAccountStore(final Serializable primary, final Object secondary, final Object context, final int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.context = context;
    }

    /**
     * Kind 26 parameters in their serialized form: secondary the type URL, primary the encoded key
     * format, context the output prefix type.
     */
    public static EncryptedAccountStore create(final String typeUrl, final OutputPrefixType outputPrefixType, final ByteString2 value) {
        return new EncryptedAccountStore(outputPrefixType, value, typeUrl, 26);
    }

    /**
     * Fills the slots in context, primary, secondary order; sign-in steps such as new
     * EncryptedAccountStore(this, dispatcher, this, 14) land here, putting the parent step in
     * context and the dispatcher in primary.
     */
    public EncryptedAccountStore(final Object context, final Object primary, final Object secondary, final int kind) {
        this.kind = kind;
        this.context = context;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Kind 23, the primitive registry: the wrapper and primitive maps are copied into read-only
     * maps, so later changes to the caller's maps do not reach lookups in getPrimitive.
     */
    public EncryptedAccountStore(final HashMap map, final HashMap primitives, final HashMap wrappers, final DefaultRegistryConfig config) {
        this.kind = 23;
        Collections.unmodifiableMap(new HashMap<>(map));
        this.primary = Collections.unmodifiableMap(new HashMap<>(primitives));
        this.secondary = Collections.unmodifiableMap(new HashMap<>(wrappers));
        this.context = config;
    }

    static {
        // Zero-length shared arrays and the lock object are created once, when the class is
        // loaded.
        EMPTY_CENTER_ARRAY = new PatternCenter[0];
        EMPTY_CENTER_2D_ARRAY = new PatternCenter[0][];
        EMPTY_BYTES = new byte[0];
        EMPTY_TRIPLE_ARRAY = new CenterTriple[0];
        lock = new Object();
    }

    /**
     * Takes end as the index just past the fifth run and steps back over runs four and three and
     * half of run two to reach the middle of the centre run; counts {1,1,3,1,1} with end 20 give
     * 20 - 1 - 1 - 1.5 = 16.5.
     */
    public static float centerFromEnd(final int[] array, final int n) {
        return n - array[4] - array[3] - array[2] / 2.0f;
    }

    /**
     * Joins package name, device id, install id and str, each followed by a newline; this string
     * becomes the receipt's associated data, so a receipt copied to another device or install
     * fails GCM authentication and reads back as empty.
     */
    public static EncryptedAccountStore createLicenseStore(final Context context, final String str) {
        final String string = context.getPackageName() + "\n" + DeviceIds.deviceUuid(context) + "\n" + DeviceIds.installUuid(context) + "\n" + str + "\n";
        return new EncryptedAccountStore(context.getSharedPreferences("carview_offline_license_v1", 0), string, AuthUserState.create(context, str));
    }

    /**
     * Accepts only characters from '!' to '~', so a space or any non-ASCII character throws; "ab
     * c" fails on its third character and an empty string passes the loop.
     */
    public static EncryptedAccountStore fromPrintable(final String s, final OutputPrefixType type, final ByteString2 value) throws GeneralSecurityException {
        final Charset utf_8 = ByteArrays.UTF_8;
        final byte[] bytes = new byte[s.length()];
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            if (char1 < '!' || char1 > '~') {
                throw new GeneralSecurityException("Not a printable ASCII character: " + char1);
            }
            // The narrowing cast keeps the value because every accepted character is at most 0x7E.
            bytes[i] = (byte)char1;
        }
        KeyVariant.of(bytes);
        return new EncryptedAccountStore(value, s, type, 18);
    }

    /** Checks that five run lengths have the 1:1:3:1:1 proportions of a finder pattern. */
    public static boolean foundPatternCross(final int[] array) {
        // Any empty run rejects at once; otherwise the sum of the five runs sets the module size.
        int total = 0;
        for (int i = 0; i < 5; ++i) {
            final int count = array[i];
            if (count == 0) {
                return false;
            }
            total += count;
        }
        // Fewer than seven pixels cannot cover the seven modules, so such totals fail.
        if (total >= 7) {
            // Each outer run may differ from one module by less than half a module and the centre
            // run from three modules by less than one and a half; {2,2,6,2,2} gives module 2,
            // tolerance 1 and all differences 0, so it passes.
            final float n = total / 7.0f;
            final float n2 = n / 2.0f;
            if (Math.abs(n - array[0]) < n2 && Math.abs(n - array[1]) < n2 && Math.abs(n * 3.0f - array[2]) < 3.0f * n2
                    && Math.abs(n - array[3]) < n2 && Math.abs(n - array[4]) < n2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the size in bytes but reports it in bits, so 24 fails with "Invalid key size 192"; an
     * accepted size is boxed into primary, where the CMAC parameter build reads it.
     */
    public void setKeySizeBytes(final int size) throws InvalidAlgorithmParameterException {
        if (size != 16 && size != 32) {
            final String message = String.format("Invalid key size %d; only 128-bit and 256-bit AES keys are supported",
                    Integer.valueOf(size * 8));
            throw new InvalidAlgorithmParameterException(message);
        }
        this.primary = size;
    }

    /**
     * Accepts tag sizes from 10 to 16 bytes inclusive and stores them in secondary for the
     * parameter build.
     */
    public void setTagSizeBytes(final int size) throws GeneralSecurityException {
        if (size < 10 || size > 16) {
            throw new GeneralSecurityException(MathUtil.appendInt(size, "Invalid tag size for AesCmacParameters: "));
        }
        this.secondary = size;
    }

    /**
     * Appends a kind-16 node to the list of a kind-17 builder: the old tail, held in context, is
     * linked to the new node before context moves to it, so toString walks the entries in the
     * order they were added.
     */
    public void add(final Object value, final String name) {
        final EncryptedAccountStore holder = new EncryptedAccountStore(16);
        ((EncryptedAccountStore)this.context).context = holder;
        this.context = holder;
        holder.secondary = value;
        holder.primary = name;
    }

    /**
     * Checks in order that parameters and key material are set, that the key length equals the
     * parameter key size, and that an ID is present exactly when the parameters require one; the
     * variant then picks the output prefix: none for NO_PREFIX, a legacy prefix from the ID for
     * CRUNCHY, a Tink prefix from the ID for TINK.
     */
    public AesEaxKeyProto build$com$google$crypto$tink$proto$AesEaxKeyFormat() {
        final AesEaxParameters aesEaxParameters = (AesEaxParameters)this.primary;
        if (aesEaxParameters != null) {
            final DetailInfo detailInfo = (DetailInfo)this.secondary;
            if (detailInfo != null) {
                if (aesEaxParameters.keySize == ((KeyVariant)detailInfo.value).keyBytes.length) {
                    if (aesEaxParameters.hasIdRequirement() && (Integer)this.context == null) {
                        ErrorThrower.throwSecurityError("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((AesEaxParameters)this.primary).hasIdRequirement() && (Integer)this.context != null) {
                        ErrorThrower.throwSecurityError("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    final KeyVariant variant = ((AesEaxParameters)this.primary).variant;
                    KeyVariant keyProvider;
                    if (variant == KeyVariant.NO_PREFIX) {
                        keyProvider = KeyVariantFactory.EMPTY_PREFIX;
                    }
                    else if (variant == KeyVariant.CRUNCHY) {
                        keyProvider = KeyVariantFactory.legacyPrefix((Integer)this.context);
                    }
                    else {
                        if (variant != KeyVariant.TINK) {
                            ErrorThrower.throwIllegalState("Unknown AesEaxParameters.Variant: " + variant);
                            return null;
                        }
                        keyProvider = KeyVariantFactory.tinkPrefix((Integer)this.context);
                    }
                    // The boxed ID requirement held in context goes into the key along with the
                    // prefix derived from it.
                    return new AesEaxKeyProto((AesEaxParameters)this.primary, (DetailInfo)this.secondary, keyProvider, (Integer)this.context);
                }
                ErrorThrower.throwSecurityError("Key size mismatch");
                return null;
            }
        }
        ErrorThrower.throwSecurityError("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * The same checks and prefix choice as the AES-EAX builder, for AES-GCM parameters and their
     * GCM variants.
     */
    public ScanResult build$com$google$crypto$tink$proto$AesGcmKeyFormat() {
        final AesGcmParameters aesGcmParameters = (AesGcmParameters)this.primary;
        if (aesGcmParameters != null) {
            final DetailInfo detailInfo = (DetailInfo)this.secondary;
            if (detailInfo != null) {
                if (aesGcmParameters.keySize == ((KeyVariant)detailInfo.value).keyBytes.length) {
                    if (aesGcmParameters.hasIdRequirement() && (Integer)this.context == null) {
                        ErrorThrower.throwSecurityError("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((AesGcmParameters)this.primary).hasIdRequirement() && (Integer)this.context != null) {
                        ErrorThrower.throwSecurityError("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    final KeyMaterialType variant = ((AesGcmParameters)this.primary).variant;
                    KeyVariant keyProvider;
                    if (variant == KeyMaterialType.GCM_NO_PREFIX) {
                        keyProvider = KeyVariantFactory.EMPTY_PREFIX;
                    }
                    else if (variant == KeyMaterialType.GCM_CRUNCHY) {
                        keyProvider = KeyVariantFactory.legacyPrefix((Integer)this.context);
                    }
                    else {
                        if (variant != KeyMaterialType.GCM_TINK) {
                            ErrorThrower.throwIllegalState("Unknown AesGcmParameters.Variant: " + variant);
                            return null;
                        }
                        keyProvider = KeyVariantFactory.tinkPrefix((Integer)this.context);
                    }
                    return new ScanResult((AesGcmParameters)this.primary, (DetailInfo)this.secondary, keyProvider, (Integer)this.context);
                }
                ErrorThrower.throwSecurityError("Key size mismatch");
                return null;
            }
        }
        ErrorThrower.throwSecurityError("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * The same checks and prefix choice as the AES-EAX builder, for AES-GCM-SIV parameters and
     * their variants.
     */
    public CipherParams build$com$google$crypto$tink$proto$AesGcmSivKeyFormat() {
        final AesGcmSivParameters aesGcmSivParameters = (AesGcmSivParameters)this.primary;
        if (aesGcmSivParameters != null) {
            final DetailInfo detailInfo = (DetailInfo)this.secondary;
            if (detailInfo != null) {
                if (aesGcmSivParameters.keySize == ((KeyVariant)detailInfo.value).keyBytes.length) {
                    if (aesGcmSivParameters.hasIdRequirement() && (Integer)this.context == null) {
                        ErrorThrower.throwSecurityError("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((AesGcmSivParameters)this.primary).hasIdRequirement() && (Integer)this.context != null) {
                        ErrorThrower.throwSecurityError("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    final KeyMaterialType variant = ((AesGcmSivParameters)this.primary).variant;
                    KeyVariant keyProvider;
                    if (variant == KeyMaterialType.GCM_SIV_NO_PREFIX) {
                        keyProvider = KeyVariantFactory.EMPTY_PREFIX;
                    }
                    else if (variant == KeyMaterialType.GCM_SIV_CRUNCHY) {
                        keyProvider = KeyVariantFactory.legacyPrefix((Integer)this.context);
                    }
                    else {
                        if (variant != KeyMaterialType.GCM_SIV_TINK) {
                            ErrorThrower.throwIllegalState("Unknown AesGcmSivParameters.Variant: " + variant);
                            return null;
                        }
                        keyProvider = KeyVariantFactory.tinkPrefix((Integer)this.context);
                    }
                    return new CipherParams((AesGcmSivParameters)this.primary, (DetailInfo)this.secondary, keyProvider, (Integer)this.context);
                }
                ErrorThrower.throwSecurityError("Key size mismatch");
                return null;
            }
        }
        ErrorThrower.throwSecurityError("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * The same checks and prefix choice as the AES-EAX builder, for AES-SIV parameters; the
     * missing-input case is reported through ThrowingDispatcher here.
     */
    public KeyHolder2 build$com$google$crypto$tink$proto$AesSivKeyFormat() {
        final AesSivParameters aesSivParameters = (AesSivParameters)this.primary;
        if (aesSivParameters != null) {
            final DetailInfo detailInfo = (DetailInfo)this.secondary;
            if (detailInfo != null) {
                if (aesSivParameters.keySize == ((KeyVariant)detailInfo.value).keyBytes.length) {
                    if (aesSivParameters.hasIdRequirement() && (Integer)this.context == null) {
                        ErrorThrower.throwSecurityError("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((AesSivParameters)this.primary).hasIdRequirement() && (Integer)this.context != null) {
                        ErrorThrower.throwSecurityError("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    final KeyMaterialType variant = ((AesSivParameters)this.primary).variant;
                    KeyVariant keyProvider;
                    if (variant == KeyMaterialType.SIV_NO_PREFIX) {
                        keyProvider = KeyVariantFactory.EMPTY_PREFIX;
                    }
                    else if (variant == KeyMaterialType.SIV_CRUNCHY) {
                        keyProvider = KeyVariantFactory.legacyPrefix((Integer)this.context);
                    }
                    else {
                        if (variant != KeyMaterialType.SIV_TINK) {
                            ErrorThrower.throwIllegalState("Unknown AesSivParameters.Variant: " + variant);
                            return null;
                        }
                        keyProvider = KeyVariantFactory.tinkPrefix((Integer)this.context);
                    }
                    return new KeyHolder2((AesSivParameters)this.primary, (DetailInfo)this.secondary, keyProvider, (Integer)this.context);
                }
                ErrorThrower.throwSecurityError("Key size mismatch");
                return null;
            }
        }
        ThrowingDispatcher.throwIllegalArgument("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Like the AES-EAX builder, except that the LEGACY and CRUNCHY variants both take the legacy
     * prefix built from the ID.
     */
    public AesCmacKey build$com$google$crypto$tink$proto$AesCmacKeyFormat() {
        final AesCmacParameters aesCmacParameters = (AesCmacParameters)this.primary;
        if (aesCmacParameters != null) {
            final DetailInfo detailInfo = (DetailInfo)this.secondary;
            if (detailInfo != null) {
                if (aesCmacParameters.keySize == ((KeyVariant)detailInfo.value).keyBytes.length) {
                    if (aesCmacParameters.hasIdRequirement() && (Integer)this.context == null) {
                        ErrorThrower.throwSecurityError("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((AesCmacParameters)this.primary).hasIdRequirement() && (Integer)this.context != null) {
                        ErrorThrower.throwSecurityError("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    final CmacVariant variant = ((AesCmacParameters)this.primary).variant;
                    KeyVariant keyProvider;
                    if (variant == CmacVariant.NO_PREFIX) {
                        keyProvider = KeyVariantFactory.EMPTY_PREFIX;
                    }
                    else if (variant != CmacVariant.LEGACY && variant != CmacVariant.CRUNCHY) {
                        if (variant != CmacVariant.TINK) {
                            ErrorThrower.throwIllegalState("Unknown AesCmacParametersParameters.Variant: " + variant);
                            return null;
                        }
                        keyProvider = KeyVariantFactory.tinkPrefix((Integer)this.context);
                    }
                    else {
                        keyProvider = KeyVariantFactory.legacyPrefix((Integer)this.context);
                    }
                    return new AesCmacKey((AesCmacParameters)this.primary, (DetailInfo)this.secondary, keyProvider, (Integer)this.context);
                }
                ErrorThrower.throwSecurityError("Key size mismatch");
                return null;
            }
        }
        ErrorThrower.throwSecurityError("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Key size is checked before tag size, so with neither set the error names the key size; the
     * variant comes from context, which the kind-25 constructor sets to NO_PREFIX.
     */
    public AesCmacParameters build$com$google$crypto$tink$proto$AesCmacParams() {
        final Integer keySize = (Integer)this.primary;
        if (keySize != null) {
            if ((Integer)this.secondary != null) {
                return new AesCmacParameters(keySize, (Integer)this.secondary, (CmacVariant)this.context);
            }
            ErrorThrower.throwSecurityError("tag size not set");
        }
        else {
            ErrorThrower.throwSecurityError("key size not set");
        }
        return null;
    }

    /**
     * HMAC keys go through the same checks as the other builders, with LEGACY and CRUNCHY sharing
     * the legacy prefix as in the CMAC builder.
     */
    public KeyHolder build$com$google$crypto$tink$proto$HmacKeyFormat() {
        final KeysetDescriptor keysetDescriptor = (KeysetDescriptor)this.primary;
        if (keysetDescriptor != null) {
            final DetailInfo detailInfo = (DetailInfo)this.secondary;
            if (detailInfo != null) {
                if (keysetDescriptor.keySize == ((KeyVariant)detailInfo.value).keyBytes.length) {
                    if (keysetDescriptor.hasIdRequirement() && (Integer)this.context == null) {
                        ErrorThrower.throwSecurityError("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((KeysetDescriptor)this.primary).hasIdRequirement() && (Integer)this.context != null) {
                        ErrorThrower.throwSecurityError("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    final HmacVariant variant = ((KeysetDescriptor)this.primary).variant;
                    KeyVariant keyProvider;
                    if (variant == HmacVariant.NO_PREFIX) {
                        keyProvider = KeyVariantFactory.EMPTY_PREFIX;
                    }
                    else if (variant != HmacVariant.LEGACY && variant != HmacVariant.CRUNCHY) {
                        if (variant != HmacVariant.TINK) {
                            ErrorThrower.throwIllegalState("Unknown HmacParameters.Variant: " + variant);
                            return null;
                        }
                        keyProvider = KeyVariantFactory.tinkPrefix((Integer)this.context);
                    }
                    else {
                        keyProvider = KeyVariantFactory.legacyPrefix((Integer)this.context);
                    }
                    return new KeyHolder((KeysetDescriptor)this.primary, (DetailInfo)this.secondary, keyProvider, (Integer)this.context);
                }
                ErrorThrower.throwSecurityError("Key size mismatch");
                return null;
            }
        }
        ErrorThrower.throwSecurityError("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Ignores anything that is not a valid directions URL; launch display 0 is the phone's default
     * display, and the activity starts from the application context of the car context in primary.
     */
    @Override
    public void openRoute(final String value) {
        final Context context = (CarContext)this.primary;
        if (!SetupHelper.isValidDirectionsUrl(value)) {
            return;
        }
        final ActivityOptions basic = ActivityOptions.makeBasic();
        basic.setLaunchDisplayId(0);
        context.getApplicationContext().startActivity(SetupHelper.createGuidanceIntent(context, value), basic.toBundle());
    }

    /**
     * A navigation intent is built only when the URL is valid, carries none of the four multi-stop
     * or avoid parameters, and has no travelmode or travelmode=driving; "...?destination=Paris"
     * becomes a geo:0,0?q=Paris query, while adding "&waypoints=X" leaves the intent null and
     * reports "Phone route required".
     */
    @Override
    public void startNavigation(final String s) {
        final boolean validDirectionsUrl = SetupHelper.isValidDirectionsUrl(s);
        Intent intent = null;
        if (validDirectionsUrl) {
            final Uri parse = Uri.parse(s);
            final String[] array = { "waypoints", "waypoint_place_ids", "destination_place_id", "avoid" };
            int n = 0;
            while (true) {
                if (n >= 4) {
                    final String queryParameter = parse.getQueryParameter("travelmode");
                    if (queryParameter != null && !queryParameter.equals("driving")) {
                        break;
                    }
                    // The destination is URI-encoded into the geo query and the intent is limited
                    // by setPackage to one maps app package.
                    intent = new Intent("androidx.car.app.action.NAVIGATE", Uri.parse("geo:0,0?q=" + Uri.encode(parse.getQueryParameter("destination")))).setPackage("com.google.android.apps.maps");
                    break;
                }
                if (parse.getQueryParameter(array[n]) != null) {
                    break;
                }
                ++n;
            }
        }
        if (intent != null) {
            ((CarContext)this.primary).startCarApp(intent);
            return;
        }
        ThrowingDispatcher.throwIllegalArgument("Phone route required");
    }

    /**
     * Starts the component named in secondary as a MAIN intent through the car context in primary.
     */
    @Override
    public void launchMainActivity() {
        ((CarContext)this.primary).startCarApp(new Intent("android.intent.action.MAIN").setComponent((ComponentName)this.secondary));
    }

    /**
     * The player is marked not ready before the warning is passed on, so the consumer already sees
     * that state.
     */
    @Override
    public void onWarning(final String s) {
        ((com.garlalio.internal.PlayerScreen)this.context).setReady(false);
        ((WarningConsumer)this.secondary).accept(s);
    }

    /**
     * Moves each sign-in step to the next one: every kind not listed below, including 15, handles
     * the web token, 14 finishes a web sign-in, 13 sends phone verification, 12 handles its
     * response and 11 finishes a password sign-in.
     */
    @Override
    public void onSuccess(final StringParser stringParser) {
        switch (this.kind) {
            default: {
                final WebSignInCredential webSignInCredential = (WebSignInCredential)this.primary;
                final TokenInfo tokenInfo = (TokenInfo)stringParser;
                // The token is marked present and its access token copied into the credential,
                // then checked for emptiness before the request is sent.
                webSignInCredential.hasIdToken = true;
                final String idToken = tokenInfo.accessToken;
                Checks.checkNotEmpty(idToken);
                webSignInCredential.primary = idToken;
                final Dispatcher dispatcher = (Dispatcher)this.secondary;
                final AuthRequestHandler apiClient = (AuthRequestHandler)((DetailInfo)this.context).value;
                // Creates the kind-14 step with this instance as its parent in context and the
                // dispatcher in primary, so the reply comes back to onSuccess case 14.
                final EncryptedAccountStore encryptedAccountStore = new EncryptedAccountStore(this, dispatcher, this, 14);
                apiClient.getClass();
                final NamedTokenRequest endpoint = (NamedTokenRequest)apiClient.accountClient;
                CarViewHelpers3.postJson(endpoint.buildUrl("/verifyAssertion", (String)apiClient.apiKey), webSignInCredential, encryptedAccountStore, new SignInResponse(), (LicenseStorage)endpoint.storage);
                break;
            }
            case 14: {
                final SignInResponse tokenResponse3 = (SignInResponse)stringParser;
                final Dispatcher dispatcher2 = (Dispatcher)this.primary;
                // Reaches the DetailInfo through the parent step's context, so a kind-14 instance
                // must have been made by the kind-15 branch.
                DetailInfo.handleCredentialResponse((DetailInfo)((EncryptedAccountStore)this.context).context, tokenResponse3, dispatcher2, this);
                break;
            }
            case 13: {
                final String idToken = ((TokenInfo)stringParser).accessToken;
                final PhoneVerificationRequest request = (PhoneVerificationRequest)this.primary;
                request.idToken = idToken;
                final Dispatcher dispatcher3 = (Dispatcher)this.secondary;
                final AuthRequestHandler apiClient2 = (AuthRequestHandler)((DetailInfo)this.context).value;
                // The kind-12 step gets this kind-13 instance as parent in both context and
                // secondary, which lets its onFailure bubble up to this step.
                final EncryptedAccountStore encryptedAccountStore2 = new EncryptedAccountStore(this, dispatcher3, this, 12);
                final NamedTokenRequest endpoint2 = (NamedTokenRequest)apiClient2.accountClient;
                CarViewHelpers3.postJson(endpoint2.buildUrl("/verifyPhoneNumber", (String)apiClient2.apiKey), request, encryptedAccountStore2, new TokenResponse2(), (LicenseStorage)endpoint2.storage);
                break;
            }
            case 12: {
                final Dispatcher dispatcher4 = (Dispatcher)this.primary;
                final TokenResponse2 tokenResponse4 = (TokenResponse2)stringParser;
                // A non-empty temporary proof means the number is not signed in directly; the
                // dispatcher gets a failure status carrying the phone number and proof in a
                // PhoneAuthResult.
                if (!TextUtils.isEmpty(tokenResponse4.temporaryProof)) {
                    final Status status = new Status(17025, null);
                    final String f = tokenResponse4.phoneNumber;
                    final String e = tokenResponse4.temporaryProof;
                    dispatcher4.failWithCredential(status, new PhoneAuthResult(null, null, f, e, true));
                    break;
                }
                // Otherwise the ID token, refresh token and expiry become a TokenInfo, and the
                // account is looked up under the "phone" provider with the server's new-user flag.
                final TokenInfo tokenInfo3 = new TokenInfo(tokenResponse4.idToken, tokenResponse4.refreshToken, Long.valueOf(tokenResponse4.expiresIn));
                final EncryptedAccountStore encryptedAccountStore3 = (EncryptedAccountStore)this.context;
                final Boolean d = tokenResponse4.isNewUser;
                final EncryptedAccountStore encryptedAccountStore4 = (EncryptedAccountStore)this.secondary;
                ((DetailInfo)encryptedAccountStore3.context).lookupAccount(tokenInfo3, null, "phone", d, null, dispatcher4, encryptedAccountStore4);
                break;
            }
            case 11: {
                final TokenResponse tokenResponse = (TokenResponse)stringParser;
                // Password sign-in looks the account up under the "password" provider with the
                // new-user flag set to false, and this instance receives the final token.
                final TokenInfo tokenInfo4 = new TokenInfo(tokenResponse.idToken, tokenResponse.refreshToken, Long.valueOf(tokenResponse.expiresIn));
                final Dispatcher dispatcher5 = (Dispatcher)this.primary;
                ((DetailInfo)this.context).lookupAccount(tokenInfo4, null, "password", Boolean.FALSE, null, dispatcher5, this);
                break;
            }
        }
    }

    /**
     * Marks the player held in context as ready for playback.
     */
    @Override
    public void onReady() {
        ((com.garlalio.internal.PlayerScreen)this.context).setReady(true);
    }

    /**
     * Looks up the wrapper registered for the requested primitive class in the read-only map of
     * kind 23 and wraps the keyset with it; a class without a wrapper throws
     * GeneralSecurityException that names the class.
     */
    @Override
    public Object getPrimitive(final Dispatcher keyset, final Class primitiveClass) throws GeneralSecurityException {
        final WrapperEntry entry = (WrapperEntry)((Map)this.secondary).get(primitiveClass);
        if (entry == null) {
            throw new GeneralSecurityException("No wrapper registered for primitive class: ".concat(primitiveClass.getName()));
        }
        return entry.wrapper.wrap(keyset, new WrapperContext(7, this, entry));
    }

    /**
     * Passes each message string straight to the consumer held in primary.
     */
    @Override
    public void onMessage(final String s) {
        ((JsCallbackConsumer)this.primary).accept(s);
    }

    /**
     * STARTED and RESUMED both compare at or above STARTED, so a screen counts as visible from
     * onStart until onStop.
     */
    @Override
    public boolean isVisible() {
        return ((ScreenHost)this.context).getLifecycle().getCurrentState().compareTo(androidx.lifecycle.Lifecycle.State.STARTED) >= 0;
    }

    /**
     * The lock matches the synchronized load and save methods, so removal cannot interleave with a
     * read or write on the same instance.
     */
    public void clear() {
        final int currentKind = this.kind;
        synchronized (this) {
            switch (currentKind) {
                case 5: {
                    ((Context)this.context).getSharedPreferences((String)this.secondary, 0).edit().remove("session").commit();
                    return;
                }
                default:
                    // Other kinds, used by the receipt store, delete the receipt key and then the
                    // receipt entry, each in its own try so a Keystore failure still removes the
                    // stored receipt.
                    try {
                        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                        keyStore.deleteEntry("carview.offline-license.v1");
                    }
                    catch (Exception ignored) {}
                    try {
                        ((SharedPreferences)this.primary).edit().remove("receipt").commit();
                    }
                    catch (Exception ignored) {}
                    break;
            }
        }
    }

    /**
     * Only metadata entries whose value equals the androidx_startup string are considered, and of
     * those only classes that extend ProfileInstallerInitializer are kept; a null bundle does
     * nothing, and a class name that cannot be loaded ends the run with ParcelException.
     */
    public void discoverAndInitialize(final Bundle bundle) {
        final HashSet discovered = (HashSet)this.secondary;
        final String string = ((Context)this.context).getString(R.string.androidx_startup);
        if (bundle == null) {
            return;
        }
        try {
            final HashSet initializing = new HashSet();
            for (final String s : bundle.keySet()) {
                if (string.equals(bundle.getString(s, null))) {
                    final Class<ProfileInstallerInitializer> initializerClass = ProfileInstallerInitializer.class;
                    final Class component = Class.forName(s);
                    if (initializerClass.isAssignableFrom(component)) {
                        discovered.add(component);
                    }
                }
            }
            // Classes found by earlier calls stay in the discovered set and are walked again, but
            // doInitialize skips any already in the initialized map.
            for (final Class component : (HashSet<Class>)discovered) {
                this.doInitialize(component, initializing);
            }
        }
        catch (ClassNotFoundException cause) {
            throw new ParcelException(cause);
        }
    }

    /**
     * The initializing set holds the classes whose setup is in progress, so meeting one again
     * means a dependency cycle; a class already in the initialized map is not run twice.
     */
    public void doInitialize(final Class component, final HashSet initializing) {
        final HashMap initialized = (HashMap)this.primary;
        final boolean tracing = android.os.Build.VERSION.SDK_INT >= 29 && Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(component.getSimpleName());
            }
            if (initializing.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }
            if (!initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    final ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer)component.getDeclaredConstructor().newInstance();
                    profileInstallerInitializer.getClass();
                    // The dependency list is the empty list, so the nested dependency loop has
                    // nothing to visit.
                    final List dependencies = Collections.EMPTY_LIST;
                    if (!dependencies.isEmpty()) {
                        for (final Class dependency : (List<Class>)dependencies) {
                            if (!initialized.containsKey(dependency)) {
                                this.doInitialize(dependency, initializing);
                            }
                        }
                    }
                    final Context applicationContext = ((Context)this.context).getApplicationContext();
                    // The initializer runs with the application context, and the class is marked
                    // initialized only after it returns; if it throws, the error comes back as
                    // ParcelException and the class stays in the initializing set.
                    StartupRunner.run(new ConnectionListener(profileInstallerInitializer, applicationContext));
                    final ObjectChecks result = new ObjectChecks(19);
                    initializing.remove(component);
                    initialized.put(component, result);
                }
                catch (Throwable cause) {
                    throw new ParcelException(cause);
                }
            }
            else {
                initialized.get(component);
            }
        }
        finally {
            Trace.endSection();
        }
    }

    /**
     * Returns the cached model for key when it has the requested class, first reattaching its
     * saved-state handle if the factory is a SavedStateFactory with a lifecycle; otherwise it
     * creates a new model and replaces the cached one.
     */
    public StoredModel get(final Class modelClass, final String key) {
        final ModelFactory factory = (ModelFactory)this.secondary;
        final ModelStore store = (ModelStore)this.primary;
        store.getClass();
        final LinkedHashMap models = store.models;
        final StoredModel existing = (StoredModel)models.get(key);
        if (modelClass.isInstance(existing)) {
            SavedStateFactory stateFactory;
            if (factory instanceof SavedStateFactory) {
                stateFactory = (SavedStateFactory)factory;
            }
            else {
                stateFactory = null;
            }
            if (stateFactory != null) {
                existing.getClass();
                final TransitionListener lifecycle = stateFactory.lifecycle;
                if (lifecycle != null) {
                    final StateRegistry registry = stateFactory.stateRegistry;
                    registry.getClass();
                    AddressFormatter.attachHandle(existing, registry, lifecycle);
                }
            }
            existing.getClass();
            return existing;
        }
        // Creation extras start from the registry in context and add the cache key, so the factory
        // can tell which entry it is building.
        final DefaultMapCopy extras = new DefaultMapCopy((KeyedRegistry)this.context);
        extras.entries.put(CoroutineKeys.KEY_NAME, key);
        StoredModel created;
        try {
            created = factory.create(modelClass, extras);
        }
        catch (AbstractMethodError abstractMethodError) {
            created = factory.create(modelClass);
        }
        created.getClass();
        // A model of another class already stored under the key is cleared once the new one
        // replaces it; a String model under "k" asked for as another type leads to a new model and
        // a clear of the old one.
        final StoredModel previous = (StoredModel)models.put(key, created);
        if (previous != null) {
            previous.clear();
        }
        return created;
    }

    /**
     * A non-zero resource id is resolved through DrawableManager with this context; attributes
     * that are absent or not a resource fall back to the TypedArray's own lookup.
     */
    public Drawable getDrawable(final int index) {
        final TypedArray typedArray = (TypedArray)this.primary;
        if (typedArray.hasValue(index)) {
            final int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                final Context context = (Context)this.context;
                final int flag = ThreadLocalHolder.DEFAULT_FLAG;
                return DrawableManager.get().getDrawable(context, resourceId);
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * Returns null when the attribute has no resource or the context is restricted; the TypedValue
     * in secondary is created on first use and reused for later lookups.
     */
    public Typeface getFont(final int index, final int style, final FontCallback callback) {
        final int resourceId = ((TypedArray)this.primary).getResourceId(index, 0);
        Typeface typeface = null;
        if (resourceId != 0) {
            if ((TypedValue)this.secondary == null) {
                this.secondary = new TypedValue();
            }
            final Context context = (Context)this.context;
            final TypedValue typedValue = (TypedValue)this.secondary;
            final int flag = ThreadLocalHolder.DEFAULT_FLAG;
            if (!context.isRestricted()) {
                final Resources resources = context.getResources();
                resources.getValue(resourceId, typedValue, true);
                final CharSequence string = typedValue.string;
                // A value with no file path cannot be a font, so the method throws
                // Resources.NotFoundException naming the resource and its hex id.
                if (string == null) {
                    throw new Resources.NotFoundException("Resource \"" + resources.getResourceName(resourceId) + "\" (" + Integer.toHexString(resourceId) + ") is not a Font: " + typedValue);
                }
                final String string2 = string.toString();
                // Only files packed under res/ can be loaded, so other paths report failure and
                // return null.
                if (!string2.startsWith("res/")) {
                    callback.onFailed();
                }
                else {
                    final int assetCookie = typedValue.assetCookie;
                    final android.util.LruCache<String, Typeface> typefaceCache = TypefaceCompat.typefaceCache;
                    // The cache key covers resources, id, path, asset cookie and style, so the
                    // same file in another style is loaded separately.
                    final Typeface cached = (Typeface)typefaceCache.get(TypefaceCompat.createCacheKey(resources, resourceId, string2, assetCookie, style));
                    if (cached != null) {
                        // The callback always runs on the main looper, even when the typeface is
                        // returned at once from the cache.
                        new Handler(Looper.getMainLooper()).post(new ActionTask(28, callback, cached));
                        typeface = cached;
                    }
                    else {
                        try {
                            // An XML file describes a font family and goes through the family
                            // loader; any other file is loaded as one font and cached only if
                            // loading worked.
                            if (string2.toLowerCase().endsWith(".xml")) {
                                final FontFamilyEntry entry = CarViewHelpers3.parseFontFamily(resources.getXml(resourceId), resources);
                                if (entry == null) {
                                    callback.onFailed();
                                }
                                else {
                                    typeface = TypefaceCompat.loadTypeface(context, entry, resources, resourceId, string2, typedValue.assetCookie, style, callback);
                                }
                            }
                            else {
                                final int fileCookie = typedValue.assetCookie;
                                final Typeface loaded = TypefaceCompat.impl.createFromResourceFont(context, resources, resourceId, string2);
                                if (loaded != null) {
                                    typefaceCache.put(TypefaceCompat.createCacheKey(resources, resourceId, string2, fileCookie, style), loaded);
                                }
                                if (loaded != null) {
                                    new Handler(Looper.getMainLooper()).post(new ActionTask(28, callback, loaded));
                                }
                                else {
                                    callback.onFailed();
                                }
                                typeface = loaded;
                            }
                        }
                        catch (XmlPullParserException | IOException ex) {
                            callback.onFailed();
                        }
                    }
                }
                return typeface;
            }
        }
        return null;
    }

    /**
     * Cross-checks a possible finder pattern vertically, horizontally and diagonally,
     * then merges it with a close existing center or records it as a new one.
     */
    public boolean handlePossibleCenter(final int row, final int end, final int[] stateCount) {
        final ArrayList centers = (ArrayList)this.secondary;
        // The sum of the horizontal runs is the size that the vertical and horizontal cross-checks
        // are compared against.
        final int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        final int centerX = (int)centerFromEnd(stateCount, end);
        // The centre run width caps each outer run during the vertical check, so a run that grows
        // past it cannot belong to this pattern.
        final int maxCount = stateCount[2];
        final BitMatrix bitMatrix = (BitMatrix)this.primary;
        final int height = bitMatrix.getHeight();
        final int width = bitMatrix.getWidth();
        final int[] counts = (int[])this.context;
        Arrays.fill(counts, 0);
        int y;
        // Walks up from the scan row through the dark centre; reaching the top edge inside it
        // rejects the candidate.
        for (y = row; y >= 0 && bitMatrix.get(centerX, y); y--) {
            counts[2]++;
        }
        float horizontalCenter = Float.NaN;
        float verticalCenter;
        if (y >= 0) {
            for (; y >= 0 && !bitMatrix.get(centerX, y); y--) {
                int count = counts[1];
                if (count > maxCount) {
                    break;
                }
                count++;
                counts[1] = count;
            }
            if (y >= 0 && counts[1] <= maxCount) {
                for (; y >= 0 && bitMatrix.get(centerX, y); y--) {
                    int count = counts[0];
                    if (count > maxCount) {
                        break;
                    }
                    count++;
                    counts[0] = count;
                }
                if (counts[0] <= maxCount) {
                    int below;
                    // Then walks down from the row below the scan row, adding to the same centre
                    // count before counting the light and dark runs beneath it.
                    for (below = row + 1; below < height && bitMatrix.get(centerX, below); below++) {
                        counts[2]++;
                    }
                    if (below != height) {
                        for (; below < height && !bitMatrix.get(centerX, below); below++) {
                            int count = counts[3];
                            if (count >= maxCount) {
                                break;
                            }
                            count++;
                            counts[3] = count;
                        }
                        if (below != height && counts[3] < maxCount) {
                            for (; below < height && bitMatrix.get(centerX, below); below++) {
                                int count = counts[4];
                                if (count >= maxCount) {
                                    break;
                                }
                                count++;
                                counts[4] = count;
                            }
                            final int last = counts[4];
                            // The vertical total may differ from the horizontal one by less than
                            // 40 percent (difference times 5 below total times 2); with a
                            // horizontal total of 14 the vertical total must lie between 9 and 19.
                            if (last < maxCount && Math.abs(counts[0] + counts[1] + counts[2] + counts[3] + last - stateCountTotal) * 5 < stateCountTotal * 2 && foundPatternCross(counts)) {
                                verticalCenter = centerFromEnd(counts, below);
                            }
                            else {
                                verticalCenter = Float.NaN;
                            }
                        }
                        else {
                            verticalCenter = Float.NaN;
                        }
                    }
                    else {
                        verticalCenter = Float.NaN;
                    }
                }
                else {
                    verticalCenter = Float.NaN;
                }
            }
            else {
                verticalCenter = Float.NaN;
            }
        }
        else {
            verticalCenter = Float.NaN;
        }
        // The horizontal re-check runs through the vertical centre, again with the centre width as
        // the cap.
        if (!Float.isNaN(verticalCenter)) {
            final int centerY = (int)verticalCenter;
            final int maxCountH = stateCount[2];
            Arrays.fill(counts, 0);
            int x;
            for (x = centerX; x >= 0 && bitMatrix.get(x, centerY); x--) {
                counts[2]++;
            }
            if (x >= 0) {
                for (; x >= 0 && !bitMatrix.get(x, centerY); x--) {
                    int count = counts[1];
                    if (count > maxCountH) {
                        break;
                    }
                    count++;
                    counts[1] = count;
                }
                if (x >= 0 && counts[1] <= maxCountH) {
                    for (; x >= 0 && bitMatrix.get(x, centerY); x--) {
                        int count = counts[0];
                        if (count > maxCountH) {
                            break;
                        }
                        count++;
                        counts[0] = count;
                    }
                    if (counts[0] <= maxCountH) {
                        int right;
                        for (right = centerX + 1; right < width && bitMatrix.get(right, centerY); right++) {
                            counts[2]++;
                        }
                        if (right != width) {
                            for (; right < width && !bitMatrix.get(right, centerY); right++) {
                                int count = counts[3];
                                if (count >= maxCountH) {
                                    break;
                                }
                                count++;
                                counts[3] = count;
                            }
                            if (right != width && counts[3] < maxCountH) {
                                for (; right < width && bitMatrix.get(right, centerY); right++) {
                                    int count = counts[4];
                                    if (count >= maxCountH) {
                                        break;
                                    }
                                    count++;
                                    counts[4] = count;
                                }
                                final int last = counts[4];
                                // The horizontal check is stricter, allowing less than 20 percent
                                // difference: with a total of 14 the new total must lie between 12
                                // and 16.
                                if (last < maxCountH && Math.abs(counts[0] + counts[1] + counts[2] + counts[3] + last - stateCountTotal) * 5 < stateCountTotal && foundPatternCross(counts)) {
                                    horizontalCenter = centerFromEnd(counts, right);
                                }
                            }
                        }
                    }
                }
            }
            if (!Float.isNaN(horizontalCenter)) {
                final int centerColumn = (int)horizontalCenter;
                Arrays.fill(counts, 0);
                int offset;
                // The diagonal check walks up and to the left from the new centre, then down and
                // to the right, counting the same five runs; an empty run at any stage rejects.
                for (offset = 0; centerY >= offset && centerColumn >= offset && bitMatrix.get(centerColumn - offset, centerY - offset); offset++) {
                    counts[2]++;
                }
                if (counts[2] != 0) {
                    for (; centerY >= offset && centerColumn >= offset && !bitMatrix.get(centerColumn - offset, centerY - offset); offset++) {
                        counts[1]++;
                    }
                    if (counts[1] != 0) {
                        for (; centerY >= offset && centerColumn >= offset && bitMatrix.get(centerColumn - offset, centerY - offset); offset++) {
                            counts[0]++;
                        }
                        if (counts[0] != 0) {
                            final int rows = bitMatrix.getHeight();
                            int step = 1;
                            while (true) {
                                final int stepY = centerY + step;
                                if (stepY >= rows) {
                                    break;
                                }
                                final int stepX = centerColumn + step;
                                if (stepX >= width || !bitMatrix.get(stepX, stepY)) {
                                    break;
                                }
                                counts[2]++;
                                step++;
                            }
                            while (true) {
                                final int stepY = centerY + step;
                                if (stepY >= rows) {
                                    break;
                                }
                                final int stepX = centerColumn + step;
                                if (stepX >= width || bitMatrix.get(stepX, stepY)) {
                                    break;
                                }
                                counts[3]++;
                                step++;
                            }
                            if (counts[3] == 0) {
                                return false;
                            }
                            while (true) {
                                final int stepY = centerY + step;
                                if (stepY >= rows) {
                                    break;
                                }
                                final int stepX = centerColumn + step;
                                if (stepX >= width || !bitMatrix.get(stepX, stepY)) {
                                    break;
                                }
                                counts[4]++;
                                step++;
                            }
                            if (counts[4] == 0) {
                                return false;
                            }
                            int total = 0;
                            for (int i = 0; i < 5; i++) {
                                final int count = counts[i];
                                if (count == 0) {
                                    return false;
                                }
                                total += count;
                            }
                            if (total < 7) {
                                return false;
                            }
                            final float moduleSize = total / 7.0F;
                            // Dividing by 1.333 allows each outer run to miss one module by about
                            // three quarters of a module, looser than the half module in
                            // foundPatternCross.
                            final float maxVariance = moduleSize / 1.333F;
                            if (Math.abs(moduleSize - counts[0]) < maxVariance && Math.abs(moduleSize - counts[1]) < maxVariance
                                    && Math.abs(moduleSize * 3.0F - counts[2]) < 3.0F * maxVariance && Math.abs(moduleSize - counts[3]) < maxVariance
                                    && Math.abs(moduleSize - counts[4]) < maxVariance) {
                                // The module size is taken from the horizontal runs, 14 pixels
                                // giving 2, and it sets how close a new centre must be to an
                                // existing one.
                                final float estimatedModuleSize = stateCountTotal / 7.0F;
                                for (int i = 0; i < centers.size(); i++) {
                                    final PatternCenter center = (PatternCenter)centers.get(i);
                                    final float centerModuleSize = center.moduleSize;
                                    final float centerXValue = center.x;
                                    final float centerYValue = center.y;
                                    if (Math.abs(verticalCenter - centerYValue) <= estimatedModuleSize && Math.abs(horizontalCenter - centerXValue) <= estimatedModuleSize) {
                                        final float sizeDiff = Math.abs(estimatedModuleSize - centerModuleSize);
                                        // Centres that are close in both axes and near in module
                                        // size are merged by a count-weighted average: an existing
                                        // (100,100) with size 4 and count 1 plus a new (102,101)
                                        // with size 4.4 become (101,100.5), size 4.2, count 2.
                                        if (sizeDiff <= 1.0F || sizeDiff <= centerModuleSize) {
                                            final int count = center.count;
                                            final int combinedCount = count + 1;
                                            final float weight = count;
                                            final float combined = combinedCount;
                                            final float combinedSize = (weight * center.moduleSize + estimatedModuleSize) / combined;
                                            centers.set(i, new PatternCenter((centerXValue * weight + horizontalCenter) / combined, (centerYValue * weight + verticalCenter) / combined, combinedSize, combinedCount));
                                            return true;
                                        }
                                    }
                                }
                                // A candidate that matches no existing centre is recorded with a
                                // count of 1.
                                centers.add(new PatternCenter(horizontalCenter, verticalCenter, estimatedModuleSize, 1));
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    public SecretKey getOrCreateSessionKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        final String alias = (String)this.primary;
        // An existing key under the alias is reused, so a session saved earlier can still be
        // decrypted; a new key is made only when the alias is absent.
        if (keyStore.containsAlias(alias)) {
            return (SecretKey)keyStore.getKey(alias, null);
        }
        final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 combines encrypt and decrypt; with GCM and no padding the Keystore chooses a
        // random IV at encryption, which is why saveSession reads the IV back from the cipher.
        keyGenerator.init(new KeyGenParameterSpec.Builder(alias, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding")
                .build());
        return keyGenerator.generateKey();
    }

    public SecretKey getReceiptKey(final boolean create) throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        final SecretKey key = (SecretKey)keyStore.getKey("carview.offline-license.v1", null);
        if (key != null) {
            return key;
        }
        // Reads pass false so that a missing key fails with SecurityException instead of creating
        // a key that could not open an existing receipt.
        if (!create) {
            throw new SecurityException("Missing receipt key");
        }
        final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Creates the receipt key under the same fixed alias that clear deletes, with the same
        // purpose, mode and padding as the session key.
        keyGenerator.init(new KeyGenParameterSpec.Builder("carview.offline-license.v1", 3).setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding").build());
        return keyGenerator.generateKey();
    }

    @Override
    public String toString() {
        // Kind 17 prints the name and then the entries in the order add created them, such as
        // "Name{a=1, b=[1, 2]}"; entries with a null name print only their value, and an empty
        // list gives "Name{}".
        switch (this.kind) {
            case 17: {
                final StringBuilder builder = new StringBuilder(32);
                builder.append((String)this.primary);
                builder.append('{');
                EncryptedAccountStore entry = (EncryptedAccountStore)((EncryptedAccountStore)this.secondary).context;
                String separator = "";
                while (entry != null) {
                    final Object value = entry.secondary;
                    builder.append(separator);
                    final String name = (String)entry.primary;
                    if (name != null) {
                        builder.append(name);
                        builder.append('=');
                    }
                    if (value != null && value.getClass().isArray()) {
                        // Wrapping the value in a one-element array lets deepToString handle
                        // primitive and nested arrays; the outer brackets are then cut off, so
                        // int[]{1,2} prints as "[1, 2]".
                        final String text = Arrays.deepToString(new Object[]{value});
                        builder.append(text, 1, text.length() - 1);
                    }
                    else {
                        builder.append(value);
                    }
                    entry = (EncryptedAccountStore)entry.context;
                    separator = ", ";
                }
                return builder.append('}').toString();
            }
            default:
                return super.toString();
        }
    }

    public synchronized JSONObject loadSession() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // An empty or missing entry means no saved session, and the method returns an empty
        // JSONObject rather than an error.
        final String stored = ((Context)this.context).getSharedPreferences((String)this.secondary, 0).getString("session", "");
        if (stored.isEmpty()) {
            return new JSONObject();
        }
        final JSONObject object = new JSONObject(stored);
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 2 is decryption; the IV is Base64-decoded with the same NO_WRAP flag used when
        // saving, and the 128-bit tag matches the cipher's default at encryption.
        cipher.init(2, this.getOrCreateSessionKey(), new GCMParameterSpec(128, Base64.decode(object.getString("iv"), 2)));
        final String packageName = ((Context)this.context).getPackageName();
        final Charset charset = StandardCharsets.UTF_8;
        // The package name must be the same associated data saveSession used; a different package
        // or altered ciphertext fails in doFinal with a BadPaddingException subclass that reaches
        // the caller.
        cipher.updateAAD(packageName.getBytes(charset));
        return new JSONObject(new String(cipher.doFinal(Base64.decode(object.getString("data"), 2)), charset));
    }

    public boolean storeLicense(final Context context, final String token, final String signature) {
        // Wall time, time since boot and boot count are read before the lock and go into the
        // receipt so the stored state can be compared later.
        final long currentTimeMillis = System.currentTimeMillis();
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        final int bootCount = Settings.Global.getInt(context.getContentResolver(), "boot_count", -1);
        synchronized (this) {
            try {
                LicenseInfo info;
                // A missing signature counts as a failed check, and the stored receipt and key are
                // cleared.
                if (signature == null) {
                    info = null;
                }
                else {
                    info = ((AuthUserState)this.context).verify(currentTimeMillis, token, signature);
                }
                // A failed check, negative elapsed time or an unknown boot count (the -1 default)
                // clears the stored receipt and key and returns false.
                if (info == null || elapsedRealtime < 0L || bootCount < 0) {
                    this.clear();
                    return false;
                }
                // The age is the time since the license was issued, floored at zero, so an issue
                // time ahead of the clock gives 0: now 1000 with issuedAt 1500 stores age 0.
                return this.writeReceipt(new JSONObject().put("wall", currentTimeMillis).put("elapsed", elapsedRealtime).put("boot", bootCount)
                        .put("age", Math.max(0L, currentTimeMillis - info.issuedAt)).put("token", token));
            }
            catch (Exception e) {
                this.clear();
                return false;
            }
        }
    }

    /**
     * After this call the TypedArray must not be read again, so it comes last.
     */
    public void recycle() {
        ((TypedArray)this.primary).recycle();
    }

    public synchronized void saveSession(final JSONObject object) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is encryption; no IV is passed because the Keystore key chooses a random one, and
        // it is read back with getIV to be stored beside the ciphertext.
        cipher.init(1, this.getOrCreateSessionKey());
        final String packageName = ((Context)this.context).getPackageName();
        final Charset charset = StandardCharsets.UTF_8;
        cipher.updateAAD(packageName.getBytes(charset));
        final JSONObject sealed = new JSONObject().put("iv", Base64.encodeToString(cipher.getIV(), 2))
                .put("data", Base64.encodeToString(cipher.doFinal(object.toString().getBytes(charset)), 2));
        // commit writes synchronously and returns false on failure, and the method turns that into
        // an IOException so a lost write is not taken as success.
        if (!((Context)this.context).getSharedPreferences((String)this.secondary, 0).edit().putString("session", sealed.toString()).commit()) {
            throw new IOException("account-storage");
        }
    }

    public synchronized String loadLicenseToken(final long now) {
        try {
            final String stored = ((SharedPreferences)this.primary).getString("receipt", "");
            // Stored strings over 4096 characters are rejected before any decoding or decryption.
            if (stored == null || stored.length() > 4096) {
                return "";
            }
            // The limit of -1 keeps empty trailing parts, so "abc." still splits into two parts
            // and then fails decryption instead of being miscounted; anything other than two parts
            // returns empty.
            final String[] parts = stored.split("\\.", -1);
            if (parts.length == 2) {
                final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Passes false so a missing key yields the empty result through the catch rather
                // than creating a key that cannot open the stored receipt.
                cipher.init(2, this.getReceiptKey(false), new GCMParameterSpec(128, Base64.decode(parts[0], 2)));
                cipher.updateAAD((byte[])this.secondary);
                final String token = new JSONObject(new String(cipher.doFinal(Base64.decode(parts[1], 2)),
                        StandardCharsets.UTF_8)).getString("token");
                // Only the token field is read from the receipt, and it is verified again against
                // the given time with no signature; a failed check returns an empty string.
                return ((AuthUserState)this.context).verify(now, token, null) == null ? "" : token;
            }
            return "";
        }
        catch (Exception e) {
            return "";
        }
    }

    public boolean writeReceipt(final JSONObject object) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Passes true, so the first receipt creates the key that later reads expect.
        cipher.init(1, this.getReceiptKey(true));
        cipher.updateAAD((byte[])this.secondary);
        // The IV and ciphertext are Base64 NO_WRAP joined by a dot; the Base64 alphabet has no
        // dot, so loadLicenseToken can split the pair without ambiguity.
        final String sealed = Base64.encodeToString(cipher.getIV(), 2) + "."
                + Base64.encodeToString(cipher.doFinal(object.toString().getBytes(StandardCharsets.UTF_8)), 2);
        return ((SharedPreferences)this.primary).edit().putString("receipt", sealed).commit();
    }

    // The end of a sign-in chain: kinds 11, 12 and 14 hold the dispatcher in primary, 13 and 15 in secondary.
    @Override
    public void onToken(final TokenInfo token) {
        ((Dispatcher) (kind == 13 || kind == 15 ? secondary : primary)).deliverResult(token);
    }

    /**
     * Errors use the same dispatcher choice as onToken, so the slot layout per kind must stay in
     * step between the two methods.
     */
    @Override
    public void reportError(final Status status) {
        ((Dispatcher) (kind == 13 || kind == 15 ? secondary : primary)).deliverError(status);
    }

    @Override
    public void onFailure(final String s) {
        // Failures move back up the sign-in chain: kind 11 calls the password callback, kinds 12
        // and 14 hand the failure to their parent step in secondary, and kind 13 and every other
        // kind turn the message into a Status for their dispatcher.
        switch (this.kind) {
            case 11:
                ((PasswordSignInCallback)this.secondary).onFailure(s);
                return;
            case 12:
                ((EncryptedAccountStore)this.secondary).onFailure(s);
                return;
            case 13:
                ((Dispatcher)this.secondary).deliverError(AuthErrors.toStatus(s));
                return;
            case 14:
                ((EncryptedAccountStore)this.secondary).onFailure(s);
                return;
            default:
                ((Dispatcher)this.secondary).deliverError(AuthErrors.toStatus(s));
                return;
        }
    }

    @Override
    public Object getPrimitiveForClass(final Class clazz) {
        // Only RegistryConfig is answered, with the config that the kind-23 constructor put in
        // context; any other class gives null.
        if (clazz.equals(RegistryConfig.class)) {
            return clazz.cast((DefaultRegistryConfig)this.context);
        }
        return null;
    }
}
