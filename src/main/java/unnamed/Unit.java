/*
 * Plain state holder for a positioned, animated unit: hp, facing, current action, frame counters
 * and sprites; Creature builds on it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Unit {
	
	public byte type;
	public byte direction;
	public boolean flipped;
	public boolean dead;
	public int posX, posY;
	public int offsetY;
	public int maxHp;
	public int hp;
	public int invulnerableTicks;
	public short action;
	public short animIndex;
	public short stepFrame;
	public short phase;
	public Image sprite;
	public Image mirroredSprite;
	public short[][][] animations;
	public short[][] frameMap;
	public boolean invulnerable;
	
}
