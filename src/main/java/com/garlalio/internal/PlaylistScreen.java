package com.garlalio.internal;

import android.net.Uri;
import android.webkit.WebView;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * D-pad mode's player list: the videos linked on the YouTube page the player shows (on a watch page
 * its playlist and up-next videos); PlayerScreen pushes it. query(url) takes YouTube pages: it
 * first asks the page whether it finished loading
 * (ResultConsumer 1), then reads the page's video links (ResultConsumer 0, retried while a YouTube
 * page shows none yet). A row plays its video in the player. index is the
 * page of rows shown, count the rows per page (0 = the host's list limit).
 */
public final class PlaylistScreen extends Screen {
    /** The page's video links as [title, url] pairs, at most 100. */
    static final String ITEMS_SCRIPT = "(() => { const seen = new Set(), out = [];"
            + " for (const a of document.querySelectorAll('a[href*=\"/watch?v=\"]')) {"
            + " const u = a.href.split('&')[0]; if (seen.has(u) || location.href.startsWith(u)) continue;"
            + " const t = (a.getAttribute('aria-label') || a.title || a.textContent || '').trim();"
            + " if (!t) continue; seen.add(u); out.push([t, a.href]); if (out.length >= 100) break; }"
            + " return out; })()";
    static final String READY_SCRIPT = "document.readyState === 'complete'";

    public final PlayerScreen host;
    public final ViewActionRunnable retryTask = new ViewActionRunnable(this, 0);
    public List items = Collections.emptyList();
    public int selectedIndex;
    public int attempts;
    public int index;
    public int count;
    public boolean loading = true;
    public boolean searching;
    public String pendingQuery;
    public boolean destroyed;

    public PlaylistScreen(PlayerScreen host, CarContext carContext) {
        super(carContext);
        this.host = host;
        getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onDestroy(androidx.lifecycle.LifecycleOwner owner) {
                destroyed = true;
                host.mainHandler.removeCallbacks(retryTask);
            }
        });
        if (!query(host.projected.getCurrentPlayableUrl())) {
            loading = false;
        }
    }

    static boolean isYoutubePage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String hostName = uri.getHost();
        return hostName != null && (hostName.equals("youtube.com") || hostName.endsWith(".youtube.com"));
    }

    /** Takes a YouTube page: the first call checks that it finished loading, the next (from that check) reads it. */
    public final boolean query(String url) {
        if (destroyed || !isYoutubePage(url)) {
            return false;
        }
        if (!searching) {
            searching = true;
            pendingQuery = url;
            loading = true;
            invalidate();
            evaluate(READY_SCRIPT, value -> new ResultConsumer(this, 1).accept("true".equals(value)));
            return true;
        }
        searching = false;
        pendingQuery = null;
        attempts = 0;
        index = 0;
        refresh();
        return true;
    }

    /** The page is not ready: show what is there; the next page event queries again. */
    public final void finishSearch() {
        loading = false;
        invalidate();
    }

    /** Reads the page's video links; ResultConsumer 0 gets them (an empty list without a page). */
    public final void refresh() {
        loading = true;
        invalidate();
        evaluate(ITEMS_SCRIPT, value -> {
            ArrayList<String[]> found = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray pair = array.getJSONArray(i);
                    found.add(new String[]{pair.getString(0), pair.getString(1)});
                }
            } catch (Exception malformed) {
                // "null" or anything else that is not the list: no items.
            }
            new ResultConsumer(this, 0).accept(found);
        });
    }

    private void evaluate(String script, java.util.function.Consumer<String> callback) {
        BrowserController player = host.projected.playerView;
        WebView view = player == null ? null : player.getActiveWebView();
        if (view == null) {
            callback.accept("null");
            return;
        }
        view.evaluateJavascript(script, callback::accept);
    }

    @Override
    public Template onGetTemplate() {
        ListTemplate.Builder builder = new ListTemplate.Builder()
                .setTitle(getCarContext().getString(R.string.car_playlist_title))
                .setHeaderAction(Action.BACK);
        if (loading) {
            return builder.setLoading(true).build();
        }
        int limit = getCarContext().getCarService(ConstraintManager.class)
                .getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST);
        int perPage = count > 0 ? Math.min(count, limit) : limit;
        int pages = Math.max(1, (items.size() + perPage - 1) / perPage);
        index = Math.floorMod(index, pages);
        ItemList.Builder list = new ItemList.Builder()
                .setNoItemsMessage(getCarContext().getString(R.string.car_playlist_empty));
        for (int i = index * perPage; i < Math.min(items.size(), (index + 1) * perPage); i++) {
            String[] item = (String[]) items.get(i);
            int position = i;
            list.addItem(new Row.Builder().setTitle(item[0]).setOnClickListener(() -> open(position)).build());
        }
        ActionStrip.Builder actions = new ActionStrip.Builder().addAction(new Action.Builder()
                .setTitle(getCarContext().getString(R.string.car_playlist_reload))
                .setOnClickListener(new ViewActionRunnable(this, 3)::run).build());
        if (pages > 1) {
            actions.addAction(new Action.Builder().setTitle(getCarContext().getString(R.string.car_playlist_more))
                    .setOnClickListener(() -> { index++; invalidate(); }).build());
        }
        return builder.setSingleList(list.build()).setActionStrip(actions.build()).build();
    }

    private void open(int position) {
        selectedIndex = position;
        // The list stays: the new page's event (PendingAction 2) queries it again.
        host.projected.loadUrl(((String[]) items.get(position))[1]);
    }
}
