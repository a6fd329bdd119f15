/*
 * Runs a lane-based fighting game as a MIDP screen: update() advances a byte-coded state machine
 * once per tick, render() draws the same state, and onKeyPressed and onKeyReleased turn keys into
 * menu moves or player actions. A stage begins in state 10, which resets the level and picks a
 * list of resource ids. State 11 then releases the old images, loads that list one id per tick
 * through ensureImage, builds or reuses the player, partner and backdrop, and enters play (12) or
 * a scene (14). During play, static arrays of effects, hazards, pickups and obstacles grow by
 * copying in the add methods and are compacted in state 12 once their expired flags are set, while
 * four reused Creature slots run the enemy logic in updateCreature. Menus, help, credits and the
 * continue screen get their images through a detour to state 9 that setState chooses, and progress
 * and the frame delay share one settings record.
 */
package unnamed;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game extends GameEngine {


    /**
     * Set by loadSettings: true when the stored frame delay could not be parsed. While it is true,
     * the end of stage 0 turns the measured timing into a new frameDelay, saves it and calls
     * loadSettings again, which reads the saved value back and sets this to false.
     */
    public static boolean calibrating;

    /**
     * Public running total read when stage 0 ends during calibration. It is divided by
     * calibrationTicks and then overwritten with that average minus 47, which is the amount
     * frameDelay is lowered by.
     */
    public static long calibrationMillis;

    /**
     * Divisor for the calibration average, so it must be at least 1 whenever stage 0 finishes
     * while calibrating is true.
     */
    public static int calibrationTicks;

    private int animTicks;

    /**
     * Horizontal translation that centres the 176-pixel-wide play area on the real screen; set
     * once in state 1 and applied at the top of render when it or offsetY is non-zero.
     */
    private int offsetX;

    /**
     * Vertical counterpart of offsetX for the 208-pixel-high play area.
     */
    private int offsetY;

    /**
     * Created and loaded in state 0. spawnEnemy and state 11 call get on it, so state 0 must have
     * run before any stage is built.
     */
    public static StringTable textLoader;

    /**
     * Current screen code. It is assigned only inside setState(byte), which also zeroes phase and
     * phaseTimer, so each new screen starts at its phase 0.
     */
    private static byte state;

    /**
     * Fixed pool of four slots built in the constructor. spawnEnemy reuses these objects instead
     * of replacing them, and the active flag decides which ones are updated and drawn during play.
     */
    public static Creature[] enemies;

    /**
     * Grows by one copied array per dropPickup and shrinks when state 12 compacts it after
     * pickupsExpired is set. Entries with collected set are drawn after the status bar instead of
     * within the lane rows.
     */
    public static PlayerState pickups[] = new PlayerState[0];

    /**
     * Filled by addObstacle and compacted in state 12 when obstaclesExpired is set; entries in
     * sequence 0 count as active and can be knocked away by a type 10 effect.
     */
    public static PlayerState obstacles[] = new PlayerState[0];

    /**
     * Built by addVisualEffect and compacted in state 12 when visualEffectsExpired is set; its
     * entries are updated before the player on each play tick.
     */
    public static PlayerState visualEffects[] = new PlayerState[0];

    /**
	 * These start empty, so the obstacle scans over hazards and obstacles run zero times until
	 * arrays are assigned.
	 */
    public static PlayerState hazards[] = new PlayerState[0];

    /**
	 * Every decision and hit test reads this, so it must be set before updateCreature runs.
	 */
    public static Player player;

    /**
     * Second fighter, built in state 11 only for stages 0, 13 and 14 with the hero the player did
     * not pick. resetGame sets it back to null, so on other stages nothing updates or draws a
     * second fighter.
     */
    public static Player otherHero;

    /**
     * Companion created once in state 11 and kept across stages until resetAndRelease. Key 48
     * moves it to state 12 once the player's fill is complete; render draws it among the rows in
     * state 12 and over them in state 0.
     */
    public static Boss partner;

    /**
     * Set together with an effect's expired flag. State 12 reads it near the start of its next
     * tick, compacts visualEffects and clears it.
     */
    public static boolean visualEffectsExpired;

    /**
     * Hazard counterpart of visualEffectsExpired, set when a type 0 hazard runs out of lifespan or
     * falls behind minOffset.
     */
    public static boolean hazardsExpired;

    /**
     * Set by updatePickup when a collected pickup reaches its last step and hands out its reward.
     */
    public static boolean pickupsExpired;

    /**
     * Set by updateObstacle when an obstacle scrolls off or finishes its removal sequence.
     */
    public static boolean obstaclesExpired;

    /**
     * Starts true and resetGame sets it to true again; only stage 1 sets the three hint flags to
     * false, so their banners can appear during that stage.
     */
    public static boolean fillHintShown = true;

    /**
     * Read in updatePickup: the first coin collected while it is false builds banner 5 and sets it
     * back to true, so the banner shows once.
     */
    public static boolean coinHintShown = true;

    /**
     * The first heal pickup of type 1 or 2 collected while this is false builds banner 6 and sets
     * it true, so both heal types share one hint.
     */
    public static boolean healHintShown = true;

    /**
     * Created by state 11 when null and refilled with loadBackdrop for each stage; resetAndRelease
     * sets it to null so the next load makes a new one.
     */
    private Backdrop tileMap;

    /**
     * Set to 10 by every key press and read by the 0 < keyWindowTicks tests in state 12.
     */
    private int keyWindowTicks;

    /**
     * Tens and units of the play timer, set to 9 and 9 by state 11 and counted down in state 12;
     * each digit times 8 picks its 8-pixel column in timerDigitsImage.
     */
    private int timerDigits[];

    private int ChaosGame;

    /**
     * Scratch width reused in turn by the loading bar, the health bar, the fill bar and both enemy
     * bars within one render call.
     */
    private int barWidth;

    /**
     * Left edge of the enemy bars, which grow leftwards from x 150, so it is 150 minus the bar
     * width.
     */
    private int barX;

    /**
     * Step within the current state, zeroed by setState. Menu screens treat 0 as their setup step
     * and any other value as ready, while drawMenuArrows cycles it through 1 to 4.
     */
    private short phase;

    /**
     * Countdown shared by the splash screen, the menu and help arrows and the type 10 effect in
     * updateVisualEffectOrHazard, so each of them starts from whatever value the last user left.
     */
    private short phaseTimer;

    /**
     * One banner shared by the whole game: resetGame resets it, state 12 updates it while
     * isShowing() is true, and render paints it in both play branches.
     */
    public static SlideBanner slideBanner = new SlideBanner();

    /**
     * Selects the cutscene branch of the play render, which shifts the view by viewShiftY and
     * draws no status bar, and makes state 12 ignore every key except 53 and every key release.
     */
    public static boolean cutsceneActive;

    /**
     * Upward shift of the play view while cutsceneActive is set; the black band drawn after the
     * cutscene covers this many pixels at the top. resetGame sets it to 0.
     */
    public static int viewShiftY;

    /** 当前档位（1~6），决定 levelImage 加载哪一张。 */
    public static int difficulty;

    /**
     * Stage number from 0 to 14. State 10 uses it to choose the images to load and state 12 to
     * choose what follows the stage; loadProgress, stage endings, scene skips and the continue
     * screen set it.
     */
    public static int stage;

    /**
     * Resource ids handed to ensureImage one per tick by states 9 and 11; loadIndex is the next
     * position and loadList.length marks the end of the pass.
     */
    private int loadList[];

    /**
     * State that states 9 and 11 enter once they have walked through the whole of loadList.
     */
    private byte pendingState;

    private String lastText = "";

    /**
     * Slot 0 counts down once per play tick and slot 1 is the period; render whitens the whole
     * area when slot 0 is a positive multiple of slot 1.
     */
    private static int flashTimers[] = new int[2];

    /**
     * Slot 0 holds the remaining ticks of the text set by setText, slot 1 its left edge and slot 2
     * its y, which falls by one per tick while slot 0 runs.
     */
    private static int textTimers[] = new int[3];

    /**
     * Slot 0 holds the remaining ticks and slots 1 and 2 the top-left corner of levelImage, all
     * set by showLevelImage.
     */
    private static int levelImageTimers[] = new int[3];

    /**
     * Same layout as levelImageTimers, used for stageClearImage by showStageClear.
     */
    private static int stageClearTimers[] = new int[3];

    /**
     * Slot 0 turns the cutscene on, slot 1 is its step and slot 2 a countdown. render, not update,
     * advances the steps, one per drawn frame.
     */
    public static short cutsceneSteps[] = new short[3];

    /**
     * Height of each fade bar in units of 8 pixels; render raises it by one per frame up to 13,
     * where the two 104-pixel bars together cover the 208-pixel height when viewShiftY is 0.
     */
    public static short fadeInLevel;

    /**
     * Counts down from 13 by one per rendered frame, shrinking both black bars until they vanish
     * at 0.
     */
    public static short fadeOutLevel;

    /**
     * Characters of the current message; setText replaces the array, and render draws it while
     * textTimers slot 0 is positive.
     */
    private static char text[];

    /**
     * Slot 0 turns on the glow image in the pause menu after a code has been entered, and slot 1
     * counts its remaining frames, 40 when set.
     */
    private int alertState[] = new int[2];

    /**
     * Record read by loadSettings and loadProgress and written by saveFrameDelay and saveProgress.
     * Each load replaces this object, and each save writes every key it holds at that moment.
     */
    private QueryString settingsStore;

    /**
     * Name passed to loadData and saveData, so settings and progress share one stored record.
     */
    private String storeName = "FATALCHAOS";

    /**
     * The five key strings here name separate values in that one record; saveProgress writes the
     * first four and saveFrameDelay the fifth.
     */
    private String levelKey = "1";

    private String heroKey = "2";

    private String enemyHpBonusKey = "3";

    private String bonusCountKey = "4";

    private String frameDelayKey = "5";

    /**
     * Saved and restored with the progress values; the new game menu sets it to 80 or 100.
     */
    private int bonusCount;

    /**
     * Added to the base maxHp and maxArmor of each enemy spawnEnemy builds; set to 0 or 10 by the
     * new game menu and restored by loadProgress.
     */
    private static int enemyHpBonus;

    /**
     * Set by the continue choice on screen 16 so that the hero select screen keeps the current
     * stage instead of starting at stage 1; the hero select screen clears it again.
     */
    public static boolean loadingLevel;

    /**
     * Frame 0 to 2 of the small animation on the continue screen, advanced every second rendered
     * frame with continueAnimTicks.
     */
    private int continueAnimFrame;

    private int continueAnimTicks;

    /**
     * Slot 0 turns on the time-up sequence, slot 1 is its step and slot 2 the countdown used by
     * step 2; resetGame clears only slot 0.
     */
    private int timeUpSteps[] = new int[3];

    /**
     * Four players built in state 0. playTune and stopTunes loop over this array, so neither may
     * run before state 0 has created it.
     */
    public static SoundPlayer tunes[];

    /**
     * y at which the selected menu entry is drawn; drawMenuArrows places its two arrows one pixel
     * below it.
     */
    private int menuItemY;

    /**
     * Cursor of the current menu; its range depends on the screen: 0 to 1 for the sound prompt,
     * hero select and continue screens, 0 to 2 for the new game menu, 0 to 4 for pause and 0 to 5
     * for the main menu.
     */
    private int menuIndex;

    /**
     * State the help screens return to on key 53: 4 when opened from the main menu, 13 when opened
     * from the pause menu.
     */
    private byte returnState;

    /**
     * y of the three credit strips, started at 208, 416 and 624 by setState(15) and moved up one
     * pixel per tick in update.
     */
    private int creditsStripY[] = new int[3];

    /**
     * y of the two intro strips; strip 1 starts right below strip 0, so the two scroll as one
     * column.
     */
    private int introStripY[] = new int[2];

    // colours of the title gradient, light to dark
    private static final int palette[] = {
        0xfff2f2, 0xffe1e1, 0xffcccc, 0xffb7b7, 0xff9f9f, 0xff4f4f, 0xff0000
    };

    /**
     * Palette entry used for the top band of the title gradient; each band below takes the next
     * entry, wrapping after the last of the seven.
     */
    private int paletteIndex = 0;

    private Image backgroundImage2;

    private Image leftButtonPressed;

    private Image backImage2;

    private Image arrowImage2;

    private Image fontImage2;

    /**
     * Drawn for obstacle type 0 with 40-pixel frames chosen by frame.
     */
    private static Image obstacleImageA;

    /**
     * Also acts as the switch for the whole status bar: render draws the HUD only once
     * ensureImage(3) has loaded this image.
     */
    public static Image portraitImage;

    /**
     * Drawn under each unit at its ground line by drawUnit, without offsetY, so it stays on the
     * ground while the unit jumps.
     */
    public static Image shadowImage;

    public static Image coinImage;

    public static Image stageClearImage;

    public static Image helpIcon;

    private Image projectileImage;

    private Image projectileImageAlt;

    private Image hurtImage;

    private Image effectSheet;

    private Image explosionImage;

    private Image bigHealImage;

    private Image smallHealImage;

    private Image coinPickupImage;

    private Image powerUpImage;

    private Image timedPowerUpImage;

    private Image chestImage;

    private Image livesDigitsImage;

    private Image timerDigitsImage;

    private Image coinDigitsImage;

    private Image arrowImage;

    /**
     * Off-screen 176x208 image built by buildBackBuffer and drawn by the state 14 render as the
     * scene background.
     */
    private Image backBuffer;

    private Image firstHeroPicture;

    private Image secondHeroPicture;

    private Image sky;

    private Image cutsceneSheet;

    private Image cursorImage;

    private Image barFrame;

    private Image cursorIcon;

    private Image tileImage;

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
     * One title image per scene stage, stages 2, 4, 6, 9 and 11 using slots 0 to 4; each is loaded
     * on first use and cleared by releaseImages.
     */
    private Image sceneImages[] = new Image[5];

    private Image menuIcon;

    public static Image logoBigImage;

    public static Image closeIcon;

    public Game(MIDlet midlet) {
        super(midlet);
        // loadProgress runs first and restores stage, heroIndex and the bonuses; loadSettings then
        // loads the record again to read the frame delay.
        loadProgress();
        loadSettings();
        // There are four enemy slots, and spawnEnemy indexes into them, so any index it gets must
        // be 0..3.
        enemies = new Creature[4];
        // Counts i from 3 down to 0; each Creature is made once here and reused by spawnEnemy for
        // the rest of the run.
        for (int i = 4; --i >= 0;) {
            enemies[i] = new Creature();
            enemies[i].reset();
        }

        // setState(1) replaces any state 10 that loadProgress set a moment earlier, so a saved
        // game only fixes stage here; the main menu's continue entry calls loadProgress again to
        // enter the stage.
        setState((byte) 1);
    }

    private void loadSettings() {
        try {
            settingsStore = GameEngine.loadData(storeName);
            // Integer.parseInt throws NumberFormatException for null as well as for text that is
            // not a number, so a record without this key ends in the catch below.
            frameDelay = Integer.parseInt(settingsStore.get(frameDelayKey));
            // calibrating is true only when no usable stored value was found.
            calibrating = false;
            return;
        } catch (NumberFormatException ex) {
            // no stored value yet: use the default
            frameDelay = 47L;
            calibrating = true;
        }
    }

    /**
     * The value kept under frameDelayKey is frameDelay, the same one loadSettings reads back.
     */
    private void saveFrameDelay() {
        // saveData writes the whole settingsStore, so any progress values already put into it are
        // written again along with the frame delay.
        settingsStore.put(frameDelayKey, String.valueOf(frameDelay));
        GameEngine.saveData(storeName, settingsStore);
    }

    private void saveProgress(int value) {
        // value is the level number 1 to 6 that loadProgress maps back to a stage. For example,
        // finishing stage 1 saves 2, and loading 2 later gives stage 3, the play stage after the
        // scene at stage 2.
        settingsStore.put(levelKey, String.valueOf(value));
        settingsStore.put(heroKey, String.valueOf(heroIndex));
        settingsStore.put(enemyHpBonusKey, String.valueOf(enemyHpBonus));
        settingsStore.put(bonusCountKey, String.valueOf(bonusCount));
        GameEngine.saveData(storeName, settingsStore);
    }

    private void loadProgress() {
        // If any of the four values fails to parse, the method returns before the stage switch,
        // but values parsed before the failure, such as heroIndex, stay assigned.
        int l = 0;
        try {
            settingsStore = GameEngine.loadData(storeName);
            l = Integer.parseInt(settingsStore.get(levelKey));
            heroIndex = Integer.parseInt(settingsStore.get(heroKey));
            enemyHpBonus = Integer.parseInt(settingsStore.get(enemyHpBonusKey));
            bonusCount = Integer.parseInt(settingsStore.get(bonusCountKey));
        } catch (NumberFormatException ex) {
            return;
        }
        // the saved level number selects the starting stage
        if (0 < l && l <= 6) {
            // Levels 1 to 6 map to stages 1, 3, 5, 7, 10 and 12, each the play stage that follows
            // a point where state 12 calls saveProgress; a level outside 1 to 6 leaves stage and
            // state unchanged.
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
            // State 10 rebuilds the chosen stage on the next update; when this runs from the
            // constructor, the setState(1) there replaces it.
            setState((byte) 10);
        }
    }

    /**
     * Only slot 0 of each timer array is cleared. The other slots keep their old values until they
     * are next set. The tile map, player and partner are kept.
     */
    private void resetGame() {
        // Clears the scene and the per-stage lists, but stage, difficulty and heroIndex are left
        // for state 10 to use.
        viewShiftY = 0;
        stageScript.reset();
        slideBanner.reset();
        // Resets each enemy slot in place; the four Creature objects themselves are kept.
        for (int i = enemies.length; --i >= 0;) {
            enemies[i].reset();
        }

        // The lists are replaced by new empty arrays; the expired flags are not touched, and a
        // flag still set only compacts an empty array on the next play tick.
        visualEffects = new PlayerState[0];
        hazards = new PlayerState[0];
        pickups = new PlayerState[0];
        obstacles = new PlayerState[0];
        // otherHero is dropped here, so state 11 makes a new second fighter for stages 0, 13 and
        // 14.
        otherHero = null;
        healHintShown = true;
        coinHintShown = true;
        fillHintShown = true;
        // The other slots keep old positions or periods; the slot 0 tests in update and render
        // stop them being used until the matching start method sets them again.
        flashTimers[0] = 0;
        textTimers[0] = 0;
        levelImageTimers[0] = 0;
        stageClearTimers[0] = 0;
        cutsceneSteps[0] = 0;
        timeUpSteps[0] = 0;
    }

    private void resetAndRelease() {
        // After resetGame the three objects below are set to null, so state 11 creates a new
        // player with 2 lives and maxHp 30, a new partner and a new backdrop.
        resetGame();
        tileMap = null;
        player = null;
        partner = null;
        // System.gc is only a request to the virtual machine; the released images may be reclaimed
        // later or not at all.
        System.gc();
    }

    private void startTimeUp() {
        // Setting step 1 back to 0 starts the sequence at its first step, and the play timer stops
        // counting while slot 0 holds 1.
        timeUpSteps[0] = 1;
        timeUpSteps[1] = 0;
    }

    public final void pauseGame() {
        // Only play can be paused; in any other state the call does nothing. State 13 keeps
        // drawing the level under its menu.
        if (state == 12) {
            setState((byte) 13);
        }
    }

    /**
     * notifyDestroyed does not call destroyApp, so the tunes must be stopped here first.
     */
    private void quitGame() {
        stopTunes();
        // notifyDestroyed tells the platform the MIDlet has ended, after the tunes were stopped on
        // the line above.
        midlet.notifyDestroyed();
    }

    /**
     * For states 4, 7, 8, 15, 16, 17 and 18, missing images make this record the request in
     * pendingState, reset loadIndex and switch to state 9 instead. loadList lists what that
     * detour works on. The recursion is one level deep, because state 9 never recurses.
     */
    private void setState(byte newState) {
        // Cases 9 and 11 break to the common tail at the end, and 16 and 17 break there too once
        // their images exist, after starting a tune; every other listed case returns on its own.
        switch (newState) {
            case 9:
            case 11:
                stopTunes();
                break;

            case 15:
                // Both images present: the three strips start below the 208-pixel screen, 208
                // apart, and state 15 then scrolls them up in turn.
                if (sky != null && creditsStrips != null) {
                    creditsStripY[0] = 208;
                    creditsStripY[1] = 416;
                    creditsStripY[2] = 624;
                    state = newState;
                    phase = 0;
                    phaseTimer = 0;
                    playTune(0, 0);
                    return;
                }

                // ids 1 and 4 are the ensureImage cases for sky and the three credit strips.
                loadList = new int[]{
                    1, 4
                };
                loadIndex = 0;
                pendingState = newState;
                // Case 9 stops the tunes and then takes the common tail below, so state becomes 9
                // with phase and timer cleared.
                setState((byte) 9);
                return;

            case 16:
                // id 31 is the ensureImage case for playerStrip, drawn at the top of the continue
                // screen.
                if (playerStrip == null) {
                    loadList = new int[]{
                        31
                    };
                    loadIndex = 0;
                    pendingState = newState;
                    setState((byte) 9);
                    return;
                }

                // Tune 3 is started with argument 1 for the continue screen, and the common tail
                // below then sets the state.
                playTune(3, 1);
                break;

            case 17:
                if (sky != null && playerStrip != null) {
                    // Tune 0 restarts for the ending screen, then the common tail sets state 17.
                    playTune(0, 0);
                    break;
                }

                // ids 1 and 31 load sky and playerStrip, both drawn by state 17.
                loadList = new int[]{
                    1, 31
                };
                loadIndex = 0;
                pendingState = newState;
                setState((byte) 9);
                return;

            case 18:
                if (sky != null && introStrips != null) {
                    // Strip 1 starts exactly one strip-0 height below strip 0, so the two meet
                    // without a gap. For example, a 300-pixel strip 0 puts strip 1 at 508.
                    introStripY[0] = 208;
                    introStripY[1] = introStripY[0] + introStrips[0].getHeight();
                    state = newState;
                    phase = 0;
                    phaseTimer = 0;
                    // This screen stops all tunes instead of starting one.
                    stopTunes();
                    return;
                }

                // ids 1 and 5 load sky and the intro strips.
                loadList = new int[]{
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
                    // ids 1 and 34 load sky and both help images; states 7 and 8 share this list.
                    loadList = new int[]{
                        1, 34
                    };
                    loadIndex = 0;
                    pendingState = newState;
                    setState((byte) 9);
                    return;
                }
                state = newState;
                phase = 0;
                phaseTimer = 0;
                playTune(0, 0);
                return;

            case 4:
                // id 0 loads menuBackground, which states 4 and 5 draw behind their entries.
                if (menuBackground == null) {
                    loadList = new int[]{
                        0
                    };
                    loadIndex = 0;
                    pendingState = newState;
                    setState((byte) 9);
                    return;
                }
                state = newState;
                phase = 0;
                phaseTimer = 0;
                playTune(0, 0);
                return;
        }

        // Common tail for each state that did not return above, including 9 and 11 after their
        // tunes were stopped.
        state = newState;
        phase = 0;
        phaseTimer = 0;
    }

    /**
     * Nothing happens unless soundOn is set. Every tune is stopped, and only the tune at index
     * tune is restarted with loopCount. A tune outside the array leaves all tunes stopped.
     */
    public static void playTune(int tune, int loopCount) {
        if (soundOn) {
            for (int i = tunes.length; --i >= 0;) {
                if (i == tune) {
                    // Stopping first means a tune that is already running starts over.
                    tunes[i].stop();
                    tunes[i].play(loopCount);
                } else {
                    tunes[i].stop();
                }
            }

        }
    }

    /**
     * Unlike playTune, this ignores soundOn and needs tunes to be set.
     */
    private static void stopTunes() {
        // Loops from the last index down and stops each player, whatever soundOn holds.
        for (int i = tunes.length; --i >= 0;) {
            tunes[i].stop();
        }
    }

    private static void dropPickup(byte type, int posX, int posY, int yOffset) {
        // Type 0 means no drop, so callers such as the end of action 26 can pass an enemy's
        // dropType without checking it first.
        if (type == 0) {
            return;
        }
        PlayerState pickup = new PlayerState();
        pickup.type = type;
        pickup.posX = posX;
        pickup.posY = posY;
        pickup.offsetY = yOffset;
        // Sequence 0 is the idle blink in updatePickup; step and countdown start at 0, so the
        // first frame toggle comes on the first update.
        setSequence(pickup, (byte) 0);
        if (pickups.length == 0) {
            pickups = new PlayerState[1];
            pickups[0] = pickup;
            return;
        }
        // grow the list by one entry
        PlayerState expanded[] = new PlayerState[pickups.length + 1];
        // Copies the old entries to the same indices, so existing order is kept and the new pickup
        // is last. For example, two pickups give a new array of three with the new one at index 2.
        for (int i = pickups.length; --i >= 0;) {
            expanded[i] = pickups[i];
        }
        expanded[pickups.length] = pickup;
        pickups = expanded;
    }

    /**
     * Unlike dropPickup, this accepts every type.
     */
    public static void addObstacle(byte type, int posX, int posY, int yOffset, byte dropType, byte enemyType) {
        // dropType and spawnType are acted on only when sequence 14 starts for an obstacle of type
        // 0: the drop is made and an enemy is spawned at the obstacle's position.
        PlayerState obstacle = new PlayerState();
        obstacle.type = type;
        obstacle.posX = posX;
        obstacle.posY = posY;
        obstacle.offsetY = yOffset;
        obstacle.dropType = dropType;
        obstacle.spawnType = enemyType;
        // Sequence 0 is the only one isActive accepts, so the new obstacle can be pushed by a
        // nearby type 10 effect straight away.
        setState(obstacle, (byte) 0);
        if (obstacles.length == 0) {
            obstacles = new PlayerState[1];
            obstacles[0] = obstacle;
            return;
        }
        PlayerState expanded[] = new PlayerState[obstacles.length + 1];
        for (int i = obstacles.length; --i >= 0;) {
            expanded[i] = obstacles[i];
        }

        expanded[obstacles.length] = obstacle;
        obstacles = expanded;
    }

    /**
     * The new effect is returned so the caller can set further fields. A type 10 effect also
     * stores 7 and 2 through startFlash.
     */
    public static PlayerState addVisualEffect(byte type, int posX, int posY, int yOffset) {
        PlayerState effect = new PlayerState();
        effect.type = type;
        effect.posX = posX;
        effect.posY = posY;
        effect.offsetY = yOffset;
        if (type == 10) {
            // The flash lasts 7 play ticks with period 2; update decrements slot 0 later in the
            // same tick, so render whitens the screen when 6, 4 and 2 ticks remain.
            startFlash(7, 2);
        }
        if (visualEffects.length == 0) {
            visualEffects = new PlayerState[1];
            visualEffects[0] = effect;
        } else {
            // Same copy-and-append growth as dropPickup, so the newest effect is last and is
            // updated first by the loop in state 12, which runs from the end.
            PlayerState expanded[] = new PlayerState[visualEffects.length + 1];
            for (int i = visualEffects.length; --i >= 0;) {
                expanded[i] = visualEffects[i];
            }

            expanded[visualEffects.length] = effect;
            visualEffects = expanded;
        }
        return effect;
    }

    /**
     * The first argument is stored in posX and the second in posY. offsetY is always 0, and lifespan holds
     * the lifespan.
     */
    public static void addHazard(int posX, int posY, boolean permanent, int lifespan) {
        // Type 0 is what drawVisualEffectOrHazard and updateVisualEffectOrHazard treat as a
        // hazard. Permanent hazards skip the lifespan countdown and leave only by falling behind
        // minOffset.
        PlayerState hazard = new PlayerState();
        hazard.type = 0;
        hazard.posX = posX;
        hazard.posY = posY;
        hazard.offsetY = 0;
        hazard.permanent = permanent;
        hazard.lifespan = lifespan;
        if (hazards.length == 0) {
            hazards = new PlayerState[1];
            hazards[0] = hazard;
            return;
        }
        // Same append-by-copy as the other lists; the new hazard goes last.
        PlayerState expanded[] = new PlayerState[hazards.length + 1];
        for (int i = hazards.length; --i >= 0;) {
            expanded[i] = hazards[i];
        }

        expanded[hazards.length] = hazard;
        hazards = expanded;
    }

    public static void spawnEnemy(int index, byte type, int x, int y, byte dropType, byte aiKind) {
        // reset runs first, so each field set below overrides what reset leaves, while fields not
        // set here keep reset's values.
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
        // Position is a world x and a lane y; offsetY 0 puts the enemy on the ground, which the
        // hit tests in updateCreature and the hazards require.
        enemies[index].posX = x;
        enemies[index].posY = y;
        enemies[index].offsetY = 0;
        enemies[index].dropType = dropType;
        enemies[index].aiMode = aiKind;
        // flipped true faces the enemy left, the same facing setAnim gives for direction 0.
        enemies[index].flipped = true;
        // Action 0 is the idle action; updateCreature makes its first decision once cooldown
        // reaches zero.
        enemies[index].setAction((byte) 0);
        // Types 2 to 5 share one sheet and animation table and are told apart by animIndex; types
        // 7 and 8 share tables but use different sheets. A type outside 2 to 9 gets no sprite from
        // this switch.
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
                // hp starts equal to maxHp, and enemyHpBonus is added to every base. For example,
                // type 3 with enemyHpBonus 4 gives 29.
                enemies[index].maxHp = 20 + enemyHpBonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].engageRange = 45;
                break;

            case 3:
                enemies[index].maxHp = 25 + enemyHpBonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].engageRange = 60;
                break;

            case 4:
                enemies[index].maxHp = 20 + enemyHpBonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].engageRange = 60;
                break;

            case 5:
                enemies[index].maxHp = 10 + enemyHpBonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].engageRange = 88;
                break;

            case 6:
                // Above difficulty 2, type 6 gets no maxArmor or armor; otherwise both start at 15
                // plus enemyHpBonus.
                if (2 < difficulty) {
                    enemies[index].maxHp = 20 + enemyHpBonus;
                    enemies[index].hp = enemies[index].maxHp;
                } else {
                    enemies[index].maxHp = 20 + enemyHpBonus;
                    enemies[index].hp = enemies[index].maxHp;
                    enemies[index].maxArmor = 15 + enemyHpBonus;
                    enemies[index].armor = enemies[index].maxArmor;
                }
                enemies[index].engageRange = 62;
                break;

            case 7:
                // Type 7 sets no engageRange, so it keeps whatever reset left.
                enemies[index].maxHp = 30 + enemyHpBonus;
                enemies[index].hp = enemies[index].maxHp;
                break;

            case 8:
                enemies[index].maxHp = 20 + enemyHpBonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].maxArmor = 15 + enemyHpBonus;
                enemies[index].armor = enemies[index].maxArmor;
                break;

            case 9:
                enemies[index].maxHp = 25 + enemyHpBonus;
                enemies[index].hp = enemies[index].maxHp;
                enemies[index].maxArmor = 25 + enemyHpBonus;
                enemies[index].armor = enemies[index].maxArmor;
                break;
        }
        // active is set last; until here the slot is skipped by the play update loop and by the
        // row renderer.
        enemies[index].active = true;
        // Enemies spawned from an obstacle set invulnerable again right after this call, with 20
        // ticks.
        enemies[index].invulnerable = false;
    }

    /**
     * duration and period are stored in flashTimers slots 0 and 1.
     */
    private static void startFlash(int duration, int period) {
        flashTimers[0] = duration;
        flashTimers[1] = period;
    }

    public static void setText(String message, int x, int y, int duration) {
        text = message.toCharArray();
        textTimers[0] = duration;
        // centre the text on x
        textTimers[1] = x - GameUtils.textWidth(text) / 2;
        // With the left edge from the line above, a 40-pixel-wide message at x 88 starts at 68;
        // the y stored here then rises one pixel per play tick while the text shows.
        textTimers[2] = y;
    }

    public static void showLevelImage(int duration) {
        // duration counts play ticks. levelImage must already be loaded, which ensureImage(2) does
        // for the current difficulty.
        levelImageTimers[0] = duration;
        // Centres the image in the 176-pixel width, so a 100-pixel-wide image gets x 38; y is
        // fixed at 52.
        levelImageTimers[1] = (176 - levelImage.getWidth()) / 2;
        levelImageTimers[2] = 52;
    }

    public static void showStageClear(int duration) {
        // Same centring rule as showLevelImage, using stageClearImage.
        stageClearTimers[0] = duration;
        stageClearTimers[1] = (176 - stageClearImage.getWidth()) / 2;
        stageClearTimers[2] = 52;
        // The banner also restarts tune 2 with argument 1.
        playTune(2, 1);
    }

    public static void startFadeIn() {
        // render raises this one step per frame up to 13 and then holds it, so the bars stay
        // closed until startFadeOut.
        fadeInLevel = 1;
    }

    public static void startFadeOut() {
        // Clearing fadeInLevel stops the closing bars; fadeOutLevel then starts fully closed at 13
        // and opens by 8 pixels per rendered frame.
        fadeInLevel = 0;
        fadeOutLevel = 13;
    }

    public static void startCutscene() {
        // render advances the steps, so the sequence runs at one step per drawn frame; slot 2 is
        // armed by steps 3 and 5.
        cutsceneSteps[0] = 1;
        cutsceneSteps[1] = 0;
        cutsceneSteps[2] = 0;
    }

    /**
     * The delay depends on the current action, and for action 2 also on the type. Actions not
     * listed return 0.
     */
    private static int moveDelay(Creature spr) {
        // The result becomes cooldown in updateCreature, sometimes times 2 or 3. For example, a
        // type 2 turning aside into a walk after being blocked gets 9 * 3 = 27 updates, and a
        // blocked type 6 walker gets 30 * 2 = 60.
        byte delay = 0;
        switch (spr.action) {
            case 2:
                switch (spr.type) {
                    case 6:
                        delay = 30;
                        break;

                    case 9:
                        delay = 8;
                        break;

                    default:
                        delay = 9;
                        break;
                }
                break;

            case 13:
                delay = 9;
                break;

            case 4:
                delay = 6;
                break;

            case 5:
                delay = 11;
                break;

            case 6:
            case 7:
                delay = 10;
                break;

            case 8:
                delay = 16;
                break;

            case 9:
            case 10:
                delay = 7;
                break;

            case 11:
                delay = 10;
                break;

            case 12:
                delay = 10;
                break;

            case 35:
                delay = 8;
                break;

            case 17:
                delay = 6;
                break;

            case 22:
                delay = 22;
                break;

            case 23:
                delay = 17;
                break;

            case 28:
                delay = 6;
                break;

            case 29:
                delay = 9;
                break;
        }

        return delay;
    }



    /* ==================== ESTADO DEL JUEGO ==================== */
    public static boolean resumable;
    private int counter;

    /* ==================== MOVIMIENTO GENÉRICO DE CRIATURAS ==================== */

    /**
     * Mueve una criatura según su dirección actual.
     */
    private static void setAnim(Creature creature, int amount) {
        Unit unit = creature;
        // amount applies only to directions 0 and 1; the vertical cases move a fixed 6, one row of
        // the lane grid that render steps through.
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
            default:
                return;
        }
    }

    private static void setDirection(int k, Creature c) {
        // k is a command code: 0 stops a walk or action 17, 1 and 3 start action 12 facing left or
        // right, 2 and 8 walk up or down, 4 and 6 walk left or right, 7 and 9 start action 17 left
        // or right, 5 attacks by type, 10 starts action 22, 11 action 13 and 12 action 35. A
        // command applies only from the actions listed in its case; other actions are left alone.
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
                        // No break: an idle creature switches to action 2 and falls into the next
                        // case, so idle and walking creatures both end with direction 2 (up).
                        c.setAction((byte) 2);
                    case 2:
                        c.direction = 2;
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
                switch (c.action) {
                    case 0:
                    case 17:
                        // Idle and action 17 first switch to walking, then fall through to set
                        // direction 0 (left), as an already walking creature does.
                        c.setAction((byte) 2);
                    case 2:
                        c.direction = 0;
                        return;
                    default:
                        return;
                }
            case 5:
                switch (c.action) {
                    case 0:
                    case 2:
                    case 17:
                        if (player.isVulnerable()) {
                            // Faces the player before attacking: flipped (left) when the player's
                            // posX is smaller than the creature's.
                            c.flipped = player.posX < c.posX;
                            switch (c.type) {
                                case 2:
                                    // Type 2 uses its stronger action 5 only when comboTimer is
                                    // positive and comboCount is exactly 2.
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
                                    // With a positive comboTimer, comboCount 0 to 2 picks one of three
                                    // actions, and any other comboCount value leaves the action
                                    // unchanged. Without a positive comboTimer it always falls back to the base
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
                        // Same fall-through as command 4, ending with direction 1 (right).
                        c.setAction((byte) 2);
                    case 2:
                        c.direction = 1;
                        return;
                    default:
                        return;
                }
            case 7:
                switch (c.action) {
                    case 0:
                    case 2:
                        // Idle or walking creatures switch to action 17 and fall through; one
                        // already in action 17 only has its direction set to 0.
                        c.setAction((byte) 17);
                    case 17:
                        c.direction = 0;
                        return;
                    default:
                        return;
                }
            case 8:
                switch (c.action) {
                    case 0:
                        // Idle creatures start walking and fall through to direction 3 (down);
                        // action 17 is not listed, so a creature in it ignores this command.
                        c.setAction((byte) 2);
                    case 2:
                        c.direction = 3;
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
                        c.direction = 1;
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
        // When invulnerable, the unit is skipped on even values of invulnerableTicks, so it blinks if invulnerableTicks
        // changes every frame.
        if (u.invulnerable && u.invulnerableTicks % 2 == 0) return;

        // Anchor 3 is HCENTER | VCENTER, so the shadow is centred on the unit's screen x two
        // pixels above posY; it ignores offsetY and stays on the ground during a jump.
        g.drawImage(shadowImage, u.posX - Backdrop.offset, u.posY - 2, 3);

        // Dibujo principal
        if (u.flipped) {
            // animIndex selects the row of animations; flipped units use the mirrored sheet, and
            // both draws subtract the scroll offset from posX and add offsetY to posY.
            GameUtils.drawSprites(g, u.mirroredSprite, u.animations[u.animIndex],
                    u.frameMap, u.posX - Backdrop.offset, u.posY + u.offsetY, true);
        } else {
            GameUtils.drawSprites(g, u.sprite, u.animations[u.animIndex],
                    u.frameMap, u.posX - Backdrop.offset, u.posY + u.offsetY, false);
        }
    }

    /* ==================== LÓGICA DE JUGADOR ==================== */
    public static void setSequence(PlayerState p, byte sequence) {
        // Only sequence 26 sets collected; other sequences leave it as it was.
        switch (sequence) {
            case 26:
                p.collected = true;
                break;
            default:
                break;
        }
        // Resets the sub-phase (step) and the countdown so the new sequence starts from
        // its first step.
        p.step = 0;
        p.countdown = 0;
        p.sequence = sequence;
    }

    private static void updatePickup(PlayerState p) {
        switch (p.sequence) {
            // Idle blink: frame toggles between 0 and 1 every 6 calls. Because countdown starts at 0
            // after setSequence, the first toggle happens on the first call.
            case 0:
                switch (p.step) {
                    case 0:
                        if (--p.countdown <= 0) {
                            p.frame = 0;
                            p.countdown = 6;
                            p.step = 1;
                            return;
                        }
                        return;
                    case 1:
                        if (--p.countdown <= 0) {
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
                        // Phase 0 converts posX from world x to screen x by removing the scroll.
                        // It then picks per-step speeds so that 8 steps reach the target: (15,
                        // 23), or posY = 200 for types 4 and 5. For example, posX 95 gives
                        // velocityX (95 - 15) / 8 = 10, ending at 15. Integer division can stop a
                        // few pixels short.
                        p.offsetY = 0;
                        p.posX -= Backdrop.offset;
                        p.velocityX = (p.posX - 15) / 8;
                        if (p.type == 4 || p.type == 5) {
                            // Negated because the step subtracts velocityY. For example, posY = 120
                            // gives velocityY -10, so posY climbs to 200 in 8 steps.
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
                        // Phases 1 to 8 each move one step, so step reaches 9 after exactly 8
                        // moves.
                        p.posX -= p.velocityX;
                        p.posY -= p.velocityY;
                        p.step++;
                        return;
                    case 9:
                        // pickupsExpired tells state 12 to drop this pickup on its next tick; the
                        // reward below is handed out in this same call.
                        p.expired = true;
                        pickupsExpired = true;
                        // Types 1 and 2 heal by 5 and 2, type 3 adds a coin, type 4 gives 5 bonus
                        // uses and type 5 a bonus with cooldown 450; only the first three can
                        // raise a hint banner.
                        switch (p.type) {
                            case 1:
                                player.heal(5);
                                if (!healHintShown) {
                                    slideBanner.buildBanner((byte) 6, 60, 70);
                                    healHintShown = true;
                                    return;
                                }
                                return;
                            case 2:
                                player.heal(2);
                                if (!healHintShown) {
                                    slideBanner.buildBanner((byte) 6, 60, 70);
                                    healHintShown = true;
                                    return;
                                }
                                return;
                            case 3:
                                player.addCoin();
                                if (!coinHintShown) {
                                    slideBanner.buildBanner((byte) 5, 60, 70);
                                    coinHintShown = true;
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

    private void drawPickup(Graphics g, PlayerState p) {
        // Items with collected set already hold screen coordinates (the offset was removed in phase
        // 0), so no scroll is subtracted here and a fixed frame is used.
        if (p.collected) {
            switch (p.type) {
                case 1:
                    // Collected items use a fixed source column, such as 21 for the big heal, the
                    // second frame of the idle strip, with a shorter height than the idle draw.
                    // Types 4 and 5 read from a lower row of their sheets instead, y 24 and 22.
                    GameUtils.drawFrame(g, this.bigHealImage, p.posX - 12, p.posY - 25, 21, 0, 21, 23);
                    return;
                case 2:
                    GameUtils.drawFrame(g, this.smallHealImage, p.posX - 7, p.posY - 22, 13, 0, 13, 18);
                    return;
                case 3:
                    GameUtils.drawFrame(g, this.coinPickupImage, p.posX - 10, p.posY - 23, 20, 0, 20, 18);
                    return;
                case 4:
                    GameUtils.drawFrame(g, this.powerUpImage, p.posX - 10, p.posY - 12, 20, 24, 20, 14);
                    return;
                case 5:
                    GameUtils.drawFrame(g, this.timedPowerUpImage, p.posX - 17, p.posY - 14, 34, 22, 34, 28);
                    return;
                default:
                    return;
            }
        } else {
            switch (p.type) {
                case 1:
                    // Here posX is the world x and posY is the vertical position. offsetY is added to posY
                    // as a vertical shift. frame times the frame width picks the column, so frame
                    // must be 0 or 1 for the two-frame strips.
                    GameUtils.drawFrame(g, this.bigHealImage, (p.posX - Backdrop.offset) - 12, (p.posY + p.offsetY) - 25, p.frame * 21, 0, 21, 28);
                    return;
                case 2:
                    GameUtils.drawFrame(g, this.smallHealImage, (p.posX - Backdrop.offset) - 7, (p.posY + p.offsetY) - 22, p.frame * 13, 0, 13, 24);
                    return;
                case 3:
                    GameUtils.drawFrame(g, this.coinPickupImage, (p.posX - Backdrop.offset) - 10, (p.posY + p.offsetY) - 23, p.frame * 20, 0, 20, 26);
                    return;
                case 4:
                    GameUtils.drawFrame(g, this.powerUpImage, (p.posX - Backdrop.offset) - 10, (p.posY + p.offsetY) - 34, p.frame * 20, 0, 20, 38);
                    return;
                case 5:
                    GameUtils.drawFrame(g, this.timedPowerUpImage, (p.posX - Backdrop.offset) - 16, (p.posY + p.offsetY) - 36, p.frame * 34, 0, 34, 50);
                    return;
                default:
                    return;
            }
        }
    }

   private int mode;
   /**
    * Loaded the first time buildBackBuffer needs it; releaseImages does not clear it, so it
    * survives stage loads.
    */
   private Image exitImage;

   /**
    * Draws one actor by type. Screen x is posX minus Backdrop.offset. Most sprites sit at posY plus
    * offsetY, and frame or step picks the frame.
    */
   private void drawVisualEffectOrHazard(Graphics graphics, PlayerState state) {
      switch(state.type) {
      case 0:
         // Type 0 is a hazard: 32-pixel frames chosen by frame, drawn 17 pixels left of posX and
         // reaching up to 32 pixels above posY, without offsetY.
         GameUtils.drawFrame(graphics, this.hazardImage, state.posX - 17 - Backdrop.offset, state.posY - 32, state.frame * 32, 0, 32, 32);
         return;
      case 1:
         // Types 1 and 2 use mirrored sheets with mirrored source rectangles: type 1 frame 0 reads
         // x 0 width 14, and type 2 frame 0 reads x 47, which is 61 - 14 across the 61-pixel-wide
         // sheet.
         switch(state.frame) {
         case 0:
            GameUtils.drawFrame(graphics, this.projectileImageAlt, state.posX - 6 - Backdrop.offset, state.posY - 12 + state.offsetY, 0, 0, 14, 18);
            return;
         case 1:
            GameUtils.drawFrame(graphics, this.projectileImageAlt, state.posX - 10 - Backdrop.offset, state.posY - 8 + state.offsetY, 14, 0, 20, 8);
            return;
         case 2:
            GameUtils.drawFrame(graphics, this.projectileImageAlt, state.posX - 10 - Backdrop.offset, state.posY - 12 + state.offsetY, 14, 8, 19, 15);
            return;
         case 3:
            GameUtils.drawFrame(graphics, this.projectileImageAlt, state.posX - 11 - Backdrop.offset, state.posY - 12 + state.offsetY, 34, 0, 21, 14);
            return;
         case 4:
            GameUtils.drawFrame(graphics, this.projectileImageAlt, state.posX - 13 - Backdrop.offset, state.posY - 8 + state.offsetY, 34, 14, 27, 11);
            return;
         default:
            return;
         }
      case 2:
         switch(state.frame) {
         case 0:
            GameUtils.drawFrame(graphics, this.projectileImage, state.posX - 7 - Backdrop.offset, state.posY - 11 + state.offsetY, 47, 0, 14, 18);
            return;
         case 1:
            GameUtils.drawFrame(graphics, this.projectileImage, state.posX - 10 - Backdrop.offset, state.posY - 8 + state.offsetY, 27, 0, 20, 8);
            return;
         case 2:
            GameUtils.drawFrame(graphics, this.projectileImage, state.posX - 10 - Backdrop.offset, state.posY - 12 + state.offsetY, 28, 8, 19, 15);
            return;
         case 3:
            GameUtils.drawFrame(graphics, this.projectileImage, state.posX - 11 - Backdrop.offset, state.posY - 12 + state.offsetY, 6, 0, 21, 14);
            return;
         case 4:
            GameUtils.drawFrame(graphics, this.projectileImage, state.posX - 13 - Backdrop.offset, state.posY - 8 + state.offsetY, 0, 14, 27, 11);
            return;
         default:
            return;
         }
      case 3:
         // Anchor 20 is TOP | LEFT; type 3 draws arrowImage and type 4 the mirrored arrowImageAlt,
         // 7 pixels left of posX.
         graphics.drawImage(this.arrowImage, state.posX - Backdrop.offset - 7, state.posY + state.offsetY, 20);
         return;
      case 4:
         graphics.drawImage(this.arrowImageAlt, state.posX - Backdrop.offset - 7, state.posY + state.offsetY, 20);
         return;
      case 5:
         // 28-pixel frames chosen by frame, centred on the effect point 14 pixels to each side.
         GameUtils.drawFrame(graphics, this.hurtImage, state.posX - Backdrop.offset - 14, state.posY + state.offsetY - 12, state.frame * 28, 0, 28, 24);
         return;
      case 6:
      case 7:
         // Types 6 and 7 share the 40-pixel effect strip, centred on the point.
         GameUtils.drawFrame(graphics, this.effectSheet, state.posX - Backdrop.offset - 20, state.posY + state.offsetY - 20, state.frame * 40, 0, 40, 40);
         return;
      case 8:
      case 9:
         // Types 8 and 9 share the 24-pixel strip of statusIcon.
         GameUtils.drawFrame(graphics, this.statusIcon, state.posX - Backdrop.offset - 12, state.posY + state.offsetY - 12, state.frame * 24, 0, 24, 24);
         return;
      // step selects the frame set. Steps 1..3 draw three parts and advance the source x by 44 per
      // step. Steps 4 and 5 share the last frame pair.
      case 10:
         switch(state.step) {
         case 0:
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset - 35, state.posY + state.offsetY - 12, 0, 0, 44, 48);
            return;
         case 1:
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset - 18, state.posY + state.offsetY - 33, 0, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset + 5, state.posY + state.offsetY - 16, 0, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset - 38, state.posY + state.offsetY - 12, 44, 0, 44, 48);
            return;
         case 2:
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset - 18, state.posY + state.offsetY - 33, 44, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset + 5, state.posY + state.offsetY - 16, 44, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset - 38, state.posY + state.offsetY - 12, 88, 0, 44, 48);
            return;
         case 3:
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset - 18, state.posY + state.offsetY - 33, 88, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset + 5, state.posY + state.offsetY - 16, 88, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset - 38, state.posY + state.offsetY - 12, 132, 0, 44, 48);
            return;
         case 4:
         case 5:
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset - 18, state.posY + state.offsetY - 33, 132, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.explosionImage, state.posX - Backdrop.offset + 5, state.posY + state.offsetY - 16, 132, 0, 44, 48);
            return;
         default:
            return;
         }
      // Types 11 and 12 ignore Backdrop.offset and draw only on even countdown values, so they blink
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
         // The coin blinks on even step values and is placed without the scroll offset.
         if(state.step % 2 == 0) {
            graphics.drawImage(coinImage, state.posX, state.posY + state.offsetY, 20);
            return;
         }
         return;
      case 14:
      case 15:
      default:
         return;
      case 16:
         // Type 16 draws cursorImage with its top-left corner 15 pixels left and 17 above the
         // point; the cutscene spawns two of these above the heroes.
         graphics.drawImage(this.cursorImage, state.posX - Backdrop.offset - 15, state.posY - 17 + state.offsetY, 20);
      }

   }

   /**
    * Clears the step counters, step and countdown, so the new sequence always begins at
    * step 0.
    */
   public static void setState(PlayerState state, byte sequence) {
      state.step = 0;
      state.countdown = 0;
      state.sequence = sequence;
   }

   /**
    * Only sequence 0 counts as active. Every other value, known or not, returns false.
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
    * Advances one actor by a tick. The sequence field picks the behaviour (0 moving, 14 a
    * scripted sequence, 26 a wobble before removal), and step counts steps within a sequence.
    */
   private static void updateObstacle(PlayerState state) {
      // Breaking out of this label skips every return and lands on the two flag assignments at the
      // end, which mark the actor done and set obstaclesExpired.
      done:
      switch(state.sequence) {
      case 0:
         switch(state.type) {
         // Types 0 and 1 stand still on frame 0 and leave only by falling 21 pixels behind
         // minOffset, which jumps to the tail at the end.
         case 0:
         case 1:
            state.frame = 0;
            if(state.posX < Backdrop.minOffset - 21) {
               break done;
            }
            return;
         case 2:
            state.posX -= 3;
            // countdown counts down the ticks per frame, so frame steps through frames 0..3, each held
            // for 3 ticks, while the actor moves 3 units left per tick.
            if(--state.countdown <= 0) {
               if(3 < ++state.frame) {
                  state.frame = 0;
               }

               state.countdown = 3;
            }

            // A hit needs the fighter within 28 units horizontally and 6 vertically, on offsetY
            // 0. It starts sequence 14 with step and countdown cleared.
            if(player.isVulnerable() && Math.abs(state.posX - player.posX) <= 28 && Math.abs(player.posY - state.posY) <= 6 && player.offsetY == 0) {
               // setState clears step and countdown; if an enemy also overlaps, the loop below
               // calls it again with the same result.
               setState(state, (byte)14);
            }

            // Enemies that canMove set it off with the same distance and ground test as the
            // player.
            for(int i = 0; i < enemies.length; ++i) {
               if(enemies[i].canMove() && Math.abs(state.posX - enemies[i].posX) <= 28 && Math.abs(enemies[i].posY - state.posY) <= 6 && enemies[i].offsetY == 0) {
                  setState(state, (byte)14);
               }
            }
         default:
            break;
         }

         // Reached by type 2 and by unknown types; type 2 walks left 3 per tick, so it eventually
         // passes this bound.
         if(state.posX < Backdrop.minOffset - 21) {
            state.expired = true;
            Game.obstaclesExpired = true;
         }

         return;
      case 14:
         switch(state.type) {
         // Steps 0..5 move the actor 3+10+5+5+5+3 = 31 units, left when knockedLeft and right
         // otherwise. offsetY changes by -7-8+4+11-3+3 = 0, so the arc ends at the height it started.
         case 0:
            switch(state.step) {
            case 0:
               // The drop and the spawn happen once, at step 0 of the knock sequence, at the
               // obstacle's position before it moves.
               if(state.dropType != 0) {
                  dropPickup(state.dropType, state.posX, state.posY, state.offsetY);
               }

               if(state.spawnType != 0) {
                  // This uses enemies[3] when enemies[2] is active and enemies[2] otherwise, so
                  // enemies must hold at least four entries.
                  int slot = enemies[2].active ? 3 : 2;
                  // aiMode 1 lets the enemy choose moves by type, but setDirection ignores action
                  // 34, so those choices do nothing for its 20-update pause; 20 ticks of
                  // invulnerability cover the same stretch.
                  spawnEnemy(slot, (byte) state.spawnType, state.posX, state.posY, (byte)0, (byte)1);
                  enemies[slot].setAction((byte)34);
                  enemies[slot].invulnerable = true;
                  enemies[slot].invulnerableTicks = 20;
               }

               if(state.knockedLeft) {
                  state.posX -= 3;
               } else {
                  state.posX += 3;
               }

               state.offsetY -= 7;
               state.frame = 1;
               state.step = 1;
               return;
            case 1:
               if(state.knockedLeft) {
                  state.posX -= 10;
               } else {
                  state.posX += 10;
               }

               state.offsetY -= 8;
               state.step = 2;
               return;
            case 2:
               if(state.knockedLeft) {
                  state.posX -= 5;
               } else {
                  state.posX += 5;
               }

               state.offsetY += 4;
               state.step = 3;
               return;
            case 3:
               if(state.knockedLeft) {
                  state.posX -= 5;
               } else {
                  state.posX += 5;
               }

               state.offsetY += 11;
               state.step = 4;
               return;
            case 4:
               if(state.knockedLeft) {
                  state.posX -= 5;
               } else {
                  state.posX += 5;
               }

               state.offsetY -= 3;
               state.step = 5;
               return;
            case 5:
               if(state.knockedLeft) {
                  state.posX -= 3;
               } else {
                  state.posX += 3;
               }

               state.offsetY += 3;
               state.step = 6;
               return;
            // setState resets step to 0, so sequence 26 counts its steps from the start. The
            // fall-through only reaches the return.
            case 6:
               setState(state, (byte)26);
            default:
               return;
            }
         case 1:
            // Steps 0..4 move the actor 1+4+3+2+1 = 11 units, with the sign chosen by knockedLeft.
            // Step 5 only waits one tick.
            switch(state.step) {
            case 0:
               // Effect type 10 also starts the screen flash and, at its step 4, pushes nearby
               // obstacles still in sequence 0, so one knocked object can set off its neighbours.
               addVisualEffect((byte)10, state.posX, state.posY, -42);
               if(state.knockedLeft) {
                  state.posX -= 1;
               } else {
                  state.posX += 1;
               }

               state.frame = 1;
               state.step = 1;
               return;
            case 1:
               if(state.knockedLeft) {
                  state.posX -= 4;
               } else {
                  state.posX += 4;
               }

               state.step = 2;
               return;
            case 2:
               if(state.knockedLeft) {
                  state.posX -= 3;
               } else {
                  state.posX += 3;
               }

               state.step = 3;
               return;
            case 3:
               if(state.knockedLeft) {
                  state.posX -= 2;
               } else {
                  state.posX += 2;
               }

               state.step = 4;
               return;
            case 4:
               if(state.knockedLeft) {
                  state.posX -= 1;
               } else {
                  state.posX += 1;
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
            // Each step moves posX and offsetY together by +1,-1,-1,+1,+1,-1, a shake whose net
            // movement is 0 before the effect spawns.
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
               // Same chain as type 1, with the effect placed 19 pixels up instead of 42.
               addVisualEffect((byte)10, state.posX, state.posY, -19);
               setState(state, (byte)26);
            default:
               return;
            }
         default:
            return;
         }
      case 26:
         // Even steps 0..8 set frame -1 and odd steps 1..7 set +1, which gives nine alternating
         // ticks. At step 9 the actor is marked done.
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
            Game.obstaclesExpired = true;
            return;
         }
      default:
         return;
      }

      state.expired = true;
      Game.obstaclesExpired = true;
   }

   /**
    * The frame is chosen by frame times the frame width, e.g. frame 2 on the door sheet reads from
    * source x 96.
    */
   private void drawObstacle(Graphics graphics, PlayerState state) {
      switch(state.type) {
      case 0:
         GameUtils.drawFrame(graphics, this.obstacleImageA, state.posX - Backdrop.offset - 20, state.posY + state.offsetY - 34, state.frame * 40, 0, 40, 40);
         return;
      case 1:
         GameUtils.drawFrame(graphics, this.obstacleImageB, state.posX - Backdrop.offset - 23, state.posY + state.offsetY - 44, state.frame * 48, 0, 48, 48);
         return;
      case 2:
         // Type 2 ignores offsetY, so its 39-pixel frames stay at posY - 28 even while the shake
         // in sequence 14 changes offsetY.
         GameUtils.drawFrame(graphics, this.obstacleImageC, state.posX - Backdrop.offset - 19, state.posY - 28, state.frame * 40, 0, 40, 39);
      default:
      }
   }

   // Steps the icon phase every two frames and draws the left and right icon halves.
   private void drawMenuArrows(Graphics graphics) {
      // phase is also the menu screens' own step; they treat any nonzero phase as ready, so
      // cycling 1 to 4 here keeps them drawing. setState leaves phaseTimer at 0, so the first call
      // moves on at once.
      switch(this.phase) {
      case 1:
         --this.phaseTimer;
         if(this.phaseTimer <= 0) {
            this.phaseTimer = 2;
            this.phase = 2;
         }
         break;
      case 2:
         --this.phaseTimer;
         if(this.phaseTimer <= 0) {
            this.phaseTimer = 2;
            this.phase = 3;
         }
         break;
      case 3:
         --this.phaseTimer;
         if(this.phaseTimer <= 0) {
            this.phaseTimer = 2;
            this.phase = 4;
         }
         break;
      case 4:
         --this.phaseTimer;
         if(this.phaseTimer <= 0) {
            this.phaseTimer = 2;
            this.phase = 1;
         }
      }

      // The left arrow steps through x 37, 36, 35, 36 and the right one through 130, 131, 132,
      // 131, so both move out by up to 2 pixels and back.
      int iconY = this.menuItemY + 1;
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
      // Steps by 16 both ways and draws a whole tile each time, so a size that is not a multiple
      // of 16 is overrun by the last tile; 48 by 128 takes 3 by 8 tiles.
      for(int dx = 0; dx < width; dx += 16) {
         for(int dy = 0; dy < height; dy += 16) {
            graphics.drawImage(this.tileImage, x + dx, y + dy, 20);
         }
      }

   }

   // Renders the static screen background into an off-screen image.
   private void buildBackBuffer(Image title) {
      // State 14 phase 0 calls this on each scene entry, so a new image replaces the old one
      // rather than reusing it.
      this.backBuffer = Image.createImage(176, 208);
      Graphics graphics = this.backBuffer.getGraphics();
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      // The scene picture sits below the title band at y 83, framed by 2-pixel lines at y 81 and
      // 180 in the colour the pause menu also uses for its dividers.
      graphics.drawImage(this.sceneBackgroundImage, 0, 83, 20);
      graphics.setColor(6521500);
      graphics.fillRect(0, 81, 176, 2);
      graphics.fillRect(0, 180, 176, 2);
      // Anchor 17 is TOP | HCENTER, so the title is centred on x 88, the middle of the 176-pixel
      // width.
      graphics.drawImage(title, 88, 16, 17);
      if(this.exitImage == null) {
         this.exitImage = GameUtils.loadImage(402653194);
      }

      graphics.drawImage(this.exitImage, 88, 188, 17);
   }


    /**
     * Runs one tick: state picks the screen and phase the step within it. A state set here is
     * acted on from the next tick. keyWindowTicks counts down to 0 and stays there.
     */
    public final void update() {
        if (0 < keyWindowTicks) {
            keyWindowTicks--;
        }
        switch (state) {
            case 0:
                switch (phase) {
                    case 0:
                        // Runs once at startup; the text table must exist before spawnEnemy or
                        // state 11 call get on it.
                        textLoader = new StringTable();
                        // A failed text load is ignored; the images and tunes still load and
                        // startup goes on with textLoader as constructed.
                        try {
                            textLoader.load(50331648);
                        } catch (IOException ioException) {
                        }
                        barFrame = GameUtils.loadImage(16777241);
                        tileImage = GameUtils.loadImage(16777234);
                        cursorIcon = GameUtils.loadImage(16777219);
                        loadingImage = GameUtils.loadImage(402653191);
                        // playTune indices 0 to 3 refer to these four entries.
                        tunes = new SoundPlayer[4];
                        tunes[0] = new SoundPlayer(335544321);
                        tunes[1] = new SoundPlayer(335544322);
                        tunes[2] = new SoundPlayer(335544323);
                        tunes[3] = new SoundPlayer(335544320);
                        // All startup images and tunes load in this single tick; the move to
                        // state 2 comes on the next one.
                        phase++;
                        break;

                    case 1:
                        // State 2 is the splash sequence, which render drives on its own.
                        setState((byte) 2);
                        break;
                }
                break;

            case 1:
                switch (phase) {
                    case 0:
                        // Waits ten updates before reading the view size, then centres the play
                        // area and moves to state 0.
                        waitTicks = 10;
                        phase = 1;
                        break;

                    case 1:
                        if (--waitTicks <= 0) {
                            screenWidth = view.getWidth();
                            screenHeight = view.getHeight();
                            // Centres the 176x208 area on screen: a 240x320 screen gives offsetX
                            // 32 and offsetY 56, and a screen smaller than the area gives a
                            // negative offset.
                            offsetX = (screenWidth - 176) / 2;
                            offsetY = (screenHeight - 208) / 2;
                            setState((byte) 0);
                            phase = 0;
                        }
                        break;
                }
                break;

            case 9:
                switch (phase) {
                    case 0:
                        // loadList must be set and loadIndex within it on entry. Once loadIndex
                        // equals loadList.length, the following tick switches to pendingState.
                        if (loadIndex != loadList.length) {
                            // One resource per tick, so a list of n ids takes n ticks plus one
                            // more to switch to phase 1.
                            ensureImage(loadList[loadIndex]);
                            loadIndex++;
                        } else {
                            phase = 1;
                        }
                        break;

                    case 1:
                        // pendingState was recorded by setState when it chose to load first;
                        // setState runs again now that the images exist and enters it.
                        setState(pendingState);
                        break;
                }
                break;

            case 10:
                // Clears enemies, lists and timers before choosing what to load; stage, heroIndex
                // and difficulty survive resetGame.
                resetGame();
                // choose the images to load and the state that follows loading
                switch (stage) {
                    // Play stages (pendingState 12) are 0, 1, 3, 5, 7, 8, 10, 12, 13 and 14;
                    // stages 2, 4, 6, 9 and 11 are scenes (pendingState 14) that load little
                    // beyond a hero sheet, id 2 and the scene background id 32. Hero lists start
                    // with 7 and 8 for hero 0 or 10 and 11 for hero 1, each a sheet and its
                    // mirror.
                    case 0:
                        loadList = new int[]{7, 10, 17, 18, 6, 33, 2};
                        loadIndex = 0;
                        // difficulty is set here, before state 11 loads id 2, which picks
                        // levelImage from it.
                        difficulty = 1;
                        pendingState = 12;
                        break;

                    case 1:
                        // Stage 1 arms the three one-time hints; other stages leave them true as
                        // resetGame set them.
                        healHintShown = false;
                        coinHintShown = false;
                        fillHintShown = false;
                        loadList = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 2, 3, 21, 23, 27, 28, 24, 26}
                                : new int[]{10, 11, 9, 13, 2, 3, 21, 23, 27, 28, 24, 26};
                        loadIndex = 0;
                        difficulty = 1;
                        pendingState = 12;
                        break;

                    case 2:
                        loadList = heroIndex == 0
                                ? new int[]{7, 2, 32}
                                : new int[]{10, 2, 32};
                        loadIndex = 0;
                        difficulty = 2;
                        pendingState = 14;
                        break;

                    case 3:
                        loadList = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 14, 2, 3, 21, 23, 27, 22, 28, 24, 26, 33}
                                : new int[]{10, 11, 9, 13, 14, 2, 3, 21, 23, 27, 22, 28, 24, 26, 33};
                        loadIndex = 0;
                        difficulty = 2;
                        pendingState = 12;
                        break;

                    case 4:
                        loadList = heroIndex == 0
                                ? new int[]{7, 2, 32}
                                : new int[]{10, 2, 32};
                        loadIndex = 0;
                        difficulty = 3;
                        pendingState = 14;
                        break;

                    case 5:
                        loadList = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 14, 15, 2, 3, 21, 23, 27, 28, 24, 22, 29, 20, 26}
                                : new int[]{10, 11, 9, 13, 14, 15, 2, 3, 21, 23, 27, 28, 24, 22, 29, 20, 26};
                        loadIndex = 0;
                        difficulty = 3;
                        pendingState = 12;
                        break;

                    case 6:
                        loadList = heroIndex == 0
                                ? new int[]{7, 8, 13, 2, 32}
                                : new int[]{10, 11, 13, 2, 32};
                        loadIndex = 0;
                        difficulty = 4;
                        pendingState = 14;
                        break;

                    case 7:
                        loadList = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 14, 15, 2, 3, 21, 23, 27, 28, 25, 22, 29, 20, 26}
                                : new int[]{10, 11, 9, 13, 14, 15, 2, 3, 21, 23, 27, 28, 25, 22, 29, 20, 26};
                        loadIndex = 0;
                        difficulty = 4;
                        pendingState = 12;
                        break;

                    case 8:
                        loadList = heroIndex == 0
                                ? new int[]{7, 8, 17, 18, 12, 2, 3, 6, 33}
                                : new int[]{10, 11, 17, 18, 9, 2, 3, 6, 33};
                        loadIndex = 0;
                        difficulty = 4;
                        pendingState = 12;
                        break;

                    case 9:
                        loadList = heroIndex == 0
                                ? new int[]{7, 2, 32}
                                : new int[]{10, 2, 32};
                        loadIndex = 0;
                        difficulty = 5;
                        pendingState = 14;
                        break;

                    case 10:
                        loadList = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 14, 15, 16, 2, 3, 23, 27, 28, 25, 29, 30, 20, 26}
                                : new int[]{10, 11, 9, 13, 14, 15, 16, 2, 3, 23, 27, 28, 25, 29, 30, 20, 26};
                        loadIndex = 0;
                        difficulty = 5;
                        pendingState = 12;
                        break;

                    case 11:
                        loadList = heroIndex == 0
                                ? new int[]{7, 2, 32}
                                : new int[]{10, 2, 32};
                        loadIndex = 0;
                        difficulty = 6;
                        pendingState = 14;
                        break;

                    case 12:
                        loadList = heroIndex == 0
                                ? new int[]{7, 8, 12, 13, 14, 15, 16, 2, 3, 23, 27, 28, 25, 29, 30, 20, 26}
                                : new int[]{10, 11, 9, 13, 14, 15, 16, 2, 3, 23, 27, 28, 25, 29, 30, 20, 26};
                        loadIndex = 0;
                        difficulty = 6;
                        pendingState = 12;
                        break;

                    case 13:
                        // Stage 13 loads both heroes' sheets and mirrors because otherHero joins
                        // the player; this list does not depend on heroIndex.
                        loadList = new int[]{7, 8, 10, 11, 17, 18, 12, 9, 2, 3, 6};
                        loadIndex = 0;
                        difficulty = 6;
                        pendingState = 12;
                        break;

                    case 14:
                        // Stage 14 also loads id 19, the sheet the cutscene steps in render draw
                        // from.
                        loadList = new int[]{7, 10, 18, 19, 2, 3, 6, 33};
                        loadIndex = 0;
                        difficulty = 6;
                        pendingState = 12;
                        break;
                }
                // Runs for every stage. A stage outside 0 to 14 matches no case, and state 11 then
                // works from the previous loadList, loadIndex, difficulty and pendingState.
                setState((byte) 11);
                break;

            case 11:
                switch (phase) {
                    case 0:
                        // Releases nearly all stage images first, so each id in the list is loaded
                        // fresh even if the previous stage had it; images the loading screen
                        // itself draws are kept.
                        releaseImages();
                        System.gc();
                        // Ten idle ticks between releasing and loading, during which the loading
                        // screen stays drawn.
                        waitTicks = 10;
                        phase = 1;
                        break;

                    case 1:
                        if (--waitTicks <= 0) {
                            phase = 2;
                        }
                        break;

                    case 2:
                        if (loadIndex != loadList.length) {
                            // One id per tick; for example the 17 ids of stage 5 take 17 ticks,
                            // then one more to reach phase 3.
                            ensureImage(loadList[loadIndex]);
                            loadIndex++;
                        } else {
                            phase = 3;
                        }
                        break;

                    case 3:
                        // The player is built once and reused across stages. Lives 2, maxHp 30
                        // and fillTarget 30 are set only on creation, and later stages keep whatever
                        // values it carries.
                        if (player == null) {
                            player = new Player();
                            player.lives = 2;
                            player.maxHp = 30;
                            player.fillTarget = 30;
                        }
                        // Sprites are assigned on every load because releaseImages cleared the
                        // player's sprite fields.
                        if (heroIndex == 0) {
                            player.type = 0;
                            textLoader.get(0).toCharArray();
                            player.animations = GlyphTables.firstHeroAnimations;
                            player.frameMap = GlyphTables.firstHeroFrameMap;
                            player.sprite = firstHeroImage;
                            player.mirroredSprite = firstHeroImageAlt;
                        } else {
                            player.type = 1;
                            textLoader.get(1).toCharArray();
                            player.animations = GlyphTables.secondHeroAnimations;
                            player.frameMap = GlyphTables.secondHeroFrameMap;
                            player.sprite = secondHeroImage;
                            player.mirroredSprite = secondHeroImageAlt;
                        }
                        // Every stage starts the player at x -50, posY 0 and offsetY 0, facing
                        // right with direction 1.
                        player.posX = -50;
                        player.posY = 0;
                        player.offsetY = 0;
                        // Stages 8 and 13 carry health over from the previous stage. Every other
                        // stage refills it and, unless fillLocked is set (by the fill code), clears
                        // the fill progress.
                        if (stage != 8 && stage != 13) {
                            player.hp = player.maxHp;
                            if (!player.fillLocked) {
                                player.fillProgress = 0;
                                player.fillComplete = false;
                            }
                        }
                        player.flipped = false;
                        player.direction = 1;
                        player.showingBonus = false;
                        player.bonusActive = false;
                        player.flipped = false;
                        player.currentTarget = null;
                        player.grabbedEnemy = null;
                        // Action 0 is the idle action; the target and the held enemy were cleared
                        // just above.
                        player.setState((byte) 0);
                        if (partner == null) {
                            partner = new Boss();
                        }
                        // The companion variant is the reverse of the hero type: hero 0 gets variant 1,
                        // hero 1 gets variant 0.
                        if (player.type == 0) {
                            // The partner's sprite comes from the sheet this stage's list loaded,
                            // id 12 for hero 0 and id 9 for hero 1.
                            partner.variant = 1;
                            partner.sprite = primaryImage;
                        } else {
                            partner.variant = 0;
                            partner.sprite = secondaryImage;
                        }
                        // Each stage start puts the partner back in state 1; key 48 later moves it
                        // to state 12.
                        partner.setState((byte) 1);
                        // The backdrop is created once; loadBackdrop reruns on every stage load.
                        if (tileMap == null) {
                            tileMap = new Backdrop();
                        }
                        // loadBackdrop runs after this stage's images were loaded, on an object
                        // that may be reused from the previous stage.
                        tileMap.loadBackdrop();
                        switch (stage) {
                            case 0:
                            case 13:
                            case 14:
                                // resetGame in state 10 has just set otherHero to null, so a new
                                // second fighter is made for each of these stages.
                                if (otherHero == null) {
                                    otherHero = new Player();
                                    // the second fighter takes the hero the player did not pick
                                    if (heroIndex == 1) {
                                        otherHero.type = 0;
                                        textLoader.get(0).toCharArray();
                                        otherHero.animations = GlyphTables.firstHeroAnimations;
                                        otherHero.frameMap = GlyphTables.firstHeroFrameMap;
                                        otherHero.sprite = firstHeroImage;
                                        otherHero.mirroredSprite = firstHeroImageAlt;
                                    } else {
                                        otherHero.type = 1;
                                        textLoader.get(1).toCharArray();
                                        otherHero.animations = GlyphTables.secondHeroAnimations;
                                        otherHero.frameMap = GlyphTables.secondHeroFrameMap;
                                        otherHero.sprite = secondHeroImage;
                                        otherHero.mirroredSprite = secondHeroImageAlt;
                                    }
                                }
                                otherHero.posX = -50;
                                otherHero.posY = 0;
                                otherHero.offsetY = 0;
                                otherHero.flipped = false;
                                otherHero.direction = 1;
                                otherHero.flipped = false;
                                otherHero.setState((byte) 0);
                                break;

                            default:
                                break;
                        }
                        // The play timer restarts at 99 with no ticks counted.
                        timerTicks = 0;
                        timerDigits = new int[2];
                        timerDigits[0] = 9;
                        timerDigits[1] = 9;
                        phase = 4;
                        break;

                    case 4:
                        // pendingState is 12 for play stages or 14 for scenes, as chosen in state
                        // 10.
                        setState(pendingState);
                        break;
                }
                break;

            case 12: {
                // outOfLives hands over to the continue screen; the flag is cleared after setState
                // and the rest of the tick is skipped.
                if (outOfLives) {
                    setState((byte) 16);
                    outOfLives = false;
                    return;
                }
                // A scripted sequence: timeUpSteps[0] == 1 turns it on, timeUpSteps[1] is the
                // step and timeUpSteps[2] the countdown used by step 2. Play keeps updating while
                // it runs; only step 3's exit returns early.
                if (timeUpSteps[0] == 1) {
                    switch (timeUpSteps[1]) {
                        case 0:
                            // Step 0 waits until the player is on the ground before forcing action
                            // 16.
                            if (player.offsetY == 0) {
                                player.setState((byte) 16);
                                timeUpSteps[1]++;
                            }
                            break;

                        case 1:
                            player.setState((byte) 16);
                            // Banner 8 with a 24-tick hold follows; during that hold step 2 forces
                            // the player back into action 16 each tick.
                            slideBanner.buildBanner((byte) 8, 50, 70);
                            timeUpSteps[2] = 24;
                            timeUpSteps[1]++;
                            break;

                        case 2:
                            if (--timeUpSteps[2] <= 0) {
                                // Step 3 then waits for the player to leave action 26, with
                                // skipRespawnShield set for that action.
                                player.setState((byte) 26);
                                player.skipRespawnShield = true;
                                timeUpSteps[1]++;
                            } else {
                                player.setState((byte) 16);
                            }
                            break;

                        case 3:
                            if (player.action != 26) {
                                // Difficulty 4 restarts at stage 7 and difficulty 6 at stage 12,
                                // the first play stage at each; at other difficulties stage is
                                // unchanged and the same stage reloads.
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
                // The script runs before any actor moves, so a script that finishes ends the tick
                // early and no list is compacted or updated that tick.
                stageScript.update();
                if (stageScript.finished) {
                    // Stages 1, 3, 5, 8 and 10 save levels 2 to 6 after moving on; stages 7, 12
                    // and 13 move on without saving, so a reload returns to 7 or 12. Stage 14
                    // saves level 1, so a later continue starts again at stage 1.
                    switch (stage) {
                        case 0:
                            if (calibrating) {
                                // Averages calibrationMillis over calibrationTicks and sets it relative to
                                // 47. For example, 5000 ms over 100 ticks gives 50 - 47 = 3,
                                // and then frameDelay 47 - 3 = 44. Long division by a calibrationTicks
                                // of 0 throws ArithmeticException, so this branch needs at least
                                // one tick counted.
                                calibrationMillis = calibrationMillis / calibrationTicks - 47L;
                                frameDelay = 47L - calibrationMillis;
                                saveFrameDelay();
                                loadSettings();
                            }
                            // After stage 0, with or without calibration, the hero select screen
                            // follows.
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
                    return;
                }
                if (slideBanner.isShowing()) {
                    // The banner is updated only while it shows and keeps its last state
                    // otherwise.
                    slideBanner.update();
                }
                // drop expired entries from the lists that were marked as changed
                if (visualEffectsExpired) {
                    // Two passes: the first counts survivors, the second fills the new array from
                    // its end while walking the old array backwards, so survivors keep their
                    // order. For example, [A, B expired, C] gives a count of 2, then C goes to
                    // index 1 and A to index 0.
                    int count = 0;
                    for (int index = visualEffects.length; --index >= 0; ) {
                        if (!visualEffects[index].expired) {
                            count++;
                        }
                    }

                    PlayerState[] kept = new PlayerState[count];
                    for (int index = visualEffects.length; --index >= 0; ) {
                        if (!visualEffects[index].expired) {
                            count--;
                            kept[count] = visualEffects[index];
                        }
                    }

                    visualEffects = kept;
                    visualEffectsExpired = false;
                }
                if (hazardsExpired) {
                    int count = 0;
                    for (int index = hazards.length; --index >= 0; ) {
                        if (!hazards[index].expired) {
                            count++;
                        }
                    }

                    // Same order-keeping two-pass compaction as for visualEffects.
                    PlayerState[] kept = new PlayerState[count];
                    for (int index = hazards.length; --index >= 0; ) {
                        if (!hazards[index].expired) {
                            count--;
                            kept[count] = hazards[index];
                        }
                    }

                    hazards = kept;
                    hazardsExpired = false;
                }
                if (pickupsExpired) {
                    int count = 0;
                    for (int index = pickups.length; --index >= 0; ) {
                        if (!pickups[index].expired) {
                            count++;
                        }
                    }

                    // Same order-keeping two-pass compaction as for visualEffects.
                    PlayerState[] kept = new PlayerState[count];
                    for (int index = pickups.length; --index >= 0; ) {
                        if (!pickups[index].expired) {
                            count--;
                            kept[count] = pickups[index];
                        }
                    }

                    pickups = kept;
                    pickupsExpired = false;
                }
                if (obstaclesExpired) {
                    int count = 0;
                    for (int index = obstacles.length; --index >= 0; ) {
                        if (!obstacles[index].expired) {
                            count++;
                        }
                    }

                    // Same order-keeping two-pass compaction as for visualEffects.
                    PlayerState[] kept = new PlayerState[count];
                    for (int index = obstacles.length; --index >= 0; ) {
                        if (!obstacles[index].expired) {
                            count--;
                            kept[count] = obstacles[index];
                        }
                    }

                    obstacles = kept;
                    obstaclesExpired = false;
                }
                // Compaction runs before these updates, so an entry marked expired during this
                // tick stays in its array until a later tick's pass removes it. Update order is
                // visualEffects, player, second fighter, pickups, obstacles, companion, active enemies,
                // hazards, each array from its last index down.
                for (int index = visualEffects.length; --index >= 0; ) {
                    updateVisualEffectOrHazard(visualEffects[index]);
                }

                player.update();
                if (otherHero != null) {
                    otherHero.update();
                }
                for (int index = pickups.length; --index >= 0; ) {
                    updatePickup(pickups[index]);
                }

                for (int index = obstacles.length; --index >= 0; ) {
                    updateObstacle(obstacles[index]);
                }

                if (partner != null) {
                    partner.updateBoss();
                }
                // enemies is never compacted here, and only entries with active set are updated
                // in play. The array must be non-null whenever this state runs.
                for (int index = enemies.length; --index >= 0; ) {
                    if (enemies[index].active) {
                        // Inactive slots are skipped, including a slot that action 26 has just
                        // turned off.
                        updateCreature(enemies[index]);
                    }
                }

                for (int index = hazards.length; --index >= 0; ) {
                    updateVisualEffectOrHazard(hazards[index]);
                }

                // The backdrop updates after all actors, then clampToBounds limits the player;
                // both need tileMap and player, which state 11 created.
                tileMap.updateBackdrop();
                player.clampToBounds();
                // count the two-digit timer down; when it runs out, startTimeUp() is called
                if (timeUpSteps[0] == 0 && timerInterval <= ++timerTicks) {
                    timerTicks = 0;
                    // The tens digit only decrements when the units digit wraps below 0: {1,0}
                    // becomes {0,9}. If steps keep coming at 00, each one drops the units to -1,
                    // the digits are clamped back to 00 below, and startTimeUp runs again.
                    if (--timerDigits[1] < 0 && --timerDigits[0] >= 0) {
                        timerDigits[1] = 9;
                    }
                    if (timerDigits[0] <= 0 && timerDigits[1] <= 0) {
                        timerDigits[0] = 0;
                        timerDigits[1] = 0;
                        startTimeUp();
                    }
                }
                // These four counters tick once per play tick, while render reads them once per
                // drawn frame.
                if (0 < flashTimers[0]) {
                    flashTimers[0]--;
                }
                // textTimers[2] counts down in step with textTimers[0], and only while textTimers[0]
                // is positive.
                if (0 < textTimers[0]) {
                    textTimers[0]--;
                    textTimers[2]--;
                }
                if (0 < levelImageTimers[0]) {
                    levelImageTimers[0]--;
                }
                if (0 < stageClearTimers[0]) {
                    stageClearTimers[0]--;
                }
                break;
            }

            // Scenes for stages 2, 4, 6, 9 and 11, each with its own sceneImages slot (0 to 4) that
            // is loaded on first use and kept. update never leaves this state itself; phases 1 and
            // 2 alternate on waitTicks.
            case 14:
                // Scene stages are 2, 4, 6, 9 and 11; any other stage does nothing here. None of
                // these loops leaves the state, and key 53 in onKeyPressed moves on to the next
                // stage.
                switch (stage) {
                    case 2:
                        switch (phase) {
                            case 0:
                                // releaseImages clears the sceneImages slots, so each scene
                                // reloads its title after a stage load.
                                if (sceneImages[0] == null) {
                                    sceneImages[0] = GameUtils.loadImage(436207616);
                                }
                                buildBackBuffer(sceneImages[0]);
                                phase = 1;
                                break;

                            case 1:
                                // waitTicks is not set on entry; it holds what state 11's wait
                                // left, which ran down to 0, so the first decrement here fires at
                                // once.
                                if (--waitTicks <= 0) {
                                    // The player restarts at x 0 on lane row 1 in action 17 for 10
                                    // ticks, then action 13 for 40, and the loop repeats.
                                    player.posX = 0;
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
                                if (sceneImages[1] == null) {
                                    sceneImages[1] = GameUtils.loadImage(436207617);
                                }
                                buildBackBuffer(sceneImages[1]);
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
                                    switch (player.type) {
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
                        player.update();
                        // Position is pinned after update, so whatever the actions do to posX or
                        // posY, the player is drawn at x 88 on lane row 1.
                        player.posX = 88;
                        player.posY = Backdrop.laneY[1];
                        break;

                    case 6:
                        switch (phase) {
                            case 0:
                                if (sceneImages[2] == null) {
                                    sceneImages[2] = GameUtils.loadImage(436207618);
                                }
                                buildBackBuffer(sceneImages[2]);
                                spawnEnemy(0, (byte) 2, 120, Backdrop.laneY[1], (byte) 0, (byte) 0);
                                phase = 1;
                                break;

                            // Each loop resets enemy slot 0, set up by spawnEnemy in phase 0, and
                            // the player to their start positions, 82 pixels apart (142 - 60).
                            case 1:
                                enemies[0].aiMode = 0;
                                enemies[0].hp = enemies[0].maxHp;
                                enemies[0].flipped = true;
                                enemies[0].posX = 142;
                                enemies[0].posY = Backdrop.laneY[1];
                                enemies[0].offsetY = 0;
                                enemies[0].setAction((byte) 0);
                                player.direction = 1;
                                player.posX = 60;
                                player.posY = Backdrop.laneY[1];
                                player.setState((byte) 2);
                                phase = 2;
                                break;

                            case 2:
                                // Phase 2 waits for the player to reach action 24; phase 3 holds
                                // 15 ticks, then action 25 runs 40 ticks before the positions
                                // reset.
                                if (player.action == 24) {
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
                        // enemies[0] is updated here whatever its active flag, unlike in play.
                        updateCreature(enemies[0]);
                        break;

                    case 9:
                        switch (phase) {
                            case 0:
                                if (sceneImages[3] == null) {
                                    sceneImages[3] = GameUtils.loadImage(436207619);
                                }
                                buildBackBuffer(sceneImages[3]);
                                phase = 1;
                                break;

                            case 1:
                                if (--waitTicks <= 0) {
                                    // Health is refilled on each loop before action 21 starts
                                    // again.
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
                        player.posX = 88;
                        player.posY = Backdrop.laneY[1];
                        break;

                    case 11:
                        switch (phase) {
                            case 0:
                                if (sceneImages[4] == null) {
                                    sceneImages[4] = GameUtils.loadImage(436207620);
                                }
                                buildBackBuffer(sceneImages[4]);
                                phase = 1;
                                break;

                            case 1:
                                if (--waitTicks <= 0) {
                                    player.posX = 65;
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
                // Runs from index 2 down to 0. At -208 a strip has moved fully above the screen
                // and is placed below the others again. For example, at tick 416 strip 0 reaches
                // -208 while strip 2 is at 208, so strip 0 goes to 208 + 80 + 208 = 496.
                for (int index = 3; --index >= 0; ) {
                    if (--creditsStripY[index] == -208) {
                        creditsStripY[index] = (index == 0 ? creditsStripY[2] + 80 : creditsStripY[index - 1]) + 208;
                    }
                }
                break;

            case 16:
                switch (phase) {
                    case 0:
                        // Key 53 on this screen sets bannerImage to null, so it loads again on the
                        // next visit.
                        if (bannerImage == null) {
                            bannerImage = GameUtils.loadImage(402653186);
                        }
                        // The two choices start with index 0 selected, and the selector is drawn
                        // at y 113.
                        menuItemY = 113;
                        menuIndex = 0;
                        continueAnimTicks = 0;
                        continueAnimFrame = 0;
                        phase = 1;
                        break;
                }
                break;

            case 17:
                switch (phase) {
                    case 0:
                        // The ending screen waits 50 ticks before the credits start; key 53 skips
                        // the wait.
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
                // own height restarts at stage 0 through state 10. introStrips and both its
                // entries must be non-null.
                for (int index = 2; --index >= 0; ) {
                    if (--introStripY[index] < -introStrips[index].getHeight() && index == 1) {
                        stage = 0;
                        setState((byte) 10);
                    }
                }
                break;
        }
    }
	/**
	 * Size of the view, read once in state 1 to compute offsetX and offsetY.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Ticks since the last timer step; zeroed in state 11 and after each step.
	 */
	private int timerTicks;
	private int frameCounter;
	/**
	 * Tick countdown shared by states 1 and 11 and by the scene loops in state 14.
	 */
	private short waitTicks;
	/**
	 * Updated once per play tick; its finished flag ends the stage, and the first code typed in
	 * the pause menu sets that flag directly.
	 */
	private StageScript stageScript = new StageScript();
	/**
	 * Position in loadList, reset to 0 whenever a new list is chosen.
	 */
	private int loadIndex;
	/**
	 * 0 picks the first hero's sheets and 1 the second's; set by the hero select screen and
	 * restored by loadProgress.
	 */
	private int heroIndex;
	/**
	 * Ticks per step of the two-digit countdown.
	 */
	// Ticks per step of the two-digit timer: one second at the engine's default 50 ms frame.
	private int timerInterval = 20;
	/**
	 * Public flag that state 12 checks first each tick; it is cleared after switching to screen
	 * 16.
	 */
	public static boolean outOfLives;
	private Image firstHeroImage;

   /**
    * Set by the sound prompt and toggled from the menus; playTune does nothing while it is false.
    */
   private static boolean soundOn;
   private Image menuBackground;
   private Image logoImage;
   private Image titleImage;
   private Image soundPromptImage;
   private Image heroSelectSheet;
   private Image helpImage;
   private Image secondHelpImage;
   private Image loadingImage;

   public final void render(Graphics graphics) {
      // The translation moves the 176x208 area to the centre of the screen and the clip keeps
      // drawing inside it; with zero offsets neither is needed.
      if (offsetX != 0 || offsetY != 0) {
         graphics.translate(offsetX, offsetY);
         graphics.setClip(0, 0, 176, 208);
      }

      graphics.setColor(0);
      // State 1 runs before the offsets are known, so it clears the whole view instead of the play
      // area.
      if (state == 1) {
         graphics.fillRect(0, 0, view.getWidth(), view.getHeight());
      } else {
         graphics.fillRect(0, 0, 176, 208);
      }

      switch (state) {
      case 2:
         // splash screen: logo fades in and out, then the title gradient
         switch (phase) {
         case 0:
            // The splash images are loaded inside render and released when phase 4 ends.
            logoImage = GameUtils.loadImage(16777232);
            titleImage = GameUtils.loadImage(16777233);
            phaseTimer = 13;
            phase = 1;
            return;
         case 1: {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(logoImage, 88, 104, 3);
            // Phase 1 opens two black bars from 104 pixels each, 8 less per frame, over 13 frames;
            // phase 2 then holds the logo for 80 frames.
            int barHeight = phaseTimer * 8;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            if (--phaseTimer <= 0) {
               phaseTimer = 80;
               phase = 2;
               return;
            }
            break;
         }
         case 2:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(logoImage, 88, 104, 3);
            if (--phaseTimer <= 0) {
               phaseTimer = 1;
               phase = 3;
               return;
            }
            break;
         case 3: {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(logoImage, 88, 104, 3);
            // Phase 3 closes the bars again from 8 up to 96 pixels over 12 frames before the title
            // gradient.
            int barHeight = phaseTimer * 8;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            if (13 <= ++phaseTimer) {
               phaseTimer = 80;
               phase = 4;
               return;
            }
            break;
         }
         case 4: {
            // cycle the title gradient every four frames
            if (phaseTimer % 4 == 0) {
               // Moves the starting colour on by one entry every fourth frame, wrapping from 6
               // back to 0.
               paletteIndex = (paletteIndex + 1) % palette.length == 0 ? 0 : paletteIndex + 1;
            }
            int colorIndex = paletteIndex;
            // Thirteen 2-pixel bands fill y 83 to 108, each in the next palette colour, and
            // titleImage is drawn over them.
            for (int row = 0; row < 13; row++) {
               graphics.setColor(palette[colorIndex]);
               graphics.fillRect(24, 83 + row * 2, 128, 2);
               colorIndex = (colorIndex + 1) % palette.length == 0 ? 0 : colorIndex + 1;
            }
            graphics.drawImage(titleImage, 24, 83, 20);
            if (--phaseTimer <= 0) {
               logoImage = null;
               titleImage = null;
               // After 80 frames the splash images are released and the sound prompt follows.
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
            if (soundPromptImage == null) {
               soundPromptImage = GameUtils.loadImage(402653189);
            }
            if (selectIcon == null) {
               selectIcon = GameUtils.loadImage(402653198);
            }
            // menuItemY is passed as the drawing y of the selector and menuIndex picks which item
            // or frame is shown.
            menuItemY = 104;
            menuIndex = 0;
            phase = 1;
            return;
         default:
            // Anchor 17 centres the prompt on x 88; menuIndex 0 and 1 pick the two 13-pixel frames
            // of selectIcon.
            graphics.drawImage(soundPromptImage, 88, 89, 17);
            switch (menuIndex) {
            case 0:
               GameUtils.drawFrame(graphics, selectIcon, 81, menuItemY, 0, 0, 13, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, selectIcon, 81, menuItemY, 13, 0, 13, 13);
               break;
            default:
               break;
            }
            drawMenuArrows(graphics);
            return;
         }
      case 4:
         graphics.drawImage(menuBackground, 0, 0, 20);
         switch (phase) {
         case 0:
            // Entering the main menu releases the player, partner and backdrop, so any later stage
            // builds them anew.
            resetAndRelease();
            if (menuSheet == null) {
               menuSheet = GameUtils.loadImage(402653192);
            }
            menuItemY = 178;
            menuIndex = 0;
            phase = 1;
            return;
         default:
            // Each entry is a 13-pixel-high row of menuSheet: entries 0 and 1 are 51 wide at rows
            // 0 and 52, entry 2 adds the sound on or off icon, and entries 3 to 5 are 26-wide rows
            // at 78, 91 and 104.
            switch (menuIndex) {
            case 0:
               GameUtils.drawFrame(graphics, menuSheet, 62, menuItemY, 0, 0, 51, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, menuSheet, 62, menuItemY, 0, 52, 51, 13);
               break;
            case 2:
               GameUtils.drawFrame(graphics, menuSheet, 62, menuItemY, 0, 65, 26, 13);
               if (soundOn) {
                  GameUtils.drawFrame(graphics, selectIcon, 101, menuItemY, 0, 0, 13, 13);
               } else {
                  GameUtils.drawFrame(graphics, selectIcon, 101, menuItemY, 13, 0, 13, 13);
               }
               break;
            case 3:
               GameUtils.drawFrame(graphics, menuSheet, 75, menuItemY, 0, 78, 26, 13);
               break;
            case 4:
               GameUtils.drawFrame(graphics, menuSheet, 75, menuItemY, 0, 91, 26, 13);
               break;
            case 5:
               GameUtils.drawFrame(graphics, menuSheet, 75, menuItemY, 0, 104, 26, 13);
               break;
            default:
               break;
            }
            drawMenuArrows(graphics);
            return;
         }
      case 5:
         graphics.drawImage(menuBackground, 0, 0, 20);
         switch (phase) {
         case 0:
            menuItemY = 178;
            menuIndex = 0;
            phase = 1;
            return;
         default:
            switch (menuIndex) {
            case 0:
               // The new game menu reads rows 13, 26 and 39 of the same sheet, rows the main menu
               // does not use.
               GameUtils.drawFrame(graphics, menuSheet, 75, menuItemY, 0, 13, 26, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, menuSheet, 75, menuItemY, 0, 26, 26, 13);
               break;
            case 2:
               GameUtils.drawFrame(graphics, menuSheet, 75, menuItemY, 0, 39, 26, 13);
               break;
            default:
               break;
            }
            drawMenuArrows(graphics);
            return;
         }
      case 6:
         switch (phase) {
         case 0:
            if (heroSelectSheet == null) {
               heroSelectSheet = GameUtils.loadImage(402653185);
            }
            if (firstHeroPicture == null) {
               firstHeroPicture = GameUtils.loadImage(16777238);
            }
            if (secondHeroPicture == null) {
               secondHeroPicture = GameUtils.loadImage(16777222);
            }
            menuItemY = 178;
            menuIndex = 0;
            phase = 1;
            return;
         default:
            // Both hero pictures are drawn, then tileArea covers the one not selected; menuIndex 0
            // keeps the picture at x 28 and tiles over x 100.
            GameUtils.drawFrame(graphics, heroSelectSheet, 56, 17, 0, 0, 64, 13);
            switch (menuIndex) {
            case 0:
               graphics.setColor(16777215);
               // Two white outlines mark the upper part of the selected slot and two grey ones its
               // lower part.
               graphics.drawRect(26, 38, 51, 66);
               graphics.drawRect(27, 39, 49, 65);
               graphics.setColor(13421772);
               graphics.drawRect(27, 104, 49, 64);
               graphics.drawRect(26, 105, 51, 64);
               graphics.drawImage(firstHeroPicture, 28, 40, 20);
               graphics.drawImage(secondHeroPicture, 100, 40, 20);
               this.tileArea(graphics, 100, 40, 48, 128);
               break;
            case 1:
               graphics.setColor(16777215);
               graphics.drawRect(98, 38, 51, 66);
               graphics.drawRect(99, 39, 49, 65);
               graphics.setColor(13421772);
               graphics.drawRect(99, 104, 49, 64);
               graphics.drawRect(98, 105, 51, 64);
               graphics.drawImage(firstHeroPicture, 28, 40, 20);
               graphics.drawImage(secondHeroPicture, 100, 40, 20);
               this.tileArea(graphics, 28, 40, 48, 128);
               break;
            default:
               break;
            }
            GameUtils.drawFrame(graphics, heroSelectSheet, 58, 186, 0, 13, 59, 13);
            return;
         }
      case 7: {
         graphics.drawImage(sky, 0, 0, 20);
         graphics.drawImage(helpImage, 0, 0, 20);
         // bobbing scroll arrow at the bottom
         int arrowY;
         // Phases 0 to 3 step the arrow through y 180, 181, 182, 181, each held for 2 frames. The
         // first phase lasts as long as whatever phaseTimer held on entry.
         switch (phase) {
         case 0:
            if (--phaseTimer <= 0) {
               phaseTimer = 2;
               phase = 1;
            }
            arrowY = 180;
            break;
         case 1:
            if (--phaseTimer <= 0) {
               phaseTimer = 2;
               phase = 2;
            }
            arrowY = 181;
            break;
         case 2:
            if (--phaseTimer <= 0) {
               phaseTimer = 2;
               phase = 3;
            }
            arrowY = 182;
            break;
         case 3:
            if (--phaseTimer <= 0) {
               phaseTimer = 2;
               phase = 0;
            }
            arrowY = 181;
            break;
         default:
            // Any other phase returns without drawing the arrow.
            return;
         }
         GameUtils.drawFrame(graphics, cursorIcon, 83, arrowY, 18, 0, 9, 9);
         return;
      }
      case 8: {
         graphics.drawImage(sky, 0, 0, 20);
         graphics.drawImage(secondHelpImage, 0, 0, 20);
         // bobbing scroll arrow at the top
         int arrowY;
         // Same four-phase bob as state 7, at y 25 to 27, using the next 9-pixel icon frame to the
         // right.
         switch (phase) {
         case 0:
            if (--phaseTimer <= 0) {
               phaseTimer = 2;
               phase = 1;
            }
            arrowY = 25;
            break;
         case 1:
            if (--phaseTimer <= 0) {
               phaseTimer = 2;
               phase = 2;
            }
            arrowY = 26;
            break;
         case 2:
            if (--phaseTimer <= 0) {
               phaseTimer = 2;
               phase = 3;
            }
            arrowY = 27;
            break;
         case 3:
            if (--phaseTimer <= 0) {
               phaseTimer = 2;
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
         // loadList must be non-empty. Worked example: 3 of 7 entries loaded gives 49 * 3 / 7 = 21
         // pixels of the 49-pixel track.
         barWidth = 49 * loadIndex / loadList.length;
         graphics.setColor(16580505);
         graphics.fillRect(63, 178, barWidth, 2);
         graphics.setColor(16768068);
         graphics.fillRect(63, 180, barWidth, 2);
         return;
      case 12:
      case 13:
         if (cutsceneActive) {
            // Everything drawn from here on, including the flash, text, fade bars and pause
            // overlay further down, stays shifted up by viewShiftY pixels. The fade bars below
            // therefore start at y = viewShiftY to meet this shifted origin.
            graphics.translate(0, -viewShiftY);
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

               if (otherHero != null && otherHero.posY == layer) {
                  this.drawUnit(graphics, otherHero);
               }

               // A partner in state 12 is depth-sorted with the rows. A partner in state 0 is drawn after
               // all rows, on top.
               if (partner != null && partner.state == 12 && partner.y == layer) {
                  partner.render(graphics);
               }

               // These arrays use their posY field as the row value compared against layer.
               int obstacleIndex = obstacles.length;
               while (--obstacleIndex >= 0) {
                  if (obstacles[obstacleIndex].posY == layer) {
                     this.drawObstacle(graphics, obstacles[obstacleIndex]);
                  }
               }

               int pickupIndex = pickups.length;
               while (--pickupIndex >= 0) {
                  if (!pickups[pickupIndex].collected && pickups[pickupIndex].posY == layer) {
                     this.drawPickup(graphics, pickups[pickupIndex]);
                  }
               }

               int hazardIndex = hazards.length;
               while (--hazardIndex >= 0) {
                  if (hazards[hazardIndex].posY == layer) {
                     this.drawVisualEffectOrHazard(graphics, hazards[hazardIndex]);
                  }
               }

               int visualEffectIndex = visualEffects.length;
               while (--visualEffectIndex >= 0) {
                  if (visualEffects[visualEffectIndex].posY == layer) {
                     this.drawVisualEffectOrHazard(graphics, visualEffects[visualEffectIndex]);
                  }
               }
            }

            if (slideBanner.isShowing()) {
               slideBanner.paint(graphics);
            }

            // cutscene, one step per frame
            if (0 < cutsceneSteps[0]) {
               switch (cutsceneSteps[1]) {
               case 0:
                  // Steps 0 to 2 draw growing frames of cutsceneSheet, one per rendered frame;
                  // step 3 places two type 16 effects above the heroes and arms a 10-frame hold.
                  GameUtils.drawFrame(graphics, cutsceneSheet, 139, 133, 18, 0, 31, 46);
                  ++cutsceneSteps[1];
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, cutsceneSheet, 136, 125, 49, 0, 43, 60);
                  ++cutsceneSteps[1];
                  break;
               case 2:
                  GameUtils.drawFrame(graphics, cutsceneSheet, 136, 125, 49, 0, 43, 60);
                  GameUtils.drawFrame(graphics, cutsceneSheet, 136, 125, 92, 0, 43, 60);
                  ++cutsceneSteps[1];
                  break;
               case 3:
                  // The effects are placed relative to otherHero, so otherHero must be non-null by step 3,
                  // even though the row loop above allows it to be null.
                  addVisualEffect((byte) 16, otherHero.posX + 10, otherHero.posY, -65);
                  addVisualEffect((byte) 16, player.posX + 10, player.posY, -65);
                  GameUtils.drawFrame(graphics, cutsceneSheet, 136, 125, 92, 0, 43, 60);
                  cutsceneSteps[2] = 10;
                  ++cutsceneSteps[1];
                  break;
               case 4:
                  GameUtils.drawFrame(graphics, cutsceneSheet, 136, 125, 92, 0, 43, 60);
                  if (--cutsceneSteps[2] <= 0) {
                     slideBanner.showPanel((byte) 13, 78, 138, 1);
                     ++cutsceneSteps[1];
                  }
                  break;
               case 5:
                  GameUtils.drawFrame(graphics, cutsceneSheet, 136, 125, 92, 0, 43, 60);
                  // Step 4 starts the panel, and this step waits until isShowing() turns false before
                  // arming the 5-frame countdown for step 6.
                  if (!slideBanner.isShowing()) {
                     cutsceneSteps[2] = 5;
                     ++cutsceneSteps[1];
                  }
                  break;
               case 6:
                  if (--cutsceneSteps[2] <= 0) {
                     GameUtils.drawFrame(graphics, cutsceneSheet, 96, 122, 69, 61, 66, 57);
                     ++cutsceneSteps[1];
                     break;
                  }
                  GameUtils.drawFrame(graphics, cutsceneSheet, 136, 125, 92, 0, 43, 60);
                  break;
               case 7:
                  // Steps 7 and 8 show two more frames; from step 9 the area is cleared to black,
                  // and steps 10 to 15 lay three staggered bursts from effectSheet over it, each
                  // moving on one 40-pixel frame per step.
                  GameUtils.drawFrame(graphics, cutsceneSheet, 63, 125, 0, 61, 69, 57);
                  ++cutsceneSteps[1];
                  break;
               case 8:
                  GameUtils.drawFrame(graphics, cutsceneSheet, 24, 135, 69, 118, 66, 35);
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
                  // Step 16 clears slot 0 and ends the sequence; slot 1 stays at 16 until
                  // startCutscene resets it.
                  cutsceneSteps[0] = 0;
                  break;
               default:
                  break;
               }
            }

            graphics.setColor(0);
            // In the shifted coordinates this band ends at twice viewShiftY, so on screen it
            // blacks out the top viewShiftY pixels.
            graphics.fillRect(0, 0, 176, viewShiftY * 2);
         } else {
            this.tileMap.render(graphics);

            // draw everything row by row so nearer rows overlap farther ones
            for (int layer = Backdrop.topLane; layer <= Backdrop.bottomLane; layer += 6) {
               for (int index = 0; index < enemies.length; index++) {
                  // The player's current target is left out here and drawn together with the
                  // player below, so the two can be ordered against each other.
                  if (enemies[index].active && enemies[index] != player.currentTarget && enemies[index].posY == layer) {
                     this.drawUnit(graphics, enemies[index]);
                  }
               }

               if (player.currentTarget != null && player.currentTarget.active) {
                  // In actions 14 and 15 the player is drawn first and the target over it;
                  // otherwise the target goes first and the player on top.
                  switch (player.action) {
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

               if (partner != null && partner.state == 12 && partner.y == layer) {
                  partner.render(graphics);
               }

               int obstacleIndex = obstacles.length;
               while (--obstacleIndex >= 0) {
                  if (obstacles[obstacleIndex].posY == layer) {
                     this.drawObstacle(graphics, obstacles[obstacleIndex]);
                  }
               }

               int pickupIndex = pickups.length;
               while (--pickupIndex >= 0) {
                  if (!pickups[pickupIndex].collected && pickups[pickupIndex].posY == layer) {
                     this.drawPickup(graphics, pickups[pickupIndex]);
                  }
               }

               int hazardIndex = hazards.length;
               while (--hazardIndex >= 0) {
                  if (hazards[hazardIndex].posY == layer) {
                     this.drawVisualEffectOrHazard(graphics, hazards[hazardIndex]);
                  }
               }

               int visualEffectIndex = visualEffects.length;
               while (--visualEffectIndex >= 0) {
                  if (visualEffects[visualEffectIndex].posY == layer) {
                     this.drawVisualEffectOrHazard(graphics, visualEffects[visualEffectIndex]);
                  }
               }
            }

            // A partner in state 0 is drawn after all rows, over everything else in the level.
            if (partner != null && partner.state == 0) {
               partner.render(graphics);
            }

            // status bar
            if (portraitImage != null) {
               switch (player.type) {
               case 0:
                  GameUtils.drawFrame(graphics, portraitImage, 1, 1, 0, 0, 24, 24);
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, portraitImage, 1, 1, 24, 0, 24, 24);
                  break;
               default:
                  break;
               }

               // lives times 8 picks the 8-pixel digit column drawn in the top-left corner.
               GameUtils.drawFrame(graphics, livesDigitsImage, 0, 0, player.lives * 8, 0, 8, 9);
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
               // maxHp serves as the maximum here and must be non-zero. Worked example: hp 30
               // of 60 gives 49 * 30 / 60 = 24 pixels. Multiplying before dividing keeps small
               // ratios from truncating to 0.
               this.barWidth = 49 * player.hp / player.maxHp;
               graphics.setColor(16580505);
               graphics.fillRect(27, 12, this.barWidth, 2);
               graphics.setColor(16768068);
               graphics.fillRect(27, 14, this.barWidth, 2);
               // The third bar shows fill progress out of fillTarget, 30 pixels at most; for
               // example 15 of 30 gives 15 pixels.
               if (player.fillProgress != 0) {
                  graphics.setColor(3397888);
                  if (player.fillComplete) {
                     this.barWidth = 30;
                     // With a full fill the bar spans x 27 to 56, and a single pixel is set at x
                     // 57, just past it.
                     graphics.drawLine(57, 19, 57, 19);
                  } else {
                     this.barWidth = 30 * player.fillProgress / player.fillTarget;
                  }

                  graphics.fillRect(27, 19, this.barWidth, 2);
               }

               // coinCount times 5 picks the 5-pixel digit in coinDigitsImage.
               GameUtils.drawFrame(graphics, coinDigitsImage, 66, 2, player.coinCount * 5, 0, 5, 7);
               GameUtils.drawFrame(graphics, timerDigitsImage, 80, 10, this.timerDigits[0] * 8, 0, 8, 15);
               GameUtils.drawFrame(graphics, timerDigitsImage, 88, 10, this.timerDigits[1] * 8, 0, 8, 15);
               // opponent's portrait and bars; blinks while in action 26
               if (player.currentTarget != null && (player.currentTarget.action != 26 || player.currentTarget.invulnerableTicks % 2 != 0)) {
                  switch (player.currentTarget.type) {
                  case 9:
                     GameUtils.drawFrame(graphics, portraitImage, 151, 1, 72, 0, 24, 24);
                     break;
                  default:
                     GameUtils.drawFrame(graphics, portraitImage, 151, 1, 48, 0, 24, 24);
                     break;
                  }

                  switch (player.currentTarget.type) {
                  case 9:
                     GameUtils.drawFrame(graphics, badgeImage, 107, 0, 0, 20, 23, 10);
                     break;
                  default:
                     GameUtils.drawFrame(graphics, badgeImage, 107, 0, 0, 30, 27, 10);
                     break;
                  }

                  GameUtils.drawFrame(graphics, barFrame, 99, 10, 0, 8, 53, 8);
                  // A zero width is raised to 1, so an enemy with hp left shows at least one
                  // pixel; hp 1 of maxHp 60 gives 49 / 60 = 0, shown as 1.
                  if (0 < player.currentTarget.hp) {
                     this.barWidth = 49 * player.currentTarget.hp / player.currentTarget.maxHp;
                     if (this.barWidth == 0) {
                        this.barWidth = 1;
                     }
                     // Enemy bars grow leftwards from x 150, so a 20-pixel bar starts at x 130.
                     this.barX = 150 - this.barWidth;
                     graphics.setColor(16580505);
                     graphics.fillRect(this.barX, 12, this.barWidth, 2);
                     graphics.setColor(16768068);
                     graphics.fillRect(this.barX, 14, this.barWidth, 2);
                  }

                  // The second bar shows armor; it appears only when maxArmor (armor at spawn) is
                  // positive, and maxArmor is then the divisor.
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

            // One of two chest frames shows at the bottom left: column 24 for bonusActive and
            // column 0 for showingBonus, with bonusActive chosen when both are set.
            if (player.bonusActive) {
               GameUtils.drawFrame(graphics, chestImage, 1, 183, 24, 0, 24, 24);
            } else if (player.showingBonus) {
               GameUtils.drawFrame(graphics, chestImage, 1, 183, 0, 0, 24, 24);
            }

            // Collected pickups are drawn after the status bar so they sit on top of it. In the
            // cutsceneActive branch they are never drawn.
            int pickupIndex = pickups.length;
            while (--pickupIndex >= 0) {
               if (pickups[pickupIndex].collected) {
                  this.drawPickup(graphics, pickups[pickupIndex]);
               }
            }

            if (slideBanner.isShowing()) {
               slideBanner.paint(graphics);
            }
         }

         // Drawn in both branches; flashTimers[1] must be non-zero whenever slot 0 is positive, as
         // startFlash sets it.
         if (0 < flashTimers[0] && flashTimers[0] % flashTimers[1] == 0) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
         }

         if (0 < textTimers[0]) {
            // textTimers[2] falls by one per play tick, so the text rises while it shows.
            GameUtils.drawText(graphics, text, textTimers[1], textTimers[2]);
         }

         if (0 < levelImageTimers[0]) {
            graphics.drawImage(levelImage, levelImageTimers[1], levelImageTimers[2], 20);
         }

         if (0 < stageClearTimers[0]) {
            graphics.drawImage(stageClearImage, stageClearTimers[1], stageClearTimers[2], 20);
         }

         if (0 < fadeInLevel) {
            // Each bar is fadeInLevel times 8 pixels high; at level 13 with viewShiftY 0 the two
            // meet in the middle.
            int barHeight = fadeInLevel * 8;
            graphics.setColor(0);
            graphics.fillRect(0, viewShiftY, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            if (fadeInLevel < 13) {
               ++fadeInLevel;
            }
         }

         if (0 < fadeOutLevel) {
            int barHeight = fadeOutLevel * 8;
            graphics.setColor(0);
            graphics.fillRect(0, viewShiftY, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            --fadeOutLevel;
         }

         // in-game pause menu drawn over the level
         if (state == 13) {
            // Phase 0 only resets the cursor; from the next frame the tiled panel covers the level
            // drawn above.
            switch (phase) {
            case 0:
               this.menuItemY = 178;
               this.menuIndex = 0;
               phase = 1;
               return;
            default:
               // Tiles fill y 40 to 167, black bands cover the rest, two divider lines sit at y 38
               // and 168, and the menu title comes from row 117 of menuSheet.
               this.tileArea(graphics, 0, 40, 176, 128);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 176, 38);
               graphics.fillRect(0, 170, 176, 38);
               graphics.setColor(6521500);
               graphics.fillRect(0, 38, 176, 2);
               graphics.fillRect(0, 168, 176, 2);
               GameUtils.drawFrame(graphics, menuSheet, 75, 17, 0, 117, 26, 13);
               // Pause entries reuse the main menu rows 52, 65, 78 and 104, plus row 130 for entry
               // 1.
               switch (menuIndex) {
               case 0:
                  GameUtils.drawFrame(graphics, menuSheet, 62, menuItemY, 0, 52, 51, 13);
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, menuSheet, 68, menuItemY, 0, 130, 51, 13);
                  break;
               case 2:
                  GameUtils.drawFrame(graphics, menuSheet, 62, menuItemY, 0, 65, 26, 13);
                  if (soundOn) {
                     GameUtils.drawFrame(graphics, selectIcon, 101, menuItemY, 0, 0, 13, 13);
                  } else {
                     GameUtils.drawFrame(graphics, selectIcon, 101, menuItemY, 13, 0, 13, 13);
                  }
                  break;
               case 3:
                  GameUtils.drawFrame(graphics, menuSheet, 75, menuItemY, 0, 78, 26, 13);
                  break;
               case 4:
                  GameUtils.drawFrame(graphics, menuSheet, 75, menuItemY, 0, 104, 26, 13);
                  break;
               default:
                  break;
               }

               this.drawMenuArrows(graphics);
               // The glow shows while slot 0 is set; slot 1 runs down by one per frame from 40 and
               // then turns it off.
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
            // Phase 0 of state 14 is the update step that builds backBuffer, so nothing but the
            // black fill is drawn until phase is nonzero.
            graphics.drawImage(backBuffer, 0, 0, 20);
            if (stage == 6) {
               // Only the stage 6 scene has an enemy, in slot 0.
               this.drawUnit(graphics, enemies[0]);
            }

            this.drawUnit(graphics, player);
            return;
         }
         break;
      case 15: {
         graphics.drawImage(sky, 0, 0, 20);
         int index = 3;
         while (--index >= 0) {
            // Strips still below the screen are skipped; strips partly above it are drawn and
            // clipped.
            if (creditsStripY[index] < 208) {
               graphics.drawImage(creditsStrips[index], 0, creditsStripY[index], 20);
            }
         }
         return;
      }
      case 16:
         if (0 < phase) {
            graphics.drawImage(playerStrip, 88, 15, 17);
            graphics.drawImage(bannerImage, 57, 98, 20);
            switch (menuIndex) {
            case 0:
               GameUtils.drawFrame(graphics, selectIcon, 81, menuItemY, 0, 0, 13, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, selectIcon, 81, menuItemY, 13, 0, 13, 13);
               break;
            default:
               break;
            }

            this.drawMenuArrows(graphics);
            // Animation 28 of the player's sheet is drawn unflipped at x 88, y 188.
            GameUtils.drawSprites(graphics, player.sprite, player.animations[28], player.frameMap, 88, 188, false);
            // advance the three-frame animation every second frame
            if (1 < ++this.continueAnimTicks) {
               this.continueAnimTicks = 0;
               if (2 < ++this.continueAnimFrame) {
                  this.continueAnimFrame = 0;
               }
            }

            // Each frame is 28 pixels wide, so continueAnimFrame 2 reads from source x 56.
            GameUtils.drawFrame(graphics, hurtImage, 54, 153, this.continueAnimFrame * 28, 0, 28, 24);
            return;
         }
         break;
      case 17:
         graphics.drawImage(sky, 0, 0, 20);
         // Anchor 33 is BOTTOM | HCENTER, so playerStrip's bottom centre sits at (88, 104).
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
            if (introStripY[index] < 208) {
               graphics.drawImage(introStrips[index], 0, this.introStripY[index], 20);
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

    /**
     * Loaded by ensureImage(6) for stages 0, 8, 13 and 14 and released by releaseImages.
     */
    public static Image panelImage;

    private Image firstHeroImageAlt;

    private Image secondHeroImage;

    private Image secondHeroImageAlt;

    /**
     * Partner sheet for hero 1; primaryImage below serves hero 0.
     */
    private Image secondaryImage;

    private Image primaryImage;

    /**
     * The enemy sheets are static so the static spawnEnemy can assign them; each pair is a sheet
     * and its mirror.
     */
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
    /**
     * Replaced by ensureImage(2) on each load to match the current difficulty.
     */
    public static Image levelImage;

    private Image hazardImage;
    private Image arrowImageAlt;
    private Image statusIcon;

    private Image obstacleImageB;
    private Image obstacleImageC;

    private Image sceneBackgroundImage;

    /**
     * Three credit strips loaded together by ensureImage(4).
     */
    private Image[] creditsStrips;

    private Image playerStrip;

    /**
     * ensureImage(5) makes a three-slot array but loads slots 0 and 1, the two that state 18
     * reads.
     */
    private Image[] introStrips;
    private Image bufferImage;
    public static Image bannerSheet;
    public static Image[] icons = new Image[14];

    /**
     * 按 id 懒加载对应图片；id 决定加载哪一张资源。
     *
     * @param id 资源编号
     */
    private void ensureImage(int id) {
        // Each case loads only fields that are still null, so asking for an id twice costs nothing
        // until releaseImages clears them.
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
                if (shadowImage == null) { shadowImage = GameUtils.loadImage(16777239);
                }
                if (hurtImage == null) { hurtImage = GameUtils.loadImage(100663306);
                }
                if (effectSheet == null) { effectSheet = GameUtils.loadImage(100663304);
                }
                if (statusIcon == null) { statusIcon = GameUtils.loadImage(100663305);
                }
                if (coinImage == null) { coinImage = GameUtils.loadImage(100663303);
                }
                if (stageClearImage == null) { stageClearImage = GameUtils.loadImage(16777231);
                }
                if (badgeImage == null) { badgeImage = GameUtils.loadImage(402653193);
                }
                // levelImage is loaded without a null check, so each call picks the image for the
                // current difficulty; a difficulty outside 1 to 6 keeps the previous one.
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
                if (portraitImage == null) { portraitImage = GameUtils.loadImage(16777216);
                }
                if (timerDigitsImage == null) { timerDigitsImage = GameUtils.loadImage(16777237);
                }
                if (livesDigitsImage == null) { livesDigitsImage = GameUtils.loadImage(16777235);
                }
                if (coinDigitsImage == null) { coinDigitsImage = GameUtils.loadImage(16777236);
                }
                break;

            case 4:
                if (creditsStrips == null) {
                    creditsStrips = new Image[3];
                    creditsStrips[0] = GameUtils.loadImage(285212672);
                    creditsStrips[1] = GameUtils.loadImage(285212673);
                    creditsStrips[2] = GameUtils.loadImage(285212674);
                }
                break;

            case 5:
                if (introStrips == null) {
                    introStrips = new Image[3];
                    introStrips[0] = GameUtils.loadImage(318767104);
                    introStrips[1] = GameUtils.loadImage(318767105);
                }
                break;

            case 6:
                if (panelImage == null) { panelImage = GameUtils.loadImage(16777221);
                }
                break;

            case 7:
                // firstHeroImage and firstHeroImageAlt are loaded by separate ids, 7 and 8, and each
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
                if (firstHeroImageAlt == null) {
                    // The two hero calls differ only in the value after 24: 0 for firstHeroImage
                    // and 1 for firstHeroImageAlt, the sheet drawUnit uses when a unit is flipped.
                    firstHeroImageAlt = PngEncoder.encodeImage(
                        213, 255, 25,
                        GameUtils.loadBytes(0),
                        GameUtils.loadBytes(1),
                        24, 1, 0, 0);
                }
                break;

            case 9:
                // Partner sheet for hero 1; state 11 gives it to partner when the player is type
                // 1.
                if (secondaryImage == null) { secondaryImage = GameUtils.loadImage(67108865);
                }
                // iconImage is also loaded by case 12. The null check turns whichever case runs
                // second into a no-op, so both screens share one instance.
                if (iconImage == null) { iconImage = GameUtils.loadImage(402653195);
                }
                break;

            case 10:
                if (secondHeroImage == null) {
                    secondHeroImage = PngEncoder.encodeImage(
                        227, 243, 25,
                        GameUtils.loadBytes(33554432),
                        GameUtils.loadBytes(33554433),
                        24, 0, 0, 0);
                }
                break;

            case 11:
                if (secondHeroImageAlt == null) {
                    secondHeroImageAlt = PngEncoder.encodeImage(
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
                // Plain and mirrored sheets load together under one null check on the plain field.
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
                    // Same first byte table as case 15 with a different second one; types 7 and 8
                    // share animation tables and differ only in these sheets.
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
                    // bigSprite and bigSpriteAlt are split across ids 17 and 18, like the hero
                    // sheets.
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
                if (cutsceneSheet == null) { cutsceneSheet = GameUtils.loadImage(301989888);
                }
                break;

            case 20:
                if (explosionImage == null) { explosionImage = GameUtils.loadImage(100663299);
                }
                break;

            case 21:
                if (hazardImage == null) { hazardImage = GameUtils.loadImage(100663300);
                }
                break;

            case 22:
                if (projectileImage == null) {
                    projectileImage = PngEncoder.encodeImage(
                        61, 25, 9,
                        GameUtils.loadBytes(100663297),
                        GameUtils.loadBytes(100663298),
                        8, 0, 0, 0);
                    projectileImageAlt = PngEncoder.encodeImage(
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
                if (powerUpImage == null) { powerUpImage = GameUtils.loadImage(83886083);
                }
                break;

            case 25:
                if (timedPowerUpImage == null) { timedPowerUpImage = GameUtils.loadImage(83886080);
                }
                break;

            case 26:
                if (chestImage == null) { chestImage = GameUtils.loadImage(83886085);
                }
                break;

            case 27:
                if (bigHealImage == null) { bigHealImage = GameUtils.loadImage(83886081);
                }
                if (smallHealImage == null) { smallHealImage = GameUtils.loadImage(83886082);
                }
                if (coinPickupImage == null) { coinPickupImage = GameUtils.loadImage(83886084);
                }
                break;

            case 28:
                if (obstacleImageA == null) { obstacleImageA = GameUtils.loadImage(117440512);
                }
                break;

            case 29:
                if (obstacleImageB == null) { obstacleImageB = GameUtils.loadImage(117440513);
                }
                break;

            case 30:
                if (obstacleImageC == null) { obstacleImageC = GameUtils.loadImage(117440514);
                }
                break;

            case 31:
                if (playerStrip == null) { playerStrip = GameUtils.loadImage(16777224);
                }
                break;

            case 32:
                if (sceneBackgroundImage == null) { sceneBackgroundImage = GameUtils.loadImage(16777240);
                }
                break;

            case 33:
                if (cursorImage == null) { cursorImage = GameUtils.loadImage(100663296);
                }
                break;

            case 34:
                if (helpImage == null) { helpImage = GameUtils.loadImage(402653187);
                }
                if (secondHelpImage == null) { secondHelpImage = GameUtils.loadImage(402653188);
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
        firstHeroImageAlt = null;
        secondHeroImage = null;
        secondHeroImageAlt = null;
        secondaryImage = null;
        primaryImage = null;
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
        portraitImage = null;
        shadowImage = null;
        coinImage = null;
        levelImage = null;
        stageClearImage = null;
        hazardImage = null;
        projectileImage = null;
        projectileImageAlt = null;
        arrowImage = null;
        arrowImageAlt = null;
        hurtImage = null;
        effectSheet = null;
        statusIcon = null;
        explosionImage = null;
        bigHealImage = null;
        smallHealImage = null;
        coinPickupImage = null;
        powerUpImage = null;
        timedPowerUpImage = null;
        obstacleImageA = null;
        obstacleImageB = null;
        obstacleImageC = null;
        chestImage = null;
        livesDigitsImage = null;
        timerDigitsImage = null;
        coinDigitsImage = null;
        cursorImage = null;
        backBuffer = null;
        sceneBackgroundImage = null;
        menuBackground = null;
        sky = null;
        // creditsStrips and introStrips are dropped as whole arrays, so cases 4 and 5 build new arrays
        // the next time they run.
        creditsStrips = null;
        cutsceneSheet = null;
        playerStrip = null;
        introStrips = null;
        panelImage = null;

        // player and partner are static and may be null, hence the guards. Only the listed image
        // fields are dropped; the objects themselves stay in place.
        if (player != null) {
            player.sprite = null;
            player.mirroredSprite = null;
        }

        if (partner != null) { partner.sprite = null; }

        // The backdrop frees its own images; the object is kept for loadBackdrop to refill.
        if (tileMap != null) { tileMap.free(); }

        overlayImage = null;
        iconImage = null;
        badgeImage = null;
        bufferImage = null;
        bannerSheet = null;
        // sceneImages and icons are emptied slot by slot; the arrays themselves stay.
        for (int i = sceneImages.length - 1; i >= 0; i--) {
            sceneImages[i] = null;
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

    /**
     * setScreen makes view the current display; onKeyPressed reads its keyStates.
     */
    public final void startGame() { setScreen(view); }

    /**
     * Enemy behaviour against the single player. updateCreature runs once per update for each enemy. It
     * counts down the per-enemy timers, picks a new move when cooldown runs out, then advances the
     * frame sequence of the current action.
     */
	private void updateCreature(Creature enemy) {
		// comboTimer is the chain window for the strikes below. It drains by one per update and then
		// rests at zero.
		if (0 < enemy.comboTimer) {
			enemy.comboTimer--;
		}
		// invulnerableTicks only counts down while invulnerable is set, because the && stops short otherwise.
		// Actions 15 and 26 set it to 16 and 20, so invulnerability lasts that many updates.
		if (enemy.invulnerable && --enemy.invulnerableTicks <= 0) {
			enemy.invulnerable = false;
		}
		// pick the next move once the current one has run out
		if (--enemy.cooldown <= 0) {
			// aiMode 1 chooses by type, and aiMode 2 waits for action 0 and then hands over to aiMode 1.
			// Any other aiMode never picks a move, and cooldown keeps falling below zero.
			switch (enemy.aiMode) {
			case 1:
				// Distances are enemy minus player: positive distX means the enemy is to the
				// right, and positive distY means it is on a lower row, so it walks up to line up.
				enemy.distX = enemy.posX - player.posX;
				enemy.distY = enemy.posY - player.posY;
				switch (enemy.type) {
				case 2:
				case 3:
					// Blocked: a horizontal walker turns to a random vertical walk (down instead
					// of up on the top lane, up instead of down on the bottom one), and a vertical
					// walker turns left or right at random; the cooldown is tripled.
					if (enemy.blocked) {
						enemy.randomChoice = GameUtils.randomInt(2);
						switch (enemy.direction) {
						case 0:
						case 1:
							switch (enemy.randomChoice) {
							case 0:
								setDirection(enemy.posY != Backdrop.topLane ? 2 : 8, enemy);
								break;
							case 1:
								setDirection(enemy.posY != Backdrop.bottomLane ? 8 : 2, enemy);
								break;
							}
							break;
						case 2:
						case 3:
							switch (enemy.randomChoice) {
							case 0:
								setDirection(4, enemy);
								break;
							case 1:
								setDirection(6, enemy);
								break;
							}
							break;
						}
						// moveDelay reads the action setDirection has just set, so the cooldown
						// follows the new move.
						enemy.cooldown = moveDelay(enemy) * 3;
					} else if (player.isVulnerable()) {
						// engageRange serves as the horizontal engagement distance. Inside it the
						// enemy lines up on the player's row; outside it approaches.
						if (Math.abs(enemy.distX) <= enemy.engageRange) {
							if (enemy.distY == 0) {
								setDirection(5, enemy);
								enemy.cooldown = moveDelay(enemy);
							} else if (0 < enemy.distY) {
								setDirection(2, enemy);
								// Lining up on the player's row uses a short cooldown of 3, so the
								// row check repeats soon.
								enemy.cooldown = 3;
							} else if (enemy.distY < 0) {
								setDirection(8, enemy);
								enemy.cooldown = 3;
							}
						} else {
							enemy.randomChoice = GameUtils.randomInt(2);
							// Out of range: half the time while the player is attacking, the enemy
							// stops walking; otherwise it walks (4 or 6) or starts action 17 (7 or
							// 9) toward the player with even odds.
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, enemy);
								enemy.cooldown = 6;
							} else if (0 < enemy.distX) {
								setDirection(enemy.randomChoice == 0 ? 7 : 4, enemy);
								enemy.cooldown = moveDelay(enemy);
							} else if (enemy.distX < 0) {
								setDirection(enemy.randomChoice == 0 ? 9 : 6, enemy);
								enemy.cooldown = moveDelay(enemy);
							}
						}
					} else {
						// While the player cannot be hit, the enemy keeps away: one in six picks
						// up, one in six down, and four in six walk away from the player, right
						// when it is already to the right.
						enemy.randomChoice = GameUtils.randomInt(6);
						if (0 < enemy.distX) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						} else if (enemy.distX < 0) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						}
					}
					break;

				case 4:
				case 5:
					if (enemy.blocked) {
						enemy.randomChoice = GameUtils.randomInt(2);
						switch (enemy.direction) {
						case 0:
						case 1:
							switch (enemy.randomChoice) {
							case 0:
								setDirection(enemy.posY != Backdrop.topLane ? 2 : 8, enemy);
								break;
							case 1:
								setDirection(enemy.posY != Backdrop.bottomLane ? 8 : 2, enemy);
								break;
							}
							break;
						case 2:
						case 3:
							switch (enemy.randomChoice) {
							case 0:
								setDirection(4, enemy);
								break;
							case 1:
								setDirection(6, enemy);
								break;
							}
							break;
						}
						enemy.cooldown = moveDelay(enemy) * 3;
					} else if (player.isVulnerable()) {
						if (Math.abs(enemy.distX) <= enemy.engageRange) {
							if (enemy.distY == 0) {
								setDirection(5, enemy);
								enemy.cooldown = moveDelay(enemy);
							} else if (0 < enemy.distY) {
								setDirection(2, enemy);
								enemy.cooldown = moveDelay(enemy);
							} else if (enemy.distY < 0) {
								setDirection(8, enemy);
								enemy.cooldown = 1;
							}
						} else {
							// type 5 picks the forward move twice as often
							enemy.randomChoice = GameUtils.randomInt(enemy.type == 5 ? 3 : 2);
							// Choice 0 walks and 1 starts action 17; choice 2 arises only for type
							// 5 and also starts action 17, so type 5 dashes two times in three and
							// type 4 one time in two.
							if (0 < enemy.distX) {
								switch (enemy.randomChoice) {
								case 0:
									setDirection(4, enemy);
									break;
								case 1:
									setDirection(7, enemy);
									break;
								case 2:
									if (enemy.type == 5) {
										setDirection(7, enemy);
									}
									break;
								}
								enemy.cooldown = moveDelay(enemy);
							} else if (enemy.distX < 0) {
								switch (enemy.randomChoice) {
								case 0:
									setDirection(6, enemy);
									break;
								case 1:
									setDirection(9, enemy);
									break;
								case 2:
									if (enemy.type == 5) {
										setDirection(9, enemy);
									}
									break;
								}
								enemy.cooldown = moveDelay(enemy);
							}
						}
					} else {
						enemy.randomChoice = GameUtils.randomInt(6);
						if (0 < enemy.distX) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						} else if (enemy.distX < 0) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						}
					}
					break;

				case 6:
					if (enemy.blocked) {
						enemy.randomChoice = GameUtils.randomInt(2);
						switch (enemy.direction) {
						case 0:
						case 1:
							switch (enemy.randomChoice) {
							case 0:
								setDirection(enemy.posY != Backdrop.topLane ? 2 : 8, enemy);
								break;
							case 1:
								setDirection(enemy.posY != Backdrop.bottomLane ? 8 : 2, enemy);
								break;
							}
							break;
						case 2:
						case 3:
							switch (enemy.randomChoice) {
							case 0:
								setDirection(4, enemy);
								break;
							case 1:
								setDirection(6, enemy);
								break;
							}
							break;
						}
						// Type 6 doubles the blocked cooldown instead of tripling it; its walk
						// delay of 30 gives 60 updates.
						enemy.cooldown = moveDelay(enemy) * 2;
					} else if (player.isVulnerable()) {
						if (Math.abs(enemy.distX) <= enemy.engageRange) {
							if (enemy.distY == 0) {
								setDirection(5, enemy);
								enemy.cooldown = moveDelay(enemy);
							} else if (0 < enemy.distY) {
								setDirection(2, enemy);
								enemy.cooldown = 3;
							} else if (enemy.distY < 0) {
								setDirection(8, enemy);
								enemy.cooldown = 3;
							}
						} else {
							enemy.randomChoice = GameUtils.randomInt(2);
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, enemy);
								enemy.cooldown = 6;
							} else if (0 < enemy.distX) {
								// Type 6 approaches by walking only (4 or 6), without action 17.
								setDirection(4, enemy);
								enemy.cooldown = moveDelay(enemy);
							} else if (enemy.distX < 0) {
								setDirection(6, enemy);
								enemy.cooldown = moveDelay(enemy);
							}
						}
					} else {
						enemy.randomChoice = GameUtils.randomInt(6);
						if (0 < enemy.distX) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						} else if (enemy.distX < 0) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						}
					}
					break;

				case 7:
					if (enemy.blocked) {
						enemy.randomChoice = GameUtils.randomInt(2);
						switch (enemy.direction) {
						case 0:
						case 1:
							// Type 7 blocked while moving sideways jumps instead: setDirection 1
							// or 3 starts action 12 with its current facing, and blocked is
							// cleared at once.
							setDirection(enemy.flipped ? 1 : 3, enemy);
							enemy.cooldown = moveDelay(enemy);
							enemy.blocked = false;
							break;
						case 2:
						case 3:
							switch (enemy.randomChoice) {
							case 0:
								setDirection(4, enemy);
								break;
							case 1:
								setDirection(6, enemy);
								break;
							}
							enemy.cooldown = moveDelay(enemy) * 3;
							break;
						}
					} else if (player.isVulnerable()) {
						// The engage distance is drawn again at each decision, 80 or 45 with even
						// odds; on the player's row within 45 it attacks, and farther away it
						// jumps toward the player.
						enemy.engageRange = GameUtils.randomInt(2) == 0 ? 80 : 45;
						if (Math.abs(enemy.distX) <= enemy.engageRange) {
							if (enemy.distY == 0) {
								setDirection(Math.abs(enemy.distX) <= 45 ? 5 : 0 < enemy.distX ? 1 : 3, enemy);
								enemy.cooldown = moveDelay(enemy);
							} else if (0 < enemy.distY) {
								setDirection(2, enemy);
								enemy.cooldown = 3;
							} else if (enemy.distY < 0) {
								setDirection(8, enemy);
								enemy.cooldown = 3;
							}
						} else {
							enemy.randomChoice = GameUtils.randomInt(2);
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, enemy);
								enemy.cooldown = 6;
							} else if (0 < enemy.distX) {
								setDirection(enemy.randomChoice == 0 ? 7 : 4, enemy);
								enemy.cooldown = moveDelay(enemy);
							} else if (enemy.distX < 0) {
								setDirection(enemy.randomChoice == 0 ? 9 : 6, enemy);
								enemy.cooldown = moveDelay(enemy);
							}
						}
					} else {
						enemy.randomChoice = GameUtils.randomInt(6);
						if (0 < enemy.distX) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						} else if (enemy.distX < 0) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						}
					}
					break;

				case 8:
					if (enemy.blocked) {
						enemy.randomChoice = GameUtils.randomInt(2);
						switch (enemy.direction) {
						case 0:
						case 1:
							switch (enemy.randomChoice) {
							case 0:
								setDirection(enemy.posY != Backdrop.topLane ? 2 : 8, enemy);
								break;
							case 1:
								setDirection(enemy.posY != Backdrop.bottomLane ? 8 : 2, enemy);
								break;
							}
							break;
						case 2:
						case 3:
							switch (enemy.randomChoice) {
							case 0:
								setDirection(4, enemy);
								break;
							case 1:
								setDirection(6, enemy);
								break;
							}
							break;
						}
						enemy.cooldown = moveDelay(enemy) * 3;
					} else if (player.isVulnerable()) {
						// Like type 7 with 90 or 45; beyond 45 on the player's row it turns to the
						// player and starts action 22 through setDirection 10.
						enemy.engageRange = GameUtils.randomInt(2) == 0 ? 90 : 45;
						if (Math.abs(enemy.distX) <= enemy.engageRange) {
							if (enemy.distY == 0) {
								if (Math.abs(enemy.distX) <= 45) {
									setDirection(5, enemy);
								} else {
									enemy.flipped = 0 < enemy.distX;
									setDirection(10, enemy);
								}
								enemy.cooldown = moveDelay(enemy);
							} else if (0 < enemy.distY) {
								setDirection(2, enemy);
								enemy.cooldown = 3;
							} else if (enemy.distY < 0) {
								setDirection(8, enemy);
								enemy.cooldown = 3;
							}
						} else {
							enemy.randomChoice = GameUtils.randomInt(2);
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, enemy);
								enemy.cooldown = 6;
							} else if (0 < enemy.distX) {
								setDirection(enemy.randomChoice == 0 ? 7 : 4, enemy);
								enemy.cooldown = moveDelay(enemy);
							} else if (enemy.distX < 0) {
								setDirection(enemy.randomChoice == 0 ? 9 : 6, enemy);
								enemy.cooldown = moveDelay(enemy);
							}
						}
					} else {
						enemy.randomChoice = GameUtils.randomInt(6);
						if (0 < enemy.distX) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						} else if (enemy.distX < 0) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						}
					}
					break;

				case 9:
					if (enemy.blocked) {
						enemy.randomChoice = GameUtils.randomInt(2);
						switch (enemy.direction) {
						case 0:
						case 1:
							setDirection(enemy.flipped ? 1 : 3, enemy);
							enemy.cooldown = moveDelay(enemy);
							enemy.blocked = false;
							break;
						case 2:
						case 3:
							switch (enemy.randomChoice) {
							case 0:
								setDirection(4, enemy);
								break;
							case 1:
								setDirection(6, enemy);
								break;
							}
							enemy.cooldown = moveDelay(enemy) * 3;
							break;
						}
					} else if (player.isVulnerable()) {
						// Type 9's reach depends on difficulty: 95 or 45 at difficulty 4, 120 or
						// 45 otherwise.
						switch (difficulty) {
						case 4:
							enemy.engageRange = GameUtils.randomInt(2) == 0 ? 95 : 45;
							break;
						default:
							enemy.engageRange = GameUtils.randomInt(2) == 0 ? 120 : 45;
							break;
						}
						if (Math.abs(enemy.distX) <= enemy.engageRange) {
							if (enemy.distY == 0) {
								if (Math.abs(enemy.distX) <= 45) {
									// Close on the row: even odds of starting its chain (5) or
									// action 35 through setDirection 12.
									enemy.randomChoice = GameUtils.randomInt(2);
									switch (enemy.randomChoice) {
									case 0:
										setDirection(5, enemy);
										break;
									case 1:
										setDirection(12, enemy);
										break;
									}
								} else if (player.action == 12
										&& Math.abs(player.posY - enemy.posY) <= 6) {
									setDirection(12, enemy);
									enemy.cooldown = moveDelay(enemy);
								} else {
									// At difficulty 4 the mid-range move is a jump toward the
									// player; otherwise beyond 95 it charges with action 22, and
									// within 95 it picks a jump or a charge with even odds.
									switch (difficulty) {
									case 4:
										setDirection(0 < enemy.distX ? 1 : 3, enemy);
										break;
									default:
										if (95 < Math.abs(enemy.distX)) {
											enemy.flipped = 0 < enemy.distX;
											setDirection(10, enemy);
										} else {
											enemy.randomChoice = GameUtils.randomInt(2);
											switch (enemy.randomChoice) {
											case 0:
												setDirection(0 < enemy.distX ? 1 : 3, enemy);
												break;
											case 1:
												enemy.flipped = 0 < enemy.distX;
												setDirection(10, enemy);
												break;
											}
										}
										break;
									}
								}
								enemy.cooldown = moveDelay(enemy);
							} else if (0 < enemy.distY) {
								setDirection(2, enemy);
								enemy.cooldown = 3;
							} else if (enemy.distY < 0) {
								setDirection(8, enemy);
								enemy.cooldown = 3;
							}
						} else if (player.action == 12 && Math.abs(enemy.distX) <= 70
								&& Math.abs(player.posY - enemy.posY) <= 6) {
							setDirection(12, enemy);
							enemy.cooldown = moveDelay(enemy);
						} else if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
							setDirection(0, enemy);
							enemy.cooldown = 6;
						} else {
							enemy.randomChoice = GameUtils.randomInt(2);
							if (0 < enemy.distX) {
								setDirection(enemy.randomChoice == 0 ? 7 : 4, enemy);
								enemy.cooldown = moveDelay(enemy);
							} else if (enemy.distX < 0) {
								setDirection(enemy.randomChoice == 0 ? 9 : 6, enemy);
								enemy.cooldown = moveDelay(enemy);
							}
						}
					} else {
						enemy.randomChoice = GameUtils.randomInt(6);
						if (0 < enemy.distX) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						} else if (enemy.distX < 0) {
							int dir;
							switch (enemy.randomChoice) {
							case 0:
								dir = enemy.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = enemy.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, enemy);
							enemy.cooldown = moveDelay(enemy);
						}
					}
					break;

				default:
					break;
				}
				break;

			// aiMode 2 does nothing until action returns to 0. Until then cooldown stays at or below
			// zero, so this check repeats every update.
			case 2:
				if (enemy.action == 0) {
					if (GameUtils.randomInt(2) == 0) {
						// The row code comes from comparing the player's posY with
						// Backdrop.laneY[3].
						setDirection(Backdrop.laneY[3] < player.posY ? 2 : 8, enemy);
						enemy.cooldown = moveDelay(enemy) * 3;
					} else {
						setDirection(player.posX < enemy.posX ? 9 : 7, enemy);
						enemy.cooldown = moveDelay(enemy) * 2;
					}
					enemy.aiMode = 1;
				}
				break;

			default:
				break;
			}
		}

		switch (enemy.action) {
		case 0:
			// Idle only sets the animation row: types 3, 4 and 5 have their own rows 9, 30 and 31,
			// others row 0.
			switch (enemy.type) {
			case 3:
				enemy.animIndex = 9;
				return;
			case 4:
				enemy.animIndex = 30;
				return;
			case 5:
				enemy.animIndex = 31;
				return;
			default:
				enemy.animIndex = 0;
				return;
			}

		case 2:
			switch (enemy.type) {
			case 6:
				// blocked when another unit or object is close in front
				enemy.blocked = false;
				// Only active, non-invulnerable enemies other than enemy count as obstacles, tested with
				// radius 45 for type 6. PlayerStates in obstacles and hazards use radius 40, and
				// the first match ends the scan. An invulnerable enemy skips every scan and is never
				// blocked.
				if (!enemy.isInvulnerable()) {
					for (int k = enemies.length; --k >= 0;) {
						if (enemies[k].active && enemies[k] != enemy && !enemies[k].isInvulnerable()
								&& GameUtils.canHitSprite(45, enemy, enemies[k])) {
							enemy.blocked = true;
							break;
						}
					}
					if (!enemy.blocked) {
						for (int k = obstacles.length; --k >= 0;) {
							if (GameUtils.canHitTarget(40, enemy, obstacles[k])) {
								enemy.blocked = true;
								break;
							}
						}
					}
					if (!enemy.blocked) {
						for (int k = hazards.length; --k >= 0;) {
							if (GameUtils.canHitTarget(40, enemy, hazards[k])) {
								enemy.blocked = true;
								break;
							}
						}
					}
				}
				if (enemy.blocked) {
					enemy.setAction((byte) 0);
					return;
				}
				// Type 6 walk cycle: moves of 11, 3, 0, 11, 8 and 0 pixels, held 5, 5, 2, 5, 5 and
				// 2 updates, so 33 pixels every 24 updates sideways; vertical moves use setAnim's
				// fixed 6 instead.
				switch (enemy.stepFrame) {
				case 0:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 5;
						setAnim(enemy, 11);
						enemy.phase = 5;
						enemy.stepFrame = 1;
					}
					return;
				case 1:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 6;
						setAnim(enemy, 3);
						enemy.stepFrame = 2;
						enemy.phase = 5;
					}
					return;
				case 2:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 7;
						enemy.phase = 2;
						enemy.stepFrame = 3;
					}
					return;
				case 3:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 2;
						setAnim(enemy, 11);
						enemy.phase = 5;
						enemy.stepFrame = 4;
					}
					return;
				case 4:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 3;
						setAnim(enemy, 8);
						enemy.phase = 5;
						enemy.stepFrame = 5;
					}
					return;
				case 5:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 4;
						enemy.phase = 2;
						enemy.stepFrame = 0;
					}
					return;
				default:
					return;
				}

			// Type 9 checks only obstacles (radius 26) and hazards (35), so other enemies never
			// block it.
			case 9:
				enemy.blocked = false;
				if (!enemy.isInvulnerable()) {
					if (!enemy.blocked) {
						for (int k = obstacles.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, enemy, obstacles[k])) {
								enemy.blocked = true;
								break;
							}
						}
					}
					if (!enemy.blocked) {
						for (int k = hazards.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, enemy, hazards[k])) {
								enemy.blocked = true;
								break;
							}
						}
					}
				}
				if (enemy.blocked) {
					enemy.setAction((byte) 0);
					return;
				}
				// Type 9 walk: 6 pixels every 4 updates, cycling animation rows 1, 2, 3, 2.
				switch (enemy.stepFrame) {
				case 0:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 1;
						setAnim(enemy, 6);
						enemy.phase = 4;
						enemy.stepFrame = 1;
					}
					return;
				case 1:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 2;
						setAnim(enemy, 6);
						enemy.phase = 4;
						enemy.stepFrame = 2;
					}
					return;
				case 2:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 3;
						setAnim(enemy, 6);
						enemy.phase = 4;
						enemy.stepFrame = 3;
					}
					return;
				case 3:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 2;
						setAnim(enemy, 6);
						enemy.phase = 4;
						enemy.stepFrame = 0;
					}
					return;
				default:
					return;
				}

			default:
				enemy.blocked = false;
				if (!enemy.isInvulnerable()) {
					// This scan stops before index 0, so the enemy in slot 0 is not tested here;
					// the obstacle and hazard radii are 26 and 35, as for type 9.
					for (int k = enemies.length; --k >= 1;) {
						if (enemies[k].active && enemies[k] != enemy && !enemies[k].isInvulnerable()
								&& GameUtils.canHitSprite(40, enemy, enemies[k])) {
							enemy.blocked = true;
							break;
						}
					}
					if (!enemy.blocked) {
						for (int k = obstacles.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, enemy, obstacles[k])) {
								enemy.blocked = true;
								break;
							}
						}
					}
					if (!enemy.blocked) {
						for (int k = hazards.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, enemy, hazards[k])) {
								enemy.blocked = true;
								break;
							}
						}
					}
				}
				if (enemy.blocked) {
					enemy.setAction((byte) 0);
					return;
				}
				// Default walk: 6 pixels on steps 0 and 2, each after 3 updates, so 12 pixels
				// every 9 updates; types 3, 4 and 5 use their own animation rows.
				switch (enemy.stepFrame) {
				case 0:
					if (--enemy.phase <= 0) {
						switch (enemy.type) {
						case 3:
							enemy.animIndex = 10;
							break;
						case 4:
							enemy.animIndex = 24;
							break;
						case 5:
							enemy.animIndex = 27;
							break;
						default:
							enemy.animIndex = 1;
							break;
						}
						setAnim(enemy, 6);
						enemy.stepFrame = 1;
						enemy.phase = 3;
					}
					return;
				case 1:
					if (--enemy.phase <= 0) {
						switch (enemy.type) {
						case 3:
							enemy.animIndex = 11;
							break;
						case 4:
							enemy.animIndex = 25;
							break;
						case 5:
							enemy.animIndex = 28;
							break;
						default:
							enemy.animIndex = 2;
							break;
						}
						enemy.stepFrame = 2;
						enemy.phase = 3;
					}
					return;
				case 2:
					if (--enemy.phase <= 0) {
						switch (enemy.type) {
						case 3:
							enemy.animIndex = 12;
							break;
						case 4:
							enemy.animIndex = 26;
							break;
						case 5:
							enemy.animIndex = 29;
							break;
						default:
							enemy.animIndex = 3;
							break;
						}
						setAnim(enemy, 6);
						enemy.stepFrame = 0;
						enemy.phase = 3;
					}
					return;
				default:
					return;
				}
			}

		case 4:
			// The hit box reaches 50 pixels ahead and 11 behind: at posX 100 facing right it spans
			// 89 to 150.
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 5;
				enemy.stepFrame = 1;
				enemy.phase = 2;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 6;
					enemy.stepFrame = 2;
					enemy.phase = 4;
					// hit box in front of the attacker
					if (enemy.flipped) {
						enemy.hitLeft = enemy.posX - 50;
						enemy.hitRight = enemy.posX + 11;
					} else {
						enemy.hitLeft = enemy.posX - 11;
						enemy.hitRight = enemy.posX + 50;
					}
					// When the player cannot be hit, the chain counters are left as they are and
					// the swing only plays out.
					if (player.isVulnerable()) {
						// A hit needs the player at offsetY 0, within 6 rows, and with posX inside
						// the box.
						if (player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
								&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
							// Hits chain while comboTimer is above zero. A hit sets comboTimer to 20 and the
							// top of each update takes one off, so the next hit chains only if it
							// lands within 19 updates. For example, hits 10 updates apart give
							// comboCount 1, 2, 3, while a gap of 20 restarts at 1.
							enemy.comboCount = 0 < enemy.comboTimer ? enemy.comboCount + 1 : 1;
							enemy.comboTimer = 20;
							// The player is turned to face the enemy, and lower down pushed 2
							// pixels away.
							player.flipped = !enemy.flipped;
							player.setState((byte) 14);
							player.takeDamage(1);
							player.currentTarget = enemy;
							if (enemy.flipped) {
								addVisualEffect((byte) 6, enemy.posX - 34, enemy.posY, -23);
							} else {
								addVisualEffect((byte) 6, enemy.posX + 34, enemy.posY, -23);
							}
							if (enemy.flipped) {
								player.posX -= 2;
								return;
							}
							player.posX += 2;
							return;
						}
						// A miss against a vulnerable player breaks the chain.
						enemy.comboCount = 0;
						enemy.comboTimer = 0;
						return;
					}
				}
				break;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 5:
			// Stronger strike: a 14-pixel lunge before the same 50-pixel box, 2 damage and player
			// action 15; setDirection picks it for type 2 when comboCount is 2.
			switch (enemy.stepFrame) {
			case 0:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 1;
					enemy.stepFrame = 1;
					enemy.phase = 3;
					return;
				}
				break;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 7;
					enemy.posX = enemy.flipped ? enemy.posX - 14 : enemy.posX + 14;
					enemy.stepFrame = 2;
					enemy.phase = 2;
					if (enemy.flipped) {
						enemy.hitLeft = enemy.posX - 50;
						enemy.hitRight = enemy.posX + 11;
					} else {
						enemy.hitLeft = enemy.posX - 11;
						enemy.hitRight = enemy.posX + 50;
					}
					if (player.isVulnerable() && player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
							&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(2);
						player.currentTarget = enemy;
						player.flipped = !enemy.flipped;
						if (enemy.flipped) {
							addVisualEffect((byte) 7, enemy.posX - 34, enemy.posY, -27);
						} else {
							addVisualEffect((byte) 7, enemy.posX + 34, enemy.posY, -27);
						}
					}
					// comboCount and comboTimer are cleared hit or miss, so this strike always ends a
					// chain.
					enemy.comboCount = 0;
					enemy.comboTimer = 0;
					return;
				}
				break;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 8;
					enemy.posX = enemy.flipped ? enemy.posX - 2 : enemy.posX + 2;
					enemy.stepFrame = 3;
					enemy.phase = 6;
					return;
				}
				break;
			case 3:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 6:
			// Actions 6, 7 and 8 form the chain of types 7 and 8; setDirection picks them for
			// comboCount 0, 1 and 2. A hit with 6 sets comboCount 1, a chained hit with 7 sets 2,
			// and 8 ends the chain with 3 damage.
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 5;
				enemy.phase = 3;
				enemy.stepFrame = 1;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 6;
					enemy.stepFrame = 2;
					if (enemy.flipped) {
						enemy.hitLeft = enemy.posX - 50;
						enemy.hitRight = enemy.posX + 11;
					} else {
						enemy.hitLeft = enemy.posX - 11;
						enemy.hitRight = enemy.posX + 50;
					}
					if (player.isVulnerable()) {
						if (player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
								&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
							enemy.comboCount = 1;
							enemy.comboTimer = 20;
							player.flipped = !enemy.flipped;
							player.setState((byte) 14);
							player.takeDamage(2);
							player.currentTarget = enemy;
							if (enemy.flipped) {
								addVisualEffect((byte) 6, enemy.posX - 36, enemy.posY, -19);
							} else {
								addVisualEffect((byte) 6, enemy.posX + 36, enemy.posY, -19);
							}
							if (enemy.flipped) {
								player.posX -= 2;
								return;
							}
							player.posX += 2;
							return;
						}
						enemy.comboCount = 0;
						enemy.comboTimer = 0;
						return;
					}
				}
				break;
			case 2:
				enemy.animIndex = 7;
				enemy.posX = enemy.flipped ? enemy.posX - 2 : enemy.posX + 2;
				enemy.phase = 5;
				enemy.stepFrame = 3;
				return;
			case 3:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 7:
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 8;
				enemy.phase = 3;
				enemy.stepFrame = 1;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 9;
					enemy.stepFrame = 2;
					if (enemy.flipped) {
						enemy.hitLeft = enemy.posX - 50;
						enemy.hitRight = enemy.posX + 11;
					} else {
						enemy.hitLeft = enemy.posX - 11;
						enemy.hitRight = enemy.posX + 50;
					}
					if (player.isVulnerable()) {
						if (player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
								&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
							enemy.comboCount = 0 < enemy.comboTimer ? 2 : 1;
							enemy.comboTimer = 20;
							player.flipped = !enemy.flipped;
							player.setState((byte) 14);
							player.takeDamage(2);
							player.currentTarget = enemy;
							if (enemy.flipped) {
								addVisualEffect((byte) 6, enemy.posX - 35, enemy.posY, -28);
							} else {
								addVisualEffect((byte) 6, enemy.posX + 35, enemy.posY, -28);
							}
							if (enemy.flipped) {
								player.posX -= 2;
								return;
							}
							player.posX += 2;
							return;
						}
						enemy.comboCount = 0;
						enemy.comboTimer = 0;
						return;
					}
				}
				break;
			case 2:
				enemy.animIndex = 10;
				enemy.posX = enemy.flipped ? enemy.posX - 2 : enemy.posX + 2;
				enemy.phase = 5;
				enemy.stepFrame = 3;
				return;
			case 3:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 8:
			switch (enemy.stepFrame) {
			case 0:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 11;
					enemy.phase = 5;
					enemy.stepFrame = 1;
					return;
				}
				break;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 12;
					enemy.posX = enemy.flipped ? enemy.posX - 10 : enemy.posX + 10;
					enemy.phase = 10;
					enemy.stepFrame = 2;
					if (enemy.flipped) {
						enemy.hitLeft = enemy.posX - 50;
						enemy.hitRight = enemy.posX + 11;
					} else {
						enemy.hitLeft = enemy.posX - 11;
						enemy.hitRight = enemy.posX + 50;
					}
					if (player.isVulnerable() && player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
							&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(3);
						player.currentTarget = enemy;
						player.flipped = !enemy.flipped;
						if (enemy.flipped) {
							addVisualEffect((byte) 7, enemy.posX - 35, enemy.posY, -19);
						} else {
							addVisualEffect((byte) 7, enemy.posX + 35, enemy.posY, -19);
						}
					}
					enemy.comboCount = 0;
					enemy.comboTimer = 0;
					return;
				}
				break;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 9:
			// Actions 9, 10 and 11 form type 9's chain with damage 1, 3 and 5; their first steps
			// do not wait on phase, and 11 knocks the player into action 15.
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 8;
				enemy.posX = enemy.flipped ? enemy.posX - 2 : enemy.posX + 2;
				enemy.stepFrame = 1;
				return;
			case 1:
				enemy.animIndex = 9;
				enemy.phase = 4;
				enemy.stepFrame = 2;
				if (enemy.flipped) {
					enemy.hitLeft = enemy.posX - 45;
					enemy.hitRight = enemy.posX + 11;
				} else {
					enemy.hitLeft = enemy.posX - 11;
					enemy.hitRight = enemy.posX + 45;
				}
				if (player.isVulnerable()) {
					if (player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
							&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
						enemy.comboCount = 1;
						enemy.comboTimer = 20;
						player.flipped = !enemy.flipped;
						player.setState((byte) 14);
						player.takeDamage(1);
						player.currentTarget = enemy;
						if (enemy.flipped) {
							addVisualEffect((byte) 6, enemy.posX - 28, enemy.posY, -23);
						} else {
							addVisualEffect((byte) 6, enemy.posX + 28, enemy.posY, -23);
						}
						if (enemy.flipped) {
							player.posX -= 2;
							return;
						}
						player.posX += 2;
						return;
					}
					enemy.comboCount = 0;
					enemy.comboTimer = 0;
					return;
				}
				break;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 8;
					enemy.stepFrame = 3;
					return;
				}
				break;
			case 3:
				enemy.setAction((byte) 0);
				break;
			default:
				break;
			}
			return;

		case 10:
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 8;
				enemy.stepFrame = 1;
				return;
			case 1:
				enemy.animIndex = 10;
				enemy.posX = enemy.flipped ? enemy.posX - 2 : enemy.posX + 2;
				enemy.phase = 4;
				enemy.stepFrame = 2;
				if (enemy.flipped) {
					enemy.hitLeft = enemy.posX - 50;
					enemy.hitRight = enemy.posX + 11;
				} else {
					enemy.hitLeft = enemy.posX - 11;
					enemy.hitRight = enemy.posX + 50;
				}
				if (player.isVulnerable()) {
					if (player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
							&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
						enemy.comboCount = 0 < enemy.comboTimer ? 2 : 1;
						enemy.comboTimer = 20;
						player.flipped = !enemy.flipped;
						player.setState((byte) 14);
						player.takeDamage(3);
						player.currentTarget = enemy;
						if (enemy.flipped) {
							addVisualEffect((byte) 6, enemy.posX - 31, enemy.posY, -34);
						} else {
							addVisualEffect((byte) 6, enemy.posX + 31, enemy.posY, -34);
						}
						if (enemy.flipped) {
							player.posX -= 2;
							return;
						}
						player.posX += 2;
						return;
					}
					enemy.comboCount = 0;
					enemy.comboTimer = 0;
					return;
				}
				break;
			case 2:
				enemy.animIndex = 8;
				enemy.stepFrame = 3;
				return;
			case 3:
				enemy.setAction((byte) 0);
				break;
			default:
				break;
			}
			return;

		case 11:
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 11;
				enemy.stepFrame = 1;
				return;
			case 1:
				enemy.animIndex = 12;
				enemy.posX = enemy.flipped ? enemy.posX - 10 : enemy.posX + 10;
				enemy.phase = 6;
				enemy.stepFrame = 2;
				if (enemy.flipped) {
					enemy.hitLeft = enemy.posX - 50;
					enemy.hitRight = enemy.posX + 11;
				} else {
					enemy.hitLeft = enemy.posX - 11;
					enemy.hitRight = enemy.posX + 50;
				}
				if (player.isVulnerable() && player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
						&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
					player.setState((byte) 15);
					player.takeDamage(5);
					player.currentTarget = enemy;
					player.flipped = !enemy.flipped;
					if (enemy.flipped) {
						addVisualEffect((byte) 7, enemy.posX - 34, enemy.posY, -37);
					} else {
						addVisualEffect((byte) 7, enemy.posX + 34, enemy.posY, -37);
					}
				}
				enemy.comboCount = 0;
				enemy.comboTimer = 0;
				return;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 14;
					enemy.phase = 2;
					enemy.stepFrame = 3;
					return;
				}
				break;
			case 3:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 12:
			switch (enemy.type) {
			// Type 7 jump: offsetY runs 0, -10, -35, -60, -50, -25, 0 and posX moves 8 + 10 + 10 + 12
			// + 25 + 10 = 75 along its facing.
			case 7:
				switch (enemy.stepFrame) {
				case 0:
					enemy.animIndex = 4;
					enemy.phase = 3;
					enemy.stepFrame = 1;
					break;
				case 1:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 13;
						enemy.posX = enemy.flipped ? enemy.posX - 8 : enemy.posX + 8;
						enemy.offsetY -= 10;
						enemy.phase = 1;
						enemy.stepFrame = 2;
					}
					break;
				case 2:
					if (--enemy.phase <= 0) {
						enemy.posX = enemy.flipped ? enemy.posX - 10 : enemy.posX + 10;
						enemy.offsetY -= 25;
						enemy.phase = 1;
						enemy.stepFrame = 3;
					}
					break;
				case 3:
					if (--enemy.phase <= 0) {
						enemy.posX = enemy.flipped ? enemy.posX - 10 : enemy.posX + 10;
						enemy.offsetY -= 25;
						enemy.phase = 2;
						enemy.stepFrame = 4;
					}
					break;
				case 4:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 14;
						enemy.posX = enemy.flipped ? enemy.posX - 12 : enemy.posX + 12;
						enemy.offsetY += 10;
						enemy.phase = 1;
						enemy.stepFrame = 5;
						if (enemy.flipped) {
							enemy.hitLeft = enemy.posX - 40;
							enemy.hitRight = enemy.posX + 11;
						} else {
							enemy.hitLeft = enemy.posX - 11;
							enemy.hitRight = enemy.posX + 40;
						}
						if (player.isVulnerable()) {
							// There are two hit tests on the way down. This one accepts a player
							// offsetY up to 30, the next frame's up to 10. A hit pushes the player
							// 10; a miss clears the chain.
							if (player.offsetY <= 30 && Math.abs(enemy.posY - player.posY) <= 6
									&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
								player.flipped = !enemy.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = enemy;
								player.posX = enemy.flipped ? player.posX - 10 : player.posX + 10;
								if (enemy.flipped) {
									addVisualEffect((byte) 6, enemy.posX - 26, enemy.posY, -4);
								} else {
									addVisualEffect((byte) 6, enemy.posX + 26, enemy.posY, -4);
								}
							} else {
								enemy.comboCount = 0;
								enemy.comboTimer = 0;
							}
						}
					}
					break;
				case 5:
					if (--enemy.phase <= 0) {
						enemy.posX = enemy.flipped ? enemy.posX - 25 : enemy.posX + 25;
						enemy.offsetY += 25;
						enemy.phase = 1;
						enemy.stepFrame = 6;
						if (enemy.flipped) {
							enemy.hitLeft = enemy.posX - 40;
							enemy.hitRight = enemy.posX + 11;
						} else {
							enemy.hitLeft = enemy.posX - 11;
							enemy.hitRight = enemy.posX + 40;
						}
						if (player.isVulnerable()) {
							if (player.offsetY <= 10 && Math.abs(enemy.posY - player.posY) <= 6
									&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
								player.flipped = !enemy.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = enemy;
								player.posX = enemy.flipped ? player.posX - 10 : player.posX + 10;
								if (enemy.flipped) {
									addVisualEffect((byte) 6, enemy.posX - 26, enemy.posY, -4);
								} else {
									addVisualEffect((byte) 6, enemy.posX + 26, enemy.posY, -4);
								}
							} else {
								enemy.comboCount = 0;
								enemy.comboTimer = 0;
							}
						}
					}
					break;
				case 6:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 4;
						enemy.posX = enemy.flipped ? enemy.posX - 10 : enemy.posX + 10;
						enemy.offsetY += 25;
						enemy.phase = 1;
						enemy.stepFrame = 7;
					}
					break;
				case 7:
					if (--enemy.phase <= 0) {
						enemy.offsetY = 0;
						enemy.setAction((byte) 0);
					}
					break;
				default:
					break;
				}
				break;

			// Type 9 jump: offsetY runs 0, -12, -37, -69, -57, -32, 0 and posX moves 8 + 10 + 10 + 12
			// + 25 + 10 = 75. Frames 2, 3, 6 and 7 do not wait on phase.
			case 9:
				switch (enemy.stepFrame) {
				case 0:
					enemy.animIndex = 19;
					enemy.phase = 3;
					enemy.stepFrame = 1;
					break;
				case 1:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 18;
						enemy.posX = enemy.flipped ? enemy.posX - 8 : enemy.posX + 8;
						enemy.offsetY -= 12;
						enemy.stepFrame = 2;
					}
					break;
				case 2:
					enemy.posX = enemy.flipped ? enemy.posX - 10 : enemy.posX + 10;
					enemy.offsetY -= 25;
					enemy.stepFrame = 3;
					break;
				case 3:
					enemy.animIndex = 17;
					enemy.posX = enemy.flipped ? enemy.posX - 10 : enemy.posX + 10;
					enemy.offsetY -= 32;
					enemy.phase = 2;
					enemy.stepFrame = 4;
					break;
				case 4:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 20;
						enemy.posX = enemy.flipped ? enemy.posX - 12 : enemy.posX + 12;
						enemy.offsetY += 12;
						enemy.phase = 1;
						enemy.stepFrame = 5;
						if (enemy.flipped) {
							enemy.hitLeft = enemy.posX - 40;
							enemy.hitRight = enemy.posX + 11;
						} else {
							enemy.hitLeft = enemy.posX - 11;
							enemy.hitRight = enemy.posX + 40;
						}
						if (player.isVulnerable()) {
							if (player.offsetY <= 30 && Math.abs(enemy.posY - player.posY) <= 6
									&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
								player.flipped = !enemy.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = enemy;
								player.posX = enemy.flipped ? player.posX - 10 : player.posX + 10;
								if (enemy.flipped) {
									addVisualEffect((byte) 6, enemy.posX - 22, enemy.posY, 3);
								} else {
									addVisualEffect((byte) 6, enemy.posX + 22, enemy.posY, 3);
								}
							} else {
								enemy.comboCount = 0;
								enemy.comboTimer = 0;
							}
						}
					}
					break;
				case 5:
					if (--enemy.phase <= 0) {
						enemy.posX = enemy.flipped ? enemy.posX - 25 : enemy.posX + 25;
						enemy.offsetY += 25;
						enemy.stepFrame = 6;
						if (enemy.flipped) {
							enemy.hitLeft = enemy.posX - 40;
							enemy.hitRight = enemy.posX + 11;
						} else {
							enemy.hitLeft = enemy.posX - 11;
							enemy.hitRight = enemy.posX + 40;
						}
						if (player.isVulnerable()) {
							if (player.offsetY <= 10 && Math.abs(enemy.posY - player.posY) <= 6
									&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
								player.flipped = !enemy.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = enemy;
								player.posX = enemy.flipped ? player.posX - 10 : player.posX + 10;
								if (enemy.flipped) {
									addVisualEffect((byte) 6, enemy.posX - 22, enemy.posY, 3);
								} else {
									addVisualEffect((byte) 6, enemy.posX + 22, enemy.posY, 3);
								}
							} else {
								enemy.comboCount = 0;
								enemy.comboTimer = 0;
							}
						}
					}
					break;
				case 6:
					enemy.animIndex = 19;
					enemy.posX = enemy.flipped ? enemy.posX - 10 : enemy.posX + 10;
					enemy.offsetY += 32;
					enemy.stepFrame = 7;
					break;
				case 7:
					enemy.offsetY = 0;
					enemy.setAction((byte) 0);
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
			// 0..9. That is 10 updates and 5 x 10 = 50 of travel, with effects spawned on frames 1
			// and 5.
			enemy.posX = enemy.flipped ? enemy.posX - 5 : enemy.posX + 5;
			if (enemy.flipped) {
				enemy.hitLeft = enemy.posX - 45;
				enemy.hitRight = enemy.posX + 11;
			} else {
				enemy.hitLeft = enemy.posX - 11;
				enemy.hitRight = enemy.posX + 45;
			}
			if (player.isVulnerable() && player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
					&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
				player.setState((byte) 15);
				player.takeDamage(5);
				player.currentTarget = enemy;
				player.flipped = !enemy.flipped;
				player.posX = enemy.flipped ? player.posX - 20 : player.posX + 20;
				if (enemy.flipped) {
					addVisualEffect((byte) 7, enemy.posX - 30, enemy.posY, -26);
				} else {
					addVisualEffect((byte) 7, enemy.posX + 30, enemy.posY, -26);
				}
			}
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 11;
				enemy.stepFrame++;
				return;
			case 1:
				if (enemy.flipped) {
					addVisualEffect((byte) 8, enemy.posX, enemy.posY, -6);
				} else {
					addVisualEffect((byte) 9, enemy.posX, enemy.posY, -6);
				}
				enemy.animIndex = 13;
				enemy.stepFrame++;
				return;
			case 5:
				if (enemy.flipped) {
					addVisualEffect((byte) 8, enemy.posX, enemy.posY, -6);
				} else {
					addVisualEffect((byte) 9, enemy.posX, enemy.posY, -6);
				}
				enemy.stepFrame++;
				return;
			case 8:
				enemy.animIndex = 14;
				enemy.stepFrame++;
				return;
			case 9:
				enemy.setAction((byte) 0);
				return;
			default:
				enemy.stepFrame++;
				return;
			}

		case 14:
			// Hit reaction: the enemy faces opposite to player.flipped, then holds 6 updates for
			// types 3 to 5, 2 for types 7 and 8, 0 for type 9 and 8 for the rest, before idle with
			// aiMode 1.
			switch (enemy.stepFrame) {
			case 0:
				enemy.flipped = !player.flipped;
				switch (enemy.type) {
				case 3:
					enemy.animIndex = 21;
					break;
				case 7:
				case 8:
					enemy.animIndex = 18;
					break;
				case 9:
					enemy.animIndex = 15;
					break;
				default:
					enemy.animIndex = 19;
					enemy.comboCount = 0;
					enemy.comboTimer = 0;
					break;
				}
				enemy.phase = 2;
				enemy.stepFrame = 1;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					switch (enemy.type) {
					case 3:
						enemy.animIndex = 9;
						enemy.phase = 6;
						break;
					case 4:
						enemy.animIndex = 26;
						enemy.phase = 6;
						break;
					case 5:
						enemy.animIndex = 27;
						enemy.phase = 6;
						break;
					case 7:
					case 8:
						enemy.animIndex = 0;
						enemy.phase = 2;
						break;
					case 9:
						enemy.animIndex = 0;
						enemy.phase = 0;
						break;
					default:
						enemy.animIndex = 0;
						enemy.phase = 8;
						break;
					}
					enemy.stepFrame = 2;
					return;
				}
				break;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
					enemy.aiMode = 1;
				}
				break;
			default:
				break;
			}
			return;

		case 15:
			enemy.hitLeft = enemy.posX - 25;
			enemy.hitRight = enemy.posX + 25;
			// no knock-back near the edges of the scrolling area
			enemy.blocked = !(enemy.posX - 25 >= Backdrop.minOffset && Backdrop.maxOffset - 25 >= enemy.posX);
			switch (enemy.stepFrame) {
			case 0:
				switch (enemy.type) {
				case 3:
					enemy.animIndex = 23;
					break;
				case 6:
					enemy.animIndex = 10;
					break;
				case 7:
				case 8:
					enemy.animIndex = 19;
					break;
				case 9:
					enemy.animIndex = 16;
					break;
				default:
					enemy.animIndex = 20;
					break;
				}
				if (!enemy.blocked) {
					// Pushed against its facing by 6 + 40 + 19 + 8 + 6 = 79 in all when no edge is
					// met. offsetY meanwhile runs -29, -17, 0, -5, 0.
					enemy.posX = enemy.flipped ? enemy.posX + 6 : enemy.posX - 6;
				}
				enemy.offsetY -= 29;
				enemy.phase = 2;
				enemy.stepFrame = 1;
				enemy.comboCount = 0;
				enemy.comboTimer = 0;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					if (!enemy.blocked) {
						enemy.posX = enemy.flipped ? enemy.posX + 40 : enemy.posX - 40;
					}
					enemy.offsetY += 12;
					enemy.phase = 2;
					enemy.stepFrame = 2;
				}
				return;
			case 2:
				if (--enemy.phase <= 0) {
					if (!enemy.blocked) {
						enemy.posX = enemy.flipped ? enemy.posX + 19 : enemy.posX - 19;
					}
					enemy.offsetY = 0;
					enemy.phase = 2;
					enemy.stepFrame = 3;
					if (enemy.flipped) {
						addVisualEffect((byte) 9, enemy.posX, enemy.posY, -6);
						return;
					}
					addVisualEffect((byte) 8, enemy.posX, enemy.posY, -6);
				}
				return;
			case 3:
				if (--enemy.phase <= 0) {
					if (!enemy.blocked) {
						enemy.posX = enemy.flipped ? enemy.posX + 8 : enemy.posX - 8;
					}
					enemy.offsetY -= 5;
					enemy.phase = 1;
					enemy.stepFrame = 4;
				}
				return;
			case 4:
				if (--enemy.phase <= 0) {
					// A dead enemy skips the lying phase and goes to action 26. Type 9 instead
					// stays on this frame every update for as long as dead stays set.
					if (enemy.dead) {
						if (enemy.type != 9) {
							enemy.setAction((byte) 26);
						}
						return;
					}
					if (enemy.flipped) {
						addVisualEffect((byte) 5, enemy.posX + 20, enemy.posY, -25);
					} else {
						addVisualEffect((byte) 5, enemy.posX - 20, enemy.posY, -25);
					}
					if (!enemy.blocked) {
						enemy.posX = enemy.flipped ? enemy.posX + 6 : enemy.posX - 6;
					}
					enemy.offsetY = 0;
					enemy.phase = 35;
					enemy.stepFrame = 5;
				}
				return;
			case 5:
				if (--enemy.phase <= 0) {
					// On getting up the enemy is invulnerable for 16 updates and hands control to
					// aiMode 1.
					enemy.invulnerable = true;
					enemy.invulnerableTicks = 16;
					switch (enemy.type) {
					case 9:
						enemy.aiMode = 1;
						enemy.setAction((byte) 35);
						break;
					default:
						enemy.aiMode = 1;
						enemy.setAction((byte) 16);
						break;
					}
				}
				return;
			default:
				return;
			}

		case 16:
			// Get-up: type 6 holds its first row for 8 updates, other types take step 1 on
			// whatever phase holds, and each type then waits 4 updates before idle.
			switch (enemy.stepFrame) {
			case 0:
				switch (enemy.type) {
				case 3:
					enemy.animIndex = 22;
					break;
				case 6:
					enemy.animIndex = 1;
					enemy.phase = 8;
					break;
				case 9:
					enemy.animIndex = 19;
					break;
				default:
					enemy.animIndex = 4;
					break;
				}
				enemy.stepFrame = 1;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					switch (enemy.type) {
					case 3:
						enemy.animIndex = 9;
						break;
					default:
						enemy.animIndex = 0;
						break;
					}
					enemy.phase = 4;
					enemy.stepFrame = 2;
					return;
				}
				break;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 17:
			// Type 9's action 17 moves 8 pixels each update before the animation step; the default
			// types move 6 on steps 0 and 2 without waits, 12 pixels every 3 updates. Blocking is
			// scanned as in the walk.
			switch (enemy.type) {
			case 9:
				enemy.blocked = false;
				if (!enemy.isInvulnerable()) {
					if (!enemy.blocked) {
						for (int k = obstacles.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, enemy, obstacles[k])) {
								enemy.blocked = true;
								break;
							}
						}
					}
					if (!enemy.blocked) {
						for (int k = hazards.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, enemy, hazards[k])) {
								enemy.blocked = true;
								break;
							}
						}
					}
				}
				if (enemy.blocked) {
					enemy.setAction((byte) 0);
					return;
				}
				setAnim(enemy, 8);
				switch (enemy.stepFrame) {
				case 0:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 4;
						enemy.phase = 2;
						enemy.stepFrame = 1;
					}
					return;
				case 1:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 5;
						enemy.phase = 2;
						enemy.stepFrame = 2;
					}
					return;
				case 2:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 6;
						enemy.phase = 2;
						enemy.stepFrame = 3;
					}
					return;
				case 3:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 5;
						enemy.phase = 2;
						enemy.stepFrame = 0;
					}
					return;
				default:
					return;
				}

			default:
				enemy.blocked = false;
				if (!enemy.isInvulnerable()) {
					for (int k = enemies.length; --k >= 1;) {
						if (enemies[k].active && enemies[k] != enemy && !enemies[k].isInvulnerable()
								&& GameUtils.canHitSprite(40, enemy, enemies[k])) {
							enemy.blocked = true;
							break;
						}
					}
					if (!enemy.blocked) {
						for (int k = obstacles.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, enemy, obstacles[k])) {
								enemy.blocked = true;
								break;
							}
						}
					}
					if (!enemy.blocked) {
						for (int k = hazards.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, enemy, hazards[k])) {
								enemy.blocked = true;
								break;
							}
						}
					}
				}
				if (enemy.blocked) {
					enemy.setAction((byte) 0);
					return;
				}
				switch (enemy.stepFrame) {
				case 0:
					switch (enemy.type) {
					case 3:
						enemy.animIndex = 10;
						break;
					case 4:
						enemy.animIndex = 24;
						break;
					case 5:
						enemy.animIndex = 27;
						break;
					default:
						enemy.animIndex = 1;
						break;
					}
					setAnim(enemy, 6);
					enemy.stepFrame = 1;
					return;
				case 1:
					switch (enemy.type) {
					case 3:
						enemy.animIndex = 11;
						break;
					case 4:
						enemy.animIndex = 25;
						break;
					case 5:
						enemy.animIndex = 28;
						break;
					default:
						enemy.animIndex = 2;
						break;
					}
					enemy.stepFrame = 2;
					return;
				case 2:
					switch (enemy.type) {
					case 3:
						enemy.animIndex = 12;
						break;
					case 4:
						enemy.animIndex = 26;
						break;
					case 5:
						enemy.animIndex = 29;
						break;
					default:
						enemy.animIndex = 3;
						break;
					}
					setAnim(enemy, 6);
					enemy.stepFrame = 0;
					return;
				default:
					return;
				}
			}

		case 22:
			// Type 8 charge: 35 + 20 + 10 + 5 + 3 = 73 pixels along its facing, with four hit
			// tests of 5 damage that push the player 20; the box grows to 55 pixels on the middle
			// steps.
			switch (enemy.type) {
			case 8:
				switch (enemy.stepFrame) {
				case 0:
					enemy.animIndex = 5;
					enemy.phase = 8;
					enemy.stepFrame = 1;
					break;
				case 1:
					if (--enemy.phase <= 0) {
						if (enemy.flipped) {
							addVisualEffect((byte) 8, enemy.posX, enemy.posY, -6);
						} else {
							addVisualEffect((byte) 9, enemy.posX, enemy.posY, -6);
						}
						enemy.animIndex = 15;
						enemy.posX = enemy.flipped ? enemy.posX - 35 : enemy.posX + 35;
						if (enemy.flipped) {
							enemy.hitLeft = enemy.posX - 45;
							enemy.hitRight = enemy.posX + 11;
						} else {
							enemy.hitLeft = enemy.posX - 11;
							enemy.hitRight = enemy.posX + 45;
						}
						if (player.isVulnerable() && player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
								&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = enemy;
							player.flipped = !enemy.flipped;
							player.posX = enemy.flipped ? player.posX - 20 : player.posX + 20;
							if (enemy.flipped) {
								addVisualEffect((byte) 7, enemy.posX - 30, enemy.posY, -26);
							} else {
								addVisualEffect((byte) 7, enemy.posX + 30, enemy.posY, -26);
							}
						}
						enemy.phase = 1;
						enemy.stepFrame = 2;
					}
					break;
				case 2:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 16;
						enemy.posX = enemy.flipped ? enemy.posX - 20 : enemy.posX + 20;
						if (enemy.flipped) {
							enemy.hitLeft = enemy.posX - 55;
							enemy.hitRight = enemy.posX + 11;
						} else {
							enemy.hitLeft = enemy.posX - 11;
							enemy.hitRight = enemy.posX + 55;
						}
						if (player.isVulnerable() && player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
								&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = enemy;
							player.flipped = !enemy.flipped;
							player.posX = enemy.flipped ? player.posX - 20 : player.posX + 20;
							if (enemy.flipped) {
								addVisualEffect((byte) 7, enemy.posX - 41, enemy.posY, -23);
							} else {
								addVisualEffect((byte) 7, enemy.posX + 41, enemy.posY, -23);
							}
						}
						enemy.phase = 1;
						enemy.stepFrame = 3;
					}
					break;
				case 3:
					if (--enemy.phase <= 0) {
						enemy.posX = enemy.flipped ? enemy.posX - 10 : enemy.posX + 10;
						if (enemy.flipped) {
							enemy.hitLeft = enemy.posX - 55;
							enemy.hitRight = enemy.posX + 11;
						} else {
							enemy.hitLeft = enemy.posX - 11;
							enemy.hitRight = enemy.posX + 55;
						}
						if (player.isVulnerable() && player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
								&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = enemy;
							player.flipped = !enemy.flipped;
							player.posX = enemy.flipped ? player.posX - 20 : player.posX + 20;
							if (enemy.flipped) {
								addVisualEffect((byte) 7, enemy.posX - 41, enemy.posY, -23);
							} else {
								addVisualEffect((byte) 7, enemy.posX + 41, enemy.posY, -23);
							}
						}
						enemy.phase = 1;
						enemy.stepFrame = 4;
					}
					break;
				case 4:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 7;
						enemy.posX = enemy.flipped ? enemy.posX - 5 : enemy.posX + 5;
						if (enemy.flipped) {
							enemy.hitLeft = enemy.posX - 44;
							enemy.hitRight = enemy.posX + 11;
						} else {
							enemy.hitLeft = enemy.posX - 11;
							enemy.hitRight = enemy.posX + 44;
						}
						if (player.isVulnerable() && player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
								&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = enemy;
							player.flipped = !enemy.flipped;
							player.posX = enemy.flipped ? player.posX - 20 : player.posX + 20;
							if (enemy.flipped) {
								addVisualEffect((byte) 7, enemy.posX - 29, enemy.posY, -25);
							} else {
								addVisualEffect((byte) 7, enemy.posX + 29, enemy.posY, -25);
							}
						}
						enemy.phase = 1;
						enemy.stepFrame = 5;
					}
					break;
				case 5:
					if (--enemy.phase <= 0) {
						enemy.posX = enemy.flipped ? enemy.posX - 3 : enemy.posX + 3;
						enemy.phase = 10;
						enemy.stepFrame = 6;
					}
					break;
				case 6:
					if (--enemy.phase <= 0) {
						enemy.setAction((byte) 0);
					}
					break;
				default:
					break;
				}
				break;

			case 9:
				// Type 9 dash travels 15 + 25 + 40 + 25 + 15 = 120. Frames 3, 4 and 5 each test a
				// hit for damage 7, and a player with offsetY below 58 still counts.
				switch (enemy.stepFrame) {
				case 0:
					enemy.animIndex = 21;
					enemy.phase = 2;
					enemy.stepFrame = 1;
					break;
				case 1:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 22;
						enemy.phase = 5;
						enemy.stepFrame = 2;
					}
					break;
				case 2:
					if (--enemy.phase <= 0) {
						enemy.animIndex = 23;
						enemy.posX = enemy.flipped ? enemy.posX - 15 : enemy.posX + 15;
						enemy.stepFrame = 3;
					}
					break;
				case 3:
					if (enemy.flipped) {
						addVisualEffect((byte) 8, enemy.posX, enemy.posY, -6);
					} else {
						addVisualEffect((byte) 9, enemy.posX, enemy.posY, -6);
					}
					enemy.animIndex = 24;
					enemy.posX = enemy.flipped ? enemy.posX - 25 : enemy.posX + 25;
					if (enemy.flipped) {
						enemy.hitLeft = enemy.posX - 45;
						enemy.hitRight = enemy.posX + 11;
					} else {
						enemy.hitLeft = enemy.posX - 11;
						enemy.hitRight = enemy.posX + 45;
					}
					if (player.isVulnerable() && player.offsetY < 58 && Math.abs(enemy.posY - player.posY) <= 6
							&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(7);
						player.currentTarget = enemy;
						player.flipped = !enemy.flipped;
						player.posX = enemy.flipped ? player.posX - 20 : player.posX + 20;
						if (enemy.flipped) {
							addVisualEffect((byte) 7, enemy.posX - 52, enemy.posY, -32);
						} else {
							addVisualEffect((byte) 7, enemy.posX + 52, enemy.posY, -32);
						}
					}
					enemy.stepFrame = 4;
					break;
				case 4:
					enemy.posX = enemy.flipped ? enemy.posX - 40 : enemy.posX + 40;
					if (enemy.flipped) {
						enemy.hitLeft = enemy.posX - 55;
						enemy.hitRight = enemy.posX + 11;
					} else {
						enemy.hitLeft = enemy.posX - 11;
						enemy.hitRight = enemy.posX + 55;
					}
					if (player.isVulnerable() && player.offsetY < 58 && Math.abs(enemy.posY - player.posY) <= 6
							&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(7);
						player.currentTarget = enemy;
						player.flipped = !enemy.flipped;
						player.posX = enemy.flipped ? player.posX - 20 : player.posX + 20;
						if (enemy.flipped) {
							addVisualEffect((byte) 7, enemy.posX - 52, enemy.posY, -32);
						} else {
							addVisualEffect((byte) 7, enemy.posX + 52, enemy.posY, -32);
						}
					}
					enemy.stepFrame = 5;
					break;
				case 5:
					enemy.animIndex = 25;
					enemy.posX = enemy.flipped ? enemy.posX - 25 : enemy.posX + 25;
					if (enemy.flipped) {
						enemy.hitLeft = enemy.posX - 55;
						enemy.hitRight = enemy.posX + 11;
					} else {
						enemy.hitLeft = enemy.posX - 11;
						enemy.hitRight = enemy.posX + 55;
					}
					if (player.isVulnerable() && player.offsetY < 58 && Math.abs(enemy.posY - player.posY) <= 6
							&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(7);
						player.currentTarget = enemy;
						player.flipped = !enemy.flipped;
						player.posX = enemy.flipped ? player.posX - 20 : player.posX + 20;
						if (enemy.flipped) {
							addVisualEffect((byte) 7, enemy.posX - 52, enemy.posY, -32);
						} else {
							addVisualEffect((byte) 7, enemy.posX + 52, enemy.posY, -32);
						}
					}
					enemy.phase = 1;
					enemy.stepFrame = 6;
					break;
				case 6:
					enemy.animIndex = 26;
					enemy.posX = enemy.flipped ? enemy.posX - 15 : enemy.posX + 15;
					enemy.phase = 8;
					enemy.stepFrame = 7;
					break;
				case 7:
					if (--enemy.phase <= 0) {
						enemy.setAction((byte) 0);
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
			// Type 3's attack: after 6 updates, a 4-pixel step and a box 60 pixels ahead for 3
			// damage and player action 15.
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 13;
				enemy.phase = 6;
				enemy.stepFrame = 1;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 14;
					enemy.phase = 3;
					enemy.stepFrame = 2;
					enemy.posX = enemy.flipped ? enemy.posX - 4 : enemy.posX + 4;
					if (enemy.flipped) {
						enemy.hitLeft = enemy.posX - 60;
						enemy.hitRight = enemy.posX + 11;
					} else {
						enemy.hitLeft = enemy.posX - 11;
						enemy.hitRight = enemy.posX + 60;
					}
					if (player.isVulnerable() && player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
							&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(3);
						player.currentTarget = enemy;
						player.flipped = !enemy.flipped;
						if (enemy.flipped) {
							addVisualEffect((byte) 7, enemy.posX - 47, enemy.posY, -20);
							return;
						}
						addVisualEffect((byte) 7, enemy.posX + 47, enemy.posY, -20);
						return;
					}
				}
				break;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 15;
					enemy.stepFrame = 3;
					enemy.phase = 8;
					if (enemy.flipped) {
						enemy.posX--;
						return;
					}
					enemy.posX++;
					return;
				}
				break;
			case 3:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 24:
			// Held by the player: step 0 snaps the enemy 27 pixels in front of the player on the
			// same row, or 40 for type 6, which keeps its own row.
			switch (enemy.stepFrame) {
			case 0:
				enemy.flipped = !player.flipped;
				switch (enemy.type) {
				case 6:
					if (enemy.flipped) {
						enemy.posX = player.posX + 40;
						break;
					}
					enemy.posX = player.posX - 40;
					break;
				default:
					enemy.posX = enemy.flipped ? player.posX + 27 : player.posX - 27;
					enemy.posY = player.posY;
					break;
				}
				switch (enemy.type) {
				case 3:
					enemy.animIndex = 21;
					break;
				case 6:
					enemy.animIndex = 5;
					break;
				case 7:
				case 8:
					enemy.animIndex = 18;
					enemy.comboCount = 0;
					enemy.comboTimer = 0;
					break;
				case 9:
					enemy.animIndex = 15;
					break;
				default:
					enemy.animIndex = 19;
					enemy.comboCount = 0;
					enemy.comboTimer = 0;
					break;
				}
				enemy.stepFrame = 1;
				return;
			case 1:
				// released once the player no longer holds this enemy
				if (player.grabbedEnemy != enemy) {
					enemy.setAction((byte) 0);
					switch (enemy.type) {
					case 2:
					case 3:
					case 6:
					case 7:
					case 8:
						enemy.aiMode = 1;
						break;
					// Other types keep their aiMode after release.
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
			switch (enemy.stepFrame) {
			// Action 26 relies on the counter at the top: 20 updates of invulnerability. When it
			// clears, active is dropped, which also removes enemy from the other walkers' obstacle
			// scans, and the player's target is released.
			case 0:
				enemy.invulnerable = true;
				enemy.invulnerableTicks = 20;
				enemy.stepFrame = 1;
				return;
			case 1:
				if (!enemy.invulnerable) {
					enemy.active = false;
					if (player.currentTarget == enemy) {
						player.currentTarget = null;
					}
					dropPickup(enemy.dropType, enemy.posX, enemy.posY, enemy.offsetY);
				}
				break;
			default:
				break;
			}
			return;

		case 28:
			// Type 4 throws once: it spawns projectile effect 1 or 2 by facing, then becomes type
			// 2 with engageRange 45, so later decisions treat it as type 2.
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 17;
				enemy.phase = 2;
				enemy.stepFrame = 1;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 18;
					enemy.phase = 4;
					enemy.stepFrame = 2;
					if (enemy.flipped) {
						addVisualEffect((byte) 2, enemy.posX - 30, enemy.posY, -20);
					} else {
						addVisualEffect((byte) 1, enemy.posX + 30, enemy.posY, -20);
					}
					enemy.type = 2;
					enemy.engageRange = 45;
					return;
				}
				break;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 29:
			// Type 5 fires arrow effect 3 or 4, 35 pixels ahead; it keeps its type and can fire
			// again.
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 16;
				enemy.phase = 3;
				enemy.stepFrame = 1;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 18;
					enemy.phase = 6;
					enemy.stepFrame = 2;
					if (enemy.flipped) {
						addVisualEffect((byte) 4, enemy.posX - 35, enemy.posY, -20);
						return;
					}
					addVisualEffect((byte) 3, enemy.posX + 35, enemy.posY, -20);
					return;
				}
				break;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 31:
			// Recoil of 4 pixels against the facing, then a 20-update pause before idle with
			// aiMode 1.
			switch (enemy.stepFrame) {
			case 0:
				enemy.posX = enemy.flipped ? enemy.posX + 4 : enemy.posX - 4;
				enemy.animIndex = 17;
				enemy.phase = 20;
				enemy.stepFrame = 1;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.aiMode = 1;
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 33:
			// Type 6 attack after a 10-update wind-up: a box 62 pixels ahead for 3 damage, then 10
			// more updates before idle.
			switch (enemy.stepFrame) {
			case 0:
				enemy.animIndex = 8;
				enemy.phase = 10;
				enemy.stepFrame = 1;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 9;
					enemy.phase = 10;
					enemy.stepFrame = 2;
					if (enemy.flipped) {
						enemy.hitLeft = enemy.posX - 62;
						enemy.hitRight = enemy.posX + 11;
					} else {
						enemy.hitLeft = enemy.posX - 11;
						enemy.hitRight = enemy.posX + 62;
					}
					if (player.isVulnerable() && player.offsetY == 0 && Math.abs(enemy.posY - player.posY) <= 6
							&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
						player.flipped = !enemy.flipped;
						player.setState((byte) 15);
						player.takeDamage(3);
						player.currentTarget = enemy;
						if (enemy.flipped) {
							addVisualEffect((byte) 7, enemy.posX - 47, enemy.posY, -33);
							return;
						}
						addVisualEffect((byte) 7, enemy.posX + 47, enemy.posY, -33);
						return;
					}
				}
				break;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 34:
			// Pause used by enemies spawned from obstacles: 20 updates on a standing row before
			// idle.
			switch (enemy.stepFrame) {
			case 0:
				switch (enemy.type) {
				case 3:
					enemy.animIndex = 22;
					break;
				case 6:
					enemy.animIndex = 1;
					break;
				default:
					enemy.animIndex = 4;
					break;
				}
				enemy.phase = 20;
				enemy.stepFrame = 1;
				return;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 35:
			switch (enemy.stepFrame) {
			// Type 9 get-up: hops back 15 then 20 more with offsetY -10, -6, 0. It can hit on the
			// first frame for damage 5.
			case 0:
				enemy.animIndex = 17;
				enemy.posX = enemy.flipped ? enemy.posX + 15 : enemy.posX - 15;
				enemy.offsetY = -10;
				enemy.phase = 2;
				enemy.stepFrame = 1;
				if (enemy.flipped) {
					enemy.hitLeft = enemy.posX - 40;
					enemy.hitRight = enemy.posX + 11;
				} else {
					enemy.hitLeft = enemy.posX - 11;
					enemy.hitRight = enemy.posX + 40;
				}
				if (player.isVulnerable()) {
					if (player.offsetY <= 30 && Math.abs(enemy.posY - player.posY) <= 6
							&& enemy.hitLeft <= player.posX && player.posX <= enemy.hitRight) {
						player.flipped = !enemy.flipped;
						player.setState((byte) 15);
						player.takeDamage(5);
						player.currentTarget = enemy;
						player.posX = enemy.flipped ? player.posX - 10 : player.posX + 10;
						if (enemy.flipped) {
							// Both branches place the effect at the player's posX after the push.
							addVisualEffect((byte) 6, player.posX, enemy.posY, -30);
							return;
						}
						addVisualEffect((byte) 6, player.posX, enemy.posY, -30);
						return;
					}
					enemy.comboCount = 0;
					enemy.comboTimer = 0;
					return;
				}
				return;
			case 1:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 18;
					enemy.posX = enemy.flipped ? enemy.posX + 20 : enemy.posX - 20;
					enemy.offsetY = -6;
					enemy.phase = 2;
					enemy.stepFrame = 2;
				}
				return;
			case 2:
				if (--enemy.phase <= 0) {
					enemy.animIndex = 19;
					enemy.offsetY = 0;
					enemy.phase = 3;
					enemy.stepFrame = 3;
				}
				return;
			case 3:
				if (--enemy.phase <= 0) {
					enemy.setAction((byte) 0);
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
	private void updateVisualEffectOrHazard(final PlayerState state) {
		// step is the step index inside each sequence and countdown counts calls left before the next
		// step. A step value that no case lists does nothing.
		switch (state.type) {
		// Type 7 shows frames 0 to 3, one per update, and ends on the fourth.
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
				visualEffectsExpired = true;
				break;
			}
			break;

		// Type 9 drifts left and up while showing frames 0 to 3, 8 updates in all; type 8 further
		// down is its mirror and drifts right.
		case 9:
			switch (state.step) {
			case 0:
				state.frame = 0;
				state.step++;
				break;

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
					visualEffectsExpired = true;
				}
				break;
			}
			break;

		// Type 6 shows two frames, one per update, and ends.
		case 6:
			switch (state.step) {
			case 0:
				state.frame = 0;
				state.step++;
				break;

			case 1:
				state.frame = 1;
				state.expired = true;
				visualEffectsExpired = true;
				break;
			}
			break;

		// Types 11 and 12 last 12 updates: one to arm the countdown and 11 more.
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
					visualEffectsExpired = true;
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
				visualEffectsExpired = true;
				break;

			default:
				// Every 2 steps the frame cycles 0, 1, 2 and step rises by one. Step 1 to 12
				// therefore takes 24 steps, and the state ends on the call after step reaches 13.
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
			// The short-circuit matters: lifespan drops only when the state is not permanent and
			// has not passed minOffset. This type ends by setting hazardsExpired, not visualEffectsExpired.
			if (state.posX < tileMap.minOffset
					|| !state.permanent && --state.lifespan < 0) {
				state.expired = true;
				hazardsExpired = true;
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
						// The player is hit when within 18 pixels, on the hazard's row or the row
						// 6 above it, and on the ground: 2 damage and 15 ticks of invulnerability.
						// Enemies below use the same test plus active and canMove.
						if (player.isVulnerable()
								&& Math.abs(state.posX - player.posX) <= 18
								&& (player.posY == state.posY || state.posY
										- player.posY == 6)
								&& player.offsetY == 0) {
							player.setState((byte) 15);
							player.takeDamage(2);
							player.invulnerable = true;
							player.invulnerableTicks = 15;
						}
						for (int index = enemies.length; --index >= 0;) {
							if (enemies[index].active
									&& enemies[index].canMove()
									&& Math.abs(state.posX - enemies[index].posX) <= 18
									&& (enemies[index].posY == state.posY || state.posY
											- enemies[index].posY == 6)
									&& enemies[index].offsetY == 0) {
								enemies[index].setAction((byte) 15);
								enemies[index].takeDamage(2);
								enemies[index].invulnerable = true;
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
					// fourth step it places a hazard at the final position.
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
					visualEffectsExpired = true;
					// The landing leaves a hazard with lifespan 160, removed when lifespan falls
					// below 0 after 161 updates, or sooner if it falls behind minOffset.
					addHazard(state.posX, state.posY, false, 160);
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
					// Type 2 mirrors type 1: it jumps 20 pixels left before its frames.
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
					visualEffectsExpired = true;
					addHazard(state.posX, state.posY, false, 160);
				}
				break;
			}
			break;

		case 3:
			// A player's arrow hits the first enemy found from the last slot down, within 20
			// pixels and 6 rows, deals player.stompStrength and makes that enemy the player's
			// target; an enemy's arrow hurts the player for 2. The test uses the position before
			// this update's move.
			if (state.fromPlayer) {
				for (int index = enemies.length; --index >= 0;) {
					if (enemies[index].active
							&& enemies[index].canMove()
							&& Math.abs(state.posX - enemies[index].posX) <= 20
							&& Math.abs(enemies[index].posY - state.posY) <= 6
							&& enemies[index].offsetY == 0) {
						enemies[index].setAction((byte) 15);
						enemies[index].takeDamage(player.stompStrength);
						enemies[index].flipped = true;
						player.currentTarget = enemies[index];
						addVisualEffect((byte) 7, state.posX, state.posY, state.offsetY);
						state.expired = true;
						visualEffectsExpired = true;
						break;
					}
				}
			} else if (player.isVulnerable()
					&& Math.abs(state.posX - player.posX) <= 20
					&& Math.abs(player.posY - state.posY) <= 6
					&& player.offsetY == 0) {
				player.setState((byte) 15);
				player.takeDamage(2);
				player.flipped = true;
				addVisualEffect((byte) 7, state.posX, state.posY, state.offsetY);
				state.expired = true;
				visualEffectsExpired = true;
			}

			switch (state.step) {
			case 0:
				state.step++;
				state.countdown = 1;
				break;

			case 1:
				// Moves 15 per step while countdown is at or below zero. The sequence ends once the
				// position leaves the range from minOffset to maxOffset.
				if (--state.countdown <= 0) {
					state.posX += 15;
					if (state.posX < tileMap.minOffset
							|| tileMap.maxOffset < state.posX) {
						state.expired = true;
						visualEffectsExpired = true;
					}
				}
				break;
			}
			break;

		case 4:
			// Mirror of type 3 moving left; an enemy's arrow of this type deals 3 instead of 2.
			if (state.fromPlayer) {
				for (int index = enemies.length; --index >= 0;) {
					if (enemies[index].active
							&& enemies[index].canMove()
							&& Math.abs(state.posX - enemies[index].posX) <= 20
							&& Math.abs(enemies[index].posY - state.posY) <= 6
							&& enemies[index].offsetY == 0) {
						enemies[index].setAction((byte) 15);
						enemies[index].takeDamage(player.stompStrength);
						enemies[index].flipped = false;
						player.currentTarget = enemies[index];
						addVisualEffect((byte) 7, state.posX, state.posY, state.offsetY);
						state.expired = true;
						visualEffectsExpired = true;
						break;
					}
				}
			} else if (player.isVulnerable()
					&& Math.abs(state.posX - player.posX) <= 20
					&& Math.abs(player.posY - state.posY) <= 6
					&& player.offsetY == 0) {
				player.setState((byte) 15);
				player.takeDamage(3);
				player.flipped = false;
				addVisualEffect((byte) 7, state.posX, state.posY, state.offsetY);
				state.expired = true;
				visualEffectsExpired = true;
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
						visualEffectsExpired = true;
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
					visualEffectsExpired = true;
				}
				break;
			}
			break;

		case 16:
			switch (state.step) {
			case 0:
				// Type 16 lasts 21 updates: one to arm the countdown of 20 and 20 more.
				state.countdown = 20;
				state.step++;
				break;

			case 1:
				if (--state.countdown <= 0) {
					state.expired = true;
					visualEffectsExpired = true;
				}
				break;
			}
			break;

		case 10:
			switch (state.step) {
			case 4:
				for (int index = obstacles.length; --index >= 0;) {
					// Pushes each nearby obstacles entry away from this state. knockedLeft records
					// whether that entry is to the left.
					if (isActive(obstacles[index])
							&& Math.abs(state.posX - obstacles[index].posX) <= 45
							&& Math.abs(state.posY - obstacles[index].posY) <= 12) {
						obstacles[index].knockedLeft = obstacles[index].posX < state.posX;
						setState(obstacles[index], (byte) 14);
					}
				}
				break;

			case 6:
				if (--phaseTimer <= 0) {
					state.expired = true;
					visualEffectsExpired = true;
				}
				return;
			}
			// Runs on every step of this type except step 6, including straight after the obstacles
			// push at step 4. Each expiry resets the timer to 2, so hits land at most once every
			// two calls.
			if (--phaseTimer <= 0) {
				if (player.isVulnerable()
						&& Math.abs(state.posX - player.posX) <= 45
						&& Math.abs(player.posY - state.posY) <= 12
						&& player.offsetY == 0) {
					player.setState((byte) 15);
					player.takeDamage(3);
					player.invulnerable = true;
					player.invulnerableTicks = 15;
				}
				for (int index = enemies.length; --index >= 0;) {
					if (enemies[index].active
							&& enemies[index].canMove()
							&& Math.abs(state.posX - enemies[index].posX) <= 48
							&& Math.abs(enemies[index].posY - state.posY) <= 12
							&& enemies[index].offsetY == 0) {
						enemies[index].setAction((byte) 15);
						enemies[index].takeDamage(3);
						enemies[index].invulnerable = true;
						enemies[index].invulnerableTicks = 15;
					}
				}
				phaseTimer = 2;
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
					visualEffectsExpired = true;
				}
				break;

			default:
				// Step 1 to 9 each hold for 4 steps, then step 10 waits 4 more before the end,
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

    private int tickCount;
   private String inputBuffer = "";
  
     /**
      * Acts only in state 12 while cutsceneActive is false. On release, action 2 becomes 3 and
      * action 17 becomes 18. Any other action returns with no change.
      */
     public final void onKeyReleased() {
     	if (state == 12 && !cutsceneActive) {
     		byte nextAction;
	        switch (player.action) {
	            case 2: {
	                nextAction = 3;
	                break;
	            }
	            case 17: {
	                nextAction = 18;
	                break;
	            }
	            default: {
	                return;
	            }
	        }
	        // The follow-up action replaces the walk or action 17 when the key is let go.
	        player.setState(nextAction);
    }
    }
    /**
     * The keyStates bits are tested in order and the first set bit wins, so holding several acts
     * as the earliest one listed. When none is set, keyCode passes through unchanged. Codes 48 to 57 are
     * the MIDP keypad keys '0' to '9', 42 is '*' and 35 is '#'.
     */
    public final void onKeyPressed(int keyCode) {
        // held direction and fire keys are mapped to their keypad codes
        if ((view.keyStates & 0x4) != 0x0) {
            // These masks match the MIDP GameCanvas bits LEFT_PRESSED, RIGHT_PRESSED, UP_PRESSED,
            // DOWN_PRESSED and FIRE_PRESSED, which become keypad 4, 6, 2, 8 and 5.
            keyCode = 52;
        }
        else if ((view.keyStates & 0x20) != 0x0) {
            keyCode = 54;
        }
        else if ((view.keyStates & 0x2) != 0x0) {
            keyCode = 50;
        }
        else if ((view.keyStates & 0x40) != 0x0) {
            keyCode = 56;
        }
        else if ((view.keyStates & 0x100) != 0x0) {
            keyCode = 53;
        }
        switch (state) {
            case 12: {
                // While cutsceneActive is set only key 53 does anything, and only in stages 0, 8, 13
                // and 14, where it dismisses the slideBanner.
                if (cutsceneActive) {
                    if (keyCode == 53) {
                        switch (stage) {
                            case 14:
                            case 13:
                            case 8:
                            case 0: {
                                slideBanner.dismiss();
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                else {
                    switch (keyCode) {
                        case 49: {
                            // Key 1 from standing, walking or action 17 turns the player left and
                            // starts action 12; from action 24 it lets go of the held enemy.
                            switch (player.action) {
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
                            // Key 7 starts action 21 and key 9 below starts action 22 from the
                            // same actions; both also release a hold.
                            switch (player.action) {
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
                            switch (player.action) {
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
                            switch (player.action) {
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
                            // The default case is listed first but only matches other actions;
                            // action 24 clears the hold and falls through into the walk-up code.
                            switch (player.action) {
                                default: {
                                    break;
                                }
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 3:
                                case 2:
                                case 1:
                                case 0: {
                                    player.direction = 2;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 56: {
                            switch (player.action) {
                                default: {
                                    break;
                                }
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 3:
                                case 2:
                                case 1:
                                case 0: {
                                    player.direction = 3;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 52: {
                            // When flipped and keyWindowTicks is still positive, this key only turns
                            // action 2 or 3 into 17. For any other action the break skips the
                            // walking branch, so nothing happens.
                            if (player.flipped && 0 < keyWindowTicks) {
                                // For example, pressing 4 again within 10 ticks while flipped and
                                // walking turns the walk into action 17.
                                switch (player.action) {
                                    case 3:
                                    case 2: {
                                        player.setState((byte)17);
                                        break;
                                    }
                                }
                                break;
                            }
                            // Action 2 is not listed, so pressing 4 while already walking does
                            // nothing; from action 24 the hold is released and the player walks
                            // left.
                            switch (player.action) {
                                default: {
                                    break;
                                }
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 18:
                                case 3:
                                case 1:
                                case 0: {
                                    player.direction = 0;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 54: {
                            // Mirror of key 4: a second press within the window while facing right
                            // turns a walk into action 17.
                            if (!player.flipped && 0 < keyWindowTicks) {
                                switch (player.action) {
                                    case 3:
                                    case 2: {
                                        player.setState((byte)17);
                                        break;
                                    }
                                }
                                break;
                            }
                            switch (player.action) {
                                default: {
                                    break;
                                }
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 18:
                                case 3:
                                case 1:
                                case 0: {
                                    player.direction = 1;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 48: {
                            // Acts only when the fill is complete. partner moves to state 12 unless it
                            // is already there. The fill resets only when fillLocked is not set, so
                            // after the fill code (completeFill) the fill stays full.
                            if (player.fillComplete) {
                                if (partner.state != 12) {
                                    partner.setState((byte)12);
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
                            // Action 24 throws into action 25, action 18 becomes action 13, and
                            // standing or walking tries, in order, the held bonus, a chain
                            // follow-up and a pickup before a plain action 4.
                            switch (player.action) {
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
                                        // keyWindowTicks gives action 4, 5 or 6 for counts 1, 2 and
                                        // 3. Any other count does nothing and also skips the
                                        // pickup check below.
                                        if (0 < player.attackCount && 0 < keyWindowTicks) {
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
                                        // Every pickup is checked, not only the first. Each one
                                        // that is not collected, is of type 4 or 5, has posX
                                        // within 30 of the hero's posX and posY within 6 of posY goes
                                        // to sequence 26, and the hero goes to action 30. The
                                        // offsetY test depends only on the hero, so with a
                                        // nonzero offsetY nothing can match.
                                        for (int i = pickups.length; --i >= 0; ) {
                                            if (!pickups[i].collected && Math.abs(pickups[i].posX - player.posX) <= 30 && player.offsetY == 0 && Math.abs(pickups[i].posY - player.posY) <= 6) {
                                                switch (pickups[i].type) {
                                                    case 4:
                                                    case 5: {
                                                        setSequence(pickups[i], (byte)26);
                                                        player.setState((byte)30);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // Action 30 here means the loop took a pickup. Otherwise
                                        // a plain action 4 starts and attackCount restarts at 0.
                                        if (player.action != 30) {
                                            player.setState((byte)4);
                                            player.attackCount = 0;
                                            break;
                                        }
                                        break;
                                    }
                                }
                                case 3: {
                                    // In direction 2 with keyWindowTicks positive, hero type 0 gets
                                    // action 19 and any other type gets 20. This test comes before
                                    // the bonus tests.
                                    if (player.direction == 2 && 0 < keyWindowTicks) {
                                        if (player.type == 0) {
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
                                        for (int j = pickups.length; --j >= 0; ) {
                                            if (!pickups[j].collected && Math.abs(pickups[j].posX - player.posX) <= 30 && player.offsetY == 0 && Math.abs(pickups[j].posY - player.posY) <= 6) {
                                                switch (pickups[j].type) {
                                                    case 4:
                                                    case 5: {
                                                        setSequence(pickups[j], (byte)26);
                                                        player.setState((byte)30);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (player.action != 30) {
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
                        case 35:
                        case 42: {
                            // Both keys open the pause menu with the cursor on the first entry.
                            menuIndex = 0;
                            setState((byte)13);
                            break;
                        }
                    }
                }
                break;
            }
            case 14: {
                // In a scene, 53 moves to the next stage and loads it; the stage 6 scene first
                // deactivates its enemy in slot 0.
                if (keyCode == 53) {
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
                        case 9: {
                            stage = 10;
                            setState((byte)10);
                            break;
                        }
                        case 11: {
                            stage = 12;
                            setState((byte)10);
                            break;
                        }
                    }
                }
                break;
            }
            case 3: {
                switch (keyCode) {
                    case 52:
                    case 54: {
                        // menuIndex is the cursor of this two-entry choice: 0 becomes 1, and any
                        // other value becomes 0.
                        switch (menuIndex) {
                            default: {
                                menuIndex = 0;
                                break;
                            }
                            case 0: {
                                menuIndex = 1;
                                break;
                            }
                        }
                        break;
                    }
                    case 53: {
                        // Stores the choice as a flag that is true for the first entry. soundPromptImage
                        // is released before leaving.
                        soundOn = (menuIndex == 0);
                        soundPromptImage = null;
                        setState((byte)4);
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Six-entry menu with the cursor in menuIndex from 0 to 5. Keys 52 and 54 wrap
                // around at both ends, e.g. 52 at 0 gives 5.
                switch (keyCode) {
                    default: {
                        break;
                    }
                    case 53: {
                        switch (menuIndex) {
                            default: {
                                break;
                            }
                            case 0: {
                                setState((byte)5);
                                break;
                            }
                            case 1: {
                                // loadProgress reads the saved level and, when it is 1 to 6, loads
                                // that stage through state 10; with no valid save nothing changes.
                                loadProgress();
                                break;
                            }
                            case 2: {
                                // Toggles the flag and starts or stops the tunes to match it.
                                soundOn = !soundOn;
                                if (soundOn) {
                                    Game.playTune(0, 0);
                                    break;
                                }
                                Game.stopTunes();
                                break;
                            }
                            case 3: {
                                // state is 4 here, so leaving help returns to the main menu.
                                returnState = state;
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
                        if (0 < menuIndex) {
                            --menuIndex;
                            break;
                        }
                        menuIndex = 5;
                        break;
                    }
                    case 54: {
                        if (menuIndex < 5) {
                            ++menuIndex;
                            break;
                        }
                        menuIndex = 0;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (keyCode) {
                    default: {
                        break;
                    }
                    case 53: {
                        // Entries 0 and 1 differ only in start values: bonusCount 80 with enemyHpBonus 0,
                        // or bonusCount 100 with enemyHpBonus 10. Both zero heroIndex.
                        switch (menuIndex) {
                            default: {
                                break;
                            }
                            case 0: {
                                bonusCount = 80;
                                enemyHpBonus = 0;
                                heroIndex = 0;
                                setState((byte)18);
                                break;
                            }
                            case 1: {
                                bonusCount = 100;
                                enemyHpBonus = 10;
                                heroIndex = 0;
                                setState((byte)18);
                                break;
                            }
                            case 2: {
                                // menuIndex is zeroed after setState, so the cursor lands on the
                                // first entry whatever setState leaves there.
                                setState((byte)4);
                                menuIndex = 0;
                                break;
                            }
                        }
                        break;
                    }
                    case 52: {
                        if (0 < menuIndex) {
                            --menuIndex;
                            break;
                        }
                        menuIndex = 2;
                        break;
                    }
                    case 54: {
                        if (menuIndex < 2) {
                            ++menuIndex;
                            break;
                        }
                        menuIndex = 0;
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (keyCode) {
                    case 53: {
                        // menuIndex 0 picks hero 0 and any other value hero 1.
                        heroIndex = ((menuIndex == 0) ? 0 : 1);
                        // After a continue, loadingLevel keeps the stage set by the continue
                        // screen; otherwise play starts at stage 1.
                        if (loadingLevel) {
                            loadingLevel = false;
                        }
                        else {
                            stage = 1;
                        }
                        // The two pictures are released; state 6 loads them again on its next
                        // visit.
                        firstHeroPicture = null;
                        secondHeroPicture = null;
                        setState((byte)10);
                        break;
                    }
                    case 52:
                    case 54: {
                        switch (menuIndex) {
                            default: {
                                menuIndex = 0;
                                break;
                            }
                            case 0: {
                                menuIndex = 1;
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 7: {
                switch (keyCode) {
                    default: {
                        break;
                    }
                    case 56: {
                        setState((byte)8);
                        break;
                    }
                    case 53: {
                        // Releases the three images before returning to the state saved in returnState.
                        helpImage = (secondHelpImage = (sky = null));
                        setState(returnState);
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (keyCode) {
                    default: {
                        break;
                    }
                    case 50: {
                        setState((byte)7);
                        break;
                    }
                    case 53: {
                        helpImage = (secondHelpImage = (sky = null));
                        setState(returnState);
                        break;
                    }
                }
                break;
            }
            case 15: {
                // Credits end on 53 and return to the main menu.
                if (keyCode == 53) {
                    setState((byte)4);
                    break;
                }
                break;
            }
            case 16: {
                switch (keyCode) {
                    case 53: {
                        bannerImage = null;
                        // Continue: difficulty 4 restarts at stage 7 and 6 at stage 12, others
                        // keep the stage that was lost; the hero is chosen again, and the player
                        // is rebuilt with fresh lives.
                        if (menuIndex == 0) {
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
                            // The other choice returns to the main menu, whose setup releases the
                            // level too.
                            setState((byte)4);
                        }
                        break;
                    }
                    case 52:
                    case 54: {
                        switch (menuIndex) {
                            default: {
                                menuIndex = 0;
                                break;
                            }
                            case 0: {
                                menuIndex = 1;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 17: {
                if (keyCode == 53) {
                    // 53 skips the ending screen's wait and starts the credits.
                    setState((byte)15);
                    break;
                }
                break;
            }
            case 18: {
                if (keyCode == 53) {
                    // Skipping the intro starts stage 0 at once.
                    stage = 0;
                    setState((byte)10);
                    break;
                }
                break;
            }
            case 13: {
                switch (keyCode) {
                    default: {
                        break;
                    }
                    case 53: {
                        // Any confirm clears a glow still showing.
                        alertState[0] = 0;
                        switch (menuIndex) {
                            case 0: {
                                setState((byte)12);
                                break;
                            }
                            case 2: {
                                // Unlike state 4, turning the flag on here does not start the
                                // tunes. Only turning it off stops them.
                                soundOn = !soundOn;
                                if (!soundOn) {
                                    Game.stopTunes();
                                }
                                break;
                            }
                            case 1: {
                                setState((byte)4);
                                break;
                            }
                            case 3: {
                                // returnState becomes 13, so leaving state 7 or 8 comes back to this
                                // menu.
                                returnState = state;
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
                        if (0 < menuIndex) {
                            --menuIndex;
                        }
                        else {
                            menuIndex = 4;
                        }
                        break;
                    }
                    case 54: {
                        if (menuIndex < 4) {
                            ++menuIndex;
                        }
                        else {
                            menuIndex = 0;
                        }
                        break;
                    }
                }
                // These digits are collected after the menu keys above, so 52 and 54 both move the
                // cursor and add a digit; 53 adds none.
                switch (keyCode) {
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
                    inputBuffer = inputBuffer.substring(inputBuffer.length() - 6);
                }
                // Compared with GlyphTables.codeStrings after each key. The first code marks the
                // stage script finished and resumes play, so state 12 ends the stage on its next
                // tick; the others act on the player and show the glow for 40 frames.
                if (inputBuffer.equals(GlyphTables.codeStrings[0])) {
                    inputBuffer = "";
                    stageScript.finished = true;
                    setState((byte)12);
                    break;
                }
                if (inputBuffer.equals(GlyphTables.codeStrings[1])) {
                    player.completeFill();
                    inputBuffer = "";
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
        // Every key press, in every state, ends by setting keyWindowTicks to 10. The 0 < keyWindowTicks
        // tests in state 12 run before this line, so they see the value left after the previous
        // press, not this one.
        keyWindowTicks = 10;
    }
 	
 	 /**
 	  * Returns this same instance.
 	  */
 	 public final Game createWorld() {
         return this;
     }

}
