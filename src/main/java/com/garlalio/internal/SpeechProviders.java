/*
 * Picks a speech recognition service by querying every installed RecognitionService and comparing
 * each enabled one with the user's default from secure settings.
 */
package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.speech.RecognitionService;

import java.util.List;

public abstract class SpeechProviders {
    /**
     * The speech recognition service to use: the system default when it is installed and enabled,
     * else the first enabled one; null when there is none.
     */
    public static ComponentName findEnabledService(Context context) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);
        // When the setting is unset, defaultService stays null and no entry can equal it, so the
        // loop ends by returning the first enabled service.
        String preferred = Settings.Secure.getString(context.getContentResolver(), "voice_recognition_service");
        ComponentName defaultService = preferred == null ? null : ComponentName.unflattenFromString(preferred);
        ComponentName first = null;
        for (ResolveInfo info : services) {
            ServiceInfo service = info.serviceInfo;
            // A skipped entry counts neither as the default nor as the first choice, even when it
            // is the default itself.
            if (service == null || !service.enabled || !service.applicationInfo.enabled) {
                continue;
            }
            ComponentName name = new ComponentName(service.packageName, service.name);
            if (name.equals(defaultService)) {
                return name;
            }
            if (first == null) {
                first = name;
            }
        }
        // This is null when the query found nothing or nothing found is enabled.
        return first;
    }
}
