// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.TextureManager;

public class FontFactory {

	/** Loads the typeface from the assets, so a missing font fails here as on a device. */
	public static Font createFromAsset(FontManager pFontManager, TextureManager pTextureManager, int pTextureWidth,
			int pTextureHeight, AssetManager pAssetManager, String pAssetPath, float pSize, boolean pAntiAlias,
			int pColor) {
		Typeface.createFromAsset(pAssetManager, pAssetPath);
		return new Font(pSize);
	}
}
