package com.garlalio.internal;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;

import java.util.List;

/**
 * Reads and drives the media sessions of the apps shown on the pane displays (packages: display
 * id to package). Needs media-control rights, which the shell-side helper has.
 */
public final class MediaSessionBridge {
    public final MediaSessionManager sessions;

    public MediaSessionBridge(Context context) {
        sessions = context.getSystemService(MediaSessionManager.class);
    }

    /** The active session of a pane's app, a playing one first; null when none. */
    public MediaController find(SparseArray<String> packages) {
        if (sessions == null || packages.size() == 0) return null;
        List<MediaController> controllers = sessions.getActiveSessions(null);
        MediaController first = null;
        for (MediaController controller : controllers) {
            if (!containsValue(packages, controller.getPackageName())) continue;
            PlaybackState state = controller.getPlaybackState();
            if (state != null && state.getState() == PlaybackState.STATE_PLAYING) return controller;
            if (first == null) first = controller;
        }
        return first;
    }

    private static boolean containsValue(SparseArray<String> packages, String name) {
        for (int i = 0; i < packages.size(); i++) {
            if (packages.valueAt(i).equals(name)) return true;
        }
        return false;
    }

    public boolean dispatch(KeyEvent key, SparseArray<String> packages) {
        MediaController controller = find(packages);
        return controller != null && controller.dispatchMediaButtonEvent(key);
    }

    /** Source package, metadata and playback of the pane session; empty when there is none. */
    public Bundle state(SparseArray<String> packages) {
        Bundle out = new Bundle();
        MediaController controller = find(packages);
        if (controller == null) return out;
        out.putString("source", controller.getPackageName());
        MediaMetadata metadata = controller.getMetadata();
        if (metadata != null) {
            out.putString("title", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
            out.putString("artist", metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
            out.putString("album", metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
            out.putLong("duration", metadata.getLong(MediaMetadata.METADATA_KEY_DURATION));
        }
        PlaybackState playback = controller.getPlaybackState();
        out.putLong("position", playback == null ? 0L : playback.getPosition());
        out.putInt("playback", playback == null ? PlaybackState.STATE_NONE : playback.getState());
        return out;
    }
}
