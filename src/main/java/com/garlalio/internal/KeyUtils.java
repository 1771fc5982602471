/*
 * Collects static helpers for a WebView-based video screen, coroutine context and channel
 * plumbing, a Tink-style XChaCha20-Poly1305 key format, and a canonical CBOR decoder. The WebView
 * helpers inject JavaScript that shares state through window.__carView* globals.
 * applyFullscreenScripts defines the fullscreen target helper and window.__carViewEnterFullscreen,
 * which the activation guard and the manual request scripts later use. setVideoFit and
 * setAutoFullscreenSuppressed change flags that those scripts read when they run. The key code is
 * symmetric: serializeParameters and serializeKey mirror parseParameters and parseKey under one
 * type URL, with serializeVariant and parseVariant as the shared mapping. parseCborValue recurses
 * once per nested item and calls checkMinimalEncoding so that only shortest-form headers are
 * accepted.
 */
package com.garlalio.internal;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garlalio.youtube.LauncherPairingService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.TreeMap;

public abstract class KeyUtils {
    /**
     * Uptime in milliseconds of the last synthetic activation that injectActivationGuard let
     * through. It starts at 0, so the first call goes ahead once the device has been up for three
     * seconds. It is a plain static shared by every caller.
     */
    public static long lastActivationMillis;
    /**
     * Heights offered as quality choices. Apart from "auto", each string has a matching case in
     * setVideoQuality, which turns it into a player quality name.
     */
    public static final String[] QUALITY_HEIGHTS = new String[] { "auto", "144", "240", "360", "480", "720", "1080", "1440" };
    /**
     * Sentinel that normalizeResult returns for a zero count. handleElementContext recognises it
     * by identity and returns at once when it sees it.
     */
    public static final NamedVariant NO_THREAD_ELEMENTS = new NamedVariant("NO_THREAD_ELEMENTS", 5);
    /**
     * Fold operation that foldLastValue runs from 0 to produce the count normalizeResult falls
     * back on when it is given null.
     */
    public static final ContextFolder ELEMENT_NO_SOURCE = new ContextFolder(6);
    /**
     * Fold operation that handleElementContext runs only for a state that is neither the sentinel
     * nor an IntegerContext.
     */
    public static final ContextFolder ELEMENT_NO_NAME = new ContextFolder(7);
    /**
     * Fold operation that normalizeResult runs with a fresh IntegerContext as the initial value.
     */
    public static final ContextFolder ELEMENT_NO_TYPE = new ContextFolder(8);
    /**
     * These four registration objects are assigned in the static block below: a serializer bound
     * to the parameters class, a serializer bound to the key class, and two parsers keyed by the
     * XChaCha20Poly1305Key type URL that parseKey and parseParameters also check.
     */
    public static final PrivateKeyEntry PARAMETERS_SERIALIZER;
    public static final NamedReference KEY_TYPE_URL_HOLDER;
    public static final TypeHandlerBinding KEY_SERIALIZER;
    public static final NamedDescriptor KEY_PARSER;

    static {
        // The parameter pair is built with constructor argument 24 and the key pair with 25 on the
        // same handler classes. Keep each pair's argument in step with the class it is bound to.
        final MultiTypeKeyHandler parametersSerializeFunction = new MultiTypeKeyHandler(24);
        PARAMETERS_SERIALIZER = new PrivateKeyEntry(XChaCha20Poly1305Parameters.class, parametersSerializeFunction);
        final KeyParserFactory parametersParseFunction = new KeyParserFactory(24);
        KEY_TYPE_URL_HOLDER = new NamedReference("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key", parametersParseFunction);
        final MultiTypeKeyHandler keySerializeFunction = new MultiTypeKeyHandler(25);
        KEY_SERIALIZER = new TypeHandlerBinding(XChaCha20Poly1305Key.class, keySerializeFunction);
        final KeyParserFactory keyParseFunction = new KeyParserFactory(25);
        KEY_PARSER = new NamedDescriptor("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key", keyParseFunction);
    }

    /**
     * Turns a count, or null, into the state that handleElementContext accepts. Null is replaced
     * by the fold count. A zero count gives the sentinel. Any other Integer is used to build an
     * IntegerContext, which is then folded over the context.
     */
    public static final Object normalizeResult(final CoroutineContext context, final Object countOrElement) {
        Object value = countOrElement;
        if (countOrElement == null) {
            // A null argument means the caller did not count yet, so the count comes from folding
            // the context now.
            value = foldLastValue(context);
        }
        // Integer.valueOf(0) returns the cached boxed zero, so this identity test matches a zero
        // produced by autoboxing or valueOf.
        if (value == Integer.valueOf(0)) return KeyUtils.NO_THREAD_ELEMENTS;
        // A non-Integer value goes to throwClassCast. The null after it is returned only if that
        // call returns normally.
        if (!(value instanceof Integer)) {
            Tracker.throwClassCast();
            return null;
        }
        final Number count = (Number) value;
        // The count and the context build the IntegerContext, which is the initial value of the
        // fold with ELEMENT_NO_TYPE. The fold's result is what this method returns.
        final IntegerContext fold = new IntegerContext(count.intValue(), context);
        return context.fold(fold, ELEMENT_NO_TYPE);
    }

    public static final void handleElementContext(final CoroutineContext context, final Object state) {
        // The sentinel from normalizeResult means the count was zero, so nothing has to be
        // restored.
        if (state == KeyUtils.NO_THREAD_ELEMENTS) return;
        if (!(state instanceof IntegerContext)) {
            // An unexpected state type is still folded with ELEMENT_NO_NAME before throwClassCast
            // is reached.
            context.fold(null, ELEMENT_NO_NAME);
            Tracker.throwClassCast();
            return;
        }
        final ContextElement[] elements = ((IntegerContext) state).elements;
        int i = elements.length - 1;
        if (i >= 0) {
            final ContextElement element = elements[i];
            throw null;
        }
    }

