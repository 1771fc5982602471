/*
 * Builds a full-screen launcher panel in code: a fixed header with a back button and an optional
 * settings button, above a scrolling column of tile grids for web apps, the car greeting arrival
 * and departure actions, and saved web bookmarks. All content under the scroll view is thrown away
 * and recreated by rebuild, which runs from the constructor, on attach, and whenever onMeasure
 * picks a new column count. addRows lays any list of tiles into equal-width rows of that count.
 * The two greeting tiles are kept in fields so updateCarGreeting can switch their label, icon and
 * selected state to match CarGreetingPlaybackService.isPlaying without a rebuild. The view
 * registers a shared-preferences listener on attach and removes it on detach, and static helpers
 * map a spoken app name to a web address and click whatever view lies under a point.
 */
package com.garlalio.youtube;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.BookmarkStore;
import com.garlalio.internal.ButtonClickListener3;
import com.garlalio.internal.DispatchRunnable4;
import com.garlalio.internal.GreetingActionRunnable;
import com.garlalio.internal.MathUtil;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.PrefsChangeRouter;
import com.garlalio.internal.ScheduledTask;
import com.garlalio.internal.StringConsumerTask;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * App launcher view with tiles for web apps, car greetings and web bookmarks.
 */
public final class HomeLauncherView extends FrameLayout {
    // Optional actions set by the host; their tiles appear only when non-null.
    public Runnable onPhonePanelToggle;

    /**
     * Read only inside rebuild, where a non-null value inserts a dashboard tile at index 1, right
     * after the YouTube tile; setting it after construction takes effect at the next rebuild.
     */
    public Runnable onDashboard;

    /**
     * Chooses between the on and off labels of the phone panel toggle; the label is fixed when
     * rebuild creates it, so changing this flag needs another rebuild to show.
     */
    public boolean phonePanelOn;

    public final Consumer onUrlSelected;

    public final Runnable onHome;

    public final Runnable onBack;

    public final Runnable onExit;

    public final Runnable onQr;

    public final Runnable onSettingsOpen;

    public final Context appContext;

    public final ScrollView scrollView;

    public final LinearLayout contentLayout;

    /**
     * Tested with BookmarkStore.canBookmark in rebuild to decide whether to offer a save button
     * for this page, and looked up as a key in the loaded bookmarks to see whether it is already
     * saved.
     */
    public final String currentUrl;

    public final String currentTitle;

    public Runnable currentHome;

    /**
     * Both greeting tiles stay null until the first rebuild; updateCarGreeting returns early while
     * the arrival tile is null.
     */
    public LinearLayout carGreetingArrivalRow;
    public LinearLayout carGreetingDepartureRow;

    /**
     * Grid width used by addRows; it starts at 2 and onMeasure only ever sets it to 2, 3 or 5, so
     * it stays positive, which the row loop in addRows depends on.
     */
    public int columns = 2;

    /**
     * Removed from the message queue at the start of each rebuild and on detach, so a queued copy
     * never runs against views that were just replaced or detached.
     */
    public final GreetingActionRunnable pendingRebuild = new GreetingActionRunnable(this, 9);
    /**
     * Any queued copy is dropped and the task is run at once on attach, and it is dropped again on
     * detach.
     */
    public final ScheduledTask rebuildTask = new ScheduledTask(this, 22);
    /**
     * Registered on the CarViewPrefs preferences only between attach and detach; the calls must
     * stay paired.
     */
    public final PrefsChangeRouter prefsListener = new PrefsChangeRouter(this, 22);

