/*
 * Runnable for a web view: mode 0 runs a script to unmute the page's first video, any other mode
 * reapplies the stored quality setting.
 */
package com.garlalio.internal;

import android.webkit.WebView;

public final class WebViewTask implements Runnable {
  public final int mode;
  public final CarViewWebClient owner;
  public final WebView webView;

  public WebViewTask(CarViewWebClient owner, WebView webView, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.webView = webView;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0: {
        BrowserController controller = owner.browser;
        // Skips while a transition is under way or once this view is no longer the controller's
        // youtubeView, so a delayed run cannot affect a replaced view.
        if (!controller.transitioning
            && controller.youtubeView == webView) {
          // Uses the page's ensure-audible hook when present, else clears both mute flags and
          // raises a volume at or below 0.01 to 1.
          PlayerControls.runScript(webView,
              "var v=document.querySelector('video');"
                  + "if(v){"
                  + "if(window.__carViewEnsureAudible){window.__carViewEnsureAudible(v);}"
                  + "else{v.defaultMuted=false;v.muted=false;if(v.volume<=0.01)v.volume=1;}"
                  + "}");
        }
        break;
      }
      default: {
        BrowserController controller = owner.browser;
        if (!controller.transitioning && controller.youtubeView == webView) {
          controller.applyQualityLabel(CarViewPrefs.getYoutubeVideoQuality(controller.state.context));
        }
        break;
      }
    }
  }
}
