// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;

/** Position (x, y is the centre), size, z-index, colour, user data and children. */
public class Entity {

	protected float mX, mY, mWidth, mHeight;
	private int mZIndex;
	private float mRed = 1, mGreen = 1, mBlue = 1;
	private Object mUserData;
	private Entity mParent;
	private final ArrayList<Entity> mChildren = new ArrayList<Entity>();

	public Entity(float pX, float pY, float pWidth, float pHeight) {
		mX = pX;
		mY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public int getZIndex() {
		return mZIndex;
	}

	public void setZIndex(int pZIndex) {
		mZIndex = pZIndex;
	}

	public void setColor(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void setUserData(Object pUserData) {
		mUserData = pUserData;
	}

	public ArrayList<Entity> getChildren() {
		return mChildren;
	}

	public void attachChild(Entity pEntity) {
		// An entity that already has a parent is moved here, unlike AndEngine, which throws an
		// IllegalStateException.
		pEntity.detachSelf();
		mChildren.add(pEntity);
		pEntity.mParent = this;
	}

	public boolean detachSelf() {
		if (mParent == null)
			return false;
		mParent.mChildren.remove(this);
		mParent = null;
		return true;
	}

	public void sortChildren() {
		Collections.sort(mChildren, new Comparator<Entity>() {
			@Override
			public int compare(Entity pA, Entity pB) {
				return Integer.compare(pA.mZIndex, pB.mZIndex);
			}
		});
	}

	public void onUpdate(float pSecondsElapsed) {
		onManagedUpdate(pSecondsElapsed);
	}

	protected void onManagedUpdate(float pSecondsElapsed) {
		for (Entity child : new ArrayList<Entity>(mChildren))
			child.onManagedUpdate(pSecondsElapsed);
	}

	protected void preDraw(GLState pGLState, Camera pCamera) {
	}

	protected void postDraw(GLState pGLState, Camera pCamera) {
	}

	public void dispose() {
	}
}
