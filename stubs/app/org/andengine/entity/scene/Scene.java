// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;

public class Scene extends Entity {

	public Scene() {
		super(0, 0, 0, 0);
	}
}
