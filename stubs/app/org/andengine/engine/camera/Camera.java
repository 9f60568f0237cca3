// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.engine.camera;

/** Nothing is drawn, so the camera only takes its settings. */
public class Camera {

	/**
	 * Drops every setting; AndEngine's camera keeps and uses them.
	 */
	public Camera(float pX, float pY, float pWidth, float pHeight) {
	}

	public void setCenter(float pCenterX, float pCenterY) {
	}

	public void setResizeOnSurfaceSizeChanged(boolean pResizeOnSurfaceSizeChanged) {
	}

	public void setSurfaceSize(int pSurfaceX, int pSurfaceY, int pSurfaceWidth, int pSurfaceHeight) {
	}
}
