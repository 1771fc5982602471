/*
 * Drives a three-step guide (prepare the phone, pick USB or wireless, connect to the car) and then
 * acts as the control panel for the projection session. onCreate builds every view in code,
 * restores the flow flags, and calls updateUi, which recomputes every label, button and visibility
 * from the "duo_direct" preferences and the static fields of DirectProjectionService. User actions
 * go through advanceStep, connectUsb, connectWireless and continueUsbConnection. Those methods
 * start other activities, permission prompts or Bluetooth prompts with numbered request codes, and
 * onActivityResult and onRequestPermissionsResult use those codes to pick up where the flow
 * stopped. The flow flags are written out in onSaveInstanceState and read back in onCreate, so a
 * recreated activity continues at the same point.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalio.internal.CompatibilityIdentity;
import com.garlalio.internal.PhoneBluetoothPairing;
import com.garlalio.internal.ScheduledTask;
import com.garlalio.internal.GreetingMp3ImportRunnable;
import com.garlalio.internal.NameExtractor;
import com.garlalio.internal.AccessoryFilter;
import com.garlalio.internal.AutoRestoreState;
import com.garlalio.internal.ActionClickListener;
import com.garlalio.internal.DuoDismissListener;
import com.garlalio.internal.BluetoothStateMonitor;
import com.garlalio.internal.FilterPredicate;
import com.garlalio.internal.SentinelHolder;
import com.garlalio.internal.KeyUtils;
import com.garlalio.internal.ProjectionUtils;
import com.garlalio.internal.ProjectionCallback2;
import com.garlalio.internal.DialogClickHandler;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.ResultCallback;
import com.garlalio.internal.DuoActionRunnable;
import com.garlalio.internal.RadioCheckListener;
import com.garlalio.internal.DuoDialogListener;
import com.garlalio.internal.ApprovalDialogListener;
import com.garlalio.internal.AuthCallback;
import com.garlalio.internal.Preconditions;
import com.garlalio.internal.Preconditions2;
import com.garlalio.internal.Futures;
import com.garlalio.internal.DuoCancelListener;
import com.garlalio.internal.ButtonClickListener3;
import com.garlalio.internal.GoogleLicenseAuth;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.ConnectionRetryTask;
import com.garlalio.internal.BluetoothAddressProbe;
import com.garlalio.internal.AppServices;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All state is held in instance fields and in the preferences returned by getPrefs. Views are
 * created in onCreate, so updateUi and every method that touches a view field must run after
 * onCreate has built the layout.
 */
public final class DirectDuoActivity extends Activity {
   public static final int NO_VALUE = 0;
   public TextView stepLabel;
   public TextView stepTitle;
   public TextView statusText;
   public TextView helpText;
   public TextView accountText;
   public RadioGroup methodGroup;
   public Button chooseCarButton;
   public Button primaryButton;
   public Button changeMethodButton;
   public Button autoButton;
   public TextView autoStatusText;
   public TextView bluetoothHelpText;
   public Button bluetoothCompleteButton;
   public Button openBluetoothButton;
   public android.widget.TextView[] progressSteps;
   /**
    * Locale tag read in onCreate. onResume compares it with the current tag and recreates the
    * activity when they differ, so the hand-built views pick up the new language.
    */
   public String appLocale;
   /**
    * Holds the argument of the last connectWireless call. The permission result (code 2) and the
    * Bluetooth-enable result (code 3) replay connectWireless with the same choice.
    */
   public boolean chooseCar;
   /**
    * Set by advanceStep when step 2 needs a wireless car before it can move on. It is saved and
    * restored across recreation.
    */
   public boolean advanceAfterCar;
   /**
    * Prevents continueUsbConnection from opening the advanced setup screen a second time for the
    * same pending USB request. The result for request code 7 and handleUsbIntent clear it.
    */
   public boolean usbSetupOpened;
   /**
    * Limits the Bluetooth permission explanation dialog in ensureBluetooth to one showing. Because
    * the flag is saved in the instance state, a recreated activity does not ask again.
    */
   public boolean usbBluetoothPermissionAsked;
   /**
    * Limits the system Bluetooth-enable prompt (request code 9) in ensureBluetooth to one request,
    * including across recreation.
    */
   public boolean usbBluetoothEnableAsked;
   /**
    * Makes updateUi show the waiting-for-USB status while the USB path is active and no session,
    * approval or identity step takes priority.
    */
   public boolean waitingUsb;
   /**
    * Marks an open USB connection request. continueUsbConnection does nothing unless this is set,
    * and every exit from that method except the wait for setup clears it.
    */
   public boolean pendingUsb;
   /**
    * Restored from saved state and passed unchanged to the background or retry task that
    * startAndroidAutoSetup starts.
    */
   public boolean requestedAndroidAuto;
   /**
    * Guards startAndroidAutoSetup against running twice. It also disables and dims the Android
    * Auto button in updateUi while it is set.
    */
   public boolean preparing;
   /**
    * Set just before updateUi shows the head-unit approval dialog. While it stays set, no second
    * approval dialog is stacked on top.
    */
   public boolean approvalShown;
   /**
    * True only between the end of onResume and onPause. updateUi uses it so the approval dialog is
    * never shown to a screen that is not in the foreground.
    */
   public boolean resumed;
   /**
    * Set while CompatibilityIdentity.prepareIdentity is running. While it is set, checkIdentity
    * returns at once and updateUi disables the primary button with a "preparing" label.
    */
   public boolean identityChecking;
   /**
    * Records that onResume registered with AutoRestoreState, so onPause releases only a
    * registration that was actually made.
    */
   public boolean listeningForBluetooth;
   /**
    * Guide position: 1 is the phone step, 2 the method step, 3 the car/connection step. updateUi
    * may raise it but never lowers it.
    */
   public int step;
   /**
    * Step last painted into the progress row. Starting at -1 makes sure the first updateUi paints
    * the row.
    */
   public int shownStep = -1;
   /**
    * Main-thread handler used to post refreshTask. onPause removes the task with this same
    * handler.
    */
   public final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * updateUi skips the automatic approval dialog when the pending unit equals this value.
    * Starting empty means any non-empty pending unit qualifies at first.
    */
   public String lastApprovalUnit = "";
   /**
    * Repeating refresh posted in onResume and removed in onPause, so it runs only while the screen
    * is in the foreground.
    */
   public final ScheduledTask refreshTask = new ScheduledTask(this, 5);

   /**
    * Builds a full-width, non-capitalised button, appends it to the layout, and applies the
    * non-primary style. The caller gets the button back so it can keep it in a field.
    */
   public final Button addButton(LinearLayout layout, int textRes, Runnable action) {
      Button button = new Button(this);
      button.setText(textRes);
      button.setAllCaps(false);
      button.setOnClickListener(new ButtonClickListener3(5, action));
      layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      Futures.styleButton(button, false);
      return button;
   }

