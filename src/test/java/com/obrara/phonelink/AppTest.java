/*
 * Base for the app's Robolectric tests. Before each test it clears the static fields of MyService
 * and the screens, so one test's state cannot leak into the next. It also gives an enabled adapter
 * whose only bonded device is the car, named to pass ProfileListener's name filter. After each
 * test it destroys any started service and drops the car link. Its helpers build intents and
 * launcher entries and idle the main looper while waiting, because MyService's tasks report
 * through main-thread handlers.
 */
package com.obrara.phonelink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.concurrent.Callable;

import car.CarDisplay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Resets the app's static state, bonds the car and runs MyService as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String MAC = "00:11:22:33:44:55";
	BluetoothDevice carDevice;
	/**
	 * A headset proxy that tests can fill with connected devices and install as the adapter's
	 * HEADSET proxy.
	 */
	BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
	ServiceController<MyService> controller;
	MyService service;
	CarDisplay car;

	@Before
	public void resetApp() {
		MyService.handler = null;
		MyService.running = false;
		MyService.serviceAlive = false;
		MyService.messageType = 0;
		// -1 is a type PollTask never computes, so the first poll always starts a fresh count of
		// 1.
		MyService.lastStatus = -1;
		MyService.hitCount = 0;
		ListActivity.handler = null;
		NoAppActivity.handler = null;
		carDevice = ShadowBluetoothDevice.newInstance(MAC);
		shadowOf(carDevice).setName("Car Display");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(carDevice));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
	}

	@After
	public void stopService() throws Exception {
		// controller is null when the test started no service or destroyed it itself and cleared
		// the field.
		if (controller != null) controller.destroy();
		if (car != null) car.drop();
	}

	/** Starts MyService with these extras and waits until the car link is up. */
	void startService(String para, int width, int height) throws Exception {
		Intent intent = serviceIntent(para).putExtra("width", width).putExtra("height", height);
		// Created before the service so its socket already exists when ConnectTask connects.
		car = new CarDisplay(carDevice);
		// startCommand(0, 1) passes flags 0 and start id 1.
		controller = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
		service = controller.get();
		waitUntil(() -> service.socketTask != null);
	}

	/** The intent that starts MyService for the car with this answer. */
	static Intent serviceIntent(String para) {
		// Width and height are left out here. startService adds them, and tests that use this
		// directly start the service without them.
		return new Intent(RuntimeEnvironment.getApplication(), MyService.class).putExtra("mac", MAC).putExtra("para", para);
	}

	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	static Intent headset(int state, BluetoothDevice device) {
		return new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, state).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
	}

	/**
	 * Registers one launcher activity with the shadow package manager and uses its name as the
	 * label, so MyService's app lists can pick it up.
	 */
	static ResolveInfo addLauncherApp(String packageName, String activityName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activityName;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.nonLocalizedLabel = activityName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		return info;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// fail throws, so after ten seconds the loop ends with an AssertionError instead of
			// spinning.
			if (System.currentTimeMillis() > end) fail("condition not met in time");
			// Idling runs messages posted by background tasks. The sleep gives those tasks time to
			// make progress between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
