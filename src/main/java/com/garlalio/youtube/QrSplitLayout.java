/*
 * Wraps a host content view and, when the "carview_qr" preferences enable it, shows a resizable
 * side panel beside it that holds either a payment QR image card or a maps panel. The flow for
 * every mode switch is the same: edit the flags with apply(), call loadPrefs to copy the flags,
 * fraction and side into fields, then call refreshLayout to mount or unmount panels and start an
 * image load. Dragging and swapping change panelFraction and panelOnLeft in memory, and savePrefs
 * writes them back under the keys of the current mode. Attach registers the preference and
 * map-state listeners and triggers a load. Detach unregisters them, raises loadToken, forgets the
 * last image revision and drops the bitmaps. release marks the instance finished so the player
 * bubble and the guidance toolbar are hidden and the maps panel is torn down.
 */
package com.garlalio.youtube;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.AtomicFile;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.ActivityCallback;
import com.garlalio.internal.FutureHolder;
import com.garlalio.internal.ButtonClickListener3;
import com.garlalio.internal.LayoutOwner;
import com.garlalio.internal.CarCommand;
import com.garlalio.internal.SentinelHolder;
import com.garlalio.internal.CaviBubbleView;
import com.garlalio.internal.ContextRunnable;
import com.garlalio.internal.DismissHandler;
import com.garlalio.internal.DispatchRunnable2;
import com.garlalio.internal.DispatchRunnable3;
import com.garlalio.internal.GuidanceBubbleView;
import com.garlalio.internal.EditableListenerWrapper;
import com.garlalio.internal.HostClickListener;
import com.garlalio.internal.MainThreadValueHolder;
import com.garlalio.internal.MapController;
import com.garlalio.internal.MathUtil;
import com.garlalio.internal.PageInputBridge;
import com.garlalio.internal.PaymentQrStorage;
import com.garlalio.internal.PlayerSplitLayout;
import com.garlalio.internal.PreferenceChangeListener;
import com.garlalio.internal.ClickActionListener;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.RoundedBitmapDrawable;
import com.garlalio.internal.RoundedImageView;
import com.garlalio.internal.SearchOverlayView;
import com.garlalio.internal.SeekThumbView;
import com.garlalio.internal.ShareState;
import com.garlalio.internal.SquareFrameLayout;
import com.garlalio.internal.ControlBar;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;
import java.util.concurrent.ExecutorService;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

/**
 * View tree: splitLayout holds contentView, qrPanel and toolbar, while resizeHandle, the payment
 * preview layer and the floating search overlay are direct children of this layout so they can sit
 * over the divider or the panel.
 */
public final class QrSplitLayout extends FrameLayout {
    public final Context activityContext;
    public final View contentView;
    /**
     * Taken from ShareState.holder at construction; its listeners list is joined on attach and
     * left on detach or release, and its value feeds the guidance toolbar.
     */
    public final MainThreadValueHolder mapState;
    /**
     * Holds the split flags ("qr_split_enabled", "maps_split_enabled"), per-mode fraction and side
     * keys, branding keys and "qr_image_revision".
     */
    public final SharedPreferences qrPrefs;
    public final SharedPreferences mainPrefs;
    public final PreviewLayout splitLayout;
    public final GuidanceBubbleView toolbar;
    public final LinearLayout qrContent;
    public final SeekThumbView resizeHandle;
    public final RoundedImageView qrImageView;
    public final TextView emptyText;
    public final ImageButton toggleButton;
    public final TextView failureText;
    public final TextView enlargeHint;
    public final LinearLayout actionRow;
    public final ControlBar statusPill;
    public final FrameLayout qrPanel;
    public final PreferenceChangeListener qrPrefListener = new PreferenceChangeListener(this, 1);
    public final DispatchRunnable3 dragEndAction = new DispatchRunnable3(this, 3);
    /**
     * True only inside a CarViewPaneActivity that CarViewPrefs.findDuoEntry can match; it
     * suppresses the guidance toolbar and rebind requests.
     */
    public final boolean paneActivity;
    public final ActivityCallback stateListener = new ActivityCallback(this, 14);
    public final PreferenceChangeListener prefListener = new PreferenceChangeListener(this, 0);
    public final Rect drawingRect = new Rect();
    /**
     * Long.MIN_VALUE means nothing has been loaded; since the stored revision defaults to 0, the
     * first refresh after attach always starts a load.
     */
    public long lastRevision = Long.MIN_VALUE;
    /**
     * Incremented on each image load request and on detach; each load task receives the value
     * current when it was queued.
     */
    public int loadToken;
    public boolean mapsSplitEnabled;
    /**
     * Kept within 0.2 to 0.8 by loadPrefs, and within preferredRatio to 1 minus preferredRatio by
     * setFraction.
     */
    public float panelFraction;
    public boolean panelOnLeft;
    public boolean dividerDragging;
    public boolean attached;
    public boolean hostVisible = true;
    public boolean panelHidden;
    public boolean released;
    /**
     * Can only become true in maps mode with a live maps panel; refreshLayout and removeMapsPanel
     * reset it.
     */
    public boolean enlarged;
    /**
     * When true the plain qrImage is shown even if a paymentImage exists; when false the
     * paymentImage wins if present.
     */
    public boolean showingCode;
    public boolean autoPlay = true;
    public MapsPanelView mapsPanel;
    public Bitmap qrImage;
    public Bitmap paymentImage;
    public CaviBubbleView playerView;
    public LayoutOwner mapsController;
    /**
     * updatePlayer shows the player bubble only while this is non-null.
     */
    public Runnable restoreAction;

