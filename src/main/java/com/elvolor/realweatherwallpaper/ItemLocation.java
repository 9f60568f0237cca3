package com.elvolor.realweatherwallpaper;

/**
 * One geocoding match: the label shown in the city list and the coordinates as the geocoder
 * wrote them.
 */
public class ItemLocation {

	public String name;
	/**
	 * Coordinates stay strings, so the geocoder's digits pass on unchanged.
	 */
	public String longitude;
	public String latitude;

	public ItemLocation(String _name, String _longitude, String _latitude)
	{
		name = _name;
		longitude = _longitude;
		latitude = _latitude;
	}
}
