/*
 * Robolectric tests that show the wallpaper through WallpaperHost, let its frames run, and check
 * the drawn texts against the forecast JSON from the replacement server, which is started before
 * each test. Coordinates and settings reach the service only through its shared preferences, so
 * each test writes them before or while the wallpaper is shown. The checks cover the day texts and
 * units, the background and icon, the messages shown instead of weather, a landscape surface,
 * double taps and settings changes.
 */
package com.elvolor.realweatherwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Utils.weather.Weather;
import Utils.weather.WeatherText;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the file the service reads, so a commit here is what makes the wallpaper see a new
	 * place or setting.
	 */
	SharedPreferences prefs = app.getSharedPreferences(LiveWallpaperService.PREFS_NAME, Context.MODE_PRIVATE);

	@Before
	public void startServer() throws Exception {
		ReplacementServer.start();
	}

	void place(String lat, String lon) {
		// Both coordinates go in one commit, so a reader never sees the new latitude paired with
		// the old longitude.
		prefs.edit().putString("prfLatitude", lat).putString("prfLongitute", lon).commit();
	}

	/** The days the replacement server gives for the place. */
	JSONObject forecast(String lat, String lon, String units) throws Exception {
		// The expected values come from the server's own answer, not from fixed numbers. Day 0 and
		// day 1 of its list are read by the checks.
		return Weather.getJSONfromURL("http://api.openweathermap.org/data/2.5/forecast/daily?lat=" + lat + "&lon="
				+ lon + "&cnt=2&units=" + units);
	}

	void assertShows(String text, JSONObject json, int day) throws Exception {
		JSONObject days = json.getJSONArray("list").getJSONObject(day), temp = days.getJSONObject("temp");
		// Builds the exact text line by line: the day label, the description, a temperature
		// heading, four temperatures cut to whole numbers by the int cast, then humidity and wind
		// speed as the JSON's string form and pressure cut to an int. The cast turns 14.7 into 14
		// and -0.6 into 0. Every line, the last included, ends with a newline.
		String expected = app.getString(day == 0 ? R.string.today : R.string.tomorrow) + "\n"
				+ days.getJSONArray("weather").getJSONObject(0).getString("description") + "\n"
				+ app.getString(R.string.temperature) + "\n"
				+ app.getString(R.string.temp_morning) + " " + (int) temp.getDouble("morn") + "\n"
				+ app.getString(R.string.temp_day) + " " + (int) temp.getDouble("day") + "\n"
				+ app.getString(R.string.temp_evening) + " " + (int) temp.getDouble("eve") + "\n"
				+ app.getString(R.string.temp_night) + " " + (int) temp.getDouble("night") + "\n"
				+ app.getString(R.string.humidity) + " " + days.getString("humidity") + "\n"
				+ app.getString(R.string.pressure) + " " + (int) days.getDouble("pressure") + "\n"
				+ app.getString(R.string.wind_speed) + " " + days.getString("speed") + "\n";
		assertEquals(expected, text);
	}

	WallpaperHost showLoaded() throws Exception {
		WallpaperHost host = WallpaperHost.show();
		// the two texts refresh one after the other, and the load may end between them: wait for both
		host.runUntil(() -> host.today().startsWith(app.getString(R.string.today))
				&& host.tomorrow().startsWith(app.getString(R.string.tomorrow)));
		return host;
	}

	@Test
	public void showsTodayAndTomorrowInTheChosenUnits() throws Exception {
		place("51.51", "-0.13");
		assertShows(showLoaded().today(), forecast("51.51", "-0.13", "metric"), 0);
		// The first check used the default, metric. With metric turned off, a freshly shown host
		// must load and show the imperial forecast for both days.
		prefs.edit().putBoolean("prfUseMetricSystem", false).commit();
		WallpaperHost host = showLoaded();
		assertShows(host.today(), forecast("51.51", "-0.13", "imperial"), 0);
		assertShows(host.tomorrow(), forecast("51.51", "-0.13", "imperial"), 1);
	}

	@Test
	public void theBackgroundFollowsTodaysIcon() throws Exception {
		place("48.85", "2.35");
		// Guards the premise: the server's icon for today at these coordinates is 01n, and the
		// test expects it to lead to the night background.
		assertEquals("01n", forecast("48.85", "2.35", "metric").getJSONArray("list").getJSONObject(0)
				.getJSONArray("weather").getJSONObject(0).getString("icon"));
		WallpaperHost host = WallpaperHost.show();
		// Until the load ends the background is sun.jpg; the wait then lasts until it switches.
		assertEquals("sun.jpg", host.background());
		host.runUntil(() -> host.background().equals("night.jpg"));
		assertEquals("night.jpg", host.background());
		// After the switch, today's left sprite shows tile 8. The scene still holds exactly one
		// SpriteDither, so the switch replaced the sprite rather than adding another.
		assertEquals(8, host.service.weatherLeftToday.getCurrentTileIndex());
		assertEquals(1, count(host, SpriteDither.class));
	}

	@Test
	public void messagesStandInForTheWeather() throws Exception {
		WallpaperHost host = WallpaperHost.show();
		String selectCity = app.getString(R.string.sel_city_pref);
		// With no place saved, both texts show the select-city message.
		host.runUntil(() -> host.today().equals(selectCity));
		assertEquals(selectCity, host.tomorrow());

		// A latitude of 95 fails the range check, so after a tenth of a second of frames the
		// select-city message is still shown.
		place("95", "10");
		host.run(0.1);
		assertEquals(selectCity, host.today());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The active network is kept in network so it can be restored later. Without it, the next
		// place gives the no-internet message on both texts.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		place("40.42", "-3.7");
		host.runUntil(() -> host.today().equals(app.getString(R.string.no_internet)));
		assertEquals(app.getString(R.string.no_internet), host.tomorrow());

		// "NaN" passes the range check; the server's error answer has no days to read
		shadowOf(connectivity).setActiveNetworkInfo(network);
		place("NaN", "-3.7");
		// Also waiting for the no-internet text to disappear makes sure the error seen comes from
		// this load, not the earlier one.
		host.runUntil(() -> host.service.weather.isError && !host.today().equals(app.getString(R.string.no_internet)));
		assertEquals(host.service.weather.strError, host.today());
		// The shown text is the weather's strError, and it names the missing list.
		assertTrue(host.today().contains("list"));
	}

	@Test
	public void weatherShownTodayStaysWithoutANetwork() throws Exception {
		place("35.68", "139.65");
		WallpaperHost host = showLoaded();
		String today = host.today();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		place("35.7", "139.65");
		// Without a network the reload fails and sets isError, yet the texts keep the weather
		// shown before.
		host.run(6);
		assertTrue(host.service.weather.isError);
		assertEquals(today, host.today());
	}

	@Test
	public void aLandscapeSurfaceRebuildsTheSceneForIt() throws Exception {
		WallpaperHost host = WallpaperHost.show();
		// Before the resize the scene height is 1024 and the first text sits at 70% of it, 716.8.
		assertEquals(1024, host.service.newScreenHeight, 0.01);
		assertEquals(1024 * 0.7f, host.texts().get(0).getY(), 0.01);
		host.resize(800, 480);
		host.run(0.1);
		assertEquals(1024, host.service.newScreenWidth, 0.01);
		// After an 800x480 surface the width becomes 1024 and the height keeps the surface's
		// ratio: 480 * 1024 / 800 = 614.4. The rebuilt scene holds one SpriteDither and two
		// WeatherTexts, with the texts at 26% and 75% of the width and half the height.
		assertEquals(480 * 1024 / 800f, host.service.newScreenHeight, 0.01);
		assertEquals(1, count(host, SpriteDither.class));
		assertEquals(2, count(host, WeatherText.class));
		List<Text> texts = host.texts();
		assertEquals(2, texts.size());
		assertEquals(1024 * 0.26f, texts.get(0).getX(), 0.01);
		assertEquals(1024 * 0.75f, texts.get(1).getX(), 0.01);
		assertEquals(host.service.newScreenHeight * 0.5f, texts.get(0).getY(), 0.01);
	}

	/**
	 * Counts only the scene's direct children of the type, so entities held inside others are not
	 * counted.
	 */
	int count(WallpaperHost host, Class<?> type) {
		int count = 0;
		for (Entity entity : host.service.mScene.getChildren())
			if (type.isInstance(entity))
				count++;
		return count;
	}

	/** Two taps the given milliseconds apart, after a pause that ends any earlier double tap. */
	void tap(WallpaperHost host, long millisToSecond) throws InterruptedException {
		// Real sleeps space the taps in wall-clock time. Each tap is a single ACTION_UP at 0,0.
		Thread.sleep(300);
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Thread.sleep(millisToSecond);
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void aDoubleTapOpensTheSettingsWhenTheSettingIsOn() throws Exception {
		WallpaperHost host = WallpaperHost.show();
		tap(host, 50);
		// Taps 50 ms apart count as a double tap and start the Prefs activity.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Prefs.class.getName(), started.getComponent().getClassName());

		// Taps 300 ms apart start nothing.
		tap(host, 300);
		assertNull(shadowOf(app).getNextStartedActivity());

		prefs.edit().putBoolean("prfDoubleTap", false).commit();
		// With prfDoubleTap off, even taps 50 ms apart start nothing.
		tap(host, 50);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aSettingsChangeRefreshesTheTextsAtOnceAndANewPlaceLoadsAgain() throws Exception {
		place("55.76", "37.62");
		WallpaperHost host = showLoaded();
		long loaded = host.service.weather.lastUpdate;
		place("-33.87", "151.21");
		// Lets the main looper deliver the place change before the wait.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(40));
		// lastUpdate holds the first load's value. The loop polls for up to 200 × 50 ms = 10 s
		// until a newer load is ready.
		for (int i = 0; i < 200 && (host.service.weather.lastUpdate == loaded || !host.service.weather.isWeatherReady); i++)
			Thread.sleep(50);
		// An unrelated setting change must refresh both texts within 40 ms of main-looper time,
		// and they must then show the new place's forecast.
		prefs.edit().putBoolean("prfDoubleTap", false).commit();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(40));
		assertShows(host.today(), forecast("-33.87", "151.21", "metric"), 0);
		assertShows(host.tomorrow(), forecast("-33.87", "151.21", "metric"), 1);
	}
}
