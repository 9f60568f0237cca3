// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

/** Measures nothing: the project overrides both methods. */
public class FPSLogger implements IUpdateHandler {

	@Override
	public void onUpdate(float pSecondsElapsed) {
	}

	@Override
	public void reset() {
	}
}
