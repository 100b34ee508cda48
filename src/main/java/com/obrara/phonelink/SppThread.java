/*
 * A dedicated looper thread handles all writes to the car, so socket writes are serialised and
 * never block the main thread. start() returns only after run() has created handler, so callers
 * may post to it right away. Message 0 ends the loop.
 */
package com.obrara.phonelink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Writes the phone's frames to the car on its own looper. 1 sends display info (byte 1, byte
 * mType, short longSide, short shortSide), 2 sends the decline (byte 2), 0 quits.
 */
class SppThread extends Thread implements Handler.Callback {
	final MyService service;
	Handler handler;
	private final CountDownLatch ready = new CountDownLatch(1);

	SppThread(MyService service, Context context) {
		this.service = service;
	}

	@Override
	public synchronized void start() {
		super.start();
		try {
			// Without this wait, handler could still be null when the caller posts its first
			// message.
			ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler(this);
		ready.countDown();
		Looper.loop();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			Looper.myLooper().quit();
			return true;
		}
		try {
			// service.socket is read on every message, so frames go to whichever socket is
			// current.
			DataOutputStream out = new DataOutputStream(service.socket.getOutputStream());
			if (msg.what == 1) {
				// Example: mType 1, arg1 1280 and arg2 720 give the bytes 1 and 1, then the
				// big-endian shorts 0x0500 and 0x02D0, six bytes in all.
				out.writeByte(1);
				out.writeByte(msg.getData().getInt("mType"));
				out.writeShort(msg.arg1);
				out.writeShort(msg.arg2);
				out.flush();
			} else if (msg.what == 2) {
				out.writeByte(2);
				out.flush();
			}
		} catch (IOException e) {
			Log.d(MyService.logTag, "spp write failed", e);
		}
		return true;
	}
}
