/*
 * Static helpers shared by the browser and key-handling code: WebView setup, cookie, URL and
 * user-agent rewriting, media permission grants, a cached TLS 1.3 context, a phone-setup
 * notification, and conversions between key-format enums and integer codes. Most methods keep no
 * state. The shared state is tlsContext and usingConscrypt, which are set together inside the
 * synchronized createTls13Context. parseParametersFormat and serializeParameters both fetch a
 * KeyConverter2 from a PrimitiveProvider, such as globalSerialization, and translate prefix types
 * with outputPrefixFromInt and outputPrefixToInt. Those two mappings, like the key-material pair,
 * decode exactly what the other encodes.
 */
package com.garlalio.internal;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.garlalio.youtube.FollowingDistanceEntryActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.conscrypt.Conscrypt;
import org.conscrypt.OpenSSLProvider;

public abstract class BrowserHelper {
    public static final NamedVariant nullSentinel = new NamedVariant("NULL", 5);
    public static final AeadKeyFactory typeTag = new AeadKeyFactory(14);
    public static final KeyManagerWrapper registry;
    /** Serves the global key registry's converter, for parameters in the proto format. */
    public static final PrimitiveProvider globalSerialization =
            primitiveClass -> primitiveClass == KeyConverter2.class ? new KeysetRegistryWrapper() : null;
    /**
     * Cached result of createTls13Context. It stays null until the first successful call, and
     * afterwards it is returned to every caller whatever TlsConfig that caller passes.
     */
    public static SSLContext tlsContext;
    /**
     * True when the cached context came from the bundled OpenSSLProvider and false when it came
     * from the platform provider; it only has meaning once tlsContext is set.
     */
    public static boolean usingConscrypt;

    static {
        // The registry is built once, here in the static initializer, from a fresh
        // MultiTypeKeyHandler together with the XAesGcmKey and AeadPrimitive2 classes.
        MultiTypeKeyHandler multiTypeKeyHandler = new MultiTypeKeyHandler(11);
        registry = new KeyManagerWrapper(multiTypeKeyHandler, XAesGcmKey.class, AeadPrimitive2.class);
    }

    /**
     * Wraps the context in a scope. A new ImmediateFuture is added first when the context holds no
     * element under JOB_KEY, so every scope returned here carries one.
     */
    public static final CoroutineScopeImpl withDefaultDispatcher(CoroutineContext coroutineContext) {
        return new CoroutineScopeImpl(coroutineContext.get(CoroutineKeys.JOB_KEY) == null ? coroutineContext.plus(new ImmediateFuture()) : coroutineContext);
    }

