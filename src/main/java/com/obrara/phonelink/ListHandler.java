/*
 * Bound to the main looper, so adapter refreshes and finish() run on the UI thread whatever thread
 * sends the message. Codes other than 0 and 1 are ignored.
 */
package com.obrara.phonelink;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 0 redraws the grid from the reloaded list; 1 (the requested list type changed) closes it.
 */
public class ListHandler extends Handler {
	final ListActivity activity;

	ListHandler(ListActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.adapter.notifyDataSetChanged();
		} else if (msg.what == 1) {
			activity.finish();
		}
	}
}
