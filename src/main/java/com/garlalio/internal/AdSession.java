/*
 * Adapts a WebView on vtvgo.vn through three injected scripts: one makes the page see a portrait
 * orientation, one shrinks the body, and one scrolls to the video player. The constructor
 * registers the orientation script at document start where supported. onPageStarted sets the
 * initial scale, injects the scripts and posts delayed scroll runnables. close sets closed, which
 * makes scrollToPlayer return early, and removes the registered script.
 */
package com.garlalio.internal;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

// Adapts a WebView for vtvgo.vn pages: reports a portrait orientation to the page,
// scales the page down and scrolls to the video player.
public final class AdSession implements AutoCloseable {

    /**
     * Each host appears bare and with a subdomain wildcard, for both http and https, matching the
     * hosts isVtvgoUri accepts.
     */
    public static final HashSet ALLOWED_ORIGINS = new HashSet<>(Arrays.asList(
        "https://vtvgo.vn",
        "https://*.vtvgo.vn",
        "http://vtvgo.vn",
        "http://*.vtvgo.vn"
    ));

    /**
     * A width of 111.111% and min-height of 111.111vh offset scale(0.9) anchored at the top-left,
     * so the shrunk body still fills the viewport (111.111% × 0.9 ≈ 100%). apply reruns at 300 and
     * 1000 ms in case the page restyles the body, and it does nothing while the body is missing.
     */
    private static final String PAGE_SCALE_SCRIPT =
        "(function() {\n"
      + "  if (!/(^|\\.)vtvgo\\.vn$/i.test(location.hostname)) return;\n"
      + "\n"
      + "  function apply() {\n"
      + "    var body = document.body;\n"
      + "    if (!body) return;\n"
      + "    var root = document.documentElement;\n"
      + "    root.style.setProperty('overflow', 'auto', 'important');\n"
      + "    root.style.removeProperty('zoom');\n"
      + "    body.style.setProperty('overflow', 'auto', 'important');\n"
      + "    body.style.removeProperty('zoom');\n"
      + "    body.style.setProperty('width', '111.111%', 'important');\n"
      + "    body.style.setProperty('min-height', '111.111vh', 'important');\n"
      + "    body.style.setProperty('transform', 'scale(0.9)', 'important');\n"
      + "    body.style.setProperty('transform-origin', '0 0', 'important');\n"
      + "  }\n"
      + "\n"
      + "  apply();\n"
      + "  setTimeout(apply, 300);\n"
      + "  setTimeout(apply, 1000);\n"
      + "})()";

    /**
     * The native matchMedia is kept on window, so a second injection wraps the original rather
     * than its own wrapper. The deferred resize and orientationchange events make page listeners
     * re-read the patched values.
     */
    private static final String LANDSCAPE_VIEWPORT_SCRIPT =
        "(function() {\n"
      + "  if (!/(^|\\.)vtvgo\\.vn$/i.test(location.hostname)) return;\n"
      + "\n"
      + "  function define(obj, prop, value) {\n"
      + "    try {\n"
      + "      Object.defineProperty(obj, prop, {\n"
      + "        configurable: true,\n"
      + "        get: function() { return value; }\n"
      + "      });\n"
      + "    } catch (e) {}\n"
      + "  }\n"
      + "\n"
      + "  function patch() {\n"
      + "    define(window, 'orientation', 0);\n"
      + "    if (screen.orientation) {\n"
      + "      define(screen.orientation, 'type', 'portrait-primary');\n"
      + "      define(screen.orientation, 'angle', 0);\n"
      + "    }\n"
      + "  }\n"
      + "\n"
      + "  var nativeMatchMedia = window.__fermataVtvGoNativeMatchMedia ||\n"
      + "      (window.matchMedia && window.matchMedia.bind(window));\n"
      + "  window.__fermataVtvGoNativeMatchMedia = nativeMatchMedia;\n"
      + "\n"
      + "  if (nativeMatchMedia) {\n"
      + "    window.matchMedia = function(query) {\n"
      + "      var result = nativeMatchMedia(query);\n"
      + "      if (typeof query !== 'string') return result;\n"
      + "      if (/\\(\\s*orientation\\s*:\\s*portrait\\s*\\)/i.test(query)) {\n"
      + "        define(result, 'matches', true);\n"
      + "      } else if (/\\(\\s*orientation\\s*:\\s*landscape\\s*\\)/i.test(query)) {\n"
      + "        define(result, 'matches', false);\n"
      + "      }\n"
      + "      return result;\n"
      + "    };\n"
      + "  }\n"
      + "\n"
      + "  patch();\n"
      + "  setTimeout(function() {\n"
      + "    patch();\n"
      + "    try { window.dispatchEvent(new Event('resize')); } catch (e) {}\n"
      + "    try { window.dispatchEvent(new Event('orientationchange')); } catch (e) {}\n"
      + "  }, 0);\n"
      + "})()";

