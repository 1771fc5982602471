/*
 * Car screen for the voice control permission. It picks one of three messages based on whether
 * voice control is enabled in the CarView preferences and whether the record permission is
 * granted, shows a listening or microphone icon according to the grant, and adds a grant action
 * only when one is needed.
 */
package com.garlalio.internal;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;

import com.nghien.carviewapp.duodirect.auto.R;

public final class VoicePermissionScreen extends Screen {

    @NonNull
    public final PlayerScreen strings;

    public boolean enabled;

    public VoicePermissionScreen(@NonNull PlayerScreen strings, @NonNull CarContext carContext, boolean enabled) {
        super(carContext);
        this.strings = strings;
        this.enabled = enabled;
    }

    @NonNull
    @Override
    public final Template onGetTemplate() {
        boolean voiceControlEnabled = CarViewPrefs.isVoiceControlEnabled(getCarContext());
        boolean granted = strings.hasRecordPermission();
        int message;
        // Disabled voice control takes precedence over the permission state, so even a granted
        // permission shows the disabled message, while the icon still follows the grant.
        if (!voiceControlEnabled) {
            message = R.string.voice_control_disabled_car;
        } else {
            message = granted
                ? R.string.voice_permission_granted_message
                : R.string.voice_permission_message;
        }
        MessageTemplate.Builder builder = new MessageTemplate.Builder(strings.getString(message))
                .setTitle(strings.getString(R.string.voice_settings))
                .setHeaderAction(Action.BACK)
                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(),
                        granted ? R.drawable.ic_voice_listening : R.drawable.ic_mic)).build());
        // The grant button appears only when voice control is on and the permission is missing;
        // ParkedOnlyOnClickListener lets it run only while the car is parked.
        if (voiceControlEnabled && !granted) {
            builder.addAction(new Action.Builder()
                    .setTitle(strings.getString(R.string.grant_voice_permission))
                    .setFlags(Action.FLAG_PRIMARY)
                    .setOnClickListener(ParkedOnlyOnClickListener.create(
                            new GrantPermissionListener(this, 4)))
                    .build());
        }
        return builder.build();
    }
}
