/*
 * Keeps WarningActivity's service and bound fields in step with the binding, setting and clearing
 * both together. AcceptListener and NoAcceptListener read these fields to choose between calling
 * the service and starting it.
 */
package com.obrara.phonelink;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class CarServiceConnection implements ServiceConnection {
	final WarningActivity activity;

	CarServiceConnection(WarningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.service = ((LocalBinder) binder).getService();
		activity.bound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.service = null;
		activity.bound = false;
	}
}
