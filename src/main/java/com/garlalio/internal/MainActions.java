/*
 * Runs one of seventeen MainActivity actions picked by an integer code fixed at construction, so a
 * single Runnable class serves many posted tasks. The actions include browser-mode changes,
 * overlay removal, panel-height capture, opening settings, a voice-permission toast and starting a
 * voice session.
 */
package com.garlalio.internal;

import android.content.Intent;
import android.widget.Toast;

import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class MainActions implements Runnable {
  public final MainActivity activity;
  public final int action;

  public MainActions(MainActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void run() {
    switch (this.action) {
      case 0: {
        int ZERO_FLAG = MainActivity.ZERO_FLAG;
        activity.applyBrowserSettings(true);
        break;
      }
      case 1: {
        // Only acts in web-browser mode with a live WebView, and loads the resolved address only
        // when the bookmark store returns a non-null URL.
        if (activity.webBrowserMode && activity.browserWebView != null) {
          String url = activity.bookmarkStore.resolve(activity.browserWebView.getUrl());
          if (url != null) activity.loadBrowserUrl(url);
        }
        break;
      }
      case 2: {
        // Background mode is pushed to the YouTube WebView only while the activity is still marked
        // as in background.
        if (activity.inBackground) PlayerControls.setBackgroundMode(activity.youtubeWebView, true);
        break;
      }
      case 3: {
        int ZERO_FLAG = MainActivity.ZERO_FLAG;
        activity.showBrowserOverlay();
        break;
      }
      case 4: {
        activity.mainContainer.show();
        break;
      }
      case 5: {
        int ZERO_FLAG = MainActivity.ZERO_FLAG;
        activity.exitBrowserMode();
        break;
      }
      case 6: {
        int ZERO_FLAG = MainActivity.ZERO_FLAG;
        activity.removeBrowserOverlay();
        break;
      }
      case 7: {
        int ZERO_FLAG = MainActivity.ZERO_FLAG;
        activity.enterBrowserMode();
        activity.showPageInfo();
        break;
      }
      case 8: {
        int ZERO_FLAG = MainActivity.ZERO_FLAG;
        activity.startActivity(new Intent(activity, SettingsActivity.class));
        break;
      }
      case 9: {
        // Maps are disabled before browser mode is left.
        activity.mainContainer.disableMaps();
        activity.exitBrowserMode();
        break;
      }
      case 10: {
        // Records the panel height unconditionally, even when the panel has not been laid out yet
        // and reports 0.
        activity.panelHeight = activity.playerPanel.getHeight();
        break;
      }
      case 11: {
        // Unlike code 10, keeps the previous height when the panel is collapsed or measures 0, so
        // a hidden panel never overwrites the saved size.
        if (activity.panelExpanded && activity.playerPanel.getHeight() > 0) {
          activity.panelHeight = activity.playerPanel.getHeight();
        }
        break;
      }
      case 12: {
        int ZERO_FLAG = MainActivity.ZERO_FLAG;
        activity.removeSearchOverlay();
        activity.addressField.clearFocus();
        break;
      }
      case 13: {
        int ZERO_FLAG = MainActivity.ZERO_FLAG;
        activity.removePageInfoPanel();
        break;
      }
      case 14: {
        int ZERO_FLAG = MainActivity.ZERO_FLAG;
        activity.updateLayoutForDisplay();
        break;
      }
      case 15: {
        int ZERO_FLAG = MainActivity.ZERO_FLAG;
        Toast.makeText(activity, R.string.voice_permission_required, Toast.LENGTH_LONG).show();
        break;
      }
      // Code 16, and any other code outside 0 to 15, starts a voice session.
      default: {
        activity.startVoiceSession(true);
        break;
      }
      
    }
  }
}
