/*
 * Consumer that updates a settings switch from a Boolean state. It sets the switch text to the
 * label, a newline and an enabled or disabled status string, and tints the thumb with one of two
 * colors. It then has the DuoLauncherLayout apply styleChoice to the switch.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.Switch;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.Consumer;

public final class SwitchStateConsumer implements Consumer {
    public final com.garlalio.youtube.DuoLauncherLayout host;
    public final Switch switchView;
    public final int labelRes;

    public SwitchStateConsumer(com.garlalio.youtube.DuoLauncherLayout host, Switch sw, int labelRes) {
        this.host = host;
        this.switchView = sw;
        this.labelRes = labelRes;
    }

    @Override
    public final void accept(Object enabled) {
        // The argument must be a non-null Boolean; anything else fails at this cast or at the
        // unboxing below.
        Boolean on = (Boolean) enabled;
        StringBuilder sb = new StringBuilder();
        com.garlalio.youtube.DuoLauncherLayout host = this.host;
        Context ctx = host.getContext();
        String titleText = ctx.getString(this.labelRes);
        sb.append(titleText).append("\n");
        int stateRes = on.booleanValue() ? R.string.setting_status_enabled
                : R.string.setting_status_disabled;
        String stateLabel = host.getContext().getString(stateRes);
        sb.append(stateLabel);
        this.switchView.setText(sb.toString());
        int onColor = on.booleanValue() ? -7872513 : -5654846;
        int offColor = onColor;
        this.switchView.setThumbTintList(ColorStateList.valueOf(offColor));
        host.styleChoice(this.switchView, host.getContext().getString(this.labelRes), on);
    }
}
