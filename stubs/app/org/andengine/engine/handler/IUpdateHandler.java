// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.engine.handler;

public interface IUpdateHandler {

	void onUpdate(float pSecondsElapsed);

	void reset();
}