    /**
     * When the list at offset is not mutable, it must be a MutableObjectArrayList, because the cast
     * relies on it.
     */
    public static final RandomAccessList getOrCreateList(final Object message, final long offset) {
        // Reads the list field straight out of message at a raw field offset, so offset must
        // belong to a list field of that object's class.
        RandomAccessList list = (RandomAccessList) UnsafeAccess.getObject(message, offset);
        if (!((CheckedMutableList) list).mutable) {
            final MutableObjectArrayList mutated = (MutableObjectArrayList) list;
            final int size = mutated.size;
            // Start at ten elements, otherwise double the current size.
            list = mutated.copyPrefix(size == 0 ? 10 : size + size);
            // The enlarged copy is stored back at the same offset, so the next call finds a
            // mutable list and returns it without copying. For example, an immutable list of 4
            // asks copyPrefix for 8 and an empty one for 10.
            UnsafeAccess.putObject(message, offset, list);
        }
        return list;
    }

    /**
     * Builds one Bundle per EventRecord, in list order, holding its type under "event_type" and
     * its timestamp under "event_timestamp". An empty list gives an empty result. An item that is
     * not an EventRecord fails the cast with ClassCastException.
     */
    public static final ArrayList toEventBundles(final ArrayList list) {
        final ArrayList bundles = new ArrayList<>();
        final int size = list.size();
        int i = 0;
        while (i < size) {
            final Object item = list.get(i);
            i++;
            final EventRecord event = (EventRecord) item;
            final BaseBundle bundle = new Bundle();
            bundle.putInt("event_type", event.eventType);
            bundle.putLong("event_timestamp", event.eventTimestamp);
            bundles.add(bundle);
        }
        return bundles;
    }

    /**
     * Returns the last value actually reached when stepping from start towards end, which is end
     * minus the gap left by the step. When the range is already empty in the step's direction, or
     * start equals end, it returns end. For example, (0, 10, 3) gives 9, (1, 10, 3) gives 10, and
     * (10, 0, -3) gives 1.
     */
    public static final int getProgressionLastElement(final int start, final int end, final int step) {
        if (step > 0) {
            if (start < end) {
                // Java's % keeps the sign of the dividend, so each remainder is moved into
                // 0..step-1. For example, -7 % 3 is -1 and becomes 2.
                final int endMod = end % step;
                final int endRemainder = ((endMod < 0) ? (endMod + step) : endMod);
                final int startMod = start % step;
                final int difference = (endRemainder - ((startMod < 0) ? (startMod + step) : startMod)) % step;
                // Trace of (0, 10, 3): the end remainder is 1 and the start remainder is 0, so the
                // difference is 1 and the result is 10 - 1 = 9, the last of 0, 3, 6, 9.
                return end - ((difference < 0) ? (difference + step) : difference);
            }
        }
        else {
            // Reached for step 0 only. It reports "Step is zero." and returns 0 if the reporter
            // returns.
            if (step >= 0) {
                ErrorReporter.report("Step is zero.");
                return 0;
            }
            if (start > end) {
                // For a negative step the same remainder arithmetic runs on the absolute step, but
                // the gap is added to end. Trace of (10, 0, -3): abs is 3, the start remainder is
                // 1 and the end remainder is 0, so the result is 0 + 1 = 1.
                final int abs = -step;
                final int startMod = start % abs;
                final int startRemainder = ((startMod < 0) ? (startMod + abs) : startMod);
                final int endMod = end % abs;
                final int difference = (startRemainder - ((endMod < 0) ? (endMod + abs) : endMod)) % abs;
                final int remainder = (difference < 0) ? (difference + abs) : difference;
                return (remainder + end);
            }
        }
        // Covers start >= end with a positive step and start <= end with a negative one.
        return end;
    }

    public static final String identityHashHex(final Object value) {
        // Uses the identity hash, so an overridden hashCode has no effect. A null value hashes to
        // 0 and gives "0".
        final int identityHashCode = System.identityHashCode(value);
        return Integer.toHexString(identityHashCode);
    }

