/*
 * Turns the sign-in activity's result into a delivery for a GetCredentialHandler: an error taken
 * from the bundle or the result code, or else the response converted from the sign-in credential
 * in the result intent, run on the controller's executor.
 */
package com.garlalio.internal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.credentials.playservices.controllers.CredentialProviderBaseController;

/**
 * Receives what the sign-in activity answered (kind 1: for a GetCredentialHandler) and hands the
 * credential or the error to the caller's executor, unless the request was cancelled.
 */
public final class CredentialResultReceiver extends ResultReceiver {
    public final GetCredentialHandler controller;
    public final int kind;

    public CredentialResultReceiver(GetCredentialHandler controller, Handler handler, int kind) {
        super(handler);
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        CredentialException error = CredentialController.failureOf(resultData);
        // A failure bundle is reported whatever its request code, but a success bundle counts only
        // when it carries CONTROLLER_REQUEST_CODE (1); results of other requests are dropped with
        // no delivery.
        if (error == null && resultData.getInt(CredentialProviderBaseController.ACTIVITY_REQUEST_CODE_TAG)
                != CredentialController.CONTROLLER_REQUEST_CODE) {
            return;
        }
        if (error == null) {
            error = CredentialController.failureOf(resultCode);
        }
        Runnable delivery;
        if (error != null) {
            // Kind 24 hands the controller an error, and kind 22 hands it a converted response.
            delivery = new TaskDispatcher(24, controller, error);
        } else {
            try {
                Intent data = resultData.getParcelable(CredentialProviderBaseController.RESULT_DATA_TAG);
                delivery = new TaskDispatcher(22, controller, controller.convertGetResponse(SignInClient.getSignInCredential(data)));
            } catch (Exception e) {
                // getSignInCredential throws ApiException unchecked; convertGetResponse a CredentialException.
                delivery = new TaskDispatcher(24, controller, e instanceof CredentialException ? e : CredentialController.failureOf(e));
            }
        }
        // The delivery is built first and then dropped when the cancellation signal is set, so a
        // cancelled request gets no callback.
        if (!CancellationUtils.isCancelled(controller.cancellationSignal)) {
            controller.getExecutor().execute(delivery);
        }
    }
}
