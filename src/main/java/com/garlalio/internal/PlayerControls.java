package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.WeakHashMap;

/**
 * The page's player bridge, registered as "CarViewPlayback": the reporter script that
 * injectScripts installs calls onTransfer, onSummary and onState, which are forwarded to the
 * listener on the main thread. The static methods drive the page's video element.
 */
public class PlayerControls {
    /** The command script each web view is still retrying; a newer command replaces it. */
    public static final WeakHashMap<WebView, ScriptTarget> pendingScripts = new WeakHashMap<>();

    // Reports playback on media events and once a second while playing; reports page scrolls as
    // states (-1 up, 0 at the top, 1 down). Installed once per page.
    private static final String REPORTER = "(function(){if(window.__carViewReporter)return;window.__carViewReporter=true;"
            + "window.__carViewEnsureAudible=function(v){v.defaultMuted=false;v.muted=false;if(v.volume<=0.01)v.volume=1;};"
            + "var B=window.CarViewPlayback;if(!B)return;"
            + "function vid(){var v=window.__carViewActiveVideo;if(!v||!v.isConnected)v=document.querySelector('video');return v;}"
            + "function ms(t){return isFinite(t)?Math.round(t*1000):0;}"
            + "function report(){var v=vid();if(!v)return;var playing=!v.paused&&!v.ended;"
            + "B.onTransfer(document.title,location.href,playing,playing&&v.readyState<3,ms(v.currentTime),ms(v.duration));}"
            + "['play','playing','pause','waiting','ended','loadedmetadata','seeked'].forEach(function(e){document.addEventListener(e,report,true);});"
            + "setInterval(function(){var v=vid();if(v&&!v.paused&&!v.ended)B.onSummary(document.title,location.href,ms(v.currentTime),ms(v.duration));},1000);"
            + "var lastY=window.scrollY;window.addEventListener('scroll',function(){var y=window.scrollY;"
            + "B.onState(y<=0?0:(y>lastY?1:-1));lastY=y;},{passive:true});"
            + "document.addEventListener('visibilitychange',function(e){if(window.__carViewBackground)e.stopImmediatePropagation();},true);"
            + "})();";

    private static final String VIDEO = "var v=document.querySelector('video');";

    // With "prefer playlist next" on and a playlist open: goes to the item after the current one
    // among the page's links into that playlist.
    private static final String PLAYLIST_NEXT = "var u=new URL(location.href),l=u.searchParams.get('list'),c=u.searchParams.get('v'),seen=false,n=null;"
            + "if(l)document.querySelectorAll('a[href*=\"list=\"]').forEach(function(a){var h=new URL(a.href,location.href),w=h.searchParams.get('v');"
            + "if(n||!w||h.searchParams.get('list')!==l)return;if(seen&&w!==c)n=h.href;else if(w===c)seen=true;});"
            + "if(n){location.href=n;return 'playing';}";

    public final StatsListener listener;
    public final Handler handler;

    public PlayerControls(StatsListener listener, Context context) {
        this.listener = listener;
        this.handler = new Handler(context.getMainLooper());
    }

    @JavascriptInterface
    public void onTransfer(String title, String url, boolean playing, boolean loading, long positionMs, long durationMs) {
        handler.post(() -> listener.onTransfer(title, url, playing, loading, positionMs, durationMs));
    }

    @JavascriptInterface
    public void onSummary(String title, String url, long positionMs, long durationMs) {
        handler.post(() -> listener.onSummary(title, url, positionMs, durationMs));
    }

    @JavascriptInterface
    public void onState(int state) {
        handler.post(() -> listener.onState(state));
    }

    /** Evaluates a script without a result; a web view already destroyed is skipped. */
    public static void runScript(WebView view, String script) {
        if (view == null) return;
        try {
            view.evaluateJavascript(script, null);
        } catch (RuntimeException ignored) {
            // A destroyed web view throws; nothing is left to drive.
        }
    }

    public static void injectScripts(WebView view) {
        runScript(view, REPORTER);
    }

    /** Per page: the reporter, then the user's playback watchdog and audio settings. */
    public static void prepareWebView(WebView view) {
        injectScripts(view);
        applyWatchdog(view);
        applyAudio(view);
    }

    /** While on, a stalled video that playback is expected from is started again. */
    public static void applyWatchdog(WebView view) {
        if (view == null) return;
        boolean on = view.getContext().getApplicationContext()
                .getSharedPreferences("carview_settings", Context.MODE_PRIVATE)
                .getBoolean("playback_watchdog_enabled", false);
        runScript(view, "(function(){if(window.__carViewWatchdog){clearInterval(window.__carViewWatchdog);window.__carViewWatchdog=null;}"
                + "if(!" + on + ")return;window.__carViewWatchdog=setInterval(function(){" + VIDEO
                + "if(window.__carViewPlaybackExpected===true&&v&&v.paused&&!v.ended)v.play().catch(function(){});},5000);})();");
    }

