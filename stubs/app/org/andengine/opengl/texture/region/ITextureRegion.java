// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {

	float getWidth();

	float getHeight();
}
