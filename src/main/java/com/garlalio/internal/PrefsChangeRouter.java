/*
 * Routes SharedPreferences change events to one of many car-app screens, views and controllers,
 * chosen by the kind code given with the target. Each branch casts the target to its own type and
 * filters on the changed key. On a match it either calls the target directly or hands a small task
 * to a main-thread handler or executor, and a target of the wrong type fails with
 * ClassCastException on the first event. Several branches treat a null key as a match, so a change
 * reported without a key also triggers their refresh. Kind 23 and any unlisted code go to the
 * bookmarks view branch.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.garlalio.youtube.CarGreetingPlaybackService;
import com.garlalio.youtube.DeferredTask;
import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.HomeLauncherView;
import com.garlalio.youtube.MapsPanelView;
import com.garlalio.youtube.VoiceController;

import java.util.HashMap;

public final class PrefsChangeRouter implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final Object target;

    public PrefsChangeRouter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        switch (this.kind) {
            case 0:
                GreetingMp3Panel greetingMp3Panel = (GreetingMp3Panel) this.target;
                // Only the greeting change key matters, and the panel work runs later on the main
                // looper through a new Handler.
                if ("greeting_mp3_changed".equals(str)) {
                    new Handler(Looper.getMainLooper()).post(new LongPressRunnable(greetingMp3Panel, 7));
                    return;
                }
                return;
            case 1:
                CarGreetingPlaybackService carGreetingPlaybackService = (CarGreetingPlaybackService) this.target;
                HashMap hashMap = CarGreetingPlaybackService.requests;
                // Shuts the service down when its enable switch is now off, unless a current
                // request exists and has already finished, in which case nothing happens.
                if ("car_greeting_enabled".equals(str) && !GreetingController.isEnabled(carGreetingPlaybackService)) {
                    PlaybackRequest playbackRequest = CarGreetingPlaybackService.current;
                    if (!(playbackRequest != null && playbackRequest.finished)) {
                        carGreetingPlaybackService.shutDown();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                PlayerScreen playerScreen = (PlayerScreen) this.target;
                // Not followed by a return, but the key sets of the two tests do not overlap, so
                // one event triggers at most one of the two actions.
                if ("car_dpad_mode".equals(str)) {
                    playerScreen.getCarContext().getMainExecutor().execute(new PendingAction(playerScreen, 5));
                }
                // The browser button switch and the app language both lead to the same refresh
                // action.
                if ("browser_button_enabled".equals(str) || "app_language".equals(str)) {
                    playerScreen.getCarContext().getMainExecutor().execute(new PendingAction(playerScreen, 6));
                    return;
                }
                return;
            case 3:
                SettingsScreen settingsScreen = (SettingsScreen) this.target;
                // Refreshes the settings screen on every key, with no filtering.
                settingsScreen.getCarContext().getMainExecutor().execute(new LongPressRunnable(settingsScreen, 14));
                return;
            case 4:
                DisplayOptionsScreen controlMenuScreen = (DisplayOptionsScreen) this.target;
                // Any of these layout keys, including left control keys recognised by
                // CarViewPrefs, triggers one refresh of the control menu screen.
                if ("browser_button_enabled".equals(str) || "playlist_scroll_button_enabled".equals(str) || CarViewPrefs.isLeftControlKey(str) || "control_menu_position".equals(str) || "left_menu_scale_percent".equals(str)) {
                    controlMenuScreen.getCarContext().getMainExecutor().execute(new LongPressRunnable(controlMenuScreen, 15));
                    return;
                }
                return;
            case 5:
                MediaKeyBindingScreen mediaKeyBindingScreen = (MediaKeyBindingScreen) this.target;
                // Every key with the media_ prefix counts, and a null key is skipped because it is
                // checked before startsWith.
                if (str != null && str.startsWith("media_")) {
                    mediaKeyBindingScreen.getCarContext().getMainExecutor().execute(new LongPressRunnable(mediaKeyBindingScreen, 16));
                    return;
                }
                return;
            case 6:
                SpeedBubbleScreen speedBubbleScreen = (SpeedBubbleScreen) this.target;
                // Each of these speed bubble and widget keys leads to the same rebuild of the
                // screen.
                if ("vietmap_speed_widget_aa".equals(str) || "left_control_vietmap_widget".equals(str) || "speed_bubble_road_alerts_enabled".equals(str) || "speed_bubble_reload_button_enabled".equals(str) || "speed_bubble_move_button_enabled".equals(str) || "vietmap_auto_start_enabled".equals(str) || "speed_bubble_scale_percent".equals(str) || "speed_bubble_vertical".equals(str) || "speed_bubble_hide_frame".equals(str) || "speed_bubble_background_transparency_percent".equals(str) || "speed_bubble_source".equals(str)) {
                    speedBubbleScreen.getCarContext().getMainExecutor().execute(new LongPressRunnable(speedBubbleScreen, 17));
                    return;
                }
                return;
            case 7:
                SpeedBubbleScreen2 speedBubbleScreen2 = (SpeedBubbleScreen2) this.target;
                // This screen follows only the background transparency key.
                if ("speed_bubble_background_transparency_percent".equals(str)) {
                    speedBubbleScreen2.getCarContext().getMainExecutor().execute(new LongPressRunnable(speedBubbleScreen2, 18));
                    return;
                }
                return;
            case 8:
                WazeSettingsScreen wazeSettingsScreen = (WazeSettingsScreen) this.target;
                // CarViewPrefs decides which keys belong to this screen.
                if (CarViewPrefs.isWazeSettingKey(str)) {
                    wazeSettingsScreen.getCarContext().getMainExecutor().execute(new LongPressRunnable(wazeSettingsScreen, 19));
                    return;
                }
                return;
            case 9:
                VoiceController voiceController = (VoiceController) this.target;
                Handler handler = voiceController.handler;
                // The first task is posted when the AI switch now reads false from the carview
                // preferences (false is also the default) or when the consent endpoint key
                // changes; turning the switch on posts nothing.
                if (("cavi_ai_enabled".equals(str) && !CarViewPrefs.getCarviewPreferences(voiceController.context).getBoolean("cavi_ai_enabled", false)) || "cavi_server_consent_endpoint_v1".equals(str)) {
                    handler.post(new DeferredTask(voiceController, 0));
                }
                // Not an else branch, but the keys differ from the test above, so one event posts
                // at most one of the two tasks.
                if ("voice_assistant_enabled".equals(str) || "voice_control_enabled".equals(str)) {
                    handler.post(new SpeechActionTask2(voiceController, 6));
                    return;
                }
                return;
            case 10:
                View view = (CaviBubbleView) this.target;
                // A scale change or a change without a key makes the view measure and lay out
                // again.
                if (str == null || "cavi_bubble_scale_percent".equals(str)) {
                    view.requestLayout();
                    return;
                }
                return;
            case 11:
                DuoLauncherLayout duoLauncherLayout = (DuoLauncherLayout) this.target;
                // Every key reposts the layout action on the layout's main handler.
                duoLauncherLayout.mainHandler.post(new UiActionRunnable(duoLauncherLayout, 12));
                return;
            case 12:
                DashboardController dashboardController = (DashboardController) this.target;
                // Only the voice switches, or a change without a key, schedule the controller task
                // on the main executor.
                if (str == null || "voice_assistant_enabled".equals(str) || "voice_control_enabled".equals(str)) {
                    dashboardController.getContext().getMainExecutor().execute(new DelayedActionTask(dashboardController, 0));
                    return;
                }
                return;
            case 13:
                MapsGuidanceView mapsGuidanceView = (MapsGuidanceView) this.target;
                // Refreshes directly on the calling thread, without posting.
                if (str == null || "maps_guidance_enabled".equals(str)) {
                    mapsGuidanceView.refreshState();
                    return;
                }
                return;
            case 14:
                MapController mapController = (MapController) this.target;
                if (str == null || "maps_guidance_enabled".equals(str)) {
                    // Guidance stops only when the switch now reads false in the changed
                    // preferences; turning it on does nothing here.
                    if (!sharedPreferences.getBoolean("maps_guidance_enabled", false)) {
                        mapController.stopGuidance();
                        return;
                    }
                    return;
                }
                return;
            case 15:
                PlaybackOverlayView playbackOverlayView = (PlaybackOverlayView) this.target;
                if (str == null || "maps_guidance_enabled".equals(str) || "maps_guidance_bubble_size".equals(str)) {
                    // The pending dismiss is cancelled before the overlay is updated, and with
                    // guidance disabled the overlay gets null instead of the feed value.
                    playbackOverlayView.overlay.cancelDismiss();
                    MainThreadValueHolder feedState = playbackOverlayView.state;
                    playbackOverlayView.overlay.showGuidance(playbackOverlayView.prefs.getBoolean("maps_guidance_enabled", false) ? feedState.value : null);
                    return;
                }
                return;
            case 16:
                MapsGuidanceScreen mapsGuidanceScreen = (MapsGuidanceScreen) this.target;
                if (str == null || "maps_guidance_enabled".equals(str) || "maps_guidance_bubble_size".equals(str)) {
                    // Refreshes the state first and then invalidates, so the next draw uses it.
                    mapsGuidanceScreen.refreshState();
                    mapsGuidanceScreen.invalidate();
                    return;
                }
                return;
            case 17:
                FontSizeView fontSizeView = (FontSizeView) this.target;
                if (str == null || "maps_guidance_bubble_size".equals(str)) {
                    // Only the bubble size, or a change without a key, affects the labels.
                    fontSizeView.updateLabels();
                    return;
                }
                return;
            case 18:
                MapsPanelView mapsPanelView = (MapsPanelView) this.target;
                if ("maps_shared_revision".equals(str)) {
                    // No return follows, so the location-result test below still runs for other
                    // keys.
                    mapsPanelView.restoreSharedLocation();
                }
                // The location result is used only while a geo callback exists and a request is
                // pending or locating; with permission the location is refreshed, without it the
                // prompt is dismissed with false.
                if ("maps_location_result".equals(str) && mapsPanelView.geoCallback != null && (mapsPanelView.geoPending || mapsPanelView.locating)) {
                    if (MapsPanelView.hasLocationPermission(mapsPanelView.context)) {
                        mapsPanelView.refreshLocation();
                        return;
                    } else {
                        mapsPanelView.dismissGeoPrompt(false);
                        return;
                    }
                }
                return;
            case 19:
                CarViewMediaPanel carViewMediaPanel = (CarViewMediaPanel) this.target;
                // Only the "items" key reloads the panel's list.
                if ("items".equals(str)) {
                    carViewMediaPanel.reloadItems();
                    return;
                }
                return;
            case 20:
                BrowserController dashboardPresentation = (BrowserController) this.target;
                BrowserController2 browserController = dashboardPresentation.state;
                // desktop_mode always posts presentation task 12, while last_url posts task 13
                // only while the browser controller is in car mode.
                if ("desktop_mode".equals(str)) {
                    browserController.mainHandler.post(new PresentationTask(dashboardPresentation, 12));
                    return;
                } else if ("last_url".equals(str) && browserController.carMode) {
                    browserController.mainHandler.post(new PresentationTask(dashboardPresentation, 13));
                    return;
                } else {
                    return;
                }
            case 21:
                SpeedWidgetController speedWidgetController = (SpeedWidgetController) this.target;
                if ("vietmap_speed_widget_aa".equals(str) || "speed_bubble_source".equals(str)) {
                    // Either key posts a controller action to the main thread through runOnMain.
                    SpeedWidgetController.runOnMain(new ControllerActionTask(speedWidgetController, 3));
                    return;
                }
                return;
            case 22:
                HomeLauncherView homeLauncherView = (HomeLauncherView) this.target;
                GreetingActionRunnable pendingRebuild = homeLauncherView.pendingRebuild;
                // Removing the pending rebuild before posting it keeps at most one queued, so a
                // burst of changes yields one rebuild.
                if (str == null || "bookmarks".equals(str)) {
                    homeLauncherView.removeCallbacks(pendingRebuild);
                    homeLauncherView.post(pendingRebuild);
                    return;
                }
                return;
            case 24:
                // A wake detector: the wake switch, its sensitivity or the voice switches changed.
                if (str == null || str.startsWith("cavi_wake") || "voice_assistant_enabled".equals(str) || "voice_control_enabled".equals(str)) {
                    WakeRegistry.notifyChanged();
                }
                return;
            default:
                BookmarksView customPlayerView = (BookmarksView) this.target;
                BookmarksAction refreshRunnable = customPlayerView.refreshRunnable;
                // The same remove-then-post coalescing as above keeps one refresh waiting, but
                // here a null key does not trigger it.
                if ("bookmarks".equals(str)) {
                    customPlayerView.removeCallbacks(refreshRunnable);
                    customPlayerView.post(refreshRunnable);
                    return;
                }
                return;
        }
    }
}