    /**
     * Rewrites the youtube.com PREF cookie so that hl is the app language and, for vi, th and ro,
     * gl is the matching country; other existing parameters keep their order. Example: language
     * "vi" with PREF "f6=8&hl=en&gl=US" gives "f6=8&hl=vi&gl=VN". Language "de" keeps gl and gives
     * "f6=8&gl=US&hl=de".
     */
    public static void setYoutubeCookiePref(Context context) {
        String countryCode;
        if (context == null) {
            return;
        }
        String appLanguage = CarViewPrefs.getAppLanguage(context);
        if ("vi".equals(appLanguage)) {
            countryCode = "VN";
        } else if ("th".equals(appLanguage)) {
            countryCode = "TH";
        } else {
            // Any other language leaves countryCode null, which keeps an existing gl= entry and
            // writes no new one.
            countryCode = "ro".equals(appLanguage) ? "RO" : null;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookie = cookieManager.getCookie("https://www.youtube.com");
        String prefValue = null;
        if (cookie != null) {
            int index = 0;
            // The cookie is only parsed when it holds some non-whitespace text
            while (index < cookie.length()) {
                int codePoint = cookie.codePointAt(index);
                if (!Character.isWhitespace(codePoint)) {
                    // Only the first PREF= entry is used; trim removes the space that follows each
                    // ';' separator.
                    for (String part : cookie.split(";")) {
                        String trimmed = part.trim();
                        if (trimmed.startsWith("PREF=")) {
                            prefValue = trimmed.substring(5);
                            break;
                        }
                    }
                    break;
                }
                index += Character.charCount(codePoint);
            }
        }
        StringBuilder sb = new StringBuilder();
        if (prefValue != null) {
            int index = 0;
            // As with the cookie above, a whitespace-only PREF value is skipped entirely.
            while (index < prefValue.length()) {
                int codePoint = prefValue.codePointAt(index);
                if (!Character.isWhitespace(codePoint)) {
                    for (String param : prefValue.split("&")) {
                        String trimmed = param.trim();
                        // Empty pieces and every hl= entry are dropped, and gl= is dropped only
                        // when a new country will be written, so each key ends up in the result at
                        // most once.
                        if (!trimmed.isEmpty() && !trimmed.startsWith("hl=") && (countryCode == null || !trimmed.startsWith("gl="))) {
                            if (sb.length() > 0) {
                                sb.append('&');
                            }
                            sb.append(trimmed);
                        }
                    }
                    break;
                }
                index += Character.charCount(codePoint);
            }
        }
        // A separator is added only when some old parameters were kept, so the result never starts
        // with '&'.
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append("hl=");
        sb.append(appLanguage);
        if (countryCode != null) {
            sb.append("&gl=");
            sb.append(countryCode);
        }
        // A Max-Age of 31536000 seconds is 365 days, and the leading-dot Domain makes the cookie
        // apply to youtube.com subdomains as well.
        cookieManager.setCookie("https://www.youtube.com", "PREF=" + ((Object) sb) + "; Path=/; Domain=.youtube.com; Max-Age=31536000; Secure");
        // Writes the cookie store to persistent storage so the change outlasts the process.
        cookieManager.flush();
    }

    /**
     * Checks a cast to a Kotlin FunctionN. Null always passes; any other object must implement
     * BaseListener and have arity i. The arity comes from getArity() for an ArityFunction, is 0,
     * 1, 2 or 3 for FunctionZero, ActivityResultFunction, BinaryInvoker and FunctionThree, and is
     * -1 for anything else. Example: a BinaryInvoker checked with i = 1 throws a
     * ClassCastException naming kotlin.jvm.functions.Function1.
     */
    public static void checkFunctionArity(int i, Object obj) {
        if (obj == null || ((obj instanceof BaseListener) && ((obj instanceof ArityFunction ? ((ArityFunction) obj).getArity() : obj instanceof FunctionZero ? 0 : obj instanceof ActivityResultFunction ? 1 : obj instanceof BinaryInvoker ? 2 : obj instanceof FunctionThree ? 3 : -1) == i))) {
            return;
        }
        String message = obj.getClass().getName() + " cannot be cast to " + ("kotlin.jvm.functions.Function" + i);
        ClassCastException classCastException = new ClassCastException(message);
        ObjectEquality.attachClassName(classCastException, BrowserHelper.class.getName());
        throw classCastException;
    }

    public static boolean isNotWebScheme(WebResourceRequest webResourceRequest) {
        String scheme;
        return webResourceRequest == null || webResourceRequest.getUrl() == null || (scheme = webResourceRequest.getUrl().getScheme()) == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * Copies the array, passing null through unchanged.
     */
    public static byte[] cloneBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return bytes.clone();
    }

    /**
     * Applies the shared WebView settings: scripts and storage on, autoplay without a user
     * gesture, pinch zoom with no on-screen buttons, safe browsing, and both first- and
     * third-party cookies. mixedContentMode goes straight to WebSettings, so it must be one of the
     * MIXED_CONTENT_* constants.
     */
    public static void configureWebView(WebView webView, int mixedContentMode) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMixedContentMode(mixedContentMode);
        settings.setSafeBrowsingEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        // -16777216 is 0xFF000000, opaque black, which shows behind pages until they paint.
        webView.setBackgroundColor(-16777216);
    }

