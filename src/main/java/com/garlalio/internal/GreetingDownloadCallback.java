/*
 * Handles the result of a greeting MP3 download, where a File means success and null means
 * failure. Results are dropped when the panel is in autoplay or when a newer request has started.
 * Otherwise it clears the busy state, updates the status text and, on success only, passes the
 * file on to next.
 */
package com.garlalio.internal;

import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;
import java.util.function.Consumer;

public final class GreetingDownloadCallback implements Consumer {
    public final GreetingMp3Panel holder;
    public final long requestId;
    public final Consumer next;

    public GreetingDownloadCallback(GreetingMp3Panel holder, long requestId, Consumer next) {
        this.holder = holder;
        this.requestId = requestId;
        this.next = next;
    }

    @Override
    public final void accept(Object obj) {
        File result = (File) obj;
        GreetingMp3Panel outerPanel = this.holder;
        // requestId is the generation captured when the download began. If it was 3 and the
        // panel's requestGeneration is now 4, the result is stale and nothing changes, including
        // the busy state.
        if (outerPanel.autoplay || this.requestId != outerPanel.requestGeneration) return;
        outerPanel.setBusy(false);
        // On failure, both views show the failure text and next is not called.
        if (result == null) {
            outerPanel.statusView.setText(R.string.car_greeting_download_failed);
            TextView secondary = outerPanel.dialogStatusView;
            // dialogStatusView is optional, so each write to it checks for null.
            if (secondary != null)
                secondary.setText(R.string.car_greeting_download_failed);
            return;
        }
        outerPanel.statusView.setText(R.string.greeting_mp3_offline);
        TextView secondary = outerPanel.dialogStatusView;
        if (secondary != null)
            secondary.setText(R.string.greeting_mp3_web_sources);
        next.accept(result);
    }
}
