// Stand-in for the ad SDK's callback interface: the four callbacks that Reklama implements.
package com.bhfciftvwn.ztrdojwejp105638;

public interface AdCallbackListener {
	void onSDKIntegrationError(String message);

	void onSmartWallAdShowing();

	void onSmartWallAdClosed();

	void onAdError(String message);
}
