/*
 * Shows a floating, draggable card over a FrameLayout with a distance reading in metres and a
 * short status line, and recolours it while the current alert is active. createAndAttach builds
 * the card, restores its position from SharedPreferences and adds it to the container.
 * updateDisplay reads DistanceTracker and LinkHelper state, starts or stops LinkHelper, sets
 * texts, colours and the accessibility description, and posts periodicUpdate for the next
 * deadline. The position is kept as fractionX/fractionY in 0..1 of the free area, so it survives
 * container resizes. Touch dragging and the handleTap/dragBy path both clamp to the padded area
 * and persist through savePosition.
 */
package com.garlalio.youtube;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalio.internal.CameraAlert;
import com.garlalio.internal.DelayedAction;
import com.garlalio.internal.DistanceTracker;
import com.garlalio.internal.LayoutChangeListener2;
import com.garlalio.internal.LinkHelper;
import com.garlalio.internal.PendingCallbacks;
import com.garlalio.internal.TimedThreshold;
import com.garlalio.internal.AndroidUtil;
import com.google.android.apps.auto.sdk.CarActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.LinkedHashSet;
import java.util.Locale;

public final class FollowingDistanceBubble extends LinearLayout {
  public final TextView distanceText;
  public final TextView statusText;
  /**
   * Added to DistanceTracker.listeners and PendingCallbacks.callbacks while attached, and removed
   * from both on detach.
   */
  public final DelayedAction stateListener = new DelayedAction(this, 1);
  /**
   * Removed before each reschedule in updateDisplay and on detach, so at most one refresh stays
   * queued.
   */
  public final DelayedAction periodicUpdate = new DelayedAction(this, 1);
  public final GradientDrawable background = new GradientDrawable();
  public FrameLayout container;
  /**
   * Prefix for the "_x"/"_y" preference entries; createAndAttach picks "bubble_phone_app" or
   * "bubble_car".
   */
  public String prefsKey = "bubble_car";
  /**
   * Toggled by handleTap; while set, dragBy moves the card and alpha is 0.8.
   */
  public boolean selected;
  public boolean dragging;
  /**
   * Set by a cancel, a second pointer or hiding; MOVE and UP then do nothing until the next
   * ACTION_DOWN clears it.
   */
  public boolean ignoreTouch;
  /**
   * Records whether this bubble started LinkHelper, so each start is paired with one stop.
   */
  public boolean tracking;
  /**
   * Raw pointer coordinates and the view position at ACTION_DOWN; a move places the card at
   * startX/startY plus the raw delta, so it follows the finger regardless of its own displacement.
   */
  public float downRawX;
  public float downRawY;
  public float startX;
  public float startY;
  /**
   * 0 puts the card at the left/top edge of the free area, 1 at the right/bottom edge.
   */
  public float fractionX;
  public float fractionY;
  /**
   * NaN or infinite values fall back to 0.5 (centre); others are clamped, e.g. 1.3 → 1 and -0.2 →
   * 0.
   */
  public static float clampFraction(float f) {
    return Float.isFinite(f) ? Math.max(0.0f, Math.min(1.0f, f)) : 0.5f;
  }
  /**
   * Starts at -1 so the first visible update always paints the background; later holds 0 or 2.
   */
  public int lastColorState = -1;
  /**
   * kDp is the margin in dp kept inside the container padding; kW by kH is the card size in dp.
   */
  private static final int kDp = 8, kW = 112, kH = 98;

