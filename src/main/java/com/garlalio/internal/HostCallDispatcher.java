/*
 * Car host call that sends one Bundleable to the host binder chosen by kind. Kind 0 shows an alert
 * on the app host, 1 registers a media session token, 2 updates a navigation trip, and any other
 * value updates suggestions.
 */
package com.garlalio.internal;

import android.os.RemoteException;
import androidx.car.app.HostCall;
import androidx.car.app.IAppHost;
import androidx.car.app.media.IMediaPlaybackHost;
import androidx.car.app.navigation.INavigationHost;
import androidx.car.app.serialization.Bundleable;
import androidx.car.app.suggestion.ISuggestionHost;

public final class HostCallDispatcher implements HostCall {
    public final int kind;
    public final Bundleable bundle;

    public HostCallDispatcher(int kind, Bundleable bundle) {
        this.kind = kind;
        this.bundle = bundle;
    }

    @Override
    public final Object dispatch(Object obj) throws RemoteException {
        // The host object passed in must implement the interface for this kind, or the cast
        // throws. Every branch returns null.
        switch (this.kind) {
            case 0:
                ((IAppHost) obj).showAlert(this.bundle);
                return null;
            case 1:
                ((IMediaPlaybackHost) obj).registerMediaSessionToken(this.bundle);
                return null;
            case 2:
                ((INavigationHost) obj).updateTrip(this.bundle);
                return null;
            default:
                ((ISuggestionHost) obj).updateSuggestions(this.bundle);
                return null;
        }
    }
}
