package Utils.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvolor.realweatherwallpaper.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//-----------------------------------------------------------------------------
/*
 * Get Internet weather from openweathermap.org
 * 
 * 1. Set location options (checkNullOptions() takes them from the network location)
 * 2. On a 5-seconds timer call tryUpdateWeather()
 * 3. Get weather parameters by getDayProp()
 * 4. Display its
 */
public class Weather 
{	
	/**
	 * One entry per requested day, allocated once; updates overwrite fields in place, so readers
	 * may see a half-filled day while a load runs.
	 */
	private OneDayProps[] dayProps;		// weather results
	
	String strLat;						// current latitude/longitute
	String strLong;
	
	/**
	 * Set only on the loader thread and read from the render thread without synchronization; two
	 * close calls can both start a load.
	 */
	boolean isUpdating = false;			// is update already started?
	boolean useMetricSystem = true;		// use °C or °F?
	
	public long lastUpdate  = 0;		// last update timer by System.currentTimeMillis()
	public boolean isWeatherReady = false;	// result data is ready?
	
	public boolean isError = false;				// is an error present?
	public String strError = "";				// error description
	
	String strLastLat= "";								// last latitude/longitute
	String strLastLong = "";							//   for determining changes
	Context mContext;
	SharedPreferences mPrefs;
	int daysCount;
	
	//------------------------------------------------------------------
	/* Constructor */
    public Weather(Context context, int _daysCount, SharedPreferences _mPrefs) 
    {    	
    	// init
    	mContext = context;
    	mPrefs = _mPrefs;
    	daysCount = _daysCount;
    	// Length equals the cnt sent to the server, so the parse loop never writes past it even if
    	// more days come back.
    	dayProps = new OneDayProps[daysCount];    	    	
    	for (int i=0; i<daysCount; i++)
    		dayProps[i] = new OneDayProps();
    	
    	// try to update weather
    	isWeatherReady = false;
    	// Runs on the constructing thread; with bad location or no network it only sets isError
    	// and returns.
    	tryUpdateWeather();
    }
    
