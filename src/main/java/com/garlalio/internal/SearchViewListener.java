package com.garlalio.internal;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

/** The suggestions of a searchable activity, read from its suggestion provider while anchorView is shown. */
public abstract class SearchViewListener extends ViewCallbackHolder {
    public final View anchorView;
    public final SearchableInfo searchSource;

    public SearchViewListener(Context context, View anchorView, SearchableInfo searchSource) {
        super(context);
        this.anchorView = anchorView;
        this.searchSource = searchSource;
    }

    /** Asks the provider for at most 50 suggestions; null when the searchable names no provider. */
    public Cursor runQuery(SearchableInfo searchable, String query) {
        if (searchable == null || searchable.getSuggestAuthority() == null) {
            return null;
        }
        Uri.Builder uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(searchable.getSuggestAuthority()).query("").fragment("");
        if (searchable.getSuggestPath() != null) {
            uri.appendEncodedPath(searchable.getSuggestPath());
        }
        uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        // With a selection the query goes in as its argument, else as the last path segment
        String selection = searchable.getSuggestSelection();
        String[] args = null;
        if (selection != null) {
            args = new String[] {query};
        } else {
            uri.appendPath(query);
        }
        uri.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, "50");
        return mContext.getContentResolver().query(uri.build(), null, selection, args, null);
    }
}
