/*
 * Runs one of several player or session actions against a BrowserController2, chosen by the code
 * given to the constructor, so a single class can back many posted tasks. Codes 0 to 9 each select
 * one branch, and any other code calls isVoiceReady. Most branches read session.playerView and do
 * nothing when it is null.
 */
package com.garlalio.internal;

import android.content.Context;
import android.view.View;

import com.garlalio.youtube.CarViewWebView;
import com.nghien.carviewapp.duodirect.auto.R;

public final class PlayerRunnable implements Runnable {
    public final int action;
    public final BrowserController2 host;

    public PlayerRunnable(BrowserController2 session, int i) {
        this.action = i;
        this.host = session;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        BrowserController2 session = this.host;
        switch (i) {
            case 0: {
                // Code 0 refreshes the player's settings-dependent text and controls: the cookie
                // preference, any open keyboard prompt, control layout, accessibility descriptions
                // and the quality label.
                BrowserController controller = session.playerView;
                if (controller != null) {
                    Context context = controller.state.context;
                    BrowserHelper.setYoutubeCookiePref(context);
                    // An open keyboard prompt closes: its keys follow the app language (as CarBrowserActivity.refreshSearchUi)
                    if (controller.extraOverlay != null) {
                        controller.dismissExtraOverlay(true);
                    }
                    // Layout is applied before controls are rebuilt, the same pair in the same
                    // order as codes 7, 8 and 9.
                    controller.applyControlLayout();
                    controller.rebuildControls();
                    View view = controller.fullscreenExitButton;
                    if (view != null) {
                        view.setContentDescription(AndroidUtil.getLocalizedString(context, R.string.fullscreen_exit));
                    }
                    // The title text gets the same fullscreen-exit description as the exit button.
                    View view2 = controller.titleText;
                    if (view2 != null) {
                        view2.setContentDescription(AndroidUtil.getLocalizedString(context, R.string.fullscreen_exit));
                    }
                    View view3 = controller.qualityButton;
                    if (view3 != null) {
                        view3.setContentDescription(AndroidUtil.getLocalizedString(context, R.string.video_quality));
                        // The label is rebuilt from the stored quality preference, so it shows a
                        // value changed while the player was open.
                        controller.qualityButton.setText(controller.formatQuality(CarViewPrefs.getYoutubeVideoQuality(context)));
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                // Code 1 runs the session's connectionState task directly on the current thread,
                // only if one is set.
                SpeechActionTask2 task = session.connectionState;
                if (task != null) {
                    task.run();
                    return;
                }
                return;
            }
            case 2: {
                BrowserController controller = session.playerView;
                if (controller != null) {
                    // Code 2 asks the controller to sync its fullscreen recovery state.
                    controller.syncFullscreenRecovery();
                    return;
                }
                return;
            }
            case 3: {
                BrowserController controller = session.playerView;
                if (controller != null) {
                    // Code 3 needs both a controller and its web view, and applies the watchdog
                    // before the audio settings.
                    CarViewWebView carViewWebView = controller.youtubeView;
                    if (carViewWebView != null) {
                        PlayerControls.applyWatchdog(carViewWebView);
                        PlayerControls.applyAudio(carViewWebView);
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                BrowserController controller = session.playerView;
                if (controller != null) {
                    // Code 4 reads the quality preference through session.context, while code 0
                    // reads it through the controller's state context.
                    controller.applyQualityLabel(CarViewPrefs.getYoutubeVideoQuality(session.context));
                    return;
                }
                return;
            }
            case 5: {
                // Code 5 stores the fit mode on the session even when no player exists, then
                // applies the controller state's displayMode to the web view.
                session.displayMode = CarViewPrefs.getYoutubeVideoFitMode(session.context);
                BrowserController controller = session.playerView;
                if (controller != null) {
                    KeyUtils.setVideoFit(controller.youtubeView, controller.state.displayMode);
                    return;
                }
                return;
            }
            case 6: {
                BrowserController controller = session.playerView;
                if (controller != null) {
                    // Code 6 only resizes the existing controls, without rebuilding them.
                    controller.resizeControls();
                    return;
                }
                return;
            }
            case 7: {
                BrowserController controller = session.playerView;
                if (controller != null) {
                    // Code 7 hides the overlay first, then re-lays and rebuilds controls, and
                    // updates their visibility last.
                    controller.hideOverlay();
                    controller.applyControlLayout();
                    controller.rebuildControls();
                    controller.updateControlVisibility();
                    return;
                }
                return;
            }
            case 8: {
                if (session.playerView != null) {
                    // Code 8 collapses the native overlay panel when the speed-bubble move button
                    // preference is off, then re-lays and rebuilds controls in either case.
                    if (!CarViewPrefs.isSpeedBubbleMoveButtonEnabled(session.context)) {
                        LayoutOwner panel = session.playerView.nativeOverlay;
                        if (panel != null) {
                            panel.setExpanded(false);
                        }
                    }
                    BrowserController controller = session.playerView;
                    controller.applyControlLayout();
                    controller.rebuildControls();
                    return;
                }
                return;
            }
            case 9: {
                BrowserController controller = session.playerView;
                if (controller != null) {
                    // Code 9 only re-lays and rebuilds the controls.
                    controller.applyControlLayout();
                    controller.rebuildControls();
                    return;
                }
                return;
            }
            default:
                // Any code outside 0 to 9, including negatives, only calls isVoiceReady on the
                // session.
                session.isVoiceReady();
                return;
        }
    }
}
