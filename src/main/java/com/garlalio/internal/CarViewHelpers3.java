/*
 * Static helpers in an abstract class; the final key-handling fields are set once at class load.
 * One group converts AES-CTR-HMAC keys and parameters between builder objects and protobuf
 * messages under one type URL, mapping hash types and prefix variants both ways, with byte-order
 * utilities alongside. Another unwraps a Context to find a CarActivity, CarContext or Activity and
 * launches car services or activities from it, gated by LauncherState checks. The rest posts JSON
 * over HTTP to a callback, converts credential bundles, keeps favorite-app groups as JSON in
 * SharedPreferences, parses font-family XML, and installs a baseline profile, storing the package
 * update time so later non-synchronous runs can skip.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Xml;

import androidx.car.app.CarContext;

import com.garlalio.youtube.CarHost;
import com.garlalio.youtube.CarViewCarService;
import com.garlalio.youtube.LauncherDemoActivity;
import com.garlalio.youtube.LauncherDemoCarService;
import com.garlalio.youtube.LauncherFullscreenService;
import com.garlalio.youtube.MainActivity;
import com.google.android.apps.auto.sdk.CarActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Only static members are declared, and being abstract the class cannot be instantiated directly.
 */
public abstract class CarViewHelpers3 {
    public static RssFeedStore newFolderAdapter;
    public static final PrivateKeyEntry hashCodec;
    public static final NamedReference hashKeyTemplate;
    public static final NamedDescriptor aesKeyTemplate;
    public static final TypeHandlerBinding aesCodec;
    public static boolean enabled;
    public static final ObjectChecks keyParser = new ObjectChecks(18);

    static {
        // Builds two pairs of registration objects: the parameter class and the type URL are each
        // bound to a handler or factory made with argument 12, and ConfigHolder2 and the same type
        // URL with argument 13. The type URL literal here must stay equal to the one that
        // parseKey, parseParameters, serializeKey and serializeParameters check or write.
        final Class<AesCtrHmacParameters> aesCtrHmacParametersClass = AesCtrHmacParameters.class;
        final MultiTypeKeyHandler handler = new MultiTypeKeyHandler(12);
        hashCodec = new PrivateKeyEntry(aesCtrHmacParametersClass, handler);
        final KeyParserFactory keyTemplateFactory = new KeyParserFactory(12);
        hashKeyTemplate = new NamedReference("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey", keyTemplateFactory);
        final Class<ConfigHolder2> aesCtrHmacAeadKeyClass = ConfigHolder2.class;
        final MultiTypeKeyHandler aesCtrHmacAeadKeySerializer = new MultiTypeKeyHandler(13);
        aesCodec = new TypeHandlerBinding(aesCtrHmacAeadKeyClass, aesCtrHmacAeadKeySerializer);
        final KeyParserFactory aesCtrHmacAeadKeyFactory = new KeyParserFactory(13);
        aesKeyTemplate = new NamedDescriptor("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey", aesCtrHmacAeadKeyFactory);
    }

    /**
     * Shifts a 16-byte block left by one bit across all bytes, treating byte 0 as most
     * significant, and folds the bit shifted out of byte 0 back in as an XOR with 0x87 on byte 15.
     * Any other length goes to ThrowingDispatcher.throwIllegalArgument, and null is returned if
     * that call comes back.
     */
    public static byte[] doubleBlock(byte[] block) {
        if (block.length != 16) {
            ThrowingDispatcher.throwIllegalArgument("value must be a block.");
            return null;
        }
        else {
            final byte[] result = new byte[16];
            for (int i = 0; i < 16; i++) {
                // Operator precedence makes this (block[i] + block[i]) & 0xfe, the byte shifted
                // left once with its low bit left clear for the carry from the next byte. Example:
                // 0x81 is -127, doubled to -254, and masking leaves 0x02.
                result[i] = (byte)(block[i] + block[i] & 0xfe);
                if (i < 15) {
                    // carry in the top bit of the next byte
                    result[i] |= (byte)(block[i + 1] >> 7 & 0x1);
                }
            }
            // block[0] >> 7 sign-extends to 0 or -1, so the mask yields 0 or 0x87; for block[0] =
            // 0x80 it gives -1 & 0x87 = 0x87, XORed into byte 15, while 0x7F leaves byte 15 as
            // shifted. The input block is read, so the test sees the top bit before the shift.
            result[15] = (byte)(result[15] ^ (byte)(block[0] >> 7 & 0x87));
            return result;
        }
    }

