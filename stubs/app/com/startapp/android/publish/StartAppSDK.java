// Stand-in for the StartApp ad SDK (stubs/): shows no ad, logs each call.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

	/**
	 * Only logs the id; the real call sets up the SDK.
	 */
	public static void init(Activity pActivity, String pAppId, boolean pReturnAds) {
		Log.i("StartApp", "init " + pAppId);
	}
}
