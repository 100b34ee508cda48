/*
 * Walks one session from launch to an accepted link and prints each step instead of asserting. The
 * receiver's started intent is reused to create the service, and its component is registered for
 * binding. The warning screen built from the activity the service started is therefore bound to
 * this running service, and accept sends the display info to the car.
 */
package com.obrara.phonelink;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import car.CarDisplay;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays Android and the car stand-in plays the car display. It opens the
 * launcher screen, delivers the car's headset connect, runs the service that the receiver starts
 * and lets the car ask for phone link, printing what each screen shows and what the car receives.
 */
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication android = app();
		// Added before launch so the launcher screen's ProfileListener finds the car among the
		// connected headset devices.
		shadowOf(headset).addConnectedDevice(carDevice);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = Robolectric.buildActivity(WarningActivity.class, launch).setup().get();
		// getNextStartedActivity must not be null here, because getAction is called on whatever
		// the launcher screen started.
		System.out.println("Launcher screen " + shows(launcher) + ", toast: " + ShadowToast.getTextOfLatestToast()
				+ ", opens " + android.getNextStartedActivity().getAction());

		app.sendBroadcast(headset(BluetoothProfile.STATE_CONNECTED, carDevice));
		ShadowLooper.idleMainLooper();
		Intent started = android.getNextStartedService();
		System.out.println("Receiver starts MyService: mac " + started.getStringExtra("mac") + ", para "
				+ started.getStringExtra("para"));
		car = new CarDisplay(carDevice);
		controller = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
		service = controller.get();
		waitUntil(() -> service.socketTask != null);
		System.out.println("MyService in the foreground: "
				+ shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle() + "; car link up");

		car.send(5, 0);
		waitUntil(() -> android.peekNextStartedActivity() != null);
		// Registered before the warning screen is built, so its bind connects at setup and accept
		// takes the bound path.
		android.setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
		WarningActivity warning = Robolectric.buildActivity(WarningActivity.class,
				android.getNextStartedActivity()).setup().get();
		System.out.println("Car asks for phone link; warning screen " + shows(warning));
		warning.acceptButton.performClick();
		System.out.println("Accepted; car receives " + Arrays.toString(car.receive())
				+ " (1 display info, mType, long side, short side)");
	}

	/**
	 * Joins the text of every TextView in the window's view tree, depth first and separated by
	 * commas.
	 */
	static String shows(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		return activity.getClass().getSimpleName() + " shows [" + texts + "]";
	}

	static void collect(View view, StringBuilder texts) {
		// Buttons are TextViews, so their labels are collected too.
		if (view instanceof TextView) texts.append(texts.length() > 0 ? ", " : "").append(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
