/*
 * Debounces the foreground-app type before telling MyService. lastStatus and hitCount are static
 * on MyService and guarded by MyService.lock, so they outlive any one task and are shared with
 * whatever else holds that lock.
 */
package com.obrara.phonelink;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Message;

import java.util.List;
import java.util.TimerTask;

/**
 * Runs every second: finds the app used last (1 navigation, 2 music, 0 other). A type that holds
 * for two polls in a row and differs from MyService.messageType becomes it, and message 13 resends
 * the display info.
 */
class PollTask extends TimerTask {
	final MyService service;

	PollTask(MyService service) {
		this.service = service;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void run() {
		// UsageStatsManager exists only from Lollipop, so on older releases every poll does
		// nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
		UsageStatsManager usm = (UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// Looks back 24 hours and keeps the package with the latest last-used time. With no stats,
		// top stays null and the type is 0.
		List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - 24 * 3600 * 1000L, now);
		String top = null;
		long lastUsed = 0;
		if (stats != null) {
			for (UsageStats s : stats) {
				if (s.getLastTimeUsed() > lastUsed) {
					lastUsed = s.getLastTimeUsed();
					top = s.getPackageName();
				}
			}
		}
		// Navigation is tested first, so a package in both lists counts as 1.
		int type = MyService.naviPackages.contains(top) ? 1 : MyService.musicPackages.contains(top) ? 2 : 0;
		synchronized (MyService.lock) {
			if (type == MyService.lastStatus) {
				MyService.hitCount++;
			} else {
				MyService.lastStatus = type;
				MyService.hitCount = 1;
			}
			// Example: messageType 0, and two polls both see 1. The first sets lastStatus 1 and
			// hitCount 1. The second raises hitCount to 2, sets messageType 1 and sends 13 once. A
			// third poll only raises hitCount.
			if (MyService.hitCount >= 2 && type != MyService.messageType) {
				MyService.messageType = type;
				service.sendToHandler(Message.obtain(null, 13));
			}
		}
	}
}
