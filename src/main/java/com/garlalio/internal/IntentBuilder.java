package com.garlalio.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/** Makes the intent that binds a Play services service named by a GoogleServiceKey. */
public final class IntentBuilder {
    private IntentBuilder() {
    }

    /**
     * With dynamic lookup (the key's flag) Play services' chimera provider names the service's intent;
     * when it answers with only a resolution (the module is missing), that resolution is thrown. Otherwise,
     * or when the provider gives nothing, the intent is the key's action aimed at the Play services package.
     */
    public static Intent createIntent(Context context, GoogleServiceKey key) throws ResolvableException {
        if (key.flag) {
            Bundle request = new Bundle();
            request.putString("serviceActionBundleKey", key.packageName);
            Bundle reply = null;
            try {
                reply = context.getContentResolver().call(Uri.parse("content://com.google.android.gms.chimera"), "serviceIntentCall", null, request);
            } catch (IllegalArgumentException | SecurityException e) {
                // no provider: fall back to the plain intent
            }
            if (reply != null) {
                Intent intent = reply.getParcelable("serviceResponseIntentKey");
                if (intent != null) {
                    return intent;
                }
                PendingIntent resolution = reply.getParcelable("serviceMissingResolutionIntentKey");
                if (resolution != null) {
                    throw new ResolvableException(new ConnectionResult(25, resolution));
                }
            }
        }
        return new Intent(key.packageName).setPackage(key.gmsPackage);
    }
}
