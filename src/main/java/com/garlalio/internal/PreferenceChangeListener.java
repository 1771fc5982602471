/*
 * Maps preference keys to refresh calls on a QrSplitLayout. Kind 0 handles the toolbar and player
 * keys. Every other kind handles branding, the shared maps revision and the split panel keys.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;

import com.garlalio.youtube.MapsPanelView;
import com.garlalio.youtube.QrSplitLayout;

/**
 * Updates a {@link QrSplitLayout} when the preferences it shows change; a null key means all of them.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final int kind;

    public final QrSplitLayout owner;

    public PreferenceChangeListener(QrSplitLayout owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        switch (kind) {
            case 0:
                QrSplitLayout qrSplitLayout = this.owner;
                // With a null key all three updates run; otherwise a key fires only its own group,
                // and the two voice keys share the player refresh.
                if (key == null || "maps_guidance_enabled".equals(key)) {
                    qrSplitLayout.updateToolbar();
                }
                if (key == null || "maps_guidance_bubble_size".equals(key)) {
                    qrSplitLayout.toolbar.applyScale();
                }
                if (key == null || "voice_assistant_enabled".equals(key) || "voice_control_enabled".equals(key)) {
                    qrSplitLayout.updatePlayer();
                }
                break;
            default:
                QrSplitLayout qrSplitLayout2 = this.owner;
                // Branding keys refresh branding only and stop; a null key skips this branch, so
                // branding is not refreshed when all preferences change.
                if ("qr_brand_name".equals(key) || "qr_contact_phone".equals(key) || "qr_brand_style".equals(key)) {
                    qrSplitLayout2.refreshBranding();
                    break;
                } else {
                    // A new shared revision ends any drag and hides the overlay, then reloads
                    // preferences and refreshes the layout. The shared location is restored only
                    // when the maps panel exists.
                    if ("maps_shared_revision".equals(key)) {
                        qrSplitLayout2.endDrag();
                        qrSplitLayout2.hideOverlay();
                        qrSplitLayout2.loadPrefs();
                        qrSplitLayout2.refreshLayout();
                        MapsPanelView panelView = qrSplitLayout2.mapsPanel;
                        if (panelView != null) {
                            panelView.restoreSharedLocation();
                        }
                    } else {
                        // Panel fraction, side and split keys, or a null key, reload preferences
                        // and request a new layout pass.
                        if (key == null || "qr_panel_fraction".equals(key) || "qr_panel_on_left".equals(key) || "maps_panel_fraction".equals(key) || "maps_panel_on_left".equals(key) || "maps_split_enabled".equals(key) || "qr_split_enabled".equals(key)) {
                            qrSplitLayout2.loadPrefs();
                            qrSplitLayout2.splitLayout.requestLayout();
                        }
                        // qr_split_enabled, maps_split_enabled and a null key pass both checks, so
                        // they reload preferences, request layout and refresh the layout, in that
                        // order.
                        if (key == null || "qr_split_enabled".equals(key) || "qr_image_revision".equals(key) || "maps_split_enabled".equals(key)) {
                            qrSplitLayout2.refreshLayout();
                        }
                    }
                    break;
                }
        }
    }

}
