/*
 * Hosts a main view and, when enabled, one of four dashboard panels at its right, bottom, left or
 * top edge, with a layout picker overlay drawn over everything. The enabled flag and the chosen
 * layout mode live in shared preferences under prefKey and prefKey plus "_layout". refreshState
 * and enable copy them into fields and build the panels once through ensurePanels. onMeasure then
 * turns the stored mode and the current size into an effective mode, and onLayout places the main
 * view and that panel. The preference listeners are registered only while the view is attached.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.Locale;

/**
 * Lays out an optional dashboard panel beside, above or below the main view.
 */
public final class DashboardView extends ViewGroup
{
    /**
     * Indexed by layout mode; the picker reads only indices 1 to 4, so slot 0 is a placeholder for
     * mode 0, which shows no panel.
     */
    public static final int[] layoutLabels = { 0, R.string.dashboard_coast_name, R.string.dashboard_dock_name,
            R.string.dashboard_vinyl, R.string.dashboard_orbit };
    public final View mainView;
    public final Context hostContext;
    public final SharedPreferences prefs, browserPrefs;
    public final String prefKey, layoutKey;
    public final TaggedRunnable[] options;
    /**
     * Slot 0 stays empty; slots 1 to 4 hold the panel for the matching mode. ensurePanels fills
     * all four together, so a non-null panels[1] means every panel exists.
     */
    public final View[] panels = new View[5];
    /**
     * Registered on prefs and titleListener on browserPrefs in onAttachedToWindow; the second
     * argument tells the two instances apart.
     */
    public final PrefsChangeListener prefListener = new PrefsChangeListener(this, 0);
    public final PrefsChangeListener titleListener = new PrefsChangeListener(this, 1);
    /**
     * Non-null only while the layout picker is showing; dispatchKeyEvent and PickerClickListener
     * use it as the open or closed flag.
     */
    public FrameLayout overlay;
    /**
     * Only the top bar's chooser button is kept here, so onMeasure can hide it when the size
     * forces mode 2.
     */
    public ImageButton layoutButton;
    public LinearLayout recentContainer;
    public TextView recentTitle;
    public View overlayFocus;
    /**
     * layoutMode is the stored choice, kept in 1 to 4 by refreshState; currentMode is the
     * effective mode from the last onMeasure, 0 to 4. sideWidth and bottomHeight hold the main
     * view's measured width and height, not the panel's.
     */
    public int layoutMode, currentMode, sideWidth, bottomHeight;
    public boolean enabled;

