/*
 * Shows one forecast day as an icon sprite next to a text block, both attached to the wallpaper
 * scene and reading a shared Weather object. Every 5 seconds of frame time, onManagedUpdate checks
 * the Weather flags. On error it shows the message. When data is ready it builds a multi-line
 * summary and picks the icon tile, and for day 0 also the background. Otherwise it shows a loading
 * message. Each refresh also calls tryUpdateWeather, so this display loop is what drives network
 * updates. After the text changes, the sprite is moved relative to the text's new size.
 */
package Utils.weather;

import com.elvolor.realweatherwallpaper.LiveWallpaperService;
import com.elvolor.realweatherwallpaper.R;

import java.util.Calendar;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class WeatherText extends TiledSprite {
	
	Weather weather;
	private LiveWallpaperService lwp;	
	int dayNumber;
	
	Text text = null;
	Calendar calLastUpdate = null;
	
	/**
	 * The sprite sits half the text width left of the text and 0.6 of its height lower; text at
	 * (200,300) sized 100x80 puts the sprite at (150,348).
	 */
	final float xKoef = 0.5f, yKoef = 0.6f;
	/**
	 * Starting above 5 makes the first frame refresh at once.
	 */
	float notUpdateTime = 100; // sec
	
	public WeatherText(int _dayNumber,
			Font font,
			LiveWallpaperService _lwp,
			Weather _weather,
			
			ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) 
	{
		super(0, 0, pTiledTextureRegion, pVertexBufferObjectManager);
		    	
		// connect data
		weather = _weather;
		lwp = _lwp;
		dayNumber = _dayNumber;
		
		// attach self to scene
    	lwp.mScene.attachChild(this);
    	
		// calc position
		float textX = 0, textY = 0;
		
		// by x axis position depend on the day number
		if (dayNumber == 0)
			textX = lwp.newScreenWidth * 0.26f;
		else
			textX = lwp.newScreenWidth * 0.75f;
		
		// on y axis depend one orientation
		if (lwp.newScreenHeight > lwp.newScreenWidth) // portrait
			textY = lwp.newScreenHeight * 0.7f;
		else
			textY = lwp.newScreenHeight * 0.5f;
		
		// create a text and holder		
		CharSequence str = this.getString256();		
		// The Text is built from a 256-character string so it can later hold summaries up to that
		// length.
		text = new Text(0, 0, font, str, pVertexBufferObjectManager); 
		lwp.mScene.attachChild(text);
		
		// set writing options
		text.setLeading(12);
		text.setPosition(textX, textY); 
		// The placeholder is swapped for one character right away, so the first sprite position
		// comes from a tiny text.
		text.setText("x");
		text.setUserData("x");
		text.setColor(0, 0.3f, 0);
		
		// set holder position
		this.setPosition(text.getX() - text.getWidth()*xKoef, 
		   	text.getY() + text.getHeight()*yKoef);		
	}
	
	/* override self setZIndex to set an indexes the same as text */
	@Override
	public void setZIndex(int pZIndex)
	{
		// Text is null after detachSelf, and then only the sprite's index changes.
		if (text != null)
			text.setZIndex(pZIndex);
		
		super.setZIndex(pZIndex);
	}
	
	/* periodically refresh the weather text and icon */
    @Override
    protected void onManagedUpdate(float pSecondsElapsed) 
    { 
       super.onManagedUpdate(pSecondsElapsed);
       
    	if (text == null)
    		return;
    	
      	notUpdateTime += pSecondsElapsed;
       	
        // if 5 seconds from the last update => update a weather
       	if (notUpdateTime < 5)
       		return;
       	
       	notUpdateTime = 0;
       	
    	if (weather.isError)
    	{
    		// Only a lost connection with data shown before may keep the old text; any other error
    		// replaces it.
    		if (lwp.getString(R.string.no_internet).equals( weather.strError) == true
    				&& calLastUpdate!=null)
    		{
    			// Old data stays on screen only while the calendar date matches the last
    			// successful display.
    			Calendar curCal = Calendar.getInstance();
    			
    			// the shown weather is still of today: keep it
    			if (curCal.get(Calendar.YEAR)     == calLastUpdate.get(Calendar.YEAR)
 	     			 && curCal.get(Calendar.MONTH)    == calLastUpdate.get(Calendar.MONTH)
 					 && curCal.get(Calendar.DAY_OF_MONTH)  == calLastUpdate.get(Calendar.DAY_OF_MONTH))
    			{
    				weather.tryUpdateWeather();
    			}
    			else
    			{
    				text.setText(weather.strError);
				
    				weather.tryUpdateWeather();
    			}
    		}
    		else
    		{    		
    			text.setText(weather.strError);
    			
    			// update holder position
    			this.setPosition(text.getX() - text.getWidth()*xKoef, 
			       	text.getY() + text.getHeight()*yKoef);				
			
    			weather.tryUpdateWeather();
    		}
    	}
    	else 
	    	if (weather.isUpdating == false && weather.isWeatherReady == true)
	    	{    		
	    		// dayNumber must be below the day count given to Weather.
	    		OneDayProps day = weather.getDayProp(dayNumber);   	
	    		
	    		// weather icon tile
	    		this.setCurrentTileIndex(day.iconTileNumber);
	    		
	    		// Only today's icon selects the wallpaper background.
	    		if (dayNumber == 0) // only for today icon
	    			lwp._setNextBkg(day.iconTileNumber);
	    		
	    		// go to day new line
	    		String strText = "";
	    		
	    		if (dayNumber == 0)
	    			strText += (lwp.getString(R.string.today)) + "\n";
	    		
	    		if (dayNumber == 1)
	    			strText += (lwp.getString(R.string.tomorrow)) + "\n";
	    		
	    		// description and temperature
	    		strText += day.description + "\n";
	    		strText += (lwp.getString(R.string.temperature)) + "\n";
				strText += (lwp.getString(R.string.temp_morning)) + " " + day.tempMorning + "\n"; 
				strText += (lwp.getString(R.string.temp_day)) + " " + day.tempDay + "\n"; 
				strText += (lwp.getString(R.string.temp_evening)) + " " + day.tempEvening + "\n"; 
				strText += (lwp.getString(R.string.temp_night)) + " " + day.tempNight + "\n"; 
				
				// other params
				strText += (lwp.getString(R.string.humidity)) + " " + day.humidity + "\n";
				strText += (lwp.getString(R.string.pressure)) + " " + day.pressure + "\n";
				strText += (lwp.getString(R.string.wind_speed)) + " " + day.windSpeed + "\n";
				
				// Trimming keeps the text within the 256-character capacity.
				if (strText.length() > 256)
					strText = strText.substring(0, 255);
				
				text.setText(strText);
				
				this.setPosition(text.getX() - text.getWidth()*xKoef, 
			       	text.getY() + text.getHeight()*yKoef);				
		
				// Recorded for the same-day check on later connection errors.
				calLastUpdate = Calendar.getInstance();	
				
				// tryUpdateWeather itself skips the request unless an hour has passed or the
				// location changed.
				weather.tryUpdateWeather();
				
	    	}
	    	else 
	    	{  
	    		text.setText(lwp.getString(R.string.getting_weather)); 
	    		
	    		this.setPosition(text.getX() - text.getWidth()*xKoef, 
			       	text.getY() + text.getHeight()*yKoef);				
		
	    	}
    }
        
	@Override
	public boolean detachSelf()
	{
		// Nulling text makes onManagedUpdate return early from then on.
		if (text!=null)
		{
			text.detachSelf();
			text = null;
		}
		
		return super.detachSelf();
	}
  
    private CharSequence getString256()
    {
    	// Doubling 8 gives 16, 32, 64, 128 and then exactly 256 characters.
    	String str = "xxxxxxxx";
    	
    	while (str.length()<256)
    		str += str;
    	
    	return str;
    }
    
    public void _updateNow()
    {
    	// Forces a refresh on the next frame, as at start.
    	notUpdateTime = 100;
    }
    
}
