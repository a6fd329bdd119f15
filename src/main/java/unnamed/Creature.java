/*
 * Combat state for one creature on top of Unit: reset clears it for reuse, setAction switches the
 * action and restarts the frame counters, canMove and canAct gate behaviour by type and current
 * action, and takeDamage drains armor before hp and moves a dying creature to action 15.
 */
package unnamed;

public final class Creature extends Unit {
	
	public byte aiMode;
	public byte dropType;
	public int distX;
	public int comboCount;
	public int distY;
	public int cooldown;
	public int maxArmor;
	public int engageRange;
	public int randomChoice;
	public int hitLeft;
	public int hitRight;
	public int armor;
	public int comboTimer;
	public boolean blocked;
	public boolean active;
	
	public final void reset() {
		active = false;
		dead = false;
		comboTimer = 0;
		sprite = null;
		mirroredSprite = null;
		hp = 0;
		maxHp = 0;
		maxArmor = 0;
		armor = 0;
	}
	
	/**
	 * Only type 8 can act: during actions 0, 2, 14 or 16 with a one-in-three chance from
	 * randomInt(3), and during action 31 only when its flipped differs from the player's.
	 */
	public final boolean canAct() {
		if (type == 8) {
			switch (action) {
			case 0:
			case 14:
			case 2:
			case 16:
				if (GameUtils.randomInt(3) == 0) {
					return true;
				}
				break;
			case 31:
				if (Game.player.flipped == flipped) {
					return false;
				}
				return true;
			}
		}
		return false;
	}
	
	public final void setAction(byte a) {
		switch (a) {
		case 14:
			switch (type) {
			// Type 6 keeps its action and instead turns against the player's facing, moving posX
			// by +3 when now flipped and -3 otherwise.
			case 6:
				flipped = !Game.player.flipped;
				if (flipped) {
					posX += 3;
					break;
				}
				posX -= 3;
				break;
			default:
				switch (action) {
				case 12:
					action = 15;
					break;
				default:
					action = 14;
				}
				stepFrame = 0;
				phase = 0;
			}
			break;
		case 15:
			// Setting 15 again leaves the counters alone, so repeated takeDamage on a creature
			// already at 0 hp does not restart that animation.
			if (action != a) {
				action = a;
				stepFrame = 0;
				phase = 0;
			}
			break;
		default:
			action = a;
			stepFrame = 0;
			phase = 0;
		}
	}
	
	public final boolean canMove() {
		if (invulnerable || dead) {
			return false;
		}
		switch (type) {
		case 9:
			switch (action) {
			case 22:
			case 16:
			case 26:
			case 35:
			case 25:
			case 15:
				return false;
			}
			break;
		default:
			switch (action) {
			case 16:
			case 26:
			case 25:
			case 15:
				return false;
			}
		}
		return true;
	}
	
	public final boolean isInvulnerable() {
		return invulnerable;
	}
	
	public final boolean canTakeDamage() {
		switch (type) {
		case 5:
		case 4:
			return false;
		}
		return true;
	}
	
	public final void takeDamage(int damage) {
		// Armor absorbs damage first; any overflow is taken from hp
		if (0 < armor) {
			armor -= damage;
			// Example: armor 3 and damage 5 leave armor at -2, so hp loses 2 and armor becomes 0.
			if (armor < 0) {
				hp += armor;
				armor = 0;
			}
		} else if (0 < hp) {
			hp -= damage;
		}
		if (hp <= 0) {
			hp = 0;
			dead = true;
			setAction((byte) 15);
		}
	}
	
}
