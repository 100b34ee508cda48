/*
 * Holds the service object itself. CarServiceConnection casts the binder it receives back to this
 * class to reach it.
 */
package com.obrara.phonelink;

import android.os.Binder;

/**
 * Returned by MyService.onBind; gives a bound activity the running service.
 */
public class LocalBinder extends Binder {
	final MyService service;

	LocalBinder(MyService service) {
		this.service = service;
	}

	public MyService getService() {
		return service;
	}
}
