/*
 * Kinds 5 and 7 hand a launcher-display poll to their owner's executor as ActionTask 6 or 9, and
 * only while the owner reports ready or active. Kind 11 keeps reposting itself until 15 s have
 * passed since lastTime. The other kinds clear or check flags on target and then call one
 * follow-up method. Any kind without its own case falls to the default branch, which casts target
 * to LocalMediaRowView.
 */
package com.garlalio.internal;

import android.content.Context;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.garlalio.youtube.DirectProjectionService;
import com.garlalio.youtube.FollowingDistanceEntryActivity;
import com.garlalio.youtube.ILauncherDisplay;
import com.garlalio.youtube.LauncherIntegrityUploadJob;
import com.garlalio.youtube.LauncherPairingService;
import com.nghien.carviewapp.duodirect.auto.R;

import java.net.SocketTimeoutException;

/** Runnable whose kind picks the deferred step to run on target, cast to that kind's type. */
public final class ActionListener2 implements Runnable {
    public final Object target;
    public final int kind;

    public ActionListener2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** The launcher display bound through AppServices, or null while it is not ready. */
    private static ILauncherDisplay launcherDisplay(Context context) {
        // A null context and a not-ready AppServices both give null, and that null is passed into
        // ActionTask as it is.
        if (context == null) {
            return null;
        }
        AppServices services = AppServices.getInstance(context);
        return services.isReady() ? services.launcherDisplay : null;
    }

    @Override
    public void run() {
        // The cast in each branch relies on kind matching the target type it was built with; a
        // mismatch throws ClassCastException.
        switch (kind) {
            case 2:
                ((BluetoothStateMonitor) target).start();
                return;
            case 5: {
                // One media-state poll off the main thread; the poll reposts this task.
                ProjectionPump pump = (ProjectionPump) target;
                if (pump.isReady()) {
                    pump.executor.execute(new ActionTask(6, pump, launcherDisplay(DirectProjectionService.instance)));
                }
                return;
            }
            case 7: {
                MediaReportMonitor monitor = (MediaReportMonitor) target;
                if (monitor.isActive()) {
                    monitor.executor.execute(new ActionTask(9, monitor, launcherDisplay(monitor.context)));
                }
                return;
            }
            case 8:
                ((WirelessConnection) target).fail(new SocketTimeoutException("Bluetooth connect timed out"));
                return;
            case 10: {
                // The entry only hands off; a mode switch closes it if it is still open.
                FollowingDistanceEntryActivity activity = (FollowingDistanceEntryActivity) target;
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                return;
            }
            case 11: {
                // Releases the audio track 15 s after its last refresh.
                ThrottledHandler throttle = (ThrottledHandler) target;
                // For example, if lastTime was 10 000 ms ago, remaining is 5000, so the task
                // reposts itself for 5 s later. A refresh in the meantime moves lastTime forward
                // and pushes the release back again.
                long remaining = 15000L - (SystemClock.elapsedRealtime() - throttle.lastTime);
                if (remaining > 0L) {
                    throttle.handler.postDelayed(this, remaining);
                    return;
                }
                // The tracker's delegate is cleared before the track is released, so the tracker
                // no longer holds a track that is being freed.
                AudioTrack track = (AudioTrack) throttle.tracker.delegate;
                throttle.tracker.delegate = null;
                if (track != null) {
                    track.release();
                }
                // pending is cleared only once the track is actually released, not on the repost
                // path.
                throttle.pending = false;
                return;
            }
            case 13: {
                // Resumes playback the user started once the reloaded page has settled.
                WebPlaybackController screen = (WebPlaybackController) ((ForwardingWebClient) target).host;
                if (!screen.released && screen.userStarted) {
                    PlayerControls.playVideo(screen.webView);
                }
                return;
            }
            case 14: {
                NsdDiscoveryListener discovery = ((ServiceResolveListener) target).discovery;
                // The in-flight flag is cleared first, so resolveNext runs with no resolve marked
                // as in progress.
                discovery.resolving = false;
                discovery.resolveNext();
                return;
            }
            case 17: {
                DividerSeekBarView divider = (DividerSeekBarView) target;
                // Clearing the flag lets a later change schedule another update. The move uses the
                // latest offset and happens only while a drag is still going on.
                divider.updateScheduled = false;
                if (divider.dragging) {
                    divider.moveTo(divider.currentOffset);
                }
                return;
            }
            case 18: {
                LauncherIntegrityUploadJob job = (LauncherIntegrityUploadJob) target;
                // The job stops itself only when no task is running; otherwise it leaves stopping
                // to that task.
                if (job.currentTask == null) {
                    job.stopSelf();
                }
                return;
            }
            case 19: {
                // The pairing request expired.
                LauncherPairingService service = (LauncherPairingService) target;
                // This skips the expiry message if pairing already finished or the service was
                // destroyed before the timeout fired.
                if (service.pairingActive && !service.destroyed) {
                    service.finishPairing(R.string.launcher_pair_expired);
                }
                return;
            }
            case 20:
                ((SwipeGestureController) target).release();
                return;
            case 22:
                ((FutureHolder) target).dismissDialog();
                return;
            default: {
                // 28: the remove button of an offline media row.
                LocalMediaRowView row = (LocalMediaRowView) target;
                // A row with no item has nothing to remove. Otherwise the panel reloads so the
                // removed item disappears from the list.
                if (row.item != null) {
                    OfflineMediaStore.removeItem(row.panel.getContext(), row.item.uri);
                    row.panel.reloadItems();
                }
                return;
            }
        }
    }
}
