/*
 * Loads a JavaScript file from raw resources and runs it in a WebView, exposing this object to
 * page scripts as CarViewWebMedia so they can read its state. The constructor registers that
 * bridge and, when the WebView supports document-start scripts, also installs the script for every
 * origin. setEnabled and notifyResume change the volatile flags and pause counter and then run the
 * script again; the script reads them back through getState and getPauseGeneration. close disables
 * the controller, removes the start script and unregisters the bridge.
 */
package com.garlalio.internal;

import android.content.res.Resources;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

public final class AdController implements AutoCloseable {
  public final WebView webView;
  public final String mediaScript;
  public final FutureHolder scriptHandler;

  /**
   * These flags are volatile because JavascriptInterface methods are called on a WebView
   * background thread, not the thread that sets them.
   */
  public volatile boolean enabled;
  public volatile boolean voiceActive;
  public volatile boolean resumed;
  /**
   * Bumped on every disable and every notifyResume, and returned unchanged by getPauseGeneration.
   */
  public volatile int pauseGeneration;

  public AdController(WebView webView) {
    this.webView = webView;
    mediaScript = loadMediaScript(webView.getResources());
    webView.addJavascriptInterface(this, "CarViewWebMedia");
    FutureHolder handler = null;
    if (CarViewHelpers3.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
      try {
        // The "*" rule applies the script to every origin. A RuntimeException leaves handler null,
        // so scriptHandler stays null and close skips the removal.
        handler = WebViewFeatureCache.addDocumentStartScript(webView, mediaScript, Collections.singleton("*"));
      } catch (RuntimeException error) {
        // Document-start injection is optional.
      }
    }
    scriptHandler = handler;
  }

  public final void setEnabled(boolean enabled) {
    // Returning early on no change means a repeated call does not reset voiceActive or resumed,
    // does not bump pauseGeneration and does not run the script again.
    if (this.enabled == enabled) {
      return;
    }
    this.enabled = enabled;
    voiceActive = false;
    resumed = false;
    if (enabled) {
      webView.onResume();
    } else {
      pauseGeneration++;
    }
    runScript();
  }

  public final void notifyResume() {
    voiceActive = false;
    resumed = false;
    pauseGeneration++;
    runScript();
  }

  @Override
  public final void close() {
    setEnabled(false);
    voiceActive = false;
    FutureHolder handler = scriptHandler;
    if (handler != null) {
      ((ScriptHandlerBoundaryInterface) handler.delegate).remove();
    }
    webView.removeJavascriptInterface("CarViewWebMedia");
  }

  @JavascriptInterface
  public int getPauseGeneration() {
    return pauseGeneration;
  }

  @JavascriptInterface
  public String getState() {
    // The checks run in order, so a disabled controller always reports blocked. For example, when
    // enabled with voiceActive and resumed both true, the result is "voice".
    if (!enabled) {
      return "blocked";
    }
    if (voiceActive) {
      return "voice";
    }
    return resumed ? "resume" : "active";
  }

  public final void runScript() {
    webView.evaluateJavascript(mediaScript, null);
  }

  private static String loadMediaScript(Resources resources) {
    try (InputStream input = resources.openRawResource(R.raw.carview_web_media)) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int read;
      // Copies the resource in 4096-byte chunks until read returns -1, then decodes the whole
      // buffer as UTF-8.
      while ((read = input.read(buffer)) != -1) {
        output.write(buffer, 0, read);
      }
      return new String(output.toByteArray(), StandardCharsets.UTF_8);
    } catch (IOException error) {
      throw new IllegalStateException("Cannot load web media controls", error);
    }
  }
}
