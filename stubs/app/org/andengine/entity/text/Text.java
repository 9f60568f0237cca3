// Stand-in for the AndEngine 2D engine (stubs/): only the members this project calls.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** Its width and height follow its text: half the font size a character, a line height a line. */
public class Text extends Entity {

	private final Font mFont;
	private CharSequence mText;
	private float mLeading;

	public Text(float pX, float pY, Font pFont, CharSequence pText,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		setText(pText);
	}

	public CharSequence getText() {
		return mText;
	}

	/**
	 * Takes any length; AndEngine throws OutOfCharactersException beyond the constructor text's
	 * length.
	 */
	public void setText(CharSequence pText) {
		mText = pText;
		String[] lines = pText.toString().split("\n");
		int longest = 0;
		for (String line : lines)
			longest = Math.max(longest, line.length());
		mWidth = longest * mFont.getLineHeight() / 2;
		mHeight = lines.length * mFont.getLineHeight() + (lines.length - 1) * mLeading;
	}

	public void setLeading(float pLeading) {
		mLeading = pLeading;
		setText(mText);
	}
}