    /**
     * Cached result of QrNativeBridge.authorize; detach clears it so the next visible refresh asks
     * again.
     */
    public boolean authorized;

    /**
     * Laid out by onLayout as a card anchored to the bottom of the maps panel; removeFloatingView
     * drops it.
     */
    public SearchOverlayView overlayView;
    /**
     * Full-screen payment preview built by showPaymentOverlay; null whenever no preview is open.
     */
    public FrameLayout previewLayer;
    public RoundedImageView previewQrImage;
    public ControlBar previewInfoBar;
    /**
     * Run by removeFloatingView only when the removal is animated; otherwise it is dropped along
     * with the overlay.
     */
    public DismissHandler pendingCleanup;

    /**
     * Recursive tap dispatch that tries children from the topmost (last index) down, converting
     * the point into each child's space by subtracting its x and y, so a point (150, 20) over a
     * child at x 100 becomes (50, 20). It stops at the first view that handles the click, and a
     * group clicks itself only after all its children failed. Invisible or disabled views and
     * points outside bounds end that branch early.
     */
    public static boolean hitTest(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE || !view.isEnabled()) {
            return false;
        }
        if (x < 0f || y < 0f || x >= view.getWidth() || y >= view.getHeight()) {
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                if (hitTest(child, x - child.getX(), y - child.getY())) {
                    return true;
                }
            }
        }
        // Has the side effect of firing the click; returns true only when the view is clickable
        // and a listener consumed it.
        return view.isClickable() && view.performClick();
    }

    /**
     * Every style gets a white 20dp rounded background; style 1 adds a 2dp ring drawn as
     * foreground, and any other value clears the foreground.
     */
    public final void applyBrandStyle(RoundedImageView iv, int style) {
        iv.setBackground(roundedBackground(0xFFFFFFFF, 20));
        if (style == 1) {
            GradientDrawable ring = roundedBackground(0x00000000, 20);
            ring.setStroke(dp(2), 0xFFFFCF70);
            iv.setForeground(ring);
        } else {
            iv.setForeground(null);
        }
    }

    /**
     * Reads the brand name and phone with limits 48 and 28 passed to SentinelHolder.trimmedPrefix,
     * then pushes them to the main card and, when open, to the preview card.
     */
    public final void refreshBranding() {
        String brandName = SentinelHolder.trimmedPrefix(48, qrPrefs.getString("qr_brand_name", ""));
        String contactPhone = SentinelHolder.trimmedPrefix(28,
                qrPrefs.getString("qr_contact_phone", ""));
        // Any stored style other than 1 is normalised to 0, so a stored 2 renders as style 0.
        int style = qrPrefs.getInt("qr_brand_style", 0) == 1 ? 1 : 0;

        statusPill.setStatus(style, brandName, contactPhone);
        applyBrandStyle(qrImageView, style);

        // The preview fields are null unless showPaymentOverlay has built the preview.
        ControlBar infoBar = previewInfoBar;
        if (infoBar != null) {
            infoBar.setStatus(style, brandName, contactPhone);
        }
        RoundedImageView previewImage = previewQrImage;
        if (previewImage != null) {
            applyBrandStyle(previewImage, style);
        }
    }

    /**
     * Returns true only when the text reached the maps panel; a released or hidden host, null
     * input, or input with only whitespace is rejected without side effects.
     */
    public final boolean handleInput(String input, boolean voiceInput) {
        if (released || !hostVisible || input == null) {
            return false;
        }

        boolean hasText = false;
        // Walks by code point so whitespace outside the basic plane is tested correctly; "  \t"
        // leaves hasText false.
        for (int i = 0, len = input.length(); i < len; ) {
            int codePoint = input.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                hasText = true;
                break;
            }
            i += Character.charCount(codePoint);
        }
        if (!hasText) {
            return false;
        }

        // Closes the floating overlay and switches to maps split before navigating; when
        // authorization fails, onCustomize shows a toast and leaves the flags unchanged, so the
        // check below returns false.
        removeFloatingView(true);
        onCustomize();
        // After a successful onCustomize, refreshLayout has already created mapsPanel because
        // hostVisible was checked at entry.
        if (mapsPanel != null && mapsSplitEnabled) {
            mapsPanel.navigateTo(input, voiceInput);
            return true;
        }
        return false;
    }

    /**
     * Back first closes the maps scroll overlay, then leaves enlarged mode; false lets the caller
     * handle back itself.
     */
    public final boolean onBackPressed() {
        MapsPanelView panel = mapsPanel;
        if (panel != null && panel.scrollOverlay != null) {
            panel.removeScrollOverlay();
            return true;
        }
        if (enlarged) {
            setEnlarged(false);
            return true;
        }
        return false;
    }

    /**
     * Nulls the preview references so refreshBranding stops updating detached views; returns
     * whether a preview was open.
     */
    public final boolean hideOverlay() {
        if (previewLayer == null) {
            return false;
        }
        removeView(previewLayer);
        previewLayer = null;
        previewInfoBar = null;
        previewQrImage = null;
        return true;
    }

    public QrSplitLayout(Context hostContext, Context activityContext, View contentView) {
        super(hostContext);

        this.activityContext = activityContext;
        this.contentView = contentView;
        this.mapState = ShareState.holder;

        // The Duo entry lookup runs only when the context is a pane activity.
        paneActivity = activityContext instanceof CarViewPaneActivity
                && CarViewPrefs.findDuoEntry(activityContext) != null;
        mainPrefs = CarViewPrefs.getCarviewPreferences(activityContext);
        // Reading the executor makes sure the storage class is initialised.
        ExecutorService storageExecutor = PaymentQrStorage.executor;
        qrPrefs = activityContext.getSharedPreferences("carview_qr", Context.MODE_PRIVATE);
        // Fraction, side and mode are read before any view exists so the first layout uses stored
        // values.
        loadPrefs();

        setBackgroundColor(hostContext.getColor(R.color.cv_background));

        // PreviewLayout receives this layout so it can read panelFraction, panelOnLeft and the
        // enlarged state while laying out.
        splitLayout = new PreviewLayout(this, hostContext);
        addView(splitLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splitLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        toolbar = new GuidanceBubbleView(hostContext, activityContext);
        qrPanel = new FrameLayout(hostContext);
        qrPanel.setPadding(dp(8), dp(4), dp(8), dp(8));
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{color(R.color.cv_surface), color(R.color.cv_background)});
        bg.setCornerRadius(dp(22));
        bg.setStroke(dp(1), color(R.color.cv_surface_high));
        qrPanel.setBackground(bg);
        // Stays hidden until refreshLayout decides the split should show.
        qrPanel.setVisibility(GONE);
        splitLayout.addView(qrPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splitLayout.addView(toolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        qrContent = new LinearLayout(hostContext);
        qrContent.setOrientation(LinearLayout.VERTICAL);
        qrPanel.addView(qrContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added to this layout rather than splitLayout so onLayout can centre it across the
        // divider.
        resizeHandle = new SeekThumbView(this, hostContext);
        resizeHandle.setVisibility(GONE);
        addView(resizeHandle, new LayoutParams(dp(40), ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout header = new LinearLayout(hostContext);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = createText(R.string.qr_show_code, 14, R.color.cv_text, true);
        title.setPadding(dp(4), 0, dp(4), 0);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        toggleButton = createIconButton(R.drawable.ic_qr_original, R.string.qr_show_original,
                new DispatchRunnable3(this, 4));
        // refreshButtons makes the toggle visible once a paymentImage exists.
        toggleButton.setVisibility(GONE);
        header.addView(toggleButton, new LinearLayout.LayoutParams(dp(48), dp(48)));
        ImageButton swapButton = createIconButton(R.drawable.ic_qr_swap, R.string.qr_swap,
                new DispatchRunnable3(this, 5));
        LinearLayout.LayoutParams swapParams = new LinearLayout.LayoutParams(dp(48), dp(48));
        swapParams.setMarginStart(dp(4));
        header.addView(swapButton, swapParams);
        LinearLayout.LayoutParams hideParams = new LinearLayout.LayoutParams(dp(48), dp(48));
        hideParams.setMarginStart(dp(4));
        header.addView(createIconButton(R.drawable.ic_bookmarks_close, R.string.qr_hide,
                new DispatchRunnable3(this, 6)), hideParams);
        qrContent.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        failureText = new TextView(hostContext);
        failureText.setText(AndroidUtil.getLocalizedString(activityContext, R.string.qr_detection_failed));
        failureText.setTextColor(hostContext.getColor(R.color.cv_text_muted));
        failureText.setTextSize(12);
        failureText.setPadding(dp(10), dp(6), dp(10), dp(6));
        failureText.setBackground(roundedBackground(color(R.color.cv_surface_high), 10));
        failureText.setVisibility(GONE);
        qrContent.addView(failureText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        SquareFrameLayout square = new SquareFrameLayout(getContext());
        square.setPadding(0, dp(4), 0, dp(4));
        qrImageView = createBrandImage();
        qrImageView.setOnClickListener(new HostClickListener(this, 0));
        qrImageView.setContentDescription(AndroidUtil.getLocalizedString(activityContext, R.string.qr_enlarge));
        square.addView(qrImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyText = new TextView(hostContext);
        emptyText.setText(AndroidUtil.getLocalizedString(activityContext, R.string.qr_empty));
        emptyText.setTextColor(color(R.color.cv_text_muted));
        emptyText.setTextSize(14);
        emptyText.setPadding(dp(20), dp(20), dp(20), dp(20));
        emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_qr, 0, 0);
        emptyText.setCompoundDrawableTintList(ColorStateList.valueOf(color(R.color.cv_primary)));
        emptyText.setCompoundDrawablePadding(dp(14));
        emptyText.setBackground(roundedBackground(color(R.color.cv_surface_high), 20));
        emptyText.setGravity(Gravity.CENTER);
        square.addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // statusPill and qrImageView must both exist before refreshBranding, which dereferences
        // them.
        statusPill = new ControlBar(hostContext);
        refreshBranding();
        PlayerSplitLayout infoContainer = new PlayerSplitLayout(this, getContext(), statusPill, square);
        infoContainer.addView(square, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        infoContainer.addView(statusPill, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        qrContent.addView(infoContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        enlargeHint = createText(R.string.qr_tap_to_enlarge, 11, R.color.cv_text_muted, false);
        enlargeHint.setGravity(Gravity.CENTER);
        enlargeHint.setOnClickListener(new HostClickListener(this, 1));
        enlargeHint.setVisibility(GONE);
        qrContent.addView(enlargeHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(28)));

        actionRow = new LinearLayout(hostContext);
        Button imageButton = new Button(hostContext);
        imageButton.setText(AndroidUtil.getLocalizedString(activityContext, R.string.qr_choose_image));
        imageButton.setContentDescription(AndroidUtil.getLocalizedString(activityContext, R.string.qr_choose_image));
        imageButton.setTextSize(14);
        imageButton.setAllCaps(false);
        imageButton.setMinWidth(0);
        imageButton.setMinimumWidth(0);
        imageButton.setTextColor(color(R.color.cv_background));
        imageButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        imageButton.setPadding(dp(12), 0, dp(12), 0);
        // The ripple has no mask, so the ripple is bounded by the rounded primary-colour content
        // layer.
        imageButton.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x3338E8C6),
                roundedBackground(color(R.color.cv_primary), 14),
                null));
        imageButton.setOnClickListener(new ClickActionListener(activityContext, 5));
        actionRow.addView(imageButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
        LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(dp(48), dp(48));
        moreParams.setMarginStart(dp(6));
        actionRow.addView(createIconButton(R.drawable.ic_qr_branding, R.string.qr_customize,
                new ContextRunnable(activityContext, 10)), moreParams);
        LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        actionsParams.topMargin = dp(8);
        qrContent.addView(actionRow, actionsParams);
    }

    /**
     * Despite its name this switches to maps split: authorization is required and its result
     * cached, a refusal shows a toast and leaves preferences untouched. Otherwise it ends any
     * drag, closes the preview, turns the QR flag off and the maps flag on, then calls loadPrefs
     * before refreshLayout because refreshLayout reads mapsSplitEnabled; apply() updates the
     * in-memory preferences at once, so loadPrefs sees the new flags.
     */
    public final void onCustomize() {
        if (!(authorized = QrNativeBridge.authorize(activityContext))) {
            Toast.makeText(activityContext,
                    AndroidUtil.getLocalizedString(activityContext, R.string.split_unavailable),
                    Toast.LENGTH_LONG).show();
            return;
        }
        endDrag();
        hideOverlay();
        qrPrefs.edit()
                .putBoolean("qr_split_enabled", false)
                .putBoolean("maps_split_enabled", true)
                .apply();
        loadPrefs();
        refreshLayout();
    }

    /**
     * updatePlayer runs before attached is set and does not read it. attached must be true before
     * refreshLayout, which activates the maps panel with it and skips image loads while detached.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        updatePlayer();
        attached = true;
        qrPrefs.registerOnSharedPreferenceChangeListener(qrPrefListener);
        // A released layout keeps only the QR preference listener; it does not rejoin the main
        // preferences or the map state.
        if (!released) {
            mainPrefs.registerOnSharedPreferenceChangeListener(prefListener);
            mapState.listeners.add(stateListener);
            // Pushes the current state once so the listener does not wait for the next change.
            stateListener.accept(mapState.value);
        }
        loadPrefs();
        refreshLayout();
    }

    /**
     * Roughly mirrors attach in reverse: listeners go, loadToken is raised, lastRevision is reset
     * so the next attach reloads, cached authorization is dropped, the maps panel is deactivated
     * but kept, and both bitmaps are released.
     */
    @Override
    public final void onDetachedFromWindow() {
        removeFloatingView(true);
        attached = false;
        mapState.listeners.remove(stateListener);
        mainPrefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        loadToken++;
        lastRevision = Long.MIN_VALUE;
        qrPrefs.unregisterOnSharedPreferenceChangeListener(qrPrefListener);
        authorized = false;
        if (mapsPanel != null) {
            mapsPanel.setActive(false);
        }
        endDrag();
        hideOverlay();
        qrImageView.setImageDrawable(null);
        qrImage = null;
        paymentImage = null;
        super.onDetachedFromWindow();
    }

    /**
     * Places the resize handle across the divider and the floating overlay over the maps panel
     * after the normal child layout.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Position the resize handle centered on the divider between content and QR panel.
        if (resizeHandle.getVisibility() == VISIBLE) {
            // The divider edge is the panel's right edge when the panel is on the left, otherwise
            // the content's right edge, offset by half an 8dp gap; at density 2 with the content
            // right at 600 the divider sits at 608 and the 40dp handle spans 568 to 648.
            int contentEdge = splitLayout.getLeft()
                    + (panelOnLeft ? qrPanel.getRight() : contentView.getRight());
            int scrim = dp(8);
            int dividerX = contentEdge + scrim / 2;
            int halfHandle = dp(20);
            resizeHandle.layout(dividerX - halfHandle,
                    splitLayout.getTop(),
                    dividerX + halfHandle,
                    splitLayout.getBottom());
        }

        View overlay = overlayView;
        if (overlay != null && mapsPanel != null) {
            // Reuses the field rect so each layout pass does not allocate; the panel's rect is
            // converted into this layout's coordinates.
            Rect bounds = drawingRect;
            mapsPanel.getDrawingRect(bounds);
            offsetDescendantRectToMyCoords(mapsPanel, bounds);
            int gap = dp(6);
            // Width is min(420dp, panel width minus 12dp) and height min(176dp, half the panel
            // height), never below 1; at density 2 a 1000 by 600 panel gives 840 by 300, left
            // inset 80 and bottom 12 above the panel bottom.
            int itemWidth = Math.max(1, Math.min(dp(420), bounds.width() - gap * 2));
            int itemHeight = Math.max(1, Math.min(dp(176), bounds.height() / 2));
            overlay.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
            int itemLeft = bounds.left + (bounds.width() - itemWidth) / 2;
            int itemBottom = bounds.bottom - gap;
            int itemTop = itemBottom - itemHeight;
            overlay.layout(itemLeft, itemTop, itemLeft + itemWidth, itemTop + itemHeight);
        }
    }

    /**
     * Maps and QR modes keep separate fraction and side keys, so switching modes restores each
     * mode's own layout. A stored 0.9 loads as 0.8, and a non-finite value falls back to 0.35 even
     * in maps mode.
     */
    public final void loadPrefs() {
        mapsSplitEnabled = qrPrefs.getBoolean("maps_split_enabled", false);
        float fraction = qrPrefs.getFloat(
                mapsSplitEnabled ? "maps_panel_fraction" : "qr_panel_fraction",
                mapsSplitEnabled ? 0.5f : 0.35f);
        panelFraction = Float.isFinite(fraction)
                ? Math.max(0.2f, Math.min(0.8f, fraction))
                : 0.35f;
        panelOnLeft = qrPrefs.getBoolean(
                mapsSplitEnabled ? "maps_panel_on_left" : "qr_panel_on_left", false);
    }

    /**
     * Applies current state: computes whether a split should show, mounts or removes the maps
     * panel, hides the QR content in maps mode, and in QR mode queues a background image load when
     * the stored revision changed. Callers run loadPrefs first so the mode fields are fresh.
     */
    public final void refreshLayout() {
        refreshBranding();
        Context activity = activityContext;
        // The split shows only while the host is visible and one of the two mode flags is on.
        boolean show = hostVisible && (mapsSplitEnabled || qrPrefs.getBoolean("qr_split_enabled", false));
        // Re-check authorization if it went stale
        if (show && !authorized) {
            authorized = QrNativeBridge.authorize(activity);
        }
        // When authorization is refused, unmount the split pane entirely.
        show &= authorized;
        qrPanel.setVisibility(show ? VISIBLE : GONE);
        // Enlarged mode exists only for a visible maps split.
        if (!show || !mapsSplitEnabled) {
            enlarged = false;
        }
        resizeHandle.setVisibility(show && !enlarged ? VISIBLE : GONE);
        resizeHandle.setContentDescription(AndroidUtil.getLocalizedString(activity,
                mapsSplitEnabled ? R.string.maps_resize : R.string.qr_resize));
        qrContent.setVisibility(mapsSplitEnabled ? GONE : VISIBLE);
        if (show && mapsSplitEnabled) {
            // The maps panel is built once and reused until removeMapsPanel; later refreshes only
            // update its active state.
            if (mapsPanel == null) {
                mapsPanel = new MapsPanelView(getContext(), activity,
                        new DispatchRunnable3(this, 2),
                        new DispatchRunnable3(this, 7));
                mapsPanel.enlargeCallback = new DispatchRunnable3(this, 9);
                mapsPanel.enlargeButton.setVisibility(VISIBLE);
                mapsPanel.resetSearchOverlay();
                PageInputBridge g = mapsPanel.guidance;
                if (g != null) {
                    g.dispose();
                    mapsPanel.guidance = null;
                }
                // The search host is set only while the panel is hidden; setHidden keeps it in
                // step afterwards.
                EditableListenerWrapper searchHost = panelHidden ? new EditableListenerWrapper(this, 19) : null;
                mapsPanel.resetSearchOverlay();
                mapsPanel.searchHost = searchHost;
                qrPanel.addView(mapsPanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            mapsPanel.setActive(attached);
        } else {
            removeMapsPanel();
        }
        splitLayout.requestLayout();
        // A hidden split must not leave a drag in progress or a preview floating over the content.
        if (!show) {
            endDrag();
            hideOverlay();
            return;
        }
        if (mapsSplitEnabled) {
            return;
        }
        long revision = qrPrefs.getLong("qr_image_revision", 0L);
        // Skips the load while detached or when this revision was already requested, so repeated
        // refreshes queue at most one load per revision.
        if (!attached || lastRevision == revision) return;
        lastRevision = revision;
        int token = ++loadToken;
        Context appContext = activity.getApplicationContext();
        // The application context is handed to the executor task rather than the activity context.
        PaymentQrStorage.executor.execute(new DispatchRunnable2(this, appContext, token, 8));
    }

    /**
     * Bounds come from splitLayout.preferredRatio; with a ratio of 0.25 a request of 0.9 becomes
     * 0.75. Nothing is saved here; endDrag saves once a drag ends.
     */
    public final void setFraction(float fraction) {
        float minimumRatio = splitLayout.preferredRatio();
        float clampedRatio = Math.max(minimumRatio, Math.min(1f - minimumRatio, fraction));
        panelFraction = clampedRatio;
        splitLayout.requestLayout();
        resizeHandle.invalidate();
    }

    /**
     * A request to enlarge is forced to false unless maps mode has a panel, and an unchanged state
     * returns early. Otherwise it ends any drag and closes the floating overlay, updates the
     * panel's button icon, description, tooltip and selected state, and hides the resize handle
     * while enlarged or while the panel is not visible.
     */
    public final void setEnlarged(boolean enlarge) {
        enlarge &= mapsSplitEnabled && mapsPanel != null;
        if (enlarged == enlarge) return;
        endDrag();
        removeFloatingView(true);
        if (mapsPanel != null) {
            mapsPanel.endTouch();
            MapsPanelView panel = mapsPanel;
            panel.enlarged = enlarge;
            ImageButton button = panel.enlargeButton;
            button.setImageResource(enlarge ? R.drawable.ic_maps_split : R.drawable.ic_maps_enlarge);
            String description = AndroidUtil.getLocalizedString(panel.context,
                    enlarge ? R.string.maps_restore_split : R.string.maps_enlarge);
            button.setContentDescription(description);
            button.setTooltipText(description);
            button.setSelected(enlarge);
        }
        enlarged = enlarge;
        resizeHandle.setVisibility(enlarge || qrPanel.getVisibility() != VISIBLE ? GONE : VISIBLE);
        splitLayout.requestLayout();
    }

    /**
     * The player and toolbar read hostVisible, so it is stored before either is refreshed.
     */
    public final void setVisible(boolean visible) {
        hostVisible = visible;
        updatePlayer();
        updateToolbar();
        refreshLayout();
    }

    /**
     * The action row and enlarge hint hide with the panel; the hint also needs a loaded qrImage.
     */
    public final void setHidden(boolean hidden) {
        panelHidden = hidden;
        updatePlayer();
        actionRow.setVisibility(hidden ? GONE : VISIBLE);
        enlargeHint.setVisibility(hidden || qrImage == null ? GONE : VISIBLE);
        if (mapsPanel != null) {
            // A new search host is created for each hidden call and cleared when shown, matching
            // the setting made when the panel was built.
            EditableListenerWrapper searchHost = panelHidden ? new EditableListenerWrapper(this, 19) : null;
            mapsPanel.resetSearchOverlay();
            mapsPanel.searchHost = searchHost;
        }
        updateToolbar();
    }

    /**
     * Shows the player bubble only when every condition holds; it is created and attached once,
     * takes autoPlay as its initial state, and afterwards only its visibility changes.
     */
    public final void updatePlayer() {
        boolean show = !released
                && panelHidden
                && hostVisible
                && restoreAction != null
                && !DuoLauncherLayout.isLauncherVisible()
                && CarViewPrefs.isVoiceControlEnabled(activityContext)
                && CarViewPrefs.isVoiceAssistantEnabled(activityContext);
        if (show && playerView == null) {
            playerView = new CaviBubbleView(getContext(), activityContext, "player",
                    new DispatchRunnable3(this, 10));
            playerView.attachTo(this);
            playerView.setEnabledState(autoPlay);
        }
        if (playerView != null) {
            playerView.setVisibility(show ? VISIBLE : GONE);
            if (show) {
                // Brought to the front on each show so later added children do not cover it.
                playerView.bringToFront();
            }
        }
    }

    /**
     * Cancels any pending dismiss first, then shows guidance with the current map state, or null
     * to clear it, when the panel is hidden on a live, visible, non-pane host with sharing
     * enabled.
     */
    public final void updateToolbar() {
        toolbar.cancelDismiss();
        // A rebind is requested only while attached and while mapState is still the current
        // ShareState.holder.
        if (!released && attached && panelHidden && !paneActivity && mapState == ShareState.holder) {
            ShareState.requestRebindIfNeeded(activityContext);
        }
        toolbar.showGuidance(!released && panelHidden && hostVisible
                && !paneActivity && ShareState.isEnabled(activityContext) ? mapState.value : null);
    }

    /**
     * released is set first so updatePlayer hides the bubble and updateToolbar passes null. The QR
     * preference listener stays registered until detach.
     */
    public final void release() {
        released = true;
        updatePlayer();
        updateToolbar();
        mapState.listeners.remove(stateListener);
        mainPrefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        mapsController = null;
        removeFloatingView(true);
        removeMapsPanel();
    }

    /**
     * Builds the full-screen preview only when a QR image exists and no preview is open. The layer
     * is elevated 20dp and clickable, so touches on its empty areas stop there instead of reaching
     * the views below.
     */
    public final void showPaymentOverlay() {
        if (qrImage == null || previewLayer != null) return;
        endDrag();
        previewLayer = new FrameLayout(getContext());
        previewLayer.setElevation(dp(20));
        previewLayer.setBackgroundColor(color(R.color.cv_background));
        previewLayer.setClickable(true);
        previewLayer.setOnClickListener(new HostClickListener(this, 2));
        LinearLayout overlay = new LinearLayout(getContext());
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setPadding(dp(20), dp(8), dp(20), dp(16));
        previewLayer.addView(overlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(createText(R.string.qr_payment, 18, R.color.cv_text, true),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(createIconButton(R.drawable.ic_bookmarks_close, R.string.qr_close_preview,
                new DispatchRunnable3(this, 8)), new LinearLayout.LayoutParams(dp(48), dp(48)));
        overlay.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        SquareFrameLayout square = new SquareFrameLayout(getContext());
        square.setPadding(0, dp(4), 0, dp(4));
        RoundedImageView imageView = createBrandImage();
        // The preview fields are assigned before refreshBranding so it styles this card too.
        previewQrImage = imageView;
        // Same image choice as refreshButtons: the payment image unless the code view is selected.
        if (paymentImage != null && !showingCode) {
            imageView.setImageDrawable(new RoundedBitmapDrawable(paymentImage));
        } else {
            imageView.setImageBitmap(qrImage);
        }
        imageView.setContentDescription(AndroidUtil.getLocalizedString(activityContext, R.string.qr_close_preview));
        imageView.setOnClickListener(new HostClickListener(this, 3));
        square.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        previewInfoBar = new ControlBar(getContext());
        refreshBranding();
        ControlBar infoBar = previewInfoBar;
        PlayerSplitLayout overlayContainer = new PlayerSplitLayout(this, getContext(), infoBar, square);
        overlayContainer.addView(square, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayContainer.addView(infoBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        overlay.addView(overlayContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView closeHint = createText(R.string.qr_tap_to_close, 12, R.color.cv_text_muted, false);
        closeHint.setGravity(Gravity.CENTER);
        closeHint.setOnClickListener(new HostClickListener(this, 4));
        overlay.addView(closeHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(32)));
        addView(previewLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Syncs the main card with the bitmaps and showingCode. For example, with a qrImage but no
     * paymentImage, the qrImage is shown, the toggle is hidden and the failure text is visible.
     */
    public final void refreshButtons() {
        if (paymentImage != null && !showingCode) {
            qrImageView.setImageDrawable(new RoundedBitmapDrawable(paymentImage));
        } else {
            qrImageView.setImageBitmap(qrImage);
        }
        toggleButton.setVisibility(paymentImage != null ? VISIBLE : GONE);
        toggleButton.setImageResource(showingCode ? R.drawable.ic_qr : R.drawable.ic_qr_original);
        toggleButton.setImageTintList(ColorStateList.valueOf(color(R.color.cv_primary)));
        int descriptionResId = showingCode ? R.string.qr_show_code : R.string.qr_show_original;
        toggleButton.setContentDescription(AndroidUtil.getLocalizedString(activityContext, descriptionResId));
        toggleButton.setSelected(showingCode);
        GradientDrawable toggleDrawable = roundedBackground(
                showingCode ? 0xFF163E3A : 0xFF102D31, 14);
        toggleDrawable.setStroke(dp(1), showingCode ? color(R.color.cv_primary) : 0xFF245054);
        toggleButton.setBackground(new RippleDrawable(ColorStateList.valueOf(0x3338E8C6), toggleDrawable, null));
        // The failure note shows only when a code image exists without a payment image.
        failureText.setVisibility(qrImage != null && paymentImage == null ? VISIBLE : GONE);
        enlargeHint.setVisibility(panelHidden || qrImage == null ? GONE : VISIBLE);
    }

    /** A search overlay takes the split: a divider drag ends and the QR preview closes. */
    public final void setOverlayActive(boolean active) {
        if (!active) return;
        endDrag();
        hideOverlay();
    }

    /**
     * Clears both fields before removing the view so a re-entrant call sees nothing left to
     * remove; returns whether an overlay was present.
     */
    public final boolean removeFloatingView(boolean animated) {
        SearchOverlayView overlay = overlayView;
        if (overlay == null) return false;
        overlayView = null;
        DismissHandler cleanup = pendingCleanup;
        pendingCleanup = null;
        removeView(overlay);
        if (animated && cleanup != null) {
            cleanup.run();
        }
        return true;
    }

    /**
     * Always clears enlarged, and detaches the panel if one exists. Full teardown runs once,
     * guarded by the destroyed flag: release the map controller, cancel touches, deactivate,
     * remove the web message handler, unregister the panel's preference listener and dispose
     * guidance. Only then is the WebView stopped, its clients cleared, removed from its container
     * and destroyed.
     */
    public final void removeMapsPanel() {
        enlarged = false;
        if (mapsPanel != null) {
            MapsPanelView panel = mapsPanel;
            mapsPanel = null;
            qrPanel.removeView(panel);
            WebView web = panel.webView;
            if (!panel.destroyed) {
                MapController controller = MapController.forContext(panel.context);
                if (controller != null) {
                    controller.release();
                }
                panel.cancelTouchSequence(true);
                panel.setActive(false);
                panel.destroyed = true;
                FutureHolder bridge = panel.webMessageBridge;
                if (bridge != null) {
                    ((ScriptHandlerBoundaryInterface) bridge.delegate).remove();
                    panel.webMessageBridge = null;
                }
                panel.prefs.unregisterOnSharedPreferenceChangeListener(panel.prefsListener);
                PageInputBridge g = panel.guidance;
                if (g != null) {
                    g.dispose();
                    panel.guidance = null;
                }
                web.stopLoading();
                web.setWebChromeClient(null);
                web.setWebViewClient(null);
                panel.webContainer.removeView(web);
                web.destroy();
            }
        }
    }

    /**
     * Requires authorization, caching the result; a refusal shows a toast and stops. Otherwise
     * maps mode is switched off, and the QR split is enabled directly when a stored payment-qr.png
     * already exists or the panel is hidden. In any other case the image picker opens on this
     * display and the QR flag is left unchanged.
     */
    public final void onChooseImage() {
        Context activity = activityContext;
        if (!(authorized = QrNativeBridge.authorize(activity))) {
            Toast.makeText(activity,
                    AndroidUtil.getLocalizedString(activity, R.string.qr_unavailable),
                    Toast.LENGTH_LONG).show();
            return;
        }
        endDrag();
        // Switch to QR split (disable Maps split if active)
        qrPrefs.edit().putBoolean("maps_split_enabled", false).apply();
        loadPrefs();
        // Reading the executor makes sure the storage class is initialised.
        ExecutorService storageExecutor = PaymentQrStorage.executor;
        // AtomicFile's base file is the committed image; only its presence is tested here.
        if (new AtomicFile(new File(activity.getFilesDir(), "payment-qr.png")).getBaseFile().isFile()) {
            qrPrefs.edit().putBoolean("qr_split_enabled", true).apply();
            refreshLayout();
        } else if (panelHidden) {
            qrPrefs.edit().putBoolean("qr_split_enabled", true).apply();
            refreshLayout();
        } else {
            QrImagePickerActivity.startOnDisplay(activity);
        }
    }

    /**
     * The drag, floating overlay and preview are cleared before both flags go off, so the saved
     * state matches what is on screen.
     */
    public final void disableSplit() {
        endDrag();
        removeFloatingView(true);
        hideOverlay();
        // Turning off split clears both modes
        qrPrefs.edit()
                .putBoolean("maps_split_enabled", false)
                .putBoolean("qr_split_enabled", false)
                .apply();
        loadPrefs();
        refreshLayout();
    }

    /** Turns the Maps split on (the "YouTube with Maps" entry of the web apps). */
    public final void show() {
        // The QR flag is left as is; maps takes precedence in refreshLayout while both are on.
        qrPrefs.edit().putBoolean("maps_split_enabled", true).apply();
        loadPrefs();
        refreshLayout();
    }

    /**
     * Ends any drag and turns maps off; if the QR flag is still on, the QR split appears in its
     * place.
     */
    public final void disableMaps() {
        endDrag();
        qrPrefs.edit().putBoolean("maps_split_enabled", false).apply();
        loadPrefs();
        refreshLayout();
    }

    /**
     * Commands apply only while the panel is visible on a live layout. SWAP leaves enlarged mode,
     * flips the side and saves it under the current mode's key. LOCATE acts only in maps mode with
     * a live, idle panel; anything else returns false.
     */
    public final boolean onAction(CarCommand command) {
        if (released || qrPanel.getVisibility() != VISIBLE) {
            return false;
        }
        if (command == CarCommand.SWAP) {
            setEnlarged(false);
            endDrag();
            panelOnLeft = !panelOnLeft;
            savePrefs();
            splitLayout.requestLayout();
            return true;
        }
        if (command == CarCommand.LOCATE && mapsSplitEnabled) {
            MapsPanelView panel = mapsPanel;
            if (panel != null && !panel.destroyed && !panel.loadingUrl) {
                panel.enableLocation();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether a divider or handle drag was active; the fraction set during the drag is
     * saved only in that case. The pending drag-end callback is removed either way.
     */
    public final boolean endDrag() {
        boolean wasDragging = dividerDragging || resizeHandle.dragging;
        removeCallbacks(dragEndAction);
        if (wasDragging) {
            savePrefs();
        }
        dividerDragging = false;
        resizeHandle.dragging = false;
        resizeHandle.invalidate();
        return wasDragging;
    }

    /**
     * Writes to the current mode's keys, for example "maps_panel_fraction" and
     * "maps_panel_on_left" in maps mode, so the other mode's layout is untouched.
     */
    public final void savePrefs() {
        qrPrefs.edit()
                .putFloat(
                        mapsSplitEnabled ? "maps_panel_fraction" : "qr_panel_fraction",
                        panelFraction)
                .putBoolean(
                        mapsSplitEnabled ? "maps_panel_on_left" : "qr_panel_on_left",
                        panelOnLeft)
                .apply();
    }

    /**
     * Muted-tint icon on a 14dp rounded surface with 12dp padding; callers size it, usually 48dp.
     * The action runs through ButtonClickListener3 with the value 19.
     */
    public final ImageButton createIconButton(int resourceId, int descResId, Runnable action) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(resourceId);
        button.setImageTintList(ColorStateList.valueOf(color(R.color.cv_text_muted)));
        int backgroundColor = color(R.color.cv_surface_high);
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(0x3338E8C6),
                roundedBackground(backgroundColor, 14), null));
        button.setContentDescription(AndroidUtil.getLocalizedString(activityContext, descResId));
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        button.setOnClickListener(new ButtonClickListener3(19, action));
        return button;
    }

    /**
     * Takes the stored brand style at creation; refreshBranding updates it later. Clipping to the
     * outline crops the image to the rounded background.
     */
    public final RoundedImageView createBrandImage() {
        RoundedImageView iv = new RoundedImageView(this, getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setPadding(dp(6), dp(6), dp(6), dp(6));
        applyBrandStyle(iv, qrPrefs.getInt("qr_brand_style", 0) == 1 ? 1 : 0);
        iv.setClipToOutline(true);
        return iv;
    }

    /**
     * Single line, ending in an ellipsis when too long; the size is in scaled pixels.
     */
    public final TextView createText(int resourceId, int textSize, int colorResId, boolean isBold) {
        TextView textView = new TextView(getContext());
        textView.setText(AndroidUtil.getLocalizedString(activityContext, resourceId));
        textView.setTextSize(textSize);
        textView.setTextColor(color(colorResId));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (isBold) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return textView;
    }

    /**
     * Radius is in dp and converted here, so 14 at density 2 gives 28 px.
     */
    public final GradientDrawable roundedBackground(int color, int radius) {
        GradientDrawable drawable = MathUtil.createSolidDrawable(color);
        drawable.setCornerRadius(dp(radius));
        return drawable;
    }

    /**
     * Rounds half up; at density 2.625, dp(8) is 21 and dp(20) is 53.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final int color(int resourceId) {
        return getContext().getColor(resourceId);
    }
}
