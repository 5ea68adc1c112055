/*
 * A launcher activity that shows the main layout and a long toast naming this app, opens the
 * system live wallpaper chooser, and then finishes so it does not stay behind the chooser.
 */
package com.prirorel.alabbaslivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		String ime = getResources().getString(R.string.app_name);
		Toast toast = Toast.makeText(this,"Choose " + ime + " from the list to start the Live Wallpaper.", Toast.LENGTH_LONG);
		toast.show();
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		startActivity(intent);
		finish();
	}
	

	
}
