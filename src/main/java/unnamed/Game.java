package unnamed;
import java.io.IOException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Most game state is static so that the static helpers below can reach it without a Game
 * reference.
 */
public final class Game extends GameEngine {


    private MIDlet midlet2;

    public static boolean enabled;

    public static long elapsedTicks;

    public static int spawnCount;

    private int animTicks;

    private int offsetX;

    private int offsetY;

    public static StringTable textLoader;

    private static byte state;

    /**
	 * Must be assigned before any enemy walks. The obstacle scans in actions 2 and 17 read
	 * enemies.length directly.
	 */
    public static Creature[] enemies;

    /**
     * These lists start empty rather than null, and resetGame sets them back to empty, so the
     * length checks in the add methods never meet null.
     */
    public static PlayerState effects[] = new PlayerState[0];

    public static PlayerState enemies2[] = new PlayerState[0];

    public static PlayerState effects2[] = new PlayerState[0];

    /**
     * Starts as an empty array rather than null, so loops over it run zero times before the first
     * item exists.
     */
    /**
	 * These start empty, so the obstacle scans over bullets and enemies2 run zero times until
	 * arrays are assigned.
	 */
    public static PlayerState bullets[] = new PlayerState[0];

    /**
	 * Every decision and hit test reads this, so it must be set before updateCreature runs.
	 */
    public static Player player;

    public static Player boss;

    public static Boss hud;

    public static boolean shotsDirty;

    // hasExpiredEffects2
    public static boolean captured;

    // hasExpiredBullets
    public static boolean alert;

    // hasExpiredEffects
    public static boolean gameOver;

    // hasExpiredEnemies2
    public static boolean firstRun = true;

    public static boolean musicPlaying = true;

    public static boolean enemiesEnabled = true;

    private Backdrop tileMap;

    /**
     * Set to 10 by every key press and read by the 0 < cursorIndex tests in state 12.
     */
    private int cursorIndex;

    private int ammoDigits[];

    private int ChaosGame;

    private int barWidth;

    private int barX;

    private short phase;

    private short attackTimer;

    public static SlideBanner explosions = new SlideBanner();

    public static boolean gameOver2;

    public static int score;

    /** 当前档位（1~6），决定 levelImage 加载哪一张。 */
    /**
	 * Read by type 9 decisions. A value of 4 caps its long range at 95 and drops direction 10 at
	 * mid range.
	 */
    public static int difficulty;

    public static int stage;

    /**
	 * Entries passed to ensureImage one per tick by states 9 and 11, indexed by loadIndex.
	 */
    private int levels[];

    /**
	 * State entered once loading finishes: 12 for play, 14 for the stage scenes.
	 */
    private byte pendingState;

    private String lastText = "";

    /**
    * Slot 0 is a countdown and slot 1 the flash period.
    */
    private static int flashTimers[] = new int[2];

    /**
    * Slot 0 turns the text on while positive. Slots 1 and 2 are its x and y.
    */
    private static int hitTimers[] = new int[3];

    private static int blinkTimers[] = new int[3];

    private static int bannerPos[] = new int[3];

    /**
    * Slot 0 runs the cutscene while positive, slot 1 is the current step and slot 2 is a per-step
    * countdown.
    */
    public static short cutsceneSteps[] = new short[3];

    public static short fadeInLevel;

    public static short fadeOutLevel;

    private static char text[];

    /**
    * Slot 0 shows the glow while positive and slot 1 counts frames until it is hidden.
    */
    private int alertState[] = new int[2];

    private QueryString settingsStore;

    private String storeName = "FATALCHAOS";

    private String levelKey = "1";

    private String scoreKey = "2";

    private String coinsKey = "3";

    private String bonusKey = "4";

    private String bestKey = "5";

    private int bonusCount;

    private static int bonus;

    public static boolean loadingLevel;

    private int animX;

    private int cursor;

    /**
	 * [0] enables the scripted sequence in state 12 and stops the countdown, [1] is its step, [2]
	 * the countdown for step 2.
	 */
    private int buttonStates[] = new int[3];

    public static SoundPlayer panels[];

    private int animStep;

    /**
    * Holds the menu cursor in states 3, 4, 5, 6, 13 and 16.
    */
    private int animTimer;

    /**
    * The state to return to from states 7 and 8.
    */
    private byte phase2;

    private int rainY[] = new int[3];

    private int bannerY[] = new int[2];

    // colours of the title gradient, light to dark
    /**
     * Seven colours running from near white to full red; paletteIndex selects one, so it must stay
     * within 0..6.
     */
    private static final int palette[] = {
        0xfff2f2, 0xffe1e1, 0xffcccc, 0xffb7b7, 0xff9f9f, 0xff4f4f, 0xff0000
    };

    private int paletteIndex = 0;

    private Image backgroundImage2;

    private Image leftButtonPressed;

    private Image backImage2;

    private Image arrowImage2;

    private Image fontImage2;

    private static Image enemyImage;

    public static Image heartImage;

    public static Image pauseIcon;

    public static Image coinImage;

    public static Image overlayImage2;

    public static Image helpIcon;

    private Image barImage;

    private Image attackImage;

    private Image hurtImage;

    private Image effectSheet;

    private Image bossImage;

    private Image digitBigImage;

    private Image digitSmallImage;

    private Image lifeIconC;

    private Image cloudImage;

    private Image groundImage;

    private Image chestImage;

    private Image barLeft;

    private Image barRight;

    private Image barMiddle;

    private Image arrowImage;

    private Image backBuffer;

    private Image backImage;

    private Image fireImage;

    private Image sky;

    private Image arrowIcon;

    private Image cursorImage;

    private Image barFrame;

    private Image cursorIcon;

    private Image fontImage;

    private Image flashBurst;

    private Image banner;

    private Image selectIcon;

    private Image menuSheet;

    private Image glowImage;

    private Image maskImage;

    private Image overlayImage;

    private Image badgeImage;

    public static Image bannerImage;

    /**
	 * One cached image per scene stage, slots 0 to 4 for stages 2, 4, 6, 9 and 11.
	 */
    private Image menuImages[] = new Image[5];

    private Image menuIcon;

    public static Image logoBigImage;

    public static Image closeIcon;

    /**
     * loadProgress runs before loadSettings, and each reloads settingsStore from the same store,
     * so the later load is the one kept.
     */
    public Game(MIDlet midlet) {
        super(midlet);
        midlet2 = midlet;
        loadProgress();
        loadSettings();
        // There are four enemy slots, and initSprite indexes into them, so any index it gets must
        // be 0..3.
        enemies = new Creature[4];
        for (int i = 4; --i >= 0;) {
            enemies[i] = new Creature();
            enemies[i].reset();
        }

        // This runs after loadProgress, so any state that loadProgress set is replaced here.
        setState((byte) 1);
    }

    /**
     * parseInt throws NumberFormatException on null as well as on non-numeric text, so a missing
     * entry also falls to the default.
     */
    private void loadSettings() {
        try {
            settingsStore = GameEngine.loadData(storeName);
            frameDelay = Integer.parseInt(settingsStore.get(bestKey));
            // enabled is true only when no usable stored value was found.
            enabled = false;
            return;
        } catch (NumberFormatException ex) {
            // no stored value yet: use the default
            frameDelay = 47L;
            enabled = true;
        }
    }

    /**
     * The value kept under bestKey is frameDelay, the same one loadSettings reads back.
     */
    private void saveBest() {
        settingsStore.put(bestKey, String.valueOf(frameDelay));
        GameEngine.saveData(storeName, settingsStore);
    }

    /**
     * This writes the whole store, so settingsStore must already have been loaded by loadProgress
     * or loadSettings.
     */
    private void saveProgress(int value) {
        settingsStore.put(levelKey, String.valueOf(value));
        settingsStore.put(scoreKey, String.valueOf(heroIndex));
        settingsStore.put(coinsKey, String.valueOf(bonus));
        settingsStore.put(bonusKey, String.valueOf(bonusCount));
        GameEngine.saveData(storeName, settingsStore);
    }

    /**
     * If any field fails to parse, the method returns at once. Fields parsed before the failure
     * keep their new values, and stage and state stay as they were.
     */
    private void loadProgress() {
        int l = 0;
        try {
            settingsStore = GameEngine.loadData(storeName);
            l = Integer.parseInt(settingsStore.get(levelKey));
            heroIndex = Integer.parseInt(settingsStore.get(scoreKey));
            bonus = Integer.parseInt(settingsStore.get(coinsKey));
            bonusCount = Integer.parseInt(settingsStore.get(bonusKey));
        } catch (NumberFormatException ex) {
            return;
        }
        // the saved level number selects the starting stage
        if (0 < l && l <= 6) {
            switch (l) {
                case 1:
                    stage = 1;
                    break;

                case 2:
                    stage = 3;
                    break;

                case 3:
                    stage = 5;
                    break;

                case 4:
                    stage = 7;
                    break;

                case 5:
                    stage = 10;
                    break;

                case 6:
                    stage = 12;
                    break;
            }
            setState((byte) 10);
        }
    }

    /**
     * Only slot 0 of each timer array is cleared. The other slots keep their old values until they
     * are next set. The tile map, player and hud are kept.
     */
    private void resetGame() {
        score = 0;
        stageScript.reset();
        explosions.reset();
        for (int i = enemies.length; --i >= 0;) {
            enemies[i].reset();
        }

        effects2 = new PlayerState[0];
        bullets = new PlayerState[0];
        effects = new PlayerState[0];
        enemies2 = new PlayerState[0];
        boss = null;
        enemiesEnabled = true;
        musicPlaying = true;
        firstRun = true;
        flashTimers[0] = 0;
        hitTimers[0] = 0;
        blinkTimers[0] = 0;
        bannerPos[0] = 0;
        cutsceneSteps[0] = 0;
        buttonStates[0] = 0;
    }

    /**
     * This also drops the large objects and asks for collection so the memory can be reused before
     * the next load.
     */
    private void resetAndRelease() {
        resetGame();
        tileMap = null;
        player = null;
        hud = null;
        System.gc();
    }

    private void resetButtons() {
        buttonStates[0] = 1;
        buttonStates[1] = 0;
    }

    /**
     * The request is ignored in every state except 12.
     */
    public final void pauseGame() {
        if (state == 12) {
            setState((byte) 13);
        }
    }

    /**
     * notifyDestroyed does not call destroyApp, so the panels must be stopped here first.
     */
    private void quitGame() {
        stopPanels();
        midlet2.notifyDestroyed();
    }

    /**
     * For states 4, 7, 8, 15, 16, 17 and 18, missing images make this record the request in
     * pendingState, reset loadIndex and switch to state 9 instead. levels lists what that
     * detour works on. The recursion is one level deep, because state 9 never recurses.
     */
    private void setState(byte newState) {
        switch (newState) {
            case 9:
            case 11:
                stopPanels();
                break;

            case 15:
                if (sky != null && dialogIcons != null) {
                    // The three rows are placed 208 apart.
                    rainY[0] = 208;
                    rainY[1] = 416;
                    rainY[2] = 624;
                    state = newState;
                    phase = 0;
                    attackTimer = 0;
                    updatePanels(0, 0);
                    return;
                }

                levels = new int[]{
                    1, 4
                };
                loadIndex = 0;
                pendingState = newState;
                // Case 9 stops the panels and then takes the common tail below, so state becomes 9
                // with phase and timer cleared.
                setState((byte) 9);
                return;

            case 16:
                if (playerStrip == null) {
                    levels = new int[]{
                        31
                    };
                    loadIndex = 0;
                    pendingState = newState;
                    setState((byte) 9);
                    return;
                }

                // This breaks to the common tail, which sets the state.
                updatePanels(3, 1);
                break;

            case 17:
                if (sky != null && playerStrip != null) {
                    updatePanels(0, 0);
                    break;
                }

                levels = new int[]{
                    1, 31
                };
                loadIndex = 0;
                pendingState = newState;
                setState((byte) 9);
                return;

            case 18:
                if (sky != null && menuIcons != null) {
                    bannerY[0] = 208;
                    // The second banner is stacked directly below the first.
                    bannerY[1] = bannerY[0] + menuIcons[0].getHeight();
                    state = newState;
                    phase = 0;
                    attackTimer = 0;
                    stopPanels();
                    return;
                }

                levels = new int[]{
                    1, 5
                };
                loadIndex = 0;
                pendingState = newState;
                setState((byte) 9);
                return;

            case 7:
            case 8:
                // images not loaded yet: go through the loading state first
                if (sky == null || helpImage == null) {
                    levels = new int[]{
                        1, 34
                    };
                    loadIndex = 0;
                    pendingState = newState;
                    setState((byte) 9);
                    return;
                }
                state = newState;
                phase = 0;
                attackTimer = 0;
                updatePanels(0, 0);
                return;

            case 4:
                if (menuBackground == null) {
                    levels = new int[]{
                        0
                    };
                    loadIndex = 0;
                    pendingState = newState;
                    setState((byte) 9);
                    return;
                }
                state = newState;
                phase = 0;
                attackTimer = 0;
                updatePanels(0, 0);
                return;
        }

        state = newState;
        phase = 0;
        attackTimer = 0;
    }

    /**
     * Nothing happens unless choiceHighlighted (sound on) is set. Every panel is stopped, and only panel x is
     * restarted with y. An x outside the array leaves all panels stopped.
     */
    public static void updatePanels(int x, int y) {
        if (choiceHighlighted) {
            for (int i = panels.length; --i >= 0;) {
                if (i == x) {
                    // Stopping first means a panel that is already running starts over.
                    panels[i].stop();
                    panels[i].play(y);
                } else {
                    panels[i].stop();
                }
            }

        }
    }

    /**
     * Unlike updatePanels, this ignores choiceHighlighted and needs panels to be set.
     */
    private static void stopPanels() {
        for (int i = panels.length; --i >= 0;) {
            panels[i].stop();
        }
    }

    /**
     * Type 0 is dropped. Each add replaces the array with one a slot longer instead of changing it
     * in place, so a loop holding the old array is not affected.
     */
    private static void addEffect(byte type, int sprite, int x, int y) {
        if (type == 0) {
            return;
        }
        PlayerState effect = new PlayerState();
        effect.type = type;
        effect.posX = sprite;
        effect.posY = x;
        effect.offsetY = y;
        setSequence(effect, (byte) 0);
        if (effects.length == 0) {
            effects = new PlayerState[1];
            effects[0] = effect;
            return;
        }
        // grow the list by one entry
        PlayerState expanded[] = new PlayerState[effects.length + 1];
        for (int i = effects.length; --i >= 0;) {
            expanded[i] = effects[i];
        }
        expanded[effects.length] = effect;
        effects = expanded;
    }

    /**
     * Unlike addEffect, this accepts every type.
     */
    public static void addProjectile(byte type, int sprite, int x, int y, byte frame, byte flip) {
        PlayerState projectile = new PlayerState();
        projectile.type = type;
        projectile.posX = sprite;
        projectile.posY = x;
        projectile.offsetY = y;
        projectile.dropType = frame;
        projectile.spawnType = flip;
        setState(projectile, (byte) 0);
        if (enemies2.length == 0) {
            enemies2 = new PlayerState[1];
            enemies2[0] = projectile;
            return;
        }
        PlayerState expanded[] = new PlayerState[enemies2.length + 1];
        for (int i = enemies2.length; --i >= 0;) {
            expanded[i] = enemies2[i];
        }

        expanded[enemies2.length] = projectile;
        enemies2 = expanded;
    }

    /**
     * The new pickup is returned so the caller can set further fields. A type 10 pickup also
     * stores 7 and 2 through setHudPos.
     */
    public static PlayerState addPickup(byte type, int sprite, int x, int y) {
        PlayerState pickup = new PlayerState();
        pickup.type = type;
        pickup.posX = sprite;
        pickup.posY = x;
        pickup.offsetY = y;
        if (type == 10) {
            setHudPos(7, 2);
        }
        if (effects2.length == 0) {
            effects2 = new PlayerState[1];
            effects2[0] = pickup;
        } else {
            PlayerState expanded[] = new PlayerState[effects2.length + 1];
            for (int i = effects2.length; --i >= 0;) {
                expanded[i] = effects2[i];
            }

            expanded[effects2.length] = pickup;
            effects2 = expanded;
        }
        return pickup;
    }

    /**
     * The first argument is stored in health and the second in x. y is always 0, and lives holds
     * the lifespan.
     */
    public static void addMarker(int x, int y, boolean flag, int lifespan) {
        PlayerState marker = new PlayerState();
        marker.type = 0;
        marker.posX = x;
        marker.posY = y;
        marker.offsetY = 0;
        marker.permanent = flag;
        marker.lifespan = lifespan;
        if (bullets.length == 0) {
            bullets = new PlayerState[1];
            bullets[0] = marker;
            return;
        }
        PlayerState expanded[] = new PlayerState[bullets.length + 1];
        for (int i = bullets.length; --i >= 0;) {
            expanded[i] = bullets[i];
        }

        expanded[bullets.length] = marker;
        bullets = expanded;
    }

    /**
     * The slot is reset first so nothing from its previous use survives. Types outside 2..9 get no
     * images or tables and keep the reset values.
     */
    public static void initSprite(int index, byte type, int x, int y, byte aiType, byte defYCnverted) {
        enemies[index].reset();
        enemies[index].type = type;
        switch (type) {
            case 9:
                textLoader.get(3).toCharArray();
                break;

            default:
                textLoader.get(2).toCharArray();
                break;
        }
        enemies[index].posX = x;
        enemies[index].posY = y;
        enemies[index].offsetY = 0;
        enemies[index].dropType = aiType;
        enemies[index].aiMode = defYCnverted;
        enemies[index].flipped = true;
        enemies[index].setAction((byte) 0);
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
                enemies[index].sprite = mediumSprite;
                enemies[index].mirroredSprite = mediumSpriteAlt;
                enemies[index].animations = GlyphTables.mediumEnemyAnimations;
                enemies[index].frameMap = GlyphTables.mediumEnemyFrameMap;
                break;

            case 6:
                enemies[index].sprite = smallSprite;
                enemies[index].mirroredSprite = smallSpriteAlt;
                enemies[index].animations = GlyphTables.smallEnemyAnimations;
                enemies[index].frameMap = GlyphTables.smallEnemyFrameMap;
                break;

            case 7:
                enemies[index].sprite = wideSpriteA;
                enemies[index].mirroredSprite = wideSpriteAAlt;
                enemies[index].animations = GlyphTables.wideEnemyAnimations;
                enemies[index].frameMap = GlyphTables.wideEnemyFrameMap;
                break;

            case 8:
                enemies[index].sprite = wideSpriteB;
                enemies[index].mirroredSprite = wideSpriteBAlt;
                enemies[index].animations = GlyphTables.wideEnemyAnimations;
                enemies[index].frameMap = GlyphTables.wideEnemyFrameMap;
                break;

            case 9:
                enemies[index].sprite = bigSprite;
                enemies[index].mirroredSprite = bigSpriteAlt;
                enemies[index].animations = GlyphTables.bigEnemyAnimations;
                enemies[index].frameMap = GlyphTables.bigEnemyFrameMap;
                break;
        }
        switch (type) {
            case 2:
                // hp starts equal to animTimer, and bonus is added to every base. For example,
                // type 3 with bonus 4 gives 29.
                enemies[index].maxHp = 20 + bonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].engageRange = 45;
                break;

