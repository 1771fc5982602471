/*
 * Runs deferred actions on a MapsPanelView, each chosen by an action code given at construction.
 * Most codes call one panel method. Code 2 acts as a back step, code 4 refreshes the location
 * script only on a live, attached page, and code 8 toggles a nearby-places overlay built entirely
 * in code. Instances also serve as click actions inside that overlay, where code 5 closes it.
 */
package com.garlalio.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlalio.youtube.MapsPanelView;
import com.nghien.carviewapp.duodirect.auto.R;

public final class YoutubeActionTask2 implements Runnable {
    /**
     * Codes 0 to 8 pick fixed steps; any other value shows the unlock hint.
     */
    public final int action;
    public final MapsPanelView target;

    public YoutubeActionTask2(MapsPanelView target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        MapsPanelView panel = this.target;
        switch (i) {
            case 0:
                panel.requestGuidanceUpdate();
                break;
            case 1:
                panel.cancelTouchSequence(false);
                break;
            case 2:
                WebView webView = panel.webView;
                // Back handling goes in this order. An open overlay is closed first. Otherwise, on
                // an attached panel, a pending hook runs and uses up the step. Otherwise guidance
                // is cancelled and the web view goes back, or loads the default URL when it has no
                // history.
                if (panel.scrollOverlay != null) {
                    panel.removeScrollOverlay();
                    break;
                } else {
                    if (panel.attached) {
                        ActionTask pending = panel.pendingHook;
                        if (pending != null) {
                            pending.run();
                            break;
                        }
                    }
                    panel.cancelGuidance();
                    if (webView.canGoBack()) {
                        webView.goBack();
                        break;
                    } else {
                        panel.loadUrlSafe(MapsPanelView.DEFAULT_URL);
                        break;
                    }
                }
            case 3:
                // Runs the pending hook if one is set; otherwise this step does nothing.
                ActionTask pending2 = panel.pendingHook;
                if (pending2 != null) {
                    pending2.run();
                    break;
                }
                break;
            case 4:
                // The panel must be live and attached, and its URL must pass isGoogleHttpsUrl;
                // otherwise the overlay reset and location refresh are skipped.
                if (!panel.destroyed && panel.attached && MapsPanelView.isGoogleHttpsUrl(panel.webView.getUrl())) {
                    panel.resetSearchOverlay();
                    panel.cancelGuidance();
                    panel.updateLocationScript(true);
                    break;
                }
                break;
            case 5:
                panel.removeScrollOverlay();
                break;
            case 6:
                panel.updateLocationScript(false);
                break;
            case 7:
                panel.enableLocation();
                break;
            case 8:
                Context context = panel.context;
                if (panel.attached && !panel.destroyed) {
                    // A second call while the overlay is open removes it instead of building
                    // another one.
                    if (panel.scrollOverlay != null) {
                        panel.removeScrollOverlay();
                    } else {
                        // The search overlay and any touch in progress are cleared before the new
                        // overlay is built.
                        panel.resetSearchOverlay();
                        panel.endTouch();
                        // Stored in panel.scrollOverlay, the field that codes 2, 5 and 8 check
                        // before removing it.
                        panel.scrollOverlay = new ScrollView(panel.getContext());
                        LinearLayout linearLayout = new LinearLayout(panel.getContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        panel.scrollOverlay.addView(linearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        panel.scrollOverlay.setPadding(panel.dp(8), panel.dp(8), panel.dp(8), panel.dp(8));
                        panel.scrollOverlay.setBackground(panel.rippleBackground(-99935188, -14133419));
                        // Being clickable, the overlay consumes taps on its padding, so they do
                        // not reach the views beneath it.
                        panel.scrollOverlay.setClickable(true);
                        panel.scrollOverlay.setElevation(panel.dp(8));
                        LinearLayout linearLayout2 = new LinearLayout(panel.getContext());
                        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
                        TextView textView = new TextView(panel.getContext());
                        textView.setText(AndroidUtil.getLocalizedString(context, R.string.maps_nearby));
                        textView.setTextColor(panel.getContext().getColor(R.color.cv_text));
                        textView.setTextSize(16.0f);
                        textView.setTypeface(null, 1);
                        // Zero width with weight 1 lets the title fill the space left of the close
                        // button.
                        linearLayout2.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                        // The close button runs this class with code 5, which removes the overlay.
                        linearLayout2.addView(panel.createIconButton(R.drawable.ic_bookmarks_close, R.string.maps_nearby_close, new YoutubeActionTask2(panel, 5)), new LinearLayout.LayoutParams(panel.dp(40), panel.dp(40)));
                        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panel.dp(40)));
                        int[] iArr = {R.string.maps_nearby_fuel, R.string.maps_nearby_parking, R.string.maps_nearby_charging, R.string.maps_nearby_food, R.string.maps_nearby_coffee, R.string.maps_nearby_hospital};
                        // Two category buttons per row
                        for (int i2 = 0; i2 < 6; i2 += 2) {
                            LinearLayout linearLayout3 = new LinearLayout(panel.getContext());
                            for (int i3 = i2; i3 < i2 + 2; i3++) {
                                Button button = new Button(panel.getContext());
                                int i4 = iArr[i3];
                                button.setText(AndroidUtil.getLocalizedString(context, i4));
                                button.setAllCaps(false);
                                button.setTextSize(13.0f);
                                button.setMinWidth(0);
                                button.setMinimumWidth(0);
                                button.setPadding(panel.dp(4), 0, panel.dp(4), 0);
                                button.setTextColor(panel.getContext().getColor(R.color.cv_text));
                                button.setBackground(panel.rippleBackground(-15192766, 0));
                                // Each button passes its index i3, from 0 to 5, to the listener,
                                // in the same order as iArr.
                                button.setOnClickListener(new NearbyCategoryListener(panel, i3, 1));
                                // Zero width with weight 1 splits each row evenly between its two
                                // buttons.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, panel.dp(44), 1.0f);
                                layoutParams.setMargins(panel.dp(3), panel.dp(3), panel.dp(3), panel.dp(3));
                                linearLayout3.addView(button, layoutParams);
                            }
                            linearLayout.addView(linearLayout3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panel.dp(50)));
                        }
                        // The panel sits at the foot of the web container.
                        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                        layoutParams2.setMargins(panel.dp(8), panel.dp(8), panel.dp(8), panel.dp(8));
                        // Added after all its children are built, as the last child of the web
                        // container, so FrameLayout draws it over the web content.
                        panel.webContainer.addView(panel.scrollOverlay, layoutParams2);
                        break;
                    }
                }
                break;
            default:
                panel.showUnlockHint();
                break;
        }
    }
}
