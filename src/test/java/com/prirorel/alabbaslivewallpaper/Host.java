/*
 * Drives StanishteWallpaperService under Robolectric the way the system would. network fills the
 * connectivity shadow's WIFI and MOBILE entries. installed grants the permission and selects the
 * service as the wallpaper component. attach creates the service, binds it through
 * IWallpaperService and idles the main looper so the engine arrives through attachEngine. The
 * tests call network and installed before attach, because the service reads that state during
 * attach. controller, service, iengine and engine are null until attach has run, and lastFrame
 * reads the service's canvas after frames have been drawn.
 */
package com.prirorel.alabbaslivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Does the host's part for the start and the tests: networks, the chosen wallpaper, attach. */
class Host {
	final Application app = RuntimeEnvironment.getApplication();
	ServiceController<StanishteWallpaperService> controller;
	StanishteWallpaperService service;
	/**
	 * The binder-side engine handed to attachEngine; calling destroy() on it is how the tests tear
	 * the engine down the system's way.
	 */
	IWallpaperEngine iengine;
	/**
	 * The service's own engine, taken from the wrapper so that tests can call its callbacks
	 * directly.
	 */
	StanishteWallpaperService.WallpaperEngine engine;

	/** Sets the WIFI and MOBILE networks as a device names them. */
	Host network(boolean wifi, boolean mobile) {
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
		setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile);
		return this;
	}

	void setNetwork(int type, String name, boolean connected) {
		// Both the detailed and the plain state follow connected, the subtype is 0 and the true
		// argument marks the network as available.
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// The type name is written straight into the field so that a check by name sees "WIFI" or
		// "MOBILE", as on a device.
		ReflectionHelpers.setField(info, "mTypeName", name);
		// The shadow keeps one entry per type, so calling network again with other flags replaces
		// the earlier state.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, info);
	}

	/** Makes this wallpaper the current one, as after the user picks it in the chooser. */
	Host installed() {
		// setWallpaperComponent requires this permission, so it is granted first.
		shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
		WallpaperManager.getInstance(app).setWallpaperComponent(
				new ComponentName(app, StanishteWallpaperService.class));
		return this;
	}

	/** Binds the service and attaches an engine the way the system does. */
	Host attach() throws Exception {
		// create() runs the service's onCreate before anything binds to it, as the system does.
		controller = Robolectric.buildService(StanishteWallpaperService.class).create();
		service = controller.get();
		// onBind with the wallpaper service action returns the framework's binder, which is then
		// driven through its AIDL interface.
		IWallpaperService binder = IWallpaperService.Stub.asInterface(
				service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
		// Only attachEngine keeps anything here, and setWallpaper returns null. The false argument
		// is isPreview, 320 x 470 is the requested size and matches Robolectric's default display,
		// and the display and FLAG_SYSTEM target the home screen.
		binder.attach(new IWallpaperConnection.Stub() {
			public void attachEngine(IWallpaperEngine e, int displayId) { iengine = e; }
			public void engineShown(IWallpaperEngine e) {}
			public ParcelFileDescriptor setWallpaper(String name) { return null; }
			public void onWallpaperColorsChanged(android.app.WallpaperColors c, int d) {}
			public void onLocalWallpaperColorsChanged(android.graphics.RectF a,
					android.app.WallpaperColors c, int d) {}
		}, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false, 320, 470, new Rect(),
				Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// The engine is created by a message on the main looper, so iengine is set only after the
		// looper idles.
		ShadowLooper.idleMainLooper();
		// mEngine is the framework wrapper's field that holds the engine the service created.
		engine = ReflectionHelpers.getField(iengine, "mEngine");
		return this;
	}

	/** What the last frame drew: the surface's canvas records every frame, each from the background on. */
	String lastFrame() {
		// c is the service's canvas. The shadow canvas appends one line per draw call, so its
		// description holds every frame since attach.
		Canvas c = ReflectionHelpers.getField(service, "c");
		String all = ((ShadowCanvas) Shadow.extract(c)).getDescription();
		// Each frame starts with pozadina, so cutting at the last background draw keeps only the
		// final frame. If no frame was drawn, lastIndexOf gives -1 and substring throws.
		return all.substring(all.lastIndexOf("Bitmap for resource:com.prirorel.alabbaslivewallpaper:raw/pozadina"));
	}
}
