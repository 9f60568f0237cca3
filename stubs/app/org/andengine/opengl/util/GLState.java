// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.opengl.util;

/** Holds the switches that entities turn on and off around their drawing; there is no GL. */
public class GLState {

	private boolean mDither;

	public void enableDither() {
		mDither = true;
	}

	public void disableDither() {
		mDither = false;
	}
}
