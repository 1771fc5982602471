/*
 * Draggable floating bubble: the constructor reads a stored position as fractions of the free
 * space, attachTo adds the view to a FrameLayout, and updatePosition turns those fractions into
 * pixel offsets inside small margins. Touch drags move the view, and savePosition converts the new
 * offsets back to fractions and writes them to preferences. A tap on the left handle enters an
 * expanded move state that moveBy uses and a posted timer ends. onMeasure derives a scale from a
 * size preference, the style and drawing follow that scale, and a WakeWordDetector lives from
 * attach until detach.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Floating "Cavi" bubble that can be dragged around its container. Its position is stored in the
 * shared preferences as fractions of the free space along each axis.
 */
public final class CaviBubbleView extends TextView {
	/**
	 * The application context passed as the second argument, used for preference reads and the
	 * detector; the view's own context goes to super.
	 */
	public final Context context;
	public final SharedPreferences prefs;
	public final String prefsKey;
	/**
	 * True only when name is exactly "duo"; it is handed to the WakeWordDetector.
	 */
	public final boolean duo;
	/**
	 * Posted 5 s after expanding and 2 s after each moveBy; any earlier posting is removed first,
	 * so at most one is pending.
	 */
	public final DelayedTask hideTask = new DelayedTask(this, 0);
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * One listener instance is added to both the container and this view, so size changes of
	 * either reach it.
	 */
	public final LayoutChangeListener2 layoutListener = new LayoutChangeListener2(this, 1);
	public final PrefsChangeRouter prefsListener = new PrefsChangeRouter(this, 10);
	/**
	 * Created lazily in onAttachedToWindow, then closed and nulled on detach, so each attachment
	 * gets a fresh detector.
	 */
	public WakeWordDetector controller;
	public FrameLayout container;
	/**
	 * Both fractions lie in 0..1: 0 puts the bubble at the left or top margin, 1 at the far end of
	 * the free range.
	 */
	public float posXFraction, posYFraction;
	/**
	 * Raw screen coordinates of ACTION_DOWN, plus the view's X and Y at that moment; a drag adds
	 * the finger offset to the start position.
	 */
	public float touchDownX, touchDownY, startX, startY;
	/**
	 * pressed stops updatePosition during a touch so a layout pass cannot snap the bubble back;
	 * cancelled makes the rest of the gesture neither move, save nor click.
	 */
	public boolean dragging, pressed, cancelled, expanded, enabled = true;
	public float scale = 1f;
	public LinearGradient highlightShader;

	public CaviBubbleView(Context context, Context appContext, String name, Runnable onTap) {
		super(context);
		this.context = appContext;
		duo = "duo".equals(name);
		prefs = CarViewPrefs.getCarviewPreferences(appContext);
		prefsKey = "cavi_bubble_" + name;
		// Defaults x 0 and y 1 put a first-run bubble at the bottom-left; clampFraction repairs
		// out-of-range or NaN stored values.
		posXFraction = clampFraction(prefs.getFloat(prefsKey + "_x", 0f));
		posYFraction = clampFraction(prefs.getFloat(prefsKey + "_y", 1f));
		setText("Cavi");
		setSingleLine(true);
		setHorizontallyScrolling(false);
		setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		setGravity(Gravity.CENTER);
		setIncludeFontPadding(false);
		setTextColor(0xFFF1FBFF);
		setContentDescription(AndroidUtil.getLocalizedString(context, R.string.assistant_mic));
		// Runs at scale 1, because onMeasure has not yet set the real scale; onMeasure calls
		// applyStyle again if the scale changes.
		applyStyle();
		setOnClickListener(new RunnableClickListener(3, onTap));
		setFocusable(true);
	}

	/**
	 * NaN and infinities become 0, other values are clamped, e.g. 1.4 gives 1 and -0.2 gives 0.
	 */
	public static float clampFraction(float v) {
		return Float.isFinite(v) ? Math.max(0f, Math.min(1f, v)) : 0f;
	}

