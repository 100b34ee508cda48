/*
 * Callback for the adapter's headset profile proxy. It stores a matching car in activity.device,
 * which AcceptListener and NoAcceptListener need before they can start the service.
 */
package com.obrara.phonelink;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

/**
 * Picks, of the bonded devices, the car that the headset proxy reports connected, then closes the
 * proxy.
 */
class ProfileListener implements BluetoothProfile.ServiceListener {
	final WarningActivity activity;

	ProfileListener(WarningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		for (Object o : activity.bondedDevices) {
			BluetoothDevice d = (BluetoothDevice) o;
			// A device with a null name is skipped. If several devices match, the last one in
			// bondedDevices wins.
			if (proxy.getConnectedDevices().contains(d)
					&& d.getName() != null
					&& (d.getName().contains("Car Display") || d.getName().contains("Car Navigation"))) {
				activity.device = d;
			}
		}
		activity.bluetoothAdapter.closeProfileProxy(profile, proxy);
	}

	@Override
	public void onServiceDisconnected(int profile) {
	}
}
