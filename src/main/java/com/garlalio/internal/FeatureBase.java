package com.garlalio.internal;

import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Runs an activity's modules: keeps them in modules, forwards host events to the added ones, runs
 * queued actions and matches activity results to the requests the modules launched.
 * ExtendedFeatureBase is the concrete manager.
 */
public abstract class FeatureBase {
    // Requests launched for a result, oldest first; each result goes to the oldest one.
    public final ArrayDeque<PendingRequest> pendingRequests = new ArrayDeque<>();
    public final ModuleStore modules = new ModuleStore();
    public final ArrayList<Runnable> pendingActions = new ArrayList<>();
    // The module this manager is nested in, or null for an activity's own manager.
    public FeatureModule parent;
    public boolean stateSaved;

    // A nested manager takes host events only while its parent module is added.
    public boolean isActive() {
        return this.parent == null || this.parent.added;
    }

    // Runs the queued actions in order, including those they queue while running. After the state
    // is saved only a caller that accepts losing state may run them.
    public void runPending(boolean allowStateLoss) {
        if (!allowStateLoss && this.stateSaved) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        while (!this.pendingActions.isEmpty()) {
            this.pendingActions.remove(0).run();
        }
    }

    // Modules hold no nested managers, so recursive changes nothing here.
    public void dispatchConfigurationChanged(boolean recursive) {
        for (FeatureModule module : this.modules.addedModules()) {
            module.onConfigurationChanged();
        }
    }

    public void dispatchTrimMemory(boolean recursive) {
        for (FeatureModule module : this.modules.addedModules()) {
            module.onLowMemory();
        }
    }

    public void dispatchFlagChanged(boolean recursive) {
        for (FeatureModule module : this.modules.addedModules()) {
            module.onMultiWindowModeChanged();
        }
    }

    public void dispatchModeChanged(boolean recursive) {
        for (FeatureModule module : this.modules.addedModules()) {
            module.onPictureInPictureModeChanged();
        }
    }

    // Runs what is queued first, then keeps each module's state under its who id.
    public Bundle saveStateBundle() {
        runPending(true);
        this.stateSaved = true;
        Bundle state = new Bundle();
        for (FeatureModule module : this.modules.addedModules()) {
            Bundle moduleState = new Bundle();
            module.onSaveInstanceState(moduleState);
            state.putBundle(module.who, moduleState);
        }
        return state;
    }
}
