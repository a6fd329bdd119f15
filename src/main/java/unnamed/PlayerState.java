package unnamed;

/**
 * Plain holder for the light objects in Game's pickups, visualEffects, obstacles and hazards lists; no logic or invariants are applied here.
 */
public final class PlayerState {

    public byte sequence;

    public int posY;
    public int offsetY;
    public int velocityX;

    public byte dropType;

    public boolean permanent;

    public int velocityY;
    public int posX;
    public int spawnType;

    public boolean expired;

    public byte type;
    public byte step;

    public int frame;
    public int lifespan;

    public boolean knockedLeft;
    public boolean fromPlayer;
    public boolean collected;

    public int countdown;
}
