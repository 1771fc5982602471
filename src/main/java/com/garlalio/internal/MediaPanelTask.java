/*
 * Runs one panel action, chosen by kind and value, when called: a filter change re-applies the
 * list, a rescan result shows a short toast, and a control value either works on the panel itself
 * or drives the panel's OfflineMediaService. Controls 0 to 3 and 9 to 11 need no service; 4 to 8
 * act on the service and do nothing while the panel holds none.
 */
package com.garlalio.internal;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.garlalio.youtube.OfflineMediaPickerActivity;
import com.garlalio.youtube.OfflineMediaService;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Actions of the offline media panel. Kind 0 selects filter {@code value}, kind 1 reports a folder
 * rescan that added {@code value} files (-1 for a partial scan), kind 2 runs control {@code value}.
 */
public final class MediaPanelTask implements Runnable {
    public final CarViewMediaPanel panel;
    public final int value;
    public final int kind;

    public MediaPanelTask(CarViewMediaPanel panel, int value, int kind) {
        this.panel = panel;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            panel.filterMode = value;
            panel.applyFilter();
            return;
        }
        if (kind == 1) {
            // Example: value -1 gives the partial-import message, 0 the no-new-files one, and 3
            // the imported one.
            int message = value < 0 ? R.string.local_media_import_partial
                    : value == 0 ? R.string.local_media_no_new_files : R.string.local_media_imported;
            Toast.makeText(panel.getContext(), message, Toast.LENGTH_SHORT).show();
            return;
        }
        OfflineMediaService service = panel.service;
        switch (value) {
            case 0:
                // Service state changed.
                panel.refreshUi();
                return;
            case 1:
                openPicker(true);
                return;
            case 2:
                // Rescans the stored folders off the main thread; the count comes back as kind 1.
                OfflineMediaStore.ioExecutor.execute(new ActionTask(25, panel, panel.getContext().getApplicationContext()));
                return;
            case 3:
            // Values 3 and 9 both open the picker for single files rather than a folder.
            case 9:
                openPicker(false);
                return;
            case 10:
                panel.browsePanel.setVisibility(panel.browsePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return;
            case 11:
                panel.setFullscreen(!panel.fullscreen);
                return;
            default:
                break;
        }
        // Only the transport controls 4 to 8 reach this point, and they need a bound service.
        if (service == null) {
            return;
        }
        switch (value) {
            case 4:
                service.skipTrack(-1, false);
                return;
            case 5:
                // Seeks are in milliseconds: 10000 moves ten seconds back here, or forward for
                // value 7.
                service.seekTo(service.getCurrentPosition() - 10000);
                return;
            case 6:
                // A pending start counts as playing, so a tap during startup pauses instead of
                // starting a second time.
                if (service.isPlaying() || service.playbackPending) {
                    service.pausePlayback();
                } else {
                    service.resumePlayback();
                }
                return;
            case 7:
                service.seekTo(service.getCurrentPosition() + 10000);
                return;
            case 8:
                service.skipTrack(1, false);
                return;
            default:
                return;
        }
    }

    private void openPicker(boolean folder) {
        // FLAG_ACTIVITY_NEW_TASK lets the start work even when the panel's context is not an
        // Activity.
        panel.getContext().startActivity(new Intent(panel.getContext(), OfflineMediaPickerActivity.class)
                .putExtra(OfflineMediaPickerActivity.EXTRA_FOLDER, folder)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
