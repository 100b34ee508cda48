/*
 * Called from the warning screen. bound and service come from CarServiceConnection and device from
 * ProfileListener, so a tap before either callback has run only closes the screen. The size is
 * measured on every tap, even when neither branch below uses it.
 */
package com.obrara.phonelink;

import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

/**
 * Accept: gives the running service the screen size, or starts it for the found car with
 * "accepted" and the size. Then the screen closes.
 */
class AcceptListener implements View.OnClickListener {
	final WarningActivity activity;

	AcceptListener(WarningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The branch depends only on the running API level. Both helpers fill the same metrics
		// object that the code below reads.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			activity.readRealMetrics(metrics, display);
		} else {
			activity.readMetrics(metrics, display);
		}
		// bound is tested first, so a live binding wins over starting the service even when device
		// is also set.
		if (activity.bound) {
			activity.service.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		} else if (activity.device != null) {
			Intent intent = new Intent(activity, MyService.class);
			intent.putExtra("mac", activity.device.getAddress());
			intent.putExtra("para", "accepted");
			intent.putExtra("width", metrics.widthPixels);
			intent.putExtra("height", metrics.heightPixels);
			activity.startService(intent);
		}
		activity.finish();
	}
}
