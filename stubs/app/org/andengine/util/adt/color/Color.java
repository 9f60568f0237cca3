// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.util.adt.color;

public class Color {

	public static final int WHITE_ABGR_PACKED_INT = 0xFFFFFFFF;
}
