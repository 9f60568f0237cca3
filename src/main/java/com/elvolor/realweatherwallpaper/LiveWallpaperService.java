/*
 * Runs an AndEngine live wallpaper that shows a full-screen background photo with two weather text
 * panels over it. The engine lifecycle sets up the camera in onCreateEngineOptions and loads
 * texture atlases in onCreateResources. onCreateScene then creates the scene and a per-frame
 * update handler, and onPopulateScene builds the sprites and panels. onSurfaceChanged rebuilds
 * them when the pixel size changes. Other code picks a background through _setNextBkg, and the
 * handler swaps the texture on a later update; preference changes refresh both panels, and a quick
 * double tap opens Prefs.
 */
package com.elvolor.realweatherwallpaper;

import Utils.weather.Weather;
import Utils.weather.WeatherText;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.IOException;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.FPSLogger;
import org.andengine.extension.ui.livewallpaper.BaseLiveWallpaperService;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.IGameInterface;
import org.andengine.util.adt.color.Color;
import org.andengine.utils.MScene;
import org.andengine.utils.SpriteDither;

public class LiveWallpaperService extends BaseLiveWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Name of the private preferences file opened in AtlasesLoad; the same SharedPreferences
	 * object is handed to Weather.
	 */
	public static final String PREFS_NAME = "realweather_prefs";
	private SharedPreferences mPrefs;

	Font font;
	
	//background graphics:
	BitmapTextureAtlas atlasBkg;  
	ITextureRegion regionBkg;
	SpriteDither spriteBkg;
	//icon images:
	BitmapTextureAtlas atlasIcons;  
	ITiledTextureRegion regionIcons;

	/**
	 * Index into bmpNames of the image now loaded; the update handler compares it with nextBkg and
	 * reloads when they differ.
	 */
	int curBkg = 0;
	int nextBkg = 0;
	/**
	 * Indexed by curBkg and nextBkg, so valid indices are 0 to 9; the last two entries load the
	 * same image.
	 */
	final String[] bmpNames = {"sun.jpg", "normal.jpg", "morning.jpg", "evening.jpg",
			"rain.jpg", "thunder.jpg", "winter.jpg", "mist.jpg", "night.jpg", "night.jpg",};	
	
	Weather weather;
	WeatherText weatherLeftToday;
	WeatherText weatherRightTomorrow;
	
	private Camera mCamera; 
    public MScene mScene;
    
    boolean prfUseMetricSystem = true;
    
    long lastOptionsRead = -1;
    
    //old width of background image - it does not matter too much: camera resolution will be 1024 
    //(so, it depends only on aspect ratio, not exact width and height)
    final float WIDTH = 1024; 
	int realScreenWidth=0; // - in pixels
	int realScreenHeight=0; // - in pixels
	
	/**
	 * Camera size in world units: the longer side is WIDTH and the other keeps the screen's aspect
	 * ratio.
	 */
	public float newScreenWidth=0;
	public float newScreenHeight=0;
	
	/**
	 * Time in ms of the last ACTION_UP that did not complete a double tap; -1 until the first tap.
	 */
	long lastTouch=-1;

	
	   @Override
	   public void _onTouch(MotionEvent event)
	   {		   
		   if(event!=null)
		   {
			    if(event.getAction() == MotionEvent.ACTION_UP)
			    {
			    	//determine double tap:
			    	long curTime = System.currentTimeMillis(); //ms
			    	// A release 2 to 199 ms after the stored one counts as a double tap, e.g.
			    	// releases at 1000 and 1150 give 150 and open Prefs, while a gap of 300 only
			    	// stores the new time; lastTouch is left unchanged when a double tap fires.
			    	if( (curTime - lastTouch > 1) && (curTime - lastTouch < 200) && mPrefs!=null)
			    	{ 		 
			    		if(mPrefs.getBoolean("prfDoubleTap", true)==true)
			    		{
					    	Intent mainActivity = new Intent(Intent.ACTION_MAIN);
					    	mainActivity.setClass(this.getApplicationContext(), Prefs.class);
					    	// NEW_TASK is needed because the activity is started from the
					    	// application context of a service rather than from an activity.
					    	mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	getApplicationContext().startActivity(mainActivity);
			    		}
			    	}
			    	else
			    	{
			    		lastTouch = curTime;
			    	}			    	
			    }
		   
			   
			   // Every event, tap or not, is still passed on to the base class.
			   super._onTouch(event);
		   }
	   }
		    
	
	
	
	/**
	 * Fills realScreenWidth and realScreenHeight from the default display's metrics; both
	 * lifecycle callers run it before deriving the camera size.
	 */
	void getScreenWidthHeight()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(metrics);
		
				
		realScreenWidth = metrics.widthPixels;
		realScreenHeight = metrics.heightPixels;
	}
	
	
	//loads all resources, used for whole scene:
	//parameter: freeResources - true: free resources (if it is restarted scene)
    void LoadResources(boolean freeResources)
    { 
    	// Needs mScene and the regions from AtlasesLoad to exist; with true it first clears the
    	// entities of the previous layout before building new ones.
    	if(freeResources) mScene._freeEntities();
    	
    	// The font and the Weather object are created once and reused across surface changes; only
    	// the sprite and the panels are rebuilt.
    	if(font==null)
		{				
			font = FontFactory.createFromAsset(mEngine.getFontManager(), mEngine.getTextureManager(), 256, 128, getAssets(), "font.ttf", 30.0f, true, Color.WHITE_ABGR_PACKED_INT);
	    	font.load();
		}	
    	
    	float bgWidth, bgHeight;
    	// The background is a square 7% larger than the longer camera side, centred on the camera,
    	// so it covers the view in either orientation; e.g. a 576x1024 camera gives a 1095.68
    	// square centred at (288, 512).
    	if(newScreenWidth > newScreenHeight)
    	{
    		bgWidth = 1.07f * newScreenWidth;
    		bgHeight = bgWidth;
    	}
    	else
    	{
    		bgHeight = 1.07f * newScreenHeight;
    		bgWidth = bgHeight;
    	}
    	
    	// - dither is used to reduce posterization of the images/textures
		spriteBkg = new SpriteDither(newScreenWidth*0.5f, newScreenHeight*0.5f, bgWidth, bgHeight, regionBkg, this.getVertexBufferObjectManager());
        spriteBkg.setZIndex(1);
        mScene.attachChild(spriteBkg);
        
        if(weather==null)
        {
        	weather = new Weather(this.getApplicationContext(), 2, mPrefs);
        }
        
        // Panels built with 0 and 1 share the font, icon tiles and Weather object; z-index 20
        // keeps them above the background at 1.
        weatherLeftToday = new WeatherText(0, font, this, weather, regionIcons, this.getVertexBufferObjectManager());  
        weatherLeftToday.setZIndex(20);

        weatherRightTomorrow = new WeatherText(1, font, this, weather, regionIcons, this.getVertexBufferObjectManager());
        weatherRightTomorrow.setZIndex(20);
        
        mScene.sortChildren(); 
    }

    
    /**
     * Opens preferences and registers the change listener only on the first call, then creates
     * both texture atlases; with true it also unloads the previous atlases first.
     */
    void AtlasesLoad(boolean freeResources)
    {
    	if(mPrefs==null)
		{
			mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
		}

    	//free old resources if requested:
    	if(freeResources)
    	{
    		mScene._freeEntities();

    		if(atlasBkg!=null)
    		{
    			atlasBkg.unload();
    			atlasBkg.clearTextureAtlasSources();
    			atlasBkg = null;
    		}
    		if(atlasIcons!=null)
    		{
    			atlasIcons.unload();
    			atlasIcons.clearTextureAtlasSources();
    			atlasIcons = null;
    		}
    	}
    	
    	// The atlas below always starts with bmpNames[0]; if nextBkg already differs, the update
    	// handler swaps to that image on a later update.
    	curBkg = 0;
    	
		//Background image:		
	    atlasBkg = new BitmapTextureAtlas(this.getTextureManager(), 1200, 1200, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    regionBkg = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasBkg, this, bmpNames[curBkg], 0, 0);    	    
	    atlasBkg.load();

		//icons:		
		atlasIcons = new BitmapTextureAtlas(this.getTextureManager(), 700, 70, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The icon image is split into 10 columns and 1 row, giving the tiles the weather panels
		// draw from.
		regionIcons = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlasIcons, this, "w_ico.png", 0, 0, 10, 1);
		atlasIcons.load();
    }
    
	
    @Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback)
	{
		getScreenWidthHeight();
        
        AtlasesLoad(false);
				        
        pOnCreateResourcesCallback.onCreateResourcesFinished();        
	}
	
	
	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) 
	{
		// FPSLogger is subclassed with reset and onUpdate overridden without super calls, so it
		// serves only as a hook run on every engine update.
		mEngine.registerUpdateHandler(new FPSLogger() {
			@Override
			public void reset() {				
			}
			@Override
			public void onUpdate(float pSecondsElapsed) {
				//swap the background when a different one was requested:
				if(nextBkg != curBkg)
				{
					// The old sprite and atlas are released before curBkg moves, so only one
					// background texture is loaded at a time; the new sprite repeats the sizing
					// used in LoadResources.
					spriteBkg.detachSelf();
					spriteBkg.dispose();
			    	if(atlasBkg!=null)
			    	{
			    		atlasBkg.unload();
			    		atlasBkg.clearTextureAtlasSources();
			    		atlasBkg = null;
			    	}

			    	curBkg = nextBkg;
			    	atlasBkg = new BitmapTextureAtlas(getTextureManager(), 1200, 1200, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
					regionBkg = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlasBkg, LiveWallpaperService.this, bmpNames[curBkg], 0, 0);
					atlasBkg.load();

		        	float bgWidth, bgHeight;
		        	if(newScreenWidth > newScreenHeight)
		        	{
		        		bgWidth = 1.07f * newScreenWidth;
		        		bgHeight = bgWidth;
		        	}
		        	else
		        	{
		        		bgHeight = 1.07f * newScreenHeight;
		        		bgWidth = bgHeight;
		        	}

			    	
			    	spriteBkg = new SpriteDither(newScreenWidth*0.5f, newScreenHeight*0.5f, bgWidth, bgHeight, 
			    			regionBkg, LiveWallpaperService.this.getVertexBufferObjectManager());
			    	spriteBkg.setZIndex(1);
					mScene.attachChild(spriteBkg);
					
					mScene.sortChildren(); 
				}
			}
		});

		// The handler only touches mScene and spriteBkg once nextBkg differs from curBkg, and both
		// start at 0.
		mScene = new MScene();
		
		pOnCreateSceneCallback.onCreateSceneFinished(this.mScene);		
	}
	
	
	
	@Override
	public EngineOptions onCreateEngineOptions() {
		
		getScreenWidthHeight();

		// The longer screen side maps to WIDTH world units: 1080x1920 gives 576x1024 and 1920x1080
		// gives 1024x576, so the camera size depends only on the aspect ratio.
		if(realScreenHeight > realScreenWidth)
		{
			newScreenWidth = realScreenWidth * WIDTH/realScreenHeight;
			newScreenHeight = WIDTH;
		}
		else
		{
			newScreenWidth = WIDTH;
			newScreenHeight =  realScreenHeight * WIDTH/realScreenWidth;			
		}
		
		mCamera = new Camera(0, 0, newScreenWidth, newScreenHeight); 
		mCamera.setCenter(newScreenWidth/2, newScreenHeight/2);
		mCamera.setResizeOnSurfaceSizeChanged(true);
		EngineOptions options = new EngineOptions(
				true, ScreenOrientation.PORTRAIT_FIXED,
				new FillResolutionPolicy(),
				this.mCamera);
		
		return options;
	}



	
	@Override
	public void onSurfaceChanged(GLState pGLState, final int pWidth, final int pHeight) {
		// Rebuilds only when the pixel size differs from the stored one, using the same mapping as
		// onCreateEngineOptions; the camera surface and centre are updated on every call.
		if((realScreenWidth!=pWidth) || (realScreenHeight != pHeight))
		{
			realScreenWidth = pWidth;
			realScreenHeight = pHeight;
			
			if(realScreenHeight > realScreenWidth)
			{
				newScreenWidth = realScreenWidth * WIDTH/realScreenHeight;
				newScreenHeight = WIDTH;
			}
			else
			{
				newScreenWidth = WIDTH;
				newScreenHeight =  realScreenHeight * WIDTH/realScreenWidth;			
			}
			
			LoadResources(true);
		}
		
		mCamera.setSurfaceSize(0,0,realScreenWidth, realScreenHeight);
		mCamera.setCenter(newScreenWidth/2, newScreenHeight/2);
		
		super.onSurfaceChanged(pGLState, pWidth, pHeight);
	}



	@Override
	public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws IOException 
	{
		// Runs after onCreateScene, so mScene exists when the sprite and panels are attached.
		LoadResources(false);
		
		pOnPopulateSceneCallback.onPopulateSceneFinished();	
	}
	
	
	//read preferences values

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) 
	{		
		// Reads the unit setting on any key change; the panels are null-checked because the
		// listener is registered in AtlasesLoad before LoadResources creates them.
		prfUseMetricSystem = mPrefs.getBoolean("prfUseMetricSystem", true);
		
		if(weatherLeftToday!=null) weatherLeftToday._updateNow();
		if(weatherRightTomorrow!=null) weatherRightTomorrow._updateNow();
	}
	
	
	public void _setNextBkg(int iconTileNumber)
	{
		// Only records the index and the update handler does the swap; the value indexes bmpNames,
		// so it must stay within 0 to 9.
		nextBkg = iconTileNumber;
	}

}
