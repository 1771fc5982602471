package com.garlalio.internal;

import androidx.car.app.AppManager;
import androidx.car.app.HostCall;
import androidx.car.app.IAppHost;
import androidx.car.app.media.IMediaPlaybackHost;
import androidx.car.app.media.MediaPlaybackManager;
import androidx.car.app.navigation.INavigationHost;
import androidx.car.app.navigation.NavigationManager;
import androidx.car.app.serialization.Bundleable;
import androidx.car.app.suggestion.ISuggestionHost;
import androidx.car.app.suggestion.SuggestionManager;

public final class HostCallDispatcher implements HostCall {
    public final int kind;
    public final Bundleable bundle;

    public HostCallDispatcher(int kind, Bundleable bundle) {
        this.kind = kind;
        this.bundle = bundle;
    }

    @Override
    public final Object dispatch(Object obj) {
        switch (this.kind) {
            case 0:
                return AppManager.f(this.bundle, (IAppHost) obj);
            case 1:
                return MediaPlaybackManager.a(this.bundle, (IMediaPlaybackHost) obj);
            case 2:
                return NavigationManager.b(this.bundle, (INavigationHost) obj);
            default:
                return SuggestionManager.a(this.bundle, (ISuggestionHost) obj);
        }
    }
}
