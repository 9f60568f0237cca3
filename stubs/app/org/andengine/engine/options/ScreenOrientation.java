// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.engine.options;

public enum ScreenOrientation {
	/**
	 * Only PORTRAIT_FIXED; AndEngine defines more orientations.
	 */
	PORTRAIT_FIXED
}
