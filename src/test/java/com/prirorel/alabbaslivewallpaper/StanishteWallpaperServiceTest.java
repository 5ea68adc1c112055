/*
 * Checks StanishteWallpaperService's static helpers and lifecycle. onCreate must scale the three
 * raw images to the screen height in portrait or the width in landscape, and onDestroy must
 * recycle them. calculateInSampleSize must pick a decode factor, and isOnline must accept only a
 * connected, available WIFI or MOBILE network. Reklama must start at attach when online, and again
 * at engine destroy only for the installed wallpaper, once. Each test builds its own Host, so
 * network and wallpaper state start fresh.
 */
package com.prirorel.alabbaslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StanishteWallpaperServiceTest {

	/** pozadina is a 9:16 image, crveno and koplje are square; each keeps its aspect ratio. */
	static void assertScaled(String background, int size) {
		// These are static fields, so they hold whatever the last created service put there.
		Bitmap[] scaled = { StanishteWallpaperService.scale_ovana_pozadina,
				StanishteWallpaperService.scale_ovana_bokeh1, StanishteWallpaperService.scale_ovana_mosk };
		String[] raw = { "pozadina", "crveno", "koplje" };
		for (int i = 0; i < 3; i++) {
			// The shadow's description ends "raw/<name> scaled to W x H", and the greedy ".*:"
			// strips up to the last colon. In portrait, 470 x 9 / 16 = 264.4 for pozadina's width,
			// kept as 264.
			assertEquals("raw/" + raw[i] + " scaled to " + (i == 0 ? background : size + " x " + size),
					shadowOf(scaled[i]).getDescription().replaceFirst(".*:", ""));
		}
	}

	@Test
	public void onCreateScalesTheImagesToThePortraitHeightAndOnDestroyRecyclesThem() {
		ServiceController<StanishteWallpaperService> controller =
				Robolectric.buildService(StanishteWallpaperService.class).create();
		// Robolectric's default display is 320 x 470 in portrait, so the height of 470 sets the
		// scale.
		assertScaled("264 x 470", 470);

		controller.destroy();
		assertTrue(StanishteWallpaperService.scale_ovana_pozadina.isRecycled());
		assertTrue(StanishteWallpaperService.scale_ovana_bokeh1.isRecycled());
		assertTrue(StanishteWallpaperService.scale_ovana_mosk.isRecycled());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void onCreateScalesTheImagesToTheLandscapeWidth() {
		// w640dp-h360dp-land makes the width of 640 the long side, so the images fit to width.
		// pozadina's height becomes 640 x 16 / 9 = 1137.8, kept as 1137.
		Robolectric.buildService(StanishteWallpaperService.class).create();
		assertScaled("640 x 1137", 640);
	}

	static int sample(int width, int height, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are set, as after a decode with inJustDecodeBounds.
		options.outWidth = width;
		options.outHeight = height;
		return StanishteWallpaperService.calculateInSampleSize(options, reqWidth, reqHeight);
	}

	@Test
	public void sampleSizeIsOneWhenTheImageFitsElseTheShorterSidesRoundedRatio() {
		// 400 x 300 fits within 500 x 500, giving 1. For 2000 x 1000 the shorter side gives 1000 /
		// 500 = 2. For 1000 x 3000 at 400 it gives 1000 / 400 = 2.5, which rounds to 3.
		assertEquals(1, sample(400, 300, 500, 500));
		assertEquals(2, sample(2000, 1000, 500, 500));
		assertEquals(3, sample(1000, 3000, 400, 400));

		// Decoding the real crveno resource at 32 x 32 is expected to give exactly 32 x 32.
		Bitmap decoded = StanishteWallpaperService.decodeSampledBitmapFromResource(
				RuntimeEnvironment.getApplication().getResources(),
				R.raw.crveno, 32, 32);
		assertEquals(32, decoded.getWidth());
		assertEquals(32, decoded.getHeight());
	}

	@Test
	public void onlineOnlyWithAConnectedAvailableWifiOrMobileNetwork() {
		Host host = new Host();
		// get() without create() skips onCreate, so isOnline is checked without the image scaling.
		StanishteWallpaperService service = Robolectric.buildService(StanishteWallpaperService.class).get();
		host.network(true, false);
		assertTrue(service.isOnline());
		host.network(false, true);
		assertTrue(service.isOnline());
		// A connected ETHERNET network does not count, because only WIFI or MOBILE do.
		host.network(false, false).setNetwork(ConnectivityManager.TYPE_ETHERNET, "ETHERNET", true);
		assertFalse(service.isOnline());
		host.network(true, false);
		// A WIFI network that is connected but not available still counts as offline.
		shadowOf(host.app.getSystemService(ConnectivityManager.class)
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setAvailableStatus(false);
		assertFalse(service.isOnline());
	}

	static String nextStarted(Host host) {
		Intent intent = shadowOf(host.app).getNextStartedActivity();
		// Null when nothing was started. Each call removes one intent, so repeated calls see later
		// starts.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void theInstalledWallpaperOnlineStartsTheAdOnStartAndOnceOnEnd() throws Exception {
		Host host = new Host().network(true, false).installed().attach();
		// The stub FlurryAgent logs the session start with the key from resources, so the first
		// log entry shows that attach opened the session.
		assertEquals("session started, key " + host.app.getString(R.string.flurryAnalyticsID),
				ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		// Expected true only when installed() has made this service the current wallpaper.
		assertTrue(ReflectionHelpers.<Boolean>getField(host.service, "postavioWallpaper"));
		assertEquals(Reklama.class.getName(), nextStarted(host));

		// The binder destroy runs on the looper. After the idle the session has ended and a second
		// Reklama start is queued.
		host.iengine.destroy();
		ShadowLooper.idleMainLooper();
		assertEquals("session ended", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
		assertEquals(Reklama.class.getName(), nextStarted(host));
		// Calling onDestroy again starts nothing more, so the end-of-session ad is started only
		// once.
		host.engine.onDestroy();
		assertNull(nextStarted(host));
	}

	@Test
	public void aPreviewStartsTheAdOnlyOnStartAndOfflineNeverStartsIt() throws Exception {
		// Without installed() the tests treat the engine as a preview: the ad starts at attach but
		// not at destroy.
		Host preview = new Host().network(true, false).attach();
		assertFalse(ReflectionHelpers.<Boolean>getField(preview.service, "postavioWallpaper"));
		assertEquals(Reklama.class.getName(), nextStarted(preview));
		preview.iengine.destroy();
		ShadowLooper.idleMainLooper();
		assertNull(nextStarted(preview));

		// nextStarted is not called before destroy here, so the null below shows that no ad
		// started at attach or at destroy.
		Host offline = new Host().network(false, false).installed().attach();
		assertTrue(ReflectionHelpers.<Boolean>getField(offline.service, "postavioWallpaper"));
		offline.iengine.destroy();
		ShadowLooper.idleMainLooper();
		assertNull(nextStarted(offline));
	}
}
