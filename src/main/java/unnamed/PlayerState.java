package unnamed;

/**
 * Plain holder of a player's movement and status fields; no logic or invariants are applied here.
 */
public final class PlayerState {

    public byte direction;

    public int x;
    public int y;
    public int velocityX;

    public byte animState;

    public boolean invulnerable;

    public int velocityY;
    public int health;
    public int facing;

    public boolean alive;

    public byte type;
    public byte ammo;

    public int speed;
    public int lives;

    public boolean jumping;
    public boolean shielded;
    public boolean onGround;

    public int score;
}
