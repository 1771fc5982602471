package com.garlalio.youtube;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garlalio.internal.DispatchTask3;
import com.garlalio.internal.GreetingMp3Store;

/**
 * Picks the music bed played under the arrival greeting and saves it off the main thread
 * (DispatchTask3 kind 2, which then posts GreetingSaveTask to report and finish).
 */
public final class CarGreetingMusicPickerActivity extends Activity {
    public static final int defaultCode = 1;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) return;
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("audio/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), defaultCode);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null) {
            finish();
            return;
        }
        // The grant taken here is released by the save task once the file is copied.
        boolean[] releasePermission = {false};
        try {
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            releasePermission[0] = true;
        } catch (RuntimeException ignored) {
        }
        GreetingMp3Store.executor.execute(new DispatchTask3(this, getApplicationContext(), uri, releasePermission, 2));
    }
}
