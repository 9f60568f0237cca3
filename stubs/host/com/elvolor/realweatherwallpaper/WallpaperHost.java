// Stand-in (stubs/) for Android's wallpaper host, run under Robolectric: it creates
// LiveWallpaperService, takes its engine, gives it a surface, makes it visible and lets it run.
// As a command (README): saves -Dlat/-Dlon as the settings screen would, starts the replacement
// server, runs -Dseconds and prints both weather texts and the background image that is up.
package com.elvolor.realweatherwallpaper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	public LiveWallpaperService service;
	public WallpaperService.Engine engine;

	/** The display's size, as the host gives it to the first surface. */
	public static DisplayMetrics display() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static WallpaperHost show() {
		WallpaperHost host = new WallpaperHost();
		host.service = Robolectric.buildService(LiveWallpaperService.class).create().get();
		host.engine = host.service.onCreateEngine();
		// The surface holder is null and onSurfaceCreated is never called; Android's host passes a
		// holder and calls onSurfaceCreated before onSurfaceChanged.
		host.engine.onCreate(null);
		DisplayMetrics display = display();
		host.resize(display.widthPixels, display.heightPixels);
		host.engine.onVisibilityChanged(true);
		return host;
	}

	public void resize(int width, int height) {
		engine.onSurfaceChanged(null, 1, width, height);
	}

	/** Runs frames for the given seconds of real time, so the weather loader has them too. */
	public void run(double seconds) throws InterruptedException {
		for (long ms = 0; ms < seconds * 1000; ms += 100) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** The scene's texts, from left to right: today's, then tomorrow's. */
	public List<Text> texts() {
		List<Text> texts = new ArrayList<Text>();
		for (Entity entity : service.mScene.getChildren())
			if (entity instanceof Text)
				texts.add((Text) entity);
		texts.sort(Comparator.comparing(Text::getX));
		return texts;
	}

	/** Runs frames until the condition holds, for at most 20 s of real time. */
	public void runUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(50);
		}
	}

	public String today() {
		return texts().get(0).getText().toString();
	}

	public String tomorrow() {
		return texts().get(1).getText().toString();
	}

	public String background() {
		return service.bmpNames[service.curBkg];
	}

	@Test
	public void run() throws Exception {
		ReplacementServer.start();
		String lat = System.getProperty("lat"), lon = System.getProperty("lon");
		if (lat != null && lon != null)
			RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaperService.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putString("prfLatitude", lat).putString("prfLongitute", lon).commit();
		WallpaperHost host = show();
		host.run(Double.parseDouble(System.getProperty("seconds", "8")));
		System.out.println("--- today ---\n" + host.today() + "\n--- tomorrow ---\n" + host.tomorrow()
				+ "\n--- background: " + host.background());
	}
}
