package com.garlalio.youtube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.DuoActionRunnable;
import com.garlalio.internal.ProjectionUtils;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class DuoScratchTest {
    private static UsbAccessory headUnit(String serial) {
        return new UsbAccessory("Android", "Android Auto", "head unit", "1.0", "", serial);
    }


    private static void run(String name, Runnable r) {
        try { r.run(); System.out.println("SCRATCH OK " + name); }
        catch (Throwable t) { System.out.println("SCRATCH FAIL " + name + " " + t); for (StackTraceElement e : t.getStackTrace()) { if (e.getClassName().startsWith("com.garlalio")) System.out.println("   at " + e); } Throwable c = t.getCause(); if (c != null) { System.out.println("  cause " + c); for (StackTraceElement e : c.getStackTrace()) { if (e.getClassName().startsWith("com.garlalio")) System.out.println("   at " + e); } } }
    }
    @Test public void probe() {
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        LinearLayout root = (LinearLayout) ((ScrollView) ((android.view.ViewGroup) duo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((LinearLayout) root.getChildAt(0)).getChildAt(2).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        for (int id : new int[]{1, 2, 3, 6, 8, 9}) {
            run("menu " + id, () -> { listener.onMenuItemClick(menu.getMenu().findItem(id)); Intent i = shadowOf(duo).getNextStartedActivity(); System.out.println("SCRATCH   -> " + i);
              if (i != null && i.getComponent() != null) { try { Robolectric.buildActivity((Class) Class.forName(i.getComponent().getClassName()), i).setup(); System.out.println("SCRATCH   setup ok"); } catch (Throwable t) { System.out.println("SCRATCH   setup fail " + t); } } });
        }
        for (int a : new int[]{1, 5, 6, 7, 8, 11}) {
            run("action " + a, () -> { new DuoActionRunnable(duo, a).run(); shadowOf(Looper.getMainLooper()).idle(); System.out.println("SCRATCH   -> " + shadowOf(duo).getNextStartedActivity()); });
        }
        run("primary step", () -> { duo.step = 3; duo.updateUi(); duo.primaryButton.performClick(); System.out.println("SCRATCH   -> " + shadowOf(duo).getNextStartedActivity() + " perms " + shadowOf(duo).getLastRequestedPermission()); });
        run("primary again", () -> { duo.onRequestPermissionsResult(4, new String[0], new int[0]); System.out.println("SCRATCH   -> " + shadowOf(duo).getNextStartedActivityForResult()); });
        run("result 1", () -> duo.onActivityResult(1, -1, null));
        run("step1", () -> { DirectDuoActivity d = Robolectric.buildActivity(DirectDuoActivity.class).create().get(); System.out.println("SCRATCH step " + d.step); d.primaryButton.performClick(); System.out.println("SCRATCH   -> " + shadowOf(d).getNextStartedActivity()); d.onActivityResult(1, -1, null); System.out.println("SCRATCH step " + d.step); d.primaryButton.performClick(); shadowOf(Looper.getMainLooper()).idle(); System.out.println("SCRATCH   step2 -> " + shadowOf(d).getNextStartedActivity() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); });
    }

    @Before
    public void noSession() {
        DirectProjectionService.running = false;
        DirectProjectionService.instance = null;
    }

    /** Job 34: a head unit's USB attach opens the duo screen's USB connection, which stops at the licence check. */
    @Test
    public void usbAttachConnectsUpToTheLicence() {
        Application app = RuntimeEnvironment.getApplication();
        UsbAccessory accessory = headUnit("1");
        UsbManager usb = app.getSystemService(UsbManager.class);
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
        Intent attached = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory);
        assertEquals(DirectUsbEntryActivity.class.getName(), app.getPackageManager().resolveActivity(attached, 0).activityInfo.name);
        DirectUsbEntryActivity entry = Robolectric.buildActivity(DirectUsbEntryActivity.class, attached).create().get();
        assertTrue(entry.isFinishing());
        Intent open = shadowOf(entry).getNextStartedActivity();
        assertEquals(DirectDuoActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<DirectDuoActivity> duo = Robolectric.buildActivity(DirectDuoActivity.class, open);
        assertThrows(SecurityException.class, duo::create);
        assertTrue(duo.get().pendingUsb);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Job 35: the car picked among bonded devices is saved; its Bluetooth link then starts a wireless session. */
    @Test
    public void pickedCarStartsAWirelessSessionWhenItConnects() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.NEARBY_WIFI_DEVICES);
        app.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit().putBoolean("wireless_enabled", true).apply();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(car).setName("Car");
        shadowOf(adapter).setBondedDevices(Collections.singleton(car));
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        duo.chooseCarButton.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("00:11:22:33:AA:BB", duo.getPrefs().getString("wireless_car", ""));
        assertEquals(duo.getString(R.string.direct_duo_selected_car, "Car"), duo.chooseCarButton.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:AA:CC")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DirectProjectionService.class.getName(), start.getComponent().getClassName());
        assertEquals("00:11:22:33:AA:BB", start.getStringExtra("wireless_car"));
        DirectProjectionService service = Robolectric.buildService(DirectProjectionService.class, start).create().startCommand(0, 1).get();
        service.executor.shutdown();
        try { assertTrue(service.executor.awaitTermination(10, TimeUnit.SECONDS)); } catch (InterruptedException e) { throw new RuntimeException(e); }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SCRATCH wireless state " + service.getPrefs().getString("state", "") + " stopped " + shadowOf(service).isStoppedBySelf());
    }

    /** Jobs 36/39: the extras menu opens the account screen (which refuses at the licence check) and the distance link. */
    @Test
    public void extrasMenuOpensAccountAndDistance() {
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        LinearLayout root = (LinearLayout) ((ScrollView) ((android.view.ViewGroup) duo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((LinearLayout) root.getChildAt(0)).getChildAt(2).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        listener.onMenuItemClick(menu.getMenu().findItem(5));
        Intent account = shadowOf(duo).getNextStartedActivity();
        assertEquals(DirectAccountActivity.class.getName(), account.getComponent().getClassName());
        assertThrows(SecurityException.class, () -> Robolectric.buildActivity(DirectAccountActivity.class, account).create());

        listener.onMenuItemClick(menu.getMenu().findItem(7));
        Intent distance = shadowOf(duo).getNextStartedActivity();
        DirectDistanceActivity screen = Robolectric.buildActivity(DirectDistanceActivity.class, distance).setup().get();
        assertEquals(screen.getString(R.string.distance_link_missing), screen.controller.statusText.getText().toString());
    }

    /** Job 39: the speed bubble switch shows at least one pane; Cavi waits for the microphone before it turns on. */
    @Test
    public void speedAndCaviFeatures() {
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        new DuoActionRunnable(duo, 9).run();
        DirectFeaturesActivity speed = Robolectric.buildActivity(DirectFeaturesActivity.class, shadowOf(duo).getNextStartedActivity()).setup().get();
        assertFalse(speed.paneCheckBoxes[0].isChecked());
        speed.enableSwitch.setChecked(true);
        assertTrue(speed.paneCheckBoxes[0].isChecked());
        assertTrue(speed.getSharedPreferences("carview_launcher_demo", Context.MODE_PRIVATE).getBoolean("speed_bubble_visible_0", false));
        assertTrue(CarViewPrefs.getCarviewPreferences(speed).getBoolean("vietmap_speed_widget_aa", false));

        new DuoActionRunnable(duo, 10).run();
        DirectFeaturesActivity cavi = Robolectric.buildActivity(DirectFeaturesActivity.class, shadowOf(duo).getNextStartedActivity()).setup().get();
        cavi.enableSwitch.setChecked(true);
        assertFalse(cavi.enableSwitch.isChecked());
        assertTrue(cavi.awaitingAudioPermission);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        cavi.onRequestPermissionsResult(21, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(cavi.enableSwitch.isChecked());
        assertTrue(CarViewPrefs.getCarviewPreferences(cavi).getBoolean("voice_assistant_enabled", false));
        assertTrue(CarViewPrefs.getCarviewPreferences(cavi).getBoolean("voice_control_enabled", false));
    }

    /** Job 37: a head unit that refused the identity sends the connect button to preparing one; without a source it fails. */
    @Test
    public void identityRequiredOpensPreparation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit().putString("state", "IDENTITY_REQUIRED").apply();
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        assertEquals(3, duo.step);
        assertEquals(duo.getString(R.string.direct_duo_identity_required), duo.statusText.getText().toString());
        duo.primaryButton.performClick();
        Intent prepare = shadowOf(duo).getNextStartedActivity();
        assertTrue(prepare.getBooleanExtra("prepare_compatible_identity", false));
        DirectConnectionSettingsActivity settings = Robolectric.buildActivity(DirectConnectionSettingsActivity.class, prepare).setup().get();
        ProjectionUtils.prepareExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.direct_duo_identity_failed), settings.statusView.getText().toString());
        assertTrue(settings.prepareButton.isEnabled());
        assertFalse(app.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).contains("compatible_identity_alias"));
    }
}
