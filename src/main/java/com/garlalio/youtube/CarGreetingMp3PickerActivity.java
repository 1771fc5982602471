/*
 * Opens the system document picker for an audio file as soon as it is created. It hands the chosen
 * file, the occasion and whether a persistent read grant was taken to GreetingMp3ImportRunnable on
 * GreetingMp3Store's executor. A cancelled pick, or a result with no URI, just finishes the
 * activity.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garlalio.internal.GreetingMp3ImportRunnable;
import com.garlalio.internal.GreetingMp3Store;
import com.garlalio.internal.Occasion;

/**
 * Picks an audio file for the greeting of EXTRA_OCCASION and imports it (GreetingMp3ImportRunnable
 * mode 0). With the "contribute" extra the file must be an MP3 and is offered for sharing.
 */
public final class CarGreetingMp3PickerActivity extends Activity {
    public static final String EXTRA_OCCASION = "occasion";
    static final int REQUEST_AUDIO = 1;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A recreated instance already launched the picker, so it waits for that result instead of
        // opening a second picker.
        if (bundle != null) return;
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(getIntent().getBooleanExtra("contribute", false) ? "audio/mpeg" : "audio/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), REQUEST_AUDIO);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null) {
            finish();
            return;
        }
        String occasion = getIntent().getStringExtra(EXTRA_OCCASION);
        boolean granted = false;
        try {
            // If the provider refuses a persistable grant, the import still runs, with the flag
            // recording that no grant was kept.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            granted = true;
        } catch (RuntimeException ignored) {
        }
        // A missing occasion extra means ARRIVAL; a name that is not an Occasion makes valueOf
        // throw IllegalArgumentException.
        GreetingMp3Store.executor.execute(new GreetingMp3ImportRunnable(this, getApplicationContext(), uri,
                occasion == null ? Occasion.ARRIVAL : Occasion.valueOf(occasion), granted));
    }
}
