/*
 * Lets the user pick an image with the system document picker and hands its Uri to a DialogTask
 * run on PaymentQrStorage's executor, while a centered "saving" text is shown. startOnDisplay
 * launches it from any context on display 0. The chosen Uri is kept in the instance state, so a
 * recreated activity restarts the same task instead of reopening the picker.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalio.internal.DialogTask;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.PaymentQrStorage;
import com.nghien.carviewapp.duodirect.auto.R;

public final class QrImagePickerActivity extends Activity {
    private static final int REQUEST_CHOOSE_IMAGE = 1;
    public Uri selectedImage;

    public static void startOnDisplay(Context context) {
        try {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(0);
            // It starts through the application context with a new-task flag, so the caller need
            // not be an activity; a hint toast tells the user to choose on the phone.
            context.getApplicationContext().startActivity(new Intent(context, QrImagePickerActivity.class).addFlags(268435456), options.toBundle());
            Toast.makeText(context, AndroidUtil.getLocalizedString(context, R.string.qr_choose_on_phone), Toast.LENGTH_LONG).show();
        } catch (RuntimeException e) {
            // When the launch fails, a toast with the unavailable message is shown in place of the
            // hint.
            Toast.makeText(context, AndroidUtil.getLocalizedString(context, R.string.qr_picker_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(AndroidUtil.localizedContext(context));
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == REQUEST_CHOOSE_IMAGE) {
            // Only a successful result that carries a Uri goes on to the save task; a cancelled or
            // empty result closes the activity.
            if (i2 == -1 && intent != null && intent.getData() != null) {
                selectedImage = intent.getData();
                PaymentQrStorage.executor.execute(new DialogTask(this, getApplicationContext(), selectedImage, 22));
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.qr_saving);
        setContentView(textView);
        // There are three cases: a saved Uri restarts the task, a first start opens the picker,
        // and a recreation without a Uri does nothing, because the earlier picker request is still
        // pending.
        String string = bundle == null ? null : bundle.getString("qr_selected_image");
        if (string != null) {
            selectedImage = Uri.parse(string);
            PaymentQrStorage.executor.execute(new DialogTask(this, getApplicationContext(), selectedImage, 22));
        } else if (bundle == null) {
            try {
                // Only openable documents of image types are offered; if no app can handle the
                // request, a toast is shown and the activity finishes.
                startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT").setType("image/*").addCategory("android.intent.category.OPENABLE"), REQUEST_CHOOSE_IMAGE);
            } catch (RuntimeException e) {
                Toast.makeText(this, R.string.qr_picker_unavailable, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The key is written only after a selection, which is what lets onCreate tell a finished
        // pick from one still pending.
        if (selectedImage != null) {
            bundle.putString("qr_selected_image", selectedImage.toString());
        }
        super.onSaveInstanceState(bundle);
    }
}
