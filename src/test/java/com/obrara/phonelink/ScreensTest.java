/*
 * Exercises the broadcast receiver, the screens and their handlers, mostly with no car link.
 * Broadcasts go through the application, and the main looper is idled so that receivers and
 * handlers run before the assertions. open() starts a list screen with its list type in the type
 * extra. Two tests start MyService through AppTest to check what the car receives.
 */
package com.obrara.phonelink;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {
	void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// sendBroadcast only queues delivery. Idling the main looper runs the receivers before the
		// test asserts.
		ShadowLooper.idleMainLooper();
	}

	<T extends Activity> T open(Class<T> type, int listType) {
		return Robolectric.buildActivity(type, new Intent().putExtra("type", listType)).setup().get();
	}

	@Test
	public void headsetConnectFromTheCarStartsTheService() {
		BluetoothDevice phone = ShadowBluetoothDevice.newInstance("66:55:44:33:22:11");
		shadowOf(phone).setName("Headphones");
		// A headset connect from a device not named like the car starts nothing.
		broadcast(headset(BluetoothProfile.STATE_CONNECTED, phone));
		assertNull(app().getNextStartedService());
		broadcast(headset(BluetoothProfile.STATE_CONNECTED, carDevice));
		Intent started = app().getNextStartedService();
		assertEquals(MAC, started.getStringExtra("mac"));
		assertEquals("unaccept", started.getStringExtra("para"));
	}

	@Test
	public void disconnectsStopTheLiveService() {
		// Set by hand, as no service runs in this test. Both a headset disconnect and an ACL
		// disconnect from the car must stop it.
		MyService.serviceAlive = true;
		broadcast(headset(BluetoothProfile.STATE_DISCONNECTED, carDevice));
		assertEquals(MyService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
		broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, carDevice));
		assertEquals(MyService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void packageAddedReloadsTheServiceAndRedrawsTheGrid() throws Exception {
		addLauncherApp("com.autonavi.minimap", "Amap");
		startService("unaccept", 0, 0);
		ListActivity list = open(ListActivity.class, 1);
		addLauncherApp("com.baidu.BaiduMap", "Baidu");
		// Robolectric registers a manifest receiver by its actions alone, so the intent carries no
		// package: data that its filter would not match.
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
		ShadowLooper.idleMainLooper();
		// Two navigation packages after the broadcast show that the lists were reloaded. Two grid
		// children show that ListHandler's redraw reached the screen.
		assertEquals(2, MyService.naviPackages.size());
		assertEquals(2, list.gridView.getChildCount());
	}

	@Test
	public void gridShowsTenAppsStartsTheClickedOneAndClosesOnAnEmptyTap() {
		// Twelve launcher entries of one music package, labelled Musica to Musicl, of which the
		// grid shows only ten.
		for (int i = 0; i < 12; i++) addLauncherApp("com.tencent.qqmusic", "Music" + (char) ('a' + i));
		Robolectric.buildService(MyService.class).create().get().loadAppList();
		ListActivity list = open(ListActivity.class, 2);
		GridView grid = list.gridView;
		ShadowLooper.idleMainLooper();
		assertEquals(10, grid.getChildCount());
		// Position 3 is the fourth label, Musicd, so that component must be started.
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		assertEquals(new ComponentName("com.tencent.qqmusic", "Musicd"), app().getNextStartedActivity().getComponent());
		long t = SystemClock.uptimeMillis();
		// A tap at the bottom-left corner, where pointToPosition finds no cell, lets
		// ListTouchListener close the list.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, grid.getHeight() - 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, grid.getHeight() - 5, 0));
		assertTrue(list.isFinishing());
	}

	@Test
	public void changeOfListTypeClosesOpenScreens() {
		ListActivity list = open(ListActivity.class, 1);
		NoAppActivity none = open(NoAppActivity.class, 2);
		// Message 11 is given straight to handleMessage with no car link. Once the main looper
		// runs, both open screens must close through their handlers.
		Robolectric.buildService(MyService.class).create().get().handleMessage(Message.obtain(null, 11, 2, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(list.isFinishing() && none.isFinishing());
	}

	@Test
	public void boundWarningScreenAnswersTheCar() throws Exception {
		startService("unaccept", 0, 0);
		// Makes WarningActivity's bindService return this service's binder, so
		// CarServiceConnection sets bound and the buttons talk to the running service.
		app().setComponentNameAndServiceForBindService(new ComponentName(service, MyService.class), service.onBind(null));
		WarningActivity warning = Robolectric.setupActivity(WarningActivity.class);
		warning.acceptButton.performClick();
		// The car gets the long side first, so Robolectric's default 320 by 470 display arrives as
		// 470, 320 with mType 0.
		assertArrayEquals(new int[] {1, 0, 470, 320}, car.receive());
		assertTrue(warning.isFinishing());
		// A second screen binds again, and its decline reaches the car as the single byte 2.
		Robolectric.setupActivity(WarningActivity.class).findViewById(R.id.noaccept_button).performClick();
		assertArrayEquals(new int[] {2}, car.receive());
	}

	@Test
	public void unboundWarningScreenStartsTheServiceForAConnectedCar() {
		// No device is connected on the headset proxy yet, so ProfileListener finds no car and
		// accept only closes the screen.
		WarningActivity noCar = Robolectric.setupActivity(WarningActivity.class);
		noCar.acceptButton.performClick();
		assertNull(app().getNextStartedService());
		shadowOf(headset).addConnectedDevice(carDevice);
		// Installed again, now with the car among its connected devices, for the next screen's
		// ProfileListener.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
		Robolectric.setupActivity(WarningActivity.class).acceptButton.performClick();
		Intent started = app().getNextStartedService();
		assertEquals(MAC, started.getStringExtra("mac"));
		assertEquals("accepted", started.getStringExtra("para"));
		// Unbound, the size travels in the intent in display order, width 320 and height 470, not
		// long side first.
		assertEquals(320, started.getIntExtra("width", 0));
		assertEquals(470, started.getIntExtra("height", 0));
	}

	@Test
	public void exitAppIntentClosesTheWarningScreen() {
		ActivityController<WarningActivity> warning = Robolectric.buildActivity(WarningActivity.class).setup();
		// The exit_app action arrives through onNewIntent on a screen that is already set up.
		warning.newIntent(new Intent("exit_app"));
		assertTrue(warning.get().isFinishing());
	}

	@Test
	public void failSafeButtonOpensAppSettings() {
		FailSafeActivity failSafe = Robolectric.setupActivity(FailSafeActivity.class);
		failSafe.findViewById(R.id.jump_button).performClick();
		assertEquals("android.settings.APPLICATION_SETTINGS", app().getNextStartedActivity().getAction());
		assertTrue(failSafe.isFinishing());
	}
}
