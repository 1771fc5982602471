/*
 * Builds a vertical form for QR branding: a ControlBar preview, a two-option style radio group,
 * and single-line name and phone inputs, all filled from the carview_qr SharedPreferences. The
 * static show() wraps the form in a scrolling AlertDialog, but only after QrNativeBridge.authorize
 * succeeds. Listeners built with this editor are attached to the text fields and the style group,
 * and refreshPreview pushes the current style and text into the preview. createLabel and
 * createInput add their views to this layout as they are called, so the order of calls in the
 * constructor sets the on-screen order.
 */
package com.garlalio.youtube;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.ControlBar;
import com.garlalio.internal.DialogActionListener;
import com.garlalio.internal.BrandTextWatcher;
import com.garlalio.internal.ActionClickListener;
import com.garlalio.internal.PaymentQrStorage;
import com.garlalio.internal.PrefRadioListener;
import com.garlalio.internal.SentinelHolder;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.concurrent.ExecutorService;

/**
 * Editor for the QR branding: style, brand name and contact phone, with a live preview.
 */
public final class QrBrandEditor extends LinearLayout
{
    /**
     * refreshPreview shows optionalHint only while this view is GONE.
     */
    public final ControlBar preview;
    public final TextView optionalHint;
    public final EditText nameInput;
    public final EditText phoneInput;
    /**
     * Selected style index, 0 or 1, passed to the preview by refreshPreview.
     */
    public int style;

