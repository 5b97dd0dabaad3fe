/*
 * Drives BatteryInfo_activity under Robolectric through its launch-count rules, reading texts and
 * buttons. Each test seeds AppSettings first, because the activity reads the launch count and the
 * saved reading while it is created. Ads are counted from StartAppAd log lines, and outside
 * handlers are registered on the shadow package manager so that a test chooses which intents
 * resolve.
 */
package com.pelmetix.girlw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.pelmetix.girlw2015.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sets the count before setup(), because the activity reads and advances it while it is
	 * created; for example, open(3) leaves the stored count at 4.
	 */
	private Activity open(int launchCount) {
		AppSettings.setLaunchCount(app, launchCount);
		return Robolectric.buildActivity(BatteryInfo_activity.class,
				new Intent(app, BatteryInfo_activity.class).putExtra("EXTRA_BATTERY_TYPE", 0)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each call to show an ad writes one showAd entry under the StartAppAd tag, so this counts
	 * those calls.
	 */
	private long adsShown() {
		return ShadowLog.getLogsForTag("StartAppAd").stream().filter(item -> item.msg.equals("showAd")).count();
	}

	/**
	 * Presses "rate now" on the newest dialog, then idles the main looper so any work the click
	 * posted has run before the asserts.
	 */
	private static void rateNow() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers an activity that handles the action, and the scheme when given. */
	private void handle(String action, String scheme) throws Exception {
		// The scheme is part of the class name, so handlers for different schemes are separate
		// components.
		ComponentName handler = new ComponentName("handler", "handler.Activity" + scheme);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) filter.addDataScheme(scheme);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
	}

	@Test
	public void widgetTapShowsTheSavedReadingOfItsSize() {
		// 305 tenths of a degree must read 30.5°C and 86.9°F (30.5 × 9 / 5 + 32).
		BatteryStatus status = new BatteryStatus();
		status.level = 57;
		status.scale = 100;
		status.temperature = 305;
		status.voltage = 4012;
		status.pluggedCode = BatteryManager.BATTERY_PLUGGED_USB;
		status.statusCode = BatteryManager.BATTERY_STATUS_CHARGING;
		status.healthCode = BatteryManager.BATTERY_HEALTH_GOOD;
		status.technology = "Li-ion";
		AppSettings.saveStatus(app, status, 2);
		// A widget of another size placed first must not lend the big one its tap.
		shadowOf(AppWidgetManager.getInstance(app)).createWidgets(WidgetProviderSmall.class, R.layout.widget_layout, 1);
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(WidgetProviderBig.class, R.layout.widget_layout, 1)[0];
		// Clicking the big widget's view fires its pending intent, which records the activity
		// start read below.
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).performClick();

		Intent tap = shadowOf(app).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(BatteryInfo_activity.class, tap).setup().get();
		assertEquals("57%", text(activity, R.id.battery_level));
		assertEquals("30.5°C / 86.9°F", text(activity, R.id.battery_temperature));
		assertEquals("4012 mV", text(activity, R.id.battery_voltage));
		assertEquals("Plugged in", text(activity, R.id.battery_pluged));
		assertEquals("Charging", text(activity, R.id.battery_status));
		assertEquals("Li-ion", text(activity, R.id.battery_technology));
		assertEquals("Health: good", text(activity, R.id.battery_health));
	}

	@Test
	public void readingTexts() {
		Resources res = app.getResources();
		// 1 of 150 is 0.67%, expected to truncate to 0; 250 tenths is 25°C, or 77°F. Unknown
		// status and cold health fall back to the default texts.
		assertEquals(0, BatteryInfo_activity.percent(1, 150));
		assertEquals("30°C", BatteryInfo_activity.formatTemperature(300, "C"));
		assertEquals("77°F", BatteryInfo_activity.toFahrenheit(250));
		assertEquals("Full", BatteryInfo_activity.batteryStatusText(res, BatteryManager.BATTERY_STATUS_FULL));
		assertEquals("Not charging", BatteryInfo_activity.batteryStatusText(res, BatteryManager.BATTERY_STATUS_UNKNOWN));
		assertEquals("Health: overheated", BatteryInfo_activity.batteryHealthText(res, BatteryManager.BATTERY_HEALTH_OVERHEAT));
		assertEquals("Health: unknown", BatteryInfo_activity.batteryHealthText(res, BatteryManager.BATTERY_HEALTH_COLD));
	}

	@Test
	public void rateNowAtThirdCountMarksRatedAndOpensTheStore() {
		Activity activity = open(3);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(AppSettings.isRated(app));
		rateNow();

		assertTrue(AppSettings.isRated(app));
		// The market link is started here because activities are not checked, so nothing fails.
		assertEquals("market://details?id=com.pelmetix.girlw2015", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(4, AppSettings.getLaunchCount(app));
	}

	@Test
	public void rateNowOpensTheWebStoreWhenNothingHandlesMarket() throws Exception {
		// With activity checks on, a start that resolves to nothing throws, so only the http
		// handler registered below can take the store link.
		shadowOf(app).checkActivities(true);
		handle(Intent.ACTION_VIEW, "http");
		Activity activity = open(3);
		rateNow();
		assertEquals("http://play.google.com/store/apps/details?id=com.pelmetix.girlw2015",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void onceRatedTheEighthCountShowsNoDialog() {
		// Count 8 would show the dialog, but marking rated first suppresses it.
		AppSettings.markRated(app);
		open(8);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void evenCountShowsAnAdAfterTheRetryAndMoreAppsShowsOne() {
		Activity activity = open(2);
		assertEquals(0, adsShown());
		// An even count shows no ad at once; idling 1500 ms lets the delayed retry run and show
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, adsShown());

		activity.findViewById(R.id.button_more_apps).performClick();
		assertEquals(2, adsShown());
	}

	@Test
	public void batteryUseOpensPowerUsageOrToastsWhenNoneHandlesIt() throws Exception {
		Activity activity = open(0);
		activity.findViewById(R.id.button_battery_use).performClick();
		// No handler is registered yet and activity checks are off, so a null start means the
		// activity did not try to start anything and showed the toast instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.no_batt_usage), ShadowToast.getTextOfLatestToast());

		handle(Intent.ACTION_POWER_USAGE_SUMMARY, null);
		activity.findViewById(R.id.button_battery_use).performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void moreWidgetsOpensStoreSearchAndIgnoresTapsWithinTenSeconds() {
		Activity activity = open(0);
		activity.findViewById(R.id.button_more_widgets).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

		activity.findViewById(R.id.button_more_widgets).performClick();
		// The second tap comes at once, inside the ten seconds, so no start is recorded.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
