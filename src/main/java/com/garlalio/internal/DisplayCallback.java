/*
 * Handles the reply from a launcher display. It places the session's helper monitor into the reply
 * bundle under "lifecycle", then publishes the display through the shared AtomicReference so other
 * holders of that reference can pick it up.
 */
package com.garlalio.internal;

import android.os.Bundle;

import com.garlalio.youtube.ILauncherDisplay;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

public final class DisplayCallback implements BiConsumer {
    public final ProjectionSession session;
    public final AtomicReference displayRef;

    public DisplayCallback(ProjectionSession session, AtomicReference ref) {
        this.session = session;
        this.displayRef = ref;
    }

    @Override
    public final void accept(Object obj1, Object obj2) {
        ILauncherDisplay display = (ILauncherDisplay) obj1;
        Bundle bundle = (Bundle) obj2;

        try {
            // The reply bundle goes back to the helper, which reports its lifecycle to this receiver.
            bundle.putParcelable("lifecycle", this.session.helperMonitor);
        } catch (RuntimeException re) {
            // suppressed
        }

        // Runs even when putParcelable failed, so the display is published in every case.
        this.displayRef.set(display);
    }
}
