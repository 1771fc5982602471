/*
 * Turns an incoming intent into a Maps intent and starts it, first clearing a matching pending
 * handoff. When the keyguard is locked, it requests one dismissal and opens Maps from the
 * dismissal callback; otherwise it opens Maps at once. open always finishes the activity.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.GuidanceHandoff;
import com.garlalio.internal.KeyguardDismissHandler;
import com.garlalio.internal.SetupHelper;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Opens Google Maps turn-by-turn guidance for the directions link it is started with, asking for
 * the keyguard to be dismissed first when the phone is locked; without a link it opens Maps.
 */
public final class MapsGuidanceActivity extends Activity {
    /**
     * Set once the first dismissal request is made, so later intents that arrive while the phone
     * is locked do not stack another request.
     */
    public boolean keyguardRequested;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        handle(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        String url = intent.getStringExtra(Intent.EXTRA_TEXT);
        GuidanceHandoff handoff = GuidanceHandoff.getInstance(this);
        // Only an intent carrying the handoff's current request id clears it; an intent without
        // the extra reads -1 and leaves the handoff pending.
        if (handoff.pending && intent.getLongExtra("maps_guidance_request_id", -1L) == handoff.requestId) {
            handoff.reset();
        }
        // With a link, a navigation intent is built from it. Without one, the Maps launch intent
        // is used, which is null when Maps is not installed.
        Intent maps = url != null ? SetupHelper.buildNavigationIntent(url)
                : getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
        KeyguardManager keyguard = getSystemService(KeyguardManager.class);
        // A null intent skips the keyguard step, since open would only show the missing-Maps
        // message.
        if (maps != null && keyguard != null && keyguard.isKeyguardLocked()) {
            if (!keyguardRequested) {
                keyguardRequested = true;
                keyguard.requestDismissKeyguard(this, new KeyguardDismissHandler(this, () -> open(maps)));
            }
            return;
        }
        open(maps);
    }

    private void open(Intent maps) {
        boolean opened = false;
        if (maps != null) {
            try {
                startActivity(maps);
                opened = true;
            } catch (RuntimeException e) {
                // Nothing handles the maps intent.
            }
        }
        if (!opened) {
            // Shown both when there is no intent and when starting it threw.
            Toast.makeText(this, AndroidUtil.getLocalizedString(this, R.string.maps_guidance_maps_missing), Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
