/*
 * Applies the quoted string a WebView script returns for the Maps panel state to MapsPanelView,
 * ignoring it once the view is destroyed or detached.
 */
package com.garlalio.internal;

import android.content.Context;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.garlalio.youtube.MapsPanelView;
import com.nghien.carviewapp.duodirect.auto.R;

public final class PanelStateCallback implements ValueCallback {
    public final MapsPanelView panel;
    public final int expectedId;
    public final int expectedSeq;
    public final boolean showErrors;

    public PanelStateCallback(MapsPanelView mapsPanelView, int i, int i2, boolean z) {
        this.panel = mapsPanelView;
        this.expectedId = i;
        this.expectedSeq = i2;
        this.showErrors = z;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String value = (String) obj;
        MapsPanelView mapsPanelView = this.panel;
        if (mapsPanelView.destroyed || !mapsPanelView.attached) {
            return;
        }
        int i = this.expectedId;
        // Drops a result whose dismiss or request counter has moved on since this callback was
        // created.
        if (i == mapsPanelView.dismissCounter && this.expectedSeq == mapsPanelView.requestCounter) {
            // The value arrives JSON-quoted; expanded gives 1, collapsed 0, anything else -1.
            int i3 = ("\"expanded\"".equals(value) ? 1 : "\"collapsed\"".equals(value) ? 0 : -1);
            if (this.showErrors && i3 < 0) {
                Context context = mapsPanelView.context;
                Toast.makeText(context, AndroidUtil.getLocalizedString(context, R.string.maps_panel_unavailable), Toast.LENGTH_SHORT).show();
            }
            // With showErrors, only a failed read (-1) is applied; without it every result is.
            if (!this.showErrors || i3 < 0) {
                mapsPanelView.updatePanelState(i3);
            }
            // Reposts collapseRunnable after 150 ms with showErrors, else after 1000 ms.
            mapsPanelView.postDelayed(mapsPanelView.collapseRunnable, this.showErrors ? 150L : 1000L);
        }
    }
}