   /**
    * Handles the primary button. The branches are checked in order and only the first match runs.
    * For example, at step 3 with no service running, state "DISCONNECTED", notifications granted,
    * no pending unit and the phone ready, the chain falls through to connectUsb.
    */
   public final void advanceStep() {
      // On step 1 the button only advances once the phone is ready; otherwise nothing happens
      // here.
      if (this.step == 1 && this.isPhoneReady()) {
         this.step = 2;
         this.updateUi();
      } else if (this.step == 2) {
         // In wireless mode with no saved car, a car must be chosen first; connectWireless(true)
         // forces the picker.
         if (this.isWirelessEnabled() && this.getPrefs().getString("wireless_car", "").isEmpty()) {
            this.advanceAfterCar = true;
            this.connectWireless(true);
         } else {
            this.checkIdentity();
         }
      } else if (DirectProjectionService.running) {
         this.getPrefs().edit().putString("state", "DISCONNECTED").apply();
         this.stopService(new Intent(this, DirectProjectionService.class));
      } else if ("IDENTITY_REQUIRED".equals(this.getPrefs().getString("state", ""))) {
         this.startActivity(new Intent(this, DirectConnectionSettingsActivity.class).putExtra("prepare_compatible_identity", true));
      } else if (Build.VERSION.SDK_INT >= 33
         && this.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0
         && !this.getPrefs().getBoolean("notification_asked", false)) {
         this.getPrefs().edit().putBoolean("notification_asked", true).apply();
         this.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4);
      } else {
         // A head unit waiting for approval takes priority over starting a new connection.
         String pendingUnit = this.getPrefs().getString("pending_head_unit", "");
         if (!pendingUnit.isEmpty()) {
            new AlertDialog.Builder(this)
               .setTitle(R.string.direct_duo_approval)
               .setMessage(R.string.direct_duo_approval_help)
               .setPositiveButton(R.string.direct_duo_approve, new ApprovalDialogListener(this, pendingUnit, 0))
               .setNegativeButton(R.string.direct_duo_cancel, null)
               .show();
         } else if (!this.isPhoneReady()) {
            this.startActivityForResult(
                  (KeyUtils.isSimpleMode(this)
                        ? LauncherSetupActivity.createIntent(this).putExtra("duo_quick_start", true).setFlags(0)
                        : new Intent(this, LauncherAdvancedSetupActivity.class))
                     .putExtra("return_when_duo_ready", true),
                  1
               );
         } else {
            // Phone ready and nothing blocking: start the USB or wireless connection.
            this.connectUsb();
         }
      }
   }

   @Override
   public final void attachBaseContext(Context context) {
      // The base context is wrapped before super.attachBaseContext, so resources for this activity
      // are resolved through AndroidUtil.localizedContext.
      ProjectionUtils.attach(context);
      super.attachBaseContext(AndroidUtil.localizedContext(context));
   }

   /**
    * Finishes the guide at once when an identity alias is already stored or manual-default mode is
    * on. Otherwise it starts preparing the identity asynchronously and shows the busy state
    * through updateUi.
    */
   public final void checkIdentity() {
      if (!this.identityChecking) {
         if (this.getPrefs().contains("identity_alias") || this.getPrefs().getBoolean("identity_manual_default", false)) {
            this.completeGuide();
         } else {
            // Set before the async call, so taps that arrive while preparation runs find the guard
            // set and return.
            this.identityChecking = true;
            this.updateUi();
            CompatibilityIdentity.prepareIdentity(this, new ResultCallback(this, 1));
         }
      }
   }

   /**
    * Shows the phone's bonded Bluetooth devices as a list to pick the car from. The bonded set is
    * copied into a list so it can be sorted with a comparator keyed by NameExtractor.
    */
   public final void chooseBondedCar(BluetoothAdapter adapter) {
      ArrayList devices = new ArrayList(adapter.getBondedDevices());
      devices.sort(Comparator.comparing(new NameExtractor(1)));
      // With no bonded devices there is nothing to list, so a dialog offers to open the Bluetooth
      // settings so the car can be paired.
      if (devices.isEmpty()) {
         new AlertDialog.Builder(this)
            .setTitle(R.string.direct_duo_pair_car)
            .setMessage(R.string.direct_duo_pair_help)
            .setPositiveButton(R.string.direct_duo_open_bluetooth, new DuoDialogListener(this, 1))
            .setNegativeButton(R.string.direct_duo_cancel, null)
            .show();
      } else {
         // names[i] is built from devices[i], so the click handler receives both arrays and can
         // map the chosen row back to the device.
         String[] names = new String[devices.size()];

         for (int index = 0; index < devices.size(); index++) {
            // A device with no name is labelled by its hardware address, so every row has text.
            names[index] = ((BluetoothDevice)devices.get(index)).getName() == null ? ((BluetoothDevice)devices.get(index)).getAddress() : ((BluetoothDevice)devices.get(index)).getName();
         }

         new AlertDialog.Builder(this)
            .setTitle(R.string.direct_duo_choose_car)
            .setItems(names, new DialogClickHandler(this, devices, names, 2))
            .show();
      }
   }

   /**
    * Saving "guide_complete" makes the next onCreate without saved state start directly at step 3.
    */
   public final void completeGuide() {
      this.getPrefs().edit().putBoolean("guide_complete", true).apply();
      this.step = 3;
      this.updateUi();
      // The USB path still needs phone Bluetooth, so it is requested here. The wireless path
      // handles Bluetooth inside connectWireless.
      if (!this.isWirelessEnabled()) {
         this.ensureBluetooth();
      }
   }

   /**
    * Starts a connection. It requires a valid license, then takes the wireless path if enabled,
    * and otherwise looks for a USB accessory that is already attached.
    */
   public final void connectUsb() {
      if (!new GoogleLicenseAuth(this).hasValidLicense()) {
         this.startActivity(new Intent(this, DirectAccountActivity.class));
      } else if (this.isWirelessEnabled()) {
         this.connectWireless(false);
      } else {
         this.ensureBluetooth();
         UsbManager usbManager = this.getSystemService(UsbManager.class);
         UsbAccessory[] accessories = usbManager.getAccessoryList();
         if (accessories != null) {
            // Only the first supported accessory is used. Handing it to DirectUsbEntryActivity
            // ends this method, so the waiting state below is not set.
            for (UsbAccessory accessory : accessories) {
               if (AccessoryFilter.isSupported(accessory)) {
                  this.startActivity(new Intent(this, DirectUsbEntryActivity.class).putExtra("accessory", accessory));
                  return;
               }
            }
         }

         // No supported accessory is attached. The method records a USB session source with a
         // "DISCONNECTED" state and shows the waiting message so the user knows to plug in the
         // cable.
         this.waitingUsb = true;
         this.getPrefs().edit().putString("session_source", "USB").putString("state", "DISCONNECTED").apply();
         this.statusText.setText(R.string.direct_duo_waiting_usb);
      }
   }

   /**
    * Every failed precondition leads to a prompt whose result comes back here. Permissions use
    * code 2, and the Bluetooth-enable request uses code 3, which replays this call with the value
    * kept in chooseCar.
    */
   public final void connectWireless(boolean chooseNewCar) {
      this.chooseCar = chooseNewCar;
      String[] missingPermissions = this.requiredPermissions();
      if (missingPermissions.length > 0) {
         this.requestPermissions(missingPermissions, 2);
      } else {
         BluetoothAdapter adapter = this.getSystemService(BluetoothManager.class).getAdapter();
         if (adapter == null) {
            // A device with no Bluetooth adapter cannot go wireless; the toast is the only
            // outcome.
            Toast.makeText(this, R.string.direct_duo_bluetooth_unavailable, Toast.LENGTH_LONG).show();
         } else if (!adapter.isEnabled()) {
            this.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 3);
         } else if (chooseNewCar || this.getPrefs().getString("wireless_car", "").isEmpty()) {
            this.chooseBondedCar(adapter);
         } else {
            String carAddress = this.getPrefs().getString("wireless_car", "");
            // The saved address must be well formed and still bonded (BOND_BONDED is 12 in
            // BluetoothDevice). Otherwise the picker opens again so the user can choose a car that
            // is paired now.
            if (BluetoothAdapter.checkBluetoothAddress(carAddress) && adapter.getRemoteDevice(carAddress).getBondState() == 12) {
               boolean wasRunning = DirectProjectionService.running;
               // Starts the projection service in the foreground with the car address. The service
               // reads the address from the "wireless_car" extra.
               this.startForegroundService(new Intent(this, DirectProjectionService.class).putExtra("wireless_car", carAddress));
            } else {
               this.chooseBondedCar(adapter);
            }
         }
      }
   }

   /**
    * Moves a pending USB request forward. It may start the service, open the setup screen, or
    * switch back to waiting. It is called again after setup (code 7), after Bluetooth is enabled
    * (code 9) and after the permission result (code 8).
    */
   public final void continueUsbConnection() {
      if (this.pendingUsb && !this.isFinishing() && !this.isDestroyed()) {
         // The account screen owns the next step, so the pending request is dropped instead of
         // retried.
         if ("ACCOUNT_REQUIRED".equals(this.getPrefs().getString("state", ""))) {
            this.pendingUsb = false;
         } else {
            UsbManager usbManager = this.getSystemService(UsbManager.class);
            UsbAccessory[] accessories = usbManager.getAccessoryList();
            UsbAccessory accessory = null;
            if (accessories != null) {
               for (UsbAccessory candidate : accessories) {
                  if (AccessoryFilter.isSupported(candidate)) {
                     accessory = candidate;
                     break;
                  }
               }
            }

            // Without USB permission for the accessory this is treated the same as having no
            // accessory: the request ends and the screen waits for the cable.
            if (accessory != null && usbManager.hasPermission(accessory)) {
               // A head unit awaiting approval blocks starting a session, so the request ends and
               // the approval dialog handles what comes next.
               if (!this.getPrefs().getString("pending_head_unit", "").isEmpty()) {
                  this.pendingUsb = false;
               } else if (DirectProjectionService.running || new GoogleLicenseAuth(this).hasValidLicense()) {
                  // Skips starting a second service when one is already running, but still checks
                  // below whether the phone side is ready.
                  if (!DirectProjectionService.running) {
                     this.startForegroundService(new Intent(this, DirectProjectionService.class).putExtra("accessory", accessory));
                  }

                  // Phone services ready: the request is complete and the guide is marked
                  // finished.
                  if (AppServices.getInstance(this).isReady()) {
                     this.pendingUsb = false;
                     this.waitingUsb = false;
                     this.getPrefs().edit().putBoolean("guide_complete", true).apply();
                     SentinelHolder.logJournalEvent(this, "USB_START_AFTER_SETUP");
                  } else if (!this.usbSetupOpened) {
                     this.usbSetupOpened = true;
                     if (KeyUtils.isSimpleMode(this)) {
                        LauncherMirrorService.stopMirrorService(this);
                        KeyUtils.setSimpleMode(this, false);
                     }

                     SentinelHolder.logJournalEvent(this, "USB_PREPARE_PHONE");
                     this.startActivityForResult(new Intent(this, LauncherAdvancedSetupActivity.class).putExtra("return_when_duo_ready", true), 7);
                  }
               }
            } else {
               // pendingUsb is cleared and waitingUsb set, so updateUi shows the waiting-for-USB
               // message.
               this.pendingUsb = false;
               this.waitingUsb = true;
               SentinelHolder.logJournalEvent(this, "USB_REQUEST_NO_ACCESSORY");
            }
         }
      }
   }

   /**
    * On API 31 and later without BLUETOOTH_CONNECT, an explanation dialog is shown once and
    * nothing else happens. Otherwise a callback is posted to the running service, and the system
    * Bluetooth-enable prompt is requested once if the adapter is off.
    */
   public final void ensureBluetooth() {
      if (Build.VERSION.SDK_INT >= 31 && this.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
         if (!this.usbBluetoothPermissionAsked) {
            this.usbBluetoothPermissionAsked = true;
            new AlertDialog.Builder(this)
               .setTitle(R.string.direct_duo_usb_bluetooth_title)
               .setMessage(R.string.direct_duo_usb_bluetooth_help)
               .setPositiveButton(R.string.direct_duo_usb_bluetooth_allow, new DuoDialogListener(this, 0))
               .setNegativeButton(R.string.direct_duo_prepare_later, new DuoDialogListener(this, 4))
               .show();
         }
      } else {
         DirectProjectionService service = DirectProjectionService.instance;
         if (service != null) {
            // Posted to the service's own handler, so the callback runs on the service's thread
            // and not in this call.
            service.handler.post(new ProjectionCallback2(service, 1));
         }

         try {
            BluetoothManager bluetoothManager = this.getSystemService(BluetoothManager.class);
            BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
            if (adapter != null && !adapter.isEnabled() && !this.usbBluetoothEnableAsked) {
               this.usbBluetoothEnableAsked = true;
               this.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 9);
            }
         } catch (RuntimeException e) {
            SentinelHolder.logJournalEvent(this, "PHONE_BT_STATE_UNAVAILABLE");
         }
      }
   }

   /**
    * In simple mode readiness means the mirror service is running; in any other mode it means
    * AppServices reports ready.
    */
   public final boolean isPhoneReady() {
      return KeyUtils.isSimpleMode(this) ? LauncherMirrorService.isRunning() : AppServices.getInstance(this).isReady();
   }

   /**
    * Wireless mode needs API 29. This matches onCreate, which adds the wireless radio button only
    * from API 29 on.
    */
   public final boolean isWirelessEnabled() {
      return Build.VERSION.SDK_INT >= 29 && this.getPrefs().getBoolean("wireless_enabled", false);
   }

   /**
    * Builds the permission list for wireless mode and filters it with FilterPredicate. Examples:
    * on API 31 and 32 the list is BLUETOOTH_CONNECT plus ACCESS_FINE_LOCATION; on API 33 and later
    * it is BLUETOOTH_CONNECT plus NEARBY_WIFI_DEVICES; below 31 it holds only
    * ACCESS_FINE_LOCATION. An empty result lets connectWireless continue.
    */
   public final String[] requiredPermissions() {
      ArrayList permissions = new ArrayList();
      if (Build.VERSION.SDK_INT >= 31) {
         permissions.add("android.permission.BLUETOOTH_CONNECT");
      }

      if (Build.VERSION.SDK_INT >= 33) {
         permissions.add("android.permission.NEARBY_WIFI_DEVICES");
      } else {
         permissions.add("android.permission.ACCESS_FINE_LOCATION");
      }

      permissions.removeIf(new FilterPredicate(this, 1));
      return (String[])permissions.toArray(new String[0]);
   }

   /**
    * Creates a text view in the screen's standard light colour at the given size and appends it to
    * the layout. The view is returned so callers can restyle it.
    */
   public final TextView addText(LinearLayout layout, int textRes, int textSize) {
      TextView view = new TextView(this);
      view.setText(textRes);
      view.setTextColor(-4396289);
      view.setTextSize(textSize);
      layout.addView(view);
      return view;
   }

   /**
    * Every read and write of guide and connection state in this class goes through this one
    * private store.
    */
   public final SharedPreferences getPrefs() {
      return this.getSharedPreferences("duo_direct", Context.MODE_PRIVATE);
   }

   /**
    * Runs only when the intent carries "duo_connect_usb". Removing the extra keeps the same intent
    * from starting the USB request again. The method forces USB mode, jumps to step 3, and starts
    * the request.
    */
   public final void handleUsbIntent() {
      if (this.getIntent().getBooleanExtra("duo_connect_usb", false)) {
         this.getIntent().removeExtra("duo_connect_usb");
         this.pendingUsb = true;
         this.usbSetupOpened = false;
         this.getPrefs().edit().putBoolean("wireless_enabled", false).apply();
         this.step = 3;
         this.ensureBluetooth();
         this.continueUsbConnection();
      }
   }

   /**
    * Opens the preview when the phone is ready or the running service already has a preview
    * source. Otherwise it runs setup first with request code 5, whose OK result calls openPreview
    * again.
    */
   public final void openPreview() {
      if (!new GoogleLicenseAuth(this).hasValidLicense()) {
         this.startActivity(new Intent(this, DirectAccountActivity.class));
      } else {
         SentinelHolder.logJournalEvent(this, "PHONE_PREVIEW_REQUESTED");
         DirectProjectionService service = DirectProjectionService.instance;
         if (this.isPhoneReady() || service != null && service.previewSource != null) {
            this.startActivity(new Intent(this, DirectDuoPreviewActivity.class));
         } else {
            this.startActivityForResult(
                  (KeyUtils.isSimpleMode(this)
                        ? LauncherSetupActivity.createIntent(this).putExtra("duo_quick_start", true).setFlags(0)
                        : new Intent(this, LauncherAdvancedSetupActivity.class))
                     .putExtra("return_when_duo_ready", true),
                  5
               );
         }
      }
   }

   /**
    * Recomputes the whole screen. The status, button and help resources start from defaults, and
    * each later block may overwrite them, so a later block wins. Example: service running, state
    * "WAITING_VIDEO", pending unit present gives the approval status and help text. The button
    * stays Disconnect because approval changes the button only when no service runs.
    */
   public final void updateUi() {
      boolean serviceRunning = DirectProjectionService.running;
      String state = this.getPrefs().getString("state", "DISCONNECTED");
      boolean noPendingUnit = this.getPrefs().getString("pending_head_unit", "").isEmpty();
      boolean wireless = this.isWirelessEnabled();
      boolean identityRequired = "IDENTITY_REQUIRED".equals(state) && !serviceRunning;
      boolean phoneReady = this.isPhoneReady();
      // A phone that became ready on step 1 skips to step 3 if the guide was finished before,
      // otherwise to step 2.
      if (this.step == 1 && phoneReady) {
         this.step = this.getPrefs().getBoolean("guide_complete", false) ? 3 : 2;
      }

      // A running session, a pending approval or a required identity is shown on the connection
      // step no matter how far the guide got.
      if (serviceRunning || !noPendingUnit || identityRequired) {
         this.step = 3;
      }

      // Keep the screen on while the guide is still in progress.
      if (this.step < 3) {
         this.getWindow().addFlags(128);
      } else {
         this.getWindow().clearFlags(128);
      }

      int statusRes = phoneReady ? R.string.direct_duo_ready : R.string.direct_duo_prepare;
      int buttonRes = phoneReady ? R.string.direct_duo_connect : R.string.direct_duo_setup;
      int helpRes = wireless ? R.string.direct_duo_wireless_help : R.string.direct_duo_usb_help;
      // Outside simple mode, a stored identity file turns the not-ready case into a "restore
      // connection" offer.
      if (!phoneReady && !KeyUtils.isSimpleMode(this) && AutoRestoreState.getInstance(this).hasIdentityFile()) {
         statusRes = R.string.direct_duo_restore_ready;
         buttonRes = R.string.direct_duo_restore_connection;
         helpRes = R.string.direct_duo_restore_help;
      }

      if ("ERROR".equals(state)) {
         statusRes = wireless ? R.string.direct_duo_wireless_error : R.string.direct_duo_error;
      }

      if (identityRequired) {
         statusRes = R.string.direct_duo_identity_required;
         buttonRes = R.string.direct_duo_prepare_compatibility;
         helpRes = R.string.direct_duo_prepare_help;
      }

      // While the service runs, the stored state chooses between connected, negotiating, waiting
      // for Bluetooth and waiting for video. The button is Disconnect in each case.
      if (serviceRunning) {
         statusRes = "CONNECTED".equals(state) ? R.string.direct_duo_connected : R.string.direct_duo_negotiating;
         if ("WAITING_VIDEO".equals(state)
            && DirectProjectionService.instance != null
            && DirectProjectionService.instance.engine != null
            && DirectProjectionService.instance.engine.waitingForBluetooth()) {
            statusRes = R.string.direct_duo_waiting_bluetooth;
         } else if ("WAITING_VIDEO".equals(state)) {
            statusRes = R.string.direct_duo_waiting_video;
         }

         buttonRes = R.string.direct_duo_disconnect;
      }

      if (!noPendingUnit) {
         statusRes = R.string.direct_duo_approval;
         if (!serviceRunning) {
            buttonRes = R.string.direct_duo_approve;
         }

         helpRes = R.string.direct_duo_approval_help;
      }

      // Clears waitingUsb even when the phone is not ready. The account texts replace the others
      // only when the phone is ready.
      if ("ACCOUNT_REQUIRED".equals(state) && !serviceRunning) {
         this.waitingUsb = false;
         if (phoneReady) {
            statusRes = R.string.direct_duo_account_required;
            buttonRes = R.string.direct_duo_account_title;
            helpRes = R.string.direct_google_required;
         }
      }

      // The waiting-for-USB message is shown only on the USB path and only when no session,
      // approval or identity state has priority.
      if (!wireless && this.waitingUsb && !serviceRunning && noPendingUnit && !identityRequired) {
         statusRes = R.string.direct_duo_waiting_usb;
      }

      this.stepLabel.setText(this.getString(R.string.direct_duo_step, this.step));
      this.stepTitle
         .setText(this.step == 1 ? R.string.direct_duo_step_phone : (this.step == 2 ? R.string.direct_duo_step_method : R.string.direct_duo_step_car));
      // Steps 1 and 2 replace the help text and button label chosen above with their own guide
      // texts. The status text is hidden on those steps.
      if (this.step == 1) {
         helpRes = R.string.direct_duo_step_phone_help;
         buttonRes = R.string.direct_duo_start;
      } else if (this.step == 2) {
         helpRes = R.string.direct_duo_step_method_help;
         buttonRes = R.string.direct_duo_next;
      }

      this.statusText.setText(statusRes);
      // A connected session with "audio_state" set to "UNAVAILABLE" gets a second status line.
      if (serviceRunning && "CONNECTED".equals(state) && "UNAVAILABLE".equals(this.getPrefs().getString("audio_state", ""))) {
         this.statusText.setText(this.getString(statusRes) + "\n" + this.getString(R.string.direct_duo_audio_unavailable));
      }

      // View visibility 0 is VISIBLE and 8 is GONE. This applies to every setVisibility call
      // below.
      this.statusText.setVisibility(this.step == 3 ? 0 : 8);
      // For USB sessions, show the Bluetooth completion step while the Bluetooth link is not fully set up.
      boolean showBluetoothStep;
      // The Bluetooth completion controls appear only for a running USB session. Each object on
      // the chain is null-checked, and any runtime failure hides them.
      if (serviceRunning && !wireless) {
         DirectProjectionService service = DirectProjectionService.instance;
         showBluetoothStep = false;
         if (service != null) {
            BluetoothStateMonitor monitor = service.usbSession;
            if (monitor != null && !monitor.closed) {
               try {
                  PhoneBluetoothPairing pairing = monitor.delayTimer;
                  AuthCallback adapter = pairing.adapter;
                  // Shown while the pairing object is open and knows its device, and one of these
                  // holds: the monitor is not registered, Bluetooth is off, or the pairing state
                  // is not 3.
                  showBluetoothStep = !pairing.closed
                     && pairing.device != null
                     && (!((BluetoothStateMonitor)adapter.target).registered || !adapter.isBluetoothEnabled() || pairing.getState() != 3);
               } catch (RuntimeException e) {
                  showBluetoothStep = false;
               }
            }
         }
      } else {
         showBluetoothStep = false;
      }

      boolean bluetoothReady;
      // Readiness is read only when the controls are visible. It enables the completion button and
      // switches its help text from "wait" to "complete".
      if (showBluetoothStep) {
         DirectProjectionService service = DirectProjectionService.instance;
         bluetoothReady = false;
         if (service != null) {
            BluetoothStateMonitor monitor = service.usbSession;
            if (monitor != null && !monitor.closed) {
               try {
                  bluetoothReady = monitor.delayTimer.isReady();
               } catch (RuntimeException e) {
                  bluetoothReady = false;
               }
            }
         }
      } else {
         bluetoothReady = false;
      }

      this.bluetoothHelpText.setVisibility(showBluetoothStep ? 0 : 8);
      this.bluetoothHelpText.setText(bluetoothReady ? R.string.direct_duo_usb_bt_complete_help : R.string.direct_duo_usb_bt_complete_wait);
      this.bluetoothCompleteButton.setVisibility(showBluetoothStep ? 0 : 8);
      this.bluetoothCompleteButton.setEnabled(bluetoothReady);
      this.openBluetoothButton.setVisibility(showBluetoothStep ? 0 : 8);
      this.helpText.setText(helpRes);
      this.methodGroup.setVisibility(this.step == 2 ? 0 : 8);
      this.chooseCarButton.setVisibility(this.step == 2 && wireless ? 0 : 8);
      Button changeButton = this.changeMethodButton;
      byte changeVisibility;
      // Changing the method is offered only on step 3 and only while no session is running.
      if (this.step == 3 && !serviceRunning) {
         changeVisibility = 0;
      } else {
         changeVisibility = 8;
      }

      changeButton.setVisibility(changeVisibility);
      String carLabel = this.getPrefs().getString("wireless_car_name", "");
      Button carButton = this.chooseCarButton;
      // The car button shows the saved car name, or the plain "choose car" text when no name is
      // saved.
      if (carLabel.isEmpty()) {
         carLabel = this.getString(R.string.direct_duo_choose_car);
      } else {
         carLabel = this.getString(R.string.direct_duo_selected_car, carLabel);
      }

      carButton.setText(carLabel);
      this.primaryButton.setText(buttonRes);
      // XOR with true negates the flag, so the primary button is disabled exactly while identity
      // preparation runs.
      this.primaryButton.setEnabled(this.identityChecking ^ true);
      if (this.identityChecking) {
         this.primaryButton.setText(R.string.direct_duo_preparing_compatibility);
         this.helpText.setText(R.string.direct_duo_prepare_help);
      }

      // The progress row is repainted only when the step changed since the last paint, which
      // avoids creating new backgrounds on every refresh.
      if (this.progressSteps != null && this.shownStep != this.step) {
         this.shownStep = this.step;

         for (int index = 0; index < this.progressSteps.length; index++) {
            TextView stepView = this.progressSteps[index];
            int textColor;
            // Steps up to and including the current one get the active text colour, and only the
            // current step gets the highlighted background. Example: at step 2, indices 0 and 1
            // get the active text and index 1 the highlighted background.
            if (index + 1 <= this.step) {
               textColor = -10559038;
            } else {
               textColor = -6574653;
            }

            stepView.setTextColor(textColor);
            stepView = this.progressSteps[index];
            int backgroundColor;
            if (index + 1 == this.step) {
               backgroundColor = -15189445;
            } else {
               backgroundColor = -15523274;
            }

            stepView.setBackground(Futures.createRoundedBackground(this, backgroundColor, 0, 12));
         }
      }

      if (this.autoButton != null) {
         // A negative state marks Android Auto as missing and disables the button. 0 means off and
         // offers Enable. Any positive value offers Disable.
         int autoState = KeyUtils.getGearheadState(this);
         this.autoStatusText
            .setText(autoState < 0 ? R.string.direct_duo_auto_missing : (autoState == 0 ? R.string.direct_duo_auto_off : R.string.direct_duo_auto_on));
         this.autoButton.setText(autoState == 0 ? R.string.direct_duo_auto_enable : R.string.direct_duo_auto_disable);
         boolean autoEnabled = false;
         // The button is usable only when Android Auto exists and no preparation is running;
         // otherwise it is disabled and drawn at half opacity.
         if (autoState >= 0 && !this.preparing) {
            autoEnabled = true;
         }

         this.autoButton.setEnabled(autoEnabled);
         float alpha;
         if (autoState >= 0 && !this.preparing) {
            alpha = 1.0F;
         } else {
            alpha = 0.5F;
         }

         this.autoButton.setAlpha(alpha);
      }

      TextView status = this.statusText;
      int statusColor;
      if (serviceRunning && "CONNECTED".equals(state)) {
         statusColor = -9379672;
      } else {
         statusColor = -4396289;
      }

      status.setTextColor(statusColor);
      String pendingUnit = this.getPrefs().getString("pending_head_unit", "");
      // The approval dialog opens by itself only on a focused, resumed, live screen with no
      // session running and no approval dialog already open. The pending unit must also differ
      // from lastApprovalUnit, so the same unit is not offered again.
      if (this.resumed
         && this.hasWindowFocus()
         && !this.isFinishing()
         && !this.isDestroyed()
         && !this.approvalShown
         && !DirectProjectionService.running
         && !pendingUnit.isEmpty()
         && !pendingUnit.equals(this.lastApprovalUnit)) {
         // Set before show, so an updateUi call made while the dialog is opening cannot stack a
         // second one.
         this.approvalShown = true;
         SentinelHolder.logJournalEvent(this, "HEAD_UNIT_APPROVAL_SHOWN");
         new AlertDialog.Builder(this)
            .setTitle(R.string.direct_duo_approval)
            .setMessage(R.string.direct_duo_approval_help)
            .setPositiveButton(R.string.direct_duo_approve, new ApprovalDialogListener(this, pendingUnit, 1))
            .setNegativeButton(R.string.direct_duo_cancel, new ApprovalDialogListener(this, pendingUnit, 2))
            .setOnCancelListener(new DuoCancelListener(this, pendingUnit))
            .setOnDismissListener(new DuoDismissListener(this, 1))
            .show();
      }
   }

   /**
    * The request-code checks are separate if statements, not a chain; each handles its own code. A
    * result code of -1 is RESULT_OK.
    */
   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 7) {
         // Cleared for any result, so a later USB request may open setup again. A result that is
         // not OK drops the pending request.
         this.usbSetupOpened = false;
         if (resultCode == -1) {
            this.continueUsbConnection();
         } else {
            this.pendingUsb = false;
         }
      }

      if (requestCode == 5 && resultCode == -1) {
         this.openPreview();
      }

      if (requestCode == 6 && resultCode == -1) {
         this.startAndroidAutoSetup();
      }

      // Phone setup finished: on step 1 the guide moves to the method step; otherwise the
      // connection started by advanceStep continues.
      if (requestCode == 1 && resultCode == -1) {
         if (this.step == 1) {
            this.step = 2;
            this.updateUi();
         } else {
            this.connectUsb();
         }
      }

      if (requestCode == 3 && resultCode == -1) {
         this.connectWireless(this.chooseCar);
      }

      // Bluetooth was enabled for the USB path: the running service gets the same callback as in
      // ensureBluetooth, and then the USB request continues.
      if (requestCode == 9 && resultCode == -1) {
         DirectProjectionService service = DirectProjectionService.instance;
         if (service != null) {
            service.handler.post(new ProjectionCallback2(service, 1));
         }

         this.continueUsbConnection();
      }
   }

   /**
    * Restores each flow flag from the saved bundle, or false when there is none. These keys match
    * the ones written in onSaveInstanceState.
    */
   @Override
   public final void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      boolean saved;
      if (savedState != null && savedState.getBoolean("requested_android_auto")) {
         saved = true;
      } else {
         saved = false;
      }

      this.requestedAndroidAuto = saved;
      if (savedState != null && savedState.getBoolean("pending_usb")) {
         saved = true;
      } else {
         saved = false;
      }

      this.pendingUsb = saved;
      if (savedState != null && savedState.getBoolean("usb_setup_opened")) {
         saved = true;
      } else {
         saved = false;
      }

      this.usbSetupOpened = saved;
      if (savedState != null && savedState.getBoolean("usb_bluetooth_permission_asked")) {
         saved = true;
      } else {
         saved = false;
      }

      this.usbBluetoothPermissionAsked = saved;
      if (savedState != null && savedState.getBoolean("usb_bluetooth_enable_asked")) {
         saved = true;
      } else {
         saved = false;
      }

      this.usbBluetoothEnableAsked = saved;
      if (savedState != null && savedState.getBoolean("choose_car")) {
         saved = true;
      } else {
         saved = false;
      }

      this.chooseCar = saved;
      if (savedState != null && savedState.getBoolean("advance_after_car")) {
         saved = true;
      } else {
         saved = false;
      }

      this.advanceAfterCar = saved;
      if (savedState != null && savedState.getBoolean("waiting_usb")) {
         saved = true;
      } else {
         saved = false;
      }

      this.waitingUsb = saved;
      // A fresh start goes to step 3 if the guide was finished before, otherwise to step 1. A
      // recreated activity returns to its saved step.
      if (savedState == null) {
         this.step = this.getPrefs().getBoolean("guide_complete", false) ? 3 : 1;
      } else {
         this.step = savedState.getInt("step", 1);
      }

      // Saved so that onResume can detect a locale change made while this screen was in the
      // background.
      this.appLocale = CarViewPrefs.getLocaleTag(this);
      ProjectionUtils.prepare(this);
      LinearLayout root = new LinearLayout(this);
      root.setOrientation(LinearLayout.VERTICAL);
      root.setBackgroundColor(-16248031);
      // 20 dp converted to pixels with the display density (for example 60 px at density 3.0). It
      // is reused as the help text's bottom padding and, halved, as its top padding.
      int padding = Math.round(this.getResources().getDisplayMetrics().density * 20.0F);
      root.setPadding(padding, padding, padding, padding);
      LinearLayout header = new LinearLayout(this);
      header.setGravity(Gravity.CENTER_VERTICAL);
      ImageView icon = new ImageView(this);
      icon.setImageResource(R.drawable.duoscreen_fullscreen_icon);
      icon.setPadding(12, 12, 12, 12);
      icon.setBackground(Futures.createRoundedBackground(this, -15254470, 0, 14));
      LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Futures.dpToPx(this, 42), Futures.dpToPx(this, 42));
      iconParams.setMarginEnd(Futures.dpToPx(this, 12));
      header.addView(icon, iconParams);
      TextView title = this.addText(header, R.string.direct_duo_name, 24);
      title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
      SentinelHolder.styleAsTitle(title);
      Button menuButton = new Button(this);
      menuButton.setText("\u22ee");
      menuButton.setTextSize(26.0F);
      menuButton.setTextColor(-4396289);
      menuButton.setBackgroundColor(0);
      menuButton.setContentDescription(this.getString(R.string.direct_duo_connection_settings));
      menuButton.setOnClickListener(new ActionClickListener(this, 2));
      header.addView(menuButton, new LinearLayout.LayoutParams(Math.round(this.getResources().getDisplayMetrics().density * 48.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
      root.addView(header);
      Futures.addSpacer(root, 10);
      Futures.addTextView(root, this.getString(R.string.direct_duo_tagline), 14, -6574653, false);
      Futures.addSpacer(root, 16);
      LinearLayout progressRow = new LinearLayout(this);
      // Three progress cells, one per guide step. updateUi colours cell i as done when i + 1 is at
      // most the current step.
      this.progressSteps = new android.widget.TextView[3];
      int[] progressLabels = new int[]{R.string.direct_duo_progress_phone, R.string.direct_duo_progress_method, R.string.direct_duo_progress_car};

      for (int index = 0; index < 3; index++) {
         TextView stepView = new TextView(this);
         stepView.setText(this.getString(progressLabels[index]));
         stepView.setTextSize(12.0F);
         stepView.setGravity(Gravity.CENTER);
         stepView.setPadding(8, Futures.dpToPx(this, 10), 8, Futures.dpToPx(this, 10));
         LinearLayout.LayoutParams stepParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
         if (index > 0) {
            stepParams.setMarginStart(Futures.dpToPx(this, 6));
         }

         progressRow.addView(stepView, stepParams);
         this.progressSteps[index] = stepView;
      }

      root.addView(progressRow);
      LinearLayout card = Futures.addCard(root);
      this.stepLabel = this.addText(card, R.string.direct_duo_step, 14);
      this.stepTitle = this.addText(card, R.string.direct_duo_step_phone, 22);
      SentinelHolder.styleAsTitle(this.stepTitle);
      this.helpText = this.addText(card, R.string.direct_duo_usb_help, 15);
      this.helpText.setTextColor(-6574653);
      this.helpText.setLineSpacing((float)Futures.dpToPx(this, 3), 1.0F);
      this.helpText.setPadding(0, padding / 2, 0, padding);
      this.statusText = this.addText(card, R.string.direct_duo_ready, 15);
      this.statusText.setPadding(0, Futures.dpToPx(this, 6), 0, Futures.dpToPx(this, 10));
      this.methodGroup = new RadioGroup(this);
      this.methodGroup.setOrientation(LinearLayout.VERTICAL);
      RadioButton[] methodButtons = new RadioButton[]{new RadioButton(this), new RadioButton(this)};
      // Both radio buttons get generated ids, so RadioGroup.check can select one by id.
      int usbId = methodButtons[0].generateViewId();
      methodButtons[0].setId(usbId);
      RadioButton wirelessButton = methodButtons[1];
      int wirelessId = wirelessButton.generateViewId();
      wirelessButton.setId(wirelessId);
      methodButtons[0].setText(R.string.direct_duo_usb);
      methodButtons[1].setText(R.string.direct_duo_wireless);
      methodButtons[0].setTextColor(-4396289);
      methodButtons[1].setTextColor(-4396289);
      methodButtons[0].setTextSize(18.0F);
      methodButtons[1].setTextSize(18.0F);

      for (RadioButton methodButton : methodButtons) {
         methodButton.setMinHeight(Futures.dpToPx(this, 56));
         methodButton.setTextSize(16.0F);
         methodButton.setButtonTintList(ColorStateList.valueOf(-10559038));
         methodButton.setPadding(Futures.dpToPx(this, 10), Futures.dpToPx(this, 6), Futures.dpToPx(this, 8), Futures.dpToPx(this, 6));
      }

      this.methodGroup.addView(methodButtons[0]);
      // The wireless option is offered only on API 29 and later, the same limit isWirelessEnabled
      // applies.
      if (Build.VERSION.SDK_INT >= 29) {
         this.methodGroup.addView(methodButtons[1]);
      }

      // The initial selection comes from the stored wireless setting, which gives the
      // checked-change listener a correct starting point.
      RadioGroup group = this.methodGroup;
      int checkedId;
      if (this.isWirelessEnabled()) {
         checkedId = wirelessButton.getId();
      } else {
         checkedId = methodButtons[0].getId();
      }

      group.check(checkedId);
      this.methodGroup.setOnCheckedChangeListener(new RadioCheckListener(this, wirelessButton, 0));
      card.addView(this.methodGroup);
      this.chooseCarButton = this.addButton(card, R.string.direct_duo_choose_car, new DuoActionRunnable(this, 3));
      this.primaryButton = this.addButton(card, R.string.direct_duo_connect, new DuoActionRunnable(this, 4));
      // Restyles the primary button as the emphasised one after addButton applied the plain style.
      Futures.styleButton(this.primaryButton, true);
      this.bluetoothHelpText = Futures.addTextView(card, "", 14, -6574653, false);
      this.bluetoothCompleteButton = Futures.addButton(card, R.string.direct_duo_usb_bt_complete, false, new DuoActionRunnable(this, 5));
      this.openBluetoothButton = Futures.addButton(card, R.string.direct_duo_open_bluetooth, false, new DuoActionRunnable(this, 6));
      this.changeMethodButton = this.addButton(card, R.string.direct_duo_change_method, new DuoActionRunnable(this, 7));
      this.changeMethodButton.setBackgroundColor(0);
      this.changeMethodButton.setTextColor(-10559038);
      Futures.addSpacer(root, 18);
      Futures.addTextView(root, this.getString(R.string.direct_duo_quick_actions), 17, -1379329, true);
      Futures.addSpacer(root, 12);
      LinearLayout actions = new LinearLayout(this);
      root.addView(actions);
      Futures.addIconButton(actions, R.string.direct_duo_open, android.R.drawable.ic_media_play, new DuoActionRunnable(this, 8));
      Futures.addIconButton(actions, R.string.direct_duo_speed, android.R.drawable.ic_menu_compass, new DuoActionRunnable(this, 9));
      Futures.addIconButton(actions, R.string.direct_duo_cavi, android.R.drawable.ic_btn_speak_now, new DuoActionRunnable(this, 10));
      card = Futures.addCard(root);
      Futures.addButton(card, R.string.direct_duo_maps_bubble, false, new DuoActionRunnable(this, 11));
      Futures.addButton(card, R.string.distance_link_title, false, new DuoActionRunnable(this, 0));
      Futures.addTextView(card, this.getString(R.string.direct_duo_google_auto), 16, -1379329, true);
      this.autoStatusText = Futures.addTextView(card, "", 13, -6574653, false);
      this.autoButton = Futures.addButton(card, R.string.direct_duo_auto_disable, false, new DuoActionRunnable(this, 1));
      DuoActionRunnable accountAction = new DuoActionRunnable(this, 2);
      Context context = root.getContext();
      LinearLayout accountRow = new LinearLayout(context);
      accountRow.setGravity(Gravity.CENTER_VERTICAL);
      int rowPadding = Futures.dpToPx(context, 14);
      accountRow.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
      // The account row gets a ripple over a rounded background, so it shows touch feedback like a
      // button.
      accountRow.setBackground(new RippleDrawable(ColorStateList.valueOf(576643522),
            Futures.createRoundedBackground(context, -15521734, -14073258, 18), null));
      accountRow.setOnClickListener(new ActionClickListener(accountAction, 4));
      accountRow.setFocusable(true);
      ImageView accountIcon = new ImageView(context);
      accountIcon.setImageResource(android.R.drawable.ic_menu_myplaces);
      accountIcon.setColorFilter(-10559038);
      LinearLayout.LayoutParams accountIconParams = new LinearLayout.LayoutParams(Futures.dpToPx(context, 32), Futures.dpToPx(context, 32));
      accountIconParams.setMarginEnd(Futures.dpToPx(context, 12));
      accountRow.addView(accountIcon, accountIconParams);
      LinearLayout accountTexts = new LinearLayout(context);
      accountTexts.setOrientation(LinearLayout.VERTICAL);
      Futures.addTextView(accountTexts, context.getString(R.string.direct_duo_account_title), 16, -1379329, true);
      TextView accountSummary = Futures.addTextView(accountTexts, context.getString(R.string.direct_duo_account_shortcut), 13, -6574653, false);
      accountRow.addView(accountTexts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
      TextView chevron = new TextView(context);
      chevron.setText("\u203a");
      chevron.setTextSize(26.0F);
      chevron.setTextColor(-10559038);
      accountRow.addView(chevron, new LinearLayout.LayoutParams(Futures.dpToPx(context, 24), ViewGroup.LayoutParams.WRAP_CONTENT));
      LinearLayout.LayoutParams accountRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      accountRowParams.topMargin = Futures.dpToPx(context, 14);
      root.addView(accountRow, accountRowParams);
      // Kept so onResume can replace the summary with the license status each time the screen
      // returns.
      this.accountText = accountSummary;
      Futures.addSpacer(root, 20);
      Futures.addTextView(root, this.getString(R.string.direct_duo_version, "1.0.0"), 12, -6574653, false);
      ScrollView scrollView = new ScrollView(this);
      scrollView.setFillViewport(true);
      scrollView.addView(root);
      this.setContentView(scrollView);
      Preconditions2.applyWindowInsets(scrollView);
      // updateUi must run after all views exist because it dereferences them. handleUsbIntent
      // comes last, so a USB launch starts from a fully built screen.
      this.updateUi();
      this.handleUsbIntent();
   }

   /**
    * setIntent must come before handleUsbIntent, which reads getIntent; otherwise the extras of
    * the old launch would be checked.
    */
   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.setIntent(intent);
      this.handleUsbIntent();
   }

   /**
    * Stops the periodic refresh and releases the AutoRestoreState registration made in onResume,
    * so nothing keeps calling into a paused screen.
    */
   @Override
   public final void onPause() {
      this.resumed = false;
      this.handler.removeCallbacks(this.refreshTask);
      if (this.listeningForBluetooth) {
         AutoRestoreState.getInstance(this).release(this);
         this.listeningForBluetooth = false;
      }

      super.onPause();
   }

   /**
    * Code 4 (notifications) always resumes advanceStep, whatever the user chose, because the
    * request is never repeated. Code 2 retries wireless only when nothing is still missing. Code 8
    * continues the USB request only when BLUETOOTH_CONNECT is now granted.
    */
   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == 4) {
         this.advanceStep();
      } else if (requestCode != 8) {
         if (requestCode == 2) {
            if (this.requiredPermissions().length == 0) {
               this.connectWireless(this.chooseCar);
            } else {
               Toast.makeText(this, R.string.direct_duo_wireless_permission, Toast.LENGTH_LONG).show();
            }
         }
      } else if (Build.VERSION.SDK_INT >= 31 && this.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
         SentinelHolder.logJournalEvent(this, "PHONE_BT_PERMISSION_MISSING");
         Toast.makeText(this, R.string.direct_duo_usb_bluetooth_denied, Toast.LENGTH_LONG).show();
      } else {
         this.ensureBluetooth();
         this.continueUsbConnection();
      }
   }

   /**
    * Refreshes the account summary and clears a stale "ACCOUNT_REQUIRED" state once a license is
    * valid.
    */
   @Override
   public final void onResume() {
      super.onResume();
      GoogleLicenseAuth auth = new GoogleLicenseAuth(this);
      boolean licensed = auth.hasValidLicense();
      if (this.accountText != null) {
         int accountRes;
         if (licensed) {
            accountRes = R.string.direct_duo_account_licensed;
         } else if (auth.getEmail().isEmpty()) {
            accountRes = R.string.direct_duo_account_shortcut;
         } else {
            accountRes = R.string.direct_duo_account_needs_check;
         }

         this.accountText.setText(accountRes);
      }

      if (licensed && "ACCOUNT_REQUIRED".equals(this.getPrefs().getString("state", ""))) {
         this.getPrefs().edit().putString("state", "DISCONNECTED").apply();
      }

      // On a locale change the activity is recreated and the rest of the resume work is skipped;
      // the new instance does it in its own onResume.
      if (!this.appLocale.equals(CarViewPrefs.getLocaleTag(this))) {
         this.recreate();
      } else {
         // Outside simple mode with an identity file, the screen registers for restore updates and
         // asks AppServices to refresh and reconnect. The flag tells onPause to release the
         // registration.
         if (!KeyUtils.isSimpleMode(this) && AutoRestoreState.getInstance(this).hasIdentityFile()) {
            AutoRestoreState.getInstance(this).register(this);
            this.listeningForBluetooth = true;
            AppServices.getInstance(this).refresh();
            AppServices.getInstance(this).reconnect();
         }

         // resumed is set before the refresh is posted, so updateUi calls from the refresh are
         // allowed to show the approval dialog.
         this.resumed = true;
         this.handler.post(this.refreshTask);
         CompatibilityIdentity.scheduleIdentityRefresh(this);
      }
   }

   /**
    * Writes each flow flag under the same key onCreate reads. A flag added to one method must be
    * added to the other, or it resets on recreation.
    */
   @Override
   public final void onSaveInstanceState(Bundle outState) {
      outState.putBoolean("choose_car", this.chooseCar);
      outState.putBoolean("advance_after_car", this.advanceAfterCar);
      outState.putBoolean("waiting_usb", this.waitingUsb);
      outState.putInt("step", this.step);
      outState.putBoolean("requested_android_auto", this.requestedAndroidAuto);
      outState.putBoolean("pending_usb", this.pendingUsb);
      outState.putBoolean("usb_setup_opened", this.usbSetupOpened);
      outState.putBoolean("usb_bluetooth_permission_asked", this.usbBluetoothPermissionAsked);
      outState.putBoolean("usb_bluetooth_enable_asked", this.usbBluetoothEnableAsked);
      super.onSaveInstanceState(outState);
   }

   /**
    * Prepares Android Auto along one of three paths. With a ready address probe, a single-thread
    * executor runs the import task; the task receives the executor as well. With no identity file,
    * the user is sent through setup with code 6, whose OK result calls this method again.
    * Otherwise a retry task polls the restored connection on the main thread until the deadline.
    */
   public final void startAndroidAutoSetup() {
      if (!this.preparing) {
         this.preparing = true;
         boolean requested = this.requestedAndroidAuto;
         ResultCallback callback = new ResultCallback(this, 0);
         BluetoothAddressProbe probe = new BluetoothAddressProbe(this);
         if (probe.isReady()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new GreetingMp3ImportRunnable(probe, requested, this, executor, callback));
         } else {
            // The probe is not used on the other paths, so it is closed here.
            probe.close();
            AutoRestoreState restoreState = AutoRestoreState.getInstance(this);
            if (!restoreState.hasIdentityFile()) {
               // preparing is cleared at once on this path because the work moves to the setup
               // screen, and its result re-enters this method.
               this.preparing = false;
               Toast.makeText(this, R.string.direct_duo_auto_prepare, Toast.LENGTH_LONG).show();
               this.startActivityForResult(new Intent(this, LauncherAdvancedSetupActivity.class).putExtra("return_when_duo_ready", true), 6);
            } else {
               // A fresh object is used as the keep-alive owner token, so the retry task can hand
               // the same token back to the restore state.
               Object owner = new Object();
               restoreState.requestKeepAlive(owner);
               restoreState.restartConnect();
               Handler retryHandler = new Handler(Looper.getMainLooper());
               // The deadline lies 15 seconds after now on the elapsedRealtime clock, which keeps
               // counting during deep sleep. For example, a start at 100000 ms gives a deadline of
               // 115000 ms.
               long deadline = 15000L + SystemClock.elapsedRealtime();
               retryHandler.post(new ConnectionRetryTask(this, requested, restoreState, owner, callback, deadline, retryHandler));
            }
         }

         // Refreshes the screen so the Android Auto button shows as disabled while preparing is
         // set.
         this.updateUi();
      }
   }
}
