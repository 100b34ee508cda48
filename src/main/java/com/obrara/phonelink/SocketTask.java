/*
 * A long-lived background task that owns the read side of service.socket. Its cleanup posts 4 so
 * MyService can react to the lost link; frames with other codes are dropped.
 */
package com.obrara.phonelink;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the car's two-byte frames (code, value) and hands codes 5, 9 and 11 to MyService with
 * the value as arg1. When the link ends while the service is not stopping, it closes the socket,
 * clears service.socketTask and sends 4.
 */
class SocketTask extends AsyncTask<Void, Void, Void> {
	final MyService service;

	SocketTask(MyService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			DataInputStream in = new DataInputStream(service.socket.getInputStream());
			// isCancelled is checked only between frames. A read blocked on a quiet link returns
			// only when the stream ends or fails.
			while (!isCancelled()) {
				// readByte is signed, so a value byte above 127 arrives as a negative arg1; 0xC8,
				// for example, becomes -56. End of stream throws EOFException, which leaves the
				// loop.
				int code = in.readByte();
				int value = in.readByte();
				if (code == 5 || code == 9 || code == 11) {
					service.sendToHandler(Message.obtain(null, code, value, 0));
				}
			}
		} catch (IOException e) {
			Log.d(MyService.logTag, "spp link ended", e);
		}
		// While the service is stopping, the socket and socketTask are left alone and no 4 is
		// sent.
		if (!service.stopping) {
			try {
				service.socket.close();
			} catch (IOException ignored) {
			}
			service.socketTask = null;
			service.sendToHandler(Message.obtain(null, 4));
		}
		return null;
	}
}
