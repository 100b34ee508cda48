/*
 * Uses the same bound-or-found-car choice as AcceptListener but sends no screen size. When there
 * is neither a binding nor a car, the tap only closes the screen.
 */
package com.obrara.phonelink;

import android.content.Intent;
import android.view.View;

/**
 * Decline: tells the running service, or starts it for the found car with "noaccepted". Then the
 * screen closes.
 */
class NoAcceptListener implements View.OnClickListener {
	final WarningActivity activity;

	NoAcceptListener(WarningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.bound) {
			activity.service.sendNoAccepted();
		} else if (activity.device != null) {
			Intent intent = new Intent(activity, MyService.class);
			intent.putExtra("mac", activity.device.getAddress());
			intent.putExtra("para", "noaccepted");
			activity.startService(intent);
		}
		activity.finish();
	}
}