    public QrBrandEditor(Context ctx)
    {
        super(ctx);
        setOrientation(VERTICAL);
        setPadding(dp(20), dp(8), dp(20), dp(12));
        setFocusableInTouchMode(true);
        // ① Preview
        createLabel(R.string.qr_brand_preview, 12);
        preview = new ControlBar(ctx);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        optionalHint = createLabel(R.string.qr_brand_optional, 13);
        optionalHint.setPadding(0, dp(4), 0, dp(8));
        // ② Style selector: two inline radio buttons (0 = subtle, 1 = vivid)
        ExecutorService executor = PaymentQrStorage.executor;
        // Any stored style other than 1, including a missing key, loads as 0.
        style = ctx.getSharedPreferences("carview_qr", Context.MODE_PRIVATE).getInt("qr_brand_style", 0) == 1 ? 1 : 0;
        TextView styleHeader = createLabel(R.string.qr_brand_style, 13);
        styleHeader.setPadding(0, dp(12), 0, dp(6));
        RadioGroup styleGroup = new RadioGroup(ctx);
        styleGroup.setOrientation(HORIZONTAL);
        for (int i = 0; i < 2; i++)
        {
            int brandId = i;
            // Each option has its own accent, used for the checked radio tint and the checked
            // border.
            int accent = i == 1 ? 0xFFFFCF70 : getContext().getColor(R.color.cv_primary);
            RadioButton rb = new RadioButton(getContext());
            rb.setId(View.generateViewId());
            rb.setTag(brandId);
            rb.setText(AndroidUtil.getLocalizedString(getContext(), brandId == 1
                     ? R.string.qr_brand_style_vivid : R.string.qr_brand_style_subtle));
            rb.setTextColor(getContext().getColor(R.color.cv_text));
            rb.setTextSize(14);
            rb.setPadding(dp(8), 0, dp(4), 0);
            // The state_checked row must come before the empty state set, which matches any state;
            // otherwise the checked color would never apply.
            rb.setButtonTintList(new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_checked}, new int[0]},
                    new int[]{accent, getContext().getColor(R.color.cv_text_muted)}));
            // Checked/unchecked button backgrounds.
            StateListDrawable bg = new StateListDrawable();
            // Checked is added first for the same first-match reason as the tint list.
            for (boolean checked : new boolean[]{true, false})
            {
                GradientDrawable fill = new GradientDrawable();
                fill.setColor(checked ? (brandId == 1 ? 0xFF382B19 : 0xFF103532)
                        : getContext().getColor(R.color.cv_surface_high));
                fill.setCornerRadius(dp(12));
                fill.setStroke(dp(1), checked ? accent : 0xFF34515C);
                bg.addState(checked ? new int[]{android.R.attr.state_checked} : new int[0], fill);
            }
            rb.setBackground(bg);
            // Zero width with weight 1 splits the row evenly between the two buttons, and the
            // second button gets an 8 dp start margin.
            LayoutParams rlp = new RadioGroup.LayoutParams(0, dp(44), 1f);
            if (i == 1) rlp.setMarginStart(dp(8));
            styleGroup.addView(rb, rlp);
            // The initial check happens before the change listener is attached below, so loading
            // the saved style does not fire it.
            if (i == style) styleGroup.check(rb.getId());
        }
        addView(styleGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // ③ Identity inputs
        nameInput = createInput(R.string.qr_brand_name, 48, InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        phoneInput = createInput(R.string.qr_brand_phone, 28, InputType.TYPE_CLASS_PHONE);
        SharedPreferences prefs = ctx.getSharedPreferences("carview_qr", Context.MODE_PRIVATE);
        // SentinelHolder.trimmedPrefix gets the same limits as the input filters, 48 and 28.
        nameInput.setText(SentinelHolder.trimmedPrefix(48, prefs.getString("qr_brand_name", "")));
        phoneInput.setText(SentinelHolder.trimmedPrefix(28, prefs.getString("qr_contact_phone", "")));
        // One watcher instance serves both fields.
        BrandTextWatcher watcher = new BrandTextWatcher(this, 1);
        nameInput.addTextChangedListener(watcher);
        phoneInput.addTextChangedListener(watcher);
        styleGroup.setOnCheckedChangeListener(new PrefRadioListener(this, 0));
        // Syncs the preview with the loaded values before the dialog appears.
        refreshPreview();
    }

    /**
     * Opens the editor dialog, provided QR access is authorized for the given context.
     */
    public static void show(Context ctx)
    {
        // If authorization fails, no UI is built.
        if (!QrNativeBridge.authorize(ctx)) return;
        QrBrandEditor editor = new QrBrandEditor(ctx);
        ScrollView scroll = new ScrollView(ctx);
        scroll.setFillViewport(false);
        scroll.addView(editor);
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(AndroidUtil.getLocalizedString(ctx, R.string.qr_customize))
                .setView(scroll)
                .setPositiveButton(R.string.qr_brand_save, new DialogActionListener(editor, 3))
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.qr_brand_clear, null)
                .create();
        // Once shown, the neutral button clears the fields and leaves the dialog open.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                .setOnClickListener(new ActionClickListener(editor, 15)));
        // Dialog buttons exist only once the dialog is shown, which is why the neutral handler is
        // installed from the OnShowListener that this call triggers.
        dialog.show();
        // Resize the dialog above the keyboard so the preview at the top stays visible.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public final int dp(int value)
    {
        // Rounds to whole pixels; for example, 20 dp at density 2.75 gives 55 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Adds a label and then the input to this layout. The label is linked to the input through
     * setLabelFor for accessibility, and the same string is reused as the hint.
     */
    public final EditText createInput(int hintId, int maxLen, int type)
    {
        TextView label = createLabel(hintId, 13);
        label.setPadding(0, dp(16), 0, dp(6));
        EditText input = new EditText(getContext());
        input.setId(View.generateViewId());
        label.setLabelFor(input.getId());
        input.setHint(AndroidUtil.getLocalizedString(getContext(), hintId));
        input.setInputType(type);
        input.setSingleLine(true);
        // The length filter also applies to text set in code, so stored values cannot exceed
        // maxLen.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        input.setTextSize(16);
        input.setTextColor(getContext().getColor(R.color.cv_text));
        input.setHintTextColor(getContext().getColor(R.color.cv_text_muted));
        input.setPadding(dp(12), dp(10), dp(12), dp(10));
        GradientDrawable box = new GradientDrawable();
        box.setColor(getContext().getColor(R.color.cv_surface_high));
        box.setCornerRadius(dp(12));
        box.setStroke(dp(1), 0xFF34515C);
        input.setBackground(box);
        // Full width at a fixed 50 dp height.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));
        return input;
    }

    public final TextView createLabel(int textId, int sp)
    {
        TextView label = new TextView(getContext());
        label.setText(AndroidUtil.getLocalizedString(getContext(), textId));
        label.setTextSize(sp);
        label.setTypeface(null, Typeface.NORMAL);
        label.setTextColor(getContext().getColor(R.color.cv_text_muted));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    /** Updates the preview with the current style and inputs; the optional hint shows only while the preview is hidden. */
    public final void refreshPreview()
    {
        String brand = nameInput.getText().toString();
        String phone = phoneInput.getText().toString();
        preview.setStatus(style, brand, phone);
        int hintVisibility = preview.getVisibility() == GONE ? VISIBLE : GONE;
        optionalHint.setVisibility(hintVisibility);
    }
}
