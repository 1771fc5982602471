/*
 * Client for the identity sign-in API built on GoogleApi, with a session id for each client.
 * getSignInCredential reads the status and credential byte extras from a result Intent and
 * deserializes each with its creator. It turns a missing or failing result into ApiException.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;

public final class SignInClient extends GoogleApi<Api.ApiOptions.NoOptions> {
    public static final Api<Api.ApiOptions.NoOptions> SIGN_IN_API;
    public final String sessionId;

    static {
        // The Api is built once, when the class loads, from its name, a ScopeFactory and a new
        // client key.
        Api.ClientKey<SignInServiceClient> providerFactory = new Api.ClientKey<>();
        ScopeFactory scopeFactory = new ScopeFactory(6);
        SIGN_IN_API = new Api<>("Auth.Api.Identity.SignIn.API", scopeFactory, providerFactory);
    }

    public SignInClient(Context context, Api.ApiOptions.NoOptions recoveryPolicy) {
        super(context, SIGN_IN_API, recoveryPolicy, GoogleApi.Settings.DEFAULT_SETTINGS);
        // Each instance gets its own token from TokenGenerator.
        this.sessionId = TokenGenerator.generateToken();
    }

    public static StreamDescriptor getSignInCredential(Intent intent) {
        try {
            Status status2 = Status.RESULT_INTERNAL_ERROR;
            // Failure order: a null intent gives internal error, an absent status gives canceled,
            // a positive status code raises that status, and a missing credential gives internal
            // error again; status codes of zero or below pass.
            if (intent == null) {
                throw new ApiException(status2);
            }
            Parcelable.Creator<Status> creator = Status.CREATOR;
            byte[] byteArrayExtra = intent.getByteArrayExtra("status");
            Status status3 = byteArrayExtra != null ? CheckUtils.deserialize(byteArrayExtra, creator) : null;
            if (status3 == null) {
                throw new ApiException(Status.RESULT_CANCELED);
            } else if (status3.getStatusCode() > 0) {
                throw new ApiException(status3);
            } else {
                Parcelable.Creator<StreamDescriptor> creator2 = StreamDescriptor.CREATOR;
                byte[] byteArrayExtra2 = intent.getByteArrayExtra("sign_in_credential");
                StreamDescriptor streamDescriptor = byteArrayExtra2 != null ? CheckUtils.deserialize(byteArrayExtra2, creator2) : null;
                if (streamDescriptor != null) {
                    return streamDescriptor;
                }
                throw new ApiException(status2);
            }
        } catch (Throwable thrown) {
            // Every throwable, including the checked ApiException, leaves unchanged even though
            // the method declares none, so a caller that wants ApiException must catch a wider
            // type such as Exception.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
