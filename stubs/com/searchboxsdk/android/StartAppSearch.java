/*
 * Stand-in for the StartApp search SDK, which is not served and not rebuilt here: it only logs
 * the call.
 */
package com.searchboxsdk.android;

import android.content.Context;
import android.util.Log;

public class StartAppSearch {
	public static void init(Context context, String developerId, String appId) {
		Log.i("StartAppSearch", "init " + developerId + " " + appId);
	}
}
