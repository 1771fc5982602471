/*
 * Reads one device's connection state when a profile proxy connects, stores it on the owning
 * monitor per profile, and reports summary strings only when they change; failures become reports
 * and the proxy is always closed.
 */
package com.garlalio.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

public final class HfpProfileListener implements BluetoothProfile.ServiceListener {
  public final BluetoothAdapter adapter;
  public final BluetoothStateMonitor owner;
  public final String deviceAddress;

  public HfpProfileListener(BluetoothStateMonitor owner, BluetoothAdapter adapter, String deviceAddress) {
    this.owner = owner;
    this.adapter = adapter;
    this.deviceAddress = deviceAddress;
  }

  @Override
  public void onServiceConnected(int profileId, BluetoothProfile proxy) {
    final BluetoothAdapter adapter = this.adapter;
    BluetoothStateMonitor owner = this.owner;
    try {
      // Once the owner is closed nothing is read or reported, but the finally block still closes
      // the proxy.
      if (!owner.closed) {
        int connectionState =
            proxy.getConnectionState(adapter.getRemoteDevice(deviceAddress));
        // Only STATE_CONNECTED counts: a device in STATE_CONNECTING gives connected 0 while the
        // raw state 1 is kept beside it.
        int connected = connectionState == BluetoothProfile.STATE_CONNECTED ? 1 : 0;
        if (profileId == BluetoothProfile.HEADSET) {
          owner.lastBondState = connected;
          owner.lastHeadsetState = connectionState;
        }
        if (profileId == BluetoothProfile.A2DP) {
          owner.lastAclState = connected;
          owner.lastA2dpState = connectionState;
        }

        String stateMessage =
            "PHONE_BT_PROFILE_STATE HFP="
                + owner.lastHeadsetState
                + ""
                + owner.lastA2dpState;
        // Comparing with the last message sent stops repeated callbacks with unchanged state from
        // reporting again.
        if (!stateMessage.equals(owner.lastName)) {
          owner.lastName = stateMessage;
          owner.reportError(stateMessage);
        }

        String profileMessage =
            "PHONE_BT_PROFILE HFP=" + owner.lastBondState + "" + owner.lastAclState;
        if (!profileMessage.equals(owner.lastAddress)) {
          owner.lastAddress = profileMessage;
          owner.reportError(profileMessage);
        }
      }
    } catch (SecurityException ignored) {
      // Caught ahead of RuntimeException because it is a subclass; in the reverse order this catch
      // would not compile.
      owner.reportError("PHONE_BT_PERMISSION_MISSING");
    } catch (RuntimeException ignored) {
      owner.reportError("PHONE_BT_STATE_UNAVAILABLE");
    } finally {
      try {
        // A failure to close is swallowed so it cannot replace the outcome already reported.
        adapter.closeProfileProxy(profileId, proxy);
      } catch (RuntimeException ignored) {
      }
    }
  }

  @Override
  public void onServiceDisconnected(int profileId) {
  }
}
