/*
 * Runs the whole flow in order and prints what happens rather than asserting it. It covers
 * MainActivity's toast and chooser intent, then the service installed and attached online so the
 * engine draws for about eight seconds. It then prints the ad activity that the application
 * started, the settings activity named by the installed wallpaper's info with each of its rows,
 * and finally the engine and the service torn down.
 */
package com.prirorel.alabbaslivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The start: plays Android's part and runs the app (README). Not part of the plain test run. */
@RunWith(RobolectricTestRunner.class)
public class RunInHost {

	@Test
	public void run() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("started: " + shadowOf(main).getNextStartedActivity());

		// Online through WIFI and installed, which StanishteWallpaperServiceTest shows starts
		// Reklama at attach.
		Host host = new Host().network(true, false).installed().attach();
		host.engine.onVisibilityChanged(true);
		// Sleeping and idling together advance both the real clock and the looper. The engine's
		// pauses are measured on real time, as WallpaperEngineTest's sleeps show, while frames
		// come every 60 ms of looper time.
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end;) {
			Thread.sleep(60);
			ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
		}
		System.out.println("last frame: " + host.lastFrame());

		// Read from the application's shadow because the service, not an activity, started it;
		// passing the intent to buildActivity gives Reklama the same extras.
		Intent adIntent = shadowOf(host.app).getNextStartedActivity();
		System.out.println("the app started: " + adIntent);
		Activity ad = Robolectric.buildActivity(Reklama.class, adIntent).setup().get();
		// The stub never calls back on its own, so only the 5 s timeout can finish it.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		System.out.println("Reklama finished by its timeout: " + ad.isFinishing());

		// Class.forName fails here if the name in the wallpaper's metadata does not resolve to a
		// class.
		String settings = WallpaperManager.getInstance(host.app).getWallpaperInfo().getSettingsActivity();
		System.out.println("settings activity: " + settings);
		PreferenceActivity screen = (PreferenceActivity) Robolectric.buildActivity(
				Class.forName(settings).asSubclass(Activity.class)).setup().get();
		PreferenceScreen rows = screen.getPreferenceScreen();
		for (int i = 0; i < rows.getPreferenceCount(); i++) {
			Preference row = rows.getPreference(i);
			System.out.println("row: " + row.getClass().getSimpleName() + " " + row.getTitle()
					+ (row instanceof CheckBoxPreference ? " " + ((CheckBoxPreference) row).isChecked() : ""));
		}

		// Destroying through the binder is handled on the looper, so the idle runs it, and the
		// print then shows any ad started at the session's end.
		host.iengine.destroy();
		ShadowLooper.idleMainLooper();
		System.out.println("the app started: " + shadowOf(host.app).getNextStartedActivity());
		// The service is destroyed after its engine, as the system does.
		host.controller.destroy();
		System.out.println("engine and service destroyed");
	}
}
