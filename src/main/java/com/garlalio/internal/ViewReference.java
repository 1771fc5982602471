package com.garlalio.internal;

import java.util.function.Supplier;

/**
 * Builds the screen that follows the licence screen: kind 0 the media entry screen of a
 * CarViewSession, kind 1 the player screen of a SearchSession.
 */
public final class ViewReference implements Supplier<Object> {
    public final int kind;
    public final Object owner;

    public ViewReference(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object get() {
        if (this.kind == 0) {
            return CarViewAppService.CarViewSession.buildMediaScreen((CarViewAppService.CarViewSession) this.owner);
        }
        return SearchCarAppService.SearchSession.buildScreen((SearchCarAppService.SearchSession) this.owner);
    }
}
