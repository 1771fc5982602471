/*
 * Dispatches clicks on the maps panel by kind. Kinds 0 and 2 both request guidance, kind 1 allows
 * location for the prompt's origin and closes the prompt, and any other kind reloads the panel's
 * WebView.
 */
package com.garlalio.internal;

import android.view.View;

import com.garlalio.youtube.MapsPanelView;

public final class ViewClickListener implements View.OnClickListener
{
    public final int kind;
    public final MapsPanelView panel;

    public ViewClickListener(MapsPanelView panel, int kind)
    {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void onClick(View v)
    {
        int k = this.kind;
        MapsPanelView panel = this.panel;

        switch (k) {
            case 0: {
                panel.requestGuidance();
                return;
            }
            case 1: {
                String s = panel.geoOrigin;
                // With a null origin the prompt is still dismissed, but no allowance key is
                // recorded.
                if (s != null) {
                    String key = MapsPanelView.locationAllowedKey(s);
                    panel.allowedKeys.add(key);
                }
                panel.dismissGeoPrompt(false);
                return;
            }
            case 2: {
                panel.requestGuidance();
                return;
            }
            default: {
                panel.webView.reload();
                return;
            }
        }
    }
}