    /**
     * Targets the nearest player or video ancestor of the first video, else the video itself, else
     * any such element. A missing or zero-size target scrolls to 0, and an offset is clamped so it
     * never goes negative.
     */
    private static final String PLAYER_SCROLL_SCRIPT =
        "(function() {\n"
      + "  if (!/(^|\\.)vtvgo\\.vn$/i.test(location.hostname)) return;\n"
      + "\n"
      + "  function findPlayer() {\n"
      + "    var video = document.querySelector('video');\n"
      + "    if (video) {\n"
      + "      var container = video.closest('[class*=\"player\"],[id*=\"player\"],[class*=\"video\"],[id*=\"video\"]');\n"
      + "      return container || video;\n"
      + "    }\n"
      + "    return document.querySelector('[class*=\"player\"],[id*=\"player\"],[class*=\"video\"],[id*=\"video\"]');\n"
      + "  }\n"
      + "\n"
      + "  var target = findPlayer();\n"
      + "  var top = 0;\n"
      + "  if (target) {\n"
      + "    var rect = target.getBoundingClientRect();\n"
      + "    if ((rect.width > 0) && (rect.height > 0)) {\n"
      + "      top = Math.max(0, window.pageYOffset + rect.top - 8);\n"
      + "    }\n"
      + "  }\n"
      + "\n"
      + "  window.scrollTo(0, top);\n"
      + "  document.documentElement.scrollTop = top;\n"
      + "  if (document.body) document.body.scrollTop = top;\n"
      + "})()";

    public final WebView webView;
    /**
     * Stays null when the view is null, the feature is unsupported or registration throws; close
     * removes the script only when it is set.
     */
    public FutureHolder scriptHandler;
    public boolean scaleApplied;
    public boolean closed;

    public AdSession(WebView view) {
        this.webView = view;
        if (view == null) return;
        if (!CarViewHelpers3.isFeatureSupported("DOCUMENT_START_SCRIPT")) return;
        try {
            // Runs the orientation patch at document start on the allowed origins.
            scriptHandler = WebViewFeatureCache.addDocumentStartScript(view, LANDSCAPE_VIEWPORT_SCRIPT, ALLOWED_ORIGINS);
        } catch (Exception ignored) {
        }
    }

    public final void onPageStarted(String url) {
        // Runs first for every http or https URL, so leaving vtvgo.vn still resets the zoom
        // although the rest returns for other hosts.
        applyInitialScale(url);
        WebView view = this.webView;
        if (view == null || url == null) return;
        Uri uri = Uri.parse(url);
        if (!isVtvgoUri(uri)) return;
        // Reinjected here so the patch also applies when no document-start script was registered.
        view.evaluateJavascript(LANDSCAPE_VIEWPORT_SCRIPT, null);
        view.evaluateJavascript(PAGE_SCALE_SCRIPT, null);
        if (!isVtvgoUri(uri)) return;
        view.evaluateJavascript(PLAYER_SCROLL_SCRIPT, null);
        // Three runnables carry this session with indexes 0 to 2 and their own delays of 250, 350
        // and 900 ms, so posting order does not decide run order.
        view.postDelayed(new ScrollRunnable(this, 1), 350);
        view.postDelayed(new ScrollRunnable(this, 2), 900);
        view.postDelayed(new ScrollRunnable(this, 0), 250);
    }

    public static boolean isVtvgoUri(Uri uri) {
        String host = uri.getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("vtvgo.vn") || host.endsWith(".vtvgo.vn");
    }

    public final void scrollToPlayer() {
        if (closed) return;
        WebView view = this.webView;
        if (view == null) return;
        // Uses the view's current URL, so a scroll after navigating off vtvgo.vn does nothing.
        String pageUrl = view.getUrl();
        if (pageUrl == null || !isVtvgoUri(Uri.parse(pageUrl))) return;
        view.evaluateJavascript(PLAYER_SCROLL_SCRIPT, null);
    }

    @Override
    public final void close() {
        // Set first, so later scrollToPlayer calls return early; the WebView itself stays open.
        closed = true;
        FutureHolder handler = this.scriptHandler;
        if (handler != null) ((ScriptHandlerBoundaryInterface) handler.delegate).remove();
    }

    public final void applyInitialScale(String url) {
        WebView view = this.webView;
        if (view == null || url == null) return;

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Non-web schemes leave the scale and scaleApplied untouched until the next http or https
        // page.
        if (scheme == null
                || (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))) {
            return;
        }

        // Zooms out on vtvgo.vn and restores the default scale when leaving it.
        if (isVtvgoUri(uri)) {
            view.setInitialScale(90);
            view.scrollTo(0, 0);
            scaleApplied = true;
        } else if (scaleApplied) {
            // An initial scale of 0 restores the WebView default; clearing scaleApplied stops this
            // reset from repeating on each non-vtvgo page.
            view.setInitialScale(0);
            scaleApplied = false;
        }
    }
}
