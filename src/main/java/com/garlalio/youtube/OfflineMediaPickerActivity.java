/*
 * Opens the system document picker once per launch, either for a folder tree or for a multi-select
 * list of audio and video files. The answer goes to a DialogTask on OfflineMediaStore.ioExecutor,
 * together with the activity and the application context. The read and persistable grant flags ask
 * for access that can be kept after the picker closes. A cancelled pick or a missing result
 * finishes the activity at once.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garlalio.internal.DialogTask;
import com.garlalio.internal.OfflineMediaStore;

import java.util.LinkedHashSet;

/**
 * Asks the system document picker for audio/video files, or for a folder, and imports the answer
 * into the offline library off the main thread (DialogTask 20 for files, 19 for a folder).
 */
public final class OfflineMediaPickerActivity extends Activity {
    public static final String EXTRA_FOLDER = "folder";
    static final int REQUEST_FILES = 1;
    static final int REQUEST_FOLDER = 2;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A recreated activity has already launched the picker, and that request's result still
        // arrives through onActivityResult, so launching again would open a second picker.
        if (bundle != null) {
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_FOLDER, false)) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), REQUEST_FOLDER);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"})
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), REQUEST_FILES);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        // Any request code other than REQUEST_FOLDER is handled as a file pick.
        if (requestCode == REQUEST_FOLDER) {
            OfflineMediaStore.ioExecutor.execute(new DialogTask(this, data.getData(), getApplicationContext(), 19));
            return;
        }
        // Several files come as ClipData, a single one as the data uri.
        LinkedHashSet<Uri> uris = new LinkedHashSet<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The set drops a uri chosen twice and keeps pick order. It is empty when neither ClipData
        // nor a data uri came back, and is passed on even then.
        OfflineMediaStore.ioExecutor.execute(new DialogTask(this, getApplicationContext(), uris, 20));
    }
}
