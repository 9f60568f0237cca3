/*
 * Holds one forecast day as display-ready strings plus an icon tile index; fields start empty or
 * zero, so readers see blank values before any data arrives.
 */
package Utils.weather;

//-----------------------------------------------------------------------------
public class OneDayProps
{
	public String description = "";
	/**
	 * Zero until a forecast sets it from the icon code.
	 */
	public int iconTileNumber = 0; //a TiledSprite tile
	public String iconTileName = ""; //an icon name
	public String pressure = "";
	public String humidity = "";
	public String windSpeed = "";
	public String tempMorning = "";		
	public String tempDay = "";				
	public String tempEvening = "";
	public String tempNight = "";
}
//-----------------------------------------------------------------------------
