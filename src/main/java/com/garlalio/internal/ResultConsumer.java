/*
 * Consumer that delivers async results into a PlaylistScreen, with the code choosing how the value
 * is read. Code 0 takes a list of items and either schedules a retry or stores the list and
 * redraws. Any other code takes a Boolean that decides whether a pending search goes on with the
 * current URL or ends. Both paths ignore results once the playlist screen or its host PlayerScreen
 * is destroyed.
 */
package com.garlalio.internal;

import java.util.List;
import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final int code;
    public final PlaylistScreen screen;

    public ResultConsumer(PlaylistScreen playlistScreen, int i) {
        this.code = i;
        this.screen = playlistScreen;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.code) {
            case 0:
                List list = (List) obj;
                PlaylistScreen desktopMediaPickerScreen = this.screen;
                PlayerScreen playerScreen = desktopMediaPickerScreen.host;
                if (!desktopMediaPickerScreen.destroyed && !playerScreen.destroyed) {
                    // An empty list for a YouTube URL is retried after 500 ms. The counter is
                    // raised before the check, so from zero attempts retryTask is posted for
                    // attempts 1 to 11, and the twelfth empty result is stored as it is.
                    if (list.isEmpty() && playerScreen.projected.isYoutubeUrl()) {
                        int i = desktopMediaPickerScreen.attempts + 1;
                        desktopMediaPickerScreen.attempts = i;
                        if (i < 12) {
                            playerScreen.mainHandler.postDelayed(desktopMediaPickerScreen.retryTask, 500);
                            return;
                        }
                    }
                    // A new list resets the selection to the first item and ends loading.
                    desktopMediaPickerScreen.items = list;
                    desktopMediaPickerScreen.selectedIndex = 0;
                    desktopMediaPickerScreen.loading = false;
                    desktopMediaPickerScreen.invalidate();
                    return;
                }
                return;
            default:
                Boolean bool = (Boolean) obj;
                PlaylistScreen presentationProfileAdapter = this.screen;
                PlayerScreen activityPlayerScreen = presentationProfileAdapter.host;
                // Acts only while a search is in progress: true runs query again with the current
                // playable URL, and false clears the search state and finishes it.
                if (presentationProfileAdapter.searching && !presentationProfileAdapter.destroyed && !activityPlayerScreen.destroyed) {
                    if (bool.booleanValue()) {
                        presentationProfileAdapter.query(activityPlayerScreen.projected.getCurrentPlayableUrl());
                        return;
                    } else {
                        presentationProfileAdapter.searching = false;
                        presentationProfileAdapter.pendingQuery = null;
                        presentationProfileAdapter.finishSearch();
                        return;
                    }
                }
                return;
        }
    }
}
