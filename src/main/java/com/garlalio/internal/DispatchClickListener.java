/*
 * A single click listener serves several screens. kind picks one of the branches 0 to 7, or the
 * default branch for any other value, and target and extra are cast to that branch's types at
 * click time. A mismatched pair therefore fails with ClassCastException only when clicked. The
 * branches open a greeting-music chooser, forward clicks through the browser activity or
 * controller, toggle a collapsible section, adjust font size, launch maps guidance, or store the
 * YouTube video quality.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlalio.youtube.MapsPanelView;
import com.nghien.carviewapp.duodirect.auto.R;

// Click listener whose behaviour is chosen by kind; target and extra are that case's arguments.
public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object extra;
    public DispatchClickListener(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                GreetingAudioPlayer controller = (GreetingAudioPlayer) target;
                Context context = (Context) extra;
                // Playback is stopped before the chooser opens, so the current greeting is not
                // still playing while a new one is picked.
                controller.stopPlayback();
                AlertDialog dialog = Preconditions.createDialogBuilder(context)
                        .setTitle(R.string.car_greeting_music_title)
                        .setItems(new String[]{
                                        context.getString(R.string.car_greeting_music_choose),
                                        context.getString(R.string.car_greeting_music_default)},
                                new DialogActionListener(context, 0))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                dialog.show();
                Preconditions.styleDialog(dialog);
                return;
            case 1:
                CarBrowserActivity.forwardWrappedClick((CarBrowserActivity) target, (View.OnClickListener) extra, view);
                return;
            case 2:
                CarBrowserActivity.invokeSetVideoQuality((CarBrowserActivity) target, (String) extra);
                return;
            case 3:
                AppGridLayout grid = (AppGridLayout) target;
                PairConsumer2 consumer = (PairConsumer2) extra;
                // The consumer receives the grid's current item together with an ActivityCallback
                // of kind 7 bound to the same grid.
                consumer.accept(grid.currentItem, new ActivityCallback(grid, 7));
                return;
            case 4:
                LinearLayout content = (LinearLayout) target;
                Button button = (Button) extra;
                // expanded is the new state. A section that is not VISIBLE (GONE or INVISIBLE)
                // becomes VISIBLE and gets the expand-more icon, while a visible one becomes GONE
                // and gets the chevron.
                boolean expanded = content.getVisibility() != View.VISIBLE;
                content.setVisibility(expanded ? View.VISIBLE : View.GONE);
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, expanded ? R.drawable.ic_expand_more : R.drawable.ic_chevron_right, 0);
                return;
            case 5:
                FontSizeView fontView = (FontSizeView) target;
                Runnable action = (Runnable) extra;
                // The action runs first so that updateLabels reflects the size it just changed.
                action.run();
                fontView.updateLabels();
                return;
            case 6:
                MapsPanelView panel = (MapsPanelView) target;
                String packageName = (String) extra;
                SetupHelper.launchMapsGuidance(panel.context, packageName);
                return;
            case 7:
                BrowserController browser = (BrowserController) target;
                View.OnClickListener delegate = (View.OnClickListener) extra;
                delegate.onClick(view);
                // The auto-hide timer is re-armed for 4 s only while the controls are still
                // showing as the auto-hiding overlay after the delegate ran.
                if (browser.overlayActive) {
                    browser.scheduleAutoHide(4000L);
                }
                return;
            default:
                BrowserController quality = (BrowserController) target;
                String selected = (String) extra;
                Context appContext = quality.state.context;
                // The comparison is made before the new value is written, so it tells whether the
                // chosen quality was already the stored one; applyQualityLabel runs only in that
                // case.
                boolean sameQuality = selected.equals(CarViewPrefs.getYoutubeVideoQuality(appContext));
                CarViewPrefs.getCarviewPreferences(appContext)
                        .edit()
                        .putString("youtube_video_quality", selected)
                        .apply();
                quality.qualityButton.setText(quality.formatQuality(selected));
                quality.qualityMenu.setVisibility(View.GONE);
                if (sameQuality) {
                    quality.applyQualityLabel(selected);
                }
                // Whatever the choice, the menu is closed and the controls' auto-hide is re-armed
                // for 4000 ms.
                quality.scheduleAutoHide(4000L);
                return;
        }
    }
}
