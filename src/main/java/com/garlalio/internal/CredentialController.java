package com.garlalio.internal;

import android.os.Bundle;

import androidx.credentials.playservices.controllers.CredentialProviderBaseController;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Base of the controllers that run a credential request through Play services and a result
 * activity: the request code their results carry, and how a failed result becomes an error.
 */
public abstract class CredentialController {
    public static final int CONTROLLER_REQUEST_CODE = 1;
    static final String TYPE_PREFIX = "android.credentials.GetCredentialException.";

    /** The error a result bundle reports (FAILURE_RESPONSE set), or null when it reports none. */
    public static CredentialException failureOf(Bundle resultData) {
        if (!resultData.getBoolean(CredentialProviderBaseController.FAILURE_RESPONSE_TAG)) {
            return null;
        }
        String tag = resultData.getString(CredentialProviderBaseController.EXCEPTION_TYPE_TAG);
        String type = CredentialProviderBaseController.GET_CANCELED.equals(tag) ? "TYPE_USER_CANCELED"
                : CredentialProviderBaseController.GET_INTERRUPTED.equals(tag) ? "TYPE_INTERRUPTED"
                : CredentialProviderBaseController.GET_NO_CREDENTIALS.equals(tag) ? "TYPE_NO_CREDENTIAL" : "TYPE_UNKNOWN";
        return new CredentialException(TYPE_PREFIX + type,
                resultData.getString(CredentialProviderBaseController.EXCEPTION_MESSAGE_TAG));
    }

    /** An activity result other than RESULT_OK (-1): canceled (0) by the user, or unknown. */
    public static CredentialException failureOf(int resultCode) {
        if (resultCode == -1) {
            return null;
        }
        return new CredentialException(TYPE_PREFIX + (resultCode == 0 ? "TYPE_USER_CANCELED" : "TYPE_UNKNOWN"),
                "activity with result code: " + resultCode + " indicating not RESULT_OK");
    }

    /** A failed Play services call: canceled, retryable (interrupted) or unknown. */
    public static CredentialException failureOf(Exception e) {
        String type = "TYPE_UNKNOWN";
        if (e instanceof ApiException) {
            int code = ((ApiException) e).getStatusCode();
            if (code == CommonStatusCodes.CANCELED) {
                type = "TYPE_USER_CANCELED";
            } else if (code == CommonStatusCodes.NETWORK_ERROR || code == CommonStatusCodes.CONNECTION_SUSPENDED_DURING_CALL) {
                type = "TYPE_INTERRUPTED";
            }
        }
        return new CredentialException(TYPE_PREFIX + type, e.getMessage());
    }
}
