/*
 * One WebViewClient serves several kinds of host, and the integer hostKind fixed at construction
 * decides which cast the host field gets and which branch each callback runs. CALLBACKS hosts
 * receive plain forwarded events. ACTIVITY hosts get address bar, loading bar and status panel
 * updates. MAP hosts reset their panel state when a page starts, restore it when the page
 * finishes, show an error view on main-frame failures and block navigation to URLs that fail
 * isGoogleHttpsUrl. SCREEN is handled only in onPageFinished, where script injection and a pending
 * seek run. Kinds a callback does not handle fall through to the base WebViewClient, except in
 * onPageFinished, where any unhandled kind takes the map branch.
 */
package com.garlalio.internal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.MapsPanelView;

import java.util.Objects;

/**
 * {@link WebViewClient} shared by several hosts; {@link #hostKind} selects which
 * host the callbacks are forwarded to.
 */
public final class ForwardingWebClient extends WebViewClient {
    /**
     * Allowed values of hostKind; each one names the type that host is cast to in the matching
     * switch case.
     */
    private static final int CALLBACKS = 0;
    private static final int SCREEN = 1;
    private static final int ACTIVITY = 2;
    private static final int MAP = 3;

    public final int hostKind;
    public final Object host;

    /**
     * The host must match hostKind, because the callbacks cast it without checking; for example,
     * kind 2 with a host that is not a MainActivity throws ClassCastException at the first page
     * start.
     */
    public ForwardingWebClient(Object host, int hostKind) {
        super();
        this.hostKind = hostKind;
        this.host = host;
    }

