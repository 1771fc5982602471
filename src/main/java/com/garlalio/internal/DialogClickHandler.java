/*
 * Handles a dialog click in one of four ways picked by mode, with the three object slots holding
 * different types per mode: 0 fills a text field with a localized string, 1 starts an identity
 * import, 2 saves a chosen Bluetooth car, and any other mode changes the app language. The clicked
 * index selects from arrays or lists in the slots, so they must match the dialog's items one for
 * one.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.garlalio.youtube.DirectConnectionSettingsActivity;
import com.garlalio.youtube.DirectDuoActivity;
import com.garlalio.youtube.DirectProjectionService;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    public DialogClickHandler(Object obj, Object obj2, Object obj3, int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    /**
     * Puts the activity in second and the text field in first, the slots onClick reads in mode 1.
     */
    public DialogClickHandler(DirectConnectionSettingsActivity activity, EditText editText, Uri uri) {
        this.mode = 1;
        this.second = activity;
        this.first = editText;
        this.third = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.mode;
        Object obj = this.third;
        Object obj2 = this.second;
        Object obj3 = this.first;
        // Mode 0: third holds an int array of string ids, and second is the context used to
        // localize the id at the clicked index.
        if (i == 0) {
            ((EditText) obj3).setText(AndroidUtil.getLocalizedString((Context) obj2, ((int[]) obj)[which]));
            return;
        }
        if (i != 1) {
            if (i != 2) {
                String[] strArr = (String[]) obj3;
                String str = (String) obj2;
                Activity activity = (Activity) obj;
                // Picking the current language only dismisses; otherwise the dialog closes and the
                // action is posted only if saving succeeds, and a failed save leaves it open.
                if (strArr[which].equals(str)) {
                    dialog.dismiss();
                    return;
                } else {
                    if (CarViewPrefs.saveAppLanguage(activity, strArr[which])) {
                        dialog.dismiss();
                        activity.getWindow().getDecorView().post(new ActivityActionRunnable(activity, 0));
                        return;
                    }
                    return;
                }
            }
            DirectDuoActivity directDuoActivity = (DirectDuoActivity) obj3;
            ArrayList arrayList = (ArrayList) obj2;
            String[] strArr2 = (String[]) obj;
            // Address and name come from the list and array at the same index.
            directDuoActivity.getPrefs().edit().putString("wireless_car", ((BluetoothDevice) arrayList.get(which)).getAddress()).putString("wireless_car_name", strArr2[which]).apply();
            directDuoActivity.updateUi();
            // advanceAfterCar is one-shot: it is cleared and the identity check runs instead of
            // the service; with chooseCar set the car is only saved.
            if (directDuoActivity.advanceAfterCar) {
                directDuoActivity.advanceAfterCar = false;
                directDuoActivity.checkIdentity();
                return;
            } else {
                if (directDuoActivity.chooseCar) {
                    return;
                }
                String address = ((BluetoothDevice) arrayList.get(which)).getAddress();
                directDuoActivity.startForegroundService(new Intent(directDuoActivity, DirectProjectionService.class).putExtra("wireless_car", address));
                return;
            }
        }
        DirectConnectionSettingsActivity directConnectionSettingsActivity = (DirectConnectionSettingsActivity) obj2;
        EditText editText = (EditText) obj3;
        Uri uri = (Uri) obj;
        // The text is copied into a char array sized to the field, then the field is cleared, so
        // it reaches the task only through that array.
        char[] cArr = new char[editText.length()];
        TextUtils.getChars(editText.getText(), 0, editText.length(), cArr, 0);
        editText.getText().clear();
        // The screen is marked preparing and both buttons are disabled before the task is queued.
        directConnectionSettingsActivity.preparing = true;
        directConnectionSettingsActivity.importButton.setEnabled(false);
        directConnectionSettingsActivity.prepareButton.setEnabled(false);
        directConnectionSettingsActivity.statusView.setText(R.string.direct_duo_identity_importing);
        Context applicationContext = directConnectionSettingsActivity.getApplicationContext();
        // A new single-thread executor is made per click and also handed to the task.
        ExecutorService executorServiceNewSingleThreadExecutor = Executors.newSingleThreadExecutor();
        executorServiceNewSingleThreadExecutor.execute(new IdentityImportTask(directConnectionSettingsActivity, applicationContext, uri, cArr, executorServiceNewSingleThreadExecutor));
    }
}
