/*
 * Imports a picked PKCS#12 identity on a background executor and reports the outcome to the
 * settings activity on the main thread. The task is single-use. It wipes the caller's password
 * array and shuts down the executor it runs on, whether or not the import succeeded.
 */
package com.garlalio.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garlalio.youtube.DirectConnectionSettingsActivity;

import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

/**
 * Imports a PKCS#12 phone identity picked by the user, on its own executor, then reports the
 * result to the settings screen (DispatchRunnable5 kind 2). The password is wiped afterwards.
 */
public final class IdentityImportTask implements Runnable {
    public final DirectConnectionSettingsActivity activity;
    public final Context context;
    public final Uri uri;
    public final char[] password;
    public final ExecutorService executor;

    public IdentityImportTask(DirectConnectionSettingsActivity activity, Context context, Uri uri, char[] password, ExecutorService executor) {
        this.activity = activity;
        this.context = context;
        this.uri = uri;
        this.password = password;
        this.executor = executor;
    }

    @Override
    public void run() {
        boolean ok = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A null stream counts as a failure but logs no event.
            if (in != null) {
                ProjectionUtils.importPhoneIdentity(context, in, password);
                ok = true;
                SentinelHolder.logJournalEvent(context, "IDENTITY_IMPORTED");
            }
        } catch (Exception e) {
            SentinelHolder.logJournalEvent(context, "IDENTITY_IMPORT_FAILED");
        } finally {
            // The password array is shared with the caller, which sees it zeroed after the run.
            Arrays.fill(password, '\0');
            // shutdown lets this running task finish, but the executor accepts no more work.
            executor.shutdown();
        }
        // This runs after the stream is closed and the password wiped. ok is false unless
        // importPhoneIdentity returned normally, and the result is handed to the main looper.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable5(activity, ok, 2));
    }
}
