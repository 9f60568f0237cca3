// Stand-in for the StartApp ad SDK (stubs/): shows no ad, logs each call.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	public StartAppAd(Context pContext) {
	}

	public void loadAd() {
		Log.i("StartApp", "loadAd");
	}

	/**
	 * Always false and shows nothing, where the real SDK displays a loaded ad.
	 */
	public boolean showAd() {
		Log.i("StartApp", "showAd: no ad to show");
		return false;
	}
}