    // Headset hook, media play and pause, and the media keys 85 to 90.
    public static boolean isTypeCodeAllowed(final int type) {
        // Any code outside the listed values, including 0 and negative codes, returns false.
        if (type != 79 && type != 126 && type != 127) {
            switch (type) {
                case 85:
                case 86:
                case 87:
                case 88:
                case 89:
                case 90:
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * Builds a display string that cannot fail. A ContinuationImpl supplies its own toString. Any
     * other continuation is rendered as its toString plus "@" plus its identity hash in hex, or as
     * its class name plus the hash if building that string throws.
     */
    public static final String toSafeString(final Continuation2 continuation) {
        if (continuation instanceof ContinuationImpl) {
            return ((ContinuationImpl) continuation).toString();
        }
        Object result;
        try {
            // The concatenation calls the continuation's own toString, which may throw. The
            // throwable is wrapped so that exceptionOrNull can select the fallback below.
            result = continuation + "@" + identityHashHex(continuation);
        }
        catch (final Throwable t) {
            result = new FailureResult(t);
        }
        return (String) (ResultSupport.exceptionOrNull(result) != null
                ? continuation.getClass().getName() + "@" + identityHashHex(continuation) : result);
    }

    /**
     * Folds the whole context from the initial value 0 with ELEMENT_NO_SOURCE. normalizeResult
     * uses this when it is given null.
     */
    public static final Object foldLastValue(final CoroutineContext context) {
        return context.fold(0, ELEMENT_NO_SOURCE);
    }

    /**
     * Injects two scripts into the page. The first installs a double-tap fullscreen toggle once
     * and redefines the fullscreen target helper on every call. The second stores autoFullscreen
     * and withControls and then either tears down or sets up automatic fullscreen for playing
     * videos. Calling it again with new flags updates the page without adding duplicate listeners.
     */
    public static void applyFullscreenScripts(final WebView view, final boolean autoFullscreen, final boolean withControls) {
        if (view == null) return;
        // A double tap counts only when each tap lasts at most 300 ms and moves at most 16 px, and
        // the second tap starts within 300 ms and 48 px of the first on the same visible, loaded
        // video. Taps on buttons, links, form fields and sliders are ignored, and so are taps
        // during the synthetic or manual activation windows. Leaving fullscreen this way sets the
        // suppressed flag so that automatic fullscreen does not re-enter at once.
        final String doubleTapScript = "(() => {\n  window.__carViewFullscreenTarget = video => {\n    if (!window.__carViewFullscreenWithControls) return video;\n    // Mobile controls are siblings of the video player; retain their outer container.\n    return video.closest('#player-container-id') ||\n      video.closest('.html5-video-player') || video;\n  };\n  if (window.__carViewDoubleTapFullscreen) return;\n  window.__carViewDoubleTapFullscreen = true;\n  let down = null, previous = null;\n  const reset = () => { down = null; previous = null; };\n  document.addEventListener('touchstart', event => {\n    if (event.touches.length !== 1 ||\n        Date.now() <= (window.__carViewSyntheticActivationUntil || 0) ||\n        Date.now() <= (window.__carViewManualFullscreenUntil || 0)) {\n      reset(); return;\n    }\n    const target = event.target;\n    if (!target.closest || target.closest('button,a,input,textarea,select,[role=\"button\"],[role=\"slider\"]')) {\n      reset(); return;\n    }\n    const point = event.touches[0];\n    const video = [...document.querySelectorAll('video')].find(video => {\n      const box = video.getBoundingClientRect();\n      return video.readyState > 0 && box.width > 0 && box.height > 0 &&\n        point.clientX >= box.left && point.clientX <= box.right &&\n        point.clientY >= box.top && point.clientY <= box.bottom;\n    });\n    if (!video) { reset(); return; }\n    down = {x: point.clientX, y: point.clientY, at: Date.now(), video};\n    // Consume both ends of the second tap so YouTube cannot start a held 2x press.\n    if (previous && previous.video === video && down.at - previous.at <= 300 &&\n        Math.hypot(down.x - previous.x, down.y - previous.y) <= 48) {\n      event.preventDefault();\n      event.stopImmediatePropagation();\n    }\n  }, {capture: true, passive: false});\n  document.addEventListener('touchmove', event => {\n    if (!down) return;\n    const point = event.touches[0];\n    if (event.touches.length !== 1 ||\n        Math.hypot(point.clientX - down.x, point.clientY - down.y) > 16) reset();\n  }, {capture: true, passive: true});\n  document.addEventListener('touchcancel', reset, true);\n  document.addEventListener('touchend', event => {\n    if (!down || event.touches.length) { reset(); return; }\n    const tap = down;\n    down = null;\n    const point = event.changedTouches[0];\n    if (!point || Date.now() - tap.at > 300 ||\n        Math.hypot(point.clientX - tap.x, point.clientY - tap.y) > 16) {\n      reset(); return;\n    }\n    const doubleTap = previous && previous.video === tap.video &&\n      tap.at - previous.at <= 300 &&\n      Math.hypot(tap.x - previous.x, tap.y - previous.y) <= 48;\n    previous = doubleTap ? null : tap;\n    if (!doubleTap) return;\n    event.preventDefault();\n    event.stopImmediatePropagation();\n    const fullscreen = document.fullscreenElement || document.webkitFullscreenElement;\n    window.__carViewAutoFullscreenSuppressed = !!fullscreen;\n    try {\n      const target = window.__carViewFullscreenTarget(tap.video);\n      const request = fullscreen\n        ? (document.exitFullscreen || document.webkitExitFullscreen)?.call(document)\n        : (target.requestFullscreen || target.webkitRequestFullscreen)?.call(target);\n      if (request && request.catch) request.catch(() => {});\n    } catch (ignored) {}\n  }, {capture: true, passive: false});\n})()\n";
        // This script is sent first because enterFullscreen in the second script calls the
        // __carViewFullscreenTarget helper that it defines.
        view.evaluateJavascript(doubleTapScript, null);
        final StringBuilder sb = new StringBuilder();
        // The Java booleans are appended as the literals true or false. Each video gets object-fit
        // from __carViewVideoFitMode and one "playing" listener, guarded by a data attribute.
        // Fullscreen is requested 150 ms after playback starts, with a pending flag so that
        // repeated events schedule only one request. With autoFullscreen false, the observer and
        // any old interval timer are removed and the script stops.
        final StringBuilder sb2 = sb.append("(() => {\n  window.__carViewAutoFullscreenCar = ").append(autoFullscreen).append(";\n  window.__carViewFullscreenWithControls = ").append(withControls).append(";\n  if (typeof window.__carViewAutoFullscreenSuppressed !== 'boolean') {\n    window.__carViewAutoFullscreenSuppressed = false;\n  }\n  if (typeof window.__carViewVideoFitMode !== 'string') {\n    window.__carViewVideoFitMode = 'contain';\n  }\n  function fullscreenActive() {\n    return !!(document.fullscreenElement || document.webkitFullscreenElement);\n  }\n  function enterFullscreen(video) {\n    if (!window.__carViewAutoFullscreenCar ||\n        window.__carViewAutoFullscreenSuppressed ||\n        fullscreenActive() ||\n        !video ||\n        video.readyState === 0) return;\n    try {\n      const target = window.__carViewFullscreenTarget(video);\n      if (window.__carViewFullscreenRecoveryEnabled === false) {\n        if (target.requestFullscreen) target.requestFullscreen();\n        else if (target.webkitRequestFullscreen) target.webkitRequestFullscreen();\n      } else {\n        const request = (target.requestFullscreen ||\n          target.webkitRequestFullscreen)?.call(target);\n        if (request && request.catch) request.catch(() => {});\n      }\n    } catch (ignored) {}\n  }\n  window.__carViewEnterFullscreen = enterFullscreen;\n  function scheduleFullscreen(video) {\n    if (!window.__carViewAutoFullscreenCar ||\n        window.__carViewAutoFullscreenSuppressed ||\n        !video || fullscreenActive() || video.__carViewFullscreenPending) return;\n    video.__carViewFullscreenPending = true;\n    setTimeout(() => {\n      video.__carViewFullscreenPending = false;\n      enterFullscreen(video);\n    }, 150);\n  }\n  function attach(video) {\n    if (!video) return;\n    video.style.setProperty('object-fit',\n      window.__carViewVideoFitMode || 'contain', 'important');\n    if (video.dataset.carViewAaFullscreen !== 'true') {\n      video.dataset.carViewAaFullscreen = 'true';\n      video.addEventListener('playing', () => scheduleFullscreen(video));\n    }\n    if (!video.paused && !video.ended) {\n      scheduleFullscreen(video);\n    }\n  }\n  if (!window.__carViewAutoFullscreenCar) {\n    if (window.__carViewAutoFullscreenObserver) {\n      window.__carViewAutoFullscreenObserver.disconnect();\n      window.__carViewAutoFullscreenObserver = null;\n    }\n    if (window.__carViewAutoFullscreenTimer) {\n      clearInterval(window.__carViewAutoFullscreenTimer);\n      window.__carViewAutoFullscreenTimer = null;\n    }\n    return;\n  }\n  // The video listener plus the mutation observer are enough for both an\n  // existing player and YouTube's SPA replacements. Remove the old fallback\n  // scan if this script is applied over an already-open page.\n  if (window.__carViewAutoFullscreenTimer) {\n    clearInterval(window.__carViewAutoFullscreenTimer);\n    window.__carViewAutoFullscreenTimer = null;\n  }\n  document.querySelectorAll('video').forEach(attach);\n  if (!window.__carViewAutoFullscreenObserver) {\n    window.__carViewAutoFullscreenObserver = new MutationObserver(mutations => {\n      for (const mutation of mutations) {\n        for (const node of mutation.addedNodes) {\n          if (!node || node.nodeType !== 1) continue;\n          if (node.tagName === 'VIDEO') {\n            attach(node);\n          } else if (typeof node.querySelectorAll === 'function') {\n            node.querySelectorAll('video').forEach(attach);\n          }\n        }\n      }\n    });\n    window.__carViewAutoFullscreenObserver.observe(\n      document.documentElement || document.body,\n      {childList: true, subtree: true});\n  }\n})()\n");
        view.evaluateJavascript(sb2.toString(), null);
    }

    public static ChannelImpl createChannel(final int capacity, BufferOverflow onBufferOverflow, final int flags) {
        final BufferOverflow suspend = BufferOverflow.SUSPEND;
        // Bit 2 of flags forces SUSPEND, whatever overflow mode was passed.
        if ((flags & 2) != 0) {
            onBufferOverflow = suspend;
        }
        // Chooses a channel by capacity. Here -2 picks the default buffer size, -1 is the
        // conflated case named in the error below, 0 is an unbuffered channel, and
        // Integer.MAX_VALUE is unbounded. Any other capacity is a fixed buffer of that size.
        if (capacity != -2) {
            if (capacity != -1) {
                if (capacity != 0) {
                    if (capacity != Integer.MAX_VALUE) {
                        // With SUSPEND, a fixed capacity such as 8 gives ChannelImpl(8). Any other
                        // overflow mode gives ConflatedChannel(8, mode).
                        if (onBufferOverflow == suspend) {
                            return new ChannelImpl(capacity);
                        }
                        return new ConflatedChannel(capacity, onBufferOverflow);
                    }
                    return new ChannelImpl(Integer.MAX_VALUE);
                }
                if (onBufferOverflow == suspend) {
                    return new ChannelImpl(0);
                }
                // A zero capacity with a dropping overflow mode still needs a slot to drop into,
                // so it becomes a one-element ConflatedChannel.
                return new ConflatedChannel(1, onBufferOverflow);
            }
            if (onBufferOverflow == suspend) {
                // The conflated case maps to a single slot that keeps the newest value by dropping
                // the oldest.
                final BufferOverflow overflow = BufferOverflow.DROP_OLDEST;
                return new ConflatedChannel(1, overflow);
            }
            // Reports the error and returns null if the reporter returns.
            ErrorReporter.report("CONFLATED capacity cannot be used with non-default onBufferOverflow");
            return null;
        }
        if (onBufferOverflow == suspend) {
            final Object emptyValue = ChannelImpl.EMPTY_VALUE;
            ChannelDefaults.INSTANCE.getClass();
            final int defaultBuffer = ChannelDefaults.DEFAULT_BUFFER;
            // The default case reads DEFAULT_BUFFER after touching ChannelDefaults.INSTANCE, so
            // that object is loaded before the field is read.
            return new ChannelImpl(defaultBuffer);
        }
        // A default capacity with a non-suspending overflow mode is given a single slot.
        return new ConflatedChannel(1, onBufferOverflow);
    }

    public static void dispatchTap(final WebView view, final long downTime, final float x, final float y) {
        // Action 0 is ACTION_DOWN and action 1 is ACTION_UP. Both events share the down time, and
        // the up event is stamped 60 ms later at the same point, so the pair reads as a short tap.
        final MotionEvent down = MotionEvent.obtain(downTime, downTime, 0, x, y, 0);
        final MotionEvent up = MotionEvent.obtain(downTime, downTime + 60L, 1, x, y, 0);
        // Touchscreen source
        down.setSource(4098);
        up.setSource(4098);
        // Any exception from dispatch is swallowed so that a failed tap does not reach the caller.
        try {
            view.dispatchTouchEvent(down);
            view.dispatchTouchEvent(up);
        } catch (Exception ignored) {
        } finally {
            // Both events are recycled in finally, so they are returned to the pool on every path.
            down.recycle();
            up.recycle();
        }
    }

    /**
     * Opens a 750 ms window in the page during which touches and clicks are consumed and turned
     * into a fullscreen request for the playing video. It then hands TapResultCallback a tap point
     * for after the script has been evaluated. It does nothing for a null or not-yet-measured
     * view, or within three seconds of the last run.
     */
    public static void injectActivationGuard(final WebView i) {
        if (i == null) return;
        final WebView webView = i;
        final int width = webView.getWidth();
        final int height = webView.getHeight();
        // A view with zero width or height has not been laid out, so there is no tap point.
        // Returning here leaves the throttle timestamp unchanged.
        if (width <= 0) return;
        if (height <= 0) return;
        final long uptimeMillis = SystemClock.uptimeMillis();
        final long lastActivationMillis = KeyUtils.lastActivationMillis;
        // At most one synthetic activation every three seconds.
        if (uptimeMillis - lastActivationMillis < 3000) return;
        // The timestamp is stored before the script runs, so even a failed injection counts toward
        // the throttle. For example, a run at 10000 ms blocks calls until 13000 ms.
        KeyUtils.lastActivationMillis = uptimeMillis;
        // Each run renews the 750 ms window, but the capturing listeners are added only once. When
        // recovery is enabled, only touchend and click request fullscreen, because touch release
        // grants activation. When recovery is disabled, touchend passes through unconsumed. The
        // script also sets flags that mark playback as expected for 2500 ms.
        final CharSequence charSequence = "(() => {\n  window.__carViewSyntheticActivationUntil = Date.now() + 750;\n  if (window.__carViewSyntheticActivationGuard) return;\n  window.__carViewSyntheticActivationGuard = true;\n  const guard = event => {\n    if (Date.now() > (window.__carViewSyntheticActivationUntil || 0)) return;\n    if (window.__carViewFullscreenRecoveryEnabled === false && event.type === 'touchend') return;\n    event.preventDefault();\n    event.stopImmediatePropagation();\n    // Touchscreens grant activation on release. Requesting at\n    // touchstart races Chromium and may leave no later attempt.\n    if (window.__carViewFullscreenRecoveryEnabled !== false\n        && event.type !== 'touchend' && event.type !== 'click') return;\n    const video = document.querySelector('video');\n    if (!video || video.paused || video.ended || video.readyState === 0) return;\n    window.__carViewPlaybackExpected = true;\n    window.__carViewFullscreenTransitionUntil = Date.now() + 2500;\n    if (window.__carViewEnterFullscreen) {\n      window.__carViewEnterFullscreen(video);\n    }\n  };\n  ['touchstart', 'pointerdown', 'mousedown', 'touchend', 'click'].forEach(type => {\n    document.addEventListener(type, guard, {capture: true, passive: false});\n  });\n})()\n";
        // The tap point is the horizontal centre at one third of the height. For example, a 1080
        // by 600 view gives (540, 200).
        final TapResultCallback callback = new TapResultCallback(webView, uptimeMillis, (float) width / 2.0f, ((float) height) / 3.0f);
        webView.evaluateJavascript((String) charSequence, callback);
    }

    /**
     * Reads the simple_mode flag that setSimpleMode writes in the private "launcher_connection"
     * preferences. It defaults to false when the flag was never set.
     */
    public static boolean isSimpleMode(final Context context) {
        final String prefsName = "launcher_connection";
        final int mode = 0;
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, mode);
        final String key = "simple_mode";
        final boolean value = prefs.getBoolean(key, false);
        return value;
    }

    /**
     * Prepares the page so that the next user touch or click within 750 ms sends the chosen video
     * to fullscreen. It picks the video under the given point, or any visible video when x or y is
     * negative. The script returns true or false to ManualFullscreenCallback depending on whether
     * a video was found.
     */
    public static void requestManualFullscreen(final WebView i, final float x, final float y) {
        if (i == null) return;
        final WebView webView = i;
        if (webView.getWidth() <= 0) return;
        if (webView.getHeight() <= 0) return;
        final int width = webView.getWidth();
        final int height = webView.getHeight();
        // The placeholders are replaced with view pixels and view size, and the script scales the
        // point to CSS pixels. For example, x 540 in a 1080-wide view with innerWidth 360 becomes
        // 180. Setting __carViewSyntheticActivationUntil to 0 closes the automatic guard's window,
        // so it cannot consume this request. The stored video is cleared on first use, so one
        // window yields at most one fullscreen request. That request also clears the
        // auto-fullscreen suppression.
        final String script = "(() => {\n  const x = %X% * innerWidth / %WIDTH%;\n  const y = %Y% * innerHeight / %HEIGHT%;\n  const video = [...document.querySelectorAll('video')].find(video => {\n    const box = video.getBoundingClientRect();\n    return video.readyState > 0 && box.width > 0 && box.height > 0 &&\n      box.right > 0 && box.bottom > 0 && box.left < innerWidth && box.top < innerHeight &&\n      ((x < 0 || y < 0) || (x >= box.left && x <= box.right &&\n        y >= box.top && y <= box.bottom));\n  });\n  if (!video) return false;\n  window.__carViewManualFullscreenVideo = video;\n  window.__carViewManualFullscreenUntil = Date.now() + 750;\n  // This user request must not be consumed by the automatic activation guard.\n  window.__carViewSyntheticActivationUntil = 0;\n  if (window.__carViewManualFullscreenGuard) return true;\n  window.__carViewManualFullscreenGuard = true;\n  const guard = event => {\n    if (Date.now() > (window.__carViewManualFullscreenUntil || 0)) return;\n    event.preventDefault();\n    event.stopImmediatePropagation();\n    // Touch release grants user activation, including for a paused video.\n    if (event.type !== 'touchend' && event.type !== 'click') return;\n    const video = window.__carViewManualFullscreenVideo;\n    if (!video || !video.isConnected) return;\n    window.__carViewManualFullscreenVideo = null;\n    window.__carViewAutoFullscreenSuppressed = false;\n    try {\n      const target = window.__carViewFullscreenTarget\n        ? window.__carViewFullscreenTarget(video) : video;\n      const request = (target.requestFullscreen ||\n        target.webkitRequestFullscreen)?.call(target);\n      if (request && request.catch) request.catch(() => {});\n    } catch (ignored) {}\n  };\n  ['touchstart', 'pointerdown', 'mousedown', 'touchend', 'click'].forEach(type => {\n    document.addEventListener(type, guard, {capture: true, passive: false});\n  });\n  return true;\n})()\n"
                .replace("%X%", Float.toString(x)).replace("%Y%", Float.toString(y))
                .replace("%WIDTH%", Integer.toString(width)).replace("%HEIGHT%", Integer.toString(height));
        // The callback gets the same point and size that were written into the script.
        final ManualFullscreenCallback callback = new ManualFullscreenCallback(webView, x, width, y, height);
        webView.evaluateJavascript(script, callback);
    }

    /**
     * Rebuilds a key from its serialized form. The type URL must match, the key proto must have
     * version 0, and the output prefix type picks the variant. The key bytes and the id
     * requirement are passed to XChaCha20Poly1305Key.create.
     */
    public static XChaCha20Poly1305Key parseKey(final TokenVerifier serialization) throws GeneralSecurityException {
        if (serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
            try {
                final ByteString2 serialized = serialization.value;
                final EmptyMapHolder emptyRegistry = EmptyMapHolder.INSTANCE;
                final int defaultLimit = ProtoDefaults.defaultLimit;
                final ProtoKeyFormat keyFormat = ProtoKeyFormat.parseFrom(serialized, EmptyMapHolder.INSTANCE);
                // Any nonzero version is rejected before the key bytes are read.
                if (keyFormat.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                final KeyVariant variant = parseVariant(serialization.outputPrefixType);
                final byte[] keyBytes = keyFormat.getEncodedParams().toByteArray();
                return XChaCha20Poly1305Key.create(variant, new DetailInfo(KeyVariant.of(keyBytes), 12), serialization.idRequirement);
            } catch (ParseIOException ex) {
                // A proto that cannot be parsed becomes a security error, and null is returned
                // only if the thrower returns.
                ErrorThrower.throwSecurityError("Parsing XChaCha20Poly1305Key failed");
                return null;
            }
        }
        // A key serialized under another type URL is reported here instead of being parsed.
        ErrorReporter.report("Wrong type URL in call to XChaCha20Poly1305ProtoSerialization.parseKey");
        return null;
    }

    public static XChaCha20Poly1305Parameters parseParameters(final EncryptedAccountStore serialization) throws GeneralSecurityException {
        // In this serialization, secondary holds the type URL, primary holds the proto bytes and
        // context holds the output prefix type.
        final String typeUrl = (String) serialization.secondary;
        if (typeUrl.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
            final ProtoParams params;
            try {
                final ByteString2 bytes = (ByteString2) serialization.primary;
                final EmptyMapHolder emptyRegistry = EmptyMapHolder.INSTANCE;
                final int defaultLimit = ProtoDefaults.defaultLimit;
                params = ProtoParams.parseFrom(bytes, EmptyMapHolder.INSTANCE);
            } catch (ParseIOException ex) {
                // The parse failure is kept as the cause of the GeneralSecurityException.
                throw new GeneralSecurityException("Parsing XChaCha20Poly1305Parameters failed: ", ex);
            }
            if (params.getVersion() == 0) {
                // Only version 0 parameters reach this point, and their only setting is the
                // variant taken from the output prefix type.
                final KeyVariant variant = parseVariant((OutputPrefixType) serialization.context);
                return new XChaCha20Poly1305Parameters(variant);
            }
            ErrorThrower.throwSecurityError("Only version 0 parameters are accepted");
            return null;
        }
        ErrorReporter.report("Wrong type URL in call to XChaCha20Poly1305ProtoSerialization.parseParameters: ".concat(String.valueOf(typeUrl)));
        return null;
    }

    public static KeyVariant parseVariant(final OutputPrefixType o) throws GeneralSecurityException {
        if (o == OutputPrefixType.TINK) return KeyVariant.TINK;
        // LEGACY and CRUNCHY both parse to CRUNCHY, and serializeVariant writes CRUNCHY as LEGACY,
        // so these two mappings have to change together.
        if (o == OutputPrefixType.LEGACY || o == OutputPrefixType.CRUNCHY) return KeyVariant.CRUNCHY;
        // RAW maps to NO_PREFIX. Any other value, including null, throws with the value's string
        // form in the message.
        if (o != OutputPrefixType.RAW) {
            throw new GeneralSecurityException("Unable to parse OutputPrefixType: ".concat(String.valueOf(o)));
        }
        return KeyVariant.NO_PREFIX;
    }

    /**
     * Sets the page flag that enterFullscreen and scheduleFullscreen check before any automatic
     * fullscreen. A double-tap exit sets the flag to true and a manual request clears it. A null
     * view does nothing.
     */
    public static void setAutoFullscreenSuppressed(final WebView i, final boolean suppressed) {
        final WebView webView = i;
        if (webView == null) return;
        final CharSequence charSequence = "window.__carViewAutoFullscreenSuppressed=" + suppressed;
        webView.evaluateJavascript((String) charSequence, (ValueCallback) null);
    }

    public static void setSimpleMode(final Context context, final boolean enabled) {
        final SharedPreferences prefs = context.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE);
        final String key = "simple_mode";
        final SharedPreferences.Editor editor = prefs.edit().putBoolean(key, enabled);
        // apply writes asynchronously, so isSimpleMode in the same process sees the new value at
        // once while the disk write finishes later.
        editor.apply();
        // Turning simple mode off only stores the flag and does not restart anything.
        if (!enabled) return;
        final JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // Enabling simple mode cancels the scheduled job with id 7304 and stops
        // LauncherPairingService.
        jobScheduler.cancel(7304);
        final Intent serviceIntent = new Intent(context, LauncherPairingService.class);
        context.stopService(serviceIntent);
    }

    /**
     * Mode 1 maps to cover, mode 2 to fill, and any other value to contain. The script stores the
     * choice in __carViewVideoFitMode so that videos attached later by the fullscreen script use
     * it. It also keeps one style element, found by its id, so repeated calls replace its rule
     * rather than adding new elements.
     */
    public static void setVideoFit(final WebView i, final int mode) {
        if (i == null) return;
        final String javascript = "((fit) => {\n  window.__carViewVideoFitMode = fit;\n  const styleId = 'carview-video-fit-style';\n  let style = document.getElementById(styleId);\n  if (!style) {\n    style = document.createElement('style');\n    style.id = styleId;\n    (document.head || document.documentElement).appendChild(style);\n  }\n  style.textContent = 'video{object-fit:' + fit + '!important}';\n  document.querySelectorAll('video').forEach(video => {\n    video.style.setProperty('object-fit', fit, 'important');\n  });\n})(\"%s\")\n".replace("%s", (mode == 1) ? "cover" : ((mode == 2) ? "fill" : "contain"));
        i.evaluateJavascript(javascript, (ValueCallback) null);
    }

    public static void setVideoQuality(final WebView webView, final String s) {
        if (webView == null || s == null) return;
        final int length = s.length();
        int index = 0;
        // The loop only checks for a non-whitespace code point. A null, empty or all-whitespace
        // string sends nothing, and the first non-whitespace character applies the whole string
        // once.
        while (index < length) {
            final int codePoint = s.codePointAt(index);
            // Only a value with some non-whitespace content is applied.
            if (!Character.isWhitespace(codePoint)) {
                int qualityIndex = 0;
                // The whole original string is matched. Values outside the listed heights,
                // including "auto", map to -1 and then to "auto".
                switch (s) {
                    case "144":
                        qualityIndex = 0;
                        break;
                    case "240":
                        qualityIndex = 1;
                        break;
                    case "360":
                        qualityIndex = 2;
                        break;
                    case "480":
                        qualityIndex = 3;
                        break;
                    case "720":
                        qualityIndex = 4;
                        break;
                    case "1080":
                        qualityIndex = 5;
                        break;
                    case "1440":
                        qualityIndex = 6;
                        break;
                    default:
                        qualityIndex = -1;
                        break;
                }

                String playbackQuality = null;
                switch (qualityIndex) {
                    case 0:
                        playbackQuality = "tiny";
                        break;
                    case 1:
                        playbackQuality = "small";
                        break;
                    case 2:
                        playbackQuality = "medium";
                        break;
                    case 3:
                        playbackQuality = "large";
                        break;
                    case 4:
                        playbackQuality = "hd720";
                        break;
                    case 5:
                        playbackQuality = "hd1080";
                        break;
                    case 6:
                        playbackQuality = "hd1440";
                        break;
                    default:
                        playbackQuality = "auto";
                        break;
                }

                // The script sets the quality on each distinct player element it finds, through
                // both setPlaybackQualityRange and setPlaybackQuality when they exist. It retries
                // for attempts 0 to 8, waiting 500 ms after a success and 250 ms otherwise, so a
                // player that loads late is still caught.
                final CharSequence qualityScript = "((quality) => {\n  function players() {\n    const selectors = [\n      '#movie_player', '.html5-video-player',\n      'ytd-player #movie_player', 'ytm-player #movie_player'\n    ];\n    const result = [];\n    selectors.forEach(selector => {\n      const player = document.querySelector(selector);\n      if (player && result.indexOf(player) < 0) result.push(player);\n    });\n    return result;\n  }\n  function apply(attempt) {\n    let applied = false;\n    players().forEach(player => {\n      try {\n        if (typeof player.setPlaybackQualityRange === 'function') {\n          if (quality === 'auto') player.setPlaybackQualityRange('auto');\n          else player.setPlaybackQualityRange(quality, quality);\n          applied = true;\n        }\n      } catch (ignored) {}\n      try {\n        if (typeof player.setPlaybackQuality === 'function') {\n          player.setPlaybackQuality(quality);\n          applied = true;\n        }\n      } catch (ignored) {}\n    });\n    if (attempt < 8) {\n      setTimeout(() => apply(attempt + 1), applied ? 500 : 250);\n    }\n  }\n  apply(0);\n})(";
                final StringBuilder builder = new StringBuilder();
                // The quality name is wrapped in double quotes to close the call's argument list.
                // Every value it can hold is a fixed constant from the switch above.
                builder.append(qualityScript).append('\"').append(playbackQuality).append('\"').append(')').append('\n');
                final String script = builder.toString();
                webView.evaluateJavascript(script, (ValueCallback) null);
                return;
            }
            index += Character.charCount(codePoint);
        }
    }

    public static EncryptedAccountStore serializeParameters(final XChaCha20Poly1305Parameters parameters) throws GeneralSecurityException {
        final String typeUrl = "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
        final OutputPrefixType outputPrefixType = serializeVariant(parameters.variant);
        // The parameters proto carries no fields here, so the default instance's bytes, which are
        // version 0, are enough for parseParameters to accept them again.
        final ByteString2 emptyParams = ProtoParams.getDefaultInstance().toByteString();
        return EncryptedAccountStore.create(typeUrl, outputPrefixType, emptyParams);
    }

    public static OutputPrefixType serializeVariant(final KeyVariant variant) throws GeneralSecurityException {
        if (variant.equals(KeyVariant.TINK)) return OutputPrefixType.TINK;
        // CRUNCHY is written as LEGACY. parseVariant maps both back to CRUNCHY, so a round trip
        // preserves the variant.
        if (variant.equals(KeyVariant.CRUNCHY)) return OutputPrefixType.LEGACY;
        // Any variant other than the three known ones throws with its name in the message.
        if (!variant.equals(KeyVariant.NO_PREFIX)) {
            throw new GeneralSecurityException("Unable to serialize variant: ".concat(variant.name));
        }
        return OutputPrefixType.RAW;
    }

    public static TokenVerifier serializeKey(final XChaCha20Poly1305Key key) throws GeneralSecurityException {
        final String typeUrl = "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
        final MessageBuilder builder = ProtoKeyFormat.newBuilder();
        // The raw key bytes are copied into a ByteString and stored as the proto's params field.
        // parseKey reads that field back through getEncodedParams.
        final byte[] bytes = ((KeyVariant) key.keyBytes.value).getBytes();
        final ArrayBytes keyBytes = ByteString2.copyFrom(0, bytes.length, bytes);
        // copyOnWrite runs before the setter writes to builder.instance directly, so the builder
        // owns a private message instance when it is changed.
        builder.copyOnWrite();
        ProtoKeyFormat.setParams((ProtoKeyFormat) builder.instance, keyBytes);
        final ByteString2 serializedKeyFormat = ((ProtoKeyFormat) builder.build()).toByteString();
        final OutputPrefixType outputPrefixType = serializeVariant(key.parameters.variant);
        // The key is marked symmetric and keeps its id requirement, with the prefix type from
        // serializeVariant, so parseKey can rebuild the same variant and id.
        return TokenVerifier.create(typeUrl, serializedKeyFormat, KeyPrefixType.SYMMETRIC, outputPrefixType, key.idRequirement);
    }

    // MurmurHash3 mixing step.
    public static int hashInt(final int i) {
        // Multiplies by the first mixing constant, with int wrap-around on overflow, rotates left
        // by 15 using a pair of shifts, then multiplies by the second constant. An input of 0 maps
        // to 0.
        final int mixed = -862048943 * i;
        final int rotated = (mixed << 15) | (mixed >>> 17);
        return 461845907 * rotated;
    }

    public static int getGearheadState(final Context context) {
        // Returns 1 when the package is installed and enabled, 0 when it is installed but
        // disabled, and -1 when the package manager cannot find it.
        try {
            final PackageManager packageManager = context.getPackageManager();
            final String packageName = "com.google.android.projection.gearhead";
            final int flags = 512;
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, flags);
            return applicationInfo.enabled ? 1 : 0;
        }
        catch (final PackageManager.NameNotFoundException ignored) {
            return -1;
        }
    }

    /**
     * Decodes one CBOR item and its nested items by recursion, building arrays, maps, booleans,
     * integers, byte strings and text. The input must be in canonical form: map keys strictly
     * ascending, no duplicates, and lengths and values in their shortest header form. IOException
     * and RuntimeException during decoding are rethrown as CborDecodeException.
     */
    public static final ProtoMessage3 parseCborValue(final ByteStreamReader reader) throws CborDecodeException {
        final CborHeader header;
        try {
            header = reader.readHeader();
        } catch (IOException e) {
            throw new CborDecodeException(e);
        }
        // A null header means the stream held no item at all, which is rejected instead of
        // returning a value.
        if (header == null) {
            throw new CborDecodeException("Parser being asked to parse an empty input stream");
        }
        try {
            final byte additionalInfo = header.additionalInfo;
            final byte majorType = header.majorType;
            int i = 0;
            // Major types are held in the top three bits, compared as signed bytes.
            if (majorType == -128) {
                // Major type 4 (array) sits in the top three bits as 0x80, which is -128 as a
                // signed byte. Maps are 0xA0 (-96), tags 0xC0 (-64) and simple values 0xE0 (-32),
                // while integers, negative integers, bytes and text are 0, 32, 64 and 96.
                final long length = reader.readArrayLength();
                // Arrays and maps are capped at 1000 entries before anything is allocated, so a
                // huge declared length fails early.
                if (length > 1000L) {
                    throw new CborDecodeException("Parser being asked to read a large CBOR array");
                }
                checkMinimalEncoding(length, additionalInfo);
                final ProtoMessage3[] items = new ProtoMessage3[(int) length];
                for (; i < length; i++) {
                    // Each element is decoded by a recursive call that reads the next item from
                    // the same reader.
                    items[i] = parseCborValue(reader);
                }
                final java.util.List list = ImmutableList.copyOf(items);
                return new CborArray(list);
            }
            if (majorType == -96) {
                final long size = reader.readMapLength();
                if (size > 1000L) {
                    throw new CborDecodeException("Parser being asked to read a large CBOR map");
                }
                checkMinimalEncoding(size, additionalInfo);
                final int count = (int) size;
                final ObjectPair[] entries = new ObjectPair[count];
                ProtoMessage3 previousKey = null;
                int index = 0;
                while (index < size) {
                    final ProtoMessage3 currentKey = parseCborValue(reader);
                    // Each key must compare greater than the one before it. Equal or descending
                    // keys, such as 2 followed by 2, are rejected as non-canonical.
                    if (previousKey != null && currentKey.compareTo(previousKey) <= 0) {
                        final String previous = previousKey.toString();
                        final String current = currentKey.toString();
                        throw new OutOfSpaceException("Keys in CBOR Map not in strictly ascending natural order:\nPrevious key: " + previous
                                + "\nCurrent key: " + current);
                    }
                    final ProtoMessage3 value = parseCborValue(reader);
                    entries[index] = new ObjectPair(currentKey, value);
                    index++;
                    previousKey = currentKey;
                }
                // The ordered pairs are copied into a TreeMap, with a second check against
                // duplicate keys, and exposed as an unmodifiable sorted map.
                final TreeMap map = new TreeMap<>();
                for (; i < count; i++) {
                    final ObjectPair entry = entries[i];
                    final ProtoMessage3 key = (ProtoMessage3) entry.first;
                    if (map.containsKey(key)) {
                        throw new OutOfSpaceException("Attempted to add duplicate key to canonical CBOR Map.");
                    }
                    map.put((ProtoMessage3) entry.first, (ProtoMessage3) entry.second);
                }
                return new CborMap(java.util.Collections.unmodifiableSortedMap(map));
            }
            if (majorType == -64) {
                throw new CborDecodeException("Tags are currently unsupported");
            }
            if (majorType == -32) {
                // Major type 7 is decoded only as a boolean.
                final boolean value = reader.readBoolean();
                return new BooleanTag(value);
            }
            if (majorType == 0 || majorType == 32) {
                final long value = reader.readInteger();
                // A negative CBOR integer -1-n carries n in its header, so ~value recovers n for
                // the check. For example, -300 gives 299.
                checkMinimalEncoding(value > 0L ? value : ~value, additionalInfo);
                return new CborInteger(value);
            }
            if (majorType == 64) {
                // expectMajorType is called with the same type already seen in the header before
                // the payload bytes are read.
                reader.expectMajorType((byte) 64);
                final byte[] bytes = reader.readBytes();
                final int length = bytes.length;
                checkMinimalEncoding(length, additionalInfo);
                final ByteString2 sequence = ByteString2.copyFrom(0, length, bytes);
                return new CborBytes(sequence);
            }
            if (majorType == 96) {
                reader.expectMajorType((byte) 96);
                final byte[] bytes = reader.readBytes();
                final Charset charset = StandardCharsets.UTF_8;
                // The bytes are decoded as UTF-8, and the String constructor replaces malformed
                // sequences instead of throwing.
                final String text = new String(bytes, charset);
                checkMinimalEncoding(bytes.length, additionalInfo);
                return new StringValue(text);
            }
            // The signed byte is shifted back down and masked to show the major type as a number
            // from 0 to 7.
            throw new CborDecodeException("Unidentifiable major type: " + (majorType >> 5 & 7));
        } catch (IOException | RuntimeException e) {
            throw new CborDecodeException(e);
        }
    }

    // Rejects lengths and values that a shorter additional-info form could have held.
    public static final void checkMinimalEncoding(final long value, final byte additionalInfo) throws OutOfSpaceException {
        // Additional info 24, 25, 26 and 27 mean the value follows in 1, 2, 4 or 8 bytes. The
        // value must be too large for every shorter form. Other additional-info values are not
        // checked here.
        switch (additionalInfo) {
            case 24:
                if (value >= 24L) {
                    break;
                }
                // For example, a length of 10 sent with additional info 24 is rejected, because
                // values below 24 fit in the initial byte.
                ErrorThrower.throwInvalidInteger(" after add info could have been represented in 0 additional bytes, but used 1", value);
                return;
            case 25:
                if (value >= 256L) {
                    break;
                }
                // Two extra bytes are only needed from 256 upward, so 300 passes and 200 is
                // rejected.
                ErrorThrower.throwInvalidInteger(" after add info could have been represented in 0-1 additional bytes, but used 2", value);
                return;
            case 26:
                if (value >= 65536L) {
                    break;
                }
                ErrorThrower.throwInvalidInteger(" after add info could have been represented in 0-2 additional bytes, but used 4", value);
                return;
            case 27:
                if (value >= 4294967296L) {
                    break;
                }
                ErrorThrower.throwInvalidInteger(" after add info could have been represented in 0-4 additional bytes, but used 8", value);
                return;
            default:
                break;
        }
    }
}