	public void attachTo(FrameLayout host) {
		container = host;
		host.addOnLayoutChangeListener(layoutListener);
		addOnLayoutChangeListener(layoutListener);
		// LEFT|TOP gravity anchors the view at the container's top-left, so setX and setY act as
		// offsets from that corner.
		host.addView(this, new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			Gravity.LEFT | Gravity.TOP));
		// Does nothing while either width is still 0, as before the first layout.
		updatePosition();
	}

	public int dp(float v) {
		// Includes the user scale, e.g. dp(24) at density 2 and scale 1.25 gives 60 px.
		return Math.round(v * scale * getResources().getDisplayMetrics().density);
	}

	/**
	 * Returns false when not expanded; otherwise it also cancels the pending hide timer.
	 */
	public boolean collapse() {
		if (!expanded) return false;
		expanded = false;
		removeCallbacks(hideTask);
		setSelected(false);
		invalidate();
		return true;
	}

	public float horizontalMargin() {
		// At most 12 dp (density only, not scale), but never more than half the slack: container
		// 300 px, bubble 100 px, density 2 gives min(24, 100) = 24.
		return Math.min(getResources().getDisplayMetrics().density * 12f,
			Math.max(0f, (container.getWidth() - getWidth()) / 2f));
	}

	public float verticalMargin() {
		return Math.min(getResources().getDisplayMetrics().density * 12f,
			Math.max(0f, (container.getHeight() - getHeight()) / 2f));
	}

	public void updatePosition() {
		// Skipped while pressed so an ongoing drag is not overwritten, and before layout when
		// widths are still 0.
		if (container == null || pressed || getWidth() == 0 || container.getWidth() == 0) return;
		// Example: margin 24, range 300 - 100 - 48 = 152, fraction 0.5 gives X = 24 + 76 = 100.
		setX(horizontalMargin() + posXFraction * horizontalRange());
		setY(verticalMargin() + posYFraction * verticalRange());
	}

	public float horizontalRange() {
		// Never negative; it is 0 when the bubble fills the container, and savePosition then
		// stores 0.
		return Math.max(0f, container.getWidth() - getWidth() - horizontalMargin() * 2f);
	}

	public float verticalRange() {
		return Math.max(0f, container.getHeight() - getHeight() - verticalMargin() * 2f);
	}

	public void savePosition() {
		// Inverse of updatePosition: X = 100 with margin 24 and range 152 gives (100 - 24) / 152 =
		// 0.5.
		posXFraction = horizontalRange() > 0 ? clampFraction((getX() - horizontalMargin()) / horizontalRange()) : 0f;
		posYFraction = verticalRange() > 0 ? clampFraction((getY() - verticalMargin()) / verticalRange()) : 0f;
		// apply() writes asynchronously; the fields already hold the new fractions.
		prefs.edit()
			.putFloat(DecodeHints.prefKey(prefsKey, "_x"), posXFraction)
			.putFloat(DecodeHints.prefKey(prefsKey, "_y"), posYFraction)
			.apply();
	}

	/**
	 * Only stores the flag and notifies WakeRegistry; the View's own enabled state is left
	 * unchanged.
	 */
	public void setEnabledState(boolean enabled) {
		this.enabled = enabled;
		WakeRegistry.notifyChanged();
	}

	public GradientDrawable createBubbleBackground(int color1, int color2, int strokeColor) {
		// Corner radius and stroke go through dp(), so they follow the scale current when
		// applyStyle runs.
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{color1, color2});
		bg.setCornerRadius(dp(24f));
		bg.setStroke(dp(1f), strokeColor);
		return bg;
	}

	public boolean moveBy(float dx, float dy) {
		// Returns false only when not expanded, not visible or not attached; non-finite deltas are
		// ignored but still count as handled.
		if (!expanded || getVisibility() != VISIBLE || container == null) return false;

		if (Float.isFinite(dx) && Float.isFinite(dy)) {
			// Moves opposite to the delta and clamps to margin..margin+range, then saves and
			// restarts the 2 s timer.
			setX(Math.max(horizontalMargin(), Math.min(horizontalMargin() + horizontalRange(), getX() - dx)));
			setY(Math.max(verticalMargin(), Math.min(verticalMargin() + verticalRange(), getY() - dy)));
			savePosition();
			removeCallbacks(hideTask);
			postDelayed(hideTask, 2_000L);
		}
		return true;
	}

	// A tap on the handle at the left edge toggles the expanded (move) state; elsewhere it clicks.
	public void onTap(float startX) {
		// A tap inside the left 24 dp, where onDraw paints the grip dots, starts move mode;
		// elsewhere it is a normal click.
		if (expanded) { collapse(); return; }
		if (startX < dp(24f)) {
			expanded = true;
			setSelected(true);
			invalidate();
			removeCallbacks(hideTask);
			postDelayed(hideTask, 5_000L);
			return;
		}
		performClick();
	}

	/**
	 * Rebuilt whenever the scale changes, because padding, radii and elevation all come from dp();
	 * the 44 dp left padding leaves room for the handle and avatar.
	 */
	public void applyStyle() {
		setTextSize(15f * scale);
		setPadding(dp(44f), 0, dp(10f), 0);
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first matching state, so selected (expanded) beats focused,
		// and the empty set must stay last as the fallback.
		states.addState(new int[]{android.R.attr.state_selected}, createBubbleBackground(0xFF1A4854, 0xFF183449, 0xFF71EAD4));
		states.addState(new int[]{android.R.attr.state_focused}, createBubbleBackground(0xFF1A3E50, 0xFF18283F, 0xFF71EAD4));
		states.addState(new int[]{}, createBubbleBackground(0xFF173E51, 0xFF292845, 0xFF73C8D0));
		// With a null mask the ripple is bounded by the state drawable.
		setBackground(new RippleDrawable(ColorStateList.valueOf(0x4479E6D3), states, null));
		setElevation(dp(6f));
	}

	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		if (container != null) {
			// Removing before adding keeps the listener registered once even if attachTo already
			// added it.
			container.removeOnLayoutChangeListener(layoutListener);
			container.addOnLayoutChangeListener(layoutListener);
		}
		requestLayout();
		if (controller == null) {
			final DelayedTask onWake = new DelayedTask(this, 1);
			final BooleanSupplierAdapter stateBridge = new BooleanSupplierAdapter(this, 1);
			controller = new WakeWordDetector(this, context, duo, stateBridge, onWake);
		}
		updatePosition();
	}

	@Override protected void onDetachedFromWindow() {
		// Clearing pressed lets updatePosition work again after a reattach; collapse also cancels
		// the hide timer.
		pressed = false;
		collapse();
		if (controller != null) {
			controller.close();
			controller = null;
		}
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		if (container != null) container.removeOnLayoutChangeListener(layoutListener);
		super.onDetachedFromWindow();
	}

	@Override protected void onDraw(Canvas canvas) {
		// Shadows the field: density times user scale, so the grip dots below are drawn in dp
		// units.
		float scale = getResources().getDisplayMetrics().density * this.scale;
		int save = canvas.save();
		canvas.translate(0f, getHeight() / 2f);
		canvas.scale(scale, scale);
		paint.setShader(null);
		paint.setColor(0xFF6B899B);
		// Six dots in two columns at x 6 and 9, rows at -4, 0 and 4 around the vertical centre.
		for (int i = -1; i <= 1; i++) {
			float y = i * 4f;
			canvas.drawCircle(6f, y, 0.8f, paint);
			canvas.drawCircle(9f, y, 0.8f, paint);
		}
		// Undoes the translate and scale, because the avatar below uses pixel values from dp().
		canvas.restoreToCount(save);

		float avatarCenterX = dp(28f);
		float avatarCenterY = getHeight() / 2f;
		float avatarRadius = dp(14f);

		paint.setColor(0x194FE3D2);
		// Translucent halo 3 dp beyond the 14 dp avatar radius, centred 28 dp from the left.
		canvas.drawCircle(avatarCenterX, avatarCenterY, avatarRadius + dp(3f), paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(0.7f));
		paint.setColor(0xFF8CF1E3);
		// A 110-degree arc starting at 220 degrees covers the upper part of the ring.
		canvas.drawArc(
			avatarCenterX - avatarRadius - dp(2f),
			avatarCenterY - avatarRadius - dp(2f),
			avatarCenterX + avatarRadius + dp(2f),
			avatarCenterY + avatarRadius + dp(2f),
			220f, 110f, false, paint);
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(Color.WHITE);
		// The gradient overrides the colour; before the first onSizeChanged the shader is null and
		// the circle is plain white.
		paint.setShader(highlightShader);
		canvas.drawCircle(avatarCenterX, avatarCenterY, avatarRadius, paint);
		paint.setShader(null);

		paint.setColor(0xFF102B40);
		canvas.drawRoundRect(
			avatarCenterX - dp(10f),
			avatarCenterY - dp(6f),
			avatarCenterX + dp(10f),
			avatarCenterY + dp(7f),
			dp(5f), dp(5f), paint);

		paint.setColor(0xFFC4FFF5);
		// Expanded shows a cross with short diagonal strokes at its ends; otherwise two small
		// eye-like bars and a short bar beneath.
		if (expanded) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(1.2f));
			paint.setStrokeCap(Paint.Cap.ROUND);
			canvas.drawLine(avatarCenterX - dp(6f), avatarCenterY, avatarCenterX + dp(6f), avatarCenterY, paint);
			canvas.drawLine(avatarCenterX, avatarCenterY - dp(5f), avatarCenterX, avatarCenterY + dp(5f), paint);
			canvas.drawLine(avatarCenterX - dp(6f), avatarCenterY, avatarCenterX - dp(4f), avatarCenterY - dp(2f), paint);
			canvas.drawLine(avatarCenterX + dp(6f), avatarCenterY, avatarCenterX + dp(4f), avatarCenterY + dp(2f), paint);
			canvas.drawLine(avatarCenterX, avatarCenterY - dp(5f), avatarCenterX + dp(2f), avatarCenterY - dp(3f), paint);
			canvas.drawLine(avatarCenterX, avatarCenterY + dp(5f), avatarCenterX - dp(2f), avatarCenterY + dp(3f), paint);
			// The paint is shared, so FILL must be restored for the next shapes and the next
			// onDraw.
			paint.setStyle(Paint.Style.FILL);
		} else {
			float eyeW = dp(1.5f);
			float eyeH = dp(1.5f);
			canvas.drawRoundRect(
				avatarCenterX - dp(6f), avatarCenterY - dp(3f),
				avatarCenterX - dp(3f), avatarCenterY + dp(2f),
				eyeW, eyeH, paint);
			canvas.drawRoundRect(
				avatarCenterX + dp(3f), avatarCenterY - dp(3f),
				avatarCenterX + dp(6f), avatarCenterY + dp(2f),
				eyeW, eyeH, paint);
			canvas.drawRoundRect(
				avatarCenterX - dp(2f), avatarCenterY + dp(4f),
				avatarCenterX + dp(2f), avatarCenterY + dp(5f),
				dp(0.5f), dp(0.5f), paint);
		}

		// Called last so the label is painted over the avatar.
		super.onDraw(canvas);
	}

	@Override protected void onMeasure(int widthSpec, int heightSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The percent preference is clamped to 80..150 and read on every measure, so a change
		// takes effect at the next layout.
		float raw = Math.max(80, Math.min(150, CarViewPrefs.getCarviewPreferences(context).getInt("cavi_bubble_scale_percent", 100)));
		float desiredScale = raw / 100f;
		// Example: density 2 and 120 % give width 240 px and height round(115.2) = 115 px; if the
		// parent caps width at 200, scaleFactor becomes 200 / 200 = 1.0.
		int width = resolveSize(Math.round(100f * density * desiredScale), widthSpec);
		int height = resolveSize(Math.round(48f * density * Math.max(1f, desiredScale)), heightSpec);
		float scaleFactor = Math.min(desiredScale, Math.min(width / (100f * density), height / (48f * density)));
		boolean scaleChanged = scale != scaleFactor;
		scale = scaleFactor;
		// Style is rebuilt only when the scale changed; it sets the padding that the text-fit step
		// below reads.
		if (scaleChanged) applyStyle();

		height = resolveSize(Math.round(48f * density * Math.max(1f, scale)), heightSpec);
		float fontSize = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP, 15f * scale, getResources().getDisplayMetrics());
		float textWidth = getPaint().measureText(getText().toString());
		// The width measured at the current text size is rescaled to the target font size.
		textWidth = textWidth * fontSize / Math.max(1f, getTextSize());
		int available = Math.max(1, width - getPaddingLeft() - getPaddingRight());
		// If the label overflows the width between paddings, it shrinks proportionally, e.g. 92 px
		// available for 115 px of text gives 0.8.
		float shrink = Math.min(1f, available / Math.max(1f, textWidth));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * shrink);

		// EXACTLY forces the computed size regardless of what TextView would choose.
		super.onMeasure(
			MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float cy = h / 2f;
		// Covers the avatar diagonally; rebuilt here because it depends on the height and on the
		// scale set in onMeasure.
		highlightShader = new LinearGradient(
			dp(15f), cy - dp(14f), dp(39f), cy + dp(14f),
			new int[]{0xFF9CFFF0, 0xFF56CFE2, 0xFF7E91F4},
			null, Shader.TileMode.CLAMP);
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		// Without a container there is no drag range, so default TextView handling applies.
		if (container == null) return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				cancelled = false;
				dragging = false;
				// Raw screen coordinates are used because the view itself moves during the drag,
				// which would shift local coordinates.
				touchDownX = event.getRawX();
				touchDownY = event.getRawY();
				startX = getX();
				startY = getY();
				setPressed(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (cancelled) return true;
				float dx = event.getRawX() - touchDownX;
				float dy = event.getRawY() - touchDownY;
				// Dragging starts only beyond the touch slop and then stays on for the gesture;
				// the parent is told not to intercept from then on.
				if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					dragging = true;
					setPressed(false);
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (dragging) {
					// Clamped like moveBy but not saved until ACTION_UP.
					setX(Math.max(horizontalMargin(), Math.min(horizontalMargin() + horizontalRange(), startX + dx)));
					setY(Math.max(verticalMargin(), Math.min(verticalMargin() + verticalRange(), startY + dy)));
				}
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger or a cancel aborts the gesture; with pressed cleared, updatePosition
			// snaps back to the last saved fractions.
			case MotionEvent.ACTION_CANCEL:
				cancelled = true;
				pressed = false;
				setPressed(false);
				getParent().requestDisallowInterceptTouchEvent(false);
				updatePosition();
				return true;
			case MotionEvent.ACTION_UP:
				pressed = false;
				setPressed(false);
				getParent().requestDisallowInterceptTouchEvent(false);
				// A cancelled gesture does nothing, a drag saves, and a plain tap clicks;
				// updatePosition then aligns X and Y to the stored fractions.
				if (cancelled) {}
				else if (dragging) savePosition();
				else performClick();
				updatePosition();
				return true;
		}
		return true;
	}

	@Override protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Each visibility change of the view, an ancestor, or its window notifies WakeRegistry, as
		// setEnabledState does.
		WakeRegistry.notifyChanged();
	}

	@Override public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		WakeRegistry.notifyChanged();
	}
}