    /**
     * Shortcut that fixes the kind to CALLBACKS, so the cast to CarSettingsCallbacks always
     * matches.
     */
    public ForwardingWebClient(CarSettingsCallbacks callbacks) {
        super();
        hostKind = CALLBACKS;
        host = callbacks;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only CALLBACKS, ACTIVITY and MAP act here; SCREEN and unknown kinds get the base
        // behaviour.
        switch (hostKind) {
            case CALLBACKS:
                ((CarSettingsCallbacks) host).onPageStarted(url);
                break;
            case ACTIVITY: {
                MainActivity activity = (MainActivity) host;
                // The history is told about every page start, but the visible controls change only
                // in web browser mode.
                activity.urlHistory.onPageStarted(url);
                if (activity.webBrowserMode) {
                    activity.addressField.setText(url);
                    activity.loadingBar.setVisibility(View.VISIBLE);
                    activity.loadingLabel.setVisibility(View.VISIBLE);
                    // The status panel is made visible by onReceivedError in browser mode, so
                    // hiding it here clears an earlier error once a new load begins.
                    activity.statusPanel.setVisibility(View.GONE);
                    activity.updateNavigationButtons();
                }
                break;
            }
            case MAP: {
                MapsPanelView panel = (MapsPanelView) host;
                // A new page abandons state tied to the previous one: guidance is reset if active,
                // and the posted collapse and location-timeout callbacks are removed so they
                // cannot fire against the new page.
                if (panel.guidanceActive) panel.resetGuidance();
                panel.dismissCounter++;
                panel.requestCounter++;
                panel.removeCallbacks(panel.collapseRunnable);
                panel.updatePanelState(-1);
                panel.locationCounter++;
                // Location flags and the attempt count are cleared, so the new page starts with no
                // location work pending.
                panel.locationPending = false;
                panel.locationAttempts = 0;
                panel.scriptPending = false;
                panel.searchCounter++;
                panel.removeCallbacks(panel.locationTimeout);
                panel.navigating = true;
                panel.removeScrollOverlay();
                panel.listeners.update(url);
                panel.dismissGeoPrompt(false);
                // The reverse of onPageFinished and the error callbacks: hide any earlier error
                // and show progress until the load ends or fails.
                panel.errorView.setVisibility(View.GONE);
                panel.progressBar.setVisibility(View.VISIBLE);
                panel.resetSearchOverlay();
                break;
            }
            default:
                super.onPageStarted(view, url, favicon);
                break;
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // For CALLBACKS the base method runs before the host hears of the URL; SCREEN, ACTIVITY
        // and unknown kinds get only the base behaviour.
        switch (hostKind) {
            case CALLBACKS:
                super.doUpdateVisitedHistory(view, url, isReload);
                ((CarSettingsCallbacks) host).onUrlChanged(url);
                break;
            case MAP: {
                MapsPanelView panel = (MapsPanelView) host;
                // Listeners see every history entry, but only some URLs are stored.
                panel.listeners.update(url);
                // Stored only when the URL passes isGoogleHttpsUrl and its path starts with
                // "/maps"; for example, a path of "/maps/place/x" is saved, while "/search" is
                // not.
                if (MapsPanelView.isGoogleHttpsUrl(url)
                        && Uri.parse(url).getPath().startsWith("/maps")) {
                    // apply() queues the preference write without blocking the UI thread.
                    panel.prefs.edit().putString("maps_last_url", url).apply();
                }
                break;
            }
            default:
                super.doUpdateVisitedHistory(view, url, isReload);
                break;
        }
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        switch (hostKind) {
            case CALLBACKS:
                ((CarSettingsCallbacks) host).onPageFinished(url);
                return;
            case SCREEN: {
                WebPlaybackController screen = (WebPlaybackController) host;
                // Once the controller is released, nothing further runs for this page.
                if (screen.released) return;
                PlayerControls.prepareWebView(view);
                // The script is guarded by a window flag, so repeat page finishes only rerun the
                // installed routine. The first run adds a style that hides ad containers, then
                // defines a routine that clicks a visible skip or close button whose text matches.
                // If no listed selector matches while an ad is showing, it scans all buttons, and
                // failing that seeks the video to its end. It schedules that routine every 700 ms
                // and runs it once.
                view.evaluateJavascript("(() => {\n  if (window.__carViewCleanupInstalled) {\n    if (window.__carViewCleanupTimer) {\n      clearInterval(window.__carViewCleanupTimer);\n      window.__carViewCleanupTimer = null;\n    }\n    window.__carViewCleanupRun?.();\n    return;\n  }\n  window.__carViewCleanupInstalled = true;\n\n  const hidden = [\n    '.ytp-ad-overlay-container',\n    '.ytp-ad-player-overlay',\n    'ytd-display-ad-renderer',\n    'ytm-companion-ad-renderer',\n    'ytd-promoted-sparkles-web-renderer',\n    'ytd-action-companion-ad-renderer',\n    '#player-ads'\n  ];\n  const style = document.createElement('style');\n  style.id = 'carview-page-cleanup';\n  style.textContent = hidden.join(',') + '{display:none!important}';\n  (document.head || document.documentElement).appendChild(style);\n\n  const isVisible = element => {\n    if (!element) return false;\n    const box = element.getBoundingClientRect();\n    return box.width > 0 && box.height > 0;\n  };\n  const stripAccents = value => {\n    try {\n      return value.normalize('NFD')\n        .replace(new RegExp('[' + String.fromCharCode(0x0300) + '-'\n          + String.fromCharCode(0x036f) + ']', 'g'), '');\n    } catch (ignored) {\n      return value;\n    }\n  };\n  const normalizedText = element => [\n    element?.innerText,\n    element?.textContent,\n    element?.getAttribute?.('aria-label'),\n    element?.getAttribute?.('title')\n  ].filter(Boolean).join(' ').toLowerCase();\n  const looksLikeSkipButton = element => {\n    const label = normalizedText(element);\n    const asciiLabel = stripAccents(label);\n    return label.includes('skip') || asciiLabel.includes('bo qua');\n  };\n  const clickIfVisible = element => {\n    if (!isVisible(element)) return false;\n    try {\n      element.click();\n      return true;\n    } catch (ignored) {\n      return false;\n    }\n  };\n  const finishShowingAd = () => {\n    const player = document.querySelector('.ad-showing,.ad-interrupting');\n    const video = document.querySelector('video');\n    if (!player || !video) return false;\n\n    const duration = Number(video.duration);\n    if (Number.isFinite(duration) && duration > 0) {\n      video.currentTime = duration;\n      return true;\n    }\n\n    if (video.seekable && video.seekable.length > 0) {\n      video.currentTime = video.seekable.end(video.seekable.length - 1);\n      return true;\n    }\n    return false;\n  };\n\n  window.__carViewCleanupRun = () => {\n    const selectors = [\n      '.ytp-ad-skip-button',\n      '.ytp-ad-skip-button-modern',\n      '.ytp-skip-ad-button',\n      '.ytp-ad-overlay-close-button',\n      '.ytp-ad-overlay-close-container button'\n    ];\n\n    for (const selector of selectors) {\n      const buttons = document.querySelectorAll(selector);\n      for (const button of buttons) {\n        if (looksLikeSkipButton(button) && clickIfVisible(button)) return;\n      }\n    }\n\n    // YouTube pages contain many unrelated buttons. Only perform the broad,\n    // text-based fallback scan while the player actually reports an active ad.\n    if (!document.querySelector('.ad-showing,.ad-interrupting')) return;\n    const buttons = document.querySelectorAll('button,[role=\"button\"]');\n    for (const button of buttons) {\n      if (looksLikeSkipButton(button) && clickIfVisible(button)) return;\n    }\n\n    finishShowingAd();\n  };\n\n  window.__carViewAdSkipTimer = setInterval(window.__carViewCleanupRun, 700);\n  window.__carViewCleanupRun();\n})();\n",
                        null);
                // A value of -1 means no seek. The pending position is used only when it was set
                // (>= 0) and pendingUrl equals this URL, and it is consumed so a later finish of
                // the same page does not seek again. For example, 90000 with a matching URL seeks
                // to 90000; a value of 0 is consumed, but the > 0 check skips the seek.
                long selectedOffset = -1L;
                if (screen.pendingPosition >= 0L && Preconditions2.areEqual(screen.pendingUrl, url)) {
                    selectedOffset = screen.pendingPosition;
                    screen.pendingPosition = -1L;
                    screen.pendingUrl = null;
                }
                if (selectedOffset > 0L) {
                    PlayerControls.seekVideo(view, selectedOffset);
                }
                view.postDelayed(new ActionListener2(this, 13), 500L);
                return;
            }
            case ACTIVITY: {
                MainActivity activity = (MainActivity) host;
                // The script runs on every finish, but the remaining steps run only when url is
                // still the WebView's current URL, so a finish for a page the view has already
                // moved past is ignored.
                activity.pageController.runScript();
                if (Objects.equals(view.getUrl(), url)) {
                    activity.urlHistory.scrollToPlayer();
                    activity.bookmarkStore.save(url);
                    // Cookies are persisted on each completed main page load.
                    CookieManager.getInstance().flush();
                    if (activity.webBrowserMode) {
                        activity.addressField.setText(url);
                        activity.loadingLabel.setVisibility(View.GONE);
                        // The bar is hidden only at full progress; below 100 it stays visible.
                        if (activity.loadingBar.getProgress() >= 100) {
                            activity.loadingBar.setVisibility(View.GONE);
                        }
                        activity.updateNavigationButtons();
                    }
                }
                return;
            }
            case MAP:
            default: {
                final MapsPanelView panel = (MapsPanelView) host;
                // Destroyed panels and URLs that fail isGoogleHttpsUrl stop here, leaving the
                // panel state untouched.
                if (panel.destroyed || !MapsPanelView.isGoogleHttpsUrl(url)) return;
                panel.progressBar.setVisibility(View.GONE);
                panel.navigating = false;
                panel.updateLocationScript(false);
                panel.webView.evaluateJavascript(MapsPanelView.MAPS_ORIGIN, null);
                if (panel.guidance != null) panel.guidance.injectFocusScript();
                // While locating, a changed user location collapses the panel, and otherwise a
                // guidance update is requested if the listeners hold no current URL. The location
                // poller is posted in both cases.
                if (panel.locating) {
                    if (panel.userLocationChanged) {
                        panel.collapsePanel();
                    } else if (panel.listeners.current == null) {
                        panel.requestGuidanceUpdate();
                    }
                    panel.post(panel.locationPoller);
                }
                return;
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures are ignored for every host kind that acts here; only a main-frame
        // error changes the UI.
        switch (hostKind) {
            case CALLBACKS:
                if (request.isForMainFrame()) ((CarSettingsCallbacks) host).onMainFrameError();
                break;
            case ACTIVITY: {
                MainActivity activity = (MainActivity) host;
                if (activity.webBrowserMode && request.isForMainFrame()) {
                    activity.loadingLabel.setVisibility(View.GONE);
                    activity.loadingBar.setVisibility(View.GONE);
                    // Stays shown until the next onPageStarted hides it again.
                    activity.statusPanel.setVisibility(View.VISIBLE);
                }
                break;
            }
            case MAP:
                if (request.isForMainFrame()) {
                    MapsPanelView panel = (MapsPanelView) host;
                    panel.navigating = false;
                    panel.progressBar.setVisibility(View.GONE);
                    panel.errorView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.onReceivedError(view, request, error);
                break;
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        switch (hostKind) {
            case MAP:
                // Only main-frame responses of 400 or above count; for example, a 404 shows the
                // error view, while a 304 does nothing.
                if (request.isForMainFrame() && response.getStatusCode() >= 400) {
                    MapsPanelView panel = (MapsPanelView) host;
                    panel.navigating = false;
                    panel.progressBar.setVisibility(View.GONE);
                    panel.errorView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.onReceivedHttpError(view, request, response);
                break;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A return value of true stops the WebView from loading the request.
        switch (hostKind) {
            case CALLBACKS:
                // Returning true stops the WebView from loading the URL. BrowserHelper.isNotWebScheme
                // decides.
                return BrowserHelper.isNotWebScheme(request);
            case ACTIVITY:
                // The browser activity uses the same scheme check as CALLBACKS.
                return BrowserHelper.isNotWebScheme(request);
            case MAP: {
                String url = request.getUrl().toString();
                // Any URL that fails isGoogleHttpsUrl is blocked. An allowed main-frame navigation
                // started by a user gesture first cancels guidance, then loads normally.
                boolean handled = !MapsPanelView.isGoogleHttpsUrl(url);
                if (!handled && request.isForMainFrame() && request.hasGesture()) {
                    ((MapsPanelView) host).cancelGuidance();
                }
                return handled;
            }
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
