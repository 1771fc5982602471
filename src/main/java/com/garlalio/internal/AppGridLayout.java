/*
 * Builds a vertical screen of a status text, a four-column grid of apps and a bar of previous,
 * action and next buttons. Loading the app list starts in the constructor, and showPage then fills
 * items with the slice for the chosen page and refreshes the adapter. apps, appsLoaded and
 * currentPage are the shared state that showPage reads to set the buttons and status.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A paged grid of the phone's launchable apps. The list loads off the main thread (DispatchTask3
 * kind 7, ranked by the saved app groups) and arrives through DialogTask kind 9; a tap on an app
 * goes to onSelect, the action button hands currentItem to onAction.
 */
public final class AppGridLayout extends LinearLayout {
    /**
     * One single-thread executor for every instance, so app lists load one at a time in the order
     * they were submitted.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /** Cell sizes in dp. */
    public static final class Metrics {
        public final int itemHeight = 104;
        public final int columns = 4;
        public final int rows = 2;
    }

    public final Metrics metrics = new Metrics();
    /** Icon of each loaded app. */
    public final HashMap<ServiceInfo2, Drawable.ConstantState> iconCache = new HashMap<>();
    /** The apps on the page shown, in adapter order. */
    public final List<ServiceInfo2> items = new ArrayList<>();
    public final TextView statusText;
    public final GridView grid;
    public final ItemListAdapter adapter;
    public final Button previousButton;
    public final Button nextButton;
    public final Object currentItem;
    public ArrayList<ServiceInfo2> apps = new ArrayList<>();
    public boolean appsLoaded;
    public int currentPage;

    public AppGridLayout(Context context, ArrayList groups, Object currentItem, ResultHandler onSelect, PairConsumer2 onAction) {
        super(context);
        this.currentItem = currentItem;
        setOrientation(VERTICAL);
        statusText = createText(16, false);
        statusText.setGravity(Gravity.CENTER);
        addView(statusText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid = new GridView(context);
        grid.setNumColumns(metrics.columns);
        adapter = new ItemListAdapter(this, 0);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new ItemClickHandler(this, onSelect));
        // Height 0 with weight 1 lets the grid fill the space left between the status text and the
        // button bar.
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(context);
        previousButton = new Button(context);
        previousButton.setText("‹");
        // No bounds check is needed here because showPage clamps the page.
        previousButton.setOnClickListener(v -> showPage(currentPage - 1));
        nextButton = new Button(context);
        nextButton.setText("›");
        nextButton.setOnClickListener(v -> showPage(currentPage + 1));
        Button action = new Button(context);
        action.setText("⋯");
        action.setOnClickListener(new DispatchClickListener(3, this, onAction));
        bar.addView(previousButton, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(action, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(nextButton, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The loader gets the application context and a handler on the main looper, so whatever it
        // posts runs on the UI thread.
        LOADER.execute(new DispatchTask3(this, context.getApplicationContext(), groups, new Handler(Looper.getMainLooper()), 7));
    }

    public int dp(int value) {
        // Example: 12 dp at density 2.75 gives 33 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public TextView createText(int sizeSp, boolean bold) {
        TextView text = new TextView(getContext());
        text.setTextSize(sizeSp);
        text.setTextColor(0xFFE8F4FF);
        if (bold) text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return text;
    }

    public Drawable createBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF152638);
        background.setCornerRadius(dp(12));
        // The rounded background is the ripple's content. With a null mask, the ripple is bounded
        // by that content.
        return new RippleDrawable(ColorStateList.valueOf(0x554EB8FF), background, null);
    }

    /** Shows page (clamped to the pages there are) of the loaded apps. */
    public void showPage(int page) {
        int perPage = metrics.columns * metrics.rows;
        // Pages are rounded up and at least 1. With 19 apps and 8 per page this gives 3 pages, and
        // with no apps it gives 1.
        int pages = Math.max(1, (apps.size() + perPage - 1) / perPage);
        // Any request is clamped into range. With 3 pages, page 5 becomes 2 and page -1 becomes 0.
        currentPage = Math.max(0, Math.min(pages - 1, page));
        items.clear();
        // Both ends are capped at the list size. Page 2 of 19 apps takes indices 16 to 19 (3
        // apps), and an empty list takes an empty slice.
        items.addAll(apps.subList(Math.min(apps.size(), currentPage * perPage), Math.min(apps.size(), (currentPage + 1) * perPage)));
        adapter.notifyDataSetChanged();
        // The status text stays visible until loading is done and at least one app was found.
        statusText.setVisibility(appsLoaded && !apps.isEmpty() ? GONE : VISIBLE);
        previousButton.setEnabled(currentPage > 0);
        nextButton.setEnabled(currentPage < pages - 1);
    }
}
