package com.garlalio.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The modules of a FeatureBase by their who id, in the order they were added.
 */
public final class ModuleStore {
    public final LinkedHashMap<String, FeatureModule> active = new LinkedHashMap<>();

    public void add(FeatureModule module) {
        this.active.put(module.who, module);
        module.added = true;
    }

    public FeatureModule findModule(String who) {
        return this.active.get(who);
    }

    // A copy, so a hook may add or remove modules while the manager walks the list.
    public ArrayList<FeatureModule> addedModules() {
        ArrayList<FeatureModule> added = new ArrayList<>();
        for (FeatureModule module : this.active.values()) {
            if (module.added) {
                added.add(module);
            }
        }
        return added;
    }
}
