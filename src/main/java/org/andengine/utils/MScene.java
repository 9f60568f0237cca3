package org.andengine.utils;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;

/**
 * The wallpaper's scene: on a reload every attached entity is freed, each through its own
 * detachSelf(), so that entities holding others (a WeatherText and its text) drop them too.
 */
public class MScene extends Scene {

	public void _freeEntities()
	{
		// Walks a copy, since each detachSelf() removes its entity from getChildren().
		for (Entity entity : new ArrayList<Entity>(getChildren()))
			entity.detachSelf();
	}
}