    /** While effects are on, the video plays through bass and treble shelves and a boost gain; off, all stay flat. */
    public static void applyAudio(WebView view) {
        if (view == null) return;
        SharedPreferences prefs = CarViewPrefs.getCarviewPreferences(view.getContext());
        boolean on = prefs.getBoolean("audio_effects_enabled", false);
        runScript(view, "(function(){window.__carViewAudio=[" + (on ? prefs.getInt("audio_bass_db", 0) : 0) + ","
                + (on ? prefs.getInt("audio_treble_db", 0) : 0) + "," + (on ? prefs.getInt("audio_boost_db", 0) : 0) + "];"
                + "function fx(){" + VIDEO + "var a=window.__carViewAudio;if(!v||(!v.__carViewFx&&!(a[0]||a[1]||a[2])))return;"
                + "if(!v.__carViewFx){var c=new AudioContext(),lo=c.createBiquadFilter(),hi=c.createBiquadFilter(),g=c.createGain();"
                + "lo.type='lowshelf';lo.frequency.value=200;hi.type='highshelf';hi.frequency.value=3000;"
                + "c.createMediaElementSource(v).connect(lo);lo.connect(hi);hi.connect(g);g.connect(c.destination);v.__carViewFx=[lo,hi,g,c];}"
                + "var f=v.__carViewFx;f[0].gain.value=a[0];f[1].gain.value=a[1];f[2].gain.value=Math.pow(10,a[2]/20);"
                + "if(f[3].state==='suspended')f[3].resume();}"
                + "fx();if(!window.__carViewAudioHook){window.__carViewAudioHook=true;document.addEventListener('play',fx,true);}})();");
    }

    public static void playVideo(WebView view) {
        runScript(view, "window.__carViewPlaybackExpected=true;" + VIDEO
                + "if(v){if(window.__carViewEnsureAudible)window.__carViewEnsureAudible(v);var p=v.play();if(p&&p.catch)p.catch(function(){});}");
    }

    public static void pauseVideo(WebView view) {
        runScript(view, "window.__carViewPlaybackExpected=false;" + VIDEO + "if(v)v.pause();");
    }

    /** Pauses, rewinds and drops any command still retrying. */
    public static void stopPlayback(WebView view) {
        pendingScripts.remove(view);
        runScript(view, "window.__carViewPlaybackExpected=false;" + VIDEO + "if(v){v.pause();v.currentTime=0;}");
    }

    public static void seekVideo(WebView view, long positionMs) {
        runScript(view, VIDEO + "if(v)v.currentTime=" + Math.max(0L, positionMs) / 1000.0 + ";");
    }

    public static void seekRelative(WebView view, long seconds) {
        runScript(view, VIDEO + "if(v)v.currentTime=Math.max(0,v.currentTime+(" + seconds + "));");
    }

    /** Suspended, the web view stops its timers and media like a paused activity's. */
    public static void setSuspended(WebView view, boolean suspended) {
        if (view == null) return;
        if (suspended) view.onPause();
        else view.onResume();
    }

    /** In background mode the page is not told that it became hidden, so playback goes on. */
    public static void setBackgroundMode(WebView view, boolean background) {
        runScript(view, "window.__carViewBackground=" + background + ";");
    }

    public static void setHidden(WebView view, boolean hidden) {
        runScript(view, VIDEO + "if(v)v.style.visibility='" + (hidden ? "hidden" : "") + "';");
    }

    public static void setControlsEnabled(WebView view, boolean enabled) {
        runScript(view, "(function(){var id='carview-controls-style';var s=document.getElementById(id);"
                + "if(" + enabled + "){if(s)s.remove();return;}if(s)return;s=document.createElement('style');s.id=id;"
                + "s.textContent='.ytp-chrome-bottom,.player-controls-content{display:none!important}';"
                + "(document.head||document.documentElement).appendChild(s);})();");
    }

    /**
     * Runs a track command until the page confirms it: forward/back through the player's next and
     * previous buttons (forward to the playlist's next item first while "prefer_playlist_next" is
     * on), or with direct set, plays videoId (loading its watch page if needed).
     */
    public static void navigateTrack(WebView view, boolean forward, boolean direct, String videoId,
                                     long delayMs, int attempts, boolean keepFullscreen) {
        if (view == null) return;
        boolean playlistNext = forward && !direct
                && CarViewPrefs.getCarviewPreferences(view.getContext()).getBoolean("prefer_playlist_next", false);
        String script = "(function(){try{window.__carViewPlaybackExpected=true;"
                + (keepFullscreen ? "window.__carViewFullscreenTransitionUntil=Date.now()+2500;" : "")
                + "var id=" + JSONObject.quote(direct && videoId != null ? videoId : "") + ";"
                + "if(id){if(new URL(location.href).searchParams.get('v')===id){" + VIDEO
                + "if(!v||v.readyState<1)return 'waiting';if(v.paused)v.play().catch(function(){});return 'playing';}"
                + "if(window.__carViewNavTo!==id){window.__carViewNavTo=id;location.href='https://m.youtube.com/watch?v='+encodeURIComponent(id);}"
                + "return 'waiting';}"
                + (playlistNext ? PLAYLIST_NEXT : "")
                + "var b=document.querySelector('" + (forward ? ".ytp-next-button" : ".ytp-prev-button") + "');"
                + "if(b&&!b.disabled){b.click();return 'playing';}"
                + (forward ? "" : "if(history.length>1){history.back();return 'playing';}")
                + "return 'waiting';}catch(e){return 'cancelled';}})();";
        ScriptTarget target = new ScriptTarget(script, delayMs, attempts,
                SystemClock.elapsedRealtime() + delayMs * (attempts + 1) + 1000L);
        pendingScripts.put(view, target);
        view.postDelayed(new WebViewScriptRunnable(view, target, 0), delayMs);
    }

    /** One attempt of a pending command; the next is scheduled while attempts remain. */
    public static void execute(WebView view, ScriptTarget target) {
        if (pendingScripts.get(view) != target || SystemClock.elapsedRealtime() > target.deadline) return;
        try {
            view.evaluateJavascript(target.script, new ReceiveValueCallback(view, target, 1));
        } catch (RuntimeException e) {
            pendingScripts.remove(view);
            return;
        }
        if (--target.attemptsLeft > 0) {
            view.postDelayed(new WebViewScriptRunnable(view, target, 0), Math.max(target.delayMs, 100L));
        }
    }
}
