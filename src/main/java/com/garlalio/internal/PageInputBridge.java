/*
 * Passes text between a native text field and form fields inside a WebView. A focus script
 * injected into the page reports each editable field through a JavaScript interface, which posts a
 * dialog task to the main thread. Native edits are then written back into the last focused field,
 * and Enter or an editor action submits it. The ready flag gates writes from native to page, and
 * disposed stops all further work.
 */
package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;

public final class PageInputBridge implements TextWatcher, TextView.OnEditorActionListener {
    public final WebView webView;
    /**
     * When true, the injected script takes focus away from the page field right after reporting
     * it.
     */
    public final boolean blurAfterFocus;
    public final MessageHandler callback;
    /**
     * Checked through isInputActive by updateText and submitText. It is cleared after a submit and
     * on dispose.
     */
    public boolean ready;
    public boolean disposed;
    /**
     * The last text sent to the page. It is used as the submit value when an editor action arrives
     * without a TextView.
     */
    public String lastText = "";
    /**
     * Bound to the main looper, because JavaScript interface calls arrive on a WebView background
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PageInputBridge(final WebView webView, final boolean blurAfterFocus, final MessageHandler callback) {
        this.webView = webView;
        this.callback = callback;
        this.blurAfterFocus = blurAfterFocus;
        // Registering here makes requestInput reachable from pages loaded after this point;
        // dispose removes it again.
        webView.addJavascriptInterface(this, "CarViewPageInput");
    }

    public void scheduleInjection() {
        if (disposed) return;
        final LongPressRunnable runnable = new LongPressRunnable(this, 20);
        webView.postDelayed(runnable, 500);
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        ready = false;
        // Clearing every callback drops any dialog tasks that requestInput has already queued, so
        // none of them run after dispose.
        handler.removeCallbacksAndMessages(null);
        webView.removeJavascriptInterface("CarViewPageInput");
    }

    @JavascriptInterface
    public void requestInput(final String text, final String hint) {
        handler.post(new DialogTask(this, text, hint, 4));
    }

    // Installs a page-wide focus listener that reports editable fields back through the JS interface.
    public void injectFocusScript() {
        if (disposed) return;
        // The Java boolean is formatted into the script as a JS true or false argument. A
        // page-level flag stops a second injection from adding another listener. The listener runs
        // in the capture phase, so it sees focus on every field.
        final String script = String.format(Locale.US, "(function(blur) {\n" +
                "  window.CarViewPageInputElement = window.CarViewPageInputElement || function(e) {\n" +
                "    if (!e || e.disabled || e.readOnly) return false;\n" +
                "    var tag = (e.tagName || '').toLowerCase();\n" +
                "    var type = (e.type || '').toLowerCase();\n" +
                "    var blocked = ['button', 'checkbox', 'color', 'file', 'hidden', 'image',\n" +
                "      'radio', 'range', 'reset', 'submit'].indexOf(type) >= 0;\n" +
                "    return e.isContentEditable || tag === 'textarea'\n" +
                "      || (tag === 'input' && !blocked);\n" +
                "  };\n" +
                "  if (window.CarViewInputAttached) return;\n" +
                "  window.CarViewInputAttached = true;\n" +
                "  document.addEventListener('focusin', function(event) {\n" +
                "    var e = event.target;\n" +
                "    if (!window.CarViewPageInputElement(e)) return;\n" +
                "    window.CarViewLastInput = e;\n" +
                "    var value = e.isContentEditable ? (e.innerText || '') : (e.value || '');\n" +
                "    var hint = e.getAttribute('aria-label') || e.getAttribute('placeholder')\n" +
                "      || e.getAttribute('title') || '';\n" +
                "    CarViewPageInput.requestInput(String(value), String(hint));\n" +
                "    if (blur) setTimeout(function() { try { e.blur(); } catch (ignored) {} }, 0);\n" +
                "  }, true);\n" +
                "})(%s);\n", blurAfterFocus);
        webView.evaluateJavascript(script, null);
    }

    public boolean isInputActive() {
        return ready && !disposed;
    }

    // Writes the text into the last focused page field and optionally submits it.
    public void setPageText(final String text, final boolean submit) {
        if (disposed) return;
        // JSONObject.quote turns the text into a quoted, escaped string literal that the script
        // takes as its first argument. Null text becomes an empty string.
        final String quoted = JSONObject.quote(text == null ? "" : text);
        // The value is set through the native prototype setter when one exists, then input and
        // change events are fired so page scripts see the new value. When submitting, the
        // enclosing form is submitted; without a form, synthetic Enter key events are sent
        // instead.
        final String script = String.format(Locale.US, "(function(text, submit) {\n" +
                "  var e = window.CarViewLastInput || document.activeElement;\n" +
                "  if (!e) return;\n" +
                "  if (e.isContentEditable) {\n" +
                "    e.innerText = text;\n" +
                "  } else {\n" +
                "    var proto = (e.tagName || '').toLowerCase() === 'textarea'\n" +
                "      ? window.HTMLTextAreaElement && HTMLTextAreaElement.prototype\n" +
                "      : window.HTMLInputElement && HTMLInputElement.prototype;\n" +
                "    var descriptor = proto && Object.getOwnPropertyDescriptor(proto, 'value');\n" +
                "    if (descriptor && descriptor.set) descriptor.set.call(e, text);\n" +
                "    else e.value = text;\n" +
                "  }\n" +
                "  try {\n" +
                "    e.dispatchEvent(new InputEvent('input', {\n" +
                "      bubbles: true, data: text, inputType: 'insertText'\n" +
                "    }));\n" +
                "  } catch (ignored) {\n" +
                "    e.dispatchEvent(new Event('input', { bubbles: true }));\n" +
                "  }\n" +
                "  e.dispatchEvent(new Event('change', { bubbles: true, cancelable: true }));\n" +
                "  if (!submit) return;\n" +
                "  var form = e.closest && e.closest('form');\n" +
                "  if (form) {\n" +
                "    if (form.requestSubmit) form.requestSubmit();\n" +
                "    else form.submit();\n" +
                "    return;\n" +
                "  }\n" +
                "  var options = {\n" +
                "    code: 'Enter', key: 'Enter', keyCode: 13, which: 13,\n" +
                "    view: window, bubbles: true, cancelable: true\n" +
                "  };\n" +
                "  e.dispatchEvent(new KeyboardEvent('keydown', options));\n" +
                "  e.dispatchEvent(new KeyboardEvent('keyup', options));\n" +
                "})(%s, %s);\n", quoted, submit);
        webView.evaluateJavascript(script, null);
    }

    public void submitText(final CharSequence text) {
        if (!isInputActive()) return;
        // Null text is stored as an empty string. After the submit, ready is cleared, so later
        // edits are not sent until it is set again.
        lastText = text == null ? "" : text.toString();
        setPageText(lastText, true);
        ready = false;
    }

    public void updateText(final CharSequence text) {
        if (!isInputActive()) return;
        lastText = text == null ? "" : text.toString();
        setPageText(lastText, false);
    }

    @Override
    public void beforeTextChanged(final CharSequence source, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence source, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable source) {
        updateText(source);
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
        // Only the key-up of Enter counts, so one press, which brings both key-down and key-up,
        // triggers a single submit.
        final boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP;
        final boolean imeAction = actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND;
        // Any other action returns false, so the TextView handles it as usual.
        if (!enterKey && !imeAction) return false;
        // Uses lastText when no TextView is passed. The callback runs even when submitText
        // returned early because input was inactive.
        submitText(textView == null ? lastText : textView.getText());
        callback.onOpen(this);
        return true;
    }
}
