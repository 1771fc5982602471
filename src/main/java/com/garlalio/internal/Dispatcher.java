package com.garlalio.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.GeneralSecurityException;
import java.util.List;

/**
 * A keyset handle: a keyset checked to have enabled keys and exactly one valid primary key.
 * Two more roles of the sign-in calls: the sink of a call's result (ends its task), and a failed
 * sign-in (status, the provider credential, email and pending token the failure hands back).
 * Kind 10: a pane layout, the cells' rectangles and the gaps between them, each {left, top, right, bottom}.
 */
public final class Dispatcher {
    private final SourceListProto keyset;
    private final TaskCompletionSource<Object> sink;
    public final Status status;
    public final CredentialInfo credential;
    public final String email;
    public final String pendingToken;
    public final int[][] regions;
    public final int[][] borders;
    /** The keyset's keys (SourceEntryProto) in keyset order; getField reads one. */
    public final List<SourceEntryProto> items;

    private Dispatcher(SourceListProto keyset) {
        this(keyset, null, null, null, null, null, null, null);
    }

    public Dispatcher(TaskCompletionSource<Object> sink) {
        this(null, sink, null, null, null, null, null, null);
    }

    public Dispatcher(Status status, CredentialInfo credential, String email, String pendingToken) {
        this(null, null, status, credential, email, pendingToken, null, null);
    }

    public Dispatcher(int kind, int[][] regions, int[][] borders) {
        this(null, null, null, null, null, null, regions, borders);
    }

    /** Kind 2: a font request's callback (a CallbackHolder) and the executor its outcome runs on. */
    public Object holder;
    public Object executor;

    public Dispatcher(int kind, CallbackHolder holder, HandlerExecutor executor) {
        this(null, null, null, null, null, null, null, null);
        this.holder = holder;
        this.executor = executor;
    }

    /** Kind 2: hands a font result to the callback on its executor, the typeface or the failure reason. */
    public void deliver(TypefaceHolder result) {
        CallbackHolder callback = (CallbackHolder) holder;
        if (result.style == 0) {
            ((HandlerExecutor) executor).execute(new ActionTask(28, callback, result.typeface));
        } else {
            ((HandlerExecutor) executor).execute(() -> callback.onFailed(result.style));
        }
    }

    private Dispatcher(SourceListProto keyset, TaskCompletionSource<Object> sink, Status status, CredentialInfo credential,
            String email, String pendingToken, int[][] regions, int[][] borders) {
        this.keyset = keyset;
        this.items = keyset == null ? null : keyset.keys();
        this.sink = sink;
        this.status = status;
        this.credential = credential;
        this.email = email;
        this.pendingToken = pendingToken;
        this.regions = regions;
        this.borders = borders;
    }

    /** Ends the task with the result, or with the status when it is set. */
    public void dispatch(Object result, Status failure) {
        if (failure != null) {
            sink.setException(new com.google.android.gms.common.api.ApiException(failure));
        } else {
            sink.setResult(result);
        }
    }

    public void deliverResult(Object result) {
        dispatch(result, null);
    }

    public void deliverError(Status failure) {
        dispatch(null, failure);
    }

    /** Ends the task with a SignInFailure that carries the failure's credential, email and pending token. */
    public void reportError(Dispatcher failure) {
        sink.setException(new SignInFailure(failure.status, failure));
    }

    public void failWithCredential(Status failure, PhoneAuthResult credential) {
        sink.setException(new SignInFailure(failure, credential));
    }

    public static Dispatcher fromKeyset(SourceListProto keyset) throws GeneralSecurityException {
        if (keyset == null || keyset.size() <= 0) {
            throw new GeneralSecurityException("empty keyset");
        }
        // Status, output prefix and key material type are read with stored values shifted by 2:
        // status 3 is ENABLED, 2 the unknown status, output prefix 2 the unknown prefix.
        int enabled = 0;
        boolean hasPrimary = false;
        for (SourceEntryProto key : keyset.keys()) {
            if (key.getMode() != 3) {
                continue;
            }
            if (key.getData().getLabel().isEmpty()) {
                throw new GeneralSecurityException("key " + key.getLevel() + " has no key data");
            }
            if (key.getCount() == 2) {
                throw new GeneralSecurityException("key " + key.getLevel() + " has unknown prefix");
            }
            if (key.getLevel() == keyset.getNumber()) {
                if (hasPrimary) {
                    throw new GeneralSecurityException("keyset contains multiple primary keys");
                }
                hasPrimary = true;
            }
            enabled++;
        }
        if (enabled == 0) {
            throw new GeneralSecurityException("keyset must contain at least one ENABLED key");
        }
        if (!hasPrimary) {
            throw new GeneralSecurityException("keyset doesn't contain a valid primary key");
        }
        return new Dispatcher(keyset);
    }

    /**
     * Entry i: its key parsed by the key registry, whether its status is ENABLED, and the variant its
     * output prefix gives (SPECIAL for LEGACY: its tags cover the data plus a zero byte). A key that
     * does not parse throws IllegalStateException.
     */
    public ProtoField getField(int i) {
        SourceEntryProto entry = items.get(i);
        try {
            // Stored output prefixes are shifted by 2: 3 TINK, 4 LEGACY, 5 RAW, 6 CRUNCHY.
            int prefix = entry.getCount() - 2;
            OutputPrefixType type = prefix == 1 ? OutputPrefixType.TINK : prefix == 2 ? OutputPrefixType.LEGACY
                    : prefix == 3 ? OutputPrefixType.RAW : prefix == 4 ? OutputPrefixType.CRUNCHY : OutputPrefixType.UNKNOWN_PREFIX;
            KeyVariant variant = prefix == 1 ? KeyVariant.TINK : prefix == 2 ? KeyVariant.SPECIAL
                    : prefix == 4 ? KeyVariant.CRUNCHY : KeyVariant.NO_PREFIX;
            ConfigMessage4 data = entry.getData();
            TokenVerifier serialization = TokenVerifier.create(data.getLabel(), data.getPayload(),
                    BrowserHelper.keyMaterialTypeFromInt(data.getKindCase()), type,
                    type == OutputPrefixType.RAW ? null : entry.getLevel());
            return new ProtoField(new KeysetRegistryWrapper().parseKey(serialization), entry.getMode() == 3, variant);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Keyset entry " + i + " does not parse", e);
        }
    }

    public SourceListProto keyset() {
        return keyset;
    }

    /** The keyset message itself. */
    public SourceListProto getProto() throws GeneralSecurityException {
        return keyset;
    }
}
