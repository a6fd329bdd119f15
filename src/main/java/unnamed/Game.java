package unnamed;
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

    private int cameraX;

    private int animTicks;

    private int offsetX;

    private int offsetY;

    public static StringTable textLoader;

    private static byte state;

    public static Creature[] enemies;

    /**
     * These lists start empty rather than null, and resetGame sets them back to empty, so the
     * length checks in the add methods never meet null.
     */
    public static PlayerState effects[] = new PlayerState[0];

    public static PlayerState enemies2[] = new PlayerState[0];

    public static PlayerState effects2[] = new PlayerState[0];

    public static PlayerState bullets[] = new PlayerState[0];

    public static Player player;

    public static Player boss;

    public static Boss hud;

    public static boolean shotsDirty;

    public static boolean captured;

    public static boolean alert;

    public static boolean gameOver;

    public static boolean firstRun = true;

    public static boolean musicPlaying = true;

    public static boolean enemiesEnabled = true;

    private Backdrop tileMap;

    private int cursorIndex;

    private int ammoDigits[];

    private int ChaosGame;

    private int barWidth;

    private int barX;

    private short phase;

    private short attackTimer;

    private StageScript input = new StageScript();

    public static SlideBanner explosions = new SlideBanner();

    public static boolean gameOver2;

    public static int score;

    public static int difficulty;

    public static int stage;

    private int levels[];

    private int messageIndex;

    private byte pendingState;

    private String lastText = "";

    private static int flashTimers[] = new int[2];

    private static int hitTimers[] = new int[3];

    private static int blinkTimers[] = new int[3];

    private static int bannerPos[] = new int[3];

    public static short cutsceneSteps[] = new short[3];

    public static short fadeInLevel;

    public static short fadeOutLevel;

    private static char text[];

    private int alertState[] = new int[2];

    private QueryString settingsStore;

    private String storeName = "FATALCHAOS";

    private String levelKey = "1";

    private String scoreKey = "2";

    private String coinsKey = "3";

    private String bonusKey = "4";

    private String bestKey = "5";

    private int bestScore;

    private int bonusCount;

    private static int bonus;

    public static boolean muted;

    public static boolean loadingLevel;

    private int animX;

    private int cursor;

    private int buttonStates[] = new int[3];

    public static Panel panels[];

    private static boolean panelsActive;

    private int animStep;

    private int animTimer;

    private byte phase2;

    private int rainY[] = new int[3];

    private int bannerY[] = new int[2];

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

    private Image cancelIcon;

    private Image fontImage2;

    private static Image bulletImage;

    private static Image bulletHitImage;

    private static Image enemyImage;

    private static Image enemyHitImage;

    private static Image bombImage;

    private static Image bombHitImage;

    private static Image cannonNormal;

    private static Image cannonPressed;

    private static Image bombNormal;

    private static Image bombPressed;

    public static Image heartImage;

    public static Image pauseIcon;

    public static Image coinImage;

    public static Image flashImage;

    public static Image overlayImage2;

    public static Image helpIcon;

    private Image hudImage;

    private Image barImage;

    private Image attackImage;

    private Image buttonUpImage;

    private Image buttonDownImage;

    private Image hurtImage;

    private Image effectSheet;

    private Image iconThreeImage;

    private Image bossImage;

    private Image digitBigImage;

    private Image digitSmallImage;

    private Image lifeIconC;

    private Image cloudImage;

    private Image groundImage;

    private Image cannonImage;

    private Image doorImage;

    private Image keyImage;

    private Image chestImage;

    private Image barLeft;

    private Image barRight;

    private Image barMiddle;

    private Image arrowImage;

    private Image backBuffer;

    private Image backgroundImage;

    private Image backImage;

    private Image fireImage;

    private Image background;

    private Image sky;

    private Image faceIcons[];

    private Image arrowIcon;

    private Image cursorImage;

    private Image bannerImages[];

    private Image barFrame;

    private Image cursorIcon;

    private Image fontImage;

    private Image flashBurst;

    private Image banner;

    private Image frameImage;

    private Image selectIcon;

    private Image menuSheet;

    private Image glowImage;

    private Image maskImage;

    private Image overlayImage;

    private Image blinkOverlayA;

    private Image blinkOverlayB;

    private Image badgeImage;

    private Image bannerImage;

    private Image menuImages[] = new Image[5];

    private Image menuIcon;

    public static Image logoBigImage;

    public static Image closeIcon;

    public static Image iconCache[] = new Image[14];

    private Image splashImage;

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
        settingsStore.put(scoreKey, String.valueOf(bestScore));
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
            bestScore = Integer.parseInt(settingsStore.get(scoreKey));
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
        input.reset();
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
     * pendingState, reset messageIndex and switch to state 9 instead. levels lists what that
     * detour works on. The recursion is one level deep, because state 9 never recurses.
     */
    private void setState(byte newState) {
        switch (newState) {
            case 9:
            case 11:
                stopPanels();
                break;

            case 15:
                if (sky != null && faceIcons != null) {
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
                messageIndex = 0;
                pendingState = newState;
                // Case 9 stops the panels and then takes the common tail below, so state becomes 9
                // with phase and timer cleared.
                setState((byte) 9);
                return;

            case 16:
                if (cursorImage == null) {
                    levels = new int[]{
                        31
                    };
                    messageIndex = 0;
                    pendingState = newState;
                    setState((byte) 9);
                    return;
                }

                // This breaks to the common tail, which sets the state.
                updatePanels(3, 1);
                break;

            case 17:
                if (sky != null && cursorImage != null) {
                    updatePanels(0, 0);
                    break;
                }

                levels = new int[]{
                    1, 31
                };
                messageIndex = 0;
                pendingState = newState;
                setState((byte) 9);
                return;

            case 18:
                if (sky != null && bannerImages != null) {
                    bannerY[0] = 208;
                    // The second banner is stacked directly below the first.
                    bannerY[1] = bannerY[0] + bannerImages[0].getHeight();
                    state = newState;
                    phase = 0;
                    attackTimer = 0;
                    stopPanels();
                    return;
                }

                levels = new int[]{
                    1, 5
                };
                messageIndex = 0;
                pendingState = newState;
                setState((byte) 9);
                return;

            case 7:
            case 8:
                // images not loaded yet: go through the loading state first
                if (sky == null) {
                    levels = new int[]{
                        1, 34
                    };
                    messageIndex = 0;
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
                if (background == null) {
                    levels = new int[]{
                        0
                    };
                    messageIndex = 0;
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
     * Nothing happens unless panelsActive is set. Every panel is stopped, and only panel x is
     * restarted with y. An x outside the array leaves all panels stopped.
     */
    public static void updatePanels(int x, int y) {
        if (panelsActive) {
            for (int i = panels.length; --i >= 0;) {
                if (i == x) {
                    // Stopping first means a panel that is already running starts over.
                    panels[i].stop();
                    panels[i].start(y);
                } else {
                    panels[i].stop();
                }
            }

        }
    }

    /**
     * Unlike updatePanels, this ignores panelsActive and needs panels to be set.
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
        effect.health = sprite;
        effect.x = x;
        effect.y = y;
        setEffectState(effect, (byte) 0);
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
        projectile.health = sprite;
        projectile.x = x;
        projectile.y = y;
        projectile.animState = frame;
        projectile.facing = flip;
        setProjectileState(projectile, (byte) 0);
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
        pickup.health = sprite;
        pickup.x = x;
        pickup.y = y;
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
        marker.health = x;
        marker.x = y;
        marker.y = 0;
        marker.invulnerable = flag;
        marker.lives = lifespan;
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
        enemies[index].animFrame = 0;
        enemies[index].speed = aiType;
        enemies[index].kind = defYCnverted;
        enemies[index].flipped = true;
        enemies[index].setAction((byte) 0);
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
                enemies[index].sprite = enemyImage;
                enemies[index].shadow = enemyHitImage;
                enemies[index].animations = GlyphTables.glyphPathsC;
                enemies[index].frameMap = GlyphTables.glyphBoundsC;
                break;

            case 6:
                enemies[index].sprite = bombNormal;
                enemies[index].shadow = bombPressed;
                enemies[index].animations = GlyphTables.glyphPathsD;
                enemies[index].frameMap = GlyphTables.glyphBoundsD;
                break;

            case 7:
                enemies[index].sprite = bombImage;
                enemies[index].shadow = bombHitImage;
                enemies[index].animations = GlyphTables.glyphPathsE;
                enemies[index].frameMap = GlyphTables.glyphBoundsE;
                break;

            case 8:
                enemies[index].sprite = cannonNormal;
                enemies[index].shadow = cannonPressed;
                enemies[index].animations = GlyphTables.glyphPathsE;
                enemies[index].frameMap = GlyphTables.glyphBoundsE;
                break;

            case 9:
                enemies[index].sprite = bulletImage;
                enemies[index].shadow = bulletHitImage;
                enemies[index].animations = GlyphTables.glyphPathsF;
                enemies[index].frameMap = GlyphTables.glyphBoundsF;
                break;
        }
        switch (type) {
            case 2:
                // hp starts equal to animTimer, and bonus is added to every base. For example,
                // type 3 with bonus 4 gives 29.
                enemies[index].animTimer = 20 + bonus;
                enemies[index].hp = enemies[index].animTimer;
                enemies[index].defense = 45;
                break;

            case 3:
                enemies[index].animTimer = 25 + bonus;
                enemies[index].hp = enemies[index].animTimer;
                enemies[index].defense = 60;
                break;

            case 4:
                enemies[index].animTimer = 20 + bonus;
                enemies[index].hp = enemies[index].animTimer;
                enemies[index].defense = 60;
                break;

            case 5:
                enemies[index].animTimer = 10 + bonus;
                enemies[index].hp = enemies[index].animTimer;
                enemies[index].defense = 88;
                break;

            case 6:
                // Above difficulty 2, type 6 gets no counter or armor; otherwise both start at 15
                // plus bonus.
                if (2 < difficulty) {
                    enemies[index].animTimer = 20 + bonus;
                    enemies[index].hp = enemies[index].animTimer;
                } else {
                    enemies[index].animTimer = 20 + bonus;
                    enemies[index].hp = enemies[index].animTimer;
                    enemies[index].counter = 15 + bonus;
                    enemies[index].armor = enemies[index].counter;
                }
                enemies[index].defense = 62;
                break;

            case 7:
                // Type 7 sets no defense, so it keeps whatever reset left.
                enemies[index].animTimer = 30 + bonus;
                enemies[index].hp = enemies[index].animTimer;
                break;

            case 8:
                enemies[index].animTimer = 20 + bonus;
                enemies[index].hp = enemies[index].animTimer;
                enemies[index].counter = 15 + bonus;
                enemies[index].armor = enemies[index].counter;
                break;

            case 9:
                enemies[index].animTimer = 25 + bonus;
                enemies[index].hp = enemies[index].animTimer;
                enemies[index].counter = 25 + bonus;
                enemies[index].armor = enemies[index].counter;
                break;
        }
        enemies[index].stunned = true;
        enemies[index].finished = false;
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
        blinkTimers[1] = (176 - flashImage.getWidth()) / 2;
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
     * The width depends on the current action, and for action 2 also on the type. Actions not
     * listed return 0.
     */
    private static int spriteWidth(Creature spr) {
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
}