    public static final Object invokeWithContext(BinaryInvoker binaryInvoker, Continuation2 continuation2) {
        CoroutineContinuation2 coroutine = new CoroutineContinuation2(continuation2, continuation2.getContext());
        // The block runs undispatched with the scope as receiver; its value or failure completes
        // the scope, and a failure is rethrown.
        Object result;
        try {
            result = binaryInvoker.invoke(coroutine, coroutine);
        } catch (Throwable e) {
            result = new CompletedExceptionally(e, false);
        }
        // A suspended block leaves the scope uncompleted here, and the marker is handed back to
        // the caller as is.
        if (result == CoroutineSuspendMarker.COROUTINE_SUSPENDED) {
            return result;
        }
        Object state = coroutine.makeCompletingOnce(result);
        // While children of the scope are still running, the caller suspends instead of receiving
        // a value.
        if (state == AbstractFuture.COMPLETING_WAITING_CHILDREN) {
            return CoroutineSuspendMarker.COROUTINE_SUSPENDED;
        }
        if (state instanceof CompletedExceptionally) {
            throw rethrow(((CompletedExceptionally) state).cause);
        }
        return CompletionStates.unboxState(state);
    }

    /**
     * Makes a mobile user agent look like a desktop one: " Mobile " becomes a single space and the
     * text inside the first parentheses becomes "X11; Linux x86_64". Example: "Mozilla/5.0 (Linux;
     * Android 14) ... Chrome/120 Mobile Safari/537.36" becomes "Mozilla/5.0 (X11; Linux x86_64)
     * ... Chrome/120 Safari/537.36". Null or whitespace-only input returns the fixed Chrome 120
     * desktop string.
     */
    public static String spoofDesktopUserAgent(String userAgent) {
        String ua = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
        if (userAgent == null) return ua;

        int len = userAgent.length();
        int i = 0;
        while (i < len) {
            int cp = userAgent.codePointAt(i);
            if (!Character.isWhitespace(cp)) {
                String result = userAgent.replace(" Mobile ", " ");
                int open = result.indexOf('(');
                // The ')' search starts after the '(', so an earlier stray ')' is ignored. Without
                // a matching pair, only the Mobile token is removed.
                int close = open < 0 ? -1 : result.indexOf(')', open + 1);
                if (open >= 0 && close > open) {
                    result = result.substring(0, open + 1)
                            + "X11; Linux x86_64"
                            + result.substring(close);
                }
                return result;
            }
            i += Character.charCount(cp);
        }
        return "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko)"
                + " Chrome/120.0.0.0 Safari/537.36";
    }

    /**
     * Equality that treats two nulls as equal, with the same result as Objects.equals.
     */
    public static boolean objectsEqual(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }

    /**
     * Builds the TLS 1.3 context once and caches it; the method is synchronized so that concurrent
     * first calls create only one context. It prefers the bundled Conscrypt OpenSSLProvider. If
     * that fails with anything other than NoSuchAlgorithmException, API 29 and above fall back to
     * the platform provider, while lower levels throw.
     */
    public static synchronized SSLContext createTls13Context(TlsConfig adbIdentity) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext cached = tlsContext;
        if (cached != null) {
            return cached;
        }
        try {
            // Loads the Conscrypt provider class before it is instantiated
            Conscrypt.checkAvailability();
            // The provider is created through its no-argument constructor. A failure here or in
            // checkAvailability lands in the Throwable branch.
            cached = SSLContext.getInstance("TLSv1.3", (Provider) OpenSSLProvider.class.getDeclaredConstructor(null).newInstance(null));
            usingConscrypt = true;
        } catch (NoSuchAlgorithmException e) {
            // NoSuchAlgorithmException is passed on directly instead of triggering the platform
            // fallback.
            throw e;
        } catch (Throwable ignored) {
            if (Build.VERSION.SDK_INT < 29) {
                throw new NoSuchAlgorithmException("TLSv1.3 isn't supported on your platform. Use custom Conscrypt library instead.");
            }
            cached = SSLContext.getInstance("TLSv1.3");
            usingConscrypt = false;
        }
        System.out.println("Using " + (usingConscrypt ? "custom" : "default") + " TLSv1.3 provider...");
        // init may throw KeyManagementException. Because tlsContext is assigned only after init
        // succeeds, a failure caches nothing and the next call starts over.
        cached.init(new KeyManager[]{new SingleKeyManager(adbIdentity)}, new X509TrustManager[]{new TrustAllManager()}, new SecureRandom());
        tlsContext = cached;
        return cached;
    }

    /**
     * Grants only microphone capture and protected media ID, and only to an https origin with a
     * non-blank host; the microphone also needs RECORD_AUDIO held, where 0 is PERMISSION_GRANTED.
     * Other resources, such as video capture, are never granted here. Example: an https page
     * asking for audio and video while RECORD_AUDIO is held is granted audio only, and true is
     * returned. When nothing qualifies, the method returns false and leaves the request
     * unanswered.
     */
    public static boolean grantMediaPermissions(Context context, PermissionRequest permissionRequest) {
        if (context == null || permissionRequest == null) {
            return false;
        }
        boolean audioAllowed = isHttpsUri(permissionRequest.getOrigin()) && ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0;
        boolean isHttpsUri = isHttpsUri(permissionRequest.getOrigin());
        ArrayList arrayList = new ArrayList(2);
        for (String resource : permissionRequest.getResources()) {
            if (audioAllowed && PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                arrayList.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
            } else if (isHttpsUri && PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
                arrayList.add(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
            }
        }
        if (arrayList.isEmpty()) {
            return false;
        }
        permissionRequest.grant((String[]) arrayList.toArray(new String[0]));
        return true;
    }

    /**
     * True only for an https URI, in any case, whose host has at least one non-whitespace
     * character; http, a null URI or a missing host gives false.
     */
    public static boolean isHttpsUri(Uri uri) {
        if (uri == null || !"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            return false;
        }
        String host = uri.getHost();
        int i = 0;
        while (i < host.length()) {
            int codePoint = host.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * Posts a low-importance, auto-cancelling notification that opens
     * FollowingDistanceEntryActivity. It also fires the same PendingIntent at once to start that
     * activity on display 0, so the notification remains as a second route if the direct start is
     * refused.
     */
    public static void showPhoneSetupNotification(Context context) {
        Context applicationContext = context.getApplicationContext();

        ActivityOptions visibleOptions = ActivityOptions.makeBasic();
        visibleOptions.setLaunchDisplayId(0);
        // The sender-side background-start option is set only on API 34 and above, the levels
        // where it exists.
        if (Build.VERSION.SDK_INT >= 34) {
            visibleOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
        }

        ActivityOptions backgroundOptions = ActivityOptions.makeBasic();
        // The creator-side allowance belongs in the bundle passed when the PendingIntent is
        // created and needs API 35.
        if (Build.VERSION.SDK_INT >= 35) {
            backgroundOptions.setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
        }

        Intent intent = new Intent(applicationContext, FollowingDistanceEntryActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 7319 with FLAG_UPDATE_CURRENT makes repeat calls reuse and refresh one
        // PendingIntent rather than create new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 7319, intent, flags, backgroundOptions.toBundle());

        NotificationManager notificationManager = applicationContext.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            try {
                String channelId = "distance_phone_setup";
                // Importance 2 is IMPORTANCE_LOW. Creating a channel that already exists does not
                // duplicate it, so this can run on every call.
                notificationManager.createNotificationChannel(new NotificationChannel(
                        channelId,
                        applicationContext.getString(R.string.distance_app_phone_setup),
                        2));

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(applicationContext, channelId);
                notificationBuilder.setSmallIcon(R.drawable.ic_carview_notification);
                notificationBuilder.setContentTitle(applicationContext.getString(R.string.distance_app_phone_prompt_title));
                notificationBuilder.setContentText(applicationContext.getString(R.string.distance_app_phone_prompt_hint));
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setOnlyAlertOnce(true);
                // The notification id matches the request code, so a repeat call replaces the
                // earlier notification, and setOnlyAlertOnce keeps the replacement silent.
                notificationManager.notify(7319, notificationBuilder.build());
            } catch (SecurityException ignored) {
            }
        }

        try {
            // Launch failures, including a cancelled PendingIntent, are ignored.
            pendingIntent.send(applicationContext, 0, null, null, null, null, visibleOptions.toBundle());
        } catch (PendingIntent.CanceledException | RuntimeException ignored) {
        }
    }

    public static SharedPreferences getBrowserPreferences(Context context) {
        return context.getSharedPreferences("carview_web_browser", Context.MODE_PRIVATE);
    }

    public static String normalizeUrl(String url) {
        String raw = url == null ? "" : url.trim();
        if (raw.isEmpty()) return "https://www.google.com/";
        String lower = raw.toLowerCase(Locale.US);
        if (lower.startsWith("https://") || lower.startsWith("http://")) {
            Uri uri = Uri.parse(raw);
            if ("http".equalsIgnoreCase(uri.getScheme())) {
                return uri.buildUpon().scheme("https").build().toString();
            }
            return raw;
        }
        if (raw.contains(" ") || !raw.contains(".")) {
            return "https://www.google.com/search?q=" + Uri.encode(raw);
        }
        return "https://" + raw;
    }

    /**
     * Stores a per-package density under "app_dpi.<pkg>" and accepts values from 80 to 320
     * inclusive. The value 160 removes the key instead of storing it, so 160 is never saved.
     * Example: 240 for com.example stores app_dpi.com.example = 240.
     */
    public static void saveAppDensity(int density, SharedPreferences prefs, String pkg) {
        if (density < 80 || density > 320) {
            ThrowingDispatcher.throwIllegalArgument("Invalid density");
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        String key = "app_dpi." + pkg;
        if (density == 160) {
            editor.remove(key);
        } else {
            editor.putInt(key, density);
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    /**
     * Picks the key-id prefix variant. RAW must have a null id and maps to the empty prefix. TINK,
     * LEGACY and CRUNCHY need an id and build their prefix from it. Any other type fails: with a
     * null id it gets the idRequirement message, and otherwise "Unknown OutputPrefixType".
     */
    public static KeyVariant getVariantForPrefix(OutputPrefixType outputPrefixType, Integer idRequirement) throws GeneralSecurityException {
        if (outputPrefixType == OutputPrefixType.RAW) {
            if (idRequirement == null) {
                return KeyVariantFactory.EMPTY_PREFIX;
            }
            ErrorThrower.throwSecurityError("RAW output prefix type cannot have an id requirement");
            return null;
        }
        if (idRequirement == null) {
            throw new GeneralSecurityException(MathUtil.concatAll("idRequirement must be non-null for ", String.valueOf(outputPrefixType), " type"));
        }
        if (outputPrefixType == OutputPrefixType.TINK) {
            return KeyVariantFactory.tinkPrefix(idRequirement);
        }
        if (outputPrefixType == OutputPrefixType.LEGACY || outputPrefixType == OutputPrefixType.CRUNCHY) {
            return KeyVariantFactory.legacyPrefix(idRequirement);
        }
        throw new GeneralSecurityException("Unknown OutputPrefixType: " + ((Object) outputPrefixType));
    }

    /**
     * Parses the bytes as a ProtoDataMessage and passes its label, decoded prefix type and payload
     * to the provider's KeyConverter2; it fails when the provider has no converter. Every
     * exception, including the checked GeneralSecurityException from a bad proto or an unknown
     * prefix code, is rethrown unchanged through rethrow without being declared.
     */
    public static Source parseParametersFormat(byte[] serialized, PrimitiveProvider primitiveProvider) {
        try {
            KeyConverter2 keyConverter2 = (KeyConverter2) primitiveProvider.getPrimitiveForClass(KeyConverter2.class);
            if (keyConverter2 != null) {
                ProtoDataMessage msg;
                try {
                    msg = ProtoDataMessage.parseFrom(serialized, EmptyMapHolder.INSTANCE);
                } catch (IOException e) {
                    throw new GeneralSecurityException("Failed to parse proto", e);
                }
                return keyConverter2.keyDataToKey(EncryptedAccountStore.create(msg.getLabel(), outputPrefixFromInt(msg.getMode()), msg.getPayload()));
            }
            ErrorThrower.throwSecurityError("Provided configuration cannot be used to parse ProtoParametersFormat.");
            return null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Builds an Accept-Language style list: the default locale as language-country, then en-US
     * unless the default already equals Locale.US. Example: a default of fr_FR gives "fr-FR,
     * en-US", while en_US gives just "en-US".
     */
    public static String getLocaleHeader() {
        Locale defaultLocale  = Locale.getDefault();
        StringBuilder languageTags = new StringBuilder();
        String primaryLanguageCode = defaultLocale.getLanguage();
        if (primaryLanguageCode != null) {
            languageTags.append(primaryLanguageCode);
            String countryCode = defaultLocale.getCountry();
            if (countryCode != null) {
                languageTags.append('-');
                languageTags.append(countryCode);
            }
        }
        Locale usDefaultLocale = Locale.US;
        if (!defaultLocale.equals(usDefaultLocale)) {
            if (languageTags.length() > 0) {
                languageTags.append(", ");
            }
            String usLanguageCode = usDefaultLocale.getLanguage();
            if (usLanguageCode != null) {
                languageTags.append(usLanguageCode);
                String usCountryCode = usDefaultLocale.getCountry();
                if (usCountryCode != null) {
                    languageTags.append('-');
                    languageTags.append(usCountryCode);
                }
            }
        }
        return languageTags.toString();
    }

    /**
     * Decodes the codes written by keyMaterialTypeToInt: 2 to 6 map to UNKNOWN_KEY_MATERIAL,
     * SYMMETRIC, ASYMMETRIC_PRIVATE, ASYMMETRIC_PUBLIC and REMOTE. Any other code throws with the
     * code minus 2 in the message, so an input of 9 reports 7.
     */
    public static KeyPrefixType keyMaterialTypeFromInt(int i) throws GeneralSecurityException {
        int value = i - 2;
        if (value == 0) {
            return KeyPrefixType.UNKNOWN_KEY_MATERIAL;
        }
        if (value == 1) {
            return KeyPrefixType.SYMMETRIC;
        }
        if (value == 2) {
            return KeyPrefixType.ASYMMETRIC_PRIVATE;
        }
        if (value == 3) {
            return KeyPrefixType.ASYMMETRIC_PUBLIC;
        }
        if (value != 4) {
            throw new GeneralSecurityException("Unknown KeyMaterialType: ".concat(Integer.toString(value)));
        }
        return KeyPrefixType.REMOTE;
    }

    /**
     * Serializes through the provider's KeyConverter2 and writes the result into a new
     * ProtoDataMessage, encoding the prefix type with outputPrefixToInt. It throws when the
     * provider has no converter.
     */
    public static byte[] serializeParameters(Source source, PrimitiveProvider primitiveProvider) throws GeneralSecurityException {
        KeyConverter2 keyConverter2 = (KeyConverter2) primitiveProvider.getPrimitiveForClass(KeyConverter2.class);
        if (keyConverter2 != null) {
            EncryptedAccountStore serializeKey = keyConverter2.serializeKey(source);
            ProtoBuilder2 newBuilder = ProtoDataMessage.newBuilder();
            // The casts fix which EncryptedAccountStore field holds what: secondary is the name,
            // primary the value bytes, and context the prefix type.
            newBuilder.setName((String) serializeKey.secondary);
            newBuilder.setValue((ByteString2) serializeKey.primary);
            newBuilder.setPriority(outputPrefixToInt((OutputPrefixType) serializeKey.context));
            return ((ProtoDataMessage) newBuilder.build()).toByteArray();
        }
        ErrorThrower.throwSecurityError("Provided configuration cannot be used to serialize in ProtoParametersFormat.");
        return null;
    }

    /**
     * Decodes codes 2 to 7 as UNKNOWN_PREFIX, TINK, LEGACY, RAW, CRUNCHY and WITH_ID_REQUIREMENT,
     * matching outputPrefixToInt. Any other code throws with the code minus 2 in the message.
     */
    public static OutputPrefixType outputPrefixFromInt(int i) throws GeneralSecurityException {
        int value = i - 2;
        if (value != 0) {
            if (value != 1) {
                if (value != 2) {
                    if (value != 3) {
                        if (value != 4) {
                            if (value != 5) {
                                throw new GeneralSecurityException("Unknown OutputPrefixType: ".concat(Integer.toString(value)));
                            }
                            return OutputPrefixType.WITH_ID_REQUIREMENT;
                        }
                        return OutputPrefixType.CRUNCHY;
                    }
                    return OutputPrefixType.RAW;
                }
                return OutputPrefixType.LEGACY;
            }
            return OutputPrefixType.TINK;
        }
        return OutputPrefixType.UNKNOWN_PREFIX;
    }

    /**
     * Encodes each key material type as 2 to 6, in the same order that keyMaterialTypeFromInt
     * decodes them.
     */
    public static int keyMaterialTypeToInt(KeyPrefixType keyMaterialType) throws GeneralSecurityException {
        if (keyMaterialType.equals(KeyPrefixType.UNKNOWN_KEY_MATERIAL)) {
            return 2;
        }
        if (keyMaterialType.equals(KeyPrefixType.SYMMETRIC)) {
            return 3;
        }
        if (keyMaterialType.equals(KeyPrefixType.ASYMMETRIC_PRIVATE)) {
            return 4;
        }
        if (keyMaterialType.equals(KeyPrefixType.ASYMMETRIC_PUBLIC)) {
            return 5;
        }
        if (keyMaterialType.equals(KeyPrefixType.REMOTE)) {
            return 6;
        }
        throw new GeneralSecurityException("Unknown KeyMaterialType: ".concat(keyMaterialType.value));
    }

    /**
     * Encodes prefix types as 2 to 7, in the order outputPrefixFromInt decodes them, so a round
     * trip returns the same type; for example RAW goes to 5 and back to RAW.
     */
    public static int outputPrefixToInt(OutputPrefixType outputPrefix) throws GeneralSecurityException {
        if (outputPrefix.equals(OutputPrefixType.UNKNOWN_PREFIX)) {
            return 2;
        }
        if (outputPrefix.equals(OutputPrefixType.TINK)) {
            return 3;
        }
        if (outputPrefix.equals(OutputPrefixType.LEGACY)) {
            return 4;
        }
        if (outputPrefix.equals(OutputPrefixType.RAW)) {
            return 5;
        }
        if (outputPrefix.equals(OutputPrefixType.CRUNCHY)) {
            return 6;
        }
        if (outputPrefix.equals(OutputPrefixType.WITH_ID_REQUIREMENT)) {
            return 7;
        }
        throw new GeneralSecurityException("Unknown OutputPrefixType: " + ((Object) outputPrefix));
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked cast lets any Throwable pass as T. The RuntimeException return type lets
        // callers write "throw rethrow(e)", so the compiler sees that branch end.
        throw (T) throwable;
    }
}