    /**
     * Rebuilds a ConfigHolder2 from a serialized TokenVerifier: the type URL must match exactly,
     * the value bytes are parsed as AesCtrHmacKeyProto, and the outer, AES-CTR and HMAC versions
     * must all be 0. Key sizes come from the stored key byte lengths rather than a declared size,
     * so a 32-byte AES key value yields aesKeySize 32. The id requirement is copied through
     * unchanged.
     */
    public static ConfigHolder2 parseKey(final TokenVerifier key) throws GeneralSecurityException {
        if (!key.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey")) {
            ThrowingDispatcher.throwIllegalArgument("Wrong type URL in call to AesCtrHmacAeadProtoSerialization.parseKey");
            return null;
        }
        else {
            try {
                final AesCtrHmacKeyProto aesCtrHmacAeadKey = AesCtrHmacKeyProto.parseFrom(key.value, EmptyMapHolder.INSTANCE);
                // The three version checks are separate so the exception message says which
                // message carried a nonzero version.
                if (aesCtrHmacAeadKey.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                else if (aesCtrHmacAeadKey.getAesCtrKey().getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys inner AES CTR keys are accepted");
                }
                else if (aesCtrHmacAeadKey.getHmacKey().getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys inner HMAC keys are accepted");
                }
                else {
                    final AesCtrHmacParametersBuilder parametersBuilder = new AesCtrHmacParametersBuilder();
                    parametersBuilder.setAesKeySize(aesCtrHmacAeadKey.getAesCtrKey().getKeyValue().size());
                    parametersBuilder.setHmacKeySize(aesCtrHmacAeadKey.getHmacKey().getKeyValue().size());
                    parametersBuilder.setIvSize(aesCtrHmacAeadKey.getAesCtrKey().getParams().getIvSize());
                    parametersBuilder.setTagSize(aesCtrHmacAeadKey.getHmacKey().getParams().getTagSize());
                    parametersBuilder.hashType = toCryptoHashType(aesCtrHmacAeadKey.getHmacKey().getParams().getHash());
                    // The prefix variant comes from the TokenVerifier, not from the proto body,
                    // and goes through fromProtoVariant, so a LEGACY prefix becomes CRUNCHY here.
                    parametersBuilder.variant = fromProtoVariant(key.outputPrefixType);
                    final AesCtrHmacParameters parameters = parametersBuilder.build();
                    final AesCtrHmacKeyBuilder builder = new AesCtrHmacKeyBuilder();
                    builder.parameters = parameters;
                    builder.aesKey = new DetailInfo(KeyVariant.of(aesCtrHmacAeadKey.getAesCtrKey().getKeyValue().toByteArray()), 12);
                    builder.hmacKey = new DetailInfo(KeyVariant.of(aesCtrHmacAeadKey.getHmacKey().getKeyValue().toByteArray()), 12);
                    builder.idRequirement = key.idRequirement;
                    return builder.build();
                }
            } catch (final ParseIOException e) {
                ErrorThrower.throwSecurityError("Parsing AesCtrHmacAeadKey failed");
                return null;
            }
        }
    }

    /**
     * Reads the whole response of a request already sent and reports to listener. A status from
     * 200 to 299 reads the input stream and hands the text to parser; other statuses read the
     * error stream and pass CarViewPrefs.extractErrorMessage of it to onFailure. The connection is
     * disconnected on every path through finally.
     */
    public static void readResponse(final HttpURLConnection conn, final ResultCallback2 listener, final StringParser parser) {
        try {
            final int rc = conn.getResponseCode();
            final boolean success = rc >= 200 && rc < 300;
            final InputStream responseStream = success ? conn.getInputStream() : conn.getErrorStream();
            final StringBuilder sb = new StringBuilder();
            // readLine drops line terminators and the loop appends lines back to back, so a
            // two-line body "a" then "b" reaches the parser as "ab".
            try (final BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8))) {
                String response;
                while ((response = br.readLine()) != null) {
                    sb.append(response);
                }
            }
            final String responseBody = sb.toString();
            if (success) {
                final StringParser parsed;
                try {
                    parsed = parser.parse(responseBody);
                } catch (final Exception e4) {
                    // Any parser failure is rewrapped as ApiException so the catch below reports
                    // it through onFailure with the prefix "Json conversion failed! ".
                    throw new ApiException("Json conversion failed! " + e4.getMessage(), e4);
                }
                listener.onSuccess(parsed);
            }
            else {
                listener.onFailure(CarViewPrefs.extractErrorMessage(responseBody));
            }
        } catch (final SocketTimeoutException e) {
            listener.onFailure("TIMEOUT");
        } catch (final IOException e2) {
            listener.onFailure(e2.getMessage());
        } catch (final ApiException e3) {
            listener.onFailure(e3.getMessage());
        }
        finally {
            conn.disconnect();
        }
    }

    /**
     * Rebuilds AesCtrHmacParameters from an EncryptedAccountStore whose secondary holds the type
     * URL, primary the serialized AesCtrHmacParamsProto and context the OutputPrefixType. Unlike
     * parseKey, sizes come from the declared key sizes in the proto, so no key bytes are needed.
     */
    public static AesCtrHmacParameters parseParameters(final EncryptedAccountStore serializedParameters) throws GeneralSecurityException {
        final String typeUrl = (String) serializedParameters.secondary;
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey")) {
            ThrowingDispatcher.throwIllegalArgument("Wrong type URL in call to AesCtrHmacAeadProtoSerialization.parseParameters: " + typeUrl);
            return null;
        }
        else {
            final AesCtrHmacParamsProto parameters;
            try {
                // Parse failures are rethrown as GeneralSecurityException with the original
                // exception attached as cause.
                parameters = AesCtrHmacParamsProto.parseFrom((ByteString2) serializedParameters.primary, EmptyMapHolder.INSTANCE);
            } catch (final ParseIOException e) {
                throw new GeneralSecurityException("Parsing AesCtrHmacAeadParameters failed: ", e);
            }
            // Only the HMAC params version is checked here; the AES-CTR part of the message gets
            // no version check in this path.
            if (parameters.getHmacParams().getVersion() != 0) {
                ErrorThrower.throwSecurityError("Only version 0 keys are accepted");
                return null;
            }
            else {
                final AesCtrHmacParametersBuilder builder = new AesCtrHmacParametersBuilder();
                builder.setAesKeySize(parameters.getAesCtrParams().getKeySize());
                builder.setHmacKeySize(parameters.getHmacParams().getKeySize());
                builder.setIvSize(parameters.getAesCtrParams().getParams().getIvSize());
                builder.setTagSize(parameters.getHmacParams().getParams().getTagSize());
                builder.hashType = toCryptoHashType(parameters.getHmacParams().getParams().getHash());
                builder.variant = fromProtoVariant((OutputPrefixType) serializedParameters.context);
                return builder.build();
            }
        }
    }

    /**
     * Maps a KeyVariant to the prefix type written on serialization: TINK and CRUNCHY keep their
     * names and NO_PREFIX becomes RAW. Because fromProtoVariant folds LEGACY into CRUNCHY, a
     * LEGACY prefix read in is written back as CRUNCHY. Any other variant raises
     * GeneralSecurityException.
     */
    public static OutputPrefixType toProtoVariant(final KeyVariant variant) throws GeneralSecurityException {
        if (variant.equals(KeyVariant.TINK)) {
            return OutputPrefixType.TINK;
        }
        if (variant.equals(KeyVariant.CRUNCHY)) {
            return OutputPrefixType.CRUNCHY;
        }
        if (variant.equals(KeyVariant.NO_PREFIX)) {
            return OutputPrefixType.RAW;
        }
        throw new GeneralSecurityException("Unable to serialize variant: " + variant);
    }

    /**
     * Translates the proto hash enum to HashAlgorithm for the five SHA variants. UNRECOGNIZED is
     * handed to ByteHashes.throwUnknownEnumValue; the following throw null keeps the switch from
     * falling into default and raises NullPointerException if that helper returns. Any other
     * constant fails with its number in the message.
     */
    public static HashAlgorithm toCryptoHashType(final HashTypeProto hashType) throws GeneralSecurityException {
        switch (hashType) {
            case SHA1:
                return HashAlgorithm.SHA1;
            case SHA224:
                return HashAlgorithm.SHA224;
            case SHA256:
                return HashAlgorithm.SHA256;
            case SHA384:
                return HashAlgorithm.SHA384;
            case SHA512:
                return HashAlgorithm.SHA512;
            case UNRECOGNIZED:
                ByteHashes.throwUnknownEnumValue();
                throw null;
            default:
                throw new GeneralSecurityException(MathUtil.appendInt(hashType.number, "Unable to parse HashType: "));
        }
    }

    /**
     * Inverse of toProtoVariant with one asymmetry: both CRUNCHY and LEGACY map to
     * KeyVariant.CRUNCHY. A null or any other prefix type matches none of the comparisons and ends
     * in GeneralSecurityException.
     */
    public static KeyVariant fromProtoVariant(final OutputPrefixType variant) throws GeneralSecurityException {
        if (variant == OutputPrefixType.TINK) {
            return KeyVariant.TINK;
        }
        if (variant == OutputPrefixType.CRUNCHY || variant == OutputPrefixType.LEGACY) {
            return KeyVariant.CRUNCHY;
        }
        if (variant == OutputPrefixType.RAW) {
            return KeyVariant.NO_PREFIX;
        }
        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + variant);
    }

    /**
     * Builds the HMAC params message shared by serializeKey and serializeParameters: tag size
     * first, then the hash mapped from HashAlgorithm by equals checks. An unsupported hash throws
     * before build, so no half-filled message is returned. Every write to builder.instance follows
     * a copyOnWrite call, the same pattern the other serializers in this class keep.
     */
    public static HmacParamsProto serializeHashType(final AesCtrHmacParameters parameters) throws GeneralSecurityException {
        final MessageBuilder builder = HmacParamsProto.newBuilder();
        final int tagSize = parameters.tagSize;
        builder.copyOnWrite();
        HmacParamsProto.setTagSize((HmacParamsProto) builder.instance, tagSize);
        final HashAlgorithm hash = parameters.hashType;
        final HashTypeProto protoHash;
        if (hash.equals(HashAlgorithm.SHA1)) {
            protoHash = HashTypeProto.SHA1;
        }
        else if (hash.equals(HashAlgorithm.SHA224)) {
            protoHash = HashTypeProto.SHA224;
        }
        else if (hash.equals(HashAlgorithm.SHA256)) {
            protoHash = HashTypeProto.SHA256;
        }
        else if (hash.equals(HashAlgorithm.SHA384)) {
            protoHash = HashTypeProto.SHA384;
        }
        else {
            if (!hash.equals(HashAlgorithm.SHA512)) {
                throw new GeneralSecurityException("Unable to serialize HashType " + hash);
            }
            protoHash = HashTypeProto.SHA512;
        }
        builder.copyOnWrite();
        HmacParamsProto.setHash((HmacParamsProto) builder.instance, protoHash);
        return (HmacParamsProto) builder.build();
    }

    /**
     * Reads four bytes at pos as a big-endian int; 0x12 0x34 0x56 0x78 gives 0x12345678. The first
     * byte needs no mask because shifting by 24 pushes its sign-extension bits out of the int,
     * while the others are masked with 255 so a byte such as 0xFF cannot set all upper bits.
     * Requires pos + 3 < value.length.
     */
    public static int readIntBigEndian(final int pos, final byte[] value) {
        int result = 0;
        result = value[pos] << 24;
        result |= (value[pos + 1] & 255) << 16;
        result |= (value[pos + 2] & 255) << 8;
        result |= value[pos + 3] & 255;
        return result;
    }

    /**
     * Packs the first 16 bytes of input big-endian into output[0] and output[1], eight bytes each.
     * Each half is widened with & 4294967295L because a plain cast sign-extends: a lower int of -1
     * would otherwise fill the upper 32 bits with ones when ORed.
     */
    public static void bytesToLongs(final byte[] input, final long[] output) {
        int offset;
        for (int i = offset = 0; i < 2; ++i, offset += 8) {
            final int upperInt = readIntBigEndian(offset, input);
            final long upperLong = (long)upperInt & 4294967295L;
            final int lowerInt = readIntBigEndian(offset + 4, input);
            final long lowerLong = (long)lowerInt & 4294967295L;
            output[i] = (upperLong << 32 | lowerLong);
        }
    }

    /**
     * Turns a credential type and data Bundle into a typed credential. Known types whose required
     * keys are missing or malformed throw InvalidCredentialException, which the outer catch turns
     * into a CustomCredential with the same type and data, as it does for unknown types. The
     * restore type is stricter: a missing response raises NoCredentialException and an empty or
     * non-object JSON response raises IllegalArgumentException, both reaching the caller.
     */
    public static androidx.credentials.Credential createCredential(final String type, final Bundle data) throws NoCredentialException {
        Objects.requireNonNull(type);
        Objects.requireNonNull(data);
        try {
            androidx.credentials.Credential result = null;
            switch (type) {
                case "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL":
                    try {
                        final String authenticationResponseJson = data.getString("androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON");
                        Objects.requireNonNull(authenticationResponseJson);
                        result = new CredentialResponse(authenticationResponseJson, 2, data);
                        break;
                    } catch (final Exception e) {
                        throw new InvalidCredentialException();
                    }
                case "android.credentials.TYPE_PASSWORD_CREDENTIAL":
                    String id;
                    String password;
                    try {
                        id = data.getString("androidx.credentials.BUNDLE_KEY_ID");
                        password = data.getString("androidx.credentials.BUNDLE_KEY_PASSWORD");
                        Objects.requireNonNull(id);
                        Objects.requireNonNull(password);
                        result = new CredentialResponse(password, 1, data);
                        break;
                    } catch (final Exception e) {
                        throw new InvalidCredentialException();
                    }
                case "androidx.credentials.TYPE_DIGITAL_CREDENTIAL":
                    try {
                        // The request may be stored as bytes or as a String; bytes are decoded as
                        // UTF-8, and any other type fails the String cast, which the catch turns
                        // into a CustomCredential.
                        final Object request = data.get("androidx.credentials.BUNDLE_KEY_REQUEST_JSON");
                        Objects.requireNonNull(request);
                        if (request instanceof byte[]) {
                            final byte[] requestByteArr = (byte[])request;
                            result = new CredentialResponse(new String(requestByteArr, java.nio.charset.StandardCharsets.UTF_8), 0, data);
                            break;
                        }
                        else {
                            result = new CredentialResponse((String)request, 0, data);
                            break;
                        }
                    }
                    catch (final Exception e) {
                        throw new InvalidCredentialException();
                    }
                case "androidx.credentials.TYPE_RESTORE_CREDENTIAL":
                    final String res = data.getString("androidx.credentials.BUNDLE_KEY_GET_RESTORE_CREDENTIAL_RESPONSE");
                    if (res == null) {
                        throw new NoCredentialException("The device does not contain a restore credential.");
                    }
                    // The credential is created before the JSON check, but the check's exceptions
                    // escape the method, so it is returned only when res parses as a JSONObject;
                    // "[]" is rejected because it is an array.
                    result = new CredentialResponse("androidx.credentials.TYPE_RESTORE_CREDENTIAL", data);
                    try {
                        if (res.length() == 0) {
                            throw new IllegalArgumentException("authenticationResponseJson must not be empty, and must be a valid JSON");
                        }
                        new JSONObject(res);
                        break;
                    } catch (final Exception e2) {
                        throw new IllegalArgumentException("authenticationResponseJson must not be empty, and must be a valid JSON");
                    }
                default:
                    throw new InvalidCredentialException();
            }
            return result;
        } catch (final InvalidCredentialException e3) {
            return new androidx.credentials.CustomCredential(type, data);
        }
    }

    /**
     * Starts the launcher demo in whatever host the unwrapped context belongs to and returns
     * whether a start was issued. A CarActivity needs DUOSCREEN; a CarContext starts
     * LauncherFullscreenService when FULLDUO is on and otherwise needs DUOSCREEN for
     * LauncherDemoCarService; anything else needs isLauncherEnabled and starts
     * LauncherDemoActivity. Feature checks use the original context, and any RuntimeException from
     * a start gives false.
     */
    public static boolean launchLauncherDemo(final Context context) {
        try {
            final Context unwrapped = unwrapContext(context);
            if (unwrapped instanceof CarActivity) {
                if (!LauncherState.isModeEnabled(context, ServiceFeature.DUOSCREEN)) {
                    return false;
                }
                ((CarActivity) unwrapped).startCarActivity(new Intent("android.intent.action.MAIN").setComponent(new ComponentName(context, LauncherDemoCarService.class)));
            }
            else if (unwrapped instanceof CarContext) {
                Class<?> serviceClass = LauncherDemoCarService.class;
                // FULLDUO is tested first, so it wins when both FULLDUO and DUOSCREEN are enabled.
                if (LauncherState.isModeEnabled(context, ServiceFeature.FULLDUO)) {
                    serviceClass = LauncherFullscreenService.class;
                }
                else if (!LauncherState.isModeEnabled(context, ServiceFeature.DUOSCREEN)) {
                    return false;
                }
                ((CarContext) unwrapped).startCarApp(new Intent("android.intent.action.MAIN").setComponent(new ComponentName(context, serviceClass)));
            }
            else {
                // Outside a car host the gate is isLauncherEnabled rather than a ServiceFeature
                // mode.
                if (!LauncherState.isLauncherEnabled(context)) {
                    return false;
                }
                context.startActivity(new Intent(context, LauncherDemoActivity.class).addFlags(268435456));
            }
            return true;
        } catch (final RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Uses the stored groups whenever the favorite_apps_v1 key exists, even if it holds an empty
     * array, so a stored empty list stays empty rather than being replaced by the default. Without
     * the key, the default is one single-entry group holding CarViewPrefs.findDuoEntry, or an
     * empty list when that finds nothing.
     */
    public static ArrayList loadFavoriteApps(final Context context, final SharedPreferences prefs) {
        if (prefs.contains("favorite_apps_v1")) {
            return loadFavoriteLists(prefs, "favorite_apps_v1");
        }
        final ArrayList favoriteApps = new ArrayList();
        final ServiceInfo2 startPackage = CarViewPrefs.findDuoEntry(context);
        if (startPackage != null) {
            favoriteApps.add(Collections.singletonList(startPackage));
        }
        return favoriteApps;
    }

    /**
     * Encodes value as UTF-8; a null value throws NullPointerException from getBytes.
     */
    public static byte[] toUtf8Bytes(final String value) {
        return value.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Walks getBaseContext through ContextWrapper layers until it reaches a CarActivity,
     * CarContext or Activity, a non-wrapper, a null or self-referencing base, or 12 steps, and
     * returns wherever it stopped. The step limit bounds the walk even if wrappers refer back to
     * each other; a context already of a stopping type is returned as is.
     */
    public static Context unwrapContext(final Context context) {
        Context current = context;
        for (int i = 0; i < 12 && current instanceof ContextWrapper; ++i) {
            if (current instanceof CarActivity || current instanceof CarContext || current instanceof Activity) {
                break;
            }
            final Context base = ((ContextWrapper)current).getBaseContext();
            if (base == null || base == current) {
                break;
            }
            current = base;
        }
        return current;
    }

    /**
     * Writes value most significant byte first into pos to pos + 3, mirroring readIntBigEndian;
     * the byte cast keeps only the low eight bits of each shifted part. Argument order is value,
     * pos, output, unlike the read helpers, which take pos first.
     */
    public static void writeIntBigEndian(final int value, final int pos, final byte[] output) {
        output[pos] = (byte)(value >>> 24);
        output[pos + 1] = (byte)(value >>> 16);
        output[pos + 2] = (byte)(value >>> 8);
        output[pos + 3] = (byte)value;
    }

    /**
     * The reverse layout: least significant byte first, so 0x12345678 is stored as 78 56 34 12 and
     * readIntLittleEndian reads it back.
     */
    public static void writeIntLittleEndian(final int value, final int pos, final byte[] output) {
        output[pos] = (byte)value;
        output[pos + 1] = (byte)(value >>> 8);
        output[pos + 2] = (byte)(value >>> 16);
        output[pos + 3] = (byte)(value >>> 24);
    }

    /**
     * Collects every FeatureFlag in FeatureFlag.ALL whose name equals featureId and returns true
     * if any reports algorithmic darkening support or isEnabled. An id that matches nothing throws
     * RuntimeException rather than returning false, so callers must pass known names.
     */
    public static boolean isFeatureSupported(final String featureId) {
        // Reading the field initializes the registry class
        final FeatureEntry registryEntry = FeatureRegistry.DEFAULT_ENTRY;
        final Collection<FeatureFlag> allFeatures = Collections.unmodifiableSet(FeatureFlag.ALL);
        final HashSet<FeatureFlag> featuresById = new HashSet<FeatureFlag>();
        for (final FeatureFlag feature : allFeatures) {
            if (feature.name.equals(featureId)) {
                featuresById.add(feature);
            }
        }
        if (featuresById.isEmpty()) {
            throw new RuntimeException("Unknown feature ".concat(featureId));
        }
        for (final FeatureFlag feature2 : featuresById) {
            if (feature2.isAlgorithmicDarkeningSupported() || feature2.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads four bytes at pos least significant first; the top byte is not masked because shifting
     * it by 24 drops its sign-extension bits. Bytes 78 56 34 12 give 0x12345678, and FF FF FF FF
     * gives -1.
     */
    public static int readIntLittleEndian(final int pos, final byte[] value) {
        final int result = (value[pos] & 255) | (value[pos + 1] & 255) << 8 | (value[pos + 2] & 255) << 16;
        return result | value[pos + 3] << 24;
    }

    /**
     * Splits value into high and low 32-bit halves and writes them big-endian, high half first,
     * into eight bytes at pos; here pos comes before value, while writeIntBigEndian takes value
     * first.
     */
    public static void writeLongBigEndian(final int pos, final long value, final byte[] output) {
        writeIntBigEndian((int)(value >>> 32), pos, output);
        writeIntBigEndian((int)(value & 4294967295L), pos + 4, output);
    }

    /**
     * Records packageInfo.lastUpdateTime as an eight-byte DataOutputStream long in the file
     * installProfile compares against to skip reinstalling. The stream is closed on both paths, a
     * close failure after an earlier failure is added as suppressed, and IOExceptions are dropped,
     * so a failed write only means the next non-synchronous run does the work again.
     */
    public static void writeProfileTimestamp(final PackageInfo packageInfo, final File filesDir) {
        final File profileTimestampFile = new File(filesDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
        try {
            final DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(profileTimestampFile));
            Throwable t = null;
            try {
                outputStream.writeLong(packageInfo.lastUpdateTime);
            } catch (final Throwable t2) {
                t = t2;
                throw t2;
            }
            finally {
                if (t != null) {
                    try {
                        outputStream.close();
                    } catch (final Throwable exception) {
                        t.addSuppressed(exception);
                    }
                }
                else {
                    outputStream.close();
                }
            }
        } catch (final IOException ex) {}
    }

    /**
     * Advances to the first start tag (event 2) or end of document (event 1) and requires a
     * font-family element. If the family attributes carry authority, package and query, the result
     * is a provider-backed FontSpecSingle with certificates from loadBase64Arrays and an optional
     * web-search FontFile; otherwise each nested font child becomes a FontResourceEntry and they
     * are returned together as a FontSpecFamily.
     */
    public static FontFamilyEntry parseFontFamily(final XmlResourceParser parser, final Resources resources) throws IOException, XmlPullParserException {
        int type;
        do {
            type = parser.next();
        } while (type != 2 && type != 1);
        if (type != 2) {
            throw new XmlPullParserException("No start tag found");
        }
        parser.require(2, null, "font-family");
        if (!parser.getName().equals("font-family")) {
            skipElement(parser);
            return null;
        }
        final TypedArray familyAttributes = resources.obtainAttributes(Xml.asAttributeSet(parser), FontAttributes.FAMILY_ATTRS);
        final String authority = familyAttributes.getString(0);
        final String contentPackage = familyAttributes.getString(5);
        final String query = familyAttributes.getString(6);
        final String websearchQuery = familyAttributes.getString(2);
        final int certsRes = familyAttributes.getResourceId(1, 0);
        final int tagType = familyAttributes.getInteger(3, 1);
        final int weight = familyAttributes.getInteger(4, 500);
        final String variations = familyAttributes.getString(7);
        familyAttributes.recycle();
        if (authority != null && contentPackage != null && query != null) {
            // Provider families ignore child elements: each is skipped until the family's closing
            // tag.
            while (parser.next() != 3) {
                skipElement(parser);
            }
            // A certsRes of 0, the default when the attribute is absent, yields an empty
            // certificate list.
            final List<List<byte[]>> certs = loadBase64Arrays(resources, certsRes);
            final FontFile webSearchConfig = (websearchQuery != null) ? new FontFile(authority, contentPackage, websearchQuery, certs) : null;
            return new FontSpecSingle(new FontFile(authority, contentPackage, query, certs), webSearchConfig, tagType, weight, variations);
        }
        final ArrayList<FontResourceEntry> fonts = new ArrayList<FontResourceEntry>();
        while (parser.next() != 3) {
            if (parser.getEventType() != 2) {
                continue;
            }
            if (parser.getName().equals("font")) {
                final TypedArray fontAttributes = resources.obtainAttributes(Xml.asAttributeSet(parser), FontAttributes.FONT_ATTRS);
                // Each font attribute is looked up at a preferred index and falls back to a second
                // one when the first has no value; weight is read from index 8 if present, else
                // index 1, defaulting to 400. The same pair pattern picks slant, ttc index,
                // variation settings and resource.
                final int index = fontAttributes.hasValue(8) ? 8 : 1;
                final int weight2 = fontAttributes.getInt(index, 400);
                final int slantIndex = fontAttributes.hasValue(6) ? 6 : 2;
                // Only a slant value of exactly 1 counts as italic; a missing value defaults to 0,
                // which is upright.
                final boolean isItalic = 1 == fontAttributes.getInt(slantIndex, 0);
                final int ttcIndexIndex = fontAttributes.hasValue(9) ? 9 : 3;
                final int variationSettingsIndex = fontAttributes.hasValue(7) ? 7 : 4;
                final String variationSettings = fontAttributes.getString(variationSettingsIndex);
                final int ttcIndex = fontAttributes.getInt(ttcIndexIndex, 0);
                final int resourceIndex = fontAttributes.hasValue(5) ? 5 : 0;
                final int resourceId = fontAttributes.getResourceId(resourceIndex, 0);
                // The file name and resource id are read from the same index, so an entry can
                // carry both.
                final String filename = fontAttributes.getString(resourceIndex);
                fontAttributes.recycle();
                // Children of a font element are skipped, so the outer loop resumes at the next
                // sibling inside the family.
                while (parser.next() != 3) {
                    skipElement(parser);
                }
                fonts.add(new FontResourceEntry(filename, weight2, isItalic, variationSettings, ttcIndex, resourceId));
            }
            else {
                skipElement(parser);
            }
        }
        // A family with no font children returns null rather than an empty FontSpecFamily.
        if (fonts.isEmpty()) {
            return null;
        }
        return new FontSpecFamily(fonts.toArray(new FontResourceEntry[0]));
    }

    /**
     * Opens the CarView screen in the best available host. If the given context does not unwrap to
     * a CarActivity or CarContext, it tries the running DashboardController's context, then an
     * active and attached CarHost's context, and otherwise keeps the original unwrapped context.
     * Car hosts need the CARVIEW mode; any other host starts MainActivity from the application
     * context. RuntimeExceptions yield false.
     */
    public static boolean launchCarView(final Context context) {
        try {
            final Context unwrapped = unwrapContext(context);
            Context carContext;
            if (unwrapped instanceof CarActivity || unwrapped instanceof CarContext) {
                carContext = unwrapped;
            }
            else {
                Context fallbackContext = null;
                if (DashboardController.isRunning()) {
                    fallbackContext = ((DashboardController) DashboardController.current.get()).getContext();
                }
                if (fallbackContext == null) {
                    final CarHost host = (CarHost) CarHost.current.get();
                    fallbackContext = CarHost.isActive() && host.attached
                            ? ((CarHost) CarHost.current.get()).context
                            : null;
                }
                if (fallbackContext != null) {
                    carContext = unwrapContext(fallbackContext);
                }
                else {
                    carContext = unwrapped;
                }
            }
            // A car host whose CARVIEW mode is off starts nothing and falls through to return
            // false.
            if (carContext instanceof CarActivity) {
                if (LauncherState.isModeEnabled(context, ServiceFeature.CARVIEW)) {
                    ((CarActivity)carContext).startCarActivity(new Intent("android.intent.action.MAIN").setComponent(new ComponentName(context, CarViewCarService.class)));
                    return true;
                }
            }
            else if (carContext instanceof CarContext) {
                if (LauncherState.isModeEnabled(context, ServiceFeature.CARVIEW)) {
                    ((CarContext)carContext).startCarApp(new Intent("android.intent.action.MAIN").setComponent(new ComponentName(context, CarViewCarService.class)));
                    return true;
                }
            }
            else {
                // Non-car hosts skip the CARVIEW check entirely and always attempt MainActivity.
                context.getApplicationContext().startActivity(new Intent(context, MainActivity.class).addFlags(268435456));
                return true;
            }
        } catch (final RuntimeException ignored) {}
        return false;
    }

    /**
     * Parses the JSON array of groups stored under key. A group is kept only if it is an array of
     * 1 to 3 items where every item is an object whose component string unflattens to a
     * ComponentName and no two items share a package. Labels default to the package name. A stored
     * value that is not a JSON array yields an empty list.
     */
    public static ArrayList loadFavoriteLists(final SharedPreferences prefs, final String key) {
        final ArrayList<List<ServiceInfo2>> apps = new ArrayList<List<ServiceInfo2>>();
        try {
            final JSONArray groups = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < groups.length(); ++i) {
                final JSONArray group = groups.optJSONArray(i);
                if (group != null) {
                    if (group.length() < 1) {
                        continue;
                    }
                    if (group.length() > 3) {
                        continue;
                    }
                    final ArrayList<ServiceInfo2> group2 = new ArrayList<ServiceInfo2>();
                    final HashSet<String> seenPackages = new HashSet<String>();
                    for (int j = 0; j < group.length(); ++j) {
                        final JSONObject item = group.optJSONObject(j);
                        // optJSONObject and optString do not throw, so a non-object item or a
                        // missing component gives a null ComponentName here instead of an
                        // exception.
                        final ComponentName componentName = (item == null) ? null : ComponentName.unflattenFromString(item.optString("component"));
                        if (componentName == null || !seenPackages.add(componentName.getPackageName())) {
                            break;
                        }
                        group2.add(new ServiceInfo2(item.optString("label", componentName.getPackageName()), componentName.getPackageName(), componentName));
                    }
                    // The first bad item breaks the inner loop, so a short list marks the group as
                    // bad; two items with the same package stop after one, leaving size 1 against
                    // length 2, and the group is skipped.
                    if (group2.size() != group.length()) {
                        continue;
                    }
                    apps.add(group2);
                }
            }
        } catch (final JSONException ex) {}
        return apps;
    }

    /**
     * Resource id 0 or an empty array gives an immutable empty list. When the first entry has type
     * 1, every entry is taken as a reference to a string array and each becomes one inner list,
     * skipping zero ids; otherwise arrayRes itself is one string array forming a single inner
     * list. Every string is Base64-decoded, and the TypedArray is recycled in finally.
     */
    public static List loadBase64Arrays(final Resources resources, final int arrayRes) {
        if (arrayRes == 0) {
            return Collections.emptyList();
        }
        final TypedArray typedArray = resources.obtainTypedArray(arrayRes);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            final ArrayList<List<byte[]>> outerList = new ArrayList<List<byte[]>>();
            if (typedArray.getType(0) == 1) {
                for (int i = 0; i < typedArray.length(); ++i) {
                    final int resId = typedArray.getResourceId(i, 0);
                    if (resId != 0) {
                        final String[] stringArray = resources.getStringArray(resId);
                        final ArrayList<byte[]> innerList = new ArrayList<byte[]>();
                        for (final String str : stringArray) {
                            innerList.add(Base64.decode(str, 0));
                        }
                        outerList.add(innerList);
                    }
                }
            }
            else {
                final String[] stringArray2 = resources.getStringArray(arrayRes);
                final ArrayList<byte[]> innerList2 = new ArrayList<byte[]>();
                for (final String str2 : stringArray2) {
                    innerList2.add(Base64.decode(str2, 0));
                }
                outerList.add(innerList2);
            }
            return outerList;
        }
        finally {
            typedArray.recycle();
        }
    }

    /**
     * Order-sensitive equality of two ServiceInfo2 lists by component only, so entries with
     * different labels still compare equal; lists holding other types throw ClassCastException.
     */
    public static boolean sameComponents(final List a, final List b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); ++i) {
            if (!((ServiceInfo2)a.get(i)).component.equals(((ServiceInfo2)b.get(i)).component)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects null, whitespace-only and over-1000-character queries, then sends a
     * MEDIA_PLAY_FROM_SEARCH intent with the query and autoplay extras to CarViewCarService in a
     * car host, or to MainActivity otherwise. Returns true once a start is issued, false on
     * rejection or RuntimeException.
     */
    public static boolean playVoiceSearch(final Context context, final String query, final boolean allowAutoplay) {
        if (query == null) {
            return false;
        }
        boolean hasQuery = false;
        // Steps by code point so a supplementary character is tested as one unit; the loop exits
        // at the first non-whitespace one.
        for (int offset = 0; offset < query.length(); offset += Character.charCount(Character.codePointAt(query, offset))) {
            if (!Character.isWhitespace(Character.codePointAt(query, offset))) {
                hasQuery = true;
                break;
            }
        }
        // The 1000 limit counts UTF-16 chars, so 600 supplementary characters, 1200 chars, are
        // rejected.
        if (!hasQuery || query.length() > 1000) {
            return false;
        }
        try {
            final Context unwrapped = unwrapContext(context);
            final Intent intent = new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH")
                    .putExtra("query", query)
                    .putExtra("carview_voice_search_autoplay", allowAutoplay);
            // Feature modes are not consulted here, unlike launchCarView; a car host always
            // receives the search intent.
            if (unwrapped instanceof CarActivity) {
                ((CarActivity) unwrapped).startCarActivity(intent.setComponent(new ComponentName(context, CarViewCarService.class)));
            } else if (unwrapped instanceof CarContext) {
                ((CarContext) unwrapped).startCarApp(intent.setComponent(new ComponentName(context, CarViewCarService.class)));
            } else {
                context.getApplicationContext().startActivity(
                        intent.setComponent(new ComponentName(context, MainActivity.class))
                                .addFlags(805306368)
                );
            }
            return true;
        } catch (final RuntimeException ex) {
            return false;
        }
    }

    /**
     * Skips the rest of the element whose start tag the parser is on, counting nested start tags
     * (2) up and end tags (3) down until the matching end tag is consumed. Expects the parser to
     * sit on a start tag when called; when depth reaches 0 it rests on that element's end tag.
     */
    public static void skipElement(final XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            final int next = parser.next();
            if (next == 3) {
                --depth;
                continue;
            }
            if (next == 2) {
                ++depth;
            }
        }
    }

    /**
     * Writes groups as a JSON array of arrays of objects with component, a flattened
     * ComponentName, and label keys, the shape loadFavoriteLists reads back, then applies the edit
     * without waiting. Elements of groups must be Lists of ServiceInfo2; a JSONException becomes
     * IllegalStateException.
     */
    public static void saveFavoriteApps(final SharedPreferences prefs, final String key, final ArrayList groups) {
        final JSONArray activityPairs = new JSONArray();
        try {
            for (final Object pair : groups) {
                final JSONArray items = new JSONArray();
                for (final ServiceInfo2 info2 : (List<ServiceInfo2>) pair) {
                    items.put(new JSONObject()
                            .put("component", info2.component.flattenToString())
                            .put("label", info2.packageName));
                }
                activityPairs.put(items);
            }
        } catch (final JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(key, activityPairs.toString()).apply();
    }

    /**
     * Installs the app's baseline profile and reports progress through listener codes. Unless
     * synchronous is set, all work is skipped when the stored timestamp equals lastUpdateTime.
     * Otherwise AssetFileLoader checks support and writability, dexopt/baseline.prof is read, API
     * 31 to 33 also merge dexopt/baseline.profm, the entries are transcoded in memory with
     * secretBytes, copied to the destination, and the timestamp is stored.
     */
    public static void installProfile(final Context context, final Executor executor, final ProfileResultListener listener, final boolean synchronous) {
        final Context appContext = context.getApplicationContext();
        final String packageName = appContext.getPackageName();
        final ApplicationInfo appInfo = appContext.getApplicationInfo();
        final AssetManager assetManager = appContext.getAssets();
        final String apkName = new File(appInfo.sourceDir).getName();
        final PackageManager pm = context.getPackageManager();
        final PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // Without package info there is no update time to compare or record, so the method
            // reports code 7, marks not installed and stops.
            listener.report(7, e);
            ProfileStatusStore.markInstalled(context, false);
            return;
        }
        final File dataFileDir = context.getFilesDir();
        // A synchronous call skips this comparison and always attempts the install.
        if (!synchronous) {
            final File timestampFile = new File(dataFileDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
            boolean desiredState = false;
            if (timestampFile.exists()) {
                try {
                    final long previousUpdate;
                    // The file holds one long written by writeProfileTimestamp; a read failure
                    // leaves desiredState false so the install proceeds.
                    try (DataInputStream is = new DataInputStream(new FileInputStream(timestampFile))) {
                        previousUpdate = is.readLong();
                    }
                    desiredState = (previousUpdate == packageInfo.lastUpdateTime);
                    if (desiredState) {
                        listener.report(2, null);
                    }
                } catch (final IOException ex) {}
            }
            if (desiredState) {
                context.getPackageName();
                ProfileStatusStore.markInstalled(context, false);
                return;
            }
        }
        context.getPackageName();
        final String destName = "primary.prof";
        // The destination is primary.prof in the package's folder under /data/misc/profiles/cur/0;
        // the canWrite check below decides whether anything is attempted.
        final File desired = new File(new File("/data/misc/profiles/cur/0", packageName), destName);
        final AssetFileLoader loader = new AssetFileLoader(assetManager, executor, listener, apkName, desired);
        boolean installed = false;
        // A null secretBytes stops with code 3 and the SDK level, an unwritable destination with
        // code 4. Only the last branch sets loader.ready, which the transcode and write steps
        // check.
        if (loader.secretBytes == null) {
            loader.dispatch(3, Build.VERSION.SDK_INT);
        } else if (!desired.canWrite()) {
            loader.dispatch(4, null);
        } else {
            loader.ready = true;
            InputStream is2 = null;
            try {
                is2 = loader.openAssetStream(assetManager, "dexopt/baseline.prof");
            } catch (final FileNotFoundException e2) {
                listener.report(6, e2);
            } catch (final IOException e3) {
                listener.report(7, e3);
            }
            if (is2 != null) {
                ProfileEntry[] profile = null;
                try {
                    // The first read must equal ProfileTranscoder.MAGIC; the next read(is2, 4)
                    // result is passed to readProfile with the asset base name. A mismatch is
                    // reported as code 8 and leaves entries null.
                    if (!Arrays.equals(ProfileTranscoder.MAGIC, ProfileTranscoder.read(is2, 4))) {
                        throw new IllegalStateException("Invalid magic");
                    }
                    profile = ProfileTranscoder.readProfile(is2, ProfileTranscoder.read(is2, 4), loader.assetBaseName);
                } catch (final IOException e2) {
                    listener.report(7, e2);
                } catch (final IllegalStateException e4) {
                    listener.report(8, e4);
                } finally {
                    try {
                        is2.close();
                    } catch (final IOException e5) {
                        listener.report(7, e5);
                    }
                }
                loader.entries = profile;
            }
            final ProfileEntry[] meta = loader.entries;
            // Only API 31, 32 and 33 read the .profm metadata; there a bad magic clears entries so
            // nothing is written, while a missing file (code 9) or an IOException keeps the
            // entries from baseline.prof.
            if (meta != null && Build.VERSION.SDK_INT <= 33) {
                switch (Build.VERSION.SDK_INT) {
                    case 31:
                    case 32:
                    case 33: {
                        try (final InputStream s2 = loader.openAssetStream(assetManager, "dexopt/baseline.profm")) {
                            if (s2 != null) {
                                if (Arrays.equals(ProfileTranscoder.META_MAGIC, ProfileTranscoder.read(s2, 4))) {
                                    loader.entries = ProfileTranscoder.readMetaProfile(s2, ProfileTranscoder.read(s2, 4), loader.secretBytes, meta);
                                } else {
                                    throw new IllegalStateException("Invalid magic");
                                }
                            }
                        } catch (final FileNotFoundException e2) {
                            listener.report(9, e2);
                        } catch (final IOException e2) {
                            listener.report(7, e2);
                        } catch (final IllegalStateException e5) {
                            loader.entries = null;
                            listener.report(8, e5);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            final ProfileResultListener reportConsumer = loader.listener;
            final ProfileEntry[] entriesToProcess = loader.entries;
            final byte[] secretToUse = loader.secretBytes;
            if (entriesToProcess != null) {
                if (secretToUse != null) {
                    if (!loader.ready) {
                        ErrorThrower.throwIllegalState("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
                        return;
                    }
                    // The output is built fully in memory as MAGIC, secretToUse, then the
                    // transcoded entries, so a failing writeProfile (code 5) or exception leaves
                    // keyBytes null and nothing reaches the destination file.
                    try (final ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                        bos.write(ProfileTranscoder.MAGIC);
                        bos.write(secretToUse);
                        if (!ProfileTranscoder.writeProfile(bos, secretToUse, entriesToProcess)) {
                            reportConsumer.report(5, null);
                            loader.entries = null;
                        } else {
                            loader.keyBytes = bos.toByteArray();
                        }
                    } catch (final IOException e2) {
                        reportConsumer.report(7, e2);
                    } catch (final IllegalStateException e7) {
                        reportConsumer.report(8, e7);
                    }
                    // Entries are cleared whether or not transcoding worked, so only keyBytes
                    // carries data to the write step.
                    loader.entries = null;
                }
            }
            if (loader.keyBytes != null) {
                if (!loader.ready) {
                    ErrorThrower.throwIllegalState("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
                    return;
                }
                // Copies keyBytes into loader.destFile in 512-byte chunks; code 1 is dispatched
                // after the copy, and keyBytes and entries are cleared in finally whatever the
                // outcome.
                try (final InputStream inKey = new ByteArrayInputStream(loader.keyBytes)) {
                    try (final OutputStream outKey = new FileOutputStream(loader.destFile)) {
                        final byte[] bytesToProcess = new byte[512];
                        int bytesRead;
                        while ((bytesRead = inKey.read(bytesToProcess)) > 0) {
                            outKey.write(bytesToProcess, 0, bytesRead);
                        }
                        loader.dispatch(1, null);
                    }
                    installed = true;
                } catch (final FileNotFoundException e8) {
                    loader.dispatch(6, e8);
                } catch (final IOException e9) {
                    loader.dispatch(7, e9);
                }
                finally {
                    loader.keyBytes = null;
                    loader.entries = null;
                }
            }
            // The timestamp is written only after a successful copy, so a failed install is
            // retried on the next non-synchronous call.
            if (installed) {
                writeProfileTimestamp(packageInfo, dataFileDir);
            }
        }
        // A non-synchronous call always passes false here, even after a successful install.
        ProfileStatusStore.markInstalled(context, installed && synchronous);
    }

    /**
     * Sums element hash codes with null counting as 0, which makes the result independent of
     * iteration order and matches the java.util.Set hashCode contract; the int sum wraps on
     * overflow.
     */
    public static int hashCollection(final java.util.Set collection) {
        final Iterator iterator = collection.iterator();
        int h = 0;
        while (iterator.hasNext()) {
            final Object element = iterator.next();
            h += ((element != null) ? element.hashCode() : 0);
        }
        return h;
    }

    /**
     * Builds the nested AesCtrHmacKeyProto: an AES-CTR key holding its IV-size params and the
     * bytes of key.inputKey, and an HMAC key holding serializeHashType's params and the bytes of
     * key.outputKey. The result is wrapped by TokenVerifier.create with the shared type URL,
     * KeyPrefixType.SYMMETRIC, the prefix from toProtoVariant and key.size. The variant is
     * converted last, so an unsupported variant fails only after the messages are built.
     */
    public static TokenVerifier serializeKey(final ConfigHolder2 key) throws GeneralSecurityException {
        final MessageBuilder aesCtrHmacKeyBuilder = AesCtrHmacKeyProto.newBuilder();
        final MessageBuilder aesCtrBuilder = AesCtrKeyProto.newBuilder();
        final MessageBuilder aesCtrKeyBuilder = AesCtrParamsProto.newBuilder();
        final int ivSize = ((AesCtrHmacParameters) key.parameters).ivSize;
        aesCtrKeyBuilder.copyOnWrite();
        AesCtrParamsProto.setIvSize((AesCtrParamsProto) aesCtrKeyBuilder.instance, ivSize);
        final AesCtrParamsProto aesCtrParams = (AesCtrParamsProto) aesCtrKeyBuilder.build();
        aesCtrBuilder.copyOnWrite();
        AesCtrKeyProto.setParams((AesCtrKeyProto) aesCtrBuilder.instance, aesCtrParams);
        final byte[] bytes = ((KeyVariant) key.inputKey.value).getBytes();
        aesCtrBuilder.copyOnWrite();
        AesCtrKeyProto.setKeyValue((AesCtrKeyProto) aesCtrBuilder.instance, ByteString2.copyFrom(0, bytes.length, bytes));
        final AesCtrKeyProto aesCtrKey = (AesCtrKeyProto) aesCtrBuilder.build();
        aesCtrHmacKeyBuilder.copyOnWrite();
        AesCtrHmacKeyProto.setAesCtrKey((AesCtrHmacKeyProto) aesCtrHmacKeyBuilder.instance, aesCtrKey);
        final MessageBuilder hmacBuilder = HmacKeyProto.newBuilder();
        final AesCtrHmacParameters parameters = (AesCtrHmacParameters) key.parameters;
        final HmacParamsProto hmacParams = serializeHashType(parameters);
        hmacBuilder.copyOnWrite();
        HmacKeyProto.setParams((HmacKeyProto) hmacBuilder.instance, hmacParams);
        final byte[] hmacKeyBytes = ((KeyVariant) key.outputKey.value).getBytes();
        hmacBuilder.copyOnWrite();
        HmacKeyProto.setKeyValue((HmacKeyProto) hmacBuilder.instance, ByteString2.copyFrom(0, hmacKeyBytes.length, hmacKeyBytes));
        final HmacKeyProto hmacKey = (HmacKeyProto) hmacBuilder.build();
        aesCtrHmacKeyBuilder.copyOnWrite();
        AesCtrHmacKeyProto.setHmacKey((AesCtrHmacKeyProto) aesCtrHmacKeyBuilder.instance, hmacKey);
        return TokenVerifier.create("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey", ((AesCtrHmacKeyProto)aesCtrHmacKeyBuilder.build()).toByteString(), KeyPrefixType.SYMMETRIC, toProtoVariant(parameters.variant), key.size);
    }

    /**
     * Encodes parameters as AesCtrHmacParamsProto with an AES-CTR key format (IV size, AES key
     * size) and an HMAC key format (hash params, HMAC key size), wrapped with the type URL and
     * prefix in an EncryptedAccountStore, the layout parseParameters reads. The variant is
     * converted first, so an unsupported one fails before any builder work. An aesKeySize of 16
     * and hmacKeySize of 32 are written as declared sizes and read back as 16 and 32.
     */
    public static EncryptedAccountStore serializeParameters(final AesCtrHmacParameters parameters) throws GeneralSecurityException {
        final OutputPrefixType protoVariant = toProtoVariant(parameters.variant);
        final MessageBuilder paramsBuilder = AesCtrHmacParamsProto.newBuilder();
        final MessageBuilder aesCtrParamsBuilder = AesCtrKeyFormatProto.newBuilder();
        final MessageBuilder ivBuilder = AesCtrParamsProto.newBuilder();
        final int ivSize = parameters.ivSize;
        ivBuilder.copyOnWrite();
        AesCtrParamsProto.setIvSize((AesCtrParamsProto) ivBuilder.instance, ivSize);
        final AesCtrParamsProto aesCtrParams = (AesCtrParamsProto) ivBuilder.build();
        aesCtrParamsBuilder.copyOnWrite();
        AesCtrKeyFormatProto.setParams((AesCtrKeyFormatProto) aesCtrParamsBuilder.instance, aesCtrParams);
        final int aesKeySize = parameters.aesKeySize;
        aesCtrParamsBuilder.copyOnWrite();
        AesCtrKeyFormatProto.setKeySize((AesCtrKeyFormatProto) aesCtrParamsBuilder.instance, aesKeySize);
        final AesCtrKeyFormatProto aesCtrKeyFormat = (AesCtrKeyFormatProto) aesCtrParamsBuilder.build();
        paramsBuilder.copyOnWrite();
        AesCtrHmacParamsProto.setAesCtrParams((AesCtrHmacParamsProto) paramsBuilder.instance, aesCtrKeyFormat);
        final MessageBuilder hmacParamsBuilder = HmacKeyFormatProto.newBuilder();
        final HmacParamsProto hmacParams = serializeHashType(parameters);
        hmacParamsBuilder.copyOnWrite();
        HmacKeyFormatProto.setParams((HmacKeyFormatProto) hmacParamsBuilder.instance, hmacParams);
        final int hmacKeySize = parameters.hmacKeySize;
        hmacParamsBuilder.copyOnWrite();
        HmacKeyFormatProto.setKeySize((HmacKeyFormatProto) hmacParamsBuilder.instance, hmacKeySize);
        final HmacKeyFormatProto hmacKeyFormat = (HmacKeyFormatProto) hmacParamsBuilder.build();
        paramsBuilder.copyOnWrite();
        AesCtrHmacParamsProto.setHmacParams((AesCtrHmacParamsProto) paramsBuilder.instance, hmacKeyFormat);
        return EncryptedAccountStore.create("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey", protoVariant, ((AesCtrHmacParamsProto) paramsBuilder.build()).toByteString());
    }

    /**
     * POSTs the JSON body to url and leaves reading and reporting the response to readResponse.
     * The body length is fixed up front with setFixedLengthStreamingMode, so exactly len bytes
     * must be written; connect and read timeouts are 10 and 60 seconds, and storage.applyHeaders
     * adds its headers before the body is sent. Failures before readResponse go to
     * listener.onFailure.
     */
    public static void postJson(final String url, final JsonBody jsonBody, final ResultCallback2 listener, final StringParser parser, final LicenseStorage storage) {
        try {
            NullChecks.checkNotNull(jsonBody);
            final HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setDoOutput(true);
            final byte[] postDataBytes = jsonBody.getBody().getBytes(Charset.defaultCharset());
            final int len = postDataBytes.length;
            conn.setFixedLengthStreamingMode(len);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            storage.applyHeaders(conn);
            // The buffer is sized to the body, and closing the stream flushes the single write
            // before readResponse asks for the response code.
            try (final OutputStream body = new BufferedOutputStream(conn.getOutputStream(), len)) {
                body.write(postDataBytes, 0, len);
            }
            readResponse(conn, listener, parser);
        } catch (final SocketTimeoutException e) {
            listener.onFailure("TIMEOUT");
        } catch (final UnknownHostException ex) {
            listener.onFailure("<<Network Error>>");
        } catch (final IOException | JSONException | NullPointerException ex2) {
            listener.onFailure(ex2.getMessage());
        }
    }
}
