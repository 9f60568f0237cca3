/*
 * Settings screen opened by the wallpaper's double tap: it initialises stored weather options,
 * loads a StartApp ad and hands it to PrefsFragment, which replaces the content view.
 */
package com.elvolor.realweatherwallpaper;

import Utils.weather.Weather;

import android.app.Activity;
import android.os.Bundle;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class Prefs extends Activity {

	PrefsFragment prefsFragment;
	StartAppAd sAd = null;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  Weather.checkNullOptions(this.getApplicationContext());

      //--------------- StartApp ads ----------------------
	 
          try	
          {  
        	  // Any exception here is ignored, so the fragment may receive a null or unloaded sAd.
        	  StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true); 
        	  sAd = new StartAppAd(this);
        	  sAd.loadAd();
          }
          catch(Exception e)
          {
          }        	            
          
	  prefsFragment = new PrefsFragment();
	  prefsFragment.sAd = sAd;
	  getFragmentManager().beginTransaction().replace(android.R.id.content, prefsFragment).commit();
	 }
}
