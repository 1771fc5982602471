package com.garlalio.internal;

import androidx.car.app.Screen;
import androidx.car.app.model.OnClickListener;

/**
 * Click on a numeric choice row: stores value as the setting of the owning screen (kind 0 left
 * control size, 1 speed-bubble size, 2 speed-bubble background transparency, 4 maps guidance
 * size), then redraws the list so the selected marker moves.
 */
public final class ValueClickListener implements OnClickListener {
    public final int kind;
    public final Screen screen;
    public final int value;

    public ValueClickListener(Screen screen, int value, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.value = value;
    }

    @Override
    public final void onClick() {
        switch (this.kind) {
            case 0:
                ((LeftControlSizeScreen) this.screen).prefs.edit().putInt("left_menu_scale_percent", this.value).apply();
                break;
            case 1:
                ((SpeedBubbleSizeScreen) this.screen).prefs.edit().putInt("speed_bubble_scale_percent", this.value).apply();
                break;
            case 2:
                ((SpeedBubbleScreen2) this.screen).prefs.edit()
                        .putInt("speed_bubble_background_transparency_percent", this.value).apply();
                break;
            default:
                ShareState.setBubbleSize(this.screen.getCarContext(), this.value);
                break;
        }
        this.screen.invalidate();
    }
}
