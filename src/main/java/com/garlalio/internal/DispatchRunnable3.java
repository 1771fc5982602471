/*
 * A Runnable that runs one QrSplitLayout action picked by the int code given at construction,
 * reading and writing the layout's public fields directly.
 */
package com.garlalio.internal;

import com.garlalio.youtube.QrSplitLayout;

public final class DispatchRunnable3 implements Runnable {
    public final int action;
    public final QrSplitLayout target;

    public DispatchRunnable3(QrSplitLayout qrSplitLayout, int i) {
        this.action = i;
        this.target = qrSplitLayout;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.target.onChooseImage();
                return;
            case 1:
                this.target.onCustomize();
                return;
            // Swaps the panel side after leaving enlarged mode and ending any drag; savePrefs
            // follows the flip so the stored side matches panelOnLeft before relayout.
            case 2:
                QrSplitLayout qrSplitLayout = this.target;
                qrSplitLayout.setEnlarged(false);
                qrSplitLayout.endDrag();
                qrSplitLayout.panelOnLeft = !qrSplitLayout.panelOnLeft;
                qrSplitLayout.savePrefs();
                qrSplitLayout.splitLayout.requestLayout();
                return;
            case 3:
                this.target.savePrefs();
                return;
            case 4:
                QrSplitLayout qrSplitLayout2 = this.target;
                // Flips showingCode, then hides the overlay and refreshes the buttons to match the
                // flipped value.
                qrSplitLayout2.showingCode = !qrSplitLayout2.showingCode;
                qrSplitLayout2.hideOverlay();
                qrSplitLayout2.refreshButtons();
                return;
            // Same side swap as case 2, but the enlarged state is left as it is.
            case 5:
                QrSplitLayout qrSplitLayout3 = this.target;
                qrSplitLayout3.endDrag();
                qrSplitLayout3.panelOnLeft = !qrSplitLayout3.panelOnLeft;
                qrSplitLayout3.savePrefs();
                qrSplitLayout3.splitLayout.requestLayout();
                return;
            case 6:
                QrSplitLayout qrSplitLayout4 = this.target;
                // apply() updates the in-memory preferences at once and writes to disk later, so a
                // read in refreshLayout already sees qr_split_enabled as false.
                qrSplitLayout4.qrPrefs.edit().putBoolean("qr_split_enabled", false).apply();
                qrSplitLayout4.refreshLayout();
                return;
            case 7:
                this.target.disableMaps();
                return;
            case 8:
                this.target.hideOverlay();
                return;
            case 9:
                QrSplitLayout qrSplitLayout5 = this.target;
                // Goes through setEnlarged rather than writing the field, so whatever the setter
                // does with the change still runs.
                qrSplitLayout5.setEnlarged(!qrSplitLayout5.enlarged);
                return;
            // Any other code, 10 included, runs restoreAction when one is set and does nothing
            // when it is null.
            default:
                Runnable runnable = this.target.restoreAction;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
        }
    }
}
