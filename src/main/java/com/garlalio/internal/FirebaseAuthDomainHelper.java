/*
 * Declares what an auth-domain response handler needs: building a URI from an intent, API key and
 * domain, opening HTTP connections, reporting a Status, and completing a TaskCompletionSource.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.logging.Logger;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.net.HttpURLConnection;
import java.net.URL;

public interface FirebaseAuthDomainHelper {

    /**
     * Interface fields are implicitly static and final, so all implementers share this logger.
     */
    Logger LOGGER = new Logger("FirebaseAuth", "GetAuthDomainTaskResponseHandler");

    Uri.Builder buildUri(Intent intent, String apiKey, String domain);

    String resolve(String value);

    void handleStatus(Status status);

    HttpURLConnection openConnection(URL url);

    void handleResult(Uri uri, String apiKey, TaskCompletionSource source);

    Context getContext();
}
