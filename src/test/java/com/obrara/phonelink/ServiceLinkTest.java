package com.obrara.phonelink;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceLinkTest extends AppTest {
	ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startCommandLoadsListsPostsNotificationAndConnects() throws Exception {
		addLauncherApp("com.autonavi.minimap", "Amap");
		addLauncherApp("com.tencent.qqmusic", "QQMusic");
		addLauncherApp("com.example.other", "Other");
		startService("unaccept", 0, 0);
		assertEquals(Arrays.asList("com.autonavi.minimap"), MyService.naviPackages);
		assertEquals(Arrays.asList("com.tencent.qqmusic"), MyService.musicPackages);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertTrue(service.socket.isConnected());
	}
}
