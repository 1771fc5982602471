package com.garlalio.internal;

/** The buttons of the bookmarks panel; kind 0 is the refresh posted on preference changes. */
public final class BookmarksAction implements Runnable {
    public final BookmarksView view;
    public final int kind;

    public BookmarksAction(BookmarksView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        BookmarksView v = view;
        switch (kind) {
            case 1: // save the page the panel was opened for
                BookmarkStore.save(v.context, v.title, v.url);
                break;
            case 2: // ask before clearing
                v.confirmingClear = true;
                break;
            case 3:
                v.page--;
                break;
            case 4:
                v.page++;
                break;
            case 5:
                v.confirmingClear = false;
                break;
            case 6:
                BookmarkStore.clear(v.context);
                v.confirmingClear = false;
                break;
            default:
                break;
        }
        v.rebuild();
    }
}
