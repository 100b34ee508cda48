/*
 * Runs one blocking RFCOMM connect off the main thread and reports success to the main thread as
 * message 3. ReconnectTask reads service.socket and this task's FINISHED status to decide on a
 * retry.
 */
package com.obrara.phonelink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * Opens the SPP link to service.macAddress and sends 3 once it is connected. A failed connect
 * closes the socket, so ReconnectTask sees it unconnected.
 */
class ConnectTask extends AsyncTask<Void, Void, Void> {
	final MyService service;

	ConnectTask(MyService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(Void... params) {
		BluetoothSocket socket = null;
		try {
			socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(service.macAddress)
					.createRfcommSocketToServiceRecord(MyService.sppUuid);
			// The socket is stored before connect(), so after a failure service.socket still
			// refers to this closed, unconnected socket.
			service.socket = socket;
			socket.connect();
			service.sendToHandler(Message.obtain(null, 3));
		} catch (IOException e) {
			Log.d(MyService.logTag, "connect failed", e);
			try {
				if (socket != null) socket.close();
			} catch (IOException ignored) {
			}
		}
		return null;
	}
}
