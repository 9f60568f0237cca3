// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.ITiledTextureRegion;

/** Reads the image's size from the named asset; a missing asset fails here as on a device. */
public class BitmapTextureAtlasTextureRegionFactory {

	/**
	 * The atlas, pX and pY are ignored here; AndEngine places the image into the atlas at pX, pY.
	 */
	public static ITiledTextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath,
			int pX, int pY) {
		return createTiledFromAsset(pAtlas, pContext, pAssetPath, pX, pY, 1, 1);
	}

	public static ITiledTextureRegion createTiledFromAsset(BitmapTextureAtlas pAtlas, Context pContext,
			String pAssetPath, int pX, int pY, final int pTileColumns, int pTileRows) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(pAssetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to load asset: " + pAssetPath, e);
		}
		final float tileWidth = options.outWidth / (float) pTileColumns;
		final float tileHeight = options.outHeight / (float) pTileRows;
		final int tileCount = pTileColumns * pTileRows;
		return new ITiledTextureRegion() {
			public float getWidth() {
				return tileWidth;
			}

			public float getHeight() {
				return tileHeight;
			}

			public int getTileCount() {
				return tileCount;
			}
		};
	}
}
