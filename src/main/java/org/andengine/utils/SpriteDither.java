/*
 * Draws a sprite with OpenGL dithering switched on around its own draw. preDraw enables dithering
 * after the usual set-up, and postDraw disables it before the usual tear-down, so entities drawn
 * after it are not dithered.
 */
package org.andengine.utils;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A sprite drawn with dithering on, to reduce posterization of large gradient images.
 */
public class SpriteDither extends Sprite {

	public SpriteDither(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
	}

	@Override
	protected void preDraw(GLState pGLState, Camera pCamera)
	{
		super.preDraw(pGLState, pCamera);
		pGLState.enableDither();
	}

	@Override
	protected void postDraw(GLState pGLState, Camera pCamera)
	{
		pGLState.disableDither();
		super.postDraw(pGLState, pCamera);
	}
}
