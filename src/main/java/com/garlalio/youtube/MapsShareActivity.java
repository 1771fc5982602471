/*
 * Share target activity that hands each incoming intent, the first and any later ones, to a single
 * MapsShareHandler and cancels that handler when destroyed.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlalio.internal.AndroidUtil;

/** Share target for Google Maps links (ACTION_SEND text); MapsShareHandler does the work. */
public final class MapsShareActivity extends Activity {
    public MapsShareHandler handler;

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping the base context here localizes every resource the activity loads afterwards.
        super.attachBaseContext(AndroidUtil.localizedContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MapsShareHandler(this);
        handler.handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        handler.handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        handler.cancel();
        super.onDestroy();
    }
}
