// Stands in for com.google.android.apps.auto.sdk.CarActivity of the Android Auto SDK for projected
// car activities, which no registry serves: an activity drawn on the car screen. It is a Context
// (a ContextWrapper over the base the projection host attaches), holds one content view and hands
// out the car UI and input controllers. Members: those the app calls or overrides.
package com.google.android.apps.auto.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.car.CarActivityHost;
import com.google.android.gms.car.input.InputManager;

public class CarActivity extends ContextWrapper {
    private final CarUiController carUiController = new CarUiController();
    private final InputManager inputManager = new InputManager();
    private CarActivityHost host;
    private Intent intent;
    private View contentView;

    public CarActivity() {
        super(null);
    }

    /** Called by the projection host before onCreate. */
    public void attach(CarActivityHost host) {
        this.host = host;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onNewIntent(Intent intent) {}

    public void onSaveInstanceState(Bundle outState) {}

    /** Leaves the activity: the host finishes it. */
    public void onBackPressed() {
        requireHost().finishCarActivity();
    }

    public void startCarActivity(Intent intent) {
        requireHost().startCarProjectionActivity(intent);
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /** The configuration changes the activity handles itself (-1: all); the host reads it, not rebuilt here. */
    public void setIgnoreConfigChanges(int mask) {}

    public CarUiController getCarUiController() {
        return carUiController;
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    private CarActivityHost requireHost() {
        if (host == null) throw new IllegalStateException("Car activity is not attached to a host");
        return host;
    }
}
