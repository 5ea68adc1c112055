/*
 * Plays the ad network's part against Reklama through the listener that it gave the stub
 * ApSmartWall. The tests check when the activity finishes: after exactly five seconds with no ad,
 * when a shown ad closes, and on either error callback. It must not finish from the timer after
 * destroy, or when back is pressed.
 */
package com.prirorel.alabbaslivewallpaper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bhfciftvwn.ztrdojwejp105638.AdCallbackListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReklamaTest {
	ActivityController<Reklama> controller;
	Reklama ad;
	/** The listener that Reklama handed to the ad SDK: the test plays the ad network's answers. */
	AdCallbackListener adNetwork;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(Reklama.class).setup();
		ad = controller.get();
		// The stub keeps the listener public, so the test can call each callback itself.
		adNetwork = ad.apSmartWall.listener;
	}

	static void wait5s() {
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	@Test
	public void finishesAfter5sWhenNoAdShowed() {
		// Idling 4.9 s and then 0.1 s pins the timeout at exactly 5 s: the activity is not
		// finishing just before that point and is finishing at it.
		ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
		assertFalse(ad.isFinishing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void aShownAdKeepsItOpenUntilClosed() {
		adNetwork.onSmartWallAdShowing();
		wait5s();
		// Once onSmartWallAdShowing has arrived, the 5 s timeout must no longer finish the
		// activity. Only the close callback does.
		assertFalse(ad.isFinishing());
		adNetwork.onSmartWallAdClosed();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void integrationAndAdErrorsFinishIt() {
		adNetwork.onSDKIntegrationError("no key");
		assertTrue(ad.isFinishing());
		// open() builds a fresh activity, so the second error is checked on one that is not yet
		// finishing.
		open();
		adNetwork.onAdError("no fill");
		assertTrue(ad.isFinishing());
	}

	@Test
	public void timeoutAfterDestroyFinishesNothing() {
		controller.destroy();
		wait5s();
		// After destroy, the pending timeout must not call finish.
		assertFalse(ad.isFinishing());
	}

	@Test
	public void backIsIgnored() {
		ad.onBackPressed();
		assertFalse(ad.isFinishing());
	}
}
