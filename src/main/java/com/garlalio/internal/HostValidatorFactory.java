package com.garlalio.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.car.app.validation.HostValidator;

import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Host validator of the car app services: a debuggable build accepts any host, a release build
 * only the hosts of the allowlist.
 */
public final class HostValidatorFactory {
    private HostValidatorFactory() {
    }

    public static HostValidator create(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        }
        return new HostValidator.Builder(context).addAllowedHosts(R.array.car_hosts_allowlist).build();
    }
}