    public HomeLauncherView(
            Context context,
            Context appContext,
            String currentUrl,
            String currentTitle,
            Consumer onUrlSelected,
            Runnable onHome,
            Runnable onBack,
            Runnable onExit,
            Runnable onQr,
            Runnable onSettingsOpen,
            Runnable onSettings) {

        // Two contexts are kept apart: the one passed to super builds every child view and
        // resolves colors and sizes, while appContext supplies localized strings, bookmarks and
        // preferences.
        super(context);

        this.appContext = appContext;

        this.onUrlSelected = onUrlSelected;
        this.onHome = onHome;
        this.currentHome = onHome;
        this.onBack = onBack;
        this.onExit = onExit;
        this.onQr = onQr;
        this.onSettingsOpen = onSettingsOpen;
        this.currentUrl = currentUrl;
        this.currentTitle = currentTitle;

        // Being clickable makes this frame consume touches that no child handles, so they do not
        // reach views beneath it; the 48dp elevation draws it above siblings with lower elevation.
        setBackgroundColor(color(R.color.cv_background));
        setClickable(true);
        setElevation(dp(48));

        // Root column: a fixed-height header on top and the scroll view filling the remaining
        // height below it.
        LinearLayout host = createColumn();
        host.setPadding(dp(16), dp(8), dp(16), dp(8));
        addView(host, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Header: back button, title and an optional settings button.
        LinearLayout header = createRow();
        host.addView(
                header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));
        ImageButton back = createIconButton(R.drawable.ic_back,
                onBack,
                AndroidUtil.getLocalizedString(appContext, R.string.back));
        header.addView(back, new LinearLayout.LayoutParams(dp(48), dp(48)));

        // Weight 1 with zero width lets the title take whatever width the back and settings
        // buttons leave, and createTextView ellipsizes it to one line.
        TextView title = createTextView(AndroidUtil.getLocalizedString(appContext, R.string.web_apps), 22, R.color.cv_text, true);
        LinearLayout.LayoutParams titleParams =
                new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        titleParams.setMarginStart(dp(12));
        header.addView(title, titleParams);

        if (onSettings != null) {
            LinearLayout.LayoutParams settingsParams =
                    new LinearLayout.LayoutParams(dp(48), dp(48));
            // The 56dp end margin keeps a gap between the settings button and the end edge of the
            // header.
            settingsParams.setMarginEnd(dp(56));
            // The click action is a DispatchRunnable4 built from both onBack and onSettings rather
            // than onSettings alone.
            ImageButton settingsButton =
                    createIconButton(R.drawable.ic_settings,
                        new DispatchRunnable4(
                                11,
                                onBack,
                                onSettings),
                            AndroidUtil.getLocalizedString(appContext, R.string.settings_title));
            header.addView(settingsButton, settingsParams);
        }

        scrollView = new ScrollView(context);
        // With clipToPadding off, the tile rows scroll through the 8dp top and bottom padding
        // instead of being cut at it.
        scrollView.setClipToPadding(false);
        scrollView.setPadding(0, dp(8), 0, dp(8));
        // Zero height with weight 1 makes the scroll view fill the height left under the 56dp
        // header.
        host.addView(
                scrollView,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        contentLayout = createColumn();
        scrollView.addView(contentLayout, new ScrollView.LayoutParams(
                ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        // The first build uses the default two columns; onMeasure rebuilds once the real width
        // asks for a different count.
        rebuild();
    }

    /**
     * Hit-tests a view tree at (x, y) in the view's own coordinates and clicks the deepest
     * clickable view there. Hidden, disabled or out-of-bounds views return false, so nothing under
     * them is tried. Children are tried from last to first, the order they are drawn on top, and
     * the point is mapped into each child by adding the parent's scroll and subtracting the
     * child's position. Example: a ScrollView scrolled down 300px, tapped at y=100, tests a child
     * placed at y=0 at y=400. Only when no child takes the click does a clickable view click
     * itself.
     */
    public static boolean performClickAt(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE || !view.isEnabled()
                || x < 0 || y < 0
                || x >= view.getWidth() || y >= view.getHeight()) return false;
        if (view instanceof ViewGroup group) {
            int childX = group.getScrollX();
            int childY = group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (performClickAt(child, childX + x - child.getX(), childY + y - child.getY())) {
                    return true;
                }
            }
        }
        if (!view.isClickable()) return false;
        view.performClick();
        return true;
    }

    public static String urlForName(String raw) {
        // The name first goes through VoiceCommand.normalizeAppName and is then lowercased with
        // Locale.ROOT, so matching does not depend on the device locale; a normalized "YouTube
        // Music" becomes "youtube music" and maps to the music address. Any name not listed gives
        // null, so callers must handle that.
        String norm = VoiceCommand.normalizeAppName(raw).toLowerCase(Locale.ROOT);
        return switch (norm) {
            case "youtube music" -> "https://music.youtube.com/";
            case "tv360" -> "https://tv360.vn/";
            case "vtvgo" -> "https://vtvgo.vn/";
            case "wetv" -> "https://wetv.vip/";
            case "tiktok" -> "https://www.tiktok.com/";
            default -> null;
        };
    }

    /**
     * Splits views into rows of columns cells, top-aligned. Each cell has zero width and weight 1,
     * so all cells in a row get equal width, with a 10dp gap before every cell but the first. A
     * short last row is padded with blank Views so its tiles keep that width. Example: 7 views in
     * 3 columns give rows starting at 0, 3 and 6, and the last row holds views[6] plus two blanks.
     * Each view is added to a new parent, so callers pass freshly created views, as rebuild does.
     */
    public final void addRows(View[] views) {
        for (int i = 0; i < views.length; i += columns) {
            LinearLayout row = createRow();
            row.setGravity(Gravity.TOP);
            for (int c = 0; c < columns; c++) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                if (c > 0) params.setMarginStart(dp(10));
                int index = i + c;
                row.addView(index < views.length
                        ? views[index]
                        : new View(getContext()), params);
            }

            LinearLayout.LayoutParams rowParams =
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);

            rowParams.topMargin = dp(10);

            contentLayout.addView(row, rowParams);
        }
    }

    /**
     * Stacks a tinted icon over a bold label, centered, with a minimum height of 104dp. The label
     * becomes the tile's content description, and bindRipple attaches the click action over a
     * surface-colored rounded background.
     */
    public final LinearLayout createAppTile(int icon,
            int accentColor,
            Runnable action,
            String label) {
        LinearLayout tile = createColumn();
        tile.setGravity(Gravity.CENTER);
        tile.setPadding(dp(8), dp(12), dp(8), dp(10));
        // The icon background keeps the accent's RGB and replaces its alpha with 0x1F, about 12%
        // opacity; for example 0xFFFF555F becomes 0x1FFF555F.
        tile.addView(
                createIcon(icon, accentColor, (accentColor & 0x00FFFFFF) | 0x1F000000),
                new LinearLayout.LayoutParams(dp(48), dp(44)));

        TextView labelView = createTextView(label, 16, R.color.cv_text, true);
        labelView.setGravity(Gravity.CENTER);
        labelView.setPadding(0, dp(8), 0, 0);
        tile.addView(
                labelView, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

        tile.setMinimumHeight(dp(104));
        tile.setContentDescription(label);
        bindRipple(tile, color(R.color.cv_surface), action);
        return tile;
    }

    public final LinearLayout createWebAppTile(String label,
            int icon,
            int color,
            String url) {
        // Web tiles differ from createAppTile only in their action, a StringConsumerTask carrying
        // the URL with 0 as its last argument; bookmark rows build the same task with 1.
        return createAppTile(
                icon,
                color,
                new StringConsumerTask(this, url, 0),
                label);
    }

    public final int color(int resourceId) {
        // Resolves against the view's own context, so the theme of the context passed to the
        // constructor applies.
        return getContext().getColor(resourceId);
    }

    public final int dp(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest whole pixel; at density 2.75, dp(48) gives 132 and dp(9) gives
        // 24.75, rounded to 25.
        return Math.round(dp * density);
    }

    /**
     * A LinearLayout defaults to horizontal orientation, so this is a row whose children are
     * centered vertically.
     */
    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    public final ImageView createIcon(int drawable, int tintColor, int fallbackBackgroundColor) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawable);
        // Brand icons keep their own colors; all others are tinted.
        if (drawable != R.drawable.ic_web_app_youtube_maps
                && drawable != R.drawable.ic_web_app_wetv
                && drawable != R.drawable.ic_web_app_youtube_music) {
            icon.setImageTintList(ColorStateList.valueOf(tintColor));
        }
        // The 9dp inner padding shrinks the drawable inside the rounded 14dp background, which
        // gets a 1dp outline in the high surface color.
        icon.setPadding(dp(9), dp(9), dp(9), dp(9));
        GradientDrawable background = new GradientDrawable();
        background.setColor(fallbackBackgroundColor);
        background.setCornerRadius(dp(14));
        background.setStroke(dp(1), color(R.color.cv_surface_high));
        icon.setBackground(background);
        // Hidden from accessibility because the enclosing tile or row already carries the spoken
        // description.
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return icon;
    }

    public final ImageButton createIconButton(int drawable,
            Runnable action,
            String contentDescription) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawable);
        // Every header and bookmark-header icon button is tinted with the muted text color, with a
        // transparent resting background so only the ripple and outline show.
        button.setImageTintList(ColorStateList.valueOf(color(R.color.cv_text_muted)));
        button.setContentDescription(contentDescription);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        bindRipple(button, Color.TRANSPARENT, action);
        return button;
    }

    /**
     * Gives any view a rounded 18dp background with a 1dp outline, a ripple in 0x40E8C6 at alpha
     * 0x33 (about 20%), focus for key or rotary navigation, and a click listener wrapping action
     * in ButtonClickListener3.
     */
    public final void bindRipple(View view, int backgroundColor, Runnable action) {
        ColorStateList rippleColor = ColorStateList.valueOf(0x3340E8C6);
        GradientDrawable bg = MathUtil.createSolidDrawable(backgroundColor);
        bg.setCornerRadius(dp(18));
        bg.setStroke(dp(1), color(R.color.cv_surface_high));

        // With no mask layer given, the ripple is drawn over bg, the rounded background.
        view.setBackground(new RippleDrawable(rippleColor, bg, null));
        view.setFocusable(true);
        view.setOnClickListener(new ButtonClickListener3(22, action));
    }

    /**
     * Size is in scaled pixels and color is a resource id resolved through color(). Text is
     * limited to one line and ellipsized at the end; callers needing more lines raise the limit
     * afterwards, as the bookmark name and the empty-list hint do.
     */
    public final TextView createTextView(String text, int size, int color, boolean bold) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color(color));
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        if (bold) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        return view;
    }

    /**
     * Discards and recreates everything under the scroll view from the current fields and stored
     * bookmarks. A queued pendingRebuild is cancelled first so it does not repeat this work. Tile
     * order is YouTube, optional dashboard at index 1, six web apps, optional QR, then maps last.
     * With both options set there are 10 tiles, which is 2 rows at 5 columns, or 4 rows at 3
     * columns with the last holding one tile and two blanks.
     */
    public final void rebuild() {
        removeCallbacks(pendingRebuild);
        contentLayout.removeAllViews();

        Context ctx = appContext;
        String youtubeLabel = AndroidUtil.getLocalizedString(ctx, R.string.car_youtube_title);
        List<View> tiles = new ArrayList<>(Arrays.asList(
                createAppTile(
                        R.drawable.ic_youtube,
                        0xFFFF555F,
                        new GreetingActionRunnable(this, 0),
                        youtubeLabel),
                createWebAppTile(
                        AndroidUtil.getLocalizedString(ctx, R.string.web_app_youtube_music),
                        R.drawable.ic_web_app_youtube_music,
                        0xFFFF4655,
                        "https://music.youtube.com/"),
                createWebAppTile(
                        AndroidUtil.getLocalizedString(ctx, R.string.web_app_wetv),
                        R.drawable.ic_web_app_wetv,
                        0xFF40BFFF,
                        "https://wetv.vip/"),
                createWebAppTile(
                        AndroidUtil.getLocalizedString(ctx, R.string.web_app_tiktok),
                        R.drawable.ic_web_app_music,
                        0xFFEE3F75,
                        "https://www.tiktok.com/"),
                createWebAppTile(
                        AndroidUtil.getLocalizedString(ctx, R.string.web_app_vtvgo),
                        R.drawable.ic_web_app_tv,
                        0xFF42D999,
                        "https://vtvgo.vn/"),
                createWebAppTile(
                        AndroidUtil.getLocalizedString(ctx, R.string.web_app_tv360),
                        R.drawable.ic_web_app_tv,
                        0xFFFF6868,
                        "https://tv360.vn/"),
                createWebAppTile(
                        AndroidUtil.getLocalizedString(ctx, R.string.web_app_browser),
                        R.drawable.ic_public,
                        0xFF67B8FF,
                        "https://www.google.com/")));

        if (onDashboard != null) {
            String dashboardLabel =
                    AndroidUtil.getLocalizedString(ctx, R.string.dashboard_title);
            tiles.add(1, createAppTile(
                    R.drawable.ic_maps_split,
                    0xFF7EE4E7,
                    new GreetingActionRunnable(this, 1),
                    dashboardLabel));
        }
        if (onQr != null) {
            String qrLabel = AndroidUtil.getLocalizedString(ctx, R.string.qr_youtube);
            tiles.add(createAppTile(
                    R.drawable.ic_qr,
                    0xFF40E8C6,
                    new GreetingActionRunnable(this, 4),
                    qrLabel));
        }

        String mapLabel =
                AndroidUtil.getLocalizedString(ctx, R.string.web_app_youtube_maps);
        tiles.add(createAppTile(
                R.drawable.ic_web_app_youtube_maps,
                0xFF42D999,
                new GreetingActionRunnable(this, 3),
                mapLabel));
        addRows(tiles.toArray(new View[0]));
        // The phone panel toggle is a full-width text button below the app grid, shown only while
        // a toggle action is set.
        if (onPhonePanelToggle != null) {
            TextView toggle = createTextView(
                    AndroidUtil.getLocalizedString(ctx, phonePanelOn
                            ? R.string.launcher_phone_panel_on
                            : R.string.launcher_phone_panel_off),
                    16, R.color.cv_primary, true);
            toggle.setPadding(dp(16), dp(12), dp(16), dp(12));
            toggle.setMinimumHeight(dp(48));
            bindRipple(toggle,
                    color(R.color.cv_surface),
                    new GreetingActionRunnable(this, 7));
            contentLayout.addView(toggle,
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
        }

        // Car greeting section: a title, then one grid row holding the arrival and departure
        // tiles.
        TextView sectionTitle =
                createTextView(
                        AndroidUtil.getLocalizedString(ctx, R.string.car_greeting_app),
                        18,
                        R.color.cv_text,
                        true);
        sectionTitle.setPadding(0, dp(20), 0, dp(8));
        contentLayout.addView(
                sectionTitle,
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

        String arrivalLabelStr = AndroidUtil.getLocalizedString(ctx, R.string.car_greeting_arrival);
        carGreetingArrivalRow =
                createAppTile(
                        R.drawable.ic_car_greeting,
                        0xFF75E9D1,
                        new GreetingActionRunnable(this, 5),
                        arrivalLabelStr);
        // The greeting tiles get fixed ids, and the fields keep them so updateCarGreeting can
        // restyle them in place without a rebuild.
        carGreetingArrivalRow.setId(R.id.car_greeting_car_action);

        String departureLabelStr = AndroidUtil.getLocalizedString(ctx, R.string.car_greeting_departure);
        carGreetingDepartureRow =
                createAppTile(
                        R.drawable.ic_car_greeting,
                        0xFFB5C5FF,
                        new GreetingActionRunnable(this, 6),
                        departureLabelStr);
        carGreetingDepartureRow.setId(R.id.car_greeting_farewell_action);

        addRows(new View[] { carGreetingArrivalRow, carGreetingDepartureRow });
        // Applied right after the tiles are built so a fresh rebuild shows the current playback
        // state rather than the default labels.
        updateCarGreeting();

        // Web bookmarks: a header, a button to save the current page and one row
        // per saved bookmark.
        LinkedHashMap<String, String> bookmarks = BookmarkStore.loadBookmarks(ctx);
        LinearLayout bookmarkHeader = createRow();
        bookmarkHeader.setPadding(0, dp(12), 0, 0);
        TextView bookmarkTitle = createTextView(
                AndroidUtil.getLocalizedString(ctx, R.string.web_bookmarks), 18, R.color.cv_text, true);
        bookmarkHeader.addView(
                bookmarkTitle,
                new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        String manageBookmarksLabel = AndroidUtil.getLocalizedString(ctx, R.string.web_apps_manage_bookmarks);

        ImageButton manageBookmarks =
                createIconButton(R.drawable.ic_settings, new GreetingActionRunnable(this, 2), manageBookmarksLabel);
        bookmarkHeader.addView(
                manageBookmarks,
                new LinearLayout.LayoutParams(dp(48), dp(48)));
        contentLayout.addView(
                bookmarkHeader,
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

        String currentUrl = this.currentUrl;
        if (BookmarkStore.canBookmark(currentUrl)) {
            // Saved means an exact key match, so a URL differing only in a trailing slash or
            // letter case counts as not saved.
            boolean booked = bookmarks.containsKey(currentUrl);
            TextView addCurrent =
                    createTextView(
                            AndroidUtil.getLocalizedString(
                                    ctx,
                                    booked
                                            ? R.string.web_bookmarks_saved
                                            : R.string.web_bookmarks_save),
                            14,
                            R.color.cv_primary,
                            true);
            addCurrent.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_bookmark,
                    0,
                    0,
                    0);
            addCurrent.setCompoundDrawablePadding(dp(8));
            addCurrent.setGravity(Gravity.CENTER_VERTICAL);
            addCurrent.setPadding(dp(12), dp(8), dp(12), dp(8));
            addCurrent.setMinimumHeight(dp(48));
            bindRipple(addCurrent,
                    color(R.color.cv_surface),
                    new GreetingActionRunnable(this, 8));
            // Once the page is saved the button shows the saved label and is disabled, so it
            // cannot add the same URL twice; performClickAt also skips it.
            addCurrent.setEnabled(!booked);
            contentLayout.addView(addCurrent,
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
        }

        // With no bookmarks, a hint of up to three lines replaces the list and the method ends
        // here.
        if (bookmarks.isEmpty()) {
            TextView empty = createTextView(
                    AndroidUtil.getLocalizedString(ctx, R.string.web_apps_bookmarks_empty), 14, R.color.cv_text_muted, false);
            empty.setMaxLines(3);
            empty.setPadding(0, dp(12), 0, dp(12));
            contentLayout.addView(empty,
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
            return;
        }

        List<View> bookmarkRows = new ArrayList<>();
        for (Map.Entry<String, String> bm : bookmarks.entrySet()) {
            String bmTitle = bm.getValue(), bmUrl = bm.getKey();
            LinearLayout row = createRow();
            row.setPadding(dp(12), dp(12), dp(12), dp(12));
            row.setMinimumHeight(dp(76));
            ImageView bookmarkIcon = createIcon(
                    R.drawable.ic_bookmark,
                    color(R.color.cv_primary),
                    color(R.color.cv_surface_high));
            row.addView(
                    bookmarkIcon,
                    new LinearLayout.LayoutParams(dp(36), dp(36)));
            LinearLayout textHost = createColumn();
            textHost.setPadding(dp(10), 0, 0, 0);
            TextView name = createTextView(bmTitle, 15, R.color.cv_text, true);
            name.setMaxLines(2);
            textHost.addView(
                    name,
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Uri.parse gives no host for a string without a scheme, such as "example.com/page";
            // the full URL is then shown instead.
            String host = Uri.parse(bmUrl).getHost();
            textHost.addView(
                    createTextView(host != null ? host : bmUrl, 12, R.color.cv_text_muted, false),
                    new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.addView(
                    textHost,
                    new LinearLayout.LayoutParams(
                            0, LayoutParams.WRAP_CONTENT, 1));
            row.setContentDescription(bmTitle + ", " + bmUrl);
            bindRipple(row,
                    color(R.color.cv_surface),
                    new StringConsumerTask(this, bmUrl, 1));

            bookmarkRows.add(row);
        }
        // Bookmark rows go through addRows too, so they share the tile grid's column count and
        // spacing.
        addRows(bookmarkRows.toArray(new View[0]));
    }

    /**
     * Switches both greeting tiles to a stop label and pause icon while playback runs, and back to
     * their own labels and icon when it stops, marking them selected while playing. It assumes the
     * layout createAppTile builds, with the icon at child 0 and the label at child 1; another
     * order would make these casts fail. When not playing, the arrival tile's spoken description
     * uses the play string while its visible label uses the arrival string.
     */
    public final void updateCarGreeting() {
        if (carGreetingArrivalRow == null) return;
        boolean playing = CarGreetingPlaybackService.isPlaying();

        TextView arrivalLabel = (TextView) carGreetingArrivalRow.getChildAt(1);
        arrivalLabel.setText(AndroidUtil.getLocalizedString(appContext,
                playing ? R.string.car_greeting_stop : R.string.car_greeting_arrival));
        ImageView arrivalIcon = (ImageView) carGreetingArrivalRow.getChildAt(0);
        arrivalIcon.setImageResource(playing ? android.R.drawable.ic_media_pause : R.drawable.ic_car_greeting);
        carGreetingArrivalRow.setContentDescription(AndroidUtil.getLocalizedString(appContext,
                playing ? R.string.car_greeting_stop : R.string.car_greeting_play));
        carGreetingArrivalRow.setSelected(playing);

        if (carGreetingDepartureRow != null) {
            TextView goodbyeLabel = (TextView) carGreetingDepartureRow.getChildAt(1);
            goodbyeLabel.setText(AndroidUtil.getLocalizedString(appContext,
                    playing ? R.string.car_greeting_stop : R.string.car_greeting_departure));
            ImageView goodbyeIcon = (ImageView) carGreetingDepartureRow.getChildAt(0);
            goodbyeIcon.setImageResource(playing ? android.R.drawable.ic_media_pause : R.drawable.ic_car_greeting);
            carGreetingDepartureRow.setContentDescription(AndroidUtil.getLocalizedString(appContext,
                    playing ? R.string.car_greeting_stop : R.string.car_greeting_departure));
            carGreetingDepartureRow.setSelected(playing);
        }
    }

    public final LinearLayout createColumn() {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    /**
     * Registers the preferences listener, rebuilds so the tiles match the current fields and
     * bookmarks, then cancels any queued rebuildTask and runs it at once.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        CarViewPrefs.getCarviewPreferences(appContext).registerOnSharedPreferenceChangeListener(prefsListener);
        // Rebuild on attach so the tiles reflect the current state.
        rebuild();
        removeCallbacks(rebuildTask);
        rebuildTask.run();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Unregisters the same listener object added on attach and cancels both queued tasks, so
        // nothing runs against this view after it leaves the window.
        CarViewPrefs.getCarviewPreferences(appContext).unregisterOnSharedPreferenceChangeListener(prefsListener);
        removeCallbacks(pendingRebuild);
        super.onDetachedFromWindow();
        removeCallbacks(rebuildTask);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Columns follow the measured width: at least 760dp gives 5, at least 520dp gives 3,
        // otherwise 2. Example: 1080px at density 2.0 compares against 1520 and 1040, so it gets
        // 3. A zero size from an unspecified spec gives 2.
        int next = width >= dp(760) ? 5 : width >= dp(520) ? 3 : 2;
        // Rebuilding only when the count changes keeps measuring from looping, and doing it before
        // super.onMeasure means the new rows are the ones measured.
        if (next != columns) {
            columns = next;
            rebuild();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
