/*
 * Settings screen for the live wallpaper, backed by the "realweather_prefs" shared preferences
 * file. Tapping the city entry opens a dialog where the user types a place name; OK sends it to a
 * geocoding service on a background thread and shows the parsed locations in a list. Picking a
 * location writes its name, longitude and latitude to the preferences and refreshes the summaries.
 * The nowGeocoding flag, set through setVisibleProgress, holds off a second request while one is
 * running, and every UI change made from the worker thread is posted with runOnUiThread.
 */
package com.elvolor.realweatherwallpaper;

import Utils.weather.Weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.startapp.android.publish.StartAppAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Implements the item-click listener itself so that choices in the city list arrive in
 * onItemClick.
 */
public class PrefsFragment extends PreferenceFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Rebuilt on each tap of the city entry; setVisibleProgress, startGeocode and onItemClick all
	 * look up views in it, so they may run only after a dialog has been shown.
	 */
	Dialog dialog; 
	/**
	 * Created once in onCreate and reused by every dialog, so old results stay in it until
	 * startGeocode clears them.
	 */
	ItemListAdapter itemListAdapter = null;
	StartAppAd sAd = null;
	/**
	 * Written only by setVisibleProgress; true from the OK click until the request ends.
	 */
	boolean nowGeocoding = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);   
        
        // The name must be set before addPreferencesFromResource so the XML preferences save to
        // the same file that UpdatePrefs and onItemClick read directly.
        getPreferenceManager().setSharedPreferencesName("realweather_prefs");
        addPreferencesFromResource(R.xml.prefs);   
        // Must follow addPreferencesFromResource, since UpdatePrefs finds the preferences it fills
        // in.
        UpdatePrefs();
        
        itemListAdapter = new ItemListAdapter(getActivity());
        
        Preference prfCityName = findPreference("prfCityName");
        prfCityName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {            	
            	// When offline, only a warning is shown and no dialog opens.
            	if (isOnline() == false)
            	{
            		showWarning(getString(R.string.no_internet));
            	}
            	else
            	{
	            	dialog = new Dialog(getActivity());
	            	dialog.setContentView(R.layout.city_sel);
	            	
	            	dialog.setTitle(R.string.find_your_city);
	            	
	            	ListView listView = dialog.findViewById(R.id.listViewCity);
	            	listView.setAdapter(itemListAdapter);
	            	listView.setOnItemClickListener(PrefsFragment.this);

	            	Button btnOk = dialog.findViewById(R.id.buttonOk);
	            	btnOk.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							// Clicks made while a request is running are ignored, so only one
							// search runs at a time.
							if (nowGeocoding == false)
							{
								// The flag is set at once on this thread, before the worker
								// starts, so a quick second tap is already ignored.
								setVisibleProgress(true);
								startGeocode();
							}
						}
					});
	            	dialog.show();
            	}
                return true;
            }
        });
        
        Preference prfDownload = findPreference("prfDownload");
        prfDownload.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
            @Override
            public boolean onPreferenceClick(Preference preference) 
            {      
            	try
            	{
            		// Any exception from showing the ad is swallowed, and the click still counts
            		// as handled.
            		sAd.showAd();
            	}
            	catch (Exception ex)
            	{
            		// ad failures are ignored
            	}
                return true;
            }
        });        
        
        final EditTextPreference prfLongitute = (EditTextPreference) findPreference("prfLongitute");
        prfLongitute.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
        {
        	public boolean onPreferenceChange(Preference preference, Object newValue) 
        	{
        		// Returning true lets the new value be saved; the summary shows the text exactly
        		// as entered.
        		prfLongitute.setSummary(newValue.toString());
                
                return true;
            }
        });   
        
        
        final EditTextPreference prfLatitude = (EditTextPreference) findPreference("prfLatitude");
        prfLatitude.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
        {
        	public boolean onPreferenceChange(Preference preference, Object newValue) 
        	{
        		prfLatitude.setSummary(newValue.toString());
                
                return true;
            }
        });         
    }
	
	/**
	 * Updates the flag at once on the calling thread but posts the view swap to the UI thread, so
	 * it can be called from the worker too. True shows the spinner and hides the text box; false
	 * does the reverse.
	 */
	void setVisibleProgress(final boolean value)
	{
		nowGeocoding = value;
		Runnable action = new Runnable() 
		{					 
					 @SuppressWarnings("deprecation")
		             public void run() 
					 {
						  if (value == true)
						  {
							  ProgressBar bar = dialog.findViewById(R.id.progressBar1);
							  bar.setVisibility(View.VISIBLE);
							  
							  EditText etCityName = dialog.findViewById(R.id.editTextCity);
							  etCityName.setVisibility(View.GONE);							  
						  }
						  else
						  {
							  ProgressBar bar = dialog.findViewById(R.id.progressBar1);
							  bar.setVisibility(View.GONE);
							  
							  EditText etCityName = dialog.findViewById(R.id.editTextCity);
							  etCityName.setVisibility(View.VISIBLE);
						  }
					}
		};	 
		  
		getActivity().runOnUiThread(action);
	}
	
	public void startGeocode()
	{
		// Cleared on the UI thread before the worker starts, so earlier results disappear at once.
		itemListAdapter.list.clear();
		itemListAdapter.notifyDataSetChanged();
		Runnable runnable = new Runnable()
		{        
			public void run()
			{
				EditText etCityName = dialog.findViewById(R.id.editTextCity);
				String cityName = etCityName.getText().toString();
				// An empty name only resets the progress state; no request is sent and no warning
				// is shown.
				if (cityName.length() == 0)
				{
					setVisibleProgress(false);
				}
				else
				{
					// The name is URL-encoded so spaces and other special characters survive in
					// the query string.
					String requestUrl = "http://open.mapquestapi.com/geocoding/v1/address?key=YOUR_MAPQUEST_KEY&location=" + Uri.encode(cityName);
					JSONObject mObj = Weather.getJSONfromURL(requestUrl);        
					// The screen may have been left while the request ran; then nothing is shown.
					if (getActivity() == null)
						return;
					// A null reply counts as failure: progress is reset and a generic warning is
					// shown.
					if (mObj == null)
					{
						setVisibleProgress(false);
						showWarning(getString(R.string.some_troubles));
					}
					else
					{
						
						 JSONObject jsonTmpObj;
		    			 JSONArray jsonArrResults;
		    			 JSONArray jsonArrLocations;
		    			 String strLat = "";
		    			 String strLng = "";
		    			 final ArrayList<ItemLocation> found = new ArrayList<ItemLocation>();
						 try 
						 { 
							 jsonArrResults 	= mObj.getJSONArray("results");
		    				 // Only the first entry of "results" is used; an empty array throws
		    				 // JSONException, which is handled below.
		    				 jsonTmpObj 		= jsonArrResults.getJSONObject(0);
		    				 jsonArrLocations 	= jsonTmpObj.getJSONArray("locations");
		    				 for (int i = 0; i < jsonArrLocations.length(); ++i)
		    				 {
		    					JSONObject jsonElem = jsonArrLocations.getJSONObject(i);
		    					
		    					String adminArea1Type = "", adminArea1 = "";
		    					String adminArea2Type = "", adminArea2 = "";
		    					String adminArea3Type = "", adminArea3 = "";
		    					String adminArea4Type = "", adminArea4 = "";
		    					String adminArea5Type = "", adminArea5 = "";
		    					String adminArea6Type = "", adminArea6 = "";
		    					
		    					// a missing admin area leaves both its type and name empty
		    					try {adminArea1Type = jsonElem.getString("adminArea1Type"); adminArea1 = jsonElem.getString("adminArea1");} catch (Exception e){adminArea1Type = ""; adminArea1 = "";}
		    					try {adminArea2Type = jsonElem.getString("adminArea2Type"); adminArea2 = jsonElem.getString("adminArea2");} catch (Exception e){adminArea2Type = ""; adminArea2 = "";}
		    					try {adminArea3Type = jsonElem.getString("adminArea3Type"); adminArea3 = jsonElem.getString("adminArea3");} catch (Exception e){adminArea3Type = ""; adminArea3 = "";}
		    					try {adminArea4Type = jsonElem.getString("adminArea4Type"); adminArea4 = jsonElem.getString("adminArea4");} catch (Exception e){adminArea4Type = ""; adminArea4 = "";}
		    					try {adminArea5Type = jsonElem.getString("adminArea5Type"); adminArea5 = jsonElem.getString("adminArea5");} catch (Exception e){adminArea5Type = ""; adminArea5 = "";}
		    					try {adminArea6Type = jsonElem.getString("adminArea6Type"); adminArea6 = jsonElem.getString("adminArea6");} catch (Exception e){adminArea6Type = ""; adminArea6 = "";}
		    					
		    					// The label joins each non-empty area from 1 to 6 as "type: name
		    					// ". For example, adminArea1Type "Country" with "US" and
		    					// adminArea5Type "City" with "Boston" give "Country: US City:
		    					// Boston ".
		    					String result = "";
		    					if (adminArea1.length() > 0)
		    						result += adminArea1Type + ": " + adminArea1 + " ";		    						
		    					if (adminArea2.length() > 0)
		    						result += adminArea2Type + ": " + adminArea2 + " ";
		    					if (adminArea3.length() > 0)
		    						result += adminArea3Type + ": " + adminArea3 + " ";
		    					if (adminArea4.length() > 0)
		    						result += adminArea4Type + ": " + adminArea4 + " ";
		    					if (adminArea5.length() > 0)
		    						result += adminArea5Type + ": " + adminArea5 + " ";
		    					if (adminArea6.length() > 0)
		    						result += adminArea6Type + ": " + adminArea6 + " ";
		    									        				
		    					// A missing latLng, lat or lng throws JSONException and ends the
		    					// whole search, not just this item.
		    					JSONObject jsonLatLon = jsonElem.getJSONObject("latLng");
		    					strLat = jsonLatLon.getString("lat");
		    					strLng = jsonLatLon.getString("lng");
		    					double lat = Double.parseDouble(strLat);
		    					double lng = Double.parseDouble(strLng);
		    					// Locations with coordinates out of range are dropped silently; a
		    					// latitude of 95, for example, is skipped. Kept items store the
		    					// original strings, not the parsed doubles.
		    					if (lat < -90 ||
		    						lat > 90 ||
		    						lng < -180 ||
		    						lng > 180)
		    					{
		    						continue;
		    					}
		    					
		    					ItemLocation item = new ItemLocation(result, strLng, strLat);
		    					found.add(item);
		    				 }	    				 		    				 		    			
						 } 
						 catch (JSONException e) 
						 { 
							 // Any JSON error throws away all locations collected so far.
							 showWarning(getString(R.string.some_troubles));
							 setVisibleProgress(false);
							 return;
						 }					
						// Queued on the UI thread ahead of the results below, so the spinner is
						// hidden before the list fills.
						setVisibleProgress(false);
						
						getActivity().runOnUiThread(new Runnable() {
				        	   @SuppressWarnings("deprecation")
							public void run() {
				        		   // The adapter list is changed only on the UI thread and is
				        		   // followed by a change notification.
				        		   itemListAdapter.list.addAll(found);
				        		   itemListAdapter.notifyDataSetChanged();
				        		   
				        		   EditText myEditText = dialog.findViewById(R.id.editTextCity);
		 					       // Hides the keyboard so the result list can be seen.
		 					       InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			 					   imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
				        	   }
				        });	
					}
				}
			}
		};
		runNewThread(runnable);
	}	
	
	/**
	 * Wraps the runnable in a new thread, starts it and returns it; startGeocode does not keep the
	 * returned thread.
	 */
	public static Thread runNewThread(final Runnable runnable) 
	{
		  Thread t = new Thread() 
		  {
		    @Override
		    public void run() 
		    {
		      runnable.run();
		    }
		  };
		  t.start();
		  return t;
	}
	
	/**
	 * Posts the alert to the UI thread so the worker can call it. The alert can be cancelled, and
	 * Ok simply closes it.
	 */
	protected void showWarning(final String message)
	{
		Runnable action = new Runnable() 
		{			 
					 @SuppressWarnings("deprecation")
		             public void run() 
					 {
						AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());

					    dlgAlert.setMessage(message);
					    dlgAlert.setTitle(message);
					    dlgAlert.setPositiveButton("Ok",
					        new DialogInterface.OnClickListener() 
					    	{
					            public void onClick(DialogInterface dialog, int which) 
					            {
					                dialog.dismiss();
					                return;
					            }
					    });
					    dlgAlert.setCancelable(true);
					    dlgAlert.create().show();					
					}
		};	 
		  
		getActivity().runOnUiThread(action);
	}	
    
    /**
     * Returns true when the active network is connected or connecting; no active network counts as
     * offline.
     */
    public boolean isOnline() 
    {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{		
		// Checks the position against the adapter count, so a click is ignored if the list has
		// changed.
		if (position >= 0 && position < itemListAdapter.getCount())
		{
			ItemLocation item = itemListAdapter.getItem(position);
			
			dialog.dismiss();
			
		    // Writes straight to the preferences file; commit saves synchronously, so UpdatePrefs
		    // reads the new values right after it.
		    SharedPreferences sharedPref = getActivity().getSharedPreferences("realweather_prefs", Context.MODE_PRIVATE);
		    SharedPreferences.Editor edit = sharedPref.edit();
		    edit.putString("prfCityName", item.name);
		    edit.putString("prfLongitute", item.longitude);
		    edit.putString("prfLatitude", item.latitude);
		    edit.commit();
		    UpdatePrefs();
		}
		
	}
	
    /**
     * Sets the summaries from the stored values. With nothing saved, the city shows the default
     * text from resources and the coordinates stay blank.
     */
    private void UpdatePrefs()
    {
    	SharedPreferences sharedPref = getActivity().getSharedPreferences("realweather_prefs", Context.MODE_PRIVATE);
    	String name = sharedPref.getString("prfCityName", getString(R.string.sel_city_pref));
    	String strLat = sharedPref.getString("prfLatitude", "");
    	String strLong = sharedPref.getString("prfLongitute", "");
        Preference prfCityName = findPreference("prfCityName");
        prfCityName.setSummary(name);
        
        EditTextPreference prfLatitude = (EditTextPreference) findPreference("prfLatitude");
        prfLatitude.setSummary(strLat);
        
        EditTextPreference prfLongitute = (EditTextPreference) findPreference("prfLongitute");
        prfLongitute.setSummary(strLong);
    }	
	
}
