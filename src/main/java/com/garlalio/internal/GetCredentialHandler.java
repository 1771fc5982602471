/*
 * Handles a get-credential request through Play services, and the request must hold exactly one
 * sign-in-with-Google option. getCredential stores the caller's signal, callback and executor,
 * then stops if the call is already cancelled. It converts the option with extractGoogleOption and
 * sends a read call through SignInClient. Success and failure listeners receive this handler and
 * the signal. A bad option list is reported by running a TaskDispatcher on the caller's executor.
 * convertGetResponse turns a response into an IdTokenCredential wrapper. getCallback and
 * getExecutor only work after getCredential has stored their values.
 */
package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.Executor;

public final class GetCredentialHandler extends CredentialController {

    public final Context context;

    public final CredentialResultReceiver resultDispatcher;

    public CredentialManagerCallback callback;

    public Executor executor;

    public CancellationSignal cancellationSignal;

    public GetCredentialHandler(Context context) {
        super();
        // getClass() serves as a null check: a null context throws NullPointerException here.
        context.getClass();
        this.context = context;
        // The receiver gets a Handler on the main looper, whatever thread builds this handler.
        this.resultDispatcher = new CredentialResultReceiver(this, new Handler(Looper.getMainLooper()), 1);
    }

    /**
     * An empty list or more than one option throws ResponseResult. The single element is cast to
     * SignInWithGoogleOption, so any other option type throws ClassCastException. The result
     * carries the server client id first and the nonce fourth, with the remaining fields null,
     * false and 0.
     */
    public static Credential2 extractGoogleOption(CredentialOptions options) throws ResponseResult {
        options.getClass();
        List credentialOptions = options.credentialOptions;
        if (credentialOptions.size() != 1) {
            throw new ResponseResult("GetSignInWithGoogleOption cannot be combined with other options.");
        }
        Object first = credentialOptions.get(0);
        first.getClass();
        SignInWithGoogleOption option = (SignInWithGoogleOption) first;
        String serverClientId = option.serverClientId;
        ArgChecks.checkNotNull(serverClientId);
        String nonce = option.nonce;
        return new Credential2(serverClientId, null, null, nonce, false, 0);
    }

    /**
     * A response without a channelId fails with CredentialException code 2. A channelId
     * with a null key throws NullPointerException. Checked exceptions are rethrown unchanged
     * through sneakyThrow.
     */
    public final WrapperHolder convertGetResponse(StreamDescriptor response) {
        try {
            String channelId = response.token;
            IdTokenCredential credential = null;
            if (channelId != null) {
                String key = response.id;
                key.getClass();
                String displayName = response.name;
                String s = response.alias;
                String id = response.label;
                String status = response.tag;
                Uri iconUri = response.uri;
                // The constructor takes label before alias, so its fourth argument is
                // response.label and its fifth is response.alias.
                credential = new IdTokenCredential(key, channelId, displayName, id, s, iconUri, status);
            }
            if (credential == null) {
                throw new CredentialException("When attempting to convert get response, null credential found", 2);
            }
            return new WrapperHolder(credential);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final CredentialManagerCallback getCallback() {
        // callback is null until getCredential stores one. In that case throwUninitialized is
        // called, and the throw null after it means this method never returns a null callback.
        CredentialManagerCallback callback = this.callback;
        if(callback != null)
            return callback;
        ObjectEquality.throwUninitialized("callback");
        throw null;
    }

    public final Executor getExecutor() {
        // Same rule as getCallback: getExecutor only returns after getCredential has stored an
        // executor.
        Executor executor = this.executor;
        if (executor != null)
            return executor;
        ObjectEquality.throwUninitialized("executor");
        throw null;
    }

    public final void getCredential(CredentialOptions options, CancellationSignal signal, Executor executor, CredentialManagerCallback callback) {
        options.getClass();
        callback.getClass();
        executor.getClass();
        // The signal, callback and executor are stored before any check, so getExecutor works in
        // the error path below and in the listeners added later.
        cancellationSignal = signal;
        this.callback = callback;
        this.executor = executor;
        CredentialProviderPlayServicesImpl.Companion.getClass();
        // An already-cancelled signal ends the call with no callback at all.
        if (!CancellationUtils.isCancelled(signal)) {
            Credential2 credential2;
            try {
                credential2 = extractGoogleOption(options);
            } catch (ResponseResult responseResult) {
                CredentialProviderPlayServicesImpl.Companion.getClass();
                // Cancellation is checked again after the failed conversion, so a cancel in
                // between suppresses the error report.
                if (CancellationUtils.isCancelled(signal)) {
                    return;
                }
                getExecutor().execute(new TaskDispatcher(23, this, responseResult));
                return;
            }
            // The request copies the id, name, photoUrl, verified flag and version from the
            // extracted option and puts the client's sessionId in the third slot.
            SignInClient client = new SignInClient(context, Api.ApiOptions.NO_OPTIONS);
            String id = credential2.id;
            ArgChecks.checkNotNull(id);
            String passwd = credential2.photoUrl;
            String s1 = credential2.name;
            boolean flag = credential2.verified;
            int j = credential2.version;

            String s2 = client.sessionId;
            Credential2 request = new Credential2(id, s1, s2, passwd, flag, j);
            TaskCallBuilder builder = TaskCallBuilder.builder();
            // The call declares the sign-in intent feature and method key 1555. Success is handled
            // by a wrapped SignInTaskCallback and failure by a RecoveryAction, and both are given
            // this handler and the signal.
            builder.features = new Feature[]{IdentityFeatures.SIGN_IN_INTENT};
            FutureHolder future = new FutureHolder();
            future.delegate = request;
            builder.call = future;
            builder.methodKey = 1555;
            Task task = client.doRead(builder.build());
            task.addOnSuccessListener(new EditableListenerWrapper(new SignInTaskCallback(2, signal, this), 11))
                    .addOnFailureListener(new RecoveryAction(5, this, signal));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
