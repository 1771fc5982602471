/*
 * Starts the direct projection service when a remembered car connects over Bluetooth. It acts only
 * on ACL-connected or UUID broadcasts on Android 10 and up, and on Android 12 and up it also needs
 * connect permission. Wireless mode must be on in the "duo_direct" preferences, the device address
 * must match the saved car, and the service must not already be running. If the foreground start
 * throws, the receiver records WIRELESS_WAITING instead.
 */
package com.garlalio.youtube;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DirectWirelessReceiver extends BroadcastReceiver{@Override public void onReceive(Context context,Intent intent){if(Build.VERSION.SDK_INT<29||!(BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())||BluetoothDevice.ACTION_UUID.equals(intent.getAction()))||Build.VERSION.SDK_INT>=31&&context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)!=PackageManager.PERMISSION_GRANTED)return;SharedPreferences p=context.getSharedPreferences("duo_direct",Context.MODE_PRIVATE);if(!p.getBoolean("wireless_enabled",false))return;BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);String saved=p.getString("wireless_car","");if(device==null||!device.getAddress().equals(saved)||DirectProjectionService.running)return;try{context.startForegroundService(new Intent(context,DirectProjectionService.class).putExtra("wireless_car",saved));}catch(RuntimeException ex){p.edit().putString("state","WIRELESS_WAITING").apply();}}}
