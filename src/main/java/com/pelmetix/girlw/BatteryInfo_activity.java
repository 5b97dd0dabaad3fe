/*
 * Shows a detail screen for the battery reading saved for one widget size, and runs its ad, rating
 * and store-link flows. onCreate reads the size index from the launching intent, loads the
 * matching saved BatteryStatus and fills the text views through the static formatters below, which
 * BatteryService also calls. onResume counts launches in AppSettings and either opens the rating
 * dialog or shows an interstitial. When the ad is not loaded yet it is deferred by 1.5 s, and
 * resumed plus the handler callback tie that deferred ad to the foreground period so onPause can
 * cancel it.
 */
package com.pelmetix.girlw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetix.girlw2015.R;
import com.searchboxsdk.android.StartAppSearch;
import com.startapp.android.publish.StartAppAd;
import com.umeng.analytics.MobclickAgent;

public class BatteryInfo_activity extends Activity {
	/**
	 * Kept so the rating dialog's click listener can start activities and write settings through
	 * the activity.
	 */
	private Context appContext;
	private Resources res;
    /**
     * Time of the last store launch from onClickMoreWidgets; it starts at 0, so the first click
     * always passes the 10-second check.
     */
    private long lastMoreWidgetsClick;
	
	/**
	 * Posted by onResume when the ad is not ready; the resumed check keeps it from showing an ad
	 * after the activity has left the foreground.
	 */
	Runnable showAdRunnable = new Runnable() {
		@Override
		public void run() {
            if(resumed){
                showAd();
            }
		}
	};
	Handler handler = new Handler(Looper.getMainLooper()); 
	/**
	 * True between onResume and onPause.
	 */
	private boolean resumed = false;
	private StartAppAd startAppAd = new StartAppAd(this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		StartAppSearch.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");

		setContentView(R.layout.batteryinfo_layout);

		appContext = this;
		
		res = this.getResources();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Size index 0 to 3 put into the intent by BatteryService.updateWidgets; it selects which
		// saved status is shown.
		int batteryType = extras.getInt("EXTRA_BATTERY_TYPE");
		BatteryStatus status = AppSettings.loadStatus(this, batteryType);
		
		TextView battery_level = findViewById(R.id.battery_level);
		battery_level.setText((percent(status.level, status.scale)) + "%");
		TextView battery_temperature = findViewById(R.id.battery_temperature);
		// Temperature arrives in tenths of a degree Celsius, so 365 shows as 36.5°C / 97.7°F.
		battery_temperature.setText(formatTemperature(status.temperature, "C") + " / " + toFahrenheit(status.temperature));
		TextView battery_voltage = findViewById(R.id.battery_voltage);
		battery_voltage.setText(status.voltage + " mV");
		TextView battery_plugged = findViewById(R.id.battery_pluged);
		// Any nonzero plug code counts as plugged in.
		battery_plugged.setText(getResources().getString(status.pluggedCode == 0 ? R.string.bi_pluged_no : R.string.bi_pluged_yes));
		TextView battery_status = findViewById(R.id.battery_status);
		battery_status.setText(batteryStatusText(res, status.statusCode));
		TextView battery_technology = findViewById(R.id.battery_technology);
		battery_technology.setText(status.technology);
		TextView battery_health = findViewById(R.id.battery_health);
		battery_health.setText(batteryHealthText(res, status.healthCode));	

	}

	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		startAppAd.onResume();
		resumed = true;
		// Worked cases: count 2 or 6 takes the ad branch and count 3 the dialog; count 8 shows the
		// dialog unless already rated, and then takes the ad branch because 8 is even.
		int launchCount = AppSettings.getLaunchCount(this);
		
