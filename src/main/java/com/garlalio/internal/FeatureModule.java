package com.garlalio.internal;

import android.content.Intent;
import android.os.Bundle;

/**
 * A module of an activity, run by a FeatureBase. The hooks are the host events the manager
 * forwards; a module overrides those it cares about.
 */
public class FeatureModule {
    public final String who;
    public boolean added;

    public FeatureModule(String who) {
        this.who = who;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged() {
    }

    public void onLowMemory() {
    }

    public void onMultiWindowModeChanged() {
    }

    public void onPictureInPictureModeChanged() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