            case 3:
                enemies[index].maxHp = 25 + bonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].engageRange = 60;
                break;

            case 4:
                enemies[index].maxHp = 20 + bonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].engageRange = 60;
                break;

            case 5:
                enemies[index].maxHp = 10 + bonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].engageRange = 88;
                break;

            case 6:
                // Above difficulty 2, type 6 gets no counter or armor; otherwise both start at 15
                // plus bonus.
                if (2 < difficulty) {
                    enemies[index].maxHp = 20 + bonus;
                    enemies[index].hp = enemies[index].maxHp;
                } else {
                    enemies[index].maxHp = 20 + bonus;
                    enemies[index].hp = enemies[index].maxHp;
                    enemies[index].maxArmor = 15 + bonus;
                    enemies[index].armor = enemies[index].maxArmor;
                }
                enemies[index].engageRange = 62;
                break;

            case 7:
                // Type 7 sets no defense, so it keeps whatever reset left.
                enemies[index].maxHp = 30 + bonus;
                enemies[index].hp = enemies[index].maxHp;
                break;

            case 8:
                enemies[index].maxHp = 20 + bonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].maxArmor = 15 + bonus;
                enemies[index].armor = enemies[index].maxArmor;
                break;

            case 9:
                enemies[index].maxHp = 25 + bonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].maxArmor = 25 + bonus;
                enemies[index].armor = enemies[index].maxArmor;
                break;
        }
        enemies[index].active = true;
        enemies[index].invulnerable = false;
    }

    /**
     * index and type are stored in flashTimers slots 0 and 1.
     */
    private static void setHudPos(int index, int type) {
        flashTimers[0] = index;
        flashTimers[1] = type;
    }

    /**
     * The text goes into one shared static array, so each call replaces the previous text.
     */
    public static void setText(String text2, int x, int y, int asn) {
        text = text2.toCharArray();
        hitTimers[0] = asn;
        // centre the text on x
        hitTimers[1] = x - GameUtils.textWidth(text) / 2;
        hitTimers[2] = y;
    }

    public static void setIconPos(int asn) {
        blinkTimers[0] = asn;
        // This centres the image in a span of 176. For example, width 100 gives 38.
        blinkTimers[1] = (176 - levelImage.getWidth()) / 2;
        blinkTimers[2] = 52;
    }

    public static void setBannerPos(int asn) {
        bannerPos[0] = asn;
        bannerPos[1] = (176 - overlayImage2.getWidth()) / 2;
        bannerPos[2] = 52;
        // The banner also restarts panel 2 with argument 1.
        updatePanels(2, 1);
    }

    public static void enableScene() {
        fadeInLevel = 1;
    }

    public static void disableScene() {
        fadeInLevel = 0;
        fadeOutLevel = 13;
    }

    public static void resetFadeState() {
        cutsceneSteps[0] = 1;
        cutsceneSteps[1] = 0;
        cutsceneSteps[2] = 0;
    }

    /**
     * The delay depends on the current action, and for action 2 also on the type. Actions not
     * listed return 0.
     */
    private static int moveDelay(Creature spr) {
        byte width = 0;
        switch (spr.action) {
            case 2:
                switch (spr.type) {
                    case 6:
                        width = 30;
                        break;

                    case 9:
                        width = 8;
                        break;

                    default:
                        width = 9;
                        break;
                }
                break;

            case 13:
                width = 9;
                break;

            case 4:
                width = 6;
                break;

            case 5:
                width = 11;
                break;

            case 6:
            case 7:
                width = 10;
                break;

            case 8:
                width = 16;
                break;

            case 9:
            case 10:
                width = 7;
                break;

            case 11:
                width = 10;
                break;

            case 12:
                width = 10;
                break;

            case 35:
                width = 8;
                break;

            case 17:
                width = 6;
                break;

            case 22:
                width = 22;
                break;

            case 23:
                width = 17;
                break;

            case 28:
                width = 6;
                break;

            case 29:
                width = 9;
                break;
        }

        return width;
    }

    /**
     * Shared game state lives in static fields, so each update and draw method reads and writes it
     * directly rather than through an instance.
     */


    /* ==================== ESTADO DEL JUEGO ==================== */
    public static boolean resumable;
    private int counter;

    /* ==================== MOVIMIENTO GENÉRICO DE CRIATURAS ==================== */

    /**
     * Mueve una criatura según su dirección actual.
     */
    private static void setAnim(Creature creature, int amount) {
        // Vertical moves always step 6 pixels and ignore amount; only horizontal moves use it.
        Unit unit = creature;
        switch (unit.direction) {
            case 0:  // izquierda
                creature.flipped = true;
                creature.posX -= amount;
                break;
            case 1:  // derecha
                creature.flipped = false;
                creature.posX += amount;
                break;
            case 2:  // arriba
                // The bound is checked before stepping, so posY can pass topLane by up to 5 for
                // one call. For example, topLane + 2 becomes topLane - 4, and the next call
                // snaps it back to topLane and resets the action to 0.
                if (creature.posY > Backdrop.topLane) {
                    unit.posY -= 6;
                } else {
                    creature.posY = Backdrop.topLane;
                    creature.setAction((byte) 0);
                }
                break;
            case 3:  // abajo
                // Same overshoot-then-clamp rule against bottomLane. Reaching the bound ends the
                // move by setting action 0.
                if (Backdrop.bottomLane > creature.posY) {
                    unit.posY += 6;
                } else {
                    creature.posY = Backdrop.bottomLane;
                    creature.setAction((byte) 0);
                }
                break;
            // Unknown directions leave the creature untouched.
            default:
                return;
        }
    }

    /**
     * Maps an event code k to an action change, depending on the creature's current action; events
     * that don't fit the current action are ignored. Several cases fall through on purpose:
     * setting an action and then the direction in the next case makes sure both are updated
     * together.
     */
    private static void setDirection(int k, Creature c) {
        switch (k) {
            case 0:
                switch (c.action) {
                    case 2:
                    case 17:
                        c.setAction((byte) 0);
                        return;
                    default:
                        return;
                }
            case 1:
                switch (c.action) {
                    case 0:
                    case 2:
                    case 17:
                        c.flipped = true;
                        c.setAction((byte) 12);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (c.action) {
                    case 0:
                        c.setAction((byte) 2);
                    case 2:
                        ((Unit) c).direction = 2;
                        return;
                    default:
                        return;
                }
            case 3:
                switch (c.action) {
                    case 0:
                    case 2:
                    case 17:
                        c.flipped = false;
                        c.setAction((byte) 12);
                        return;
                    default:
                        return;
                }
            case 4:
                switch (((Unit) c).action) {
                    case 0:
                    case 17:
                        c.setAction((byte) 2);
                    case 2:
                        ((Unit) c).direction = 0;
                        return;
                    default:
                        return;
                }
            case 5:
                switch (((Unit) c).action) {
                    case 0:
                    case 2:
                    case 17:
                        // Attacks only start while the player is vulnerable. Otherwise the event
                        // does nothing and the creature keeps its action.
                        if (player.isVulnerable()) {
                            // Turns to face the player: flipped is true when the player is to the
                            // left.
                            c.flipped = ((Unit) player).posX < c.posX;
                            switch (((Unit) c).type) {
                                case 2:
                                    // Type 2 uses its stronger action 5 only when timer is
                                    // positive and experience is exactly 2.
                                    if (0 < c.comboTimer && c.comboCount == 2) {
                                        c.setAction((byte) 5);
                                        return;
                                    } else {
                                        c.setAction((byte) 4);
                                        return;
                                    }
                                case 3:
                                    c.setAction((byte) 23);
                                    return;
                                case 4:
                                    c.setAction((byte) 28);
                                    return;
                                case 5:
                                    c.setAction((byte) 29);
                                    return;
                                case 6:
                                    c.setAction((byte) 33);
                                    return;
                                case 7:
                                case 8:
                                    // With a positive timer, experience 0 to 2 picks one of three
                                    // actions, and any other experience value leaves the action
                                    // unchanged. Without a timer it always falls back to the base
                                    // action.
                                    if (0 < c.comboTimer) {
                                        switch (c.comboCount) {
                                            case 0:
                                                c.setAction((byte) 6);
                                                return;
                                            case 1:
                                                c.setAction((byte) 7);
                                                return;
                                            case 2:
                                                c.setAction((byte) 8);
                                                return;
                                            default:
                                                return;
                                        }
                                    } else {
                                        c.setAction((byte) 6);
                                        return;
                                    }
                                case 9:
                                    if (0 < c.comboTimer) {
                                        switch (c.comboCount) {
                                            case 0:
                                                c.setAction((byte) 9);
                                                return;
                                            case 1:
                                                c.setAction((byte) 10);
                                                return;
                                            case 2:
                                                c.setAction((byte) 11);
                                                return;
                                            default:
                                                return;
                                        }
                                    } else {
                                        c.setAction((byte) 9);
                                        return;
                                    }
                                default:
                                    return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 6:
                switch (c.action) {
                    case 0:
                    case 17:
                        c.setAction((byte) 2);
                    case 2:
                        ((Unit) c).direction = 1;
                        return;
                    default:
                        return;
                }
            case 7:
                switch (c.action) {
                    case 0:
                    case 2:
                        c.setAction((byte) 17);
                    case 17:
                        ((Unit) c).direction = 0;
                        return;
                    default:
                        return;
                }
            case 8:
                switch (c.action) {
                    case 0:
                        c.setAction((byte) 2);
                    case 2:
                        ((Unit) c).direction = 3;
                        return;
                    default:
                        return;
                }
            case 9:
                switch (c.action) {
                    case 0:
                    case 2:
                        c.setAction((byte) 17);
                    case 17:
                        ((Unit) c).direction = 1;
                        return;
                    default:
                        return;
                }
            case 10:
                switch (c.action) {
                    case 0:
                    case 2:
                    case 17:
                        c.setAction((byte) 22);
                        return;
                    default:
                        return;
                }
            case 11:
                switch (c.action) {
                    case 0:
                    case 17:
                        c.setAction((byte) 13);
                        return;
                    default:
                        return;
                }
            case 12:
                switch (c.action) {
                    case 0:
                    case 2:
                    case 17:
                        c.setAction((byte) 35);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Dibuja una unidad con su animación y posición actual.
     */
    private static void drawUnit(Graphics g, Unit u) {
        // When finished, the unit is skipped on even values of extra, so it blinks if extra
        // changes every frame.
        if (u.invulnerable && u.invulnerableTicks % 2 == 0) return;

        // Anchor 3 is HCENTER | VCENTER, so this icon is centred 2 pixels above the unit's posY.
        // Screen x is world x minus the scroll offset.
        g.drawImage(pauseIcon, u.posX - Backdrop.offset, u.posY - 2, 3);

        // Dibujo principal
        if (u.flipped) {
            GameUtils.drawSprites(g, u.mirroredSprite, u.animations[u.animIndex],
                    u.frameMap, u.posX - Backdrop.offset, u.posY + u.offsetY, true);
        } else {
            GameUtils.drawSprites(g, u.sprite, u.animations[u.animIndex],
                    u.frameMap, u.posX - Backdrop.offset, u.posY + u.offsetY, false);
        }
    }

    /* ==================== LÓGICA DE JUGADOR ==================== */
    public static void setSequence(PlayerState p, byte sequence) {
        // Only direction 26 sets onGround; other directions leave it as it was.
        switch (sequence) {
            case 26:
                p.collected = true;
                break;
            default:
                break;
        }
        // Resets the sub-phase (ammo) and the countdown (score) so the new direction starts from
        // its first step.
        p.step = 0;
        p.countdown = 0;
        p.sequence = sequence;
    }

    private static void updateAnimation(PlayerState p) {
        switch (p.sequence) {
            // Idle blink: speed toggles between 0 and 1 every 6 calls. Because score starts at 0
            // after changeDirection, the first toggle happens on the first call.
            case 0:
                switch (p.step) {
                    case 0:
                        int i = p.countdown - 1;
                        p.countdown = i;
                        if (i <= 0) {
                            p.frame = 0;
                            p.countdown = 6;
                            p.step = 1;
                            return;
                        }
                        return;
                    case 1:
                        int i2 = p.countdown - 1;
                        p.countdown = i2;
                        if (i2 <= 0) {
                            p.frame = 1;
                            p.countdown = 6;
                            p.step = 0;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 26:
                switch (p.step) {
                    case 0:
                        // Phase 0 converts health from world x to screen x by removing the scroll.
                        // It then picks per-step speeds so that 8 steps reach the target: (15,
                        // 23), or x = 200 for types 4 and 5. For example, health 95 gives
                        // velocityX (95 - 15) / 8 = 10, ending at 15. Integer division can stop a
                        // few pixels short.
                        p.offsetY = 0;
                        p.posX -= Backdrop.offset;
                        p.velocityX = (p.posX - 15) / 8;
                        if (p.type == 4 || p.type == 5) {
                            // Negated because the step subtracts velocityY. For example, x = 120
                            // gives velocityY -10, so x climbs to 200 in 8 steps.
                            p.velocityY = -((200 - p.posY) / 8);
                        } else {
                            p.velocityY = (p.posY - 23) / 8;
                        }
                        p.step = 1;
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    default:
                        // Phases 1 to 8 each move one step, so ammo reaches 9 after exactly 8
                        // moves.
                        p.posX -= p.velocityX;
                        p.posY -= p.velocityY;
                        p.step++;
                        return;
                    case 9:
                        // On arrival, the type decides the reward. Types 1 and 2 heal 5 or 2, type
                        // 3 adds a coin, and types 4 and 5 start timed bonuses (5 and 450).
                        p.expired = true;
                        alert = true;
                        switch (p.type) {
                            case 1:
                                player.heal(5);
                                // A banner is built only when the flag was off, and the flag is
                                // then turned back on.
                                if (!enemiesEnabled) {
                                    explosions.buildBanner((byte) 6, 60, 70);
                                    enemiesEnabled = true;
                                    return;
                                }
                                return;
                            case 2:
                                player.heal(2);
                                if (!enemiesEnabled) {
                                    explosions.buildBanner((byte) 6, 60, 70);
                                    enemiesEnabled = true;
                                    return;
                                }
                                return;
                            case 3:
                                player.addCoin();
                                if (!musicPlaying) {
                                    explosions.buildBanner((byte) 5, 60, 70);
                                    musicPlaying = true;
                                    return;
                                }
                                return;
                            case 4:
                                player.bonusActive = true;
                                player.bonusUsesLeft = 5;
                                return;
                            case 5:
                                player.showingBonus = true;
                                player.bonusCooldown = 450;
                                return;
                            default:
                                return;
                        }
                }
            default:
                return;
        }
    }

    /* ==================== DIBUJO DE OBJETOS ==================== */

    private void drawItem(Graphics g, PlayerState p) {
        // Items with onGround set already hold screen coordinates (the offset was removed in phase
        // 0), so no scroll is subtracted here and a fixed frame is used.
        if (p.collected) {
            switch (p.type) {
                case 1:
                    GameUtils.drawFrame(g, this.digitBigImage, p.posX - 12, p.posY - 25, 21, 0, 21, 23);
                    return;
                case 2:
                    GameUtils.drawFrame(g, this.digitSmallImage, p.posX - 7, p.posY - 22, 13, 0, 13, 18);
                    return;
                case 3:
                    GameUtils.drawFrame(g, this.lifeIconC, p.posX - 10, p.posY - 23, 20, 0, 20, 18);
                    return;
                case 4:
                    GameUtils.drawFrame(g, this.cloudImage, p.posX - 10, p.posY - 12, 20, 24, 20, 14);
                    return;
                case 5:
                    GameUtils.drawFrame(g, this.groundImage, p.posX - 17, p.posY - 14, 34, 22, 34, 28);
                    return;
                default:
                    return;
            }
        } else {
            switch (p.type) {
                case 1:
                    // Here health is the world x and x is the vertical position. y is added to x
                    // as a vertical shift. speed times the frame width picks the column, so speed
                    // must be 0 or 1 for the two-frame strips.
                    GameUtils.drawFrame(g, this.digitBigImage, (p.posX - Backdrop.offset) - 12, (p.posY + p.offsetY) - 25, p.frame * 21, 0, 21, 28);
                    return;
                case 2:
                    GameUtils.drawFrame(g, this.digitSmallImage, (p.posX - Backdrop.offset) - 7, (p.posY + p.offsetY) - 22, p.frame * 13, 0, 13, 24);
                    return;
                case 3:
                    GameUtils.drawFrame(g, this.lifeIconC, (p.posX - Backdrop.offset) - 10, (p.posY + p.offsetY) - 23, p.frame * 20, 0, 20, 26);
                    return;
                case 4:
                    GameUtils.drawFrame(g, this.cloudImage, (p.posX - Backdrop.offset) - 10, (p.posY + p.offsetY) - 34, p.frame * 20, 0, 20, 38);
                    return;
                case 5:
                    GameUtils.drawFrame(g, this.groundImage, (p.posX - Backdrop.offset) - 16, (p.posY + p.offsetY) - 36, p.frame * 34, 0, 34, 50);
                    return;
                default:
                    return;
            }
        }
    }

   private int mode;
   private Image exitImage;

   /**
    * Draws one actor by type. Screen x is health minus Backdrop.offset. Most sprites sit at x plus
    * the y offset, and speed or ammo picks the frame.
    */
   private void drawActor(Graphics graphics, PlayerState state) {
      switch(state.type) {
      case 0:
         GameUtils.drawFrame(graphics, this.boardImage, state.posX - 17 - Backdrop.offset, state.posY - 32, state.frame * 32, 0, 32, 32);
         return;
      case 1:
         switch(state.frame) {
         case 0:
            GameUtils.drawFrame(graphics, this.attackImage, state.posX - 6 - Backdrop.offset, state.posY - 12 + state.offsetY, 0, 0, 14, 18);
            return;
         case 1:
            GameUtils.drawFrame(graphics, this.attackImage, state.posX - 10 - Backdrop.offset, state.posY - 8 + state.offsetY, 14, 0, 20, 8);
            return;
         case 2:
            GameUtils.drawFrame(graphics, this.attackImage, state.posX - 10 - Backdrop.offset, state.posY - 12 + state.offsetY, 14, 8, 19, 15);
            return;
         case 3:
            GameUtils.drawFrame(graphics, this.attackImage, state.posX - 11 - Backdrop.offset, state.posY - 12 + state.offsetY, 34, 0, 21, 14);
            return;
         case 4:
            GameUtils.drawFrame(graphics, this.attackImage, state.posX - 13 - Backdrop.offset, state.posY - 8 + state.offsetY, 34, 14, 27, 11);
            return;
         default:
            return;
         }
      case 2:
         switch(state.frame) {
         case 0:
            GameUtils.drawFrame(graphics, this.barImage, state.posX - 7 - Backdrop.offset, state.posY - 11 + state.offsetY, 47, 0, 14, 18);
            return;
         case 1:
            GameUtils.drawFrame(graphics, this.barImage, state.posX - 10 - Backdrop.offset, state.posY - 8 + state.offsetY, 27, 0, 20, 8);
            return;
         case 2:
            GameUtils.drawFrame(graphics, this.barImage, state.posX - 10 - Backdrop.offset, state.posY - 12 + state.offsetY, 28, 8, 19, 15);
            return;
         case 3:
            GameUtils.drawFrame(graphics, this.barImage, state.posX - 11 - Backdrop.offset, state.posY - 12 + state.offsetY, 6, 0, 21, 14);
            return;
         case 4:
            GameUtils.drawFrame(graphics, this.barImage, state.posX - 13 - Backdrop.offset, state.posY - 8 + state.offsetY, 0, 14, 27, 11);
            return;
         default:
            return;
         }
      case 3:
         graphics.drawImage(this.arrowImage, state.posX - Backdrop.offset - 7, state.posY + state.offsetY, 20);
         return;
      case 4:
         graphics.drawImage(this.arrowImageAlt, state.posX - Backdrop.offset - 7, state.posY + state.offsetY, 20);
         return;
      case 5:
         GameUtils.drawFrame(graphics, this.hurtImage, state.posX - Backdrop.offset - 14, state.posY + state.offsetY - 12, state.frame * 28, 0, 28, 24);
         return;
      case 6:
      case 7:
         GameUtils.drawFrame(graphics, this.effectSheet, state.posX - Backdrop.offset - 20, state.posY + state.offsetY - 20, state.frame * 40, 0, 40, 40);
         return;
      case 8:
      case 9:
         GameUtils.drawFrame(graphics, this.statusIcon, state.posX - Backdrop.offset - 12, state.posY + state.offsetY - 12, state.frame * 24, 0, 24, 24);
         return;
      // ammo selects the frame set. Steps 1..3 draw three parts and advance the source x by 44 per
      // step. Steps 4 and 5 share the last frame pair.
      case 10:
         switch(state.step) {
         case 0:
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset - 35, state.posY + state.offsetY - 12, 0, 0, 44, 48);
            return;
         case 1:
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset - 18, state.posY + state.offsetY - 33, 0, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset + 5, state.posY + state.offsetY - 16, 0, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset - 38, state.posY + state.offsetY - 12, 44, 0, 44, 48);
            return;
         case 2:
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset - 18, state.posY + state.offsetY - 33, 44, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset + 5, state.posY + state.offsetY - 16, 44, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset - 38, state.posY + state.offsetY - 12, 88, 0, 44, 48);
            return;
         case 3:
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset - 18, state.posY + state.offsetY - 33, 88, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset + 5, state.posY + state.offsetY - 16, 88, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset - 38, state.posY + state.offsetY - 12, 132, 0, 44, 48);
            return;
         case 4:
         case 5:
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset - 18, state.posY + state.offsetY - 33, 132, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.posX - Backdrop.offset + 5, state.posY + state.offsetY - 16, 132, 0, 44, 48);
            return;
         default:
            return;
         }
      // Types 11 and 12 ignore Backdrop.offset and draw only on even score values, so they blink
      // every other tick.
      case 11:
         if(state.countdown % 2 == 0) {
            GameUtils.drawFrame(graphics, this.chestImage, state.posX, state.posY + state.offsetY, 24, 0, 24, 24);
         }
         break;
      case 12:
         if(state.countdown % 2 == 0) {
            GameUtils.drawFrame(graphics, this.chestImage, state.posX, state.posY + state.offsetY, 0, 0, 24, 24);
         }
         break;
      case 13:
         // The coin blinks on even ammo values and is placed without the scroll offset.
         if(state.step % 2 == 0) {
            graphics.drawImage(coinImage, state.posX, state.posY + state.offsetY, 20);
            return;
         }
         return;
      // Types 14 and 15 and unknown types draw nothing.
      case 14:
      case 15:
      default:
         return;
      case 16:
         graphics.drawImage(this.cursorImage, state.posX - Backdrop.offset - 15, state.posY - 17 + state.offsetY, 20);
      }

   }

   /**
    * Clears the step counters, ammo and score, so the new direction's sequence always begins at
    * step 0.
    */
   public static void setState(PlayerState state, byte sequence) {
      state.step = 0;
      state.countdown = 0;
      state.sequence = sequence;
   }

   /**
    * Only direction 0 counts as active. Every other value, known or not, returns false.
    */
   public static boolean isActive(PlayerState state) {
      switch(state.sequence) {
      case 0:
         return true;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      default:
         return false;
      }
   }

   /**
    * Advances one actor by a tick. The direction field picks the behaviour (0 moving, 14 a
    * scripted sequence, 26 a wobble before removal), and ammo counts steps within a sequence.
    */
   private static void updateActor(PlayerState state) {
      // Breaking out of this label skips every return and lands on the two flag assignments at the
      // end, which mark the actor done and set gameOver.
      label243:
      switch(state.sequence) {
      case 0:
         switch(state.type) {
         case 0:
         case 1:
            state.frame = 0;
            // Once the actor is 21 or more units left of Backdrop.minOffset, it is finished.
            // Otherwise it stays idle with frame 0.
            if(state.posX < Backdrop.minOffset - 21) {
               break label243;
            }
            return;
         case 2:
            state.posX -= 3;
            // score counts down the ticks per frame, so speed steps through frames 0..3, each held
            // for 3 ticks, while the actor moves 3 units left per tick.
            if(--state.countdown <= 0) {
               if(3 < ++state.frame) {
                  state.frame = 0;
               }

               state.countdown = 3;
            }

            // A hit needs the fighter within 28 units horizontally and 6 vertically, on animFrame
            // 0. It starts sequence 14 with ammo and score cleared.
            if(player.isVulnerable() && Math.abs(state.posX - ((Unit) player).posX) <= 28 && Math.abs(player.posY - state.posY) <= 6 && ((Unit) player).offsetY == 0) {
               setState(state, (byte)14);
            }

            // The loop does not stop on the first hit. Further hits call setState again with the
            // same value, which leaves the same state.
            for(int i = 0; i < enemies.length; ++i) {
               if(enemies[i].canMove() && Math.abs(state.posX - ((Unit) enemies[i]).posX) <= 28 && Math.abs(enemies[i].posY - state.posY) <= 6 && ((Unit) enemies[i]).offsetY == 0) {
                  setState(state, (byte)14);
               }
            }
         // Case 2 falls through to here, so a moving actor also reaches the off-screen check
         // below.
         default:
            break;
         }

         if(state.posX < Backdrop.minOffset - 21) {
            state.expired = true;
            Game.gameOver = true;
         }

         return;
      case 14:
         PlayerState target;
         switch(state.type) {
         // Steps 0..5 move the actor 3+10+5+5+5+3 = 31 units, left when jumping and right
         // otherwise. y changes by -7-8+4+11-3+3 = 0, so the arc ends at the height it started.
         case 0:
            switch(state.step) {
            case 0:
               if(state.dropType != 0) {
                  addEffect(state.dropType, state.posX, state.posY, state.offsetY);
               }

               if(state.spawnType != 0) {
                  // This uses enemies[3] when enemies[2] is stunned and enemies[2] otherwise, so
                  // enemies must hold at least four entries.
                  int slot = enemies[2].active ? 3 : 2;
                  initSprite(slot, (byte) state.spawnType, state.posX, state.posY, (byte)0, (byte)1);
                  enemies[slot].setAction((byte)34);
                  ((Unit) enemies[slot]).invulnerable = true;
                  enemies[slot].invulnerableTicks = 20;
               }

               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 3;
               } else {
                  target = state;
                  target.posX += 3;
               }

               state.offsetY -= 7;
               state.frame = 1;
               state.step = 1;
               return;
            case 1:
               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 10;
               } else {
                  target = state;
                  target.posX += 10;
               }

               state.offsetY -= 8;
               state.step = 2;
               return;
            case 2:
               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 5;
               } else {
                  target = state;
                  target.posX += 5;
               }

               state.offsetY += 4;
               state.step = 3;
               return;
            case 3:
               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 5;
               } else {
                  target = state;
                  target.posX += 5;
               }

               state.offsetY += 11;
               state.step = 4;
               return;
            case 4:
               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 5;
               } else {
                  target = state;
                  target.posX += 5;
               }

               state.offsetY -= 3;
               state.step = 5;
               return;
            case 5:
               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 3;
               } else {
                  target = state;
                  target.posX += 3;
               }

               state.offsetY += 3;
               state.step = 6;
               return;
            // setState resets ammo to 0, so sequence 26 counts its steps from the start. The
            // fall-through only reaches the return.
            case 6:
               setState(state, (byte)26);
            default:
               return;
            }
         case 1:
            // Steps 0..4 move the actor 1+4+3+2+1 = 11 units, with the sign chosen by jumping.
            // Step 5 only waits one tick.
            switch(state.step) {
            case 0:
               addPickup((byte)10, state.posX, state.posY, -42);
               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 1;
               } else {
                  target = state;
                  target.posX += 1;
               }

               state.frame = 1;
               state.step = 1;
               return;
            case 1:
               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 4;
               } else {
                  target = state;
                  target.posX += 4;
               }

               state.step = 2;
               return;
            case 2:
               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 3;
               } else {
                  target = state;
                  target.posX += 3;
               }

               state.step = 3;
               return;
            case 3:
               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 2;
               } else {
                  target = state;
                  target.posX += 2;
               }

               state.step = 4;
               return;
            case 4:
               if(state.knockedLeft) {
                  target = state;
                  target.posX -= 1;
               } else {
                  target = state;
                  target.posX += 1;
               }

               state.step = 5;
               return;
            case 5:
               state.step = 6;
               return;
            case 6:
               setState(state, (byte)26);
            default:
               return;
            }
         case 2:
            // Each step moves health and y together by +1,-1,-1,+1,+1,-1, a shake whose net
            // movement is 0 before the pickup spawns.
            switch(state.step) {
            case 0:
               ++state.posX;
               ++state.offsetY;
               state.step = 1;
               return;
            case 1:
               --state.posX;
               --state.offsetY;
               state.step = 2;
               return;
            case 2:
               --state.posX;
               --state.offsetY;
               state.step = 3;
               return;
            case 3:
               ++state.posX;
               ++state.offsetY;
               state.step = 4;
               return;
            case 4:
               ++state.posX;
               ++state.offsetY;
               state.step = 5;
               return;
            case 5:
               --state.posX;
               --state.offsetY;
               state.step = 6;
               return;
            case 6:
               addPickup((byte)10, state.posX, state.posY, -19);
               setState(state, (byte)26);
            default:
               return;
            }
         default:
            return;
         }
      case 26:
         // Even steps 0..8 set speed -1 and odd steps 1..7 set +1, which gives nine alternating
         // ticks. At ammo 9 the actor is marked done.
         switch(state.step) {
         case 0:
         case 2:
         case 4:
         case 6:
         case 8:
            state.frame = -1;
            ++state.step;
            return;
         case 1:
         case 3:
         case 5:
         case 7:
            state.frame = 1;
            ++state.step;
            return;
         default:
            state.expired = true;
            Game.gameOver = true;
            return;
         }
      default:
         return;
      }

      state.expired = true;
      Game.gameOver = true;
   }

   /**
    * The frame is chosen by speed times the frame width, e.g. speed 2 on the door sheet reads from
    * source x 96.
    */
   private void drawTurret(Graphics graphics, PlayerState state) {
      switch(state.type) {
      case 0:
         GameUtils.drawFrame(graphics, this.enemyImage, state.posX - Backdrop.offset - 20, state.posY + state.offsetY - 34, state.frame * 40, 0, 40, 40);
         return;
      case 1:
         GameUtils.drawFrame(graphics, this.enemyPartImage, state.posX - Backdrop.offset - 23, state.posY + state.offsetY - 44, state.frame * 48, 0, 48, 48);
         return;
      case 2:
         GameUtils.drawFrame(graphics, this.enemyEffectImage, state.posX - Backdrop.offset - 19, state.posY - 28, state.frame * 40, 0, 40, 39);
      default:
      }
   }

   // Steps the icon phase every two frames and draws the left and right icon halves.
   private void drawStatusIcon(Graphics graphics) {
      switch(this.phase) {
      case 1:
         --this.attackTimer;
         if(this.attackTimer <= 0) {
            this.attackTimer = 2;
            this.phase = 2;
         }
         break;
      case 2:
         --this.attackTimer;
         if(this.attackTimer <= 0) {
            this.attackTimer = 2;
            this.phase = 3;
         }
         break;
      case 3:
         --this.attackTimer;
         if(this.attackTimer <= 0) {
            this.attackTimer = 2;
            this.phase = 4;
         }
         break;
      case 4:
         --this.attackTimer;
         if(this.attackTimer <= 0) {
            this.attackTimer = 2;
            this.phase = 1;
         }
      }

      int iconY = this.animStep + 1;
      if(0 < this.phase) {
         switch(this.phase) {
         case 1:
            GameUtils.drawFrame(graphics, this.cursorIcon, 37, iconY, 0, 0, 9, 9);
            GameUtils.drawFrame(graphics, this.cursorIcon, 130, iconY, 9, 0, 9, 9);
            break;
         case 2:
            GameUtils.drawFrame(graphics, this.cursorIcon, 36, iconY, 0, 0, 9, 9);
            GameUtils.drawFrame(graphics, this.cursorIcon, 131, iconY, 9, 0, 9, 9);
            break;
         case 3:
            GameUtils.drawFrame(graphics, this.cursorIcon, 35, iconY, 0, 0, 9, 9);
            GameUtils.drawFrame(graphics, this.cursorIcon, 132, iconY, 9, 0, 9, 9);
            break;
         case 4:
            GameUtils.drawFrame(graphics, this.cursorIcon, 36, iconY, 0, 0, 9, 9);
            GameUtils.drawFrame(graphics, this.cursorIcon, 131, iconY, 9, 0, 9, 9);
         }
      }

   }

   // Fills the area with 16x16 copies of the tile image.
   private void tileArea(Graphics graphics, int x, int y, int width, int height) {
      for(int dx = 0; dx < width; dx += 16) {
         for(int dy = 0; dy < height; dy += 16) {
            graphics.drawImage(this.fontImage, x + dx, y + dy, 20);
         }
      }

   }

   // Renders the static screen background into an off-screen image.
   private void buildBackBuffer(Image title) {
      this.backBuffer = Image.createImage(176, 208);
      Graphics graphics;
      (graphics = this.backBuffer.getGraphics()).setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      graphics.drawImage(this.arrowHintImage, 0, 83, 20);
      graphics.setColor(6521500);
      // These two 2-pixel lines border the background band drawn from y 83.
      graphics.fillRect(0, 81, 176, 2);
      graphics.fillRect(0, 180, 176, 2);
      graphics.drawImage(title, 88, 16, 17);
      // The exit image is loaded only the first time and reused on later rebuilds.
      if(this.exitImage == null) {
         this.exitImage = GameUtils.loadImage(402653194);
      }

      graphics.drawImage(this.exitImage, 88, 188, 17);
   }


    /**
     * Runs one tick: state picks the screen and phase the step within it. A state set here is
     * acted on from the next tick. cursorIndex counts down to 0 and stays there.
     */
    public final void update() {
        if (0 < cursorIndex) {
            cursorIndex--;
        }
        switch (state) {
            case 0:
                switch (phase) {
                    case 0:
                        textLoader = new StringTable();
                        // A failed text load is ignored; the images and panels still load and
                        // startup goes on with textLoader as constructed.
                        try {
                            textLoader.load(50331648);
                        } catch (IOException ioException) {
                        }
                        barFrame = GameUtils.loadImage(16777241);
                        fontImage = GameUtils.loadImage(16777234);
                        cursorIcon = GameUtils.loadImage(16777219);
                        loadingImage = GameUtils.loadImage(402653191);
                        panels = new SoundPlayer[4];
                        panels[0] = new SoundPlayer(335544321);
                        panels[1] = new SoundPlayer(335544322);
                        panels[2] = new SoundPlayer(335544323);
                        panels[3] = new SoundPlayer(335544320);
                        // All startup images and panels load in this single tick; the move to
                        // state 2 comes on the next one.
                        phase++;
                        break;

                    case 1:
                        // State 2 has no branch in update, so nothing here runs while in it.
                        setState((byte) 2);
                        break;
                }
                break;

            case 1:
                switch (phase) {
                    case 0:
                        waitTicks = 10;
                        phase = 1;
                        break;

                    case 1:
                        if (--waitTicks <= 0) {
                            screenWidth = ((Displayable) view).getWidth();
                            screenHeight = ((Displayable) view).getHeight();
                            // Centres the 176x208 area on screen: a 240x320 screen gives offsetX
                            // 32 and offsetY 56, and a screen smaller than the area gives a
                            // negative offset.
                            offsetX = (screenWidth - 176) / 2;
                            offsetY = (screenHeight - 208) / 2;
                            // phase is cleared after setState so that state 0 starts again at
                            // phase 0.
                            setState((byte) 0);
                            phase = 0;
                        }
                        break;
                }
                break;

            case 9:
                switch (phase) {
                    case 0:
                        // levels must be set and loadIndex within it on entry. Once loadIndex
                        // equals levels.length, the following tick switches to pendingState.
                        if (loadIndex != levels.length) {
                            ensureImage(levels[loadIndex]);
                            loadIndex++;
                        } else {
                            phase = 1;
                        }
                        break;

                    case 1:
                        setState(pendingState);
                        break;
                }
                break;

            case 10:
                // State 10 only picks the list for states 9 and 11 to load, the difficulty and the
                // follow-up state, then always hands on to state 11.
                resetGame();
                // choose the images to load and the state that follows loading
                switch (stage) {
                    // pendingState 14 (stages 2, 4, 6, 9, 11) leads to the scenes of state 14, and
                    // 12 leads to play. For each stage, the two heroes' lists differ only in their
                    // leading entries.
                    case 0:
                        levels = new int[]{7, 10, 17, 18, 6, 33, 2};
                        loadIndex = 0;
                        difficulty = 1;
                        pendingState = 12;
                        break;

                    case 1:
                        // Only stage 1 clears these three flags.
                        enemiesEnabled = false;
                        musicPlaying = false;
                        firstRun = false;
                        levels = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 2, 3, 21, 23, 27, 28, 24, 26}
                                : new int[]{10, 11, 9, 13, 2, 3, 21, 23, 27, 28, 24, 26};
                        loadIndex = 0;
                        difficulty = 1;
                        pendingState = 12;
                        break;

                    case 2:
                        levels = heroIndex == 0
                                ? new int[]{7, 2, 32}
                                : new int[]{10, 2, 32};
                        loadIndex = 0;
                        difficulty = 2;
                        pendingState = 14;
                        break;

                    case 3:
                        levels = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 14, 2, 3, 21, 23, 27, 22, 28, 24, 26, 33}
                                : new int[]{10, 11, 9, 13, 14, 2, 3, 21, 23, 27, 22, 28, 24, 26, 33};
                        loadIndex = 0;
                        difficulty = 2;
                        pendingState = 12;
                        break;

                    case 4:
                        levels = heroIndex == 0
                                ? new int[]{7, 2, 32}
                                : new int[]{10, 2, 32};
                        loadIndex = 0;
                        difficulty = 3;
                        pendingState = 14;
                        break;

                    case 5:
                        levels = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 14, 15, 2, 3, 21, 23, 27, 28, 24, 22, 29, 20, 26}
                                : new int[]{10, 11, 9, 13, 14, 15, 2, 3, 21, 23, 27, 28, 24, 22, 29, 20, 26};
                        loadIndex = 0;
                        difficulty = 3;
                        pendingState = 12;
                        break;

                    case 6:
                        levels = heroIndex == 0
                                ? new int[]{7, 8, 13, 2, 32}
                                : new int[]{10, 11, 13, 2, 32};
                        loadIndex = 0;
                        difficulty = 4;
                        pendingState = 14;
                        break;

                    case 7:
                        levels = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 14, 15, 2, 3, 21, 23, 27, 28, 25, 22, 29, 20, 26}
                                : new int[]{10, 11, 9, 13, 14, 15, 2, 3, 21, 23, 27, 28, 25, 22, 29, 20, 26};
                        loadIndex = 0;
                        difficulty = 4;
                        pendingState = 12;
                        break;

                    case 8:
                        levels = heroIndex == 0
                                ? new int[]{7, 8, 17, 18, 12, 2, 3, 6, 33}
                                : new int[]{10, 11, 17, 18, 9, 2, 3, 6, 33};
                        loadIndex = 0;
                        difficulty = 4;
                        pendingState = 12;
                        break;

                    case 9:
                        levels = heroIndex == 0
                                ? new int[]{7, 2, 32}
                                : new int[]{10, 2, 32};
                        loadIndex = 0;
                        difficulty = 5;
                        pendingState = 14;
                        break;

                    case 10:
                        levels = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 14, 15, 16, 2, 3, 23, 27, 28, 25, 29, 30, 20, 26}
                                : new int[]{10, 11, 9, 13, 14, 15, 16, 2, 3, 23, 27, 28, 25, 29, 30, 20, 26};
                        loadIndex = 0;
                        difficulty = 5;
                        pendingState = 12;
                        break;

                    case 11:
                        levels = heroIndex == 0
                                ? new int[]{7, 2, 32}
                                : new int[]{10, 2, 32};
                        loadIndex = 0;
                        difficulty = 6;
                        pendingState = 14;
                        break;

                    case 12:
                        levels = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 14, 15, 16, 2, 3, 23, 27, 28, 25, 29, 30, 20, 26}
                                : new int[]{10, 11, 9, 13, 14, 15, 16, 2, 3, 23, 27, 28, 25, 29, 30, 20, 26};
                        loadIndex = 0;
                        difficulty = 6;
                        pendingState = 12;
                        break;

                    case 13:
                        levels = new int[]{7, 8, 10, 11, 17, 18, 12, 9, 2, 3, 6};
                        loadIndex = 0;
                        difficulty = 6;
                        pendingState = 12;
                        break;

                    case 14:
                        levels = new int[]{7, 10, 18, 19, 2, 3, 6, 33};
                        loadIndex = 0;
                        difficulty = 6;
                        pendingState = 12;
                        break;
                }
                // Runs for every stage. A stage outside 0 to 14 matches no case, and state 11 then
                // works from the previous levels, loadIndex, difficulty and pendingState.
                setState((byte) 11);
                break;

            case 11:
                switch (phase) {
                    case 0:
                        // Images are released and System.gc() requested before any entry of the
                        // new list is loaded. The 10-tick wait sits between that and the first
                        // ensureImage.
                        releaseImages();
                        System.gc();
                        waitTicks = 10;
                        phase = 1;
                        break;

                    case 1:
                        if (--waitTicks <= 0) {
                            phase = 2;
                        }
                        break;

                    case 2:
                        // Loads one entry per tick, as in state 9: a list of n entries takes n
                        // ticks plus one more to see the end.
                        if (loadIndex != levels.length) {
                            ensureImage(levels[loadIndex]);
                            loadIndex++;
                        } else {
                            phase = 3;
                        }
                        break;

                    case 3:
                        // The player is built once and reused across stages. Lives 2, animTimer 30
                        // and fillTarget 30 are set only on creation, and later stages keep whatever
                        // values it carries.
                        if (player == null) {
                            player = new Player();
                            player.lives = 2;
                            player.maxHp = 30;
                            player.fillTarget = 30;
                        }
                        if (heroIndex == 0) {
                            ((Player) player).type = 0;
                            textLoader.get(0).toCharArray();
                            player.animations = GlyphTables.firstHeroAnimations;
                            player.frameMap = GlyphTables.firstHeroFrameMap;
                            player.sprite = firstHeroImage;
                            ((Player) player).mirroredSprite = panelImageAlt;
                        } else {
                            ((Player) player).type = 1;
                            textLoader.get(1).toCharArray();
                            player.animations = GlyphTables.secondHeroAnimations;
                            player.frameMap = GlyphTables.secondHeroFrameMap;
                            player.sprite = menuImage;
                            ((Player) player).mirroredSprite = menuImageAlt;
                        }
                        ((Player) player).posX = -50;
                        player.posY = 0;
                        ((Player) player).offsetY = 0;
                        // Stages 8 and 13 carry health over from the previous stage. Every other
                        // stage refills it and, unless succeeded is set (by the fill code), clears
                        // the fill progress.
                        if (stage != 8 && stage != 13) {
                            player.hp = player.maxHp;
                            if (!player.fillLocked) {
                                player.fillProgress = 0;
                                player.fillComplete = false;
                            }
                        }
                        player.flipped = false;
                        ((Player) player).direction = 1;
                        player.showingBonus = false;
                        player.bonusActive = false;
                        player.flipped = false;
                        player.currentTarget = null;
                        player.grabbedEnemy = null;
                        player.setState((byte) 0);
                        if (hud == null) {
                            hud = new Boss();
                        }
                        // The companion variant is the reverse of the hero type: hero 0 gets variant 1,
                        // hero 1 gets variant 0.
                        if (((Player) player).type == 0) {
                            hud.variant = 1;
                            hud.sprite = primaryImage;
                        } else {
                            hud.variant = 0;
                            hud.sprite = secondaryImage;
                        }
                        hud.setState((byte) 1);
                        // The backdrop is created once; loadBackdrop reruns on every stage load.
                        if (tileMap == null) {
                            tileMap = new Backdrop();
                        }
                        tileMap.loadBackdrop();
                        switch (stage) {
                            case 0:
                            case 13:
                            case 14:
                                // Built only once, with the hero opposite to heroIndex at that
                                // moment, so a later change of heroIndex keeps its original hero.
                                // Position and action are reset on every load of stages 0, 13 and
                                // 14.
                                if (boss == null) {
                                    boss = new Player();
                                    // the second fighter takes the hero the player did not pick
                                    if (heroIndex == 1) {
                                        ((Player) boss).type = 0;
                                        textLoader.get(0).toCharArray();
                                        boss.animations = GlyphTables.firstHeroAnimations;
                                        boss.frameMap = GlyphTables.firstHeroFrameMap;
                                        boss.sprite = firstHeroImage;
                                        ((Player) boss).mirroredSprite = panelImageAlt;
                                    } else {
                                        ((Player) boss).type = 1;
                                        textLoader.get(1).toCharArray();
                                        boss.animations = GlyphTables.secondHeroAnimations;
                                        boss.frameMap = GlyphTables.secondHeroFrameMap;
                                        boss.sprite = menuImage;
                                        ((Player) boss).mirroredSprite = menuImageAlt;
                                    }
                                }
                                ((Player) boss).posX = -50;
                                boss.posY = 0;
                                ((Player) boss).offsetY = 0;
                                boss.flipped = false;
                                ((Player) boss).direction = 1;
                                boss.flipped = false;
                                boss.setState((byte) 0);
                                break;

                            default:
                                break;
                        }
                        timerTicks = 0;
                        // The countdown is held as two decimal digits, tens then units, starting
                        // at 99.
                        ammoDigits = new int[2];
                        ammoDigits[0] = 9;
                        ammoDigits[1] = 9;
                        // The switch to pendingState happens one tick later, in phase 4.
                        phase = 4;
                        break;

                    case 4:
                        setState(pendingState);
                        break;
                }
                break;

            case 12: {
                // Returns before anything moves, so nothing is updated on the tick the pause is
                // taken.
                if (pauseRequested) {
                    setState((byte) 16);
                    pauseRequested = false;
                    return;
                }
                // A scripted sequence: buttonStates[0] == 1 turns it on, buttonStates[1] is the
                // step and buttonStates[2] the countdown used by step 2. Play keeps updating while
                // it runs; only step 3's exit returns early.
                if (buttonStates[0] == 1) {
                    switch (buttonStates[1]) {
                        case 0:
                            if (((Player) player).offsetY == 0) {
                                player.setState((byte) 16);
                                buttonStates[1]++;
                            }
                            break;

                        // Lasts exactly one tick: it shows banner 8 and arms a 24-tick hold on
                        // action 16.
                        case 1:
                            player.setState((byte) 16);
                            explosions.buildBanner((byte) 8, 50, 70);
                            buttonStates[2] = 24;
                            buttonStates[1]++;
                            break;

                        case 2:
                            if (--buttonStates[2] <= 0) {
                                player.setState((byte) 26);
                                player.skipRespawnShield = true;
                                buttonStates[1]++;
                            } else {
                                player.setState((byte) 16);
                            }
                            break;

                        case 3:
                            // Waits until the player's action leaves 26, which step 2 started.
                            if (((Player) player).action != 26) {
                                // Difficulty 4 (stages 6, 7, 8) restarts at stage 7 and difficulty
                                // 6 (stages 11 to 14) at stage 12. Any other difficulty reloads
                                // the current stage through state 10.
                                switch (difficulty) {
                                    case 4:
                                        stage = 7;
                                        break;

                                    case 6:
                                        stage = 12;
                                        break;
                                }
                                setState((byte) 10);
                                return;
                            }
                            break;
                    }
                }
                stageScript.update();
                if (stageScript.finished) {
                    // Stages 2, 4, 6, 9 and 11 are set up with pendingState 14 in state 10 and
                    // have no case here. Stages 7, 12 and 13 advance without calling saveProgress;
                    // stage 14 saves 1 and moves to state 17.
                    switch (stage) {
                        case 0:
                            if (enabled) {
                                // Averages elapsedTicks over spawnCount and sets it relative to
                                // 47. For example, 5000 ticks over 100 spawns gives 50 - 47 = 3,
                                // and then frameDelay 47 - 3 = 44. Long division by a spawnCount
                                // of 0 throws ArithmeticException, so this branch needs at least
                                // one spawn counted.
                                elapsedTicks = elapsedTicks / spawnCount - 47L;
                                frameDelay = 47L - elapsedTicks;
                                saveBest();
                                loadSettings();
                            }
                            setState((byte) 6);
                            break;

                        case 1:
                            stage = 2;
                            setState((byte) 10);
                            saveProgress(2);
                            break;

                        case 3:
                            stage = 4;
                            setState((byte) 10);
                            saveProgress(3);
                            break;

                        case 5:
                            stage = 6;
                            setState((byte) 10);
                            saveProgress(4);
                            break;

                        case 7:
                            stage = 8;
                            setState((byte) 10);
                            break;

                        case 8:
                            stage = 9;
                            setState((byte) 10);
                            saveProgress(5);
                            break;

                        case 10:
                            stage = 11;
                            setState((byte) 10);
                            saveProgress(6);
                            break;

                        case 12:
                            stage = 13;
                            setState((byte) 10);
                            break;

                        case 13:
                            stage = 14;
                            setState((byte) 10);
                            break;

                        case 14:
                            setState((byte) 17);
                            saveProgress(1);
                            break;
                    }
                    // Returns after the switch, so no entity, banner or timer updates run on the
                    // finishing tick.
                    return;
                }
                if (explosions.isShowing()) {
                    explosions.update();
                }
                // drop expired entries from the lists that were marked as changed
                if (shotsDirty) {
                    int count = 0;
                    for (int index = effects2.length; --index >= 0; ) {
                        if (!effects2[index].expired) {
                            count++;
                        }
                    }

                    // The second pass walks backwards and fills kept from its end, so survivors
                    // keep their original order: [a, b(expired), c] counts 2 and yields [a, c]. If
                    // every entry expired, the result is an empty array, which the update loops
                    // below simply skip. A new array is built each time, so the field is replaced,
                    // not edited in place.
                    PlayerState[] kept = new PlayerState[count];
                    for (int index = effects2.length; --index >= 0; ) {
                        if (!effects2[index].expired) {
                            count--;
                            kept[count] = effects2[index];
                        }
                    }

                    effects2 = kept;
                    shotsDirty = false;
                }
                if (captured) {
                    int count = 0;
                    for (int index = bullets.length; --index >= 0; ) {
                        if (!bullets[index].expired) {
                            count++;
                        }
                    }

                    // Same order-keeping two-pass compaction as for effects2.
                    PlayerState[] kept = new PlayerState[count];
                    for (int index = bullets.length; --index >= 0; ) {
                        if (!bullets[index].expired) {
                            count--;
                            kept[count] = bullets[index];
                        }
                    }

                    bullets = kept;
                    captured = false;
                }
                if (alert) {
                    int count = 0;
                    for (int index = effects.length; --index >= 0; ) {
                        if (!effects[index].expired) {
                            count++;
                        }
                    }

                    // Same order-keeping two-pass compaction as for effects2.
                    PlayerState[] kept = new PlayerState[count];
                    for (int index = effects.length; --index >= 0; ) {
                        if (!effects[index].expired) {
                            count--;
                            kept[count] = effects[index];
                        }
                    }

                    effects = kept;
                    alert = false;
                }
                if (gameOver) {
                    int count = 0;
                    for (int index = enemies2.length; --index >= 0; ) {
                        if (!enemies2[index].expired) {
                            count++;
                        }
                    }

                    // Same order-keeping two-pass compaction as for effects2.
                    PlayerState[] kept = new PlayerState[count];
                    for (int index = enemies2.length; --index >= 0; ) {
                        if (!enemies2[index].expired) {
                            count--;
                            kept[count] = enemies2[index];
                        }
                    }

                    enemies2 = kept;
                    gameOver = false;
                }
                // Compaction runs before these updates, so an entry marked expired during this
                // tick stays in its array until a later tick's pass removes it. Update order is
                // effects2, player, second fighter, effects, enemies2, companion, stunned enemies,
                // bullets, each array from its last index down.
                for (int index = effects2.length; --index >= 0; ) {
                    updateWalker(effects2[index]);
                }

                player.update();
                if (boss != null) {
                    boss.update();
                }
                for (int index = effects.length; --index >= 0; ) {
                    updateAnimation(effects[index]);
                }

                for (int index = enemies2.length; --index >= 0; ) {
                    updateActor(enemies2[index]);
                }

                if (hud != null) {
                    hud.updateBoss();
                }
                // enemies is never compacted here, and only entries with stunned set are updated
                // in play. The array must be non-null whenever this state runs.
                for (int index = enemies.length; --index >= 0; ) {
                    if (enemies[index].active) {
                        updateCreature(enemies[index]);
                    }
                }

                for (int index = bullets.length; --index >= 0; ) {
                    updateWalker(bullets[index]);
                }

                tileMap.updateBackdrop();
                player.clampToBounds();
                // count the two-digit timer down; when it runs out, resetButtons() is called
                if (buttonStates[0] == 0 && timerInterval <= ++timerTicks) {
                    timerTicks = 0;
                    // The tens digit only decrements when the units digit wraps below 0: {1,0}
                    // becomes {0,9}. If steps keep coming at 00, each one drops the units to -1,
                    // the digits are clamped back to 00 below, and resetButtons runs again.
                    if (--ammoDigits[1] < 0 && --ammoDigits[0] >= 0) {
                        ammoDigits[1] = 9;
                    }
                    if (ammoDigits[0] <= 0 && ammoDigits[1] <= 0) {
                        ammoDigits[0] = 0;
                        ammoDigits[1] = 0;
                        resetButtons();
                    }
                }
                // Each of these timers counts down by one per play tick and stops at 0.
                if (0 < flashTimers[0]) {
                    flashTimers[0]--;
                }
                // hitTimers[2] counts down in step with hitTimers[0], and only while hitTimers[0]
                // is positive.
                if (0 < hitTimers[0]) {
                    hitTimers[0]--;
                    hitTimers[2]--;
                }
                if (0 < blinkTimers[0]) {
                    blinkTimers[0]--;
                }
                if (0 < bannerPos[0]) {
                    bannerPos[0]--;
                }
                break;
            }

            // Scenes for stages 2, 4, 6, 9 and 11, each with its own menuImages slot (0 to 4) that
            // is loaded on first use and kept. update never leaves this state itself; phases 1 and
            // 2 alternate on waitTicks.
            case 14:
                switch (stage) {
                    case 2:
                        switch (phase) {
                            case 0:
                                if (menuImages[0] == null) {
                                    menuImages[0] = GameUtils.loadImage(436207616);
                                }
                                buildBackBuffer(menuImages[0]);
                                phase = 1;
                                break;

                            // Phase 0 does not set waitTicks, so the first countdown here runs
                            // from whatever value it holds on entry.
                            case 1:
                                if (--waitTicks <= 0) {
                                    ((Player) player).posX = 0;
                                    player.posY = Backdrop.laneY[1];
                                    player.setState((byte) 17);
                                    waitTicks = 10;
                                    phase = 2;
                                }
                                break;

                            case 2:
                                if (--waitTicks <= 0) {
                                    player.setState((byte) 13);
                                    waitTicks = 40;
                                    phase = 1;
                                }
                                break;
                        }
                        player.update();
                        break;

                    case 4:
                        switch (phase) {
                            case 0:
                                if (menuImages[1] == null) {
                                    menuImages[1] = GameUtils.loadImage(436207617);
                                }
                                buildBackBuffer(menuImages[1]);
                                phase = 1;
                                break;

                            case 1:
                                if (--waitTicks <= 0) {
                                    player.setState((byte) 0);
                                    waitTicks = 10;
                                    phase = 2;
                                }
                                break;

                            case 2:
                                if (--waitTicks <= 0) {
                                    switch (((Player) player).type) {
                                        case 0:
                                            player.setState((byte) 19);
                                            break;

                                        case 1:
                                            player.setState((byte) 20);
                                            break;
                                    }
                                    waitTicks = 25;
                                    phase = 1;
                                }
                                break;
                        }
                        // Position is pinned after every update, so the action plays in place at x
                        // 88, half of the 176 width.
                        player.update();
                        ((Player) player).posX = 88;
                        player.posY = Backdrop.laneY[1];
                        break;

                    case 6:
                        switch (phase) {
                            case 0:
                                if (menuImages[2] == null) {
                                    menuImages[2] = GameUtils.loadImage(436207618);
                                }
                                buildBackBuffer(menuImages[2]);
                                initSprite(0, (byte) 2, 120, Backdrop.laneY[1], (byte) 0, (byte) 0);
                                phase = 1;
                                break;

                            // Each loop resets enemy slot 0, set up by initSprite in phase 0, and
                            // the player to their start positions, 82 pixels apart (142 - 60).
                            case 1:
                                enemies[0].aiMode = 0;
                                enemies[0].hp = enemies[0].maxHp;
                                enemies[0].flipped = true;
                                ((Unit) enemies[0]).posX = 142;
                                enemies[0].posY = Backdrop.laneY[1];
                                ((Unit) enemies[0]).offsetY = 0;
                                enemies[0].setAction((byte) 0);
                                ((Player) player).direction = 1;
                                ((Player) player).posX = 60;
                                player.posY = Backdrop.laneY[1];
                                player.setState((byte) 2);
                                phase = 2;
                                break;

                            // Waits with no timeout until the player's action becomes 24; if it
                            // never does, the scene stays in phase 2.
                            case 2:
                                if (((Player) player).action == 24) {
                                    waitTicks = 15;
                                    phase = 3;
                                }
                                break;

                            case 3:
                                if (--waitTicks <= 0) {
                                    player.setState((byte) 25);
                                    waitTicks = 40;
                                    phase = 4;
                                }
                                break;

                            case 4:
                                if (--waitTicks <= 0) {
                                    phase = 1;
                                }
                                break;
                        }
                        player.update();
                        // enemies[0] is updated here whatever its stunned flag, unlike in play.
                        updateCreature(enemies[0]);
                        break;

                    case 9:
                        switch (phase) {
                            case 0:
                                if (menuImages[3] == null) {
                                    menuImages[3] = GameUtils.loadImage(436207619);
                                }
                                buildBackBuffer(menuImages[3]);
                                phase = 1;
                                break;

                            case 1:
                                if (--waitTicks <= 0) {
                                    player.hp = player.maxHp;
                                    player.setState((byte) 0);
                                    waitTicks = 10;
                                    phase = 2;
                                }
                                break;

                            case 2:
                                if (--waitTicks <= 0) {
                                    player.setState((byte) 21);
                                    waitTicks = 25;
                                    phase = 1;
                                }
                                break;
                        }
                        player.update();
                        ((Player) player).posX = 88;
                        player.posY = Backdrop.laneY[1];
                        break;

                    case 11:
                        switch (phase) {
                            case 0:
                                if (menuImages[4] == null) {
                                    menuImages[4] = GameUtils.loadImage(436207620);
                                }
                                buildBackBuffer(menuImages[4]);
                                phase = 1;
                                break;

                            case 1:
                                if (--waitTicks <= 0) {
                                    ((Player) player).posX = 65;
                                    player.posY = Backdrop.laneY[1];
                                    player.hp = player.maxHp;
                                    player.setState((byte) 0);
                                    waitTicks = 10;
                                    phase = 2;
                                }
                                break;

                            case 2:
                                if (--waitTicks <= 0) {
                                    player.setState((byte) 22);
                                    waitTicks = 40;
                                    phase = 1;
                                }
                                break;
                        }
                        player.update();
                        break;
                }
                break;

            case 15:
                // Three strips move up one pixel a tick. One that reaches exactly -208 is placed
                // 208 below the strip before it, and strip 0 another 80 below strip 2: strip 2
                // hitting -208 while strip 1 is at 0 lands at 208. Indices run 2, 1, 0, so strip 2
                // reads strip 1 before this tick's decrement while strip 0 reads strip 2 after it.
                // The test is equality, so a value already below -208 never wraps.
                for (int index = 3; --index >= 0; ) {
                    if (--rainY[index] == -208) {
                        rainY[index] = (index == 0 ? rainY[2] + 80 : rainY[index - 1]) + 208;
                    }
                }
                break;

            case 16:
                // Only phase 0 does work: it loads bannerImage once and resets the animation
                // values used while paused. Later phases do nothing in update.
                switch (phase) {
                    case 0:
                        if (bannerImage == null) {
                            bannerImage = GameUtils.loadImage(402653186);
                        }
                        animStep = 113;
                        animTimer = 0;
                        cursor = 0;
                        animX = 0;
                        phase = 1;
                        break;
                }
                break;

            case 17:
                switch (phase) {
                    case 0:
                        // Holds for 50 ticks, then moves to state 15.
                        waitTicks = 50;
                        phase = 1;
                        break;

                    case 1:
                        if (--waitTicks <= 0) {
                            setState((byte) 15);
                        }
                        break;
                }
                break;

            case 18:
                // Both banners scroll up one pixel a tick. Only banner 1 passing fully above its
                // own height restarts at stage 0 through state 10. menuIcons and both its
                // entries must be non-null.
                for (int index = 2; --index >= 0; ) {
                    if (--bannerY[index] < -menuIcons[index].getHeight() && index == 1) {
                        stage = 0;
                        setState((byte) 10);
                    }
                }
                break;
        }
    }
	private int screenWidth;
	private int screenHeight;
	private int timerTicks;
	private int frameCounter;
	private short waitTicks;
	private StageScript stageScript = new StageScript();
	private int loadIndex;
	private int heroIndex;
	/**
	 * Ticks per step of the two-digit countdown.
	 */
	// Ticks per step of the two-digit timer: one second at the engine's default 50 ms frame.
	private int timerInterval = 20;
	public static boolean pauseRequested;
	private Image firstHeroImage;

   private static boolean choiceHighlighted;;
   private Image menuBackground;
   private Image logoImage;
   private Image titleImage;
   private Image menuTitleImage;
   private Image optionsSheet;
   private Image helpImage;
   private Image aboutImage;
   private Image loadingImage;

   /**
    * Draws one frame of the current state and also advances that state's phase and timers, so
    * skipping a render call stalls the screen. Phase 0 usually loads or resets and returns after
    * only the black fill.
    */
   public final void render(Graphics graphics) {
      // The clip is set after translating, so it is in shifted coordinates and keeps the 176x208
      // play area in place.
      if (offsetX != 0 || offsetY != 0) {
         graphics.translate(offsetX, offsetY);
         graphics.setClip(0, 0, 176, 208);
      }

      graphics.setColor(0);
      // Only state 1 clears the whole canvas. Every other state clears just the 176x208 area.
      if (state == 1) {
         graphics.fillRect(0, 0, ((Displayable) view).getWidth(), ((Displayable) view).getHeight());
      } else {
         graphics.fillRect(0, 0, 176, 208);
      }

      switch (state) {
      case 2:
         // splash screen: logo fades in and out, then the title gradient
         switch (phase) {
         case 0:
            logoImage = GameUtils.loadImage(16777232);
            titleImage = GameUtils.loadImage(16777233);
            attackTimer = 13;
            phase = 1;
            return;
         case 1: {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(logoImage, 88, 104, 3);
            // At 13 the two 104-pixel bars meet and blacken the whole 208-pixel screen. As the
            // timer counts down they open 8 pixels per frame, and phase 3 closes them again.
            int barHeight = attackTimer * 8;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            if (--attackTimer <= 0) {
               attackTimer = 80;
               phase = 2;
               return;
            }
            break;
         }
         case 2:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(logoImage, 88, 104, 3);
            if (--attackTimer <= 0) {
               // Starting at 1 makes phase 3 begin with 8-pixel bars that grow back to full cover.
               attackTimer = 1;
               phase = 3;
               return;
            }
            break;
         case 3: {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(logoImage, 88, 104, 3);
            int barHeight = attackTimer * 8;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            if (13 <= ++attackTimer) {
               attackTimer = 80;
               phase = 4;
               return;
            }
            break;
         }
         case 4: {
            // cycle the title gradient every four frames
            if (attackTimer % 4 == 0) {
               // The index wraps to 0 after the last of the 7 colours, so 6 becomes 0. It steps
               // only on frames where the 80-frame countdown is a multiple of 4.
               paletteIndex = (paletteIndex + 1) % palette.length == 0 ? 0 : paletteIndex + 1;
            }
            int colorIndex = paletteIndex;
            // 13 rows of 2 pixels fill the 26-pixel band behind the title. Each row starts one
            // colour further on, so the gradient appears to scroll as paletteIndex moves.
            for (int row = 0; row < 13; row++) {
               graphics.setColor(palette[colorIndex]);
               graphics.fillRect(24, 83 + row * 2, 128, 2);
               colorIndex = (colorIndex + 1) % palette.length == 0 ? 0 : colorIndex + 1;
            }
            graphics.drawImage(titleImage, 24, 83, 20);
            // The splash images are released before switching, so they are not kept in memory
            // during the menu.
            if (--attackTimer <= 0) {
               logoImage = null;
               titleImage = null;
               setState((byte) 3);
            }
            break;
         }
         default:
            break;
         }
         return;
      case 3:
         switch (phase) {
         case 0:
            // Images are loaded only when null, so re-entering the state reuses them.
            if (menuTitleImage == null) {
               menuTitleImage = GameUtils.loadImage(402653189);
            }
            if (selectIcon == null) {
               selectIcon = GameUtils.loadImage(402653198);
            }
            // animStep is passed as the drawing y of the selector and animTimer picks which item
            // or frame is shown.
            animStep = 104;
            animTimer = 0;
            phase = 1;
            return;
         default:
            // Anchor 17 is HCENTER|TOP, 3 is HCENTER|VCENTER, 20 is TOP|LEFT and 33 is
            // HCENTER|BOTTOM.
            graphics.drawImage(menuTitleImage, 88, 89, 17);
            switch (animTimer) {
            case 0:
               GameUtils.drawFrame(graphics, selectIcon, 81, animStep, 0, 0, 13, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, selectIcon, 81, animStep, 13, 0, 13, 13);
               break;
            default:
               break;
            }
            drawStatusIcon(graphics);
            return;
         }
      case 4:
         graphics.drawImage(menuBackground, 0, 0, 20);
         switch (phase) {
         case 0:
            resetAndRelease();
            if (menuSheet == null) {
               menuSheet = GameUtils.loadImage(402653192);
            }
            animStep = 178;
            animTimer = 0;
            phase = 1;
            return;
         default:
            switch (animTimer) {
            case 0:
               GameUtils.drawFrame(graphics, menuSheet, 62, animStep, 0, 0, 51, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, menuSheet, 62, animStep, 0, 52, 51, 13);
               break;
            case 2:
               GameUtils.drawFrame(graphics, menuSheet, 62, animStep, 0, 65, 26, 13);
               if (choiceHighlighted) {
                  GameUtils.drawFrame(graphics, selectIcon, 101, animStep, 0, 0, 13, 13);
               } else {
                  GameUtils.drawFrame(graphics, selectIcon, 101, animStep, 13, 0, 13, 13);
               }
               break;
            case 3:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 78, 26, 13);
               break;
            case 4:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 91, 26, 13);
               break;
            case 5:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 104, 26, 13);
               break;
            default:
               break;
            }
            drawStatusIcon(graphics);
            return;
         }
      case 5:
         graphics.drawImage(menuBackground, 0, 0, 20);
         switch (phase) {
         case 0:
            animStep = 178;
            animTimer = 0;
            phase = 1;
            return;
         default:
            switch (animTimer) {
            case 0:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 13, 26, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 26, 26, 13);
               break;
            case 2:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 39, 26, 13);
               break;
            default:
               break;
            }
            drawStatusIcon(graphics);
            return;
         }
      case 6:
         switch (phase) {
         case 0:
            if (optionsSheet == null) {
               optionsSheet = GameUtils.loadImage(402653185);
            }
            if (backImage == null) {
               backImage = GameUtils.loadImage(16777238);
            }
            if (fireImage == null) {
               fireImage = GameUtils.loadImage(16777222);
            }
            animStep = 178;
            animTimer = 0;
            phase = 1;
            return;
         default:
            GameUtils.drawFrame(graphics, optionsSheet, 56, 17, 0, 0, 64, 13);
            // The selected panel gets a white top outline and a grey lower outline, and tileArea
            // is drawn over the other panel.
            switch (animTimer) {
            case 0:
               graphics.setColor(16777215);
               graphics.drawRect(26, 38, 51, 66);
               graphics.drawRect(27, 39, 49, 65);
               graphics.setColor(13421772);
               graphics.drawRect(27, 104, 49, 64);
               graphics.drawRect(26, 105, 51, 64);
               graphics.drawImage(backImage, 28, 40, 20);
               graphics.drawImage(fireImage, 100, 40, 20);
               this.tileArea(graphics, 100, 40, 48, 128);
               break;
            case 1:
               graphics.setColor(16777215);
               graphics.drawRect(98, 38, 51, 66);
               graphics.drawRect(99, 39, 49, 65);
               graphics.setColor(13421772);
               graphics.drawRect(99, 104, 49, 64);
               graphics.drawRect(98, 105, 51, 64);
               graphics.drawImage(backImage, 28, 40, 20);
               graphics.drawImage(fireImage, 100, 40, 20);
               this.tileArea(graphics, 28, 40, 48, 128);
               break;
            default:
               break;
            }
            GameUtils.drawFrame(graphics, optionsSheet, 58, 186, 0, 13, 59, 13);
            return;
         }
      case 7: {
         graphics.drawImage(sky, 0, 0, 20);
         graphics.drawImage(helpImage, 0, 0, 20);
         // bobbing scroll arrow at the bottom
         int arrowY;
         // Phases 0 to 3 step the arrow through y 180, 181, 182, 181, each held for 2 frames. The
         // first phase lasts as long as whatever attackTimer held on entry.
         switch (phase) {
         case 0:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 1;
            }
            arrowY = 180;
            break;
         case 1:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 2;
            }
            arrowY = 181;
            break;
         case 2:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 3;
            }
            arrowY = 182;
            break;
         case 3:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 0;
            }
            arrowY = 181;
            break;
         default:
            return;
         }
         GameUtils.drawFrame(graphics, cursorIcon, 83, arrowY, 18, 0, 9, 9);
         return;
      }
      case 8: {
         graphics.drawImage(sky, 0, 0, 20);
         graphics.drawImage(aboutImage, 0, 0, 20);
         // bobbing scroll arrow at the top
         int arrowY;
         switch (phase) {
         case 0:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 1;
            }
            arrowY = 25;
            break;
         case 1:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 2;
            }
            arrowY = 26;
            break;
         case 2:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 3;
            }
            arrowY = 27;
            break;
         case 3:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 0;
            }
            arrowY = 26;
            break;
         default:
            return;
         }
         GameUtils.drawFrame(graphics, cursorIcon, 83, arrowY, 27, 0, 9, 9);
         return;
      }
      case 9:
      case 11:
         // loading progress bar
         graphics.drawImage(loadingImage, 69, 162, 20);
         GameUtils.drawFrame(graphics, barFrame, 61, 176, 0, 8, 53, 8);
         // levels must be non-empty. Worked example: 3 of 7 levels loaded gives 49 * 3 / 7 = 21
         // pixels of the 49-pixel track.
         barWidth = 49 * loadIndex / levels.length;
         graphics.setColor(16580505);
         graphics.fillRect(63, 178, barWidth, 2);
         graphics.setColor(16768068);
         graphics.fillRect(63, 180, barWidth, 2);
         return;
      case 12:
      case 13:
         if (gameOver2) {
            // Everything drawn from here on, including the flash, text, fade bars and pause
            // overlay further down, stays shifted up by score pixels. The fade bars below
            // therefore start at y = score to meet this shifted origin.
            graphics.translate(0, -score);
            this.tileMap.render(graphics);

            // draw everything row by row so nearer rows overlap farther ones
            for (int layer = Backdrop.topLane; layer <= Backdrop.bottomLane; layer += 6) {
               for (int index = 0; index < enemies.length; index++) {
                  if (enemies[index].active && enemies[index].posY == layer) {
                     this.drawUnit(graphics, enemies[index]);
                  }
               }

               if (player.posY == layer) {
                  this.drawUnit(graphics, player);
               }

               if (boss != null && boss.posY == layer) {
                  this.drawUnit(graphics, boss);
               }

               // A hud in state 12 is depth-sorted with the rows. A hud in state 0 is drawn after
               // all rows, on top.
               if (hud != null && hud.state == 12 && hud.y == layer) {
                  hud.render(graphics);
               }

               // These arrays use their x field as the row value compared against layer.
               int turretIndex = enemies2.length;
               while (--turretIndex >= 0) {
                  if (enemies2[turretIndex].posY == layer) {
                     this.drawTurret(graphics, enemies2[turretIndex]);
                  }
               }

               int effectIndex = effects.length;
               while (--effectIndex >= 0) {
                  if (!effects[effectIndex].collected && effects[effectIndex].posY == layer) {
                     this.drawItem(graphics, effects[effectIndex]);
                  }
               }

               int bulletIndex = bullets.length;
               while (--bulletIndex >= 0) {
                  if (bullets[bulletIndex].posY == layer) {
                     this.drawActor(graphics, bullets[bulletIndex]);
                  }
               }

               int actorIndex = effects2.length;
               while (--actorIndex >= 0) {
                  if (effects2[actorIndex].posY == layer) {
                     this.drawActor(graphics, effects2[actorIndex]);
                  }
               }
            }

            if (explosions.isShowing()) {
               explosions.paint(graphics);
            }

            // cutscene, one step per frame
            if (0 < cutsceneSteps[0]) {
               switch (cutsceneSteps[1]) {
               case 0:
                  GameUtils.drawFrame(graphics, arrowIcon, 139, 133, 18, 0, 31, 46);
                  ++cutsceneSteps[1];
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 49, 0, 43, 60);
                  ++cutsceneSteps[1];
                  break;
               case 2:
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 49, 0, 43, 60);
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 92, 0, 43, 60);
                  ++cutsceneSteps[1];
                  break;
               case 3:
                  // The pickups are placed relative to boss, so boss must be non-null by step 3,
                  // even though the row loop above allows it to be null.
                  addPickup((byte) 16, ((Unit) boss).posX + 10, boss.posY, -65);
                  addPickup((byte) 16, ((Unit) player).posX + 10, player.posY, -65);
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 92, 0, 43, 60);
                  cutsceneSteps[2] = 10;
                  ++cutsceneSteps[1];
                  break;
               case 4:
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 92, 0, 43, 60);
                  if (--cutsceneSteps[2] <= 0) {
                     explosions.showPanel((byte) 13, 78, 138, 1);
                     ++cutsceneSteps[1];
                  }
                  break;
               case 5:
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 92, 0, 43, 60);
                  // Step 4 starts the panel, and this step waits until isDone() turns false before
                  // arming the 5-frame countdown for step 6.
                  if (!explosions.isShowing()) {
                     cutsceneSteps[2] = 5;
                     ++cutsceneSteps[1];
                  }
                  break;
               case 6:
                  if (--cutsceneSteps[2] <= 0) {
                     GameUtils.drawFrame(graphics, arrowIcon, 96, 122, 69, 61, 66, 57);
                     ++cutsceneSteps[1];
                     break;
                  }
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 92, 0, 43, 60);
                  break;
               case 7:
                  GameUtils.drawFrame(graphics, arrowIcon, 63, 125, 0, 61, 69, 57);
                  ++cutsceneSteps[1];
                  break;
               case 8:
                  GameUtils.drawFrame(graphics, arrowIcon, 24, 135, 69, 118, 66, 35);
                  ++cutsceneSteps[1];
                  break;
               case 9:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  ++cutsceneSteps[1];
                  break;
               case 10:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  // Steps 10 to 15 play the same four 40x40 frames (source x 0, 40, 80, 120) at
                  // three spots. Each spot starts one step after the previous one, so each spot
                  // shows frame n at step 10 + n + its delay.
                  GameUtils.drawFrame(graphics, effectSheet, 50, 130, 0, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 11:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  GameUtils.drawFrame(graphics, effectSheet, 50, 130, 40, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 20, 150, 0, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 12:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  GameUtils.drawFrame(graphics, effectSheet, 50, 130, 80, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 20, 150, 40, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 65, 140, 0, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 13:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  GameUtils.drawFrame(graphics, effectSheet, 50, 130, 120, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 20, 150, 80, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 65, 140, 40, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 14:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  GameUtils.drawFrame(graphics, effectSheet, 20, 150, 120, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 65, 140, 80, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 15:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  GameUtils.drawFrame(graphics, effectSheet, 65, 140, 120, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 16:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  cutsceneSteps[0] = 0;
                  break;
               default:
                  break;
               }
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, score * 2);
         } else {
            this.tileMap.render(graphics);

            // draw everything row by row so nearer rows overlap farther ones
            for (int layer = Backdrop.topLane; layer <= Backdrop.bottomLane; layer += 6) {
               for (int index = 0; index < enemies.length; index++) {
                  // The player's current target is left out of this pass and drawn beside the
                  // player below, so their order within a shared row can be chosen. Inactive
                  // enemies are never drawn.
                  if (enemies[index].active && enemies[index] != player.currentTarget && enemies[index].posY == layer) {
                     this.drawUnit(graphics, enemies[index]);
                  }
               }

               if (player.currentTarget != null && player.currentTarget.active) {
                  // In actions 14 and 15 the target is drawn after the player and so covers them.
                  // In every other action the player is drawn last and stays on top.
                  switch (((Unit) player).action) {
                  case 14:
                  case 15:
                     if (player.posY == layer) {
                        this.drawUnit(graphics, player);
                     }

                     if (player.currentTarget.posY == layer) {
                        this.drawUnit(graphics, player.currentTarget);
                     }
                     break;
                  default:
                     if (player.currentTarget.posY == layer) {
                        this.drawUnit(graphics, player.currentTarget);
                     }

                     if (player.posY == layer) {
                        this.drawUnit(graphics, player);
                     }
                     break;
                  }
               } else if (player.posY == layer) {
                  this.drawUnit(graphics, player);
               }

               if (hud != null && hud.state == 12 && hud.y == layer) {
                  hud.render(graphics);
               }

               int turretIndex = enemies2.length;
               while (--turretIndex >= 0) {
                  if (enemies2[turretIndex].posY == layer) {
                     this.drawTurret(graphics, enemies2[turretIndex]);
                  }
               }

               int effectIndex = effects.length;
               while (--effectIndex >= 0) {
                  if (!effects[effectIndex].collected && effects[effectIndex].posY == layer) {
                     this.drawItem(graphics, effects[effectIndex]);
                  }
               }

               int bulletIndex = bullets.length;
               while (--bulletIndex >= 0) {
                  if (bullets[bulletIndex].posY == layer) {
                     this.drawActor(graphics, bullets[bulletIndex]);
                  }
               }

               int actorIndex = effects2.length;
               while (--actorIndex >= 0) {
                  if (effects2[actorIndex].posY == layer) {
                     this.drawActor(graphics, effects2[actorIndex]);
                  }
               }
            }

            if (hud != null && hud.state == 0) {
               hud.render(graphics);
            }

            // status bar
            if (heartImage != null) {
               switch (((Unit) player).type) {
               case 0:
                  GameUtils.drawFrame(graphics, heartImage, 1, 1, 0, 0, 24, 24);
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, heartImage, 1, 1, 24, 0, 24, 24);
                  break;
               default:
                  break;
               }

               // The source x is lives * 8, so the sheet needs an 8-pixel frame for every possible
               // lives count, starting at 0.
               GameUtils.drawFrame(graphics, barLeft, 0, 0, player.lives * 8, 0, 8, 9);
               switch (this.heroIndex) {
               case 0:
                  GameUtils.drawFrame(graphics, badgeImage, 26, 0, 0, 0, 27, 10);
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, badgeImage, 26, 0, 0, 10, 23, 10);
                  break;
               default:
                  break;
               }

               GameUtils.drawFrame(graphics, barFrame, 25, 2, 0, 0, 72, 21);
               // animTimer serves as the maximum here and must be non-zero. Worked example: hp 30
               // of 60 gives 49 * 30 / 60 = 24 pixels. Multiplying before dividing keeps small
               // ratios from truncating to 0.
               this.barWidth = 49 * player.hp / player.maxHp;
               graphics.setColor(16580505);
               graphics.fillRect(27, 12, this.barWidth, 2);
               graphics.setColor(16768068);
               graphics.fillRect(27, 14, this.barWidth, 2);
               if (player.fillProgress != 0) {
                  graphics.setColor(3397888);
                  if (player.fillComplete) {
                     this.barWidth = 30;
                     graphics.drawLine(57, 19, 57, 19);
                  } else {
                     // fillTarget must be non-zero whenever fillProgress is. Worked example: 15 of
                     // 60 gives 30 * 15 / 60 = 7 pixels.
                     this.barWidth = 30 * player.fillProgress / player.fillTarget;
                  }

                  graphics.fillRect(27, 19, this.barWidth, 2);
               }

               GameUtils.drawFrame(graphics, barMiddle, 66, 2, player.coinCount * 5, 0, 5, 7);
               // Each digit value selects an 8-pixel-wide glyph, so value 3 reads source x 24.
               GameUtils.drawFrame(graphics, barRight, 80, 10, this.ammoDigits[0] * 8, 0, 8, 15);
               GameUtils.drawFrame(graphics, barRight, 88, 10, this.ammoDigits[1] * 8, 0, 8, 15);
               // opponent's portrait and bars; blinks while in action 26
               if (player.currentTarget != null && (((Unit) player.currentTarget).action != 26 || player.currentTarget.invulnerableTicks % 2 != 0)) {
                  switch (((Unit) player.currentTarget).type) {
                  case 9:
                     GameUtils.drawFrame(graphics, heartImage, 151, 1, 72, 0, 24, 24);
                     break;
                  default:
                     GameUtils.drawFrame(graphics, heartImage, 151, 1, 48, 0, 24, 24);
                     break;
                  }

                  switch (((Unit) player.currentTarget).type) {
                  case 9:
                     GameUtils.drawFrame(graphics, badgeImage, 107, 0, 0, 20, 23, 10);
                     break;
                  default:
                     GameUtils.drawFrame(graphics, badgeImage, 107, 0, 0, 30, 27, 10);
                     break;
                  }

                  GameUtils.drawFrame(graphics, barFrame, 99, 10, 0, 8, 53, 8);
                  if (0 < player.currentTarget.hp) {
                     // Opponent bars are anchored on the right edge at x 150 and grow leftward.
                     // They are kept at least 1 pixel wide while hp is above 0, so a nearly beaten
                     // opponent still shows a sliver.
                     this.barWidth = 49 * player.currentTarget.hp / player.currentTarget.maxHp;
                     if (this.barWidth == 0) {
                        this.barWidth = 1;
                     }
                     this.barX = 150 - this.barWidth;
                     graphics.setColor(16580505);
                     graphics.fillRect(this.barX, 12, this.barWidth, 2);
                     graphics.setColor(16768068);
                     graphics.fillRect(this.barX, 14, this.barWidth, 2);
                  }

                  // The second bar shows armor; it appears only when counter (armor at spawn) is
                  // positive, and counter is then the divisor.
                  if (0 < player.currentTarget.maxArmor) {
                     GameUtils.drawFrame(graphics, barFrame, 99, 17, 0, 8, 53, 8);
                     if (0 < player.currentTarget.armor) {
                        this.barWidth = 49 * player.currentTarget.armor / player.currentTarget.maxArmor;
                        if (this.barWidth == 0) {
                           this.barWidth = 1;
                        }
                        this.barX = 150 - this.barWidth;
                        graphics.setColor(16580505);
                        graphics.fillRect(this.barX, 19, this.barWidth, 2);
                        graphics.setColor(16768068);
                        graphics.fillRect(this.barX, 21, this.barWidth, 2);
                     }
                  }
               }
            }

            // bonusActive takes priority over showingBonus, so only one chest frame is shown.
            if (player.bonusActive) {
               GameUtils.drawFrame(graphics, chestImage, 1, 183, 24, 0, 24, 24);
            } else if (player.showingBonus) {
               GameUtils.drawFrame(graphics, chestImage, 1, 183, 0, 0, 24, 24);
            }

            // Ground effects are drawn after the status bar so they sit on top of it. In the
            // gameOver2 branch they are never drawn.
            int effectIndex = effects.length;
            while (--effectIndex >= 0) {
               if (effects[effectIndex].collected) {
                  this.drawItem(graphics, effects[effectIndex]);
               }
            }

            if (explosions.isShowing()) {
               explosions.paint(graphics);
            }
         }

         // flashTimers[1] is the period and must be non-zero while flashTimers[0] is positive. The
         // screen flashes white on every count that is a multiple of it. This method never
         // decrements the counter.
         if (0 < flashTimers[0] && flashTimers[0] % flashTimers[1] == 0) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
         }

         if (0 < hitTimers[0]) {
            GameUtils.drawText(graphics, text, hitTimers[1], hitTimers[2]);
         }

         if (0 < blinkTimers[0]) {
            graphics.drawImage(levelImage, blinkTimers[1], blinkTimers[2], 20);
         }

         if (0 < bannerPos[0]) {
            graphics.drawImage(overlayImage2, bannerPos[1], bannerPos[2], 20);
         }

         if (0 < fadeInLevel) {
            int barHeight = fadeInLevel * 8;
            graphics.setColor(0);
            graphics.fillRect(0, score, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            // Fade-in bars grow 8 pixels per frame and then hold at 13 (104 + 104 = 208, the full
            // height). They stay closed until fadeInLevel is reset elsewhere. Fade-out shrinks by
            // one step each frame down to 0.
            if (fadeInLevel < 13) {
               ++fadeInLevel;
            }
         }

         if (0 < fadeOutLevel) {
            int barHeight = fadeOutLevel * 8;
            graphics.setColor(0);
            graphics.fillRect(0, score, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            --fadeOutLevel;
         }

         // in-game pause menu drawn over the level
         if (state == 13) {
            // Phase 0 returns after the level has been drawn once and before the overlay. From
            // phase 1 the middle band 40..168 is covered and black bars fill the top and bottom.
            switch (phase) {
            case 0:
               this.animStep = 178;
               this.animTimer = 0;
               phase = 1;
               return;
            default:
               this.tileArea(graphics, 0, 40, 176, 128);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 176, 38);
               graphics.fillRect(0, 170, 176, 38);
               graphics.setColor(6521500);
               graphics.fillRect(0, 38, 176, 2);
               graphics.fillRect(0, 168, 176, 2);
               GameUtils.drawFrame(graphics, menuSheet, 75, 17, 0, 117, 26, 13);
               switch (animTimer) {
               case 0:
                  GameUtils.drawFrame(graphics, menuSheet, 62, animStep, 0, 52, 51, 13);
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, menuSheet, 68, animStep, 0, 130, 51, 13);
                  break;
               case 2:
                  GameUtils.drawFrame(graphics, menuSheet, 62, animStep, 0, 65, 26, 13);
                  if (choiceHighlighted) {
                     GameUtils.drawFrame(graphics, selectIcon, 101, animStep, 0, 0, 13, 13);
                  } else {
                     GameUtils.drawFrame(graphics, selectIcon, 101, animStep, 13, 0, 13, 13);
                  }
                  break;
               case 3:
                  GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 78, 26, 13);
                  break;
               case 4:
                  GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 104, 26, 13);
                  break;
               default:
                  break;
               }

               this.drawStatusIcon(graphics);
               // While the glow shows, render returns early.
               if (0 < alertState[0]) {
                  if (--alertState[1] <= 0) {
                     alertState[0] = 0;
                  }

                  if (glowImage == null) {
                     glowImage = GameUtils.loadImage(402653184);
                  }

                  graphics.drawImage(glowImage, 56, 97, 20);
                  return;
               }
               break;
            }
         }
         break;
      case 14:
         if (0 < phase) {
            graphics.drawImage(backBuffer, 0, 0, 20);
            // In stage 6, enemies must have at least one element.
            if (stage == 6) {
               this.drawUnit(graphics, enemies[0]);
            }

            this.drawUnit(graphics, player);
            return;
         }
         break;
      case 15: {
         graphics.drawImage(sky, 0, 0, 20);
         int index = 3;
         // Counting down draws index 0 last, so it ends up on top. An image is skipped once its y
         // reaches 208, below the screen.
         while (--index >= 0) {
            if (rainY[index] < 208) {
               graphics.drawImage(dialogIcons[index], 0, rainY[index], 20);
            }
         }
         return;
      }
      case 16:
         if (0 < phase) {
            graphics.drawImage(playerStrip, 88, 15, 17);
            graphics.drawImage(bannerImage, 57, 98, 20);
            switch (animTimer) {
            case 0:
               GameUtils.drawFrame(graphics, selectIcon, 81, animStep, 0, 0, 13, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, selectIcon, 81, animStep, 13, 0, 13, 13);
               break;
            default:
               break;
            }

            this.drawStatusIcon(graphics);
            GameUtils.drawSprites(graphics, player.sprite, player.animations[28], player.frameMap, 88, 188, false);
            // advance the three-frame animation every second frame
            if (1 < ++this.cursor) {
               this.cursor = 0;
               if (2 < ++this.animX) {
                  this.animX = 0;
               }
            }

            // Each frame is 28 pixels wide, so animX 2 reads from source x 56.
            GameUtils.drawFrame(graphics, hurtImage, 54, 153, this.animX * 28, 0, 28, 24);
            return;
         }
         break;
      case 17:
         graphics.drawImage(sky, 0, 0, 20);
         graphics.drawImage(playerStrip, 88, 104, 33);
         if (overlayImage == null) {
            overlayImage = GameUtils.loadImage(402653196);
         }

         graphics.drawImage(overlayImage, 49, 124, 20);
         return;
      case 18: {
         graphics.drawImage(sky, 0, 0, 20);
         int index = 2;
         while (--index >= 0) {
            if (bannerY[index] < 208) {
               graphics.drawImage(menuIcons[index], 0, this.bannerY[index], 20);
            }
         }
         break;
      }
      default:
         break;
      }
   }


    private int offset;

    private int supportIndex;

    private int resetCount;

    private int selectedIndex;

    public static Image panelImage;

    private Image panelImageAlt;

    private Image menuImage;

    private Image menuImageAlt;

    private Image secondaryImage;

    private Image primaryImage;

    private static Image bigSprite;
    private static Image bigSpriteAlt;
    private static Image mediumSprite;
    private static Image mediumSpriteAlt;
    private static Image wideSpriteA;
    private static Image wideSpriteAAlt;
    private static Image wideSpriteB;
    private static Image wideSpriteBAlt;
    private static Image smallSprite;
    private static Image smallSpriteAlt;
    public static Image iconImage;
    public static Image levelImage;

    private Image boardImage;
    private Image arrowImageAlt;
    private Image statusIcon;

    private Image enemyPartImage;
    private Image enemyEffectImage;

    private Image arrowHintImage;

    private Image[] dialogIcons;

    private Image playerStrip;

    private Image[] menuIcons;
    private Image bufferImage;
    public static Image bannerSheet;
    public static Image[] icons = new Image[14];

    /**
     * 按 id 懒加载对应图片；id 决定加载哪一张资源。
     *
     * @param id 资源编号
     */
    private void ensureImage(int id) {
        // Each case loads only fields that are still null. Repeating the same id is therefore
        // cheap and keeps the existing instances. After releaseImages, the same id decodes
        // everything again. Ids outside 0 to 34 do nothing.
        switch (id) {
            case 0:
                if (menuBackground == null) { menuBackground = GameUtils.loadImage(268435456);
                }
                break;

            case 1:
                if (sky == null) {
                    sky = GameUtils.loadImage(268435457); }
                break;

            case 2:
                if (pauseIcon == null) { pauseIcon = GameUtils.loadImage(16777239);
                }
                if (hurtImage == null) { hurtImage = GameUtils.loadImage(100663306);
                }
                if (effectSheet == null) { effectSheet = GameUtils.loadImage(100663304);
                }
                if (statusIcon == null) { statusIcon = GameUtils.loadImage(100663305);
                }
                if (coinImage == null) { coinImage = GameUtils.loadImage(100663303);
                }
                if (overlayImage2 == null) { overlayImage2 = GameUtils.loadImage(16777231);
                }
                if (badgeImage == null) { badgeImage = GameUtils.loadImage(402653193);
                }
                // Unlike every other entry, levelImage has no null check. Each call with id 2
                // decodes it again for the current difficulty. A difficulty outside 1 to 6 leaves
                // levelImage as it was, which is null after releaseImages.
                switch (difficulty) {
                    case 1: levelImage = GameUtils.loadImage(16777225); break;
                    case 2: levelImage = GameUtils.loadImage(16777226); break;
                    case 3: levelImage = GameUtils.loadImage(16777227); break;
                    case 4: levelImage = GameUtils.loadImage(16777228); break;
                    case 5: levelImage = GameUtils.loadImage(16777229); break;
                    case 6: levelImage = GameUtils.loadImage(16777230); break;
                }
                break;

            case 3:
                if (heartImage == null) { heartImage = GameUtils.loadImage(16777216);
                }
                if (barRight == null) { barRight = GameUtils.loadImage(16777237);
                }
                if (barLeft == null) { barLeft = GameUtils.loadImage(16777235);
                }
                if (barMiddle == null) { barMiddle = GameUtils.loadImage(16777236);
                }
                break;

            case 4:
                // Only the array reference is tested, not its slots. Once the array is assigned,
                // this case does not run again until releaseImages, even if a slot was left null.
                if (dialogIcons == null) {
                    dialogIcons = new Image[3];
                    dialogIcons[0] = GameUtils.loadImage(285212672);
                    dialogIcons[1] = GameUtils.loadImage(285212673);
                    dialogIcons[2] = GameUtils.loadImage(285212674);
                }
                break;

            case 5:
                if (menuIcons == null) {
                    menuIcons = new Image[3];
                    menuIcons[0] = GameUtils.loadImage(318767104);
                    menuIcons[1] = GameUtils.loadImage(318767105);
                }
                break;

            case 6:
                if (panelImage == null) { panelImage = GameUtils.loadImage(16777221);
                }
                break;

            case 7:
                // firstHeroImage and panelImageAlt are loaded by separate ids, 7 and 8, and each
                // checks only its own field, so either can exist without the other. Loading both
                // reads and encodes bytes 0 and 1 twice. Cases 10/11 and 17/18 are split the same
                // way.
                if (firstHeroImage == null) {
                    firstHeroImage = PngEncoder.encodeImage(
                        213, 255, 25,
                        GameUtils.loadBytes(0),
                        GameUtils.loadBytes(1),
                        24, 0, 0, 0);
                }
                break;

            case 8:
                if (panelImageAlt == null) {
                    panelImageAlt = PngEncoder.encodeImage(
                        213, 255, 25,
                        GameUtils.loadBytes(0),
                        GameUtils.loadBytes(1),
                        24, 1, 0, 0);
                }
                break;

            case 9:
                if (secondaryImage == null) { secondaryImage = GameUtils.loadImage(67108865);
                }
                // iconImage is also loaded by case 12. The null check turns whichever case runs
                // second into a no-op, so both screens share one instance.
                if (iconImage == null) { iconImage = GameUtils.loadImage(402653195);
                }
                break;

            case 10:
                if (menuImage == null) {
                    menuImage = PngEncoder.encodeImage(
                        227, 243, 25,
                        GameUtils.loadBytes(33554432),
                        GameUtils.loadBytes(33554433),
                        24, 0, 0, 0);
                }
                break;

            case 11:
                if (menuImageAlt == null) {
                    menuImageAlt = PngEncoder.encodeImage(
                        227, 243, 25,
                        GameUtils.loadBytes(33554432),
                        GameUtils.loadBytes(33554433),
                        24, 1, 0, 0);
                }
                break;

            case 12:
                if (primaryImage == null) { primaryImage = GameUtils.loadImage(67108864);
                }
                if (iconImage == null) { iconImage = GameUtils.loadImage(402653195);
                }
                break;

            case 13:
                // Only mediumSprite is tested. mediumSpriteAlt is created in the same block, so it
                // is present whenever mediumSprite is. Both calls read the same two byte resources
                // and differ only in the seventh argument, 0 versus 1. Cases 14, 15, 16, 22 and 23
                // follow the same pattern.
                if (mediumSprite == null) {
                    mediumSprite = PngEncoder.encodeImage(
                        133, 185, 15,
                        GameUtils.loadBytes(352321536),
                        GameUtils.loadBytes(352321537),
                        14, 0, 0, 0);
                    mediumSpriteAlt = PngEncoder.encodeImage(
                        133, 185, 15,
                        GameUtils.loadBytes(352321536),
                        GameUtils.loadBytes(352321537),
                        14, 1, 0, 0);
                }
                break;

            case 14:
                if (smallSprite == null) {
                    smallSprite = PngEncoder.encodeImage(146, 95, 15,
                        GameUtils.loadBytes(150994944),
                        GameUtils.loadBytes(150994945), 14, 0, 0, 0);
                    smallSpriteAlt = PngEncoder.encodeImage(146, 95, 15,
                        GameUtils.loadBytes(150994944),
                        GameUtils.loadBytes(150994945), 14, 1, 0, 0);
                }
                break;

            case 15:
                if (wideSpriteA == null) {
                    wideSpriteA = PngEncoder.encodeImage(159, 147, 15,
                        GameUtils.loadBytes(369098752),
                        GameUtils.loadBytes(369098753), 14, 0, 0, 0);
                    wideSpriteAAlt = PngEncoder.encodeImage(159, 147, 15,
                        GameUtils.loadBytes(369098752),
                        GameUtils.loadBytes(369098753), 14, 1, 0, 0);
                }
                break;

            case 16:
                if (wideSpriteB == null) {
                    // This uses the same first byte resource as case 15 and differs only in the
                    // second one, so the two pairs come from partly shared data.
                    wideSpriteB = PngEncoder.encodeImage(159, 147, 15,
                        GameUtils.loadBytes(369098752),
                        GameUtils.loadBytes(369098754), 14, 0, 0, 0);
                    wideSpriteBAlt = PngEncoder.encodeImage(159, 147, 15,
                        GameUtils.loadBytes(369098752),
                        GameUtils.loadBytes(369098754), 14, 1, 0, 0);
                }
                break;

            case 17:
                if (bigSprite == null) {
                    bigSprite = PngEncoder.encodeImage(176, 209, 20,
                        GameUtils.loadBytes(134217728),
                        GameUtils.loadBytes(134217729), 19, 0, 0, 0);
                }
                break;

            case 18:
                if (bigSpriteAlt == null) {
                    bigSpriteAlt = PngEncoder.encodeImage(176, 209, 20,
                        GameUtils.loadBytes(134217728),
                        GameUtils.loadBytes(134217729), 19, 1, 0, 0);
                }
                break;

            case 19:
                if (arrowIcon == null) { arrowIcon = GameUtils.loadImage(301989888);
                }
                break;

            case 20:
                if (bossImage == null) { bossImage = GameUtils.loadImage(100663299);
                }
                break;

            case 21:
                if (boardImage == null) { boardImage = GameUtils.loadImage(100663300);
                }
                break;

            case 22:
                if (barImage == null) {
                    barImage = PngEncoder.encodeImage(
                        61, 25, 9,
                        GameUtils.loadBytes(100663297),
                        GameUtils.loadBytes(100663298),
                        8, 0, 0, 0);
                    attackImage = PngEncoder.encodeImage(
                        61, 25, 9,
                        GameUtils.loadBytes(100663297),
                        GameUtils.loadBytes(100663298),
                        8, 1, 0, 0);
                }
                break;

            case 23:
                if (arrowImage == null) {
                    arrowImage = PngEncoder.encodeImage(
                        15, 6, 9,
                        GameUtils.loadBytes(100663301),
                        GameUtils.loadBytes(100663302),
                        8, 0, 0, 0);
                    arrowImageAlt = PngEncoder.encodeImage(
                        15, 6, 9,
                        GameUtils.loadBytes(100663301),
                        GameUtils.loadBytes(100663302),
                        8, 1, 0, 0);
                }
                break;

            case 24:
                if (cloudImage == null) { cloudImage = GameUtils.loadImage(83886083);
                }
                break;

            case 25:
                if (groundImage == null) { groundImage = GameUtils.loadImage(83886080);
                }
                break;

            case 26:
                if (chestImage == null) { chestImage = GameUtils.loadImage(83886085);
                }
                break;

            case 27:
                if (digitBigImage == null) { digitBigImage = GameUtils.loadImage(83886081);
                }
                if (digitSmallImage == null) { digitSmallImage = GameUtils.loadImage(83886082);
                }
                if (lifeIconC == null) { lifeIconC = GameUtils.loadImage(83886084);
                }
                break;

            case 28:
                if (enemyImage == null) { enemyImage = GameUtils.loadImage(117440512);
                }
                break;

            case 29:
                if (enemyPartImage == null) { enemyPartImage = GameUtils.loadImage(117440513);
                }
                break;

            case 30:
                if (enemyEffectImage == null) { enemyEffectImage = GameUtils.loadImage(117440514);
                }
                break;

            case 31:
                if (playerStrip == null) { playerStrip = GameUtils.loadImage(16777224);
                }
                break;

            case 32:
                if (arrowHintImage == null) { arrowHintImage = GameUtils.loadImage(16777240);
                }
                break;

            case 33:
                if (cursorImage == null) { cursorImage = GameUtils.loadImage(100663296);
                }
                break;

            case 34:
                if (helpImage == null) { helpImage = GameUtils.loadImage(402653187);
                }
                if (aboutImage == null) { aboutImage = GameUtils.loadImage(402653188);
                }
                break;

            default:
                // 不识别的资源编号直接忽略。
                break;
        }
    }

    /**
     * 主动释放全部图片引用，让 GC 可以回收像素缓冲区。
     */
    private void releaseImages() {
        // Every field that ensureImage checks for null is reset here, so the next ensureImage call
        // for any id loads its images again.
        firstHeroImage = null;
        panelImageAlt = null;
        menuImage = null;
        menuImageAlt = null;
        secondaryImage = null;
        primaryImage = null;
        // These sprite fields and the public image fields below are static. Clearing them here
        // clears them for every user of the class, not just this instance.
        bigSprite = null;
        bigSpriteAlt = null;
        mediumSprite = null;
        mediumSpriteAlt = null;
        wideSpriteA = null;
        wideSpriteAAlt = null;
        wideSpriteB = null;
        wideSpriteBAlt = null;
        smallSprite = null;
        smallSpriteAlt = null;
        heartImage = null;
        pauseIcon = null;
        coinImage = null;
        levelImage = null;
        overlayImage2 = null;
        boardImage = null;
        barImage = null;
        attackImage = null;
        arrowImage = null;
        arrowImageAlt = null;
        hurtImage = null;
        effectSheet = null;
        statusIcon = null;
        bossImage = null;
        digitBigImage = null;
        digitSmallImage = null;
        lifeIconC = null;
        cloudImage = null;
        groundImage = null;
        enemyImage = null;
        enemyPartImage = null;
        enemyEffectImage = null;
        chestImage = null;
        barLeft = null;
        barRight = null;
        barMiddle = null;
        cursorImage = null;
        backBuffer = null;
        arrowHintImage = null;
        menuBackground = null;
        sky = null;
        // dialogIcons and menuIcons are dropped as whole arrays, so cases 4 and 5 build new arrays
        // the next time they run.
        dialogIcons = null;
        arrowIcon = null;
        playerStrip = null;
        menuIcons = null;
        panelImage = null;

        // player and hud are static and may be null, hence the guards. Only the listed image
        // fields are dropped; the objects themselves stay in place.
        if (player != null) {
            player.sprite = null;
            player.mirroredSprite = null;
        }

        if (hud != null) { hud.sprite = null; }

        if (tileMap != null) { tileMap.free(); }

        overlayImage = null;
        iconImage = null;
        badgeImage = null;
        bufferImage = null;
        bannerSheet = null;
        // The arrays themselves stay at their fixed sizes of 5 and 14, and only their elements are
        // cleared. Slots can be refilled without reallocating. The backward loop order does not
        // change the result.
        for (int i = menuImages.length - 1; i >= 0; i--) {
            menuImages[i] = null;
        }
        for (int i = icons.length - 1; i >= 0; i--) {
            icons[i] = null;
        }
    }

    /**
     * Entry points that GameEngine calls: init() from its constructor runs the inherited start(),
     * and start() calls startGame(), which makes the view current.
     */
    public final void init() { start(); }

    public final void startGame() { setScreen(view); }

    /**
     * Enemy behaviour against the single player. updateCreature runs once per update for each enemy. It
     * counts down the per-enemy timers, picks a new move when cooldown runs out, then advances the
     * frame sequence of the current action.
     */


	/**
	 * Every Creature passed in is cast to Unit throughout, so it must also be a Unit.
	 */
	private void updateCreature(Creature p) {
		// timer is the chain window for the strikes below. It drains by one per update and then
		// rests at zero.
		if (0 < p.comboTimer) {
			p.comboTimer--;
		}
		// extra only counts down while invulnerable is set, because the && stops short otherwise.
		// Actions 15 and 26 set it to 16 and 20, so invulnerability lasts that many updates.
		if (((Unit) p).invulnerable && --p.invulnerableTicks <= 0) {
			((Unit) p).invulnerable = false;
		}
		// pick the next move once the current one has run out
		if (--p.cooldown <= 0) {
			// kind 1 chooses by type, and kind 2 waits for action 0 and then hands over to kind 1.
			// Any other kind never picks a move, and cooldown keeps falling below zero.
			switch (p.aiMode) {
			case 1:
				// Positive distX means the enemy has the larger posX, and positive distY the
				// larger posY. Both are refreshed only when a decision is made.
				p.distX = p.posX - ((Unit) player).posX;
				p.distY = p.posY - player.posY;
				switch (((Unit) p).type) {
				case 2:
				case 3:
					// A blocked enemy sidesteps: it changes row when direction is 0 or 1, or takes
					// 4 or 6 when direction is 2 or 3. Any other direction gets no new code but
					// still waits the long cooldown.
					if (p.blocked) {
						p.randomChoice = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							switch (p.randomChoice) {
							case 0:
								// The code 2 is swapped for 8 when already on topLane, and 8 for 2
								// on bottomLane. The code chosen therefore depends on which edge
								// lane the enemy stands on.
								setDirection(p.posY != Backdrop.topLane ? 2 : 8, p);
								break;
							case 1:
								setDirection(p.posY != Backdrop.bottomLane ? 8 : 2, p);
								break;
							}
							break;
						case 2:
						case 3:
							switch (p.randomChoice) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							break;
						}
						// A sidestep holds for three move delays, for example 3 x 4 = 12 updates
						// if moveDelay gives 4.
						p.cooldown = moveDelay(p) * 3;
					} else if (player.isVulnerable()) {
						// defense serves as the horizontal engagement distance. Inside it the
						// enemy lines up on the player's row; outside it approaches.
						if (Math.abs(p.distX) <= p.engageRange) {
							// Only an exact row match gives direction 5. Otherwise it steps one
							// row code and decides again after 3 updates.
							if (p.distY == 0) {
								setDirection(5, p);
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = 3;
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 3;
							}
						} else {
							p.randomChoice = GameUtils.randomInt(2);
							// While the player attacks, half the time the enemy holds direction 0
							// for 6 updates instead of approaching.
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, p);
								p.cooldown = 6;
							} else if (0 < p.distX) {
								setDirection(p.randomChoice == 0 ? 7 : 4, p);
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								setDirection(p.randomChoice == 0 ? 9 : 6, p);
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						// randomInt(6) gives 0..5. Values 0 and 1 (one third) pick a row change.
						// Values 2 to 5 (two thirds) pick the horizontal code opposite the one
						// used when the player is vulnerable: 6 here against 4 or 7.
						p.randomChoice = GameUtils.randomInt(6);
						// With distX at zero neither branch runs and cooldown is not reset. It
						// stays at or below zero, so a new decision is made on the very next
						// update. The same holds for every distX test in this switch.
						if (0 < p.distX) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				case 4:
				case 5:
					if (p.blocked) {
						p.randomChoice = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							switch (p.randomChoice) {
							case 0:
								setDirection(p.posY != Backdrop.topLane ? 2 : 8, p);
								break;
							case 1:
								setDirection(p.posY != Backdrop.bottomLane ? 8 : 2, p);
								break;
							}
							break;
						case 2:
						case 3:
							switch (p.randomChoice) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							break;
						}
						p.cooldown = moveDelay(p) * 3;
					} else if (player.isVulnerable()) {
						if (Math.abs(p.distX) <= p.engageRange) {
							if (p.distY == 0) {
								setDirection(5, p);
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = moveDelay(p);
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 1;
							}
						} else {
							// type 5 picks the forward move twice as often
							p.randomChoice = GameUtils.randomInt(((Unit) p).type == 5 ? 3 : 2);
							if (0 < p.distX) {
								switch (p.randomChoice) {
								case 0:
									setDirection(4, p);
									break;
								case 1:
									setDirection(7, p);
									break;
								case 2:
									// randomInt(2) never returns 2, so this case is reached only
									// by type 5.
									if (((Unit) p).type == 5) {
										setDirection(7, p);
									}
									break;
								}
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								switch (p.randomChoice) {
								case 0:
									setDirection(6, p);
									break;
								case 1:
									setDirection(9, p);
									break;
								case 2:
									if (((Unit) p).type == 5) {
										setDirection(9, p);
									}
									break;
								}
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						p.randomChoice = GameUtils.randomInt(6);
						if (0 < p.distX) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				case 6:
					if (p.blocked) {
						p.randomChoice = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							switch (p.randomChoice) {
							case 0:
								setDirection(p.posY != Backdrop.topLane ? 2 : 8, p);
								break;
							case 1:
								setDirection(p.posY != Backdrop.bottomLane ? 8 : 2, p);
								break;
							}
							break;
						case 2:
						case 3:
							switch (p.randomChoice) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							break;
						}
						// Type 6 sidesteps for two move delays rather than three.
						p.cooldown = moveDelay(p) * 2;
					} else if (player.isVulnerable()) {
						if (Math.abs(p.distX) <= p.engageRange) {
							if (p.distY == 0) {
								setDirection(5, p);
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = 3;
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 3;
							}
						} else {
							p.randomChoice = GameUtils.randomInt(2);
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, p);
								p.cooldown = 6;
							} else if (0 < p.distX) {
								setDirection(4, p);
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								setDirection(6, p);
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						p.randomChoice = GameUtils.randomInt(6);
						if (0 < p.distX) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				case 7:
					if (p.blocked) {
						p.randomChoice = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							// Type 7 turns to 1 or 3 from its facing and clears blocked at once.
							// The next decision is therefore not forced back into the sidestep
							// branch.
							setDirection(p.flipped ? 1 : 3, p);
							p.cooldown = moveDelay(p);
							p.blocked = false;
							break;
						case 2:
						case 3:
							switch (p.randomChoice) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							p.cooldown = moveDelay(p) * 3;
							break;
						}
					} else if (player.isVulnerable()) {
						// The range is rerolled at each decision, evenly between 80 and 45. With
						// 80, a same-row enemy 46..80 away takes 1 or 3 by side instead of 5.
						p.engageRange = GameUtils.randomInt(2) == 0 ? 80 : 45;
						if (Math.abs(p.distX) <= p.engageRange) {
							if (p.distY == 0) {
								// Within 45 it takes 5. Beyond that it takes 1 when the enemy has
								// the larger posX, 3 otherwise.
								setDirection(Math.abs(p.distX) <= 45 ? 5 : 0 < p.distX ? 1 : 3, p);
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = 3;
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 3;
							}
						} else {
							p.randomChoice = GameUtils.randomInt(2);
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, p);
								p.cooldown = 6;
							} else if (0 < p.distX) {
								setDirection(p.randomChoice == 0 ? 7 : 4, p);
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								setDirection(p.randomChoice == 0 ? 9 : 6, p);
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						p.randomChoice = GameUtils.randomInt(6);
						if (0 < p.distX) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				case 8:
					if (p.blocked) {
						p.randomChoice = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							switch (p.randomChoice) {
							case 0:
								setDirection(p.posY != Backdrop.topLane ? 2 : 8, p);
								break;
							case 1:
								setDirection(p.posY != Backdrop.bottomLane ? 8 : 2, p);
								break;
							}
							break;
						case 2:
						case 3:
							switch (p.randomChoice) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							break;
						}
						p.cooldown = moveDelay(p) * 3;
					} else if (player.isVulnerable()) {
						// This follows the type 7 scheme with 90. A same-row enemy 46..90 away
						// sets flipped by side and uses 10.
						p.engageRange = GameUtils.randomInt(2) == 0 ? 90 : 45;
						if (Math.abs(p.distX) <= p.engageRange) {
							if (p.distY == 0) {
								if (Math.abs(p.distX) <= 45) {
									setDirection(5, p);
								} else {
									p.flipped = 0 < p.distX;
									setDirection(10, p);
								}
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = 3;
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 3;
							}
						} else {
							p.randomChoice = GameUtils.randomInt(2);
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, p);
								p.cooldown = 6;
							} else if (0 < p.distX) {
								setDirection(p.randomChoice == 0 ? 7 : 4, p);
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								setDirection(p.randomChoice == 0 ? 9 : 6, p);
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						p.randomChoice = GameUtils.randomInt(6);
						if (0 < p.distX) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				case 9:
					if (p.blocked) {
						p.randomChoice = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							setDirection(p.flipped ? 1 : 3, p);
							p.cooldown = moveDelay(p);
							p.blocked = false;
							break;
						case 2:
						case 3:
							switch (p.randomChoice) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							p.cooldown = moveDelay(p) * 3;
							break;
						}
					} else if (player.isVulnerable()) {
						// difficulty 4 shortens the long range to 95, otherwise it is 120. The
						// other half of the time the range is 45.
						switch (difficulty) {
						case 4:
							p.engageRange = GameUtils.randomInt(2) == 0 ? 95 : 45;
							break;
						default:
							p.engageRange = GameUtils.randomInt(2) == 0 ? 120 : 45;
							break;
						}
						if (Math.abs(p.distX) <= p.engageRange) {
							if (p.distY == 0) {
								if (Math.abs(p.distX) <= 45) {
									// Close and lined up, it has an even chance of 5 or 12.
									p.randomChoice = GameUtils.randomInt(2);
									switch (p.randomChoice) {
									case 0:
										setDirection(5, p);
										break;
									case 1:
										setDirection(12, p);
										break;
									}
								} else if (((Unit) player).action == 12
										&& Math.abs(player.posY - p.posY) <= 6) {
									setDirection(12, p);
									p.cooldown = moveDelay(p);
								} else {
									switch (difficulty) {
									case 4:
										setDirection(0 < p.distX ? 1 : 3, p);
										break;
									default:
										// Away from difficulty 4, 96..120 away always gives 10,
										// and 46..95 gives an even choice of 1 or 3 versus 10.
										if (95 < Math.abs(p.distX)) {
											p.flipped = 0 < p.distX;
											setDirection(10, p);
										} else {
											p.randomChoice = GameUtils.randomInt(2);
											switch (p.randomChoice) {
											case 0:
												setDirection(0 < p.distX ? 1 : 3, p);
												break;
											case 1:
												p.flipped = 0 < p.distX;
												setDirection(10, p);
												break;
											}
										}
										break;
									}
								}
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = 3;
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 3;
							}
						} else if (((Unit) player).action == 12 && Math.abs(p.distX) <= 70
								&& Math.abs(player.posY - p.posY) <= 6) {
							setDirection(12, p);
							p.cooldown = moveDelay(p);
						} else if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
							setDirection(0, p);
							p.cooldown = 6;
						} else {
							p.randomChoice = GameUtils.randomInt(2);
							if (0 < p.distX) {
								setDirection(p.randomChoice == 0 ? 7 : 4, p);
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								setDirection(p.randomChoice == 0 ? 9 : 6, p);
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						p.randomChoice = GameUtils.randomInt(6);
						if (0 < p.distX) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.randomChoice) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				default:
					break;
				}
				break;

			// kind 2 does nothing until action returns to 0. Until then cooldown stays at or below
			// zero, so this check repeats every update.
			case 2:
				if (((Unit) p).action == 0) {
					if (GameUtils.randomInt(2) == 0) {
						// The row code comes from comparing the player's posY with
						// Backdrop.speedTable[3].
						setDirection(Backdrop.laneY[3] < player.posY ? 2 : 8, p);
						p.cooldown = moveDelay(p) * 3;
					} else {
						setDirection(((Unit) player).posX < p.posX ? 9 : 7, p);
						p.cooldown = moveDelay(p) * 2;
					}
					// From here on, an expired cooldown uses the type-based choice.
					p.aiMode = 1;
				}
				break;

			default:
				break;
			}
		}

		// This part runs on every update, whether or not a decision was made above.
		switch (((Unit) p).action) {
		case 0:
			switch (((Unit) p).type) {
			case 3:
				((Unit) p).animIndex = 9;
				return;
			case 4:
				((Unit) p).animIndex = 30;
				return;
			case 5:
				((Unit) p).animIndex = 31;
				return;
			default:
				((Unit) p).animIndex = 0;
				return;
			}

		case 2:
			switch (((Unit) p).type) {
			case 6:
				// blocked when another unit or object is close in front
				p.blocked = false;
				// Only stunned, unfinished enemies other than p count as obstacles, tested with
				// radius 45 for type 6. PlayerStates in enemies2 and bullets use radius 40, and
				// the first match ends the scan. A finished p skips every scan and is never
				// blocked.
				if (!p.isInvulnerable()) {
					for (int k = enemies.length; --k >= 0;) {
						if (enemies[k].active && enemies[k] != p && !enemies[k].isInvulnerable()
								&& GameUtils.canHitSprite(45, p, enemies[k])) {
							p.blocked = true;
							break;
						}
					}
					if (!p.blocked) {
						for (int k = enemies2.length; --k >= 0;) {
							if (GameUtils.canHitTarget(40, p, enemies2[k])) {
								p.blocked = true;
								break;
							}
						}
					}
					if (!p.blocked) {
						for (int k = bullets.length; --k >= 0;) {
							if (GameUtils.canHitTarget(40, p, bullets[k])) {
								p.blocked = true;
								break;
							}
						}
					}
				}
				// A blocked walker drops to action 0 with blocked still true. The next decision
				// then takes the sidestep branch for its type.
				if (p.blocked) {
					p.setAction((byte) 0);
					return;
				}
				// This is a six-frame loop holding 5, 5, 2, 5, 5, 2 updates, so one pass takes 24
				// updates. phase is decremented before the test, so a value of 5 shows a frame for
				// 5 updates.
				switch (p.stepFrame) {
				case 0:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 5;
						setAnim(p, 11);
						p.phase = 5;
						p.stepFrame = 1;
					}
					return;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 6;
						setAnim(p, 3);
						p.stepFrame = 2;
						p.phase = 5;
					}
					return;
				case 2:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 7;
						p.phase = 2;
						p.stepFrame = 3;
					}
					return;
				case 3:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 2;
						setAnim(p, 11);
						p.phase = 5;
						p.stepFrame = 4;
					}
					return;
				case 4:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 3;
						setAnim(p, 8);
						p.phase = 5;
						p.stepFrame = 5;
					}
					return;
				case 5:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 4;
						p.phase = 2;
						p.stepFrame = 0;
					}
					return;
				default:
					return;
				}

			// Type 9 checks only enemies2 (radius 26) and bullets (35), so other enemies never
			// block it.
			case 9:
				p.blocked = false;
				if (!p.isInvulnerable()) {
					if (!p.blocked) {
						for (int k = enemies2.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, p, enemies2[k])) {
								p.blocked = true;
								break;
							}
						}
					}
					if (!p.blocked) {
						for (int k = bullets.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, p, bullets[k])) {
								p.blocked = true;
								break;
							}
						}
					}
				}
				if (p.blocked) {
					p.setAction((byte) 0);
					return;
				}
				// Four frames of 4 updates each make 16 per loop, showing animIndex 1, 2, 3, 2.
				switch (p.stepFrame) {
				case 0:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 1;
						setAnim(p, 6);
						p.phase = 4;
						p.stepFrame = 1;
					}
					return;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 2;
						setAnim(p, 6);
						p.phase = 4;
						p.stepFrame = 2;
					}
					return;
				case 2:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 3;
						setAnim(p, 6);
						p.phase = 4;
						p.stepFrame = 3;
					}
					return;
				case 3:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 2;
						setAnim(p, 6);
						p.phase = 4;
						p.stepFrame = 0;
					}
					return;
				default:
					return;
				}

			default:
				p.blocked = false;
				if (!p.isInvulnerable()) {
					// The scan stops at index 1, so enemies[0] is never treated as an obstacle
					// here.
					for (int k = enemies.length; --k >= 1;) {
						if (enemies[k].active && enemies[k] != p && !enemies[k].isInvulnerable()
								&& GameUtils.canHitSprite(40, p, enemies[k])) {
							p.blocked = true;
							break;
						}
					}
					if (!p.blocked) {
						for (int k = enemies2.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, p, enemies2[k])) {
								p.blocked = true;
								break;
							}
						}
					}
					if (!p.blocked) {
						for (int k = bullets.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, p, bullets[k])) {
								p.blocked = true;
								break;
							}
						}
					}
				}
				if (p.blocked) {
					p.setAction((byte) 0);
					return;
				}
				// Three frames of 3 updates each make 9 per loop. The animIndex base depends on
				// type.
				switch (p.stepFrame) {
				case 0:
					if (--p.phase <= 0) {
						switch (((Unit) p).type) {
						case 3:
							((Unit) p).animIndex = 10;
							break;
						case 4:
							((Unit) p).animIndex = 24;
							break;
						case 5:
							((Unit) p).animIndex = 27;
							break;
						default:
							((Unit) p).animIndex = 1;
							break;
						}
						setAnim(p, 6);
						p.stepFrame = 1;
						p.phase = 3;
					}
					return;
				case 1:
					if (--p.phase <= 0) {
						switch (((Unit) p).type) {
						case 3:
							((Unit) p).animIndex = 11;
							break;
						case 4:
							((Unit) p).animIndex = 25;
							break;
						case 5:
							((Unit) p).animIndex = 28;
							break;
						default:
							((Unit) p).animIndex = 2;
							break;
						}
						p.stepFrame = 2;
						p.phase = 3;
					}
					return;
				case 2:
					if (--p.phase <= 0) {
						switch (((Unit) p).type) {
						case 3:
							((Unit) p).animIndex = 12;
							break;
						case 4:
							((Unit) p).animIndex = 26;
							break;
						case 5:
							((Unit) p).animIndex = 29;
							break;
						default:
							((Unit) p).animIndex = 3;
							break;
						}
						setAnim(p, 6);
						p.stepFrame = 0;
						p.phase = 3;
					}
					return;
				default:
					return;
				}
			}

		// Wind-up frame, then the strike once phase runs out, then 4 updates of recovery before
		// action 0.
		case 4:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 5;
				p.stepFrame = 1;
				p.phase = 2;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 6;
					p.stepFrame = 2;
					p.phase = 4;
					// hit box in front of the attacker
					if (p.flipped) {
						// The box is 61 wide, 50 ahead and 11 behind. For example, posX 100
						// unflipped gives 89..150.
						p.hitLeft = p.posX - 50;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 50;
					}
					// If the player is not vulnerable on the strike frame, the chain counters are
					// left as they were.
					if (player.isVulnerable()) {
						// A hit needs the player at animFrame 0, within 6 rows, and with posX inside
						// the box.
						if (((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							// Hits chain while timer is above zero. A hit sets timer to 20 and the
							// top of each update takes one off, so the next hit chains only if it
							// lands within 19 updates. For example, hits 10 updates apart give
							// experience 1, 2, 3, while a gap of 20 restarts at 1.
							p.comboCount = 0 < p.comboTimer ? p.comboCount + 1 : 1;
							p.comboTimer = 20;
							player.flipped = !p.flipped;
							player.setState((byte) 14);
							player.takeDamage(1);
							player.currentTarget = p;
							if (p.flipped) {
								addPickup((byte) 6, p.posX - 34, p.posY, -23);
							} else {
								addPickup((byte) 6, p.posX + 34, p.posY, -23);
							}
							// The player is pushed 2 along the attacker's facing.
							if (p.flipped) {
								((Unit) player).posX -= 2;
								return;
							}
							((Unit) player).posX += 2;
							return;
						}
						// A miss ends the chain.
						p.comboCount = 0;
						p.comboTimer = 0;
						return;
					}
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 5:
			switch (p.stepFrame) {
			case 0:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 1;
					p.stepFrame = 1;
					p.phase = 3;
					return;
				}
				break;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 7;
					// The lunge of 14 comes first, so the box is measured from the new position.
					p.posX = p.flipped ? p.posX - 14 : p.posX + 14;
					p.stepFrame = 2;
					p.phase = 2;
					if (p.flipped) {
						p.hitLeft = p.posX - 50;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 50;
					}
					if (player.isVulnerable() && ((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(2);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 34, p.posY, -27);
						} else {
							addPickup((byte) 7, p.posX + 34, p.posY, -27);
						}
					}
					// experience and timer are cleared hit or miss, so this strike always ends a
					// chain.
					p.comboCount = 0;
					p.comboTimer = 0;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 8;
					p.posX = p.flipped ? p.posX - 2 : p.posX + 2;
					p.stepFrame = 3;
					p.phase = 6;
					return;
				}
				break;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 6:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 5;
				p.phase = 3;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 6;
					p.stepFrame = 2;
					if (p.flipped) {
						p.hitLeft = p.posX - 50;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 50;
					}
					if (player.isVulnerable()) {
						if (((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							// This strike always restarts the chain at 1.
							p.comboCount = 1;
							p.comboTimer = 20;
							player.flipped = !p.flipped;
							player.setState((byte) 14);
							player.takeDamage(2);
							player.currentTarget = p;
							if (p.flipped) {
								addPickup((byte) 6, p.posX - 36, p.posY, -19);
							} else {
								addPickup((byte) 6, p.posX + 36, p.posY, -19);
							}
							if (p.flipped) {
								((Unit) player).posX -= 2;
								return;
							}
							((Unit) player).posX += 2;
							return;
						}
						p.comboCount = 0;
						p.comboTimer = 0;
						return;
					}
				}
				break;
			case 2:
				((Unit) p).animIndex = 7;
				p.posX = p.flipped ? p.posX - 2 : p.posX + 2;
				p.phase = 5;
				p.stepFrame = 3;
				return;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 7:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 8;
				p.phase = 3;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 9;
					p.stepFrame = 2;
					if (p.flipped) {
						p.hitLeft = p.posX - 50;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 50;
					}
					if (player.isVulnerable()) {
						if (((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							// The chain reaches at most 2 here, whatever the count before.
							p.comboCount = 0 < p.comboTimer ? 2 : 1;
							p.comboTimer = 20;
							player.flipped = !p.flipped;
							player.setState((byte) 14);
							player.takeDamage(2);
							player.currentTarget = p;
							if (p.flipped) {
								addPickup((byte) 6, p.posX - 35, p.posY, -28);
							} else {
								addPickup((byte) 6, p.posX + 35, p.posY, -28);
							}
							if (p.flipped) {
								((Unit) player).posX -= 2;
								return;
							}
							((Unit) player).posX += 2;
							return;
						}
						p.comboCount = 0;
						p.comboTimer = 0;
						return;
					}
				}
				break;
			case 2:
				((Unit) p).animIndex = 10;
				p.posX = p.flipped ? p.posX - 2 : p.posX + 2;
				p.phase = 5;
				p.stepFrame = 3;
				return;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 8:
			switch (p.stepFrame) {
			case 0:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 11;
					p.phase = 5;
					p.stepFrame = 1;
					return;
				}
				break;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 12;
					// Lunges 10 for damage 3 with state 15. The chain is always cleared.
					p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
					p.phase = 10;
					p.stepFrame = 2;
					if (p.flipped) {
						p.hitLeft = p.posX - 50;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 50;
					}
					if (player.isVulnerable() && ((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(3);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 35, p.posY, -19);
						} else {
							addPickup((byte) 7, p.posX + 35, p.posY, -19);
						}
					}
					p.comboCount = 0;
					p.comboTimer = 0;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 9:
			switch (p.stepFrame) {
			// Frames 0 and 1 do not wait on phase, so the strike lands on the second update of the
			// action.
			case 0:
				((Unit) p).animIndex = 8;
				p.posX = p.flipped ? p.posX - 2 : p.posX + 2;
				p.stepFrame = 1;
				return;
			case 1:
				((Unit) p).animIndex = 9;
				p.phase = 4;
				p.stepFrame = 2;
				if (p.flipped) {
					// This box is narrower, 45 ahead.
					p.hitLeft = p.posX - 45;
					p.hitRight = p.posX + 11;
				} else {
					p.hitLeft = p.posX - 11;
					p.hitRight = p.posX + 45;
				}
				if (player.isVulnerable()) {
					if (((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						p.comboCount = 1;
						p.comboTimer = 20;
						player.flipped = !p.flipped;
						player.setState((byte) 14);
						player.takeDamage(1);
						player.currentTarget = p;
						if (p.flipped) {
							addPickup((byte) 6, p.posX - 28, p.posY, -23);
						} else {
							addPickup((byte) 6, p.posX + 28, p.posY, -23);
						}
						if (p.flipped) {
							((Unit) player).posX -= 2;
							return;
						}
						((Unit) player).posX += 2;
						return;
					}
					p.comboCount = 0;
					p.comboTimer = 0;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 8;
					p.stepFrame = 3;
					return;
				}
				break;
			case 3:
				p.setAction((byte) 0);
				break;
			default:
				break;
			}
			return;

		case 10:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 8;
				p.stepFrame = 1;
				return;
			case 1:
				((Unit) p).animIndex = 10;
				p.posX = p.flipped ? p.posX - 2 : p.posX + 2;
				p.phase = 4;
				p.stepFrame = 2;
				if (p.flipped) {
					p.hitLeft = p.posX - 50;
					p.hitRight = p.posX + 11;
				} else {
					p.hitLeft = p.posX - 11;
					p.hitRight = p.posX + 50;
				}
				if (player.isVulnerable()) {
					if (((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						p.comboCount = 0 < p.comboTimer ? 2 : 1;
						p.comboTimer = 20;
						player.flipped = !p.flipped;
						player.setState((byte) 14);
						player.takeDamage(3);
						player.currentTarget = p;
						if (p.flipped) {
							addPickup((byte) 6, p.posX - 31, p.posY, -34);
						} else {
							addPickup((byte) 6, p.posX + 31, p.posY, -34);
						}
						if (p.flipped) {
							((Unit) player).posX -= 2;
							return;
						}
						((Unit) player).posX += 2;
						return;
					}
					p.comboCount = 0;
					p.comboTimer = 0;
					return;
				}
				break;
			case 2:
				((Unit) p).animIndex = 8;
				p.stepFrame = 3;
				return;
			case 3:
				p.setAction((byte) 0);
				break;
			default:
				break;
			}
			return;

		case 11:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 11;
				p.stepFrame = 1;
				return;
			case 1:
				((Unit) p).animIndex = 12;
				p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
				p.phase = 6;
				p.stepFrame = 2;
				if (p.flipped) {
					p.hitLeft = p.posX - 50;
					p.hitRight = p.posX + 11;
				} else {
					p.hitLeft = p.posX - 11;
					p.hitRight = p.posX + 50;
				}
				if (player.isVulnerable() && ((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
						&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
					player.setState((byte) 15);
					// The heaviest single strike here, damage 5. The chain is cleared hit or miss.
					player.takeDamage(5);
					player.currentTarget = p;
					player.flipped = !p.flipped;
					if (p.flipped) {
						addPickup((byte) 7, p.posX - 34, p.posY, -37);
					} else {
						addPickup((byte) 7, p.posX + 34, p.posY, -37);
					}
				}
				p.comboCount = 0;
				p.comboTimer = 0;
				return;
			case 2:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 14;
					p.phase = 2;
					p.stepFrame = 3;
					return;
				}
				break;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 12:
			switch (((Unit) p).type) {
			// Type 7 jump: animFrame runs 0, -10, -35, -60, -50, -25, 0 and posX moves 8 + 10 + 10 + 12
			// + 25 + 10 = 75 along its facing.
			case 7:
				switch (p.stepFrame) {
				case 0:
					((Unit) p).animIndex = 4;
					p.phase = 3;
					p.stepFrame = 1;
					break;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 13;
						p.posX = p.flipped ? p.posX - 8 : p.posX + 8;
						p.offsetY -= 10;
						p.phase = 1;
						p.stepFrame = 2;
					}
					break;
				case 2:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
						p.offsetY -= 25;
						p.phase = 1;
						p.stepFrame = 3;
					}
					break;
				case 3:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
						p.offsetY -= 25;
						p.phase = 2;
						p.stepFrame = 4;
					}
					break;
				case 4:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 14;
						p.posX = p.flipped ? p.posX - 12 : p.posX + 12;
						p.offsetY += 10;
						p.phase = 1;
						p.stepFrame = 5;
						if (p.flipped) {
							p.hitLeft = p.posX - 40;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 40;
						}
						if (player.isVulnerable()) {
							// There are two hit tests on the way down. This one accepts a player
							// animFrame up to 30, the next frame's up to 10. A hit pushes the player
							// 10; a miss clears the chain.
							if (((Unit) player).offsetY <= 30 && Math.abs(p.posY - player.posY) <= 6
									&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
								player.flipped = !p.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = p;
								((Unit) player).posX = p.flipped ? ((Unit) player).posX - 10 : ((Unit) player).posX + 10;
								if (p.flipped) {
									addPickup((byte) 6, p.posX - 26, p.posY, -4);
								} else {
									addPickup((byte) 6, p.posX + 26, p.posY, -4);
								}
							} else {
								p.comboCount = 0;
								p.comboTimer = 0;
							}
						}
					}
					break;
				case 5:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 25 : p.posX + 25;
						p.offsetY += 25;
						p.phase = 1;
						p.stepFrame = 6;
						if (p.flipped) {
							p.hitLeft = p.posX - 40;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 40;
						}
						if (player.isVulnerable()) {
							if (((Unit) player).offsetY <= 10 && Math.abs(p.posY - player.posY) <= 6
									&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
								player.flipped = !p.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = p;
								((Unit) player).posX = p.flipped ? ((Unit) player).posX - 10 : ((Unit) player).posX + 10;
								if (p.flipped) {
									addPickup((byte) 6, p.posX - 26, p.posY, -4);
								} else {
									addPickup((byte) 6, p.posX + 26, p.posY, -4);
								}
							} else {
								p.comboCount = 0;
								p.comboTimer = 0;
							}
						}
					}
					break;
				case 6:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 4;
						p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
						p.offsetY += 25;
						p.phase = 1;
						p.stepFrame = 7;
					}
					break;
				case 7:
					if (--p.phase <= 0) {
						// The steps above already sum to zero height. Setting 0 here keeps the
						// landing exact if any step changes.
						p.offsetY = 0;
						p.setAction((byte) 0);
					}
					break;
				default:
					break;
				}
				break;

			// Type 9 jump: animFrame runs 0, -12, -37, -69, -57, -32, 0 and posX moves 8 + 10 + 10 + 12
			// + 25 + 10 = 75. Frames 2, 3, 6 and 7 do not wait on phase.
			case 9:
				switch (p.stepFrame) {
				case 0:
					((Unit) p).animIndex = 19;
					p.phase = 3;
					p.stepFrame = 1;
					break;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 18;
						p.posX = p.flipped ? p.posX - 8 : p.posX + 8;
						p.offsetY -= 12;
						p.stepFrame = 2;
					}
					break;
				case 2:
					p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
					p.offsetY -= 25;
					p.stepFrame = 3;
					break;
				case 3:
					((Unit) p).animIndex = 17;
					p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
					p.offsetY -= 32;
					p.phase = 2;
					p.stepFrame = 4;
					break;
				case 4:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 20;
						p.posX = p.flipped ? p.posX - 12 : p.posX + 12;
						p.offsetY += 12;
						p.phase = 1;
						p.stepFrame = 5;
						if (p.flipped) {
							p.hitLeft = p.posX - 40;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 40;
						}
						if (player.isVulnerable()) {
							if (((Unit) player).offsetY <= 30 && Math.abs(p.posY - player.posY) <= 6
									&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
								player.flipped = !p.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = p;
								((Unit) player).posX = p.flipped ? ((Unit) player).posX - 10 : ((Unit) player).posX + 10;
								if (p.flipped) {
									addPickup((byte) 6, p.posX - 22, p.posY, 3);
								} else {
									addPickup((byte) 6, p.posX + 22, p.posY, 3);
								}
							} else {
								p.comboCount = 0;
								p.comboTimer = 0;
							}
						}
					}
					break;
				case 5:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 25 : p.posX + 25;
						p.offsetY += 25;
						p.stepFrame = 6;
						if (p.flipped) {
							p.hitLeft = p.posX - 40;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 40;
						}
						if (player.isVulnerable()) {
							if (((Unit) player).offsetY <= 10 && Math.abs(p.posY - player.posY) <= 6
									&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
								player.flipped = !p.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = p;
								((Unit) player).posX = p.flipped ? ((Unit) player).posX - 10 : ((Unit) player).posX + 10;
								if (p.flipped) {
									addPickup((byte) 6, p.posX - 22, p.posY, 3);
								} else {
									addPickup((byte) 6, p.posX + 22, p.posY, 3);
								}
							} else {
								p.comboCount = 0;
								p.comboTimer = 0;
							}
						}
					}
					break;
				case 6:
					((Unit) p).animIndex = 19;
					p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
					p.offsetY += 32;
					p.stepFrame = 7;
					break;
				case 7:
					p.offsetY = 0;
					p.setAction((byte) 0);
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			return;

		case 13:
			// The move and hit test come before the frame switch, so they run on all ten frames
			// 0..9. That is 10 updates and 5 x 10 = 50 of travel, with pickups spawned on frames 1
			// and 5.
			p.posX = p.flipped ? p.posX - 5 : p.posX + 5;
			if (p.flipped) {
				p.hitLeft = p.posX - 45;
				p.hitRight = p.posX + 11;
			} else {
				p.hitLeft = p.posX - 11;
				p.hitRight = p.posX + 45;
			}
			if (player.isVulnerable() && ((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
					&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
				player.setState((byte) 15);
				player.takeDamage(5);
				player.currentTarget = p;
				player.flipped = !p.flipped;
				((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
				if (p.flipped) {
					addPickup((byte) 7, p.posX - 30, p.posY, -26);
				} else {
					addPickup((byte) 7, p.posX + 30, p.posY, -26);
				}
			}
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 11;
				p.stepFrame++;
				return;
			case 1:
				if (p.flipped) {
					addPickup((byte) 8, p.posX, p.posY, -6);
				} else {
					addPickup((byte) 9, p.posX, p.posY, -6);
				}
				((Unit) p).animIndex = 13;
				p.stepFrame++;
				return;
			case 5:
				if (p.flipped) {
					addPickup((byte) 8, p.posX, p.posY, -6);
				} else {
					addPickup((byte) 9, p.posX, p.posY, -6);
				}
				p.stepFrame++;
				return;
			case 8:
				((Unit) p).animIndex = 14;
				p.stepFrame++;
				return;
			case 9:
				p.setAction((byte) 0);
				return;
			default:
				p.stepFrame++;
				return;
			}

		case 14:
			switch (p.stepFrame) {
			case 0:
				// Faces opposite the player's facing.
				p.flipped = !player.flipped;
				switch (((Unit) p).type) {
				case 3:
					((Unit) p).animIndex = 21;
					break;
				case 7:
				case 8:
					((Unit) p).animIndex = 18;
					break;
				case 9:
					((Unit) p).animIndex = 15;
					break;
				// Default types also clear the chain; types 3, 7, 8 and 9 keep it.
				default:
					((Unit) p).animIndex = 19;
					p.comboCount = 0;
					p.comboTimer = 0;
					break;
				}
				p.phase = 2;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					switch (((Unit) p).type) {
					case 3:
						((Unit) p).animIndex = 9;
						p.phase = 6;
						break;
					case 4:
						((Unit) p).animIndex = 26;
						p.phase = 6;
						break;
					case 5:
						((Unit) p).animIndex = 27;
						p.phase = 6;
						break;
					case 7:
					case 8:
						((Unit) p).animIndex = 0;
						p.phase = 2;
						break;
					case 9:
						((Unit) p).animIndex = 0;
						// Type 9 gets phase 0, so frame 2 ends on the next update.
						p.phase = 0;
						break;
					default:
						((Unit) p).animIndex = 0;
						p.phase = 8;
						break;
					}
					p.stepFrame = 2;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
					// The enemy returns to type-based decisions.
					p.aiMode = 1;
				}
				break;
			default:
				break;
			}
			return;

		case 15:
			// A box 25 each side of posX is set on every update of the knockdown.
			p.hitLeft = p.posX - 25;
			p.hitRight = p.posX + 25;
			// no knock-back near the edges of the scrolling area
			p.blocked = !(p.posX - 25 >= Backdrop.minOffset && Backdrop.maxOffset - 25 >= p.posX);
			// blocked is reused here and recomputed from posX on every update, so pushback stops
			// once an edge is reached. The flag is left set after this action, so the next
			// decision can take the sidestep branch.
			switch (p.stepFrame) {
			case 0:
				switch (((Unit) p).type) {
				case 3:
					((Unit) p).animIndex = 23;
					break;
				case 6:
					((Unit) p).animIndex = 10;
					break;
				case 7:
				case 8:
					((Unit) p).animIndex = 19;
					break;
				case 9:
					((Unit) p).animIndex = 16;
					break;
				default:
					((Unit) p).animIndex = 20;
					break;
				}
				if (!p.blocked) {
					// Pushed against its facing by 6 + 40 + 19 + 8 + 6 = 79 in all when no edge is
					// met. animFrame meanwhile runs -29, -17, 0, -5, 0.
					p.posX = p.flipped ? p.posX + 6 : p.posX - 6;
				}
				p.offsetY -= 29;
				p.phase = 2;
				p.stepFrame = 1;
				p.comboCount = 0;
				p.comboTimer = 0;
				return;
			case 1:
				if (--p.phase <= 0) {
					if (!p.blocked) {
						p.posX = p.flipped ? p.posX + 40 : p.posX - 40;
					}
					p.offsetY += 12;
					p.phase = 2;
					p.stepFrame = 2;
				}
				return;
			case 2:
				if (--p.phase <= 0) {
					if (!p.blocked) {
						p.posX = p.flipped ? p.posX + 19 : p.posX - 19;
					}
					p.offsetY = 0;
					p.phase = 2;
					p.stepFrame = 3;
					if (p.flipped) {
						addPickup((byte) 9, p.posX, p.posY, -6);
						return;
					}
					addPickup((byte) 8, p.posX, p.posY, -6);
				}
				return;
			case 3:
				if (--p.phase <= 0) {
					if (!p.blocked) {
						p.posX = p.flipped ? p.posX + 8 : p.posX - 8;
					}
					p.offsetY -= 5;
					p.phase = 1;
					p.stepFrame = 4;
				}
				return;
			case 4:
				if (--p.phase <= 0) {
					// A shielded enemy skips the lying phase and goes to action 26. Type 9 instead
					// stays on this frame every update for as long as shielded stays set.
					if (p.dead) {
						if (((Unit) p).type != 9) {
							p.setAction((byte) 26);
						}
						return;
					}
					if (p.flipped) {
						addPickup((byte) 5, p.posX + 20, p.posY, -25);
					} else {
						addPickup((byte) 5, p.posX - 20, p.posY, -25);
					}
					if (!p.blocked) {
						p.posX = p.flipped ? p.posX + 6 : p.posX - 6;
					}
					p.offsetY = 0;
					// It lies for 35 updates, then gets 16 updates of invulnerability as it gets
					// up.
					p.phase = 35;
					p.stepFrame = 5;
				}
				return;
			case 5:
				if (--p.phase <= 0) {
					((Unit) p).invulnerable = true;
					p.invulnerableTicks = 16;
					switch (((Unit) p).type) {
					case 9:
						p.aiMode = 1;
						p.setAction((byte) 35);
						break;
					default:
						p.aiMode = 1;
						p.setAction((byte) 16);
						break;
					}
				}
				return;
			default:
				return;
			}

		case 16:
			switch (p.stepFrame) {
			case 0:
				switch (((Unit) p).type) {
				case 3:
					((Unit) p).animIndex = 22;
					break;
				case 6:
					((Unit) p).animIndex = 1;
					p.phase = 8;
					break;
				case 9:
					((Unit) p).animIndex = 19;
					break;
				default:
					((Unit) p).animIndex = 4;
					break;
				}
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					switch (((Unit) p).type) {
					case 3:
						((Unit) p).animIndex = 9;
						break;
					default:
						((Unit) p).animIndex = 0;
						break;
					}
					p.phase = 4;
					p.stepFrame = 2;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 17:
			switch (((Unit) p).type) {
			case 9:
				p.blocked = false;
				if (!p.isInvulnerable()) {
					if (!p.blocked) {
						for (int k = enemies2.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, p, enemies2[k])) {
								p.blocked = true;
								break;
							}
						}
					}
					if (!p.blocked) {
						for (int k = bullets.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, p, bullets[k])) {
								p.blocked = true;
								break;
							}
						}
					}
				}
				if (p.blocked) {
					p.setAction((byte) 0);
					return;
				}
				// Type 9 calls setAnim on every update here. Frames last 2 updates, 8 per loop.
				setAnim(p, 8);
				switch (p.stepFrame) {
				case 0:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 4;
						p.phase = 2;
						p.stepFrame = 1;
					}
					return;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 5;
						p.phase = 2;
						p.stepFrame = 2;
					}
					return;
				case 2:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 6;
						p.phase = 2;
						p.stepFrame = 3;
					}
					return;
				case 3:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 5;
						p.phase = 2;
						p.stepFrame = 0;
					}
					return;
				default:
					return;
				}

			default:
				p.blocked = false;
				if (!p.isInvulnerable()) {
					for (int k = enemies.length; --k >= 1;) {
						if (enemies[k].active && enemies[k] != p && !enemies[k].isInvulnerable()
								&& GameUtils.canHitSprite(40, p, enemies[k])) {
							p.blocked = true;
							break;
						}
					}
					if (!p.blocked) {
						for (int k = enemies2.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, p, enemies2[k])) {
								p.blocked = true;
								break;
							}
						}
					}
					if (!p.blocked) {
						for (int k = bullets.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, p, bullets[k])) {
								p.blocked = true;
								break;
							}
						}
					}
				}
				if (p.blocked) {
					p.setAction((byte) 0);
					return;
				}
				// Unlike action 2 there is no phase wait: frames advance every update, 3 per loop.
				switch (p.stepFrame) {
				case 0:
					switch (((Unit) p).type) {
					case 3:
						((Unit) p).animIndex = 10;
						break;
					case 4:
						((Unit) p).animIndex = 24;
						break;
					case 5:
						((Unit) p).animIndex = 27;
						break;
					default:
						((Unit) p).animIndex = 1;
						break;
					}
					setAnim(p, 6);
					p.stepFrame = 1;
					return;
				case 1:
					switch (((Unit) p).type) {
					case 3:
						((Unit) p).animIndex = 11;
						break;
					case 4:
						((Unit) p).animIndex = 25;
						break;
					case 5:
						((Unit) p).animIndex = 28;
						break;
					default:
						((Unit) p).animIndex = 2;
						break;
					}
					p.stepFrame = 2;
					return;
				case 2:
					switch (((Unit) p).type) {
					case 3:
						((Unit) p).animIndex = 12;
						break;
					case 4:
						((Unit) p).animIndex = 26;
						break;
					case 5:
						((Unit) p).animIndex = 29;
						break;
					default:
						((Unit) p).animIndex = 3;
						break;
					}
					setAnim(p, 6);
					p.stepFrame = 0;
					return;
				default:
					return;
				}
			}

		case 22:
			switch (((Unit) p).type) {
			case 8:
				// Type 8 dash: four hit tests on consecutive frames, damage 5 each. Travel is 35 +
				// 20 + 10 + 5 + 3 = 73. Only the opening wait of 8 and the closing wait of 10 hold
				// for more than one update.
				switch (p.stepFrame) {
				case 0:
					((Unit) p).animIndex = 5;
					p.phase = 8;
					p.stepFrame = 1;
					break;
				case 1:
					if (--p.phase <= 0) {
						if (p.flipped) {
							addPickup((byte) 8, p.posX, p.posY, -6);
						} else {
							addPickup((byte) 9, p.posX, p.posY, -6);
						}
						((Unit) p).animIndex = 15;
						p.posX = p.flipped ? p.posX - 35 : p.posX + 35;
						if (p.flipped) {
							p.hitLeft = p.posX - 45;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 45;
						}
						if (player.isVulnerable() && ((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = p;
							player.flipped = !p.flipped;
							((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
							if (p.flipped) {
								addPickup((byte) 7, p.posX - 30, p.posY, -26);
							} else {
								addPickup((byte) 7, p.posX + 30, p.posY, -26);
							}
						}
						p.phase = 1;
						p.stepFrame = 2;
					}
					break;
				case 2:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 16;
						p.posX = p.flipped ? p.posX - 20 : p.posX + 20;
						if (p.flipped) {
							p.hitLeft = p.posX - 55;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 55;
						}
						if (player.isVulnerable() && ((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = p;
							player.flipped = !p.flipped;
							((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
							if (p.flipped) {
								addPickup((byte) 7, p.posX - 41, p.posY, -23);
							} else {
								addPickup((byte) 7, p.posX + 41, p.posY, -23);
							}
						}
						p.phase = 1;
						p.stepFrame = 3;
					}
					break;
				case 3:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
						if (p.flipped) {
							p.hitLeft = p.posX - 55;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 55;
						}
						if (player.isVulnerable() && ((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = p;
							player.flipped = !p.flipped;
							((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
							if (p.flipped) {
								addPickup((byte) 7, p.posX - 41, p.posY, -23);
							} else {
								addPickup((byte) 7, p.posX + 41, p.posY, -23);
							}
						}
						p.phase = 1;
						p.stepFrame = 4;
					}
					break;
				case 4:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 7;
						p.posX = p.flipped ? p.posX - 5 : p.posX + 5;
						if (p.flipped) {
							p.hitLeft = p.posX - 44;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 44;
						}
						if (player.isVulnerable() && ((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = p;
							player.flipped = !p.flipped;
							((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
							if (p.flipped) {
								addPickup((byte) 7, p.posX - 29, p.posY, -25);
							} else {
								addPickup((byte) 7, p.posX + 29, p.posY, -25);
							}
						}
						p.phase = 1;
						p.stepFrame = 5;
					}
					break;
				case 5:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 3 : p.posX + 3;
						p.phase = 10;
						p.stepFrame = 6;
					}
					break;
				case 6:
					if (--p.phase <= 0) {
						p.setAction((byte) 0);
					}
					break;
				default:
					break;
				}
				break;

			case 9:
				// Type 9 dash travels 15 + 25 + 40 + 25 + 15 = 120. Frames 3, 4 and 5 each test a
				// hit for damage 7, and a player with animFrame below 58 still counts.
				switch (p.stepFrame) {
				case 0:
					((Unit) p).animIndex = 21;
					p.phase = 2;
					p.stepFrame = 1;
					break;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 22;
						p.phase = 5;
						p.stepFrame = 2;
					}
					break;
				case 2:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 23;
						p.posX = p.flipped ? p.posX - 15 : p.posX + 15;
						p.stepFrame = 3;
					}
					break;
				case 3:
					if (p.flipped) {
						addPickup((byte) 8, p.posX, p.posY, -6);
					} else {
						addPickup((byte) 9, p.posX, p.posY, -6);
					}
					((Unit) p).animIndex = 24;
					p.posX = p.flipped ? p.posX - 25 : p.posX + 25;
					if (p.flipped) {
						p.hitLeft = p.posX - 45;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 45;
					}
					if (player.isVulnerable() && ((Unit) player).offsetY < 58 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(7);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 52, p.posY, -32);
						} else {
							addPickup((byte) 7, p.posX + 52, p.posY, -32);
						}
					}
					p.stepFrame = 4;
					break;
				case 4:
					p.posX = p.flipped ? p.posX - 40 : p.posX + 40;
					if (p.flipped) {
						p.hitLeft = p.posX - 55;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 55;
					}
					if (player.isVulnerable() && ((Unit) player).offsetY < 58 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(7);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 52, p.posY, -32);
						} else {
							addPickup((byte) 7, p.posX + 52, p.posY, -32);
						}
					}
					p.stepFrame = 5;
					break;
				case 5:
					((Unit) p).animIndex = 25;
					p.posX = p.flipped ? p.posX - 25 : p.posX + 25;
					if (p.flipped) {
						p.hitLeft = p.posX - 55;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 55;
					}
					if (player.isVulnerable() && ((Unit) player).offsetY < 58 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(7);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 52, p.posY, -32);
						} else {
							addPickup((byte) 7, p.posX + 52, p.posY, -32);
						}
					}
					p.phase = 1;
					p.stepFrame = 6;
					break;
				case 6:
					((Unit) p).animIndex = 26;
					p.posX = p.flipped ? p.posX - 15 : p.posX + 15;
					p.phase = 8;
					p.stepFrame = 7;
					break;
				case 7:
					if (--p.phase <= 0) {
						p.setAction((byte) 0);
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			return;

		case 23:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 13;
				p.phase = 6;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 14;
					p.phase = 3;
					p.stepFrame = 2;
					// The lunge is 4 and the box reaches 60 ahead.
					p.posX = p.flipped ? p.posX - 4 : p.posX + 4;
					if (p.flipped) {
						p.hitLeft = p.posX - 60;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 60;
					}
					if (player.isVulnerable() && ((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(3);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 47, p.posY, -20);
							return;
						}
						addPickup((byte) 7, p.posX + 47, p.posY, -20);
						return;
					}
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 15;
					p.stepFrame = 3;
					p.phase = 8;
					if (p.flipped) {
						p.posX--;
						return;
					}
					p.posX++;
					return;
				}
				break;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 24:
			switch (p.stepFrame) {
			case 0:
				// Snapped 27 in front of the player on the same row. Type 6 goes 40 away and keeps
				// its own posY.
				p.flipped = !player.flipped;
				switch (((Unit) p).type) {
				case 6:
					if (p.flipped) {
						p.posX = ((Unit) player).posX + 40;
						break;
					}
					p.posX = ((Unit) player).posX - 40;
					break;
				default:
					p.posX = p.flipped ? ((Unit) player).posX + 27 : ((Unit) player).posX - 27;
					p.posY = player.posY;
					break;
				}
				switch (((Unit) p).type) {
				case 3:
					((Unit) p).animIndex = 21;
					break;
				case 6:
					((Unit) p).animIndex = 5;
					break;
				case 7:
				case 8:
					((Unit) p).animIndex = 18;
					p.comboCount = 0;
					p.comboTimer = 0;
					break;
				case 9:
					((Unit) p).animIndex = 15;
					break;
				default:
					((Unit) p).animIndex = 19;
					p.comboCount = 0;
					p.comboTimer = 0;
					break;
				}
				p.stepFrame = 1;
				return;
			case 1:
				// released once the player no longer holds this enemy
				if (player.grabbedEnemy != p) {
					p.setAction((byte) 0);
					switch (((Unit) p).type) {
					case 2:
					case 3:
					case 6:
					case 7:
					case 8:
						p.aiMode = 1;
						break;
					// Other types keep their kind after release.
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
			return;

		case 26:
			switch (p.stepFrame) {
			// Action 26 relies on the counter at the top: 20 updates of invulnerability. When it
			// clears, stunned is dropped, which also removes p from the other walkers' obstacle
			// scans, and the player's target is released.
			case 0:
				((Unit) p).invulnerable = true;
				p.invulnerableTicks = 20;
				p.stepFrame = 1;
				return;
			case 1:
				if (!((Unit) p).invulnerable) {
					p.active = false;
					if (player.currentTarget == p) {
						player.currentTarget = null;
					}
					addEffect(p.dropType, p.posX, p.posY, p.offsetY);
				}
				break;
			default:
				break;
			}
			return;

		case 28:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 17;
				p.phase = 2;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 18;
					p.phase = 4;
					p.stepFrame = 2;
					if (p.flipped) {
						addPickup((byte) 2, p.posX - 30, p.posY, -20);
					} else {
						addPickup((byte) 1, p.posX + 30, p.posY, -20);
					}
					((Unit) p).type = 2;
					p.engageRange = 45;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 29:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 16;
				p.phase = 3;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 18;
					p.phase = 6;
					p.stepFrame = 2;
					if (p.flipped) {
						addPickup((byte) 4, p.posX - 35, p.posY, -20);
						return;
					}
					addPickup((byte) 3, p.posX + 35, p.posY, -20);
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 31:
			switch (p.stepFrame) {
			case 0:
				// Steps back 4 against its facing and holds 20 updates, then returns to type-based
				// decisions.
				p.posX = p.flipped ? p.posX + 4 : p.posX - 4;
				((Unit) p).animIndex = 17;
				p.phase = 20;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					p.aiMode = 1;
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 33:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 8;
				p.phase = 10;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 9;
					p.phase = 10;
					p.stepFrame = 2;
					if (p.flipped) {
						// The longest reach here, 62 ahead.
						p.hitLeft = p.posX - 62;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 62;
					}
					if (player.isVulnerable() && ((Unit) player).offsetY == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.flipped = !p.flipped;
						player.setState((byte) 15);
						player.takeDamage(3);
						player.currentTarget = p;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 47, p.posY, -33);
							return;
						}
						addPickup((byte) 7, p.posX + 47, p.posY, -33);
						return;
					}
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 34:
			switch (p.stepFrame) {
			case 0:
				switch (((Unit) p).type) {
				case 3:
					((Unit) p).animIndex = 22;
					break;
				case 6:
					((Unit) p).animIndex = 1;
					break;
				default:
					((Unit) p).animIndex = 4;
					break;
				}
				p.phase = 20;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 35:
			switch (p.stepFrame) {
			// Type 9 get-up: hops back 15 then 20 more with animFrame -10, -6, 0. It can hit on the
			// first frame for damage 5.
			case 0:
				((Unit) p).animIndex = 17;
				p.posX = p.flipped ? p.posX + 15 : p.posX - 15;
				p.offsetY = -10;
				p.phase = 2;
				p.stepFrame = 1;
				if (p.flipped) {
					p.hitLeft = p.posX - 40;
					p.hitRight = p.posX + 11;
				} else {
					p.hitLeft = p.posX - 11;
					p.hitRight = p.posX + 40;
				}
				if (player.isVulnerable()) {
					if (((Unit) player).offsetY <= 30 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.flipped = !p.flipped;
						player.setState((byte) 15);
						player.takeDamage(5);
						player.currentTarget = p;
						((Unit) player).posX = p.flipped ? ((Unit) player).posX - 10 : ((Unit) player).posX + 10;
						if (p.flipped) {
							// Both branches place the pickup at the player's posX after the push.
							addPickup((byte) 6, ((Unit) player).posX, p.posY, -30);
							return;
						}
						addPickup((byte) 6, ((Unit) player).posX, p.posY, -30);
						return;
					}
					p.comboCount = 0;
					p.comboTimer = 0;
					return;
				}
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 18;
					p.posX = p.flipped ? p.posX + 20 : p.posX - 20;
					p.offsetY = -6;
					p.phase = 2;
					p.stepFrame = 2;
				}
				return;
			case 2:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 19;
					p.offsetY = 0;
					p.phase = 3;
					p.stepFrame = 3;
				}
				return;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				return;
			default:
				return;
			}

		default:
			return;
		}
	}


	// Advances one step of the given state's animation, chosen by its type.
	private void updateWalker(final PlayerState state) {
		// ammo is the step index inside each sequence and score counts calls left before the next
		// step. An ammo value that no case lists does nothing.
		switch (state.type) {
		case 7:
			switch (state.step) {
			case 0:
				state.frame = 0;
				state.step++;
				break;

			case 1:
				state.frame = 1;
				state.step++;
				break;

			case 2:
				state.frame = 2;
				state.step++;
				break;

			case 3:
				state.frame = 3;
				state.expired = true;
				shotsDirty = true;
				break;
			}
			break;

		case 9:
			switch (state.step) {
			case 0:
				state.frame = 0;
				state.step++;
				break;

			// Rises 1, then 1, then 2 per call while moving 2 and then 1 sideways.
			case 1:
				state.frame = 1;
				state.posX -= 2;
				state.offsetY--;
				state.step++;
				break;

			case 2:
				state.frame = 2;
				state.posX -= 2;
				state.offsetY--;
				state.countdown = 2;
				state.step++;
				break;

			case 3:
				state.posX--;
				state.offsetY -= 2;
				if (--state.countdown <= 0) {
					state.frame = 3;
					state.countdown = 3;
					state.step++;
				}
				break;

			case 4:
				state.posX--;
				state.offsetY -= 2;
				if (--state.countdown <= 0) {
					state.expired = true;
					shotsDirty = true;
				}
				break;
			}
			break;

		case 6:
			switch (state.step) {
			case 0:
				state.frame = 0;
				state.step++;
				break;

			case 1:
				state.frame = 1;
				state.expired = true;
				shotsDirty = true;
				break;
			}
			break;

		case 11:
		case 12:
			switch (state.step) {
			case 0:
				state.countdown = 11;
				state.step++;
				break;

			case 1:
				if (--state.countdown <= 0) {
					state.expired = true;
					shotsDirty = true;
				}
				break;
			}
			break;

		case 5:
			switch (state.step) {
			case 0:
				state.frame = 0;
				state.countdown = 2;
				state.step++;
				break;

			case 13:
				state.expired = true;
				shotsDirty = true;
				break;

			default:
				// Every 2 steps the frame cycles 0, 1, 2 and ammo rises by one. Ammo 1 to 12
				// therefore takes 24 steps, and the state ends on the call after ammo reaches 13.
				if (--state.countdown <= 0) {
					if (++state.frame > 2) {
						state.frame = 0;
					}
					state.countdown = 2;
					
					state.step++;
				}
				break;
			}
			break;

		case 0:
			// The short-circuit matters: lives drop only when the state is not invulnerable and
			// has not passed minOffset. This type ends by setting captured, not shotsDirty.
			if (state.posX < tileMap.minOffset
					|| !state.permanent && --state.lifespan < 0) {
				state.expired = true;
				captured = true;
			} else {
				switch (state.step) {
				case 0:
					state.frame = 0;
					state.countdown = 2;
					state.step++;
					break;

				case 1:
					if (--state.countdown <= 0) {
						state.frame = GameUtils.randomWithOffset(4, 1);
						state.countdown = 2;
						state.step++;
					}
					break;

				case 2:
					if (--state.countdown <= 0) {
						if (4 < ++state.frame) {
							state.frame = 1;
						}
						state.countdown = 2;
						if (player.isVulnerable()
								&& Math.abs(state.posX - ((Unit) player).posX) <= 18
								&& (player.posY == state.posY || state.posY
										- player.posY == 6)
								&& ((Unit) player).offsetY == 0) {
							player.setState((byte) 15);
							player.takeDamage(2);
							((Unit) player).invulnerable = true;
							player.invulnerableTicks = 15;
						}
						for (int index = enemies.length; --index >= 0;) {
							if (enemies[index].active
									&& enemies[index].canMove()
									&& Math.abs(state.posX - ((Unit) enemies[index]).posX) <= 18
									&& (enemies[index].posY == state.posY || state.posY
											- enemies[index].posY == 6)
									&& ((Unit) enemies[index]).offsetY == 0) {
								enemies[index].setAction((byte) 15);
								enemies[index].takeDamage(2);
								((Unit) enemies[index]).invulnerable = true;
								enemies[index].invulnerableTicks = 15;
							}
						}
					}
					break;
				}
			}
			break;

		case 1:
			switch (state.step) {
			case 0:
				state.frame = 0;
				state.countdown = 2;
				state.step++;
				break;

			case 1:
				if (--state.countdown <= 0) {
					// Moves 20 at once on the first step, then changes frame every 2 calls. On the
					// fourth step it places a marker at the final position.
					state.posX += 20;
					state.offsetY = 0;
					state.frame = 1;
					state.countdown = 2;
					state.step++;
				}
				break;

			case 2:
				if (--state.countdown <= 0) {
					state.frame = 2;
					state.countdown = 2;
					state.step++;
				}
				break;

			case 3:
				if (--state.countdown <= 0) {
					state.frame = 3;
					state.countdown = 2;
					state.step++;
				}
				break;

			case 4:
				if (--state.countdown <= 0) {
					state.frame = 4;
					state.countdown = 2;
					state.step++;
					state.expired = true;
					shotsDirty = true;
					addMarker(state.posX, state.posY, false, 160);
				}
				break;
			}
			break;

		case 2:
			switch (state.step) {
			case 0:
				state.frame = 0;
				state.countdown = 2;
				state.step++;
				break;

			case 1:
				if (--state.countdown <= 0) {
					state.posX -= 20;
					state.offsetY = 0;
					state.frame = 1;
					state.countdown = 2;
					state.step++;
				}
				break;

			case 2:
				if (--state.countdown <= 0) {
					state.frame = 2;
					state.countdown = 2;
					state.step++;
				}
				break;

			case 3:
				if (--state.countdown <= 0) {
					state.frame = 3;
					state.countdown = 2;
					state.step++;
				}
				break;

			case 4:
				if (--state.countdown <= 0) {
					state.frame = 4;
					state.countdown = 2;
					state.step++;
					state.expired = true;
					shotsDirty = true;
					addMarker(state.posX, state.posY, false, 160);
				}
				break;
			}
			break;

		case 3:
			// The hit check runs before the move below, so a state can be marked ended and still
			// move 15 in the same step.
			if (state.fromPlayer) {
				for (int index = enemies.length; --index >= 0;) {
					// Only the first matching enemy is hit. The loop walks from the end of the
					// array and breaks once one is struck.
					if (enemies[index].active
							&& enemies[index].canMove()
							&& Math.abs(state.posX - ((Unit) enemies[index]).posX) <= 20
							&& Math.abs(enemies[index].posY - state.posY) <= 6
							&& ((Unit) enemies[index]).offsetY == 0) {
						enemies[index].setAction((byte) 15);
						enemies[index].takeDamage((int) player.stompStrength);
						enemies[index].flipped = true;
						player.currentTarget = enemies[index];
						addPickup((byte) 7, state.posX, state.posY, state.offsetY);
						state.expired = true;
						shotsDirty = true;
						break;
					}
				}
			} else if (player.isVulnerable()
					&& Math.abs(state.posX - ((Unit) player).posX) <= 20
					&& Math.abs(player.posY - state.posY) <= 6
					&& ((Unit) player).offsetY == 0) {
				player.setState((byte) 15);
				player.takeDamage(2);
				player.flipped = true;
				addPickup((byte) 7, state.posX, state.posY, state.offsetY);
				state.expired = true;
				shotsDirty = true;
			}

			switch (state.step) {
			case 0:
				state.step++;
				state.countdown = 1;
				break;

			case 1:
				// Moves 15 per step while score is at or below zero. The sequence ends once the
				// position leaves the range from minOffset to maxOffset.
				if (--state.countdown <= 0) {
					state.posX += 15;
					if (state.posX < tileMap.minOffset
							|| tileMap.maxOffset < state.posX) {
						state.expired = true;
						shotsDirty = true;
					}
				}
				break;
			}
			break;

		case 4:
			if (state.fromPlayer) {
				for (int index = enemies.length; --index >= 0;) {
					if (enemies[index].active
							&& enemies[index].canMove()
							&& Math.abs(state.posX - ((Unit) enemies[index]).posX) <= 20
							&& Math.abs(enemies[index].posY - state.posY) <= 6
							&& ((Unit) enemies[index]).offsetY == 0) {
						enemies[index].setAction((byte) 15);
						enemies[index].takeDamage((int) player.stompStrength);
						enemies[index].flipped = false;
						player.currentTarget = enemies[index];
						addPickup((byte) 7, state.posX, state.posY, state.offsetY);
						state.expired = true;
						shotsDirty = true;
						break;
					}
				}
			} else if (player.isVulnerable()
					&& Math.abs(state.posX - ((Unit) player).posX) <= 20
					&& Math.abs(player.posY - state.posY) <= 6
					&& ((Unit) player).offsetY == 0) {
				player.setState((byte) 15);
				player.takeDamage(3);
				player.flipped = false;
				addPickup((byte) 7, state.posX, state.posY, state.offsetY);
				state.expired = true;
				shotsDirty = true;
			}

			switch (state.step) {
			case 0:
				state.step++;
				state.countdown = 1;
				break;

			case 1:
				if (--state.countdown <= 0) {
					state.posX -= 15;
					if (state.posX < tileMap.minOffset
							|| tileMap.maxOffset < state.posX) {
						state.expired = true;
						shotsDirty = true;
					}
				}
				break;
			}
			break;

		case 8:
			switch (state.step) {
			case 0:
				state.frame = 0;
				state.step++;
				break;

			case 1:
				state.frame = 1;
				state.posX += 2;
				state.offsetY--;
				state.step++;
				break;

			case 2:
				state.frame = 2;
				state.posX += 2;
				state.offsetY--;
				state.countdown = 2;
				state.step++;
				break;

			case 3:
				state.posX++;
				state.offsetY -= 2;
				if (--state.countdown <= 0) {
					state.frame = 3;
					state.countdown = 3;
					state.step++;
				}
				break;

			case 4:
				state.posX++;
				state.offsetY -= 2;
				if (--state.countdown <= 0) {
					state.expired = true;
					shotsDirty = true;
				}
				break;
			}
			break;

		case 16:
			switch (state.step) {
			case 0:
				state.countdown = 20;
				state.step++;
				break;

			case 1:
				if (--state.countdown <= 0) {
					state.expired = true;
					shotsDirty = true;
				}
				break;
			}
			break;

		case 10:
			switch (state.step) {
			case 4:
				for (int index = enemies2.length; --index >= 0;) {
					// Pushes each nearby enemies2 entry away from this state. jumping records
					// whether that entry is to the left.
					if (isActive(enemies2[index])
							&& Math.abs(state.posX - enemies2[index].posX) <= 45
							&& Math.abs(state.posY - enemies2[index].posY) <= 12) {
						enemies2[index].knockedLeft = enemies2[index].posX < state.posX;
						setState(enemies2[index], (byte) 14);
					}
				}
				break;

			case 6:
				if (--attackTimer <= 0) {
					state.expired = true;
					shotsDirty = true;
				}
				// Returns rather than breaks so the shared timer and damage block below does not
				// run a second time in this step.
				return;
			}
			// Runs on every step of this type except ammo 6, including straight after the enemies2
			// push at ammo 4. Each expiry resets the timer to 2, so hits land at most once every
			// two calls.
			if (--attackTimer <= 0) {
				if (player.isVulnerable()
						&& Math.abs(state.posX - ((Unit) player).posX) <= 45
						&& Math.abs(player.posY - state.posY) <= 12
						&& ((Unit) player).offsetY == 0) {
					player.setState((byte) 15);
					player.takeDamage(3);
					((Unit) player).invulnerable = true;
					player.invulnerableTicks = 15;
				}
				for (int index = enemies.length; --index >= 0;) {
					// Enemies are reached up to 48 away horizontally; the player is reached only
					// up to 45.
					if (enemies[index].active
							&& enemies[index].canMove()
							&& Math.abs(state.posX - ((Unit) enemies[index]).posX) <= 48
							&& Math.abs(enemies[index].posY - state.posY) <= 12
							&& ((Unit) enemies[index]).offsetY == 0) {
						enemies[index].setAction((byte) 15);
						enemies[index].takeDamage(3);
						((Unit) enemies[index]).invulnerable = true;
						enemies[index].invulnerableTicks = 15;
					}
				}
				attackTimer = 2;
				state.step++;
			}
			break;

		case 13:
			switch (state.step) {
			case 0:
				state.countdown = 4;
				state.step++;
				break;

			case 10:
				if (--state.countdown <= 0) {
					state.expired = true;
					shotsDirty = true;
				}
				break;

			default:
				// Ammo 1 to 9 each hold for 4 steps, then ammo 10 waits 4 more before the end,
				// which is about 40 steps in all.
				if (--state.countdown <= 0) {
					state.countdown = 4;
					state.step++;
				}
				break;
			}
			break;
		}

	}

	static {
		// Starts empty so the enemies2 loops run zero times until an array is assigned.
		enemies2 = new PlayerState[0];
	}

    private int tickCount;
   /**
    * Digits typed in state 13, trimmed to at most six.
    */
   private String inputBuffer = "";
  
     /**
      * Acts only in state 12 while gameOver2 is false. player must then be a Player, or the cast
      * fails. On release, action 2 becomes 3 and action 17 becomes 18. Any other action returns
      * with no change.
      */
     public final void onKeyReleased() {
     	if (state == 12 && !gameOver2) {
     		byte b2;
	        switch (((Player) player).action) {
	            case 2: {
	                b2 = 3;
	                break;
	            }
	            case 17: {
	                b2 = 18;
	                break;
	            }
	            default: {
	                return;
	            }
	        }
	        player.setState(b2);
    }
    }
    /**
     * The keyStates bits are tested in order and the first set bit wins, so holding several acts
     * as the earliest one listed. When none is set, n passes through unchanged. Codes 48 to 57 are
     * the MIDP keypad keys '0' to '9', 42 is '*' and 35 is '#'.
     */
    public final void onKeyPressed(int n) {
        // held direction and fire keys are mapped to their keypad codes
        if ((view.keyStates & 0x4) != 0x0) {
            n = 52;
        }
        else if ((view.keyStates & 0x20) != 0x0) {
            n = 54;
        }
        else if ((view.keyStates & 0x2) != 0x0) {
            n = 50;
        }
        else if ((view.keyStates & 0x40) != 0x0) {
            n = 56;
        }
        else if ((view.keyStates & 0x100) != 0x0) {
            n = 53;
        }
        switch (state) {
            case 12: {
                // After the game is over only key 53 does anything, and only in stages 0, 8, 13
                // and 14, where it dismisses the explosions banner.
                if (gameOver2) {
                    if (n == 53) {
                        switch (stage) {
                            case 14:
                            case 13:
                            case 8:
                            case 0: {
                                explosions.dismiss();
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                else {
                    switch (n) {
                        case 49: {
                            switch (((Player) player).action) {
                                case 3:
                                case 2:
                                case 18:
                                case 17:
                                case 1:
                                case 0: {
                                    player.flipped = true;
                                    player.setState((byte)12);
                                    break;
                                }
                                case 24: {
                                    player.setState((byte)0);
                                    player.grabbedEnemy = null;
                                    break;
                                }
                            }
                            break;
                        }
                        case 55: {
                            switch (((Player) player).action) {
                                case 3:
                                case 18:
                                case 17:
                                case 2:
                                case 1:
                                case 0: {
                                    player.setState((byte)21);
                                    break;
                                }
                                case 24: {
                                    player.grabbedEnemy = null;
                                    player.setState((byte)0);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 57: {
                            switch (((Player) player).action) {
                                case 3:
                                case 18:
                                case 17:
                                case 2:
                                case 1:
                                case 0: {
                                    player.setState((byte)22);
                                    break;
                                }
                                case 24: {
                                    player.grabbedEnemy = null;
                                    player.setState((byte)0);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 51: {
                            switch (((Player) player).action) {
                                case 3:
                                case 2:
                                case 18:
                                case 17:
                                case 1:
                                case 0: {
                                    player.flipped = false;
                                    player.setState((byte)12);
                                    break;
                                }
                                case 24: {
                                    player.setState((byte)0);
                                    player.grabbedEnemy = null;
                                    break;
                                }
                            }
                            break;
                        }
                        case 50: {
                            switch (((Player) player).action) {
                                default: {
                                    break;
                                }
                                // Case 24 has no break. The grab is released and control falls
                                // through to set the direction and action 2, the same as for
                                // actions 0 to 3.
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 3:
                                case 2:
                                case 1:
                                case 0: {
                                    ((Player) player).direction = 2;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 56: {
                            switch (((Player) player).action) {
                                default: {
                                    break;
                                }
                                // Same fall-through from action 24 as for key 50.
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 3:
                                case 2:
                                case 1:
                                case 0: {
                                    ((Player) player).direction = 3;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 52: {
                            // When flipped and cursorIndex is still positive, this key only turns
                            // action 2 or 3 into 17. For any other action the break skips the
                            // walking branch, so nothing happens.
                            if (player.flipped && 0 < cursorIndex) {
                                switch (((Player) player).action) {
                                    case 3:
                                    case 2: {
                                        player.setState((byte)17);
                                        break;
                                    }
                                }
                                break;
                            }
                            // Action 2 is not in this list, unlike for keys 50 and 56, so this key
                            // does nothing while the hero is already in action 2.
                            switch (((Player) player).action) {
                                default: {
                                    break;
                                }
                                // Same fall-through from action 24 as for key 50.
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 18:
                                case 3:
                                case 1:
                                case 0: {
                                    ((Player) player).direction = 0;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 54: {
                            // Mirror of key 52 for flipped false.
                            if (!player.flipped && 0 < cursorIndex) {
                                switch (((Player) player).action) {
                                    case 3:
                                    case 2: {
                                        player.setState((byte)17);
                                        break;
                                    }
                                }
                                break;
                            }
                            switch (((Player) player).action) {
                                default: {
                                    break;
                                }
                                // Same fall-through from action 24 as for key 50.
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 18:
                                case 3:
                                case 1:
                                case 0: {
                                    ((Player) player).direction = 1;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 48: {
                            // Acts only when the fill is complete. hud moves to state 12 unless it
                            // is already there. The fill resets only when succeeded is not set, so
                            // after the fill code (completeFill) the fill stays full.
                            if (player.fillComplete) {
                                if (hud.state != 12) {
                                    hud.setState((byte)12);
                                }
                                if (!player.fillLocked) {
                                    player.fillComplete = false;
                                    player.fillProgress = 0;
                                }
                                break;
                            }
                            break;
                        }
                        case 53: {
                            switch (((Player) player).action) {
                                default: {
                                    break;
                                }
                                case 24: {
                                    player.setState((byte)25);
                                    break;
                                }
                                case 18: {
                                    player.setState((byte)13);
                                    break;
                                }
                                case 1:
                                case 0: {
                                    // bonusActive is tested before showingBonus, so when both are
                                    // set action 29 wins.
                                    if (player.bonusActive) {
                                        player.setState((byte)29);
                                        break;
                                    }
                                    else if (player.showingBonus) {
                                        player.setState((byte)32);
                                        break;
                                    }
                                    else {
                                        // A positive attackCount together with a positive
                                        // cursorIndex gives action 4, 5 or 6 for counts 1, 2 and
                                        // 3. Any other count does nothing and also skips the
                                        // effect check below.
                                        if (0 < player.attackCount && 0 < cursorIndex) {
                                            switch (player.attackCount) {
                                                default: {
                                                    break;
                                                }
                                                case 1: {
                                                    player.setState((byte)4);
                                                    break;
                                                }
                                                case 2: {
                                                    player.setState((byte)5);
                                                    break;
                                                }
                                                case 3: {
                                                    player.setState((byte)6);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        // Every effect is checked, not only the first. Each one
                                        // that is not on the ground, is of type 4 or 5, has health
                                        // within 30 of the hero's posX and x within 6 of posY goes
                                        // to state 26, and the hero goes to action 30. The
                                        // animFrame test depends only on the hero, so with a
                                        // nonzero frame nothing can match.
                                        for (int i = effects.length; --i >= 0; ) {
                                            if (!effects[i].collected && Math.abs(effects[i].posX - ((Player) player).posX) <= 30 && ((Player) player).offsetY == 0 && Math.abs(effects[i].posY - player.posY) <= 6) {
                                                switch (effects[i].type) {
                                                    case 4:
                                                    case 5: {
                                                        setSequence(effects[i], (byte)26);
                                                        player.setState((byte)30);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // Action 30 here means the loop took an effect. Otherwise
                                        // a plain action 4 starts and attackCount restarts at 0.
                                        if (((Player) player).action != 30) {
                                            player.setState((byte)4);
                                            player.attackCount = 0;
                                            break;
                                        }
                                        break;
                                    }
                                }
                                case 3: {
                                    // In direction 2 with cursorIndex positive, hero type 0 gets
                                    // action 19 and any other type gets 20. This test comes before
                                    // the bonus tests.
                                    if (((Player) player).direction == 2 && 0 < cursorIndex) {
                                        if (((Player) player).type == 0) {
                                            player.setState((byte)19);
                                            break;
                                        }
                                        player.setState((byte)20);
                                        break;
                                    }
                                    else if (player.bonusActive) {
                                        player.setState((byte)29);
                                        break;
                                    }
                                    else if (player.showingBonus) {
                                        player.setState((byte)32);
                                        break;
                                    }
                                    else {
                                        for (int j = effects.length; --j >= 0; ) {
                                            if (!effects[j].collected && Math.abs(effects[j].posX - ((Player) player).posX) <= 30 && ((Player) player).offsetY == 0 && Math.abs(effects[j].posY - player.posY) <= 6) {
                                                switch (effects[j].type) {
                                                    case 4:
                                                    case 5: {
                                                        setSequence(effects[j], (byte)26);
                                                        player.setState((byte)30);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (((Player) player).action != 30) {
                                            player.setState((byte)4);
                                            player.attackCount = 0;
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        // Keys '#' and '*' open state 13 with its cursor on the first entry.
                        case 35:
                        case 42: {
                            animTimer = 0;
                            setState((byte)13);
                            break;
                        }
                    }
                }
                break;
            }
            case 14: {
                // Key 53 moves stages 2, 4, 6, 9 and 11 to the next stage and enters state 10.
                // Other stages ignore it. Stage 6 reads enemies[0], so enemies must hold at least
                // one creature there.
                if (n == 53) {
                    switch (stage) {
                        default: {
                            break;
                        }
                        case 2: {
                            stage = 3;
                            setState((byte)10);
                            break;
                        }
                        case 4: {
                            stage = 5;
                            setState((byte)10);
                            break;
                        }
                        case 6: {
                            enemies[0].active = false;
                            stage = 7;
                            setState((byte)10);
                            break;
                        }
                        case (short)9: {
                            stage = 10;
                            setState((byte)10);
                            break;
                        }
                        case (short)11: {
                            stage = 12;
                            setState((byte)10);
                            break;
                        }
                    }
                }
                break;
            }
            case 3: {
                switch (n) {
                    case 52:
                    case 54: {
                        // animTimer is the cursor of this two-entry choice: 0 becomes 1, and any
                        // other value becomes 0.
                        switch (animTimer) {
                            default: {
                                animTimer = 0;
                                break;
                            }
                            case 0: {
                                animTimer = 1;
                                break;
                            }
                        }
                        break;
                    }
                    case 53: {
                        // Stores the choice as a flag that is true for the first entry. menuTitleImage
                        // is released before leaving.
                        choiceHighlighted = (animTimer == 0);
                        menuTitleImage = null;
                        setState((byte)4);
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Six-entry menu with the cursor in animTimer from 0 to 5. Keys 52 and 54 wrap
                // around at both ends, e.g. 52 at 0 gives 5.
                switch (n) {
                    default: {
                        break;
                    }
                    case 53: {
                        switch (animTimer) {
                            default: {
                                break;
                            }
                            case 0: {
                                setState((byte)5);
                                break;
                            }
                            case 1: {
                                loadProgress();
                                break;
                            }
                            case 2: {
                                // Toggles the flag and starts or stops the panels to match it.
                                choiceHighlighted = !choiceHighlighted;
                                if (choiceHighlighted) {
                                    Game.updatePanels(0, 0);
                                    break;
                                }
                                Game.stopPanels();
                                break;
                            }
                            case 3: {
                                // Saves the current state so that key 53 in states 7 or 8 returns
                                // here.
                                phase2 = state;
                                setState((byte)7);
                                break;
                            }
                            case 4: {
                                setState((byte)15);
                                break;
                            }
                            case 5: {
                                quitGame();
                                break;
                            }
                        }
                        break;
                    }
                    case 52: {
                        if (0 < animTimer) {
                            --animTimer;
                            break;
                        }
                        animTimer = 5;
                        break;
                    }
                    case 54: {
                        if (animTimer < 5) {
                            ++animTimer;
                            break;
                        }
                        animTimer = 0;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (n) {
                    default: {
                        break;
                    }
                    case 53: {
                        // Entries 0 and 1 differ only in start values: bonusCount 80 with bonus 0,
                        // or bonusCount 100 with bonus 10. Both zero heroIndex.
                        switch (animTimer) {
                            default: {
                                break;
                            }
                            case 0: {
                                bonusCount = 80;
                                bonus = 0;
                                heroIndex = 0;
                                setState((byte)18);
                                break;
                            }
                            case 1: {
                                bonusCount = 100;
                                bonus = 10;
                                heroIndex = 0;
                                setState((byte)18);
                                break;
                            }
                            case 2: {
                                // animTimer is zeroed after setState, so the cursor lands on the
                                // first entry whatever setState leaves there.
                                setState((byte)4);
                                animTimer = 0;
                                break;
                            }
                        }
                        break;
                    }
                    case 52: {
                        if (0 < animTimer) {
                            --animTimer;
                            break;
                        }
                        animTimer = 2;
                        break;
                    }
                    case 54: {
                        if (animTimer < 2) {
                            ++animTimer;
                            break;
                        }
                        animTimer = 0;
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (n) {
                    case 53: {
                        heroIndex = ((animTimer == 0) ? 0 : 1);
                        // loadingLevel is set by state 16 after it picks a stage. In that case the
                        // flag is cleared and the stage kept; otherwise play starts from stage 1.
                        if (loadingLevel) {
                            loadingLevel = false;
                        }
                        else {
                            stage = 1;
                        }
                        backImage = null;
                        fireImage = null;
                        setState((byte)10);
                        break;
                    }
                    case 52:
                    case 54: {
                        switch (animTimer) {
                            default: {
                                animTimer = 0;
                                break;
                            }
                            case 0: {
                                animTimer = 1;
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 7: {
                switch (n) {
                    default: {
                        break;
                    }
                    case 56: {
                        setState((byte)8);
                        break;
                    }
                    case 53: {
                        // Releases the three images before returning to the state saved in phase2.
                        helpImage = (aboutImage = (sky = null));
                        setState(phase2);
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (n) {
                    default: {
                        break;
                    }
                    case 50: {
                        setState((byte)7);
                        break;
                    }
                    case 53: {
                        helpImage = (aboutImage = (sky = null));
                        setState(phase2);
                        break;
                    }
                }
                break;
            }
            case 15: {
                if (n == 53) {
                    setState((byte)4);
                    break;
                }
                break;
            }
            case 16: {
                switch (n) {
                    case 53: {
                        bannerImage = null;
                        if (animTimer == 0) {
                            // Only difficulty 4 and 6 pick a stage here, 7 and 12. Any other value
                            // keeps the current stage. loadingLevel must be set before entering
                            // state 6, so that its confirm keeps this stage.
                            switch (Game.difficulty) {
                                case 4: {
                                    stage = 7;
                                    break;
                                }
                                case 6: {
                                    stage = 12;
                                    break;
                                }
                            }
                            loadingLevel = true;
                            resetAndRelease();
                            setState((byte)6);
                        }
                        else {
                            setState((byte)4);
                        }
                        break;
                    }
                    case 52:
                    case 54: {
                        switch (animTimer) {
                            default: {
                                animTimer = 0;
                                break;
                            }
                            case 0: {
                                animTimer = 1;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 17: {
                if (n == 53) {
                    setState((byte)15);
                    break;
                }
                break;
            }
            case 18: {
                if (n == 53) {
                    stage = 0;
                    setState((byte)10);
                    break;
                }
                break;
            }
            case 13: {
                switch (n) {
                    default: {
                        break;
                    }
                    case 53: {
                        // Any confirm clears the alert raised by an entered code.
                        alertState[0] = 0;
                        switch (animTimer) {
                            case 0: {
                                setState((byte)12);
                                break;
                            }
                            case 2: {
                                // Unlike state 4, turning the flag on here does not start the
                                // panels. Only turning it off stops them.
                                choiceHighlighted = !choiceHighlighted;
                                if (!choiceHighlighted) {
                                    Game.stopPanels();
                                }
                                break;
                            }
                            case 1: {
                                setState((byte)4);
                                break;
                            }
                            case 3: {
                                // phase2 becomes 13, so leaving state 7 or 8 comes back to this
                                // menu.
                                phase2 = state;
                                setState((byte)7);
                                break;
                            }
                            case 4: {
                                quitGame();
                                break;
                            }
                        }
                        break;
                    }
                    case 52: {
                        if (0 < animTimer) {
                            --animTimer;
                        }
                        else {
                            animTimer = 4;
                        }
                        break;
                    }
                    case 54: {
                        if (animTimer < 4) {
                            ++animTimer;
                        }
                        else {
                            animTimer = 0;
                        }
                        break;
                    }
                }
                // In state 13 this second switch runs after the cursor switch above, so keys 52
                // and 54 both move the cursor and append '4' or '6' to the buffer. Key 53 appends
                // nothing, so a matched code can never contain the digit 5.
                switch (n) {
                    case 48: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("0"));
                        break;
                    }
                    case 49: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("1"));
                        break;
                    }
                    case 50: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("2"));
                        break;
                    }
                    case 51: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("3"));
                        break;
                    }
                    case 52: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("4"));
                        break;
                    }
                    case 54: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("6"));
                        break;
                    }
                    case 55: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("7"));
                        break;
                    }
                    case 56: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("8"));
                        break;
                    }
                    case 57: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("9"));
                        break;
                    }
                }
                // only the last six digits typed count towards a code
                if (6 < inputBuffer.length()) {
                    // Keeps the last six characters, e.g. "1234567" becomes "234567".
                    inputBuffer = inputBuffer.substring(inputBuffer.length() - 6);
                }
                // The buffer is cleared only on a match, so digits typed during earlier visits to
                // state 13 still count towards the next code. Each match breaks out, so only the
                // first matching entry takes effect.
                if (inputBuffer.equals(GlyphTables.codeStrings[0])) {
                    inputBuffer = "";
                    stageScript.finished = true;
                    setState((byte)12);
                    break;
                }
                if (inputBuffer.equals(GlyphTables.codeStrings[1])) {
                    player.completeFill();
                    inputBuffer = "";
                    // Entries 1 to 3 stay in state 13 and raise the alert with a count of 40. The
                    // next confirm with key 53 sets alertState[0] back to 0.
                    alertState[0] = 1;
                    alertState[1] = 40;
                    break;
                }
                if (inputBuffer.equals(GlyphTables.codeStrings[2])) {
                    player.allMovesUnlocked = true;
                    inputBuffer = "";
                    alertState[0] = 1;
                    alertState[1] = 40;
                    break;
                }
                if (inputBuffer.equals(GlyphTables.codeStrings[3])) {
                    player.setEasyStrengths();
                    inputBuffer = "";
                    alertState[0] = 1;
                    alertState[1] = 40;
                    break;
                }
                break;
            }
        }
        // Every key press, in every state, ends by setting cursorIndex to 10. The 0 < cursorIndex
        // tests in state 12 run before this line, so they see the value left after the previous
        // press, not this one.
        cursorIndex = 10;
    }
    static {
      Game.enemies2 = new PlayerState[0];
       Game.bullets = new PlayerState[0];
       Game.effects = new PlayerState[0];
        Game.firstRun = true;
        Game.explosions = new SlideBanner();
    }
 	
 	 /**
 	  * Returns this same instance; no new object is built.
 	  */
 	 public final Game createWorld() {
         return this;
     }

}
