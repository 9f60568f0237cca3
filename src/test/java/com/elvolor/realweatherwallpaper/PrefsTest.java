/*
 * Robolectric tests of the settings screen. Each test opens the Prefs activity, reaches its
 * PrefsFragment, clicks entries as the preference list would, and checks what is saved in
 * realweather_prefs and shown as summaries. The city search runs against the replacement server,
 * which is started before each test and stopped in some of them to make lookups fail. Other tests
 * cover the network location, typed coordinates, the ad calls seen through the log and the
 * no-network warning.
 */
package com.elvolor.realweatherwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Read directly, so the tests check what was saved and not only what the screen shows.
	 */
	SharedPreferences prefs = app.getSharedPreferences("realweather_prefs", Context.MODE_PRIVATE);
	PrefsFragment fragment;

	@Before
	public void startServer() throws Exception {
		ReplacementServer.start();
	}

	ActivityController<Prefs> open() {
		ActivityController<Prefs> screen = Robolectric.buildActivity(Prefs.class).setup();
		// Kept in a field so the helpers below work on the fragment of the most recently opened
		// screen.
		fragment = screen.get().prefsFragment;
		return screen;
	}

	/** Clicks the entry as the screen's list does. */
	void click(String key) {
		PreferenceScreen screen = fragment.getPreferenceScreen();
		// Finds the entry by key in the root adapter and clicks its position; a key that is not
		// found clicks nothing. Idling afterwards runs whatever the click posted, such as showing
		// a dialog.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
			if (key.equals(((android.preference.Preference) screen.getRootAdapter().getItem(i)).getKey()))
				screen.onItemClick(null, null, i, i);
		shadowOf(getMainLooper()).idle();
	}

	CharSequence summary(String key) {
		return fragment.findPreference(key).getSummary();
	}

	/** Types the name in the city dialog, presses OK and waits for the lookup to end. */
	Dialog search(String name) throws InterruptedException {
		click("prfCityName");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextCity)).setText(name);
		dialog.findViewById(R.id.buttonOk).performClick();
		// Polls nowGeocoding for up to 100 × 50 ms = 5 s. It then waits 200 ms more and idles the
		// looper, so anything the lookup posted to the main thread runs before the checks.
		for (int i = 0; i < 100 && fragment.nowGeocoding; i++)
			Thread.sleep(50);
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();
		return dialog;
	}

	String warning() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no alert has been shown yet.
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	@Test
	public void openingSavesTheLastNetworkLocationAndShowsIt() {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(52.52);
		location.setLongitude(13.405);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		// With no saved place, the network fix is written to both coordinate keys in its plain
		// text form, so 13.405 stays "13.405". The city summary shows the select-city text, and
		// both check boxes start checked.
		open();
		assertEquals("52.52", prefs.getString("prfLatitude", ""));
		assertEquals("13.405", prefs.getString("prfLongitute", ""));
		assertEquals("52.52", summary("prfLatitude"));
		assertEquals("13.405", summary("prfLongitute"));
		assertEquals(app.getString(R.string.sel_city_pref), summary("prfCityName"));
		assertTrue(((CheckBoxPreference) fragment.findPreference("prfUseMetricSystem")).isChecked());
		assertTrue(((CheckBoxPreference) fragment.findPreference("prfDoubleTap")).isChecked());
	}

	@Test
	public void aSavedLocationIsNotReplacedByTheNetworkOne() {
		prefs.edit().putString("prfLatitude", "1.5").putString("prfLongitute", "2.5").commit();
		// The network location is left at 0, 0, and the saved 1.5 and 2.5 must win over it.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		open();
		assertEquals("1.5", summary("prfLatitude"));
		assertEquals("2.5", prefs.getString("prfLongitute", ""));
	}

	@Test
	public void typedCoordinatesAreSavedAndShown() {
		open();
		for (String key : new String[] {"prfLatitude", "prfLongitute"}) {
			click(key);
			EditTextPreference preference = (EditTextPreference) fragment.findPreference(key);
			// The same value is typed for each key and confirmed with OK. It must reach both the
			// file and the summary.
			preference.getEditText().setText("-33.87");
			((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(getMainLooper()).idle();
			assertEquals("-33.87", prefs.getString(key, ""));
			assertEquals("-33.87", summary(key));
		}
	}

	@Test
	public void theAdSdkStartsWithTheScreenAndDownloadShowsAnAd() {
		open();
		// The StartApp stub logs each call, so the log shows init as the first call on opening and
		// showAd as the last after the download entry.
		assertTrue(ShadowLog.getLogsForTag("StartApp").get(0).msg.startsWith("init"));
		click("prfDownload");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StartApp");
		assertTrue(logs.get(logs.size() - 1).msg.startsWith("showAd"));
	}

	@Test
	public void findYourCityListsEachMatchAndSavesThePickedOne() throws Exception {
		open();
		Dialog dialog = search("PARIS");
		ListView list = dialog.findViewById(R.id.listViewCity);
		// The server gives two matches for PARIS. Row 1's label is country, state and city with a
		// trailing space, and picking that row closes the dialog and saves the label and its
		// coordinates.
		assertEquals(2, list.getAdapter().getCount());
		String label = "Country: US State: Texas City: Paris ";
		assertEquals(label, ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		list.performItemClick(null, 1, 1);
		assertFalse(dialog.isShowing());
		assertEquals(label, prefs.getString("prfCityName", ""));
		assertEquals("33.6609", prefs.getString("prfLatitude", ""));
		assertEquals("-95.5555", prefs.getString("prfLongitute", ""));
		assertEquals(label, summary("prfCityName"));
		assertEquals("33.6609", summary("prfLatitude"));
		assertEquals("-95.5555", summary("prfLongitute"));
	}

	@Test
	public void anEmptyNameAsksNothingAndAFailedLookupWarns() throws Exception {
		open();
		ReplacementServer.stop();
		// An empty name starts no lookup: no warning appears, the input stays visible and the
		// progress bar stays hidden. With the server stopped, a real name then fails and shows the
		// some_troubles warning.
		Dialog dialog = search("");
		assertNull(warning());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.editTextCity).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.progressBar1).getVisibility());
		search("Paris");
		assertEquals(app.getString(R.string.some_troubles), warning());
	}

	@Test
	public void touchingTheOldRowsOrLeavingTheScreenDuringALookupCrashesNothing() throws Exception {
		ActivityController<Prefs> screen = open();
		search("Paris");
		ReplacementServer.stop();
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Exceptions that reach no other handler, on any thread, are collected here instead of
		// ending the run; the list must stay empty.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// the next lookup waits on a server that answers nothing until the screen is gone
		try (ServerSocket silent = new ServerSocket(80, 1, InetAddress.getLoopbackAddress())) {
			click("prfCityName");
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.editTextCity)).setText("Paris");
			dialog.findViewById(R.id.buttonOk).performClick();
			// Rows from the first search are still listed while the new lookup waits. A down and
			// an up at the middle of row 1 touch one of them.
			ListView list = dialog.findViewById(R.id.listViewCity);
			View row = list.getChildAt(1);
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
				list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getWidth() / 2, row.getTop() + row.getHeight() / 2, 0));
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
			// The screen is torn down while the lookup still waits on the silent socket, which
			// closes when the try block ends.
			screen.pause().stop().destroy();
		}
		// Gives the lookup's thread time to end, and to throw if it would, before the handler is
		// removed.
		Thread.sleep(500);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(List.of(), crashes);
	}

	@Test
	public void withoutANetworkTheCityEntryWarnsInsteadOfOpeningTheDialog() {
		open();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the city entry shows the no-internet alert and the fragment
		// never creates its dialog.
		click("prfCityName");
		assertEquals(app.getString(R.string.no_internet), warning());
		assertNull(fragment.dialog);
	}
}