		// Because && binds before ||, count 3 always shows the dialog; isRated only gates
		// counts 8, 12, 16 and so on.
		if(launchCount == 3 || (launchCount > 4 && launchCount % 4 == 0) && !AppSettings.isRated(this))
		{
			// rate dialog
			showDialog(0);
		}
        else if(launchCount > 1 && launchCount % 2 == 0) {
            // If the interstitial is not loaded yet, it is retried once after 1.5 s; onPause
            // removes the pending runnable.
            if (startAppAd.isReady()) {
                showAd();
            } else {
                handler.postDelayed(showAdRunnable, 1500);
            }
        }
		// Stored after the decision, so each resume sees the count of earlier resumes.
		launchCount++;
		AppSettings.setLaunchCount(this, launchCount);
	}
	
    /**
     * Shows the current interstitial, then requests the next one so a later call has one ready.
     */
    public final void showAd() {
        startAppAd.showAd();
        startAppAd.loadAd();
    }

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// The deferred ad is cancelled before resumed is cleared, so no ad appears once the
		// activity is paused.
		handler.removeCallbacks(showAdRunnable);
		resumed = false;
		super.onPause();
	}
	


	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0, sent by showDialog in onResume, gets content; any other id returns a bare
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			// The dialog is not cancelable, so it closes only through its two buttons; the later
			// button has no listener and just dismisses.
			builder.setMessage(R.string.rate)
					.setTitle(R.string.RateTitle)
					.setIcon(R.drawable.icon)
					.setCancelable(false)
					.setPositiveButton(R.string.rate_now,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Marked rated before the store launch, so later prompts at
									// counts 8, 12 and on stop even if no store link opens.
									AppSettings.markRated(appContext);								
									Intent i = new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ appContext
															.getPackageName()));
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									// startActivity throws when nothing handles the market:
									// scheme; the catch then opens the same listing over the web.
									try {
										appContext.startActivity(i);
									} catch (Exception e) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("http://play.google.com/store/apps/details?id="
														+ appContext
																.getPackageName()));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
										appContext.startActivity(intent);
									}
								}
							}).setNegativeButton(R.string.rate_later, null);
			break;
		}
		return builder.create();
	}
	
	public void onClick_BatteryUse(View v) {		
		Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		// Checked first because startActivity throws when no activity handles the power-usage
		// action; without one a toast is shown instead.
		if(getPackageManager().resolveActivity(intent, 0) != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);
		}
		else {
			Toast.makeText(this, R.string.no_batt_usage, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onClickMoreWidgets(View v) {
        long now = System.currentTimeMillis();
        // Ignores clicks within 10 seconds of the last store launch; a second tap 4 s later does
        // nothing.
        if(lastMoreWidgetsClick == -1 || now - lastMoreWidgetsClick > 10000) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDeveloper"));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try{
                startActivity(i);
            }catch(Exception e){
                // Falls back from the store app to the web search, then to a toast if neither can
                // start.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExampleDeveloper"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);
                } catch (Exception e1) {
                    Toast.makeText(this, res.getString(R.string.moreapps_error), Toast.LENGTH_SHORT).show();
                }
            }
            // Set whether or not a store page opened, so failed attempts are rate-limited too.
            lastMoreWidgetsClick = System.currentTimeMillis();
        }
	}

    public void onClickMoreApps(View v) {
        showAd();
    }
	
	/**
	 * Truncates toward zero: level 2 of scale 3 gives 66.666 and returns 66.
	 */
	public static int percent(int level, int scale) {
		return (int) ((float) level / (float) scale * 100f);
	}
	
	/**
	 * Formats a value given in tenths, with sign and fraction handled apart so negatives read
	 * right: -15 gives -1.5, -5 gives -0.5, and 250 gives 25 with no fraction digit.
	 */
	public static String formatTemperature(int temp, String unit) { 
		return new StringBuilder()
			.append(temp < 0 ? "-" : "").append(Math.abs(temp) / 10)
			.append(temp % 10 != 0 ? "." + Math.abs(temp % 10) : "")
			.append("\u00b0")
			.append(unit)
			.toString();
	}
	
	public static String toFahrenheit(int temp) {
		// Tenths of °C times 1.8 plus 320 gives tenths of °F: 250 becomes 770 and formats as 77°F.
		return formatTemperature((int) ((temp * 1.8f) + 320f), "F");
	}

	public static String batteryStatusText(Resources res, int statusCode) {
		String batteryStatus;
		// Only charging and full have their own text; unknown, discharging, not charging and any
		// other code all show the not-charging string.
		switch (statusCode) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			batteryStatus = res.getString(R.string.batstatus_notcharging);
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING:
			batteryStatus = res.getString(R.string.batstatus_charging);
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			batteryStatus = res.getString(R.string.batstatus_notcharging);
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			batteryStatus = res.getString(R.string.batstatus_notcharging);
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			batteryStatus = res.getString(R.string.batstatus_full);
			break;
		default:
			batteryStatus = res.getString(R.string.batstatus_notcharging);
			break;
		}
		
		return batteryStatus;
	}
	
	public static String batteryHealthText(Resources res, int healthCode) {
		String health;
		// Good, overheat, dead and over-voltage have their own strings; every other code falls to
		// the unknown string.
		switch (healthCode) {
		case BatteryManager.BATTERY_HEALTH_GOOD:
			health = res.getString(R.string.bathealth_good);
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			health = res.getString(R.string.bathealth_overvheated);
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			health = res.getString(R.string.bathealth_dead);
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			health = res.getString(R.string.bathealth_overvoltage);
			break;
		default:
			health = res.getString(R.string.bathealth_overvunknown);
			break;
		}
		
		return health;
	}

}
