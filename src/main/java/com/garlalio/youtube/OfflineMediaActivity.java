package com.garlalio.youtube;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.garlalio.internal.BackInvokeCallback;
import com.garlalio.internal.BackInvokedHelper;
import com.garlalio.internal.CarViewMediaPanel;

/**
 * The phone screen of the OFFLINE feature: the local media panel, bound to OfflineMediaService
 * while the activity is visible.
 */
public final class OfflineMediaActivity extends Activity {
    public CarViewMediaPanel mediaView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mediaView = new CarViewMediaPanel(this);
        setContentView(mediaView);
        if (Build.VERSION.SDK_INT >= 33) {
            BackInvokedHelper.register(getOnBackInvokedDispatcher(), new BackInvokeCallback(this, 2));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        mediaView.connect();
    }

    @Override
    public final void onStop() {
        mediaView.disconnect();
        super.onStop();
    }

    @Override
    public final void onBackPressed() {
        // Below API 33; the panel handles back first, as in BackInvokeCallback.
        if (!mediaView.handleBack()) {
            super.onBackPressed();
        }
    }
}
