/*
 * Lets background tasks and timers reach MyService. Because the handler uses the main looper,
 * MyService.handleMessage always runs on the UI thread.
 */
package com.obrara.phonelink;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that hands every message to MyService.handleMessage.
 */
public class ServiceHandler extends Handler {
	final MyService service;

	ServiceHandler(MyService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.handleMessage(msg);
	}
}
