/*
 * Handles taps on the main activity's navigation buttons and picks the behaviour from the action
 * code given at construction. Most codes call straight into the activity or its active WebView,
 * for example submitting the address, going back or forward, going home, reloading, or switching
 * browser mode. The address toggle also moves focus and the soft keyboard along with the row. Any
 * code outside 0 to 11 acts as the menu button.
 */
package com.garlalio.internal;

import android.content.Intent;
import android.view.View;

import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Click listener cho các nút điều khiển của {@link MainActivity}. Switch on
 * {@link #action} để chọn hành động tương ứng.
 */
public final class NavButtonClickListener implements View.OnClickListener {
    private static final int ACTION_GO = 0;
    private static final int ACTION_ADDRESS_TOGGLE = 1;
    private static final int ACTION_INFO = 2;
    private static final int ACTION_BROWSER_ENTER = 3;
    private static final int ACTION_VOICE = 4;
    private static final int ACTION_EXIT_WEB_MODE = 5;
    private static final int ACTION_ADDRESS_EXPAND = 6;
    private static final int ACTION_BACK = 7;
    private static final int ACTION_FORWARD = 8;
    private static final int ACTION_HOME = 9;
    private static final int ACTION_ROTATE = 10;
    private static final int ACTION_SEARCH = 11;

    public final MainActivity activity;
    public final int action;

    public NavButtonClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case ACTION_GO:
                activity.submitAddress();
                break;
            case ACTION_ADDRESS_TOGGLE: {
                android.view.View row = activity.findViewById(R.id.address_row);
                // This is the new state: it is true when the row was not VISIBLE before, so both a
                // hidden and an invisible row get shown.
                boolean visible = row.getVisibility() != android.view.View.VISIBLE;
                row.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
                android.view.inputmethod.InputMethodManager imm = activity
                        .getSystemService(android.view.inputmethod.InputMethodManager.class);
                if (visible) {
                    activity.addressField.requestFocus();
                    activity.addressField.selectAll();
                    // In box mode the search overlay is shown in place of the soft keyboard.
                    if (activity.isBoxModeActive())
                        activity.showSearchOverlay();
                    else
                        imm.showSoftInput(activity.addressField, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
                } else {
                    // Hiding removes the overlay, clears focus and closes the keyboard using the
                    // field's window token.
                    activity.removeSearchOverlay();
                    activity.addressField.clearFocus();
                    imm.hideSoftInputFromWindow(activity.addressField.getWindowToken(), 0);
                }
                break;
            }
            case ACTION_INFO:
                activity.showPageInfo();
                break;
            case ACTION_BROWSER_ENTER:
                activity.showBrowserOverlay();
                break;
            case ACTION_VOICE:
                activity.startVoiceSession(false);
                break;
            case ACTION_EXIT_WEB_MODE:
                activity.statusPanel.setVisibility(android.view.View.GONE);
                activity.getActiveWebView().reload();
                break;
            case ACTION_ADDRESS_EXPAND:
                if (activity.isBoxModeActive())
                    activity.showSearchOverlay();
                break;
            case ACTION_BACK: {
                android.webkit.WebView back = activity.getActiveWebView();
                // Back first walks the WebView history. Only when there is none and browser mode
                // is on does it leave browser mode; otherwise nothing happens.
                if (back.canGoBack())
                    back.goBack();
                else if (activity.webBrowserMode)
                    activity.exitBrowserMode();
                break;
            }
            case ACTION_FORWARD: {
                android.webkit.WebView f = activity.getActiveWebView();
                if (f.canGoForward())
                    f.goForward();
                break;
            }
            case ACTION_HOME:
                // Home depends on the mode: browser mode loads the Google start page, and YouTube
                // mode loads the mobile YouTube page with false as the second argument.
                if (activity.webBrowserMode)
                    activity.loadBrowserUrl("https://www.google.com/");
                else
                    activity.loadYoutubeUrl("https://m.youtube.com/", false);
                break;
            case ACTION_ROTATE:
                activity.getActiveWebView().reload();
                break;
            case ACTION_SEARCH:
                if (activity.webBrowserMode)
                    activity.exitBrowserMode();
                else
                    activity.enterBrowserMode();
                break;
            // Reached for every action value outside 0 to 11.
            default: {
                if (activity.compactLayout) {
                    android.widget.PopupMenu popup = new android.widget.PopupMenu(activity, v);
                    // Item ids 1 to 6 identify the entries for the listener set below. Forward is
                    // always listed but is disabled when the active WebView has no forward
                    // history.
                    android.view.MenuItem f = popup.getMenu().add(0, 1, 0, R.string.forward);
                    f.setEnabled(activity.getActiveWebView().canGoForward());
                    popup.getMenu().add(0, 2, 1, R.string.refresh);
                    // This entry always appears in browser mode, but in YouTube mode only when the
                    // browser button preference is enabled. Its label is the YouTube title in
                    // browser mode and search web otherwise.
                    if (activity.webBrowserMode || CarViewPrefs.isControlEnabled(activity, "browser_button_enabled"))
                        popup.getMenu().add(0, 3, 2,
                                activity.webBrowserMode ? R.string.car_youtube_title : R.string.search_web);
                    if (activity.webBrowserMode)
                        popup.getMenu().add(0, 4, 3, R.string.web_bookmarks);
                    popup.getMenu().add(0, 5, 4, R.string.settings_title);
                    if (CarViewPrefs.isControlEnabled(activity, "left_control_apps"))
                        popup.getMenu().add(0, 6, 3, R.string.web_apps);
                    popup.setOnMenuItemClickListener(new MenuItemClickHandler(activity, 1));
                    popup.show();
                    break;
                }
                // Outside the compact layout, the same button opens the settings activity directly
                // instead of showing the popup.
                android.content.Intent settings = new android.content.Intent(activity, SettingsActivity.class);
                activity.startActivity(settings);
                break;
            }
        }
    }
}
