/*
 * Bound to the main looper, so finish() runs on the UI thread. Any other code is ignored,
 * including 0, which ListHandler uses for redraws.
 */
package com.obrara.phonelink;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 1 (the requested list type changed) closes the no-app screen.
 */
public class NoAppHandler extends Handler {
	final NoAppActivity activity;

	NoAppHandler(NoAppActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.finish();
		}
	}
}
