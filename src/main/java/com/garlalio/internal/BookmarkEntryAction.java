/*
 * Runs the action for one bookmark row: with kind 0 it deletes the row's URL from BookmarkStore
 * and redraws the panel, and with any other kind it passes the URL to the view's onSelect
 * callback.
 */
package com.garlalio.internal;

import java.util.Map;

/** A bookmark row: kind 0 removes the entry, any other kind opens its URL. */
public final class BookmarkEntryAction implements Runnable {
    public final BookmarksView view;
    public final Map.Entry entry;
    public final int kind;

    public BookmarkEntryAction(BookmarksView view, Map.Entry entry, int kind) {
        this.view = view;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The entry's key is the bookmark URL, and the cast expects a String key.
        String url = (String) entry.getKey();
        if (kind == 0) {
            BookmarkStore.remove(view.context, url);
            // Rebuilding after the removal reloads the list, so the deleted row disappears.
            view.rebuild();
        } else {
            view.onSelect.accept(url);
        }
    }
}
