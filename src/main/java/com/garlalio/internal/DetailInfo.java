/*
 * A multi-purpose holder whose int kind decides what the untyped value field holds and which
 * methods may be called on it. Static instances wrap provider engines that createCipher uses to
 * build Cipher, Mac, Signature and similar objects, trying preferred security providers first.
 * Other kinds hold a 64-entry lookup table for encode, a StateCell for the compare-and-set updates
 * in addValue, an ArrayDeque used as a scope stack, a stream writer for nested message output, or
 * an AuthRequestHandler whose clients post token, email-link and account-lookup requests. accept
 * sends binder transactions for two Play services client types. Calling a method that does not
 * match the stored value's type fails with a ClassCastException.
 */
package com.garlalio.internal;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;

import com.garlalio.youtube.DirectAccountActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DetailInfo implements ActivityResultCallback, PairConsumer, UserTokenListener {

    public static final DetailInfo CIPHER = new DetailInfo((ProviderEngine) (algorithm, provider) ->
            provider == null ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, provider), 0);
    public static final DetailInfo MAC = new DetailInfo((ProviderEngine) (algorithm, provider) ->
            provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider), 0);
    public static final DetailInfo SIGNATURE = new DetailInfo((ProviderEngine) (algorithm, provider) ->
            provider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, provider), 0);
    public static final DetailInfo KEY_AGREEMENT = new DetailInfo(new ObjectChecks(24), 0);
    public static final DetailInfo KEY_PAIR_GENERATOR = new DetailInfo(new ObjectChecks(25), 0);
    /**
     * Set once by a constructor; each method casts value on the assumption that kind matches its
     * expected type.
     */
    public final int kind;
    /**
     * Not final and typed as Object, because its runtime type changes with kind.
     */
    public Object value;

    public DetailInfo(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Kind 11: onResult later casts value back to FirebaseAuth to update the current user.
     */
    public DetailInfo(FirebaseAuth auth) {
        this.kind = 11;
        Objects.requireNonNull(auth);
        this.value = auth;
    }

    /**
     * Kind 14: a non-empty list is wrapped in an unmodifiable view of the caller's list, while an
     * empty one is replaced by the shared immutable empty list.
     */
    public DetailInfo(ArrayList arrayList) {
        this.kind = 14;
        if (!arrayList.isEmpty()) {
            this.value = Collections.unmodifiableList(arrayList);
        } else {
            this.value = Collections.EMPTY_LIST;
        }
    }

    /**
     * Kind 2: the writer gets a back-reference in its wrapper field so that writeNested can hand
     * this same instance to a schema.
     */
    public DetailInfo(AbstractStreamWriter stream) {
        this.kind = 2;
        NullChecks.checkNotNull(stream, "output");
        this.value = stream;
        stream.wrapper = this;
    }

    /**
     * Kind 3 gets a StateCell for currentValue and addValue, 7 an access-ordered LinkedHashMap, 14
     * an ArrayList and 17 an ArrayDeque for the scope methods. Kind 6 leaves value null, and any
     * other kind stores the 64-entry table that encode reads.
     */
    public DetailInfo(int kind) {
        this.kind = kind;
        byte[] table;
        switch (kind) {
            case 3:
                this.value = new StateCell(StateDefaults.INITIAL);
                return;
            case 6:
                return;
            case 7:
                this.value = new LinkedHashMap<>(0, 0.75f, true);
                return;
            case 14:
                this.value = new ArrayList<>();
                return;
            case 17:
                this.value = new ArrayDeque<>(16);
                return;
            default:
                table = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
                this.value = table;
                byte[] inverse = new byte[128];
                for (int i = 0; i < 128; i++) {
                    inverse[i] = -1;
                }
                for (int i = 0; i < table.length; i++) {
                    inverse[table[i]] = (byte) i;
                }
                return;
        }
    }

    /**
     * Builds a kind 14 holder of ProviderUserInfo entries. A null or empty array yields an empty
     * list. Each optString call returns an empty string for a missing key, and the result is then
     * passed through StringUtils.nullIfEmpty before being stored.
     */
    public static DetailInfo fromJsonArray(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null && jsonArray.length() != 0) {
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProviderUserInfo userInfo;
                if (jsonObject == null) {
                    userInfo = new ProviderUserInfo();
                } else {
                    String federatedId = StringUtils.nullIfEmpty(jsonObject.optString("federatedId"));
                    String displayName = StringUtils.nullIfEmpty(jsonObject.optString("displayName"));
                    String photoUrl = StringUtils.nullIfEmpty(jsonObject.optString("photoUrl"));
                    String providerId = StringUtils.nullIfEmpty(jsonObject.optString("providerId"));
                    String phoneNumber = StringUtils.nullIfEmpty(jsonObject.optString("phoneNumber"));
                    String email = StringUtils.nullIfEmpty(jsonObject.optString("email"));
                    userInfo = new ProviderUserInfo();
                    userInfo.federatedId = federatedId;
                    userInfo.displayName = displayName;
                    userInfo.photoUrl = photoUrl;
                    userInfo.providerId = providerId;
                    userInfo.extraInfo = null;
                    userInfo.phoneNumber = phoneNumber;
                    userInfo.email = email;
                }
                arrayList.add(userInfo);
            }
            return new DetailInfo(arrayList);
        }
        ArrayList arrayList2 = new ArrayList();
        return new DetailInfo(arrayList2);
    }

    /**
     * Compiles a pattern matching a single '.' or '-' and returns a kind 18 holder. A pattern that
     * matched the empty string would be rejected through the throwing dispatcher, which is why
     * null follows that call.
     */
    public static DetailInfo compileSplitPattern() {
        Pattern compile = Pattern.compile("[.-]");
        CompiledPattern compiledPattern = new CompiledPattern(compile);
        if (!compile.matcher("").matches()) {
            return new DetailInfo(new FutureHolder(compiledPattern), 18);
        }
        ThrowingDispatcher.throwIllegalArgumentWithLabel(compiledPattern, "The pattern may not match the empty string: ");
        return null;
    }

    /**
     * Copies the dispatcher's proto into a fresh builder obtained from dynamicMethod(5) and wraps
     * it as kind 16. A GeneralSecurityException is rethrown as IllegalArgumentException.
     */
    public static DetailInfo fromDispatcher(Dispatcher dispatcher) {
        try {
            ProtoMessage proto = dispatcher.getProto();
            MessageBuilder messageBuilder = (MessageBuilder) proto.dynamicMethod(5);
            messageBuilder.mergeFrom(proto);
            return new DetailInfo((KeysetBuilder) messageBuilder, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot create KeysetManager: key cannot be serialized", e);
        }
    }

    public static DetailInfo forKeyType(int i) {
        return new DetailInfo(KeyVariant.of(KeyTypes.fromCode(i)), 12);
    }

    /**
     * A response that needs confirmation, or that carries an error message, is reported as an
     * error with Status 17012 or the mapped error status. Otherwise a token is built from the
     * refresh token, access token and expiry, and the account is looked up.
     */
    public static void handleCredentialResponse(DetailInfo helper, SignInResponse credential, Dispatcher callback, TokenCallback response) {
        if (credential.needsConfirmation || !TextUtils.isEmpty(credential.errorMessage)) {
            CredentialInfo credentialInfo = credential.toCredential();
            String str = credential.email;
            String str2 = credential.pendingToken;
            Status status = credential.needsConfirmation ? new Status(17012, null) : AuthErrors.toStatus(credential.errorMessage);
            callback.reportError(new Dispatcher(status, credentialInfo, str, str2));
            return;
        }
        helper.lookupAccount(new TokenInfo(credential.refreshToken, credential.accessToken, Long.valueOf(credential.expiresIn)), credential.providerId, credential.rawUserInfo, credential.isNewUser, credential.toCredential(), callback, response);
    }

    /**
     * Encodes len bytes in chunks of up to 54 input bytes, each producing at most 72 output bytes,
     * so enc never overflows. Every three input bytes become four 6-bit indices into the table
     * stored in value, and a short tail is padded with '='. Because 54 is a multiple of 3, only
     * the last chunk can have a tail. Example: len 5 gives one full group plus two leftover bytes,
     * so 8 bytes are written and 8 is returned.
     */
    public int encode(OutputStream out, byte[] input, int len) throws IOException {
        if (len < 0) return 0;
        byte[] enc = new byte[72];
        int remaining = len;
        int start = 0;

        while (remaining > 0) {
            int chunkLen = Math.min(54, remaining);
            byte[] map = (byte[]) value;
            int end = start + chunkLen;

            // Fast path for aligned 3-byte blocks
            int limit = end - 2;
            int k = 0;
            int i = start;
            while (i < limit) {
                // b1 and b3 stay sign-extended, but each lookup masks with 0x3F so only the six
                // wanted bits choose a table entry.
                byte b1 = input[i];
                int b2 = input[i + 1] & 0xFF;
                byte b3 = input[i + 2];
                i += 3;

                enc[k] = map[(b1 >>> 2) & 0x3F];
                enc[k + 1] = map[((b1 << 4) | (b2 >>> 4)) & 0x3F];
                enc[k + 2] = map[((b2 << 2) | (b3 & 0xFF) >>> 6) & 0x3F];
                enc[k + 3] = map[b3 & 0x3F];
                k += 4;
            }

            // Handle leftover 1 or 2 bytes with '=' padding
            int leftOver = chunkLen - (i - start);
            // Two leftover bytes carry 16 bits, which fill three indices, and one '=' completes
            // the group of four.
            if (leftOver == 2) {
                int c1 = input[i] & 0xFF;
                int c2 = input[i + 1] & 0xFF;
                enc[k] = map[(c1 >>> 2) & 0x3F];
                enc[k + 1] = map[((c1 << 4) | (c2 >>> 4)) & 0x3F];
                enc[k + 2] = map[(c2 << 2) & 0x3F];
                enc[k + 3] = '=';
                k += 4;
            } else if (leftOver == 1) {
                int c1 = input[i] & 0xFF;
                enc[k] = map[(c1 >>> 2) & 0x3F];
                enc[k + 1] = map[(c1 << 4) & 0x3F];
                enc[k + 2] = '=';
                enc[k + 3] = '=';
                k += 4;
            }

            out.write(enc, 0, k);
            remaining -= chunkLen;
            start = end;
        }
        // Computed from len rather than from the bytes written, and the two always agree. Example:
        // len 55 writes 72 + 4 = 76 bytes, and ((55 + 2) / 3) * 4 = 76.
        return ((len + 2) / 3) * 4;
    }

    @Override
    public void accept(Object l2, Object obj2) {
        try {
            switch (this.kind) {
                case 6:
                    android.os.Parcelable request = (android.os.Parcelable) this.value;
                    BaseGmsClient b = (RestoreCredentialClient) l2;
                    TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
                    StatusCallbackStub callbackStub = new StatusCallbackStub(taskCompletionSource);
                    BaseProxy carProxy = (BaseProxy) b.getService();
                    Parcel l3 = Parcel.obtain();
                    l3.writeInterfaceToken("com.garlalio.internal.g20");
                    int i = ParcelConstants.FLAGS;
                    // Writes a 1 ahead of the Parcelable, the usual AIDL marker that a non-null
                    // object follows.
                    l3.writeInt(1);
                    request.writeToParcel(l3, 0);
                    l3.writeStrongBinder(callbackStub);
                    Parcel layout = Parcel.obtain();
                    try {
                        carProxy.remote.transact(4, l3, layout, 0);
                        // Rethrows any exception the remote side wrote into the reply; the finally
                        // block recycles both parcels on success and on failure.
                        layout.readException();
                        return;
                    } finally {
                        l3.recycle();
                        layout.recycle();
                    }
                default:
                    SessionRequest sessionRequest = (SessionRequest) this.value;
                    BaseGmsClient client = (IdentityCredentialsClient) l2;
                    TaskCompletionSource taskCompletionSource2 = (TaskCompletionSource) obj2;
                    StatusCallbackStub sessionCallback = new StatusCallbackStub(taskCompletionSource2, 1);
                    BaseProxy sessionProxy = (BaseProxy) client.getService();
                    String str = sessionRequest.requestId;
                    Parcel l4 = sessionProxy.obtainRequest();
                    l4.writeStrongBinder(sessionCallback);
                    l4.writeString(str);
                    sessionProxy.transact(2, l4);
                    return;
            }
        } catch (Throwable thrown) {
            // Throwables, including checked binder exceptions, propagate unwrapped to the caller.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing once the activity is no longer active. Otherwise it clears the checking flag
     * and re-enables the controls before showing a result. Code 1 shows the cancelled message;
     * other codes map through toErrorKind, where 1, 2 and 3 give specific messages and anything
     * else gives the generic verification failure.
     */
    public void handleGoogleError(int code) {
        DirectAccountActivity activity = (DirectAccountActivity) this.value;
        if (!activity.isActive()) return;
        activity.checking = false;
        activity.setControlsEnabled(true);
        if (code == 1) {
            activity.messageView.setTextColor(-6574653);
            activity.messageView.setText(R.string.direct_google_cancelled);
            return;
        }
        int mode = MathUtil.toErrorKind(code);
        int msg = R.string.direct_google_verification_failed;
        if (mode == 1) msg = R.string.direct_google_not_configured;
        else if (mode == 2) msg = R.string.direct_google_unavailable;
        else if (mode == 3) msg = R.string.direct_duo_account_network;
        activity.showError(msg);
    }

    /**
     * The cell stores a sentinel in place of null, so reading the sentinel returns null.
     */
    public CodeHolder currentValue() {
        StateCell stateCell = (StateCell) this.value;
        NamedVariant sentinel = BrowserHelper.nullSentinel;
        Object obj = StateCell.VALUE.get(stateCell);
        return (CodeHolder) (obj == sentinel ? null : obj);
    }

    /**
     * Lock-free update loop. A FailedResult or the INITIAL state is always replaced. A
     * VersionedState is replaced only by a strictly higher code, so current 3 with new 5 is
     * replaced but new 3 is kept. A FailedResult2 is kept, and any other state throws. The loop
     * re-reads and retries if another thread changed the cell between the read and the
     * compare-and-set.
     */
    public void addValue(CodeHolder newValue) {
        // Forces a NullPointerException for a null argument before the cell is touched.
        newValue.getClass();
        StateCell stateCell = (StateCell) this.value;
        while (true) {
            NamedVariant sentinel = BrowserHelper.nullSentinel;
            Object obj = StateCell.VALUE.get(stateCell);
            if (obj == sentinel) {
                obj = null;
            }
            CodeHolder current = (CodeHolder) obj;
            CodeHolder next = current;
            if (current instanceof FailedResult || ObjectEquality.areEqual(current, StateDefaults.INITIAL)) {
                next = newValue;
            } else if (current instanceof VersionedState) {
                if (newValue.code > current.code) {
                    next = newValue;
                }
            } else if (!(current instanceof FailedResult2)) {
                throw new UnexpectedStateException();
            }
            // Null is swapped back to the sentinel on both sides, because the cell never holds
            // null itself.
            if (stateCell.compareAndSet(current == null ? sentinel : current, next != null ? next : sentinel)) {
                return;
            }
        }
    }

    /**
     * Brackets the nested message between writes for field i with 3 and 4, the start-group and
     * end-group wire types of the protocol buffer format.
     */
    public void writeNested(int i, Object obj, Schema schema) throws IOException {
        AbstractStreamWriter writer = (AbstractStreamWriter) this.value;
        ProtoMessage message = (ProtoMessage) obj;
        writer.writeUInt32(i, 3);
        schema.writeTo(message, (DetailInfo) writer.wrapper);
        writer.writeUInt32(i, 4);
    }

    @Override
    public void onActivityResult(Object obj) {
        Map map = (Map) obj;
        FeatureBase controller = (FeatureBase) this.value;
        String[] strArr = (String[]) map.keySet().toArray(new String[0]);
        ArrayList arrayList = new ArrayList(map.values());
        int[] iArr = new int[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            iArr[i] = ((Boolean) arrayList.get(i)).booleanValue() ? 0 : -1;
        }
        PendingRequest launchedRequest = controller.pendingRequests.pollFirst();
        if (launchedRequest == null) {
            return;
        }
        String str = launchedRequest.featureName;
        FeatureModule module = controller.modules.findModule(str);
        if (module != null) {
            module.onRequestPermissionsResult(launchedRequest.requestCode, strArr, iArr);
        }
    }

    /**
     * A still-valid parsed token is returned at once without a network call; otherwise its refresh
     * token is posted to the /token endpoint and the reply goes through a DiagnosticsStore tied to
     * this instance and the callback.
     */
    public void requestToken(String idToken, TokenCallback callback) {
        Checks.checkNotEmpty(idToken);
        TokenInfo token = TokenInfo.fromJson(idToken);
        if (token.isValid()) {
            callback.onToken(token);
            return;
        }
        String str = token.refreshToken;
        RefreshTokenRequest refreshRequest = new RefreshTokenRequest(str);
        AuthRequestHandler handler = (AuthRequestHandler) this.value;
        DiagnosticsStore tokenCallback = new DiagnosticsStore(this, callback);
        NamedTokenRequest client = (NamedTokenRequest) handler.tokenClient;
        CarViewHelpers3.postJson(client.buildUrl("/token", (String) handler.apiKey), refreshRequest, tokenCallback, new TokenInfo(), (LicenseStorage) client.storage);
    }

    /**
     * Posts the request to /emailLinkSignin through the account client, using the handler's API
     * key.
     */
    public void sendEmailLink(EmailLinkRequest request, Dispatcher response) {
        EmailLinkCallback linkCallback = new EmailLinkCallback(this, response, 1);
        AuthRequestHandler handler = (AuthRequestHandler) this.value;
        handler.getClass();
        NamedTokenRequest client = (NamedTokenRequest) handler.accountClient;
        CarViewHelpers3.postJson(client.buildUrl("/emailLinkSignin", (String) handler.apiKey), request, linkCallback, new EmailLinkResponse(), (LicenseStorage) client.storage);
    }

    /**
     * Posts the access token to /getAccountInfo and lets an AuthRequestHandler carry the remaining
     * arguments to the reply. handleCredentialResponse passes the provider id as idToken and the
     * raw user info as accessToken, so these names do not match their contents.
     */
    public void lookupAccount(TokenInfo credential, String idToken, String accessToken, Boolean nonce, CredentialInfo emulator, Dispatcher challenge, TokenCallback account) {
        String str = credential.accessToken;
        TokenPayload payload = new TokenPayload(str);
        AuthRequestHandler lookupHandler = new AuthRequestHandler(this, account, accessToken, idToken, nonce, emulator, challenge, credential);
        AuthRequestHandler handler = (AuthRequestHandler) this.value;
        handler.getClass();
        NamedTokenRequest client = (NamedTokenRequest) handler.accountClient;
        CarViewHelpers3.postJson(client.buildUrl("/getAccountInfo", (String) handler.apiKey), payload, lookupHandler, new AccountInfoResponse(), (LicenseStorage) client.storage);
    }

    /**
     * Picks a provider list and returns the first object the engine creates. With FIPS enabled it
     * tries three named providers; on the Android runtime it tries two; otherwise the list is
     * empty. The first failure is kept as the cause. After all failures, FIPS mode throws, while
     * other modes fall back to the default lookup with a null provider. Example: on Android, if
     * AndroidOpenSSL fails and GmsCore_OpenSSL is absent, the default provider is used.
     */
    public Object createCipher(String type) throws GeneralSecurityException {
        List<Provider> list = Collections.EMPTY_LIST;
        ProviderEngine configuredResolver = (ProviderEngine) this.value;
        if (FipsUtil.isFipsEnabled()) {
            String[] names = new String[]{"AndroidOpenSSL", "GmsCore_OpenSSL", "Conscrypt"};
            ArrayList providers = new ArrayList();
            for (int i = 0; i < 3; i++) {
                Provider provider = Security.getProvider(names[i]);
                if (provider != null) {
                    providers.add(provider);
                }
            }
            list = providers;
        } else if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            String[] names = new String[]{"AndroidOpenSSL", "GmsCore_OpenSSL"};
            ArrayList providers = new ArrayList();
            for (int i = 0; i < 2; i++) {
                Provider provider = Security.getProvider(names[i]);
                if (provider != null) {
                    providers.add(provider);
                }
            }
            list = providers;
        }
        GeneralSecurityException lastException = null;
        for (Provider currentProvider : list) {
            try {
                return configuredResolver.createCrypto(type, currentProvider);
            } catch (GeneralSecurityException ex) {
                if (lastException == null) {
                    lastException = ex;
                }
            }
        }
        if (FipsUtil.isFipsEnabled()) {
            throw new GeneralSecurityException("No good Provider found.", lastException);
        }
        return configuredResolver.createCrypto(type, null);
    }

    /**
     * The scope stack must be empty when a data item ends; otherwise its size and top scope are
     * reported in the exception.
     */
    public void checkComplete() throws IOException {
        ArrayDeque dataItem = (ArrayDeque) this.value;
        if (!dataItem.isEmpty()) {
            String stackContent = "data item not completed, stackSize: " + dataItem.size() + " scope: " + currentScope();
            throw new IOException(stackContent);
        }
    }

    /**
     * getClass rejects a null string. The pieces produced by the strategy in value are collected
     * into an unmodifiable list.
     */
    public List split(String str) {
        str.getClass();
        Iterator it2 = ((SplitStrategy) this.value).split(this, str);
        ArrayList arrayList = new ArrayList();
        while (true) {
            SplittingIterator splitIterator = (SplittingIterator) it2;
            if (!splitIterator.hasNext()) {
                return Collections.unmodifiableList(arrayList);
            }
            arrayList.add((String) splitIterator.next());
        }
    }

    /**
     * Example: with j = 5, a current scope of 7 or 5 passes, while -1 throws.
     */
    public void expectScope(long j) throws IOException {
        long current = currentScope();
        // Only the string scopes -1 and -2 are rejected when they differ from the expected one
        if (current == j || (current != -1L && current != -2L)) return;
        String errorMsg = "expected non-string scope or scope " + j + " but found " + current;
        throw new IOException(errorMsg);
    }

    /**
     * An empty stack reports scope 0; otherwise the head of the deque is the innermost scope.
     */
    public long currentScope() {
        ArrayDeque stack2 = (ArrayDeque) this.value;
        if (stack2.isEmpty()) return 0L;
        return (Long) stack2.peek();
    }

    @Override
    public void onResult(TokenInfo result, AuthUser listener) {
        // The token is attached to the user before FirebaseAuth is told to update the current
        // user.
        Checks.checkNotNull(result);
        Checks.checkNotNull(listener);
        listener.token = result;
        ((FirebaseAuth) this.value).updateCurrentUser(listener);
    }

    // Rethrows checked binder exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked generic cast lets any throwable escape without being declared; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
