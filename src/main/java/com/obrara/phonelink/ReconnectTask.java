/*
 * Runs on a timer thread but only posts a message, so the retry itself runs in MyService on the
 * main thread.
 */
package com.obrara.phonelink;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import java.util.TimerTask;

/**
 * Runs every second: once the last ConnectTask has finished without a connected socket, and the
 * service is not stopping, it asks MyService for a retry (message 8).
 */
class ReconnectTask extends TimerTask {
	final MyService service;

	ReconnectTask(MyService service, Context context) {
		this.service = service;
	}

	@Override
	public void run() {
		// Read once into a local so both checks see the same task. While no connect has started
		// the task is null and no retry is asked for.
		ConnectTask task = service.connectTask;
		if (task != null && task.getStatus() == AsyncTask.Status.FINISHED && !service.stopping
				&& (service.socket == null || !service.socket.isConnected())) {
			service.sendToHandler(Message.obtain(null, 8));
		}
	}
}