    /**
     * mainView is added first, so it is child 0 and the panels and overlay added later draw above
     * it. The closing refreshState always proceeds on the first call because layoutMode starts at
     * 0 and the clamped value is at least 1.
     */
    public DashboardView(Context context, Context hostContext, String prefKey,
                         View mainView, TaggedRunnable... options)
    {
        super(context);
        this.mainView = mainView;
        this.hostContext = hostContext;
        this.prefKey = prefKey;
        this.layoutKey = prefKey.concat("_layout");
        this.options = options;
        this.prefs = CarViewPrefs.getCarviewPreferences(hostContext);
        this.browserPrefs = hostContext.getSharedPreferences("carview_browser", Context.MODE_PRIVATE);
        addView(mainView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshState();
    }

    public static GradientDrawable roundedBackground(int radiusPx, int color) {
        GradientDrawable shape = MathUtil.createSolidDrawable(color);
        shape.setCornerRadius(radiusPx);
        return shape;
    }

    /**
     * Rounds dp to pixels with the display density, e.g. density 1.5 gives dp(6) = round(9.0) = 9
     * and dp(24) = 36.
     */
    public final int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /**
     * A primary button gets a light filled pill with a dark icon; any other button gets a
     * transparent fill with a light icon. The white rounded mask limits the ripple to the same
     * 24dp corners.
     */
    public final ImageButton createButton(boolean primary, int icon, int label) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        String description = AndroidUtil.getLocalizedString(hostContext, label);
        button.setContentDescription(description);
        button.setTooltipText(description);
        button.setDefaultFocusHighlightEnabled(true);
        button.setImageTintList(ColorStateList.valueOf(primary ? 0xff1c302f : 0xfff6ecdc));
        // For this one icon resource the tint is removed, so the drawable keeps its own colors.
        if(icon == R.drawable.ic_web_app_youtube_maps) button.setImageTintList(null);
        GradientDrawable fill = roundedBackground(dp(24), primary ? 0xffe7dabe : 0x00000000);
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(0x667ee4e7), fill,
                roundedBackground(dp(24), Color.WHITE)));
        return button;
    }

    public final ImageButton createOptionButton(TaggedRunnable option) {
        // The length check keeps an empty options array from throwing on options[0]. option.id is
        // used as the icon resource and option.flags as the label string resource.
        ImageButton b = createButton(options.length > 0 && option == options[0], option.id, option.flags);
        b.setOnClickListener(new ActionClickListener(option));
        return b;
    }

    /**
     * One 48dp square button per option, in array order; with no options the row is empty.
     */
    public final LinearLayout createOptionRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        for(TaggedRunnable option : options)
            row.addView(createOptionButton(option), new LinearLayout.LayoutParams(dp(48), dp(48)));
        return row;
    }

    /**
     * Both variants are side panels: true builds the gauge card stored as panels[3] (left), false
     * builds the route picture stored as panels[1] (right). Each has a card taking all spare
     * height above a 56dp action row.
     */
    public final LinearLayout createPanel(boolean topPanel) {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dp(6), dp(6), dp(6), dp(4));
        panel.setBackgroundColor(topPanel ? 0xff302b25 : 0xff101c29);
        FrameLayout host;
        if(topPanel) {
            host = new FrameLayout(getContext());
            host.setBackground(roundedBackground(dp(16), 0xfff0e3c6));
            // Clips the gauge to the rounded card background so its corners match.
            host.setClipToOutline(true);
            host.addView(new GaugeView(getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else {
            host = new FrameLayout(getContext());
            host.setBackground(roundedBackground(dp(17), 0xff10212c));
            host.setClipToOutline(true);
            ImageView route = new ImageView(getContext());
            route.setImageResource(R.drawable.dashboard_coastal_drive);
            route.setScaleType(ImageView.ScaleType.CENTER_CROP);
            route.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            host.addView(route, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Gradient drawn over the route picture, beneath the clock that is added afterwards.
            View shade = new View(getContext());
            shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] { 0xe309141d, 0x29101c25, 0x99101c25 }));
            host.addView(shade, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Added last so it draws above the picture and the shade. The second argument selects dark
        // serif clock text for the light gauge card, or light sans text for the dark picture.
        LinearLayout clock = createClockPanel(true, topPanel);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        params.setMargins(dp(14), dp(12), dp(14), 0);
        host.addView(clock, params);
        // Zero height with weight 1 lets the card take whatever height remains after the actions
        // row and its top margin.
        panel.addView(host, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout actions = createOptionRow();
        actions.setGravity(Gravity.CENTER);
        ImageButton choose = createButton(false, R.drawable.ic_dashboard_layout, R.string.dashboard_choose);
        choose.setOnClickListener(new PickerClickListener());
        actions.addView(choose, new LinearLayout.LayoutParams(dp(48), dp(48)));
        // The close action hides any picker and writes false under prefKey; it does not change the
        // enabled field or request a layout itself.
        actions.addView(createOptionButton(new TaggedRunnable(R.drawable.ic_local_fullscreen,
                R.string.dashboard_close, () -> { hideOverlay(); prefs.edit().putBoolean(prefKey, false).apply(); })),
                new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(56));
        actionsParams.topMargin = dp(6);
        panel.addView(actions, actionsParams);
        return panel;
    }

    /**
     * With fullDate true, a 13sp date line sits above a 46sp clock; otherwise there is only a 26sp
     * clock. The locale's best "hm" and "Hm" patterns let TextClock follow the system 12 or 24
     * hour setting.
     */
    public final LinearLayout createClockPanel(boolean fullDate, boolean whiteText) {
        LinearLayout outer = new LinearLayout(getContext());
        outer.setOrientation(LinearLayout.VERTICAL);
        TextClock clock = new TextClock(getContext());
        Locale locale = hostContext.getResources().getConfiguration().getLocales().get(0);
        clock.setFormat12Hour(DateFormat.getBestDateTimePattern(locale, "hm"));
        clock.setFormat24Hour(DateFormat.getBestDateTimePattern(locale, "Hm"));
        clock.setTypeface(whiteText ? Typeface.SERIF : Typeface.create("sans-serif-light", Typeface.NORMAL));
        clock.setTextSize(fullDate ? 46 : 26);
        clock.setIncludeFontPadding(false);
        clock.setLetterSpacing(-0.04f);
        clock.setTextColor(whiteText ? 0xff322a22 : 0xfff4fdff);
        clock.setSingleLine(true);
        if(fullDate) {
            TextClock date = new TextClock(getContext());
            // The same date pattern is set for both formats, since the date text does not depend
            // on the 12 or 24 hour setting.
            String pattern = DateFormat.getBestDateTimePattern(
                    hostContext.getResources().getConfiguration().getLocales().get(0), "EEE d MMM");
            date.setFormat12Hour(pattern);
            date.setFormat24Hour(pattern);
            date.setTextSize(13);
            date.setTextColor(whiteText ? 0xff71442d : 0xffe1edf3);
            date.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            date.setSingleLine(true);
            outer.addView(date);
        }
        outer.addView(clock);
        return outer;
    }

    /**
     * Runs its body at most once, keyed on panels[1]. Later calls from enable or refreshState
     * return at once.
     */
    public final void ensurePanels() {
        if(panels[1] != null)
            return;
        panels[1] = createPanel(false);

        FrameLayout top = new FrameLayout(getContext());
        top.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { 0xff233f64, 0xff17263c, 0xff101a29 }));

        LinearLayout actions = new LinearLayout(getContext());
        actions.setGravity(Gravity.CENTER_VERTICAL);
        actions.setPadding(dp(12), 0, dp(6), 0);
        actions.addView(createClockPanel(false, false), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView skyline = new ImageView(getContext());
        skyline.setImageResource(R.drawable.dashboard_night_skyline);
        skyline.setScaleType(ImageView.ScaleType.FIT_CENTER);
        skyline.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        actions.addView(skyline, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        actions.addView(createOptionRow(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        // Only this chooser is stored in a field; the choosers built in the other panels are never
        // hidden by onMeasure.
        layoutButton = createButton(false, R.drawable.ic_dashboard_layout, R.string.dashboard_choose);
        layoutButton.setOnClickListener(new PickerClickListener());
        actions.addView(layoutButton, new LinearLayout.LayoutParams(dp(48), dp(48)));
        actions.addView(createOptionButton(new TaggedRunnable(R.drawable.ic_local_fullscreen,
                R.string.dashboard_close, () -> { hideOverlay(); prefs.edit().putBoolean(prefKey, false).apply(); })),
                new LinearLayout.LayoutParams(dp(48), dp(48)));
        top.addView(actions, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panels[2] = top;

        panels[3] = createPanel(true);

        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(dp(12), 0, dp(8), 0);
        bottom.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { 0xff193834, 0xff102825, 0xff101f1e }));
        // A fixed 62 by 62dp square for the analog clock.
        bottom.addView(new AnalogClockView(getContext()), dp(62), dp(62));
        LinearLayout.LayoutParams time = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        time.setMargins(dp(12), 0, dp(16), 0);
        bottom.addView(createClockPanel(false, false), time);

        // "Recent" caption above the last page title, hidden while there is no title
        LinearLayout recentHost = new LinearLayout(getContext());
        recentHost.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        bottom.addView(recentHost, rp);
        recentContainer = new LinearLayout(getContext());
        recentContainer.setOrientation(LinearLayout.VERTICAL);
        recentContainer.setPadding(dp(12), 0, dp(12), 0);
        recentHost.addView(recentContainer);
        TextView recent = new TextView(getContext());
        recent.setText(AndroidUtil.getLocalizedString(hostContext, R.string.dashboard_recent));
        recent.setTextColor(0xffacd3c4);
        recent.setTextSize(12);
        recentContainer.addView(recent);
        recentTitle = new TextView(getContext());
        recentTitle.setSingleLine(true);
        recentTitle.setEllipsize(TextUtils.TruncateAt.END);
        recentTitle.setTextColor(0xfff5efdf);
        recentTitle.setTextSize(19);
        recentTitle.setTypeface(Typeface.SERIF);
        recentContainer.addView(recentTitle);
        // recentTitle exists from this point, so the call fills it from browserPrefs instead of
        // returning early.
        updateRecentTitle();

        bottom.addView(createOptionRow());
        ImageButton bottomChoose = createButton(false, R.drawable.ic_dashboard_layout, R.string.dashboard_choose);
        bottomChoose.setOnClickListener(new PickerClickListener());
        bottom.addView(bottomChoose, new LinearLayout.LayoutParams(dp(48), dp(48)));
        bottom.addView(createOptionButton(new TaggedRunnable(R.drawable.ic_local_fullscreen,
                R.string.dashboard_close, () -> { hideOverlay(); prefs.edit().putBoolean(prefKey, false).apply(); })),
                new LinearLayout.LayoutParams(dp(48), dp(48)));
        panels[4] = bottom;

        // Every panel starts hidden; onMeasure later shows only the one that matches currentMode.
        for(int i = 1; i <= 4; i++) {
            panels[i].setVisibility(GONE);
            addView(panels[i]);
        }
    }

    /**
     * Sets the field, builds the panels and persists true before requesting a layout, so onMeasure
     * finds the panels ready.
     */
    public final void enable() {
        if(enabled) return;
        enabled = true;
        ensurePanels();
        prefs.edit().putBoolean(prefKey, true).apply();
        requestLayout();
    }

    public final void refreshState() {
        // A missing, zero or out-of-range value such as 7 falls back to 1, so layoutMode is always
        // between 1 and 4.
        int mode = prefs.getInt(layoutKey, 1), clamped = mode >= 1 && mode <= 4 ? mode : 1;
        boolean next = prefs.getBoolean(prefKey, false);
        // Nothing changed, so no layout pass is requested.
        if(clamped == layoutMode && next == enabled) return;
        layoutMode = clamped; enabled = next;
        // When the dashboard turns off, any open picker is closed along with the panels.
        if(!enabled) hideOverlay();
        if(enabled) ensurePanels();
        requestLayout();
    }

    /**
     * recentTitle is null until ensurePanels runs. A missing or empty "last_title" hides the whole
     * container, including the "Recent" caption.
     */
    public final void updateRecentTitle() {
        if(recentTitle == null) return;
        String title = browserPrefs.getString("last_title", "");
        recentContainer.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        recentTitle.setText(title);
    }

    /**
     * Rereads both preferences on attach, so changes made while the view was detached and
     * unregistered still take effect.
     */
    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        browserPrefs.registerOnSharedPreferenceChangeListener(titleListener);
        refreshState(); updateRecentTitle();
    }

    /**
     * Mirrors the registrations made in onAttachedToWindow.
     */
    @Override public final void onDetachedFromWindow() {
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        browserPrefs.unregisterOnSharedPreferenceChangeListener(titleListener);
        super.onDetachedFromWindow();
    }

    @Override public final void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec), height = MeasureSpec.getSize(heightSpec);
        boolean comfortable = width >= dp(570) && height >= dp(220);
        // Mode 0 shows only the main view; modes 1 to 4 put the panel at the right, bottom, left or top
        int next = !enabled || width < dp(276) || height < dp(210) ? 0 : comfortable ? layoutMode : 2;
        // Worked at density 1: when enabled, 800x400 is comfortable and uses layoutMode; 500x300
        // is not (500 < 570), so mode 2 is forced; 250x300 is below 276 wide, giving mode 0.
        currentMode = next;
        boolean useSide = next == 1 || next == 3;
        // A side panel is a third of the width, clamped to 220 to 304dp. At density 1, a width of
        // 900 gives 300, and a width of 600 gives 200, which is raised to 220.
        int panelWidth = useSide ? Math.min(dp(304), Math.max(dp(220), width / 3)) : 0;
        // The bottom bar in mode 2 is 66dp tall and the top bar in mode 4 is 78dp; side modes and
        // mode 0 take no height.
        int topHeight = next == 2 ? dp(66) : next == 4 ? dp(78) : 0;
        sideWidth = width - panelWidth; bottomHeight = height - topHeight;
        mainView.measure(MeasureSpec.makeMeasureSpec(sideWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));
        // When the size is not comfortable, onMeasure forces mode 2 whatever is chosen, so this
        // chooser is hidden.
        if(layoutButton != null) layoutButton.setVisibility(comfortable ? VISIBLE : GONE);
        // Panels that do not match the mode are hidden and left unmeasured; in mode 0 every panel
        // is hidden.
        for(int i = 1; i <= 4; i++) if(panels[i] != null) {
            panels[i].setVisibility(i == currentMode ? VISIBLE : GONE);
            if(i == currentMode)
                panels[i].measure(MeasureSpec.makeMeasureSpec(useSide ? panelWidth : width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(useSide ? height : topHeight, MeasureSpec.EXACTLY));
        }
        // The picker overlay always covers the full view, whatever the mode.
        if(overlay != null) overlay.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // In mode 3 mainLeft equals the left panel's width, and in mode 4 mainTop equals the top
        // bar's height; other modes keep the main view at the origin.
        int mainLeft = currentMode == 3 ? getWidth() - sideWidth : 0;
        int mainTop = currentMode == 4 ? getHeight() - bottomHeight : 0;
        mainView.layout(mainLeft, mainTop, mainLeft + sideWidth, mainTop + bottomHeight);
        switch(currentMode) {
        // A nonzero currentMode needs enabled to be true, and every path that sets enabled to true
        // calls ensurePanels, so the panel here exists. Mode 0 lays out no panel.
        case 1: panels[1].layout(sideWidth, 0, getWidth(), getHeight()); break;
        case 2: panels[2].layout(0, bottomHeight, getWidth(), getHeight()); break;
        case 3: panels[3].layout(0, 0, mainLeft, getHeight()); break;
        case 4: panels[4].layout(0, 0, getWidth(), mainTop); break;
        }
        // The overlay is the last child added, so it draws above the main view and the panel.
        if(overlay != null) overlay.layout(0, 0, getWidth(), getHeight());
    }

    @Override public final boolean dispatchKeyEvent(KeyEvent event) {
        // While the picker is open, Back and Escape are consumed on both key down and key up, but
        // the picker closes only on key up, so a single press closes it once and nothing else sees
        // the key.
        if(overlay != null && (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if(event.getAction() == KeyEvent.ACTION_UP) hideOverlay();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs the option's action on click and ignores the clicked view.
     */
    private static final class ActionClickListener implements OnClickListener {
        private final TaggedRunnable option;
        ActionClickListener(TaggedRunnable option) { this.option = option; }
        @Override public void onClick(View v) { option.action.run(); }
    }

    private final class PickerClickListener implements OnClickListener {
        /**
         * A second press of any chooser closes an open picker. A tap on the dim overlay closes it,
         * and long presses there are consumed. The current focus is saved so hideOverlay can
         * restore it.
         */
        @Override public void onClick(View view) { if(overlay != null) { hideOverlay(); return; }
            overlay = new FrameLayout(getContext()); overlay.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            overlay.setBackgroundColor(0x99000000); overlay.setOnClickListener(v -> hideOverlay());
            overlay.setOnLongClickListener(v -> true); overlayFocus = findFocus();

            LinearLayout card = new LinearLayout(getContext()); card.setOrientation(LinearLayout.VERTICAL);
            // The empty click listener and clickable flag make the card absorb taps, so a tap
            // inside it does not reach the overlay and close the picker.
            card.setPadding(dp(16), dp(14), dp(16), dp(16)); card.setBackground(roundedBackground(dp(24), 0xfff2f2ef)); card.setOnClickListener(v -> {}); card.setClickable(true);
            card.setElevation(dp(12));
            LinearLayout cardHeader = new LinearLayout(getContext()); cardHeader.setGravity(Gravity.CENTER_VERTICAL);
            TextView titleView = new TextView(getContext()); titleView.setText(AndroidUtil.getLocalizedString(hostContext, R.string.dashboard_choose));
            titleView.setTextSize(22); titleView.setTextColor(Color.BLACK); titleView.setTypeface(Typeface.DEFAULT_BOLD);
            cardHeader.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            ImageButton close = createButton(false, R.drawable.ic_local_fullscreen, R.string.dashboard_close);
            close.setOnClickListener(v -> hideOverlay());
            cardHeader.addView(close, new LinearLayout.LayoutParams(dp(44), dp(44)));
            card.addView(cardHeader);
            GridLayout grid = new GridLayout(getContext()); grid.setColumnCount(2); grid.setUseDefaultMargins(false);
            card.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Two columns place modes 1 and 2 in the first row and 3 and 4 in the second. The
            // current mode gets a tinted background and a checked box; the box is not clickable,
            // so taps reach the tile.
            for(int i = 1; i <= 4; i++) {
                final int index = i; LinearLayout btn = new LinearLayout(getContext()); btn.setOrientation(LinearLayout.VERTICAL);
                btn.setPadding(dp(12), dp(12), dp(12), dp(12)); btn.setClickable(true); btn.setFocusable(true);
                btn.setTag(i); btn.setBackground(roundedBackground(dp(28), layoutMode == i ? 0xffe7f0ff : 0xffffffff));
                CheckBox selected = new CheckBox(getContext()); selected.setChecked(layoutMode == index); selected.setClickable(false); selected.setFocusable(false);
                btn.addView(selected, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A click and a long click do the same thing: store the mode, close the picker,
                // then either enable, which also persists true and builds the panels, or just
                // request a layout when already enabled.
                btn.setOnClickListener(view2 -> {
                    layoutMode = index; prefs.edit().putInt(layoutKey, layoutMode).apply(); hideOverlay();
                    if(!enabled) enable(); else requestLayout(); });
                btn.setOnLongClickListener(v -> { layoutMode = index; prefs.edit().putInt(layoutKey, layoutMode).apply(); hideOverlay();
                    if(!enabled) enable(); else requestLayout(); return true; });
                String label = AndroidUtil.getLocalizedString(hostContext, layoutLabels[index]);
                btn.setContentDescription(label);
                TextView labelView = new TextView(getContext()); labelView.setText(label); labelView.setSingleLine(true);
                labelView.setEllipsize(TextUtils.TruncateAt.END); labelView.setTypeface(Typeface.DEFAULT_BOLD);
                labelView.setTextColor(Color.BLACK); labelView.setGravity(Gravity.CENTER);
                btn.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Zero width with weight 1 on each column spec splits the grid width evenly
                // between the two tiles of a row.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1, 1f));
                params.width = 0; params.height = ViewGroup.LayoutParams.WRAP_CONTENT; params.setMargins(dp(6),dp(6),dp(6),dp(6)); grid.addView(btn, params);
            }
            // The card is at most 404dp wide and keeps 16dp free on each side, e.g. a 360px width
            // at density 1 gives min(404, 328) = 328.
            overlay.addView(card, new FrameLayout.LayoutParams(Math.min(dp(404), getWidth() - dp(32)), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); requestLayout(); }
    }

    /**
     * Does nothing when no picker is shown. Saved focus is restored only outside touch mode, and
     * the saved reference is cleared in every case.
     */
    public final void hideOverlay() {
        if(overlay == null) return; removeView(overlay); overlay = null;
        if(overlayFocus != null && !isInTouchMode()) overlayFocus.requestFocus(); overlayFocus = null;
    }
}
