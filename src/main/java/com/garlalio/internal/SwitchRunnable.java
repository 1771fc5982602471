/*
 * Wraps one CarBrowserActivity action as a Runnable, picked by taskId when run() is called, so a
 * single class serves every such action. Each id calls static helpers on CarBrowserActivity with
 * the stored activity and then returns. Several ids share one action, and no id is checked when
 * the object is built.
 */
package com.garlalio.internal;

public final class SwitchRunnable implements Runnable {
    public final int taskId;
    public final CarBrowserActivity target;

    /**
     * Arguments come as activity then id, the reverse of the field order.
     */
    public SwitchRunnable(CarBrowserActivity value, int id) {
        this.taskId = id;
        this.target = value;
    }

    @Override
    public final void run() {
        // Fields are read into locals once. Every case returns, so exactly one branch runs.
        int index = this.taskId;
        CarBrowserActivity cb = this.target;
        // Ids 4, 7 and 26 only remove the overlay; 9, 18, 19 and 20 refresh the control bar; 2 and
        // 12 retry if ready.
        switch (index) {
            case 0:
                CarBrowserActivity.invokeStartRequestedVoice(cb);
                return;
            case 1:
                CarBrowserActivity.forwardBeginVoiceSearch(cb);
                return;
            case 2:
                CarBrowserActivity.forwardRetryIfReady(cb);
                return;
            case 3:
                CarBrowserActivity.invokeExitWebMode(cb);
                return;
            case 4:
                CarBrowserActivity.forwardRemoveOverlay(cb);
                return;
            case 5:
                // The overlay is removed before web mode is entered.
                CarBrowserActivity.forwardRemoveOverlay(cb);
                CarBrowserActivity.forwardEnterWebMode(cb);
                return;
            case 6:
                // The settings click is relayed with a null second argument.
                CarBrowserActivity.relaySettingsClick(cb, null);
                return;
            case 7:
                CarBrowserActivity.forwardRemoveOverlay(cb);
                return;
            case 8:
                CarBrowserActivity.invokeRequestDpadFocus(cb);
                return;
            case 9:
                CarBrowserActivity.relayRefreshControlBar(cb);
                return;
            case 10:
                CarBrowserActivity.invokeReloadWebPage(cb);
                return;
            case 11:
                CarBrowserActivity.invokeRefreshSearchUi(cb);
                return;
            case 12:
                CarBrowserActivity.forwardRetryIfReady(cb);
                return;
            case 13:
                // Watchdog and audio are applied in that order to the WebView, which is fetched
                // once for each call.
                PlayerControls.applyWatchdog(CarBrowserActivity.getWebView(cb));
                PlayerControls.applyAudio(CarBrowserActivity.getWebView(cb));
                return;
            case 14:
                CarBrowserActivity.invokeApplyUserAgent(cb);
                return;
            case 15:
                CarBrowserActivity.invokeApplyVideoFit(cb);
                return;
            case 16:
                CarBrowserActivity.forwardRefreshState(cb);
                return;
            case 17:
                CarBrowserActivity.forwardRefreshBubble(cb);
                return;
            case 18:
                CarBrowserActivity.relayRefreshControlBar(cb);
                return;
            case 19:
                CarBrowserActivity.relayRefreshControlBar(cb);
                return;
            case 20:
                CarBrowserActivity.relayRefreshControlBar(cb);
                return;
            // Case 21 starts the activity through the application context rather than through cb
            // itself.
            case 21:
                // The Vietmap link setup runs on the phone screen.
                cb.getApplicationContext().startActivity(com.garlalio.youtube.VietmapWidgetSetupActivity.buildIntent(cb));
                return;
            case 22:
                CarBrowserActivity.forwardStartYoutubePlayer(cb);
                return;
            case 23:
                // show() is called on whatever controller getYoutubeController returns for cb.
                CarBrowserActivity.getYoutubeController(cb).show();
                return;
            case 24:
                CarBrowserActivity.relayRestoreLastVideo(cb);
                return;
            case 25:
                CarBrowserActivity.forwardVoicePermission(cb);
                return;
            case 26:
                CarBrowserActivity.forwardRemoveOverlay(cb);
                return;
            case 27:
                CarBrowserActivity.accessHideControls(cb);
                return;
            case 28:
                CarBrowserActivity.forwardHideOverlayButtons(cb);
                return;
            // 29 and every id outside 0..28 lay the controls out again.
            default:
                CarBrowserActivity.accessUpdateLayout(cb);
                return;
        }
    }
}
