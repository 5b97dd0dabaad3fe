/*
 * Stand-in for the StartApp ad SDK, which is not served and not rebuilt here: no network and no
 * ads. It logs each call, so a run shows what the app asked of the SDK. An ad counts as ready once
 * loadAd() was called since the last showAd().
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
	private static final String TAG = "StartAppAd";
	private boolean loaded;

	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String appId) {
		Log.i(TAG, "init " + developerId + " " + appId);
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
	}

	public boolean isReady() {
		Log.i(TAG, "isReady " + loaded);
		return loaded;
	}

	public void loadAd() {
		Log.i(TAG, "loadAd");
		loaded = true;
	}

	public void showAd() {
		Log.i(TAG, "showAd");
		loaded = false;
	}
}
