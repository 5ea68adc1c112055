/*
 * Checks that opening MainActivity shows the instruction toast, starts the system's live wallpaper
 * chooser and finishes itself, all within setup().
 */
package com.prirorel.alabbaslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsTheToastOpensTheChooserAndFinishes() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Choose Live Wallpaper from the list to start the Live Wallpaper.",
				ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity returns the intent that the activity passed to startActivity and
		// removes it from the shadow's queue.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(main.isFinishing());
	}
}
