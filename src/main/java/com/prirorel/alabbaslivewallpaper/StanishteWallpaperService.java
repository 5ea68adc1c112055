/*
 * A live wallpaper service that decodes and scales three image layers once in onCreate, keeps them
 * in static fields, and has each engine draw them centred about every 60 ms while visible. The
 * bokeh layer fades its alpha up and down, and the mosk layer bobs vertically. Timer-driven pauses
 * at the turning points count down through Handlers. The animation state is held in service
 * fields, so every engine shares it. Engines also read two boolean preferences and report Flurry
 * sessions, and when a network is up the service opens Reklama on engine creation and on the
 * destruction of an engine that was created while this service was the active wallpaper.
 */
package com.prirorel.alabbaslivewallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

public class StanishteWallpaperService extends WallpaperService {
	public static final String SHARED_PREFS_NAME = "livewallpapersettings";
	
	/**
	 * Set in onCreateEngine when this service is the active wallpaper, and cleared by the first
	 * engine onDestroy that sees it, so that path opens Reklama once.
	 */
	private boolean postavioWallpaper = false;

	boolean oblaciCekirani = true;
	boolean zvezdeCekirane = true;

	TimerTask mTimerTask;
	boolean timerCanceled = true;
	private boolean pauzaZ1 = false;
	private boolean pauzaZ2 = false;
	/**
	 * The bokeh alpha, stepped by 10 between 0 and 250 and tested with ==, so it must stay a
	 * multiple of 10 in that range or the fade never turns.
	 */
	private int pom = 50;
	private int pom2 = 200;
	private int pom3 = 100;
	private int pozicijaVelikogOblaka = 200;
	private int pozicijaMalogOblaka = 0;
	/**
	 * A pixel offset subtracted from the mosk layer's centred y, so positive values lift it; it
	 * moves one pixel per frame between -10 and 10.
	 */
	private int pomocnaMosk = 0;
	private int pomocnaMosk2 = 0;
	private boolean naGore = true;
	/**
	 * True until a pause has been started at the current end; it is set again when that pause is
	 * over.
	 */
	private boolean pauza = true;
	boolean pojacavanjeIntenziteta = true;
	boolean pojacavanjeIntenziteta2 = true;
	boolean pojacavanjeIntenziteta3 = true;
	Paint p = new Paint();
	Paint p2 = new Paint();
	Paint p3 = new Paint();
	static Bitmap scale_ovana_pozadina = null;
	static Bitmap scale_ovana_mosk = null;
	
	static Bitmap scale_ovana_bokeh1 = null;
	static Bitmap scale_ovana_bokeh2 = null;
	static Bitmap scale_ovana_zvezde = null;
	static Bitmap scale_ovana_zvezdeGlow = null;
	static Bitmap scale_ovana_oblakVeliki = null;
	static Bitmap scale_ovana_oblakMali = null;
	private Canvas c;
	private int widthS, hightS;
	private NinePatchDrawable nebo;
	BitmapFactory.Options options;


