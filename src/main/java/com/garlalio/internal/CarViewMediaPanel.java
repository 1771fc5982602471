/*
 * Builds and drives an offline media panel: a top bar with the current title, a video area that
 * stacks a TextureView, a placeholder, a fullscreen button and a filterable item list, and a
 * controls bar with a seek bar and transport buttons. connect() registers a preference listener,
 * binds OfflineMediaService, reloads the items and posts refreshTask on the main looper;
 * disconnect() undoes each step, and the started flag makes repeated calls no-ops. State is shared
 * with the bound service through its mediaHelper, surface, player and currentItem fields, so the
 * panel hands its Surface to the player only while it is the service's mediaHelper. refreshUi()
 * reads the service state to set the title, placeholder, play button, seek bar and video scaling.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlalio.youtube.OfflineMediaService;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.ArrayList;
import java.util.Locale;

public final class CarViewMediaPanel extends LinearLayout implements TextureView.SurfaceTextureListener {
    
    /**
     * Whole seconds are truncated and minutes are not wrapped into hours, so 3725000 ms gives 3725
     * s and "62:05"; a negative input clamps to "0:00".
     */
    public static String formatTime(int ms) {
        int total = Math.max(0, ms / 1000);
        return String.format(Locale.ROOT, "%d:%02d", total / 60, total % 60);
    }
    /**
     * Bound to the main looper, so refreshTask and anything else posted here runs on the UI thread
     * that owns these views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LinearLayout topBar;
    public final TextView titleView;
    public final FrameLayout videoContainer;
    public final TextureView textureView;
    public final LinearLayout placeholderLayout;
    public final TextView placeholderTitle;
    public final LinearLayout browsePanel;
    /**
     * Indexed by filterMode: 0 all, 1 video, 2 music, matching the label order set in the
     * constructor.
     */
    public final Button[] filterButtons = new Button[3];
    public final TextView countLabel;
    public final TextView emptyTitle;
    public final ItemListAdapter listAdapter;
    public final LinearLayout controlsBar;
    public final TextView timeLabel;
    public final SeekBar seekBar;
    public final ImageButton playButton;
    /**
     * Holds every item from the last load; filteredItems is rebuilt from it on each applyFilter
     * call.
     */
    public final ArrayList<MediaItem> allItems = new ArrayList<>();
    public final ArrayList<MediaItem> filteredItems = new ArrayList<>();
    /**
     * Removed from service.listeners in disconnect.
     */
    public final MediaPanelTask serviceListener = new MediaPanelTask(this, 0, 2);
    /**
     * Registered on the "offline_media" preferences only between connect and disconnect.
     */
    public final PrefsChangeRouter preferenceListener = new PrefsChangeRouter(this, 19);
    /**
     * Posted once in connect and removed in disconnect.
     */
    public final ScheduledTask refreshTask = new ScheduledTask(this, 17);
    /**
     * Passed to both bindService and unbindService, so the same instance must be kept for the
     * unbind to match.
     */
    public final ServiceConnectionHandler serviceConnection = new ServiceConnectionHandler(this, 0);
    /**
     * Stays null until the service connection supplies it and is cleared in disconnect; every
     * method that reads it checks for null first.
     */
    public OfflineMediaService service;
    /**
     * Wraps the TextureView's SurfaceTexture and is owned by this panel; it is released both in
     * disconnect and when the texture is destroyed, and recreated lazily in attachSurface.
     */
    public Surface surface;
    public int filterMode;
    /**
     * Holds the result of bindService, so unbindService is only called when the binding actually
     * succeeded.
     */
    public boolean bound;
    public boolean started;
    public boolean fullscreen;
    /**
     * While true, updateSeekBar leaves the seek bar and time label untouched.
     */
    public boolean seekLocked;
    /**
     * Cache of the video and view sizes last applied in updateVideoTransform; while all four
     * match, the buffer size and matrix are not recomputed.
     */
    public int videoWidth;
    public int videoHeight;
    public int viewWidth;
    public int viewHeight;
    /**
     * Uri string of the current item at the last refresh, or empty when there is none; the list
     * adapter is notified only when this changes.
     */
    public String lastStateKey = "";

    /**
     * Builds the whole view tree once, in display order: top bar, then the video area taking the
     * remaining height, then the controls bar; it ends with reloadItems so the list is filled
     * before connect is called.
     */
    public CarViewMediaPanel(ContextWrapper context) {
        super(AndroidUtil.localizedContext(context));
        setOrientation(VERTICAL);
        setBackgroundColor(0xFF09121D);
        setKeepScreenOn(true);
        setPadding(dp(12), dp(6), dp(12), dp(8));

        topBar = new LinearLayout(getContext());
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(dp(4), 0, 0, dp(6));
        LinearLayout titles = new LinearLayout(getContext());
        titles.setOrientation(VERTICAL);
        titles.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = createTextView(12, 0xFF36D6B7, getContext().getString(R.string.local_media_name));
        name.setLetterSpacing(0.08f);
        name.setTypeface(null, Typeface.BOLD);
        titles.addView(name);
        titleView = createTextView(18, 0xFFEAF5FA, getContext().getString(R.string.local_media_tagline));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titles.addView(titleView);
        // Zero width with weight 1 lets the title column take whatever width the two buttons
        // leave.
        topBar.addView(titles, new LayoutParams(0, dp(62), 1f));
        Button addTopButton = createTextButton(getContext().getString(R.string.local_media_add), new MediaPanelTask(this, 9, 2));
        addTopButton.setTextColor(0xFF09121D);
        addTopButton.setTypeface(null, Typeface.BOLD);
        addTopButton.setBackground(createRoundedBackground(0xFF36D6B7, 12));
        topBar.addView(addTopButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        topBar.addView(createIconButton(R.drawable.ic_local_library, R.string.local_media_library, new MediaPanelTask(this, 10, 2)), new LayoutParams(dp(52), dp(48)));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Children are stacked in add order, so the browse panel, added last, covers the video,
        // placeholder and fullscreen button whenever it is visible; clipping to the outline rounds
        // the video corners.
        videoContainer = new FrameLayout(getContext());
        videoContainer.setBackground(createRoundedBackground(0xFF03080E, 16));
        videoContainer.setClipToOutline(true);
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        videoContainer.addView(textureView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        placeholderLayout = new LinearLayout(getContext());
        placeholderLayout.setOrientation(VERTICAL);
        placeholderLayout.setGravity(Gravity.CENTER);
        placeholderLayout.setPadding(dp(24), dp(12), dp(24), dp(12));
        placeholderLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF153B50, 0xFF0A1723}));
        ImageView mediaIcon = new ImageView(getContext());
        mediaIcon.setImageResource(R.drawable.offline_media_icon);
        placeholderLayout.addView(mediaIcon, new LinearLayout.LayoutParams(dp(88), dp(88)));
        placeholderTitle = createTextView(20, 0xFFEAF5FA, "");
        placeholderTitle.setGravity(Gravity.CENTER);
        placeholderTitle.setMaxLines(5);
        placeholderTitle.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams placeholderTitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        placeholderTitleParams.topMargin = dp(14);
        placeholderLayout.addView(placeholderTitle, placeholderTitleParams);
        videoContainer.addView(placeholderLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageButton fullscreenButton = createIconButton(R.drawable.ic_local_fullscreen, R.string.local_media_fullscreen, new MediaPanelTask(this, 11, 2));
        FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(dp(52), dp(48), Gravity.BOTTOM | Gravity.END);
        fullscreenParams.setMargins(dp(8), dp(8), dp(8), dp(8));
        videoContainer.addView(fullscreenButton, fullscreenParams);
        browsePanel = new LinearLayout(getContext());
        browsePanel.setOrientation(VERTICAL);
        browsePanel.setBackgroundColor(0xFF09121D);
        browsePanel.setPadding(dp(4), dp(8), dp(4), 0);
        LinearLayout browseHeader = new LinearLayout(getContext());
        browseHeader.setGravity(Gravity.CENTER_VERTICAL);
        countLabel = createTextView(19, 0xFFEAF5FA, "");
        countLabel.setTypeface(null, Typeface.BOLD);
        browseHeader.addView(countLabel, new LayoutParams(0, dp(48), 1f));
        browseHeader.addView(createTextButton(getContext().getString(R.string.local_media_folder), new MediaPanelTask(this, 1, 2)), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        browseHeader.addView(createIconButton(R.drawable.ic_refresh, R.string.refresh, new MediaPanelTask(this, 2, 2)), new LayoutParams(dp(48), dp(48)));
        browsePanel.addView(browseHeader);
        LinearLayout filters = new LinearLayout(getContext());
        int[] filterLabels = {R.string.local_media_all, R.string.local_media_video, R.string.local_media_music};
        // Each button's task gets its own loop index, which is the filter mode it selects.
        for (int i = 0; i < filterButtons.length; i++) {
            final int index = i;
            filterButtons[i] = createTextButton(getContext().getString(filterLabels[i]), new MediaPanelTask(this, index, 0));
            LayoutParams params = new LayoutParams(0, dp(44), 1f);
            params.setMargins(0, dp(5), dp(6), dp(9));
            filters.addView(filterButtons[i], params);
        }
        browsePanel.addView(filters);
        FrameLayout listFrame = new FrameLayout(getContext());
        ListView list = new ListView(getContext());
        list.setDivider(new ColorDrawable(0xFF09121D));
        list.setDividerHeight(dp(7));
        list.setClipToPadding(false);
        list.setPadding(0, 0, 0, dp(10));
        listAdapter = new ItemListAdapter(this, 1);
        list.setAdapter(listAdapter);
        listFrame.addView(list, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout emptyView = new LinearLayout(getContext());
        emptyView.setOrientation(VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(dp(22), dp(10), dp(22), dp(10));
        ImageView emptyIcon = new ImageView(getContext());
        emptyIcon.setImageResource(R.drawable.offline_media_icon);
        emptyView.addView(emptyIcon, new LinearLayout.LayoutParams(dp(70), dp(70)));
        emptyTitle = createTextView(17, 0xFF9EB2C3, "");
        emptyTitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams emptyTitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        emptyTitleParams.setMargins(0, dp(12), 0, dp(12));
        emptyView.addView(emptyTitle, emptyTitleParams);
        Button emptyAddButton = createTextButton(getContext().getString(R.string.local_media_add), new MediaPanelTask(this, 3, 2));
        emptyAddButton.setTextColor(0xFF09121D);
        emptyAddButton.setTypeface(null, Typeface.BOLD);
        emptyAddButton.setBackground(createRoundedBackground(0xFF36D6B7, 12));
        emptyView.addView(emptyAddButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        // The ListView switches between itself and emptyView depending on whether its adapter is
        // empty; emptyView is also added to listFrame because the empty view must already be in
        // the layout to be shown.
        list.setEmptyView(emptyView);
        listFrame.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        browsePanel.addView(listFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        videoContainer.addView(browsePanel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(videoContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        controlsBar = new LinearLayout(getContext());
        controlsBar.setOrientation(VERTICAL);
        controlsBar.setPadding(dp(6), dp(4), dp(6), 0);
        LinearLayout timeline = new LinearLayout(getContext());
        timeline.setGravity(Gravity.CENTER_VERTICAL);
        timeLabel = createTextView(12, 0xFF9EB2C3, "0:00 / 0:00");
        timeLabel.setGravity(Gravity.CENTER);
        timeline.addView(timeLabel, new LayoutParams(dp(98), dp(34)));
        seekBar = new SeekBar(getContext());
        seekBar.setProgressTintList(ColorStateList.valueOf(0xFF36D6B7));
        seekBar.setThumbTintList(ColorStateList.valueOf(0xFF36D6B7));
        seekBar.setContentDescription(getContext().getString(R.string.local_media_seek));
        timeline.addView(seekBar, new LayoutParams(0, dp(36), 1f));
        controlsBar.addView(timeline);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        LinearLayout controls = new LinearLayout(getContext());
        controls.setGravity(Gravity.CENTER);
        controls.addView(createIconButton(R.drawable.ic_previous, R.string.previous, new MediaPanelTask(this, 4, 2)), new LayoutParams(dp(52), dp(56)));
        Button rewind = createTextButton("\u221210", new MediaPanelTask(this, 5, 2));
        rewind.setContentDescription(getContext().getString(R.string.local_media_rewind));
        controls.addView(rewind, new LayoutParams(dp(52), dp(52)));
        playButton = createIconButton(R.drawable.ic_play, R.string.play, new MediaPanelTask(this, 6, 2));
        playButton.setImageTintList(ColorStateList.valueOf(0xFF09121D));
        playButton.setBackground(createRoundedBackground(0xFF36D6B7, 32));
        LayoutParams playParams = new LayoutParams(dp(64), dp(64));
        playParams.setMargins(dp(10), 0, dp(10), 0);
        controls.addView(playButton, playParams);
        Button forward = createTextButton("+10", new MediaPanelTask(this, 7, 2));
        forward.setContentDescription(getContext().getString(R.string.local_media_forward));
        controls.addView(forward, new LayoutParams(dp(52), dp(52)));
        controls.addView(createIconButton(R.drawable.ic_next, R.string.next, new MediaPanelTask(this, 8, 2)), new LayoutParams(dp(52), dp(56)));
        controlsBar.addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, dp(68)));
        addView(controlsBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Taps on the video surface are handled by a separate listener from the buttons above.
        textureView.setOnClickListener(new ActionClickListener(this, 13));
        // Runs before any service is bound, so refreshUi sees a null service and the play button
        // starts disabled.
        reloadItems();
    }

    /**
     * Order matters: the preference listener is registered before the item reload so no change is
     * missed, and refreshTask is posted rather than run so it executes after connect returns. If
     * bindService fails, bound stays false and service remains null.
     */
    public final void connect() {
        if (started) return;
        started = true;
        SharedPreferences prefs = getContext().getSharedPreferences("offline_media", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        bound = getContext().getApplicationContext().bindService(new Intent(getContext(), OfflineMediaService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        reloadItems();
        handler.post(refreshTask);
    }

    /**
     * Tears down in reverse order. The service's surface and player output are cleared only if
     * this panel is still its mediaHelper, so another panel that has since claimed the service is
     * left alone; the surface is then released and the binding dropped only if it was made.
     */
    public final void disconnect() {
        if (!started) return;
        started = false;
        handler.removeCallbacks(refreshTask);
        SharedPreferences prefs = getContext().getSharedPreferences("offline_media", Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if (service != null) {
            service.listeners.remove(serviceListener);
            if (service.mediaHelper == this) {
                service.mediaHelper = null;
                service.surface = null;
                if (service.player != null) service.player.setSurface(null);
            }
            service = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (bound) {
            getContext().getApplicationContext().unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Returns true when the back press was consumed: first it leaves fullscreen, then it hides the
     * browse panel, but only when there is a current item to reveal underneath; otherwise false
     * lets the caller handle back.
     */
    public final boolean handleBack() {
        if (fullscreen) {
            setFullscreen(false);
            return true;
        }
        if (browsePanel.getVisibility() == VISIBLE && service != null && service.currentItem != null) {
            browsePanel.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * Replaces the whole list from OfflineMediaStore, then reapplies the current filter and
     * refreshes the UI.
     */
    public final void reloadItems() {
        allItems.clear();
        allItems.addAll(OfflineMediaStore.loadItems(getContext()));
        applyFilter();
    }

    /**
     * Rebuilds filteredItems, restyles all three filter buttons, updates the count and empty text,
     * and notifies the adapter. For example, with only audio items loaded and filterMode 1, the
     * list is empty but allItems is not, so the filter-specific empty message is shown.
     */
    public final void applyFilter() {
        filteredItems.clear();
        // 0 = all, 1 = video only, 2 = audio only
        for (MediaItem item : allItems) {
            if (filterMode == 0 || (filterMode == 1 && item.isVideo()) || (filterMode == 2 && !item.isVideo())) {
                filteredItems.add(item);
            }
        }
        for (int i = 0; i < filterButtons.length; i++) {
            filterButtons[i].setSelected(i == filterMode);
            filterButtons[i].setTextColor(i == filterMode ? 0xFF09121D : 0xFF9EB2C3);
            // A new drawable is created on every call rather than shared between buttons.
            filterButtons[i].setBackground(createRoundedBackground(i == filterMode ? 0xFF36D6B7 : 0xFF142637, 20));
        }
        countLabel.setText(getContext().getString(R.string.local_media_count, filteredItems.size()));
        emptyTitle.setText(allItems.isEmpty() ? R.string.local_media_empty : R.string.local_media_empty_filter);
        listAdapter.notifyDataSetChanged();
        refreshUi();
    }

    /**
     * Needs both a bound service and an available texture, so it is a no-op until both exist. An
     * existing Surface is reused; resetting videoWidth to 0 invalidates the size cache so
     * updateVideoTransform reapplies the buffer size and matrix to the new output.
     */
    public final void attachSurface() {
        if (service == null || !textureView.isAvailable()) return;
        if (surface == null) surface = new Surface(textureView.getSurfaceTexture());
        service.mediaHelper = this;
        service.surface = surface;
        if (service.player != null) service.player.setSurface(surface);
        videoWidth = 0;
        updateVideoTransform();
    }

    /**
     * The browse panel is hidden both when entering and when leaving fullscreen.
     */
    public final void setFullscreen(boolean value) {
        fullscreen = value;
        topBar.setVisibility(value ? GONE : VISIBLE);
        controlsBar.setVisibility(value ? GONE : VISIBLE);
        browsePanel.setVisibility(GONE);
    }

    /**
     * The placeholder covers the video unless the current item is a video with no error and no
     * pending playback. Its message takes the first that applies: error text, tagline when nothing
     * is selected, loading while pending, else the item title. The play button shows pause while
     * playing or pending, and is enabled once a service exists and there is a current item or at
     * least one item in the library.
     */
    public final void refreshUi() {
        boolean hasItem = service != null && service.currentItem != null;
        int errorResId = service == null ? 0 : service.errorResId;
        String title = hasItem ? service.currentItem.title : getContext().getString(R.string.local_media_tagline);
        titleView.setText(title);
        boolean showVideo = hasItem && service.currentItem.isVideo() && errorResId == 0 && !service.playbackPending;
        placeholderLayout.setVisibility(showVideo ? GONE : VISIBLE);
        String message = errorResId != 0
                ? getContext().getString(errorResId)
                : !hasItem
                ? getContext().getString(R.string.local_media_tagline)
                : service.playbackPending
                ? getContext().getString(R.string.loading)
                : service.currentItem.title;
        placeholderTitle.setText(message);
        boolean playing = service != null && (service.isPlaying() || service.playbackPending);
        playButton.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        playButton.setContentDescription(getContext().getString(playing ? R.string.pause : R.string.play));
        playButton.setEnabled(service != null && (hasItem || !allItems.isEmpty()));
        playButton.setAlpha(playButton.isEnabled() ? 1f : 0.4f);
        String stateKey = hasItem ? service.currentItem.uri.toString() : "";
        if (!lastStateKey.equals(stateKey)) {
            lastStateKey = stateKey;
            listAdapter.notifyDataSetChanged();
        }
        updateSeekBar();
        updateVideoTransform();
    }

    /**
     * Max is at least 1 so a zero duration still gives a valid range; e.g. with no service both
     * values are 0, the max is 1, the bar is disabled and the label reads "0:00 / 0:00".
     */
    public final void updateSeekBar() {
        if (seekLocked) return;
        int duration = service == null ? 0 : service.getDuration();
        int position = service == null ? 0 : service.getCurrentPosition();
        seekBar.setMax(Math.max(1, duration));
        seekBar.setProgress(position);
        timeLabel.setText(formatTime(position) + " / " + formatTime(duration));
        seekBar.setEnabled(duration > 0);
    }

    /**
     * Waits until the player is prepared and both the video and view sizes are known. The buffer
     * is set to the video size, and the matrix shrinks one axis to undo the stretch to the view.
     * Example: a 640x480 video in a 1280x720 view gives scale min(2, 1.5) = 1.5, a 960x720
     * picture, so sx = 0.75 and sy = 1 about the centre, leaving 160 px bars at each side.
     */
    public final void updateVideoTransform() {
        if (service == null) return;
        int videoW = service.playerPrepared && service.player != null ? service.player.getVideoWidth() : 0;
        int videoH = service.playerPrepared && service.player != null ? service.player.getVideoHeight() : 0;
        int width = textureView.getWidth();
        int height = textureView.getHeight();
        if (videoW <= 0 || videoH <= 0 || width <= 0 || height <= 0) return;
        if (videoW == videoWidth && videoH == videoHeight && width == viewWidth && height == viewHeight) return;
        videoWidth = videoW;
        videoHeight = videoH;
        viewWidth = width;
        viewHeight = height;
        if (textureView.isAvailable()) textureView.getSurfaceTexture().setDefaultBufferSize(videoW, videoH);
        // Fit the video inside the view while keeping its aspect ratio.
        float scale = Math.min(width / (float) videoW, height / (float) videoH);
        Matrix matrix = new Matrix();
        matrix.setScale((scale * videoW) / width, (scale * videoH) / height, width / 2f, height / 2f);
        textureView.setTransform(matrix);
    }

    /**
     * Rounds to the nearest pixel, so at density 1.5 dp(13) is 19.5 and becomes 20.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final GradientDrawable createRoundedBackground(int color, int radiusDp) {
        GradientDrawable drawable = MathUtil.createSolidDrawable(color);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    public final TextView createTextView(int sizeSp, int color, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        return view;
    }

    /**
     * Minimum widths are zeroed and caps are off so short labels such as "+10" fit the 52 dp slots
     * they are given.
     */
    public final Button createTextButton(String label, Runnable action) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setTextSize(14);
        button.setTextColor(0xFFEAF5FA);
        button.setMinHeight(dp(44));
        button.setMinimumWidth(0);
        button.setMinWidth(0);
        button.setPadding(dp(14), 0, dp(14), 0);
        button.setBackground(createRoundedBackground(0xFF142637, 12));
        button.setOnClickListener(new RunnableClickListener(18, action));
        return button;
    }

    /**
     * Padding of 13 dp on every side with CENTER_INSIDE keeps the icon within the button's fixed
     * size.
     */
    public final ImageButton createIconButton(int icon, int description, Runnable action) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setImageTintList(ColorStateList.valueOf(0xFFEAF5FA));
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setPadding(dp(13), dp(13), dp(13), dp(13));
        button.setBackground(createRoundedBackground(0xFF142637, 12));
        button.setContentDescription(getContext().getString(description));
        button.setOnClickListener(new RunnableClickListener(17, action));
        return button;
    }

    /**
     * Called when the texture first becomes usable; if the service is already bound, the player's
     * output is connected here.
     */
    @Override public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        attachSurface();
    }

    @Override public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        updateVideoTransform();
    }

    /**
     * Detaches the player only if this panel still owns the service's output, then releases the
     * Surface. Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (service != null && service.mediaHelper == this) {
            service.mediaHelper = null;
            service.surface = null;
            if (service.player != null) service.player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    /**
     * Nothing is needed per frame; scaling changes are handled through size changes and refreshUi.
     */
    @Override public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

}
