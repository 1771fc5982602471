package com.garlalio.internal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Clicks on a track row of the greeting panel: kind 0 previews the clip (a second tap on the clip
 * that plays stops it), kind 1 makes it the panel's choice, kind 2 opens its source page.
 */
public final class TrackClickListener implements View.OnClickListener {
    public final GreetingMp3Panel panel;
    public final GreetingEntry clip;
    public final int kind;

    public TrackClickListener(GreetingMp3Panel panel, GreetingEntry clip, int kind) {
        this.panel = panel;
        this.clip = clip;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                if (clip.id.equals(panel.loadingClipId) && panel.audioPlayer.state == 0
                        && GreetingAudioPlayer.currentInstance.get() == panel.audioPlayer) {
                    panel.audioPlayer.stopPlayback();
                    return;
                }
                panel.playTrack(clip, new GreetingActionConsumer(panel, 0));
                return;
            case 1:
                panel.selectedClip = clip;
                panel.refresh();
                return;
            default:
                panel.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clip.source))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
