/*
 * Shows one SmartWall ad in its own activity and closes when the ad is closed or reports an error,
 * or after a timeout if no ad has started showing. Every listener callback except the showing one,
 * and the delayed Runnable, ends in ugasi, which finishes the activity through instancaReklame.
 * unistena keeps the delayed check from acting after onDestroy.
 */
package com.prirorel.alabbaslivewallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.bhfciftvwn.ztrdojwejp105638.AdCallbackListener;
import com.bhfciftvwn.ztrdojwejp105638.ApSmartWall;

public class Reklama extends Activity {

	ApSmartWall apSmartWall;

	private Reklama instancaReklame;

	private boolean prikazanOglas;

	private boolean unistena;

	@Override
	protected void onDestroy() {

		unistena = true;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.reklama);

		AdCallbackListener adCallbackListener = new AdCallbackListener() {

			@Override
			public void onSDKIntegrationError(String s) {

				Log.i("interstitial_reklama", "onSDKIntegrationError: " + s);
				ugasi();

			}

			@Override
			public void onSmartWallAdShowing() {

				Log.i("interstitial_reklama", "onSmartWallAdShowing");
				// Once this is set, the timeout leaves the activity open, and only a later
				// listener callback finishes it.
				prikazanOglas = true;

			}

			@Override
			public void onSmartWallAdClosed() {

				Log.i("interstitial_reklama", "onSmartWallAdClosed");
				ugasi();

			}

			@Override
			public void onAdError(String s) {

				Log.i("interstitial_reklama", "onAdError");
				ugasi();

			}
		};

		instancaReklame = this;
		prikazanOglas = false;
		unistena = false;

		// Close the activity if no ad has been shown within 5 seconds
		Handler hn = new Handler();
		hn.postDelayed(new Runnable() {
			public void run() {
				if (!unistena && !prikazanOglas) {

					ugasi();
				}
			}
		}, 5000);

		Log.i("interstitial_reklama", "poziva");
		if (apSmartWall == null) {
			apSmartWall = new ApSmartWall(this, adCallbackListener);
		}

		if (apSmartWall != null) {
			apSmartWall.startSmartWallAd();
		}

	}

	/**
	 * Finishes through the stored reference so the anonymous listener and Runnable can end the
	 * activity.
	 */
	public void ugasi() {

		instancaReklame.finish();
	}
	
	@Override
	public void onBackPressed() {
	   // Back button is ignored while the ad activity is open
	}

}
