/*
 * Checks the settings screen together with a running engine. The first row must be the banner,
 * with its own layout and title, and both boxes must start ticked. Unticking one must reach a
 * service that is already attached. The second test stores values before attach and expects the
 * engine to read them at start.
 */
package com.prirorel.alabbaslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {

	@Test
	public void showsTheBannerAndBoxesAndUntickingStarsReachesTheEngine() throws Exception {
		// The engine is attached before the screen opens, so the change below can only reach it
		// while it runs, not when it starts.
		Host host = new Host().network(false, false).attach();
		PreferenceActivity screen = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();

		Preference banner = screen.getPreferenceScreen().getPreference(0);
		assertTrue(banner instanceof BannerPreferenceScreen);
		assertEquals(R.layout.preference_banner, banner.getLayoutResource());
		// A null convertView makes the preference inflate its banner layout from scratch.
		View row = banner.getView(null, screen.getListView());
		assertEquals("Live Wallpaper", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
		CheckBoxPreference stars = (CheckBoxPreference) screen.findPreference("stars");
		assertTrue(stars.isChecked());
		assertTrue(((CheckBoxPreference) screen.findPreference("clouds")).isChecked());

		// setChecked stores the value. The test expects the running service to see it at once,
		// with no looper idle, while clouds stays ticked.
		stars.setChecked(false);

		assertFalse(host.service.zvezdeCekirane);
		assertTrue(host.service.oblaciCekirani);
	}

	@Test
	public void theEngineReadsTheSavedSettingsWhenItStarts() throws Exception {
		Host host = new Host();
		// commit writes synchronously, so both values are stored before attach starts the engine.
		host.app.getSharedPreferences(StanishteWallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean("stars", false).putBoolean("clouds", false).commit();
		host.network(false, false).attach();

		assertFalse(host.service.zvezdeCekirane);
		assertFalse(host.service.oblaciCekirani);
	}
}
