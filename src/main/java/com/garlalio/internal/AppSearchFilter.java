/*
 * Filters a launcher's app buttons by a search query and lays the matches out again, two to a row,
 * in a result container. `accept` receives the raw query string and stops early if the launcher is
 * destroyed or no longer shows this grid. Otherwise it stores the query in a shared holder,
 * normalizes it with `stripAccents`, and updates the search button label, the clear button and the
 * summary. It then detaches every app view and rebuilds the rows from the matches. An empty-state
 * view appears only when apps exist but none matched.
 */
package com.garlalio.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalio.youtube.DuoLauncherLayout;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class AppSearchFilter implements Consumer {

    public final DuoLauncherLayout launcher;
    public final LinearLayout appGrid;
    /**
     * One-element array shared with the caller; slot 0 receives the latest raw query, not the
     * normalized one.
     */
    public final String[] queryHolder;
    public final Button searchButton;
    public final Button clearButton;
    /**
     * Maps each app view to the text matched against the query; the map's insertion order decides
     * the order of results.
     */
    public final LinkedHashMap appViews;
    public final TextView summary;
    public final LinearLayout resultContainer;
    public final TextView emptyView;

    public AppSearchFilter(DuoLauncherLayout launcher, LinearLayout appGrid, String[] queryHolder, Button searchButton, Button clearButton, TextView summary, LinkedHashMap appViews, LinearLayout resultContainer, TextView emptyView) {
        this.launcher = launcher;
        this.appGrid = appGrid;
        this.queryHolder = queryHolder;
        this.searchButton = searchButton;
        this.clearButton = clearButton;
        this.summary = summary;
        this.appViews = appViews;
        this.resultContainer = resultContainer;
        this.emptyView = emptyView;
    }

    @Override
    public final void accept(Object obj) {
        final DuoLauncherLayout launcher = this.launcher;
        final LinearLayout appGrid = this.appGrid;
        final String[] queryHolder = this.queryHolder;
        final Button searchButton = this.searchButton;
        final View clearButton = this.clearButton;
        final TextView summary = this.summary;
        final LinkedHashMap appViews = this.appViews;
        final ViewGroup resultContainer = this.resultContainer;
        final View emptyView = this.emptyView;
        final String query = (String) obj;
        // A late query is dropped once the launcher is torn down or another detail layout has
        // replaced this grid, so a hidden grid is never rebuilt.
        if (launcher.destroyed || launcher.detailLayout != appGrid) return;
        queryHolder[0] = query;
        final String normalizedQuery = CarViewPrefs.stripAccents(query);
        // With an empty normalized query the button shows the localized search-apps label;
        // otherwise it shows the query as typed.
        searchButton.setText(normalizedQuery.isEmpty() ? launcher.getContext().getString(R.string.launcher_ui_search_apps) : query);
        clearButton.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
        summary.setText("");
        // Detach every app view from its current row before rebuilding the grid.
        for (View view : (Set<View>) appViews.keySet()) {
            // A view can have only one parent, and `addView` below would throw if the view were
            // still attached to an old row.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        resultContainer.removeAllViews();
        LinearLayout row = null;
        int count = 0;
        for (Map.Entry entry : (Set<Map.Entry>) appViews.entrySet()) {
            // Plain substring match on the normalized query, so an empty query matches every
            // entry.
            if (((String) entry.getValue()).contains(normalizedQuery)) {
                // Even positions open a new row and odd positions fill its second cell; for
                // matches 0, 1 and 2, row one holds 0 and 1 and row two starts with 2.
                final int index = count % 2;
                if (index == 0) {
                    row = new LinearLayout(launcher.getContext());
                    // Each row is full width and 56 dp tall, with 8 dp above it.
                    final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, launcher.dp(56));
                    rowParams.topMargin = launcher.dp(8);
                    resultContainer.addView((View) row, (ViewGroup.LayoutParams) rowParams);
                }
                // Zero width with weight 1 splits the row evenly between two cells.
                final LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
                if (index == 1) {
                    cellParams.setMarginStart(launcher.dp(8));
                }
                row.addView((View) entry.getKey(), (ViewGroup.LayoutParams) cellParams);
                count++;
            }
        }
        // An odd count leaves the last row with one app, so an empty weighted view keeps that app
        // at half width; three matches give row two the third app plus this filler.
        if (count % 2 == 1) {
            final LinearLayout.LayoutParams filler = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
            filler.setMarginStart(launcher.dp(8));
            row.addView(new View(launcher.getContext()), (ViewGroup.LayoutParams) filler);
        }
        // With no apps at all the empty view stays hidden; it shows only when apps exist and none
        // matched.
        emptyView.setVisibility(!appViews.isEmpty() && count == 0 ? View.VISIBLE : View.GONE);
        return;
    }
}
