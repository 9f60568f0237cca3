// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.opengl.font;

public class Font {

	private final float mSize;

	public Font(float pSize) {
		mSize = pSize;
	}

	/**
	 * Returns the size; AndEngine takes line height from the typeface.
	 */
	public float getLineHeight() {
		return mSize;
	}

	public void load() {
	}
}