  /**
   * Builds a vertical card: a header row with icon and label, a bold distance line auto-sized
   * between 18 and 28 sp, and a two-line status line.
   */
  public FollowingDistanceBubble(Context c, boolean phone) {
    super(AndroidUtil.localizedContext(c));
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.CENTER);
    setPadding(dpToPx(8), dpToPx(7), dpToPx(8), dpToPx(7));
    setElevation(dpToPx(6));
    setClickable(true);
    setFocusable(true);
    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    background.setCornerRadius(dpToPx(20));
    setBackground(background);
    // Stays hidden until updateDisplay finds tracking active.
    setVisibility(GONE);
    LinearLayout head = new LinearLayout(getContext());
    head.setGravity(Gravity.CENTER);
    ImageView icon = new ImageView(getContext());
    icon.setImageResource(R.drawable.ic_following_distance);
    icon.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    head.addView(icon, new LayoutParams(dpToPx(19), dpToPx(16)));
    TextView h = createLabel(9);
    h.setText(R.string.distance_bubble_vehicle);
    h.setTextColor(0xffd5e4ee);
    h.setPadding(dpToPx(4), 0, 0, 0);
    head.addView(h);
    addView(head, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(18)));
    distanceText = createLabel(28);
    distanceText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    distanceText.setSingleLine(true);
    // Tabular figures give every digit the same width, so the number does not shift sideways as it
    // changes.
    distanceText.setFontFeatureSettings("tnum");
    distanceText.setAutoSizeTextTypeUniformWithConfiguration(18, 28, 1, TypedValue.COMPLEX_UNIT_SP);
    addView(distanceText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(34)));
    statusText = createLabel(10);
    statusText.setMaxLines(2);
    statusText.setEllipsize(TextUtils.TruncateAt.END);
    statusText.setGravity(Gravity.CENTER);
    statusText.setTextColor(0xffbdcfda);
    // INVISIBLE rather than GONE keeps the 25 dp row, so the distance line does not jump when a
    // message appears.
    statusText.setVisibility(INVISIBLE);
    addView(statusText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(25)));
  }
  /**
   * Adds the card with TOP|LEFT gravity so setX/setY act as offsets from the container's top-left
   * corner.
   */
  public static FollowingDistanceBubble createAndAttach(FrameLayout c, boolean phone) {
    FollowingDistanceBubble b = new FollowingDistanceBubble(c.getContext(), phone);
    b.container = c;
    b.prefsKey = phone ? "bubble_phone_app" : "bubble_car";
    Handler handler = DistanceTracker.mainHandler;
    SharedPreferences p = b.getContext().getSharedPreferences(
        "following_distance", Context.MODE_PRIVATE);
    // Missing entries default to 0.88/0.26, near the right side in the upper quarter; stored
    // values are clamped in case they are out of range.
    b.fractionX = clampFraction(p.getFloat(b.prefsKey + "_x", kDefaultFractionX));
    b.fractionY = clampFraction(p.getFloat(b.prefsKey + "_y", kDefaultFractionY));
    c.addView(b, new FrameLayout.LayoutParams(b.dpToPx(kW), b.dpToPx(kH), Gravity.TOP | Gravity.LEFT));
    c.addOnLayoutChangeListener(b.layoutListener);
    return b;
  }
  /**
   * Puts content full-size in a new FrameLayout and overlays a car-mode bubble that uses the
   * "bubble_car" keys.
   */
  public static FrameLayout wrapInFrame(CarActivity a, ViewGroup content) {
    FrameLayout f = new FrameLayout(a);
    f.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    createAndAttach(f, false);
    return f;
  }
  /**
   * Rounds to the nearest pixel, e.g. 8 dp at density 2.625 is 21 px.
   */
  public final int dpToPx(int d) {
    return Math.round(d * getResources().getDisplayMetrics().density);
  }
  public final float minLeft() { return container == null ? 0 : container.getPaddingLeft() + dpToPx(kDp); }
  public final float minTop() { return container == null ? 0 : container.getPaddingTop() + dpToPx(kDp); }
  /**
   * Clamps x to [minLeft, minLeft + horizontalRange]; with minLeft 21 and range 664, x = 900
   * becomes 685.
   */
  public final void moveToClamped(float x, float y) {
    setX(Math.max(minLeft(), Math.min(horizontalRange() + minLeft(), x)));
    setY(Math.max(minTop(), Math.min(verticalRange() + minTop(), y)));
  }
  // Places the bubble at its stored fractional position unless it is being dragged.
  public final void applyFractions() {
    if (container == null || dragging) return;
    setX(minLeft() + horizontalRange() * fractionX);
    setY(minTop() + verticalRange() * fractionY);
  }
  /**
   * Span the card's left edge can travel: container width less both paddings, the card width and
   * the margin on each side. Example: width 1000, no padding, card 294, margin 21 gives 664.
   * Floors at 0 before layout or when the card does not fit.
   */
  public final float horizontalRange() {
    if (container == null) return 0;
    return Math.max(0f, container.getWidth() - container.getPaddingRight()
        - getWidth() - dpToPx(kDp) - minLeft());
  }
  public final float verticalRange() {
    if (container == null) return 0;
    return Math.max(0f, container.getHeight() - container.getPaddingBottom()
        - getHeight() - dpToPx(kDp) - minTop());
  }
  /**
   * Inverts applyFractions: getX 353, minLeft 21, range 664 gives 0.5. A zero range stores 0
   * instead of dividing by zero; apply() writes asynchronously.
   */
  public final void savePosition() {
    fractionX = horizontalRange() > 0 ? clampFraction((getX() - minLeft()) / horizontalRange()) : 0;
    fractionY = verticalRange() > 0 ? clampFraction((getY() - minTop()) / verticalRange()) : 0;
    Handler handler = DistanceTracker.mainHandler;
    getContext().getSharedPreferences("following_distance", Context.MODE_PRIVATE).edit()
        .putFloat(prefsKey + "_x", fractionX)
        .putFloat(prefsKey + "_y", fractionY).apply();
  }
  /**
   * Saves only if it was selected, and returns the prior state.
   */
  public final boolean deselect() {
    boolean was = selected; if (was) savePosition(); selected = false; setAlpha(1f); return was;
  }
  /**
   * Subtracts the deltas, so a positive dx moves the card left; non-finite deltas are ignored but
   * still reported as handled while selected.
   */
  public final boolean dragBy(float dx, float dy) {
    if (!selected) return false;
    if (Float.isFinite(dx) && Float.isFinite(dy)) moveToClamped(getX() - dx, getY() - dy);
    return true;
  }
  /**
   * rx/ry are compared with getX/getY, so they are in the container's coordinates; edges count as
   * inside. Returns false when hidden or outside; leaving selection saves the position first.
   */
  public final boolean handleTap(float rx, float ry) {
    if (getVisibility() != VISIBLE || rx < getX() || ry < getY()
        || rx > getX() + getWidth() || ry > getY() + getHeight()) return false;
    if (selected) savePosition();
    selected = !selected; setAlpha(selected ? 0.8f : 1f); return true;
  }
  @Override public final boolean performClick() { super.performClick(); return true; }
  // Refreshes visibility, texts and colours, and schedules the next refresh.
  public static void updateDisplay(FollowingDistanceBubble bubble) {
    // Tracking needs both the setting and LinkHelper availability; only a change in that result
    // starts or stops LinkHelper.
    boolean enabled = DistanceTracker.isFollowingDistanceEnabled(bubble.getContext())
        && LinkHelper.isAvailable(bubble.getContext());
    if (enabled && !bubble.tracking) {
      bubble.tracking = true;
      LinkHelper.start(bubble.getContext());
    } else if (!enabled && bubble.tracking) {
      bubble.tracking = false;
      LinkHelper.stop();
    }
    long now = SystemClock.elapsedRealtime();
    LinkedHashSet pending = PendingCallbacks.callbacks;
    CameraAlert alert = DistanceTracker.current;
    boolean visible;
    // Visibility checks only the setting and LinkHelper.active, not availability.
    if (DistanceTracker.isFollowingDistanceEnabled(bubble.getContext())) {
      int overlayState = DistanceServiceBase.state;
      visible = LinkHelper.active;
    } else {
      visible = false;
    }
    GradientDrawable background = bubble.background;
    TextView status = bubble.statusText;
    TextView distance = bubble.distanceText;
    DelayedAction tick = bubble.periodicUpdate;
    bubble.removeCallbacks(tick);
    if (!visible) {
      // Deselecting saves any pending move, and ignoreTouch makes an in-progress gesture end
      // without saving or clicking.
      bubble.deselect(); bubble.dragging = false; bubble.ignoreTouch = true; bubble.setVisibility(GONE); return;
    }
    bubble.setVisibility(VISIBLE);
    TimedThreshold latched = DistanceTracker.evaluateSample(alert, now);
    boolean has = alert.isActive(now);
    // One decimal when latched.enabled, else whole metres: 12.34 gives "≈ 12.3 m" or "≈ 12 m"; the
    // default locale sets the decimal separator.
    String distanceText = latched.isValid()
        ? String.format(Locale.getDefault(), latched.enabled ? "≈ %.1f m" : "≈ %.0f m", latched.startValue)
        : "—";
    // Zero while the alert is inactive; the walk message needs type walk, valid and not
    // speed-dependent, otherwise an active alert shows the too-close message.
    int textRes = !alert.isActive(now)
        ? 0
        : alert.type == R.string.distance_walk_alert && alert.valid
            && !alert.speedDependent
            ? R.string.distance_walk_alert
            : R.string.distance_too_close;
    int gapOk = 0;
    float vehicleSpeed = alert.accuracy;
    // Priority is the active-alert text, then the test message, then the gap-sufficient note,
    // which needs the latched sample to match the alert timestamp, fresh speed data, a visible
    // non-valid alert with unit 3, and speed at least a positive finite alert.accuracy.
    if (textRes != 0) {
    } else if (alert.getDisplayMessage(now) == R.string.distance_test_active) {
      textRes = R.string.distance_test_active;
    } else if (latched.isValid() && latched.timeoutMs == alert.timestamp
        && alert.isFresh(now) && alert.hasSpeedAt(now) && alert.visible && !alert.valid
        && alert.unit == 3 && Float.isFinite(vehicleSpeed) && vehicleSpeed > 0
        && alert.speed >= vehicleSpeed) {
      gapOk = R.string.distance_gap_sufficient;
    }
    int stateRes = textRes != 0 ? textRes : gapOk;
    String statusText = stateRes == 0 ? "" : bubble.getContext().getString(stateRes);
    // Views are updated only when text or colour actually differs, avoiding redundant redraws on
    // each tick.
    if (!distanceText.contentEquals(distance.getText())) distance.setText(distanceText);
    distance.setAlpha(latched.isValid() ? latched.endValue : 1f);
    // Empty status text keeps the old text but hides the row.
    if (!statusText.isEmpty() && !statusText.contentEquals(status.getText()))
      status.setText(statusText);
    status.setVisibility(statusText.isEmpty() ? INVISIBLE : VISIBLE);
    int textColor = has ? 0xffffffff : 0xffdcebf0;
    int statusColor = has ? 0xffffe2e5
        : stateRes == R.string.distance_gap_sufficient ? 0xff8de4bc : 0xffbdcfda;
    if (distance.getCurrentTextColor() != textColor) distance.setTextColor(textColor);
    if (status.getCurrentTextColor() != statusColor) status.setTextColor(statusColor);
    // Background fill and stroke are rewritten only when the active state flips.
    int nextState = has ? 2 : 0;
    if (bubble.lastColorState != nextState) {
      bubble.lastColorState = nextState;
      background.setColor(has ? 0xf5a72335 : 0xed102332);
      background.setStroke(has ? bubble.dpToPx(2) : bubble.dpToPx(1), has ? 0xffff7886 : 0xff3a6667);
    }
    // Example: "<title>: ≈ 12 m · <status>", or without the suffix when there is no status.
    String announcement = bubble.getContext().getString(R.string.distance_title) + ": " + distanceText
        + (statusText.isEmpty() ? "" : " · " + statusText);
    if (!TextUtils.equals(announcement, bubble.getContentDescription()))
      bubble.setContentDescription(announcement);
    // Refreshes at the earlier of the alert expiry and the filter deadline; Long.MAX_VALUE from
    // both schedules nothing, and the 1 ms floor posts a past deadline promptly.
    long animation = alert.nextExpiry(now);
    long decay = DistanceTracker.filter.nextDeadline(now);
    long update = Math.min(animation, decay);
    if (update != Long.MAX_VALUE) bubble.postDelayed(tick, Math.max(1L, update - now));
    // Keeps the card above content added to the container after it.
    if (bubble.getParent() instanceof ViewGroup) {
      ViewGroup p = (ViewGroup) bubble.getParent();
      if (p.getChildAt(p.getChildCount() - 1) != bubble) bubble.bringToFront();
    }
  }
  public final TextView createLabel(int sp) {
    TextView t = new TextView(getContext());
    t.setTextSize(sp);
    t.setGravity(Gravity.CENTER);
    t.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    return t;
  }
  /**
   * DOWN records the origin and stops the parent intercepting; MOVE starts a drag once past the
   * touch slop; cancel or a second finger snaps back to the stored fractions; UP saves after a
   * drag or otherwise counts as a click.
   */
  @Override public final boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        startX = getX();
        startY = getY();
        ignoreTouch = false;
        dragging = false;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
      case MotionEvent.ACTION_MOVE: {
        if (ignoreTouch) break;
        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        // Straight-line distance, e.g. dx 6 and dy 8 give 10 px.
        if (Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
          dragging = true;
        }
        if (dragging && container != null) {
          moveToClamped(startX + dx, startY + dy);
        }
        return true;
      }
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_DOWN:
        ignoreTouch = true;
        dragging = false;
        // dragging is cleared first because applyFractions returns early while dragging.
        applyFractions();
        dragging = false;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
        return true;
      case MotionEvent.ACTION_UP:
        if (!ignoreTouch && dragging) savePosition();
        else if (!ignoreTouch) super.performClick();
        dragging = false;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }
    return true;
  }
  /**
   * Registered on the container in createAndAttach and on attach, and removed on detach.
   */
  public final LayoutChangeListener2 layoutListener = new LayoutChangeListener2(this, 3);
  @Override public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (container != null) container.addOnLayoutChangeListener(layoutListener);
    // stateListener is run right after joining each set.
    DistanceTracker.listeners.add(stateListener);
    stateListener.run();
    PendingCallbacks.callbacks.add(stateListener);
    stateListener.run();
    post(new DelayedAction(this, 0));
  }
  /**
   * Drops selection without saving, cancels the queued refresh and stops LinkHelper only if this
   * bubble started it.
   */
  @Override public final void onDetachedFromWindow() {
    DistanceTracker.listeners.remove(stateListener);
    DelayedAction tick = periodicUpdate;
    removeCallbacks(tick);
    selected = false;
    if (tracking) {
      tracking = false;
      LinkHelper.stop();
    }
    PendingCallbacks.callbacks.remove(stateListener);
    if (container != null) container.removeOnLayoutChangeListener(layoutListener);
    super.onDetachedFromWindow();
  }
  /**
   * Both ranges depend on the card's own size, so it is re-placed from the stored fractions.
   */
  @Override public final void onSizeChanged(int w, int h, int ow, int oh) {
    super.onSizeChanged(w, h, ow, oh);
    applyFractions();
  }
  private static final float kDefaultFractionX = 0.88f;
  private static final float kDefaultFractionY = 0.26f;
}
