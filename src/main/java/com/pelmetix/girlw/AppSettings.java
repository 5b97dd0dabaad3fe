package com.pelmetix.girlw;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved state: the last battery reading of each widget size (0 to 3), the launch count
 * and whether the user chose to rate the app.
 */
public class AppSettings {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
	}

	public static void saveStatus(Context context, BatteryStatus status, int size) {
		prefs(context).edit()
			.putInt("level" + size, status.level)
			.putInt("scale" + size, status.scale)
			.putInt("healthCode" + size, status.healthCode)
			.putInt("pluggedCode" + size, status.pluggedCode)
			.putInt("statusCode" + size, status.statusCode)
			.putInt("temperature" + size, status.temperature)
			.putInt("voltage" + size, status.voltage)
			.putString("technology" + size, status.technology)
			.commit();
	}

	/**
	 * A size never saved loads as zeros with a null technology.
	 */
	public static BatteryStatus loadStatus(Context context, int size) {
		SharedPreferences prefs = prefs(context);
		BatteryStatus status = new BatteryStatus();
		status.level = prefs.getInt("level" + size, 0);
		status.scale = prefs.getInt("scale" + size, 0);
		status.healthCode = prefs.getInt("healthCode" + size, 0);
		status.pluggedCode = prefs.getInt("pluggedCode" + size, 0);
		status.statusCode = prefs.getInt("statusCode" + size, 0);
		status.temperature = prefs.getInt("temperature" + size, 0);
		status.voltage = prefs.getInt("voltage" + size, 0);
		status.technology = prefs.getString("technology" + size, null);
		return status;
	}

	public static int getLaunchCount(Context context) {
		return prefs(context).getInt("launchCount", 0);
	}

	public static void setLaunchCount(Context context, int launchCount) {
		prefs(context).edit().putInt("launchCount", launchCount).commit();
	}

	/**
	 * Stores that the user chose "rate now".
	 */
	public static void markRated(Context context) {
		prefs(context).edit().putBoolean("rated", true).commit();
	}

	/**
	 * False until markRated; BatteryInfo_activity shows the rate dialog at 8, 12, 16 only while
	 * this is false.
	 */
	public static boolean isRated(Context context) {
		return prefs(context).getBoolean("rated", false);
	}
}