	//------------------------------------------------------------------
    public static void checkNullOptions(Context context)
    {
    	try
    	{
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	    	
	    	// Only the network provider's cached fix is used; no fix is requested, so a device
	    	// with none leaves preferences untouched.
	    	Location currentGeoLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);	    	
			if (currentGeoLocation != null)
			{								
				SharedPreferences mPrefs = context.getSharedPreferences("realweather_prefs", Context.MODE_PRIVATE);
				
				String strLat = mPrefs.getString("prfLatitude", "");
				String strLong = mPrefs.getString("prfLongitute", "");
				
								
				// Preferences are filled only when both are empty, so a location the user already
				// chose is never overwritten.
				if (strLat.length()==0 && strLong.length()==0)
				{
					SharedPreferences.Editor editor = mPrefs.edit();			    				
    				editor.putString("prfLatitude", Double.toString(currentGeoLocation.getLatitude()) );
    				editor.putString("prfLongitute", Double.toString(currentGeoLocation.getLongitude()) );
    				// commit() writes synchronously, so the values are on disk before the next
    				// tryUpdateWeather() reads them.
    				editor.commit();
				}						
			}
    	}
    	catch (Exception ex)
    	{}
    }
    
    /* Return the weather of one day (index below the constructor second argument)
     * Returns NULL if the index is out of range
     */
    public OneDayProps getDayProp(int i)
    {
    	// Out-of-range index gives null; callers that dereference the result must pass an index
    	// below daysCount.
    	if (i<0 || i>=dayProps.length)
    		return null;
    	else
    		return dayProps[i];
    }
   
	//------------------------------------------------------------------
    /* 
     * Try to update internet weather:
     * 1. if backround-updating thread not exists
     * 2. check time (>1 hour from the last update)
     * 3. check geolocation
     * 4. check internet connection
     *  If all is ok, then update weather information
     */    
    public void tryUpdateWeather() 
    {    	
    	// Prevents a second loader thread while one is running.
    	if (isUpdating)
    		return;
    	
    	boolean needUpdate = false;
    	
    	// Reloaded on every call so a preference change is seen on the next timer tick.
    	strLat = mPrefs.getString("prfLatitude", "");
    	strLong = mPrefs.getString("prfLongitute", "");      
    	useMetricSystem = mPrefs.getBoolean("prfUseMetricSystem", true); 
    	   	
		//--- check location options
		if (!checkLatLong())
		{
	   		// A bad location stops here before the time check, so the error persists until the
	   		// preferences are fixed.
	   		isError = true;
	   		strError = mContext.getString(R.string.sel_city_pref);
	   		return;
		}
		
		// check last update time (1 hour = 3600000)
		if (System.currentTimeMillis() - lastUpdate > 3600000)
			needUpdate  = true;
		
		// if latitude/longitude were changed - update immediately
		if (strLat.equals(strLastLat)==false || strLong.equals(strLastLong)==false)
			needUpdate = true;

		// if no need to update
		if (needUpdate == false)
			return;
		
		// check internet connection
		if (isOnline() == false)
		{
			isError = true;
			strError = mContext.getString(R.string.no_internet);
			return;
		}
		
		//--- get a weather
		getWeather();
    }
    
	//------------------------------------------------------------------
    /* Check the location data */
    private boolean checkLatLong()
    { 
     	if (strLat.length()==0 || strLong.length()==0)
	    {
	    	return false;
	    }
	
	    // try to convert and check ranges
	    Double dLat = 0.0, dLong = 0.0;
	    
	    try
	    {
	    	dLat = Double.parseDouble(strLat);
	    	dLong = Double.parseDouble(strLong);
	    }
	    catch(Exception ex)
	    {
	    	return false;
	    }
	    
	    if (dLat < -90 || dLat > +90)
	    	return false;
	    
	    if (dLong < -180 || dLong > +180)
	    	return false;
	    
	    return true;
    }
    
    //------------------------------------------------------------------
    /* Run a new thread for a weather loading */
    private void getWeather()
    {
    	Runnable runnable = new Runnable()
    	{
    		@Override
    	    public void run() 
    		{
    			isUpdating  = true;
    			isWeatherReady = false;
    	    	
    			// get a weather
    	    	try 
    	    	{
    				getOpenWeather();
    				isUpdating  = false;
    				lastUpdate = System.currentTimeMillis();
    				isWeatherReady = true;
    				isError = false; 
    				
    				// Saved only after success, so a failed load is retried on the next tick
    				// rather than waiting an hour.
    				strLastLat = strLat;
    				strLastLong = strLong;
    	    	}
    	    	catch (Exception e) 
    			{
    	    		isError = true;
    				// getMessage() can be null, leaving strError null for the display.
    				if (e!=null)
    					strError = e.getMessage();
    				else
    					strError = "Error!";
				}									
    		}
    	};
    	
    	runNewThread(runnable);
    }
    
    //------------------------------------------------------------------
    void getOpenWeather() throws JSONException    
    {
    	String requestUrl; 
    	     	    	
    	// request url    	
    	requestUrl = "http://api.openweathermap.org/data/2.5/forecast/daily?lat="; 
        requestUrl += strLat;
        requestUrl += "&lon=";
        requestUrl += strLong;
        
        // count of weather data
        requestUrl += "&cnt=";
        requestUrl += Integer.toString(daysCount); 
       
        // units changes only the numbers; the fields parsed below are the same for both.
        requestUrl += "&mode=json&appid=YOUR_OPENWEATHERMAP_APP_ID";
    	
        if (useMetricSystem)
        	requestUrl += "&units=metric";
        else
        	requestUrl += "&units=imperial";
        
        JSONObject json = getJSONfromURL(requestUrl);
        
        // Network or parse failure returns without throwing, so the caller still marks the weather
        // ready with the previous values.
        if (json == null)
        	return;
        
        // ------- 
        JSONArray jsonArrDays = json.getJSONArray("list"); 
        
        for (int i=0; i<jsonArrDays.length() && i<dayProps.length; i++)
        {
        	JSONObject jsonElem = jsonArrDays.getJSONObject(i);          
                    	
        	// Truncates toward zero: 1013.7 becomes "1013", -2.8 becomes "-2".
        	dayProps[i].pressure = Integer.toString((int)jsonElem.getDouble("pressure"));
        	dayProps[i].humidity = jsonElem.getString("humidity");
        	dayProps[i].windSpeed = jsonElem.getString("speed");
        			
        	// Temperture
        	JSONObject jsonTemp = jsonElem.getJSONObject("temp");
        	dayProps[i].tempMorning = Integer.toString((int)jsonTemp.getDouble("morn"));
        	dayProps[i].tempDay = Integer.toString((int)jsonTemp.getDouble("day"));
        	dayProps[i].tempEvening = Integer.toString((int)jsonTemp.getDouble("eve"));
        	dayProps[i].tempNight = Integer.toString((int)jsonTemp.getDouble("night"));
        	
        	// weather icon
        	JSONObject jsonWeather = jsonElem.getJSONArray("weather").getJSONObject(0);
        	dayProps[i].description = jsonWeather.getString("description");
        	dayProps[i].iconTileName = jsonWeather.getString("icon");
        	
        	// Unknown icon codes fall back to tile 0.
        	dayProps[i].iconTileNumber = 0;
        	//if icon = 01n -> tile 8, 02n -> tile 9
        	if (dayProps[i].iconTileName.equals("01d"))	dayProps[i].iconTileNumber = 0;	// clear sky
        	if (dayProps[i].iconTileName.equals("01n"))	dayProps[i].iconTileNumber = 8;	// clear sky night 
        	if (dayProps[i].iconTileName.equals("02d"))	dayProps[i].iconTileNumber = 1; // few clouds
        	if (dayProps[i].iconTileName.equals("02n"))	dayProps[i].iconTileNumber = 9; // few clouds night
        	if (dayProps[i].iconTileName.equals("03d"))	dayProps[i].iconTileNumber = 2; // scattered clouds		
        	if (dayProps[i].iconTileName.equals("03n"))	dayProps[i].iconTileNumber = 2; // scattered clouds		
        	if (dayProps[i].iconTileName.equals("04d"))	dayProps[i].iconTileNumber = 3; // broken clouds		
        	if (dayProps[i].iconTileName.equals("04n"))	dayProps[i].iconTileNumber = 3; // broken clouds		
        	if (dayProps[i].iconTileName.equals("09d"))	dayProps[i].iconTileNumber = 4; // shower rain		
        	if (dayProps[i].iconTileName.equals("09n"))	dayProps[i].iconTileNumber = 4; // shower rain		
        	if (dayProps[i].iconTileName.equals("10d"))	dayProps[i].iconTileNumber = 4; // rain		
        	if (dayProps[i].iconTileName.equals("10n"))	dayProps[i].iconTileNumber = 4; // rain		
        	if (dayProps[i].iconTileName.equals("11d"))	dayProps[i].iconTileNumber = 5; // thunderstorm		
        	if (dayProps[i].iconTileName.equals("11n"))	dayProps[i].iconTileNumber = 5; // thunderstorm		
        	if (dayProps[i].iconTileName.equals("13d"))	dayProps[i].iconTileNumber = 6; // snow		
        	if (dayProps[i].iconTileName.equals("13n"))	dayProps[i].iconTileNumber = 6; // snow		
        	if (dayProps[i].iconTileName.equals("50d"))	dayProps[i].iconTileNumber = 7; // mist		
        	if (dayProps[i].iconTileName.equals("50n"))	dayProps[i].iconTileNumber = 7; // mist		
        }        
    }
    
    //------------------------------------------------------------------
    public static JSONObject getJSONfromURL(String url){
    	 	 
		InputStream is = null;
		String result = "";
		JSONObject jObject = null;
		
		// http post
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch(Exception e)
		{
    		return null;
		}		
		
		try{
			// Decoded as ISO-8859-1, so non-ASCII text such as a localized description is not
			// decoded as UTF-8.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				// Line breaks are restored because readLine() strips them; JSON ignores them.
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		}
		catch(Exception e){
			return null;
		}
	 
		// try parse the string to a JSON object
		try{
				jObject = new JSONObject(result);				
		}
		catch(JSONException e){
			return null;
		}
	 
		return jObject;
    }
    
    //------------------------------------------------------------------
    // this method is static(!)
    public static Thread runNewThread(Runnable runnable)
    {
    	Thread t = new Thread()
    	{
    		@Override
    		public void run() 
    		{
    	    	// Plain unnamed thread with no pool; each load creates a new one.
    	    	runnable.run();
    	    }
    	};       	
    	t.start();
    	return t;
    }
    	
    //------------------------------------------------------------------
    public boolean isOnline() 
    {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// Counts a connecting network as online, so the request may still fail and land in the
		// loader's catch.
		return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
}
//-----------------------------------------------------------------------------
