package com.garlalio.internal;

import androidx.car.app.Screen;
import androidx.car.app.model.OnClickListener;

/**
 * Click on a choice row: stores value under the setting of the owning screen (kind 0 control
 * menu position, 1 app language, 3 speed-bubble source, 5 video quality), then redraws the list
 * so the selected marker moves.
 */
public final class RowClickListener implements OnClickListener {
    public final int kind;
    public final Screen screen;
    public final String value;

    public RowClickListener(Screen screen, String value, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.value = value;
    }

    @Override
    public final void onClick() {
        switch (this.kind) {
            case 0:
                ((LanguageScreen) this.screen).prefs.edit().putString("control_menu_position", this.value).apply();
                break;
            case 1:
                CarViewPrefs.saveAppLanguage(this.screen.getCarContext(), this.value);
                break;
            case 3:
                CarViewPrefs.saveSpeedBubbleSource(this.screen.getCarContext(), this.value);
                break;
            default:
                ((LanguageSelectionScreen) this.screen).prefs.edit().putString("youtube_video_quality", this.value).apply();
                break;
        }
        this.screen.invalidate();
    }
}
