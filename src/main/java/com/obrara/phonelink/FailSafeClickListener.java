/*
 * On a click, opens the system application settings screen and then finishes the FailSafeActivity,
 * so returning from settings does not show it again.
 */
package com.obrara.phonelink;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class FailSafeClickListener implements View.OnClickListener {
	final FailSafeActivity activity;

	FailSafeClickListener(FailSafeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);  
		activity.startActivity(intent);
		activity.finish();
	}
}
