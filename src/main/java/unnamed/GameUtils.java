/*
 * Static helpers for a game canvas: resources load through ResourcePack into images or bytes,
 * sprites and bitmap text draw as image regions through drawFrame, and units are hit-tested by
 * direction and position. A font image loaded at class initialization is shared by drawText, and
 * one static Random backs randomInt.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtils
{
	private static Random random = new Random();
	private static Image fontImage = loadImage(16777223);

	private GameUtils() {}
	
	/*	============================================================
		* loadImage																				       *
		* -Does: 載入影像																			 *
		============================================================
	*/
	public static Image loadImage(int resId)
	{
		// An IOException prints its stack trace and returns null, so callers must handle a null
		// image.
		Image image = null;
		try {
			ResourcePack res = new ResourcePack(resId);
			image = Image.createImage(res.data, 0, res.data.length);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/*	============================================================
		* loadBytes																			       *
		* -Does: 載入byte陣列																	 *
		============================================================
	*/
	public static byte[] loadBytes(int resId)
	{
		byte[] result = null;
		try {
			ResourcePack res = new ResourcePack(resId);
			result = res.data;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/*	============================================================
		* drawSprites																		   *
		* --Does: 繪製組合的精靈																 *
		============================================================
	*/
	public static void drawSprites(Graphics g, Image image, short[][] table, short[][] data, int startX, int startY, boolean mirror)
	{
		// Table rows hold a data index, then x and y offsets; data rows hold source x, y, width
		// and height.
		for (int i = 0; i < table.length; i++)
		{
			short[] set = table[i];
			// Mirroring reads the column reflected across the image width, without a transform:
			// image width 100, source x 10, width 20, offset 5 and startX 50 give source x 70
			// drawn at x 25.
			if (mirror)
				drawFrame(g, image, startX - (data[set[0]][2] + table[i][1]), startY + table[i][2], image.getWidth() - data[set[0]][0] - data[set[0]][2], data[set[0]][1], data[set[0]][2], data[set[0]][3]);
			else
				drawFrame(g, image, startX + table[i][1], startY + table[i][2], data[set[0]][0], data[set[0]][1], data[set[0]][2], data[set[0]][3]);
		}
	}

	/*	============================================================
		* drawFrame																				     *
		* --Does: 繪製單個影格																 *
		============================================================
	*/
	public static void drawFrame(Graphics g, Image image, int startX, int startY, int srcX, int srcY, int width, int height)
	{
		// A negative source x draws nothing, including a mirrored column that falls past the
		// image's left edge.
		if (srcX < 0) return;
		g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, startX, startY, Graphics.TOP | Graphics.LEFT);
	}

	public static int randomWithOffset(int bound, int start)
	{
		return randomInt(bound) + start;
	}

	public static int randomInt(int bound)
	{
		// The result is in 0 to bound-1 for a positive bound, and a bound of 0 throws
		// ArithmeticException.
		return Math.abs(random.nextInt() % bound);
	}

	public static void drawText(Graphics g, char[] str, int startX, int startY)
	{
		for (int i = 0; i < str.length; i++)
		{
			// Glyph rows start at the space character; each holds source x, source y and width,
			// with the height fixed at 11.
			int ascii = str[i] - 32;
			GameUtils.drawFrame(g, fontImage, startX, startY, GlyphTables.glyphAdvances[ascii][0], GlyphTables.glyphAdvances[ascii][1], GlyphTables.glyphAdvances[ascii][2], 11);
			startX += GlyphTables.glyphAdvances[ascii][2] - 1;
		}
	}
	
	public static int textWidth(char[] str) {
		int width = 0;
		for (int i = 0; i < str.length; i++) {
			width += GlyphTables.glyphAdvances[str[i] - 32][2];
		}
		// Glyphs overlap by one pixel, as drawText advances by width minus one: widths 5, 6 and 4
		// give 15 minus 2, or 13.
		width -= (str.length - 1);
		return width;
	}
	
	public static boolean canHitSprite(final int range, Unit attacker, Unit target)
	{
		// Direction 0 needs the target at a smaller posX and direction 1 at a larger one, on the
		// same row: with range 3, attacker x 10 hits target x 7 but not target x 10.
		switch (attacker.direction) {
			case 0:
				if (attacker.posY == target.posY) {
					int diffX = attacker.posX - target.posX;
					return (0 < diffX && diffX <= range);
				}
				break;
			case 1:
				if (attacker.posY == target.posY) {
					int diffX = target.posX - attacker.posX;
					return (0 < diffX && diffX <= range);
				}
				break;
		}
		return false;
	}
	
	public static boolean canHitTarget(final int range, Unit attacker, PlayerState target)
	{
		switch (attacker.direction) {
			case 0:
				// The rows match when they are equal or when attacker.posY is 6 less than
				// target.posY.
				if (attacker.posY - target.posY == 0 || attacker.posY - target.posY == -6) {
					int diffX = attacker.posX - target.posX;
					return (0 < diffX && diffX <= range);
				}
				break;
			case 1:
				if (attacker.posY - target.posY == 0 || attacker.posY - target.posY == -6) {
					int diffX = target.posX - attacker.posX;
					return (0 < diffX && diffX <= range);
				}
				break;
			case 2:
				// Integer division trims the sideways reach, so range 4 allows 2; the target posY
				// may then be at most 6 less than the attacker's, or for direction 3 at most 12
				// more.
				if (Math.abs(attacker.posX - target.posX) <= range * 2 / 3) {
					return (target.posY < attacker.posY && attacker.posY - target.posY <= 6);
				}
				break;
			case 3:
				if (Math.abs(attacker.posX - target.posX) <= range * 2 / 3) {
					return (attacker.posY < target.posY && target.posY - attacker.posY <= 12);
				}
				break;

		}
		return false;
	}
}
