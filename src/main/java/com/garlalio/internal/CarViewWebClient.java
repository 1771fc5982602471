package com.garlalio.internal;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

public final class CarViewWebClient extends WebViewClient {
    // Selects which set of callbacks this client runs (0 or 1).
    public final int mode;
    public final BrowserController browser;

    public CarViewWebClient(BrowserController controller, int mode) {
        this.mode = mode;
        this.browser = controller;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return this.mode == 0 ? BrowserHelper.isNotWebScheme(request) : BrowserHelper.isNotWebScheme(request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.mode != 1) {
            super.onPageStarted(view, url, favicon);
            return;
        }
        BrowserController controller = this.browser;
        controller.webViewHelper.ready = false;
        controller.urlTracker.onPageStarted(url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (this.mode == 0) {
            BrowserController controller = this.browser;
            if (!controller.transitioning) {
                PageInputBridge inputListener = controller.youtubeViewHelper;
                if (inputListener != null) inputListener.scheduleInjection();
                String lastUrl = this.browser.state.browserPrefs.getString("last_url", "");
                BrowserController2 state = this.browser.state;
                String pageUrl;
                if (url == null) {
                    pageUrl = "https://m.youtube.com/";
                } else {
                    pageUrl = url;
                }
                state.playableUrl = pageUrl;
                controller.pendingUrl = pageUrl;

                if (state.active) {
                    this.browser.state.browserPrefs.edit().putString("last_url", this.browser.state.playableUrl).apply();
                }
                PlayerControls.prepareWebView(view);
                PlayerControls.setControlsEnabled(view, !this.browser.state.projectionActive);
                view.evaluateJavascript("(() => {\n  if (window.__carViewCleanupInstalled) {\n    if (window.__carViewCleanupTimer) {\n      clearInterval(window.__carViewCleanupTimer);\n      window.__carViewCleanupTimer = null;\n    }\n    window.__carViewCleanupRun?.();\n    return;\n  }\n  window.__carViewCleanupInstalled = true;\n\n  const hidden = [\n    '.ytp-ad-overlay-container',\n    '.ytp-ad-player-overlay',\n    'ytd-display-ad-renderer',\n    'ytm-companion-ad-renderer',\n    'ytd-promoted-sparkles-web-renderer',\n    'ytd-action-companion-ad-renderer',\n    '#player-ads'\n  ];\n  const style = document.createElement('style');\n  style.id = 'carview-page-cleanup';\n  style.textContent = hidden.join(',') + '{display:none!important}';\n  (document.head || document.documentElement).appendChild(style);\n\n  const isVisible = element => {\n    if (!element) return false;\n    const box = element.getBoundingClientRect();\n    return box.width > 0 && box.height > 0;\n  };\n  const stripAccents = value => {\n    try {\n      return value.normalize('NFD')\n        .replace(new RegExp('[' + String.fromCharCode(0x0300) + '-'\n          + String.fromCharCode(0x036f) + ']', 'g'), '');\n    } catch (ignored) {\n      return value;\n    }\n  };\n  const normalizedText = element => [\n    element?.innerText,\n    element?.textContent,\n    element?.getAttribute?.('aria-label'),\n    element?.getAttribute?.('title')\n  ].filter(Boolean).join(' ').toLowerCase();\n  const looksLikeSkipButton = element => {\n    const label = normalizedText(element);\n    const asciiLabel = stripAccents(label);\n    return label.includes('skip') || asciiLabel.includes('bo qua');\n  };\n  const clickIfVisible = element => {\n    if (!isVisible(element)) return false;\n    try {\n      element.click();\n      return true;\n    } catch (ignored) {\n      return false;\n    }\n  };\n  const finishShowingAd = () => {\n    const player = document.querySelector('.ad-showing,.ad-interrupting');\n    const video = document.querySelector('video');\n    if (!player || !video) return false;\n\n    const duration = Number(video.duration);\n    if (Number.isFinite(duration) && duration > 0) {\n      video.currentTime = duration;\n      return true;\n    }\n\n    if (video.seekable && video.seekable.length > 0) {\n      video.currentTime = video.seekable.end(video.seekable.length - 1);\n      return true;\n    }\n    return false;\n  };\n\n  window.__carViewCleanupRun = () => {\n    const selectors = [\n      '.ytp-ad-skip-button',\n      '.ytp-ad-skip-button-modern',\n      '.ytp-skip-ad-button',\n      '.ytp-ad-overlay-close-button',\n      '.ytp-ad-overlay-close-container button'\n    ];\n\n    for (const selector of selectors) {\n      const buttons = document.querySelectorAll(selector);\n      for (const button of buttons) {\n        if (looksLikeSkipButton(button) && clickIfVisible(button)) return;\n      }\n    }\n\n    // YouTube pages contain many unrelated buttons. Only perform the broad,\n    // text-based fallback scan while the player actually reports an active ad.\n    if (!document.querySelector('.ad-showing,.ad-interrupting')) return;\n    const buttons = document.querySelectorAll('button,[role=\"button\"]');\n    for (const button of buttons) {\n      if (looksLikeSkipButton(button) && clickIfVisible(button)) return;\n    }\n\n    finishShowingAd();\n  };\n\n  window.__carViewAdSkipTimer = setInterval(window.__carViewCleanupRun, 700);\n  window.__carViewCleanupRun();\n})();\n", null);
                PlayerControls.runScript(view, "var v=document.querySelector('video');if(v){if(window.__carViewEnsureAudible){window.__carViewEnsureAudible(v);}else{v.defaultMuted=false;v.muted=false;if(v.volume<=0.01)v.volume=1;}}");
                this.browser.syncFullscreenRecovery();
                KeyUtils.setVideoFit(this.browser.youtubeView, this.browser.state.displayMode);
                view.postDelayed(new WebViewTask(this, view, 0), 1000L);
                view.postDelayed(new WebViewTask(this, view, 1), 800L);

                if (this.browser.state.carMode) {
                    PlayerControls.pauseVideo(view);
                } else {
                    if (this.browser.state.active) {
                        this.browser.state.getClass();
                    }
                    if (!this.browser.handlePendingLoad(view, this.browser.state.playableUrl)) {
                        BrowserController2 current = this.browser.state;
                        if (current.active && current.hasPlayableUrl && Preconditions2.videoIdOf(current.playableUrl) != null) {
                            current.hasPlayableUrl = false;
                            int resumeCount = current.resumeCount;
                            long projectedPosition = current.browserPrefs.getLong("last_projected_playable_position", 0L);
                            view.postDelayed(new DelayedWebTask(this.browser, resumeCount, current.lastSyncGeneration, url, projectedPosition, true, 1), 500L);
                        } else if (Objects.equals(lastUrl, this.browser.state.playableUrl)) {
                            long position = this.browser.state.browserPrefs.getLong("last_position", 0L);
                            if (position > 0L) {
                                PlayerControls.seekVideo(view, position);
                            }
                        }
                    }

                    BrowserController2 settings = this.browser.state;
                    if (!CarViewPrefs.isVoiceAutoPlayFirstResult(settings.context)) {
                        settings.keepUrl = false;
                    } else if (settings.keepUrl) {
                        View youtubeView = this.browser.youtubeView;
                        if (youtubeView != null) {
                            youtubeView.postDelayed(new ControllerTask(this.browser, 14), 900L);
                        }
                    }
                    if (!this.browser.state.keepUrl) {
                        if (this.browser.state.deferredAction != null) {
                            this.browser.state.deferredAction.run();
                        }
                    }
                }
            }
            return;
        }
        BrowserController controller = this.browser;
        if (controller.transitioning) return;
        if (Objects.equals(view.getUrl(), url)) {
            controller.webViewHelper.scheduleInjection();
            controller.webNavigator.runScript();
            controller.urlTracker.scrollToPlayer();
            controller.urlStore.save(url);
            if (controller.state.carMode) {
                controller.state.pendingCarUrl = url;
            }
            CookieManager.getInstance().flush();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (this.mode != 0) {
            super.onReceivedError(view, request, error);
            return;
        }
        if (request.isForMainFrame()) {
            this.browser.state.getClass();
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (this.mode == 0) {
            super.doUpdateVisitedHistory(view, url, isReload);
            BrowserController controller = this.browser;
            if (!controller.transitioning && controller.youtubeView == view && Preconditions2.isTrackedUrl(url)) {
                BrowserController2 state = controller.state;
                String previousUrl = state.playableUrl;
                state.playableUrl = url;
                if (state.deferredAction != null) state.deferredAction.run();

                if (!state.active) {
                    PlayerControls.pauseVideo(view);
                    state.fullscreenActive = false;
                    state.fullscreenCallback.setPlaying(false);
                    return;
                }

                if (!Preconditions2.isPlayableUrl(url)) {
                    controller.fullscreenPending = true;
                    controller.fullscreenEpoch++;
                    if (controller.customView != null) controller.exitCustomView();
                    PlayerControls.stopPlayback(view);
                    state.fullscreenActive = false;
                    state.fullscreenCallback.setPlaying(false);
                    return;
                }

                if (CarViewPrefs.isYoutubeAutoFullscreenCar(controller.state.context) && !Preconditions2.isSameVideo(previousUrl, url)) {
                    controller.resetAutoFullscreen();
                    controller.syncFullscreenRecovery();
                    controller.scheduleRefresh();
                }
            }
            return;
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }
}
