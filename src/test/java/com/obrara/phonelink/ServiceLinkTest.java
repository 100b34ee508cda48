/*
 * Tests MyService over the car link. Frames from the car reach MyService through SocketTask and
 * the main-thread handler, so assertions on toasts, activities and socket state wait with
 * waitUntil, while car.receive itself idles the looper until the phone's frame is written.
 */
package com.obrara.phonelink;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannedString;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import car.CarDisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceLinkTest extends AppTest {
	@Test
	public void startCommandLoadsListsPostsNotificationAndConnects() throws Exception {
		addLauncherApp("com.autonavi.minimap", "Amap");
		// A styled label is a CharSequence that is not a String.
		addLauncherApp("com.tencent.qqmusic", "QQMusic").nonLocalizedLabel = new SpannedString("QQMusic");
		addLauncherApp("com.example.other", "Other");
		startService("unaccept", 0, 0);
		// Each known package lands in its own list and the unrelated one in neither, even when the
		// label is not a String.
		assertEquals(Arrays.asList("com.autonavi.minimap"), MyService.naviPackages);
		assertEquals(Arrays.asList("com.tencent.qqmusic"), MyService.musicPackages);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertTrue(service.socket.isConnected());
	}

	@Test
	public void phoneLinkRequestAsksThenAnswersAsTheUserDid() throws Exception {
		startService("unaccept", 0, 0);
		car.send(5, 0);
		waitUntil(() -> app().peekNextStartedActivity() != null);
		assertEquals(WarningActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		service.setScreenSize(1080, 1920);
		// setScreenSize(1080, 1920) goes out long side first, as 1920 then 1080, with mType 0
		// because no poll has changed messageType.
		assertArrayEquals(new int[] {1, 0, 1920, 1080}, car.receive());
		// A later request is answered again with the last answer and no new call from the user:
		// the display info first, then 2 after the decline.
		car.send(5, 0);
		assertArrayEquals(new int[] {1, 0, 1920, 1080}, car.receive());
		service.sendNoAccepted();
		assertArrayEquals(new int[] {2}, car.receive());
		car.send(5, 0);
		assertArrayEquals(new int[] {2}, car.receive());
	}

	@Test
	public void carStatusShowsItsToast() throws Exception {
		startService("unaccept", 0, 0);
		car.send(9, 1);
		// Code 9 with value 1 shows toast_8, and with value 0 it shows toast_9.
		waitUntil(() -> service.getString(R.string.toast_8).equals(ShadowToast.getTextOfLatestToast()));
		car.send(9, 0);
		waitUntil(() -> service.getString(R.string.toast_9).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void openListStartsTheGridOrTheNoAppScreen() throws Exception {
		addLauncherApp("com.autonavi.minimap", "Amap");
		startService("unaccept", 0, 0);
		car.send(11, 1);
		waitUntil(() -> app().peekNextStartedActivity() != null);
		Intent list = app().getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
		// arg1 of code 11 becomes the type extra. Only a navigation app is installed, so type 2
		// opens NoAppActivity instead of the grid.
		assertEquals(1, list.getIntExtra("type", 0));
		car.send(11, 2);
		waitUntil(() -> app().peekNextStartedActivity() != null);
		Intent none = app().getNextStartedActivity();
		assertEquals(NoAppActivity.class.getName(), none.getComponent().getClassName());
		assertEquals(2, none.getIntExtra("type", 0));
	}

	@Test
	public void failedConnectsRetryThreeTimesThenOpenFailSafe() throws Exception {
		// The car's socket is closed and no CarDisplay is built, so connects fail. After the
		// retries the service opens FailSafeActivity and stops itself.
		carDevice.createRfcommSocketToServiceRecord(MyService.sppUuid).close();
		controller = Robolectric.buildService(MyService.class, serviceIntent("unaccept")).create().startCommand(0, 1);
		service = controller.get();
		waitUntil(() -> app().peekNextStartedActivity() != null);
		assertEquals(FailSafeActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void droppedLinkReconnects() throws Exception {
		startService("unaccept", 0, 0);
		car.drop();
		// After the drop, a new CarDisplay backs the next connect. The test expects toast_6 for
		// the lost link, then a connected socket and a working reader.
		ShadowBluetoothDevice.reset();
		car = new CarDisplay(carDevice);
		waitUntil(() -> service.getString(R.string.toast_6).equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> service.socketTask != null && service.socket.isConnected());
		car.send(9, 1);
		waitUntil(() -> service.getString(R.string.toast_8).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void twoPollsOfANavigationAppResendTheDisplayInfo() throws Exception {
		addLauncherApp("com.autonavi.minimap", "Amap");
		long now = System.currentTimeMillis();
		UsageStatsManager usm = (UsageStatsManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.USAGE_STATS_SERVICE);
		// One usage record for the navigation app, used a second ago, makes each poll compute type
		// 1.
		shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder
				.newBuilder().setPackageName("com.autonavi.minimap").setFirstTimeStamp(now - 60000)
				.setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());
		startService("accepted", 720, 1280);
		// mType 1 and 720 by 1280, sent long side first, give 1, 1, 1280, 720.
		assertArrayEquals(new int[] {1, 1, 1280, 720}, car.receive());
	}

	@Test
	public void destroyEmptiesTheLists() throws Exception {
		addLauncherApp("com.autonavi.minimap", "Amap");
		startService("unaccept", 0, 0);
		controller.destroy();
		controller = null;
		assertTrue(MyService.naviPackages.isEmpty() && MyService.naviApps.isEmpty());
		assertEquals(service.getString(R.string.toast_7), ShadowToast.getTextOfLatestToast());

		// Stopped before its first connect has run, the service has no socket yet.
		CountDownLatch executorBusy = new CountDownLatch(1);
		// A task that waits on the latch occupies AsyncTask's serial executor, so tasks queued
		// there behind it cannot run until it is released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				executorBusy.await();
			} catch (InterruptedException ignored) {
			}
		});
		try {
			ServiceController<MyService> early = Robolectric.buildService(MyService.class, serviceIntent("unaccept"))
					.create().startCommand(0, 1);
			early.destroy();
			assertNull(early.get().socket);
			assertFalse(MyService.running);
		} finally {
			// Released in finally so a failed assertion cannot leave the executor blocked for
			// later tests.
			executorBusy.countDown();
		}
	}
}
