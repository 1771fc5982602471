package com.garlalio.internal;

import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.SettingsActivity;

/**
 * The compact layout's overflow menu of MainActivity (kind 1), by item id: 1 forward, 2 reload,
 * 3 switch between YouTube and the browser, 4 bookmarks, 5 settings, 6 web apps. The actions are
 * those of the full layout's buttons (NavButtonClickListener).
 */
public final class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity activity;
    public final int kind;

    public MenuItemClickHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MainActivity a = activity;
        WebView view = a.getActiveWebView();
        switch (item.getItemId()) {
            case 1 -> {
                if (view.canGoForward()) view.goForward();
            }
            case 2 -> view.reload();
            case 3 -> {
                if (a.webBrowserMode) a.exitBrowserMode();
                else a.enterBrowserMode();
            }
            case 4 -> a.showPageInfo();
            case 5 -> a.startActivity(new Intent(a, SettingsActivity.class));
            case 6 -> a.showBrowserOverlay();
            default -> {
                return false;
            }
        }
        return true;
    }
}
