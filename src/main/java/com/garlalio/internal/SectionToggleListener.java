/*
 * One click listener shared by two screens, with the kind choosing how the stored fields are read.
 * Kind 0 forwards its button, index, two strings and the clicked view to
 * CarBrowserActivity.relayOptionSelected. Any other kind treats the fields as parallel arrays of
 * panels, arrow labels and header ids and makes the settings sections act as an accordion: a click
 * closes every section, then reopens the clicked one only if it was closed.
 */
package com.garlalio.internal;

import android.content.ContextWrapper;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlalio.youtube.SettingsActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.Serializable;

public final class SectionToggleListener implements View.OnClickListener
{
    public final int kind;
    public final ContextWrapper context;
    public final int index;
    public final Object data;
    public final Serializable first;
    public final Serializable second;

    public SectionToggleListener(ContextWrapper ctx, Object data, int idx, Serializable s1, Serializable s2, int kind)
    {
        this.kind = kind;
        this.context = ctx;
        this.data = data;
        this.index = idx;
        this.first = s1;
        this.second = s2;
    }

    @Override
    public final void onClick(View v)
    {
        int k = this.kind;
        Serializable second = this.second;
        Serializable first = this.first;
        Object data = this.data;
        ContextWrapper ctx = this.context;

        switch (k) {
            case 0: {
                // The context must be a CarBrowserActivity and the data a Button when kind is 0,
                // or the casts throw.
                CarBrowserActivity activity = (CarBrowserActivity) ctx;
                Button button = (Button) data;
                String s1 = (String) first;
                String s2 = (String) second;
                int index = this.index;
                CarBrowserActivity.relayOptionSelected(activity, button, index, s1, s2, v);
                return;
            }
            default: {
                // toggle section expand/collapse in the settings screen
                SettingsActivity ctx2 = (SettingsActivity) ctx;
                View[] panels = (View[]) data;
                TextView[] arrows = (TextView[]) first;
                int[] header_ids = (int[]) second;
                String[] action_keys = SettingsActivity.mediaActionKeys;

                int segment = this.index;
                View panel = panels[segment];
                // The state is read before the loop below hides every panel; read afterwards, it
                // would always be hidden and an open section could never be closed.
                boolean currently_hidden = panel.getVisibility() != View.VISIBLE;

                // collapse every panel
                for (int i = 0; i < 13; i = i + 1) {
                    panels[i].setVisibility(View.GONE);
                    arrows[i].setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right, 0);
                }

                // Clicking the open section leaves every section closed.
                if (!currently_hidden) {
                    return;
                }

                View target = panels[segment];
                target.setVisibility(View.VISIBLE);
                TextView arrow = arrows[segment];
                arrow.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more, 0);

                int header = header_ids[segment];
                // Opening the safety notice section resets its text to the default string each
                // time.
                if (header == R.id.settings_section_safety_notice) {
                    TextView notice = ctx2.safetyNoticeView;
                    notice.setText(R.string.safety_notice_default);
                    Handler mainHandler = ThreadUtils.MAIN_HANDLER;
                }
                return;
            }
        }
    }
}