	/**
	 * True if any network reported as WIFI or MOBILE is both connected and available; other
	 * network types are ignored.
	 */
	public boolean isOnline() {
		boolean bIsOnline = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] Info = cm.getAllNetworkInfo();
			for (NetworkInfo anInfo : Info) {
				if (anInfo.getTypeName().equalsIgnoreCase("WIFI")
						|| anInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
					if (anInfo.isConnected() && anInfo.isAvailable()) {
						bIsOnline = true;
					}
				}
			}
			return bIsOnline;
		} else {
			return false;
		}

	}

	final Handler handler = new Handler();
	Timer t = null;
	int nCounter = 0;

	/**
	 * Sets nCounter to i and ticks every 150 ms; each tick decrements nCounter, and the first tick
	 * that finds it at 0 cancels the task and sets t to null. With i = 2, the ticks at 0 and 150
	 * ms count down and the tick at about 300 ms stops it, which is what drawFrame waits for.
	 */
	public void doTimerTask(int i) {
		nCounter = i;

		t = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Log.d("TIMER", "TimerTask run");

						if (nCounter > 0) {
							nCounter--;
						} else {
							Log.i("timer", "zaustavljen timer?");
							if (mTimerTask != null) {
								mTimerTask.cancel();
							}
							if (t != null) {
								t.cancel();
								t = null;
							}
						}
					}
				});
			}
		};
		t.scheduleAtFixedRate(mTimerTask, 0, 150);
	}

	final Handler handlerZ1 = new Handler();
	Timer tZ1 = null;
	TimerTask mTimerTaskZ1;
	int nCounterZ1 = 0;

	/**
	 * The same countdown at 1000 ms per tick; stopping sets pojacavanjeIntenziteta so the next
	 * frame starts the fade-in again. With i = 4 the pause lasts about 4 seconds.
	 */
	public void doTimerTaskZ1(int i) {
		nCounterZ1 = i;

		tZ1 = new Timer();
		mTimerTaskZ1 = new TimerTask() {

			@Override
			public void run() {
				handlerZ1.post(new Runnable() {

					@Override
					public void run() {
						Log.d("TIMER", "TimerTask run");

						if (nCounterZ1 > 0) {
							nCounterZ1--;
						} else {
							Log.i("timer", "zaustavljen timer?");
							if (mTimerTaskZ1 != null) {
								mTimerTaskZ1.cancel();
							}
							if (tZ1 != null) {
								tZ1.cancel();
								tZ1 = null;
								pojacavanjeIntenziteta = true;
							}
						}
					}
				});
			}
		};
		tZ1.scheduleAtFixedRate(mTimerTaskZ1, 0, 1000);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Recycles the three layers onCreate creates; the static fields keep referencing them
		// until a new onCreate assigns fresh bitmaps.
		if (scale_ovana_pozadina != null) {
			scale_ovana_pozadina.recycle();
			Log.i("initialisation", "scale_ovana_pozadina!=null");
		}
		if (scale_ovana_mosk != null) {
			scale_ovana_mosk.recycle();
			Log.i("initialisation", "scale_ovana_mosk!=null");
		}
		if (scale_ovana_bokeh1 != null) {
			scale_ovana_bokeh1.recycle();
			Log.i("initialisation", "scale_ovana_bokeh1!=null");
		}
		
		System.gc();
	}

	/**
	 * Scales by the shorter side: a 2000x1000 image requested at 500x500 is wider than tall, so
	 * the result is round(1000 / 500) = 2; an image within both limits keeps 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / reqHeight);
			} else {
				inSampleSize = Math.round((float) width / reqWidth);
			}

		}

		return inSampleSize;
	}

	/**
	 * The first pass with inJustDecodeBounds only fills outWidth and outHeight for
	 * calculateInSampleSize, and the second pass decodes the pixels at that sample size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(res, resId, options);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("initialisation", "onCreate");

		// The screen size here picks the orientation branch and the target size for all three
		// layers; later surface changes move only the centring point, and the layers are not
		// rescaled.
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		widthS = dm.widthPixels;
		hightS = dm.heightPixels;
		float faktor;

		float faktor1;

		options = new BitmapFactory.Options();
		options.inPurgeable = true;

		Bitmap pozadina = null, mosk = null, bokeh1 = null;
			
			/**
			 * Pozadina
			 */
			pozadina = BitmapFactory.decodeResource(getBaseContext()
					.getResources(), R.raw.pozadina, options);
			// Landscape screens fit the image to the screen width and portrait screens to its
			// height, keeping its aspect ratio: a 1920x1080 image on a 1280x720 screen is scaled
			// to 1280x720.
			if (widthS > hightS) {
				faktor = (float) pozadina.getWidth() / pozadina.getHeight();
				scale_ovana_pozadina = Bitmap.createScaledBitmap(pozadina,
						widthS, (int) (widthS / faktor), false);

				pozadina.recycle();
			} else {
				faktor1 = (float) pozadina.getHeight() / pozadina.getWidth();
				scale_ovana_pozadina = Bitmap.createScaledBitmap(pozadina,
						(int) (hightS / faktor1), hightS, false);

				pozadina.recycle();
			}
			/**
			 * END Pozadina
			 */
			
			/**
			 * bojaBokeh
			 */
			bokeh1 = BitmapFactory.decodeResource(getBaseContext()
					.getResources(), R.raw.crveno, options);
			// The same scaling rule as the background, so source images of equal size line up when
			// centred.
			if (widthS > hightS) {
				faktor = (float) bokeh1.getWidth() / bokeh1.getHeight();
				scale_ovana_bokeh1 = Bitmap.createScaledBitmap(bokeh1, widthS,
						(int) (widthS / faktor), false);

				bokeh1.recycle();
			} else {
				faktor1 = (float) bokeh1.getHeight() / bokeh1.getWidth();
				scale_ovana_bokeh1 = Bitmap.createScaledBitmap(bokeh1, (int) (hightS
						/ faktor1), hightS, false);

				bokeh1.recycle();
			}
			/**
			 * END bojaBokeh 1
			 */

			/**
			 * mosk
			 */
			mosk = BitmapFactory.decodeResource(getBaseContext().getResources(),
					R.raw.koplje, options);
			if (widthS > hightS) {
				faktor = (float) mosk.getWidth() / mosk.getHeight();
				scale_ovana_mosk = Bitmap.createScaledBitmap(mosk, widthS,
						(int) (widthS / faktor), false);

				mosk.recycle();
			} else {
				faktor1 = (float) mosk.getHeight() / mosk.getWidth();
				scale_ovana_mosk = Bitmap.createScaledBitmap(mosk, (int) (hightS
						/ faktor1), hightS, false);

				mosk.recycle();
			}
			
			/**
			 * END mosk
			 */
	}

	@Override
	public Engine onCreateEngine() {

		String flurryAnalyticsID = getResources().getString(
				R.string.flurryAnalyticsID);
		FlurryAgent.onStartSession(this, flurryAnalyticsID);

		WallpaperManager wpm = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
		WallpaperInfo info = wpm.getWallpaperInfo();
		// A match with this service's component sets postavioWallpaper; a preview or another
		// active wallpaper leaves it unchanged.
		if ((info != null)
				&& info.getComponent().equals(
						new ComponentName(this, this.getClass()))) {
			// We're already running

			Log.d("provera_reklama", "We're already running");
			postavioWallpaper = true;

		} else {
			// We're not running, this should be a preview
			Log.d("provera_reklama",
					"We're not running, this should be a preview");

		}

		if (isOnline() == true) {

			Intent i = new Intent(getApplicationContext(), Reklama.class);
			// NEW_TASK is required because this starts an activity from a Service context.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

		}

		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();

		widthS = dm.widthPixels;
		hightS = dm.heightPixels;

		Log.i("initialisation", "onCreateEngine");

		return new WallpaperEngine();

	}

	class WallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		private boolean mVisible;

		private final Handler mHandler = new Handler();

		private final Runnable mDrawPattern = new Runnable() {
			@Override
			public void run() {

				drawFrame();

			}
		};

		private SharedPreferences mPreferences;

		/**
		 * Calls the listener once with a null key so both flags are loaded before the first frame.
		 */
		WallpaperEngine() {
			mPreferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPreferences.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPreferences, null);

			Log.i("initialisation", "WallpaperEngine");
		}

		/**
		 * Function to read the preference values.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String k) {

			zvezdeCekirane = prefs.getBoolean("stars", true);

			oblaciCekirani = prefs.getBoolean("clouds", true);

		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			FlurryAgent.onEndSession(getBaseContext());

			if (postavioWallpaper == true) {
				postavioWallpaper = false;

				if (isOnline() == true) {

					Intent i = new Intent(getApplicationContext(),
							Reklama.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);

				}

			}

			Log.i("provera_reklama", "na onDestroy");
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Drawing at once also restarts the frame loop; hiding removes the queued frame, so
			// the loop stops.
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawPattern);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// The new size replaces widthS and hightS, so drawFrame centres the layers on the
			// resized surface.
			c = holder.lockCanvas();
			widthS = width;
			hightS = height;

			holder.unlockCanvasAndPost(c);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible stops a frame that is already running from queueing another.
			mVisible = false;
			mHandler.removeCallbacks(mDrawPattern);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			drawFrame();
		}

		/*
		 * Draws one frame: the background, the pulsing bokeh layer and the
		 * spear moving up and down, then schedules the next frame while
		 * visible.
		 */
		public void drawFrame() {

			final SurfaceHolder holder = getSurfaceHolder();
			holder.setFormat(PixelFormat.RGBA_8888);
			c = null;

			try {
				c = holder.lockCanvas();

				if (c != null) {

					// Centres each layer: on a 720x1280 screen, a 1920x1080 image is scaled to
					// 2275x1280 and drawn at x = 360 - 1137 = -777, so it is cropped equally on
					// both sides.
					c.drawBitmap(scale_ovana_pozadina, widthS / 2
							- scale_ovana_pozadina.getWidth() / 2, hightS / 2
							- scale_ovana_pozadina.getHeight() / 2, null);

					// After the frame drawn at 240, pom reaches 250 and the flag flips, so later
					// frames fade out from 250 down to the frame drawn at 10.
					if (pom <= 250 && pojacavanjeIntenziteta) {

						pauzaZ1 = false;

						p.setAlpha(pom);
						c.drawBitmap(scale_ovana_bokeh1,
								widthS / 2 - scale_ovana_bokeh1.getWidth()  / 2,
								hightS / 2 - scale_ovana_bokeh1.getHeight()  / 2,
								p);
						pom += 10;

						if (pom == 250) {
							pojacavanjeIntenziteta = false;
						}
					} else {

						if (!pauzaZ1) {
							p.setAlpha(pom);
							c.drawBitmap(scale_ovana_bokeh1,
									widthS / 2 - scale_ovana_bokeh1.getWidth() / 2,
									hightS / 2 - scale_ovana_bokeh1.getHeight() / 2,
									p);

							pom -= 10;
						}
						// At 0 the bokeh is not drawn while doTimerTaskZ1(4) runs; pauzaZ1 stops a
						// restart on every frame, and the fade-in branch clears it.
						if (pom == 0 && pauzaZ1 == false) {

							doTimerTaskZ1(4);
							pauzaZ1 = true;

						}
					}

					c.drawBitmap(scale_ovana_mosk, widthS / 2
							- scale_ovana_mosk.getWidth() / 2, hightS / 2
							- scale_ovana_mosk.getHeight() / 2 - pomocnaMosk,
							null);
					if (pomocnaMosk < 10 && naGore) {
						pomocnaMosk += 1;
					}
					// The frame that starts the pause leaves t non-null, so the direction flips
					// only on a later frame, after the timer stops with t null and nCounter 0; the
					// bottom end below uses the same shared timer.
					if (pomocnaMosk == 10) {

						pomocnaMosk2 = 0;

						if (t == null && pauza) {

							doTimerTask(2);
							pauza = false;
						}
						if (nCounter == 0 && t == null) {
							naGore = false;
							pauza = true;
						}
					}
					if (pomocnaMosk > -10 && !naGore) {
						pomocnaMosk -= 1;
					}
					if (pomocnaMosk == -10) {

						pomocnaMosk2 = 0;

						if (t == null && pauza) {

							doTimerTask(2);
							pauza = false;
						}
						if (nCounter == 0 && t == null) {
							naGore = true;
							pauza = true;
						}
					}

				}

			} finally {
				if (c != null) {
					// Exceptions from unlocking are swallowed, so the next frame is still
					// scheduled.
					try {
						holder.unlockCanvasAndPost(c);
					} catch (Exception e) {
					}
				}
			}

			// Removing any queued frame first leaves at most one queued, even when
			// onOffsetsChanged calls drawFrame between frames.
			mHandler.removeCallbacks(mDrawPattern);

			if (mVisible) {

				mHandler.postDelayed(mDrawPattern, 60);

			}
		}
	}
}
