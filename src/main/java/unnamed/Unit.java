package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shared state for animated units. action, stepFrame and phase are reset together when the action
 * changes.
 */
public class Unit {
	
	public byte type;
	public byte direction;
	public boolean flipped;
	public boolean dead;
	public int posX, posY;
	public int animFrame;
	public int animTimer;
	public int hp;
	public int extra;
	public short action;
	public short animIndex;
	public short stepFrame;
	public short phase;
	public Image sprite;
	public Image shadow;
	public short[][][] animations;
	public short[][] frameMap;
	public boolean finished;
	
}
