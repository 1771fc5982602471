package com.garlalio.internal;

import android.view.View;

import com.garlalio.youtube.QrSplitLayout;

/**
 * Clicks on the QR pane. Kinds 0 and 1 (the code image and the enlarge hint) open the enlarged
 * payment overlay; kinds 2 to 4 (the overlay, its image and its close hint) close it.
 */
public final class HostClickListener implements View.OnClickListener {
    public final QrSplitLayout host;
    public final int kind;

    public HostClickListener(QrSplitLayout host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind <= 1) {
            host.showPaymentOverlay();
        } else {
            host.hideOverlay();
        }
    }
}
