// Stand-in for the ad SDK's smart-wall ad: there is no ad network here, so it shows no ad and calls
// no callback on its own. The listener is kept where a test can reach it, so that only a test's
// own call plays the ad network's answers.
package com.bhfciftvwn.ztrdojwejp105638;

import android.app.Activity;
import android.util.Log;

public class ApSmartWall {

	public final AdCallbackListener listener;

	public ApSmartWall(Activity activity, AdCallbackListener listener) {
		this.listener = listener;
	}

	public void startSmartWallAd() {
		Log.i("ApSmartWall", "startSmartWallAd: no ad network here, no ad shown");
	}
}
