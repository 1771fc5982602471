package com.garlalio.internal;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.BooleanSupplier;

/**
 * The Vietmap link row of the car settings: the connection status, refreshed every second while
 * shown (ScheduledTask 19), and a connect button. A click runs the action once through
 * DispatchRunnable4 kind 4, which calls complete() after it; the button stays off meanwhile and
 * while the supplier reports the activity busy.
 */
public final class CallbackChain extends LinearLayout {
    private final BooleanSupplier busy;
    private final TextView status;
    private final Button button;
    private boolean running;

    public CallbackChain(Context context, BooleanSupplier busy, SwitchRunnable action) {
        super(context);
        this.busy = busy;
        setOrientation(VERTICAL);
        status = new TextView(context);
        status.setTextSize(15.0F);
        addView(status);
        button = new Button(context);
        button.setAllCaps(false);
        button.setText(AndroidUtil.getLocalizedString(context, R.string.connect_vietmap));
        button.setOnClickListener(view -> {
            if (running || busy.getAsBoolean()) return;
            running = true;
            update();
            post(new DispatchRunnable4(4, this, action));
        });
        addView(button);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
        postDelayed(new ScheduledTask(this, 19), 1000L);
    }

    public void update() {
        int res = WidgetSetupHelper.getStatusText(getContext());
        status.setText(AndroidUtil.getLocalizedString(getContext(), res));
        // Same colours as the phone settings' status line.
        status.setTextColor(res == R.string.vietmap_connection_connected ? 0xFF70E0A8 : 0xFFB2C2D2);
        button.setEnabled(!running && !busy.getAsBoolean());
    }

    public void complete() {
        running = false;
        update();
    }
}
