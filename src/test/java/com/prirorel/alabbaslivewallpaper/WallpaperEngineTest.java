/*
 * Drives an attached, visible engine offline by advancing the main looper in 60 ms steps, one
 * frame per step. It reads the service's animation counters to check the centring of the three
 * images, the spear's motion and pauses, the bokeh's alpha pulse, and that no frame stays queued
 * once the engine is hidden or its surface is gone. Thread.sleep is used where a pause is timed on
 * the real clock rather than the looper's.
 */
package com.prirorel.alabbaslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.os.Handler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {
	static final String RAW = "Bitmap for resource:com.prirorel.alabbaslivewallpaper:raw/";
	Host host;

	@Before
	public void attachVisible() throws Exception {
		host = new Host().network(false, false).attach();
		host.engine.onVisibilityChanged(true);
	}

	static void frames(int n) {
		// One frame is posted every 60 ms, so n frames take n x 60 ms of looper time.
		ShadowLooper.idleMainLooper(60L * n, TimeUnit.MILLISECONDS);
	}

	int spear() {
		// The spear counter moves by one per frame. The frames test sees koplje drawn at y =
		// -(value before the last step).
		return ReflectionHelpers.getField(host.service, "pomocnaMosk");
	}

	int bokeh() {
		// The bokeh counter, which the pulse test sees climb to 250, fall to 0 and restart at 10.
		return ReflectionHelpers.getField(host.service, "pom");
	}

	boolean pending() {
		Handler handler = ReflectionHelpers.getField(host.engine, "mHandler");
		// A frame is pending while mDrawPattern is queued on the engine's handler.
		return handler.hasCallbacks(ReflectionHelpers.getField(host.engine, "mDrawPattern"));
	}

	@Test
	public void drawsCentredFramesEvery60msWhileVisibleAndOnOffsetChanges() {
		int spear = spear();
		frames(3);
		assertEquals(spear + 3, spear());
		// Centring on 320 x 470: pozadina, 264 wide, sits at (320 - 264) / 2 = 28, and the
		// 470-square images sit at (320 - 470) / 2 = -75.
		assertEquals(RAW + "pozadina scaled to 264 x 470 at (28,0)\n"
				+ RAW + "crveno scaled to 470 x 470 at (-75,0)\n"
				+ RAW + "koplje scaled to 470 x 470 at (-75," + -(spear + 2) + ")", host.lastFrame());
		assertTrue(pending());

		// An offset change draws one frame at once, moving the spear one more step with no looper
		// time.
		host.engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		assertEquals(spear + 4, spear());
	}

	@Test
	public void theBokehPulsesUpTo250DownTo0AndStaysHidden4sBeforeFadingIn() throws Exception {
		int alpha = host.service.p.getAlpha();
		frames(1);
		assertEquals(alpha + 10, host.service.p.getAlpha());
		// The loop ends when the rising phase flag turns false, at which point pom has reached
		// 250.
		while (host.service.pojacavanjeIntenziteta) {
			frames(1);
		}
		assertEquals(250, bokeh());
		// 25 frames from 250 down to 0 means a step of 10 per frame.
		frames(25);
		assertEquals(0, bokeh());
		// Once tZ1 is set at 0, the hidden pause runs on the real clock: 3.5 s is still inside the
		// 4 s pause and 4.5 s is past it.
		assertNotNull(host.service.tZ1);
		Thread.sleep(3500);
		frames(1);
		assertFalse(host.lastFrame().contains("crveno"));

		Thread.sleep(1000);
		frames(1);
		assertTrue(host.lastFrame().contains("crveno"));
		// On reappearing, the paint's alpha starts at 0 and pom at 10.
		assertEquals(0, host.service.p.getAlpha());
		assertEquals(10, bokeh());
	}

	@Test
	public void theSpearTurnsAtEachEndOnlyAfterItsPause() throws Exception {
		// After 12 frames the spear sits at its end, 10, and it moves back to 9 only after a 500
		// ms real pause. Then 22 frames take it to the other end, -10, where it waits again.
		frames(12);
		assertEquals(10, spear());
		Thread.sleep(500);
		frames(1);
		assertEquals(9, spear());
		frames(22);
		assertEquals(-10, spear());
		Thread.sleep(500);
		frames(2);
		assertEquals(-9, spear());
	}

	@Test
	public void keepsNoPendingFrameOnceHiddenOrOnceTheSurfaceIsDestroyed() {
		// Hiding removes the queued frame. Showing queues one again, and destroying the surface
		// removes that one too.
		host.engine.onVisibilityChanged(false);
		assertFalse(pending());
		host.engine.onVisibilityChanged(true);
		host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
		assertFalse(pending());
	}

	@Test
	public void theSurfaceSizeMovesTheCentring() {
		// With a 200 x 300 surface, (200 - 264) / 2 = -32 and (300 - 470) / 2 = -85.
		host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 200, 300);
		frames(1);
		assertTrue(host.lastFrame(), host.lastFrame().startsWith(RAW + "pozadina scaled to 264 x 470 at (-32,-85)"));
	}
}
