package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game extends GameEngine {

    /**
     * Runs one tick: state picks the screen and phase the step within it. A state set here is
     * acted on from the next tick. keyDelay counts down to 0 and stays there.
     */
    public final void update() {
        if (0 < keyDelay) {
            keyDelay--;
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
                        loadingBar = GameUtils.loadImage(402653191);
                        panels = new Panel[4];
                        panels[0] = new Panel(335544321);
                        panels[1] = new Panel(335544322);
                        panels[2] = new Panel(335544323);
                        panels[3] = new Panel(335544320);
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
                            // Centres the 176x208 area on screen: a 240x320 screen gives cameraX
                            // 32 and cameraY 56, and a screen smaller than the area gives a
                            // negative offset.
                            cameraX = (screenWidth - 176) / 2;
                            cameraY = (screenHeight - 208) / 2;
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
                        levels = new int[]{7, 8, 10, 11, 17, 18, 12, 2, 3, 6};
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
                        // The player is built once and reused across stages. Lives 2, maxHealth 30
                        // and maxPower 30 are set only on creation, and later stages keep whatever
                        // values it carries.
                        if (playerEntity == null) {
                            playerEntity = new Player();
                            playerEntity.lives = 2;
                            playerEntity.maxHealth = 30;
                            playerEntity.maxPower = 30;
                        }
                        if (heroIndex == 0) {
                            ((Actor) playerEntity).heroType = 0;
                            textLoader.get(0).toCharArray();
                            playerEntity.animations = GlyphTables.glyphPathsB;
                            playerEntity.frameMap = GlyphTables.glyphBoundsB;
                            playerEntity.sprite = firstHeroImage;
                            ((Actor) playerEntity).portrait = firstHeroExtraImage;
                        } else {
                            ((Actor) playerEntity).heroType = 1;
                            textLoader.get(1).toCharArray();
                            playerEntity.animations = GlyphTables.glyphPathsA;
                            playerEntity.frameMap = GlyphTables.glyphBoundsA;
                            playerEntity.sprite = secondHeroImage;
                            ((Actor) playerEntity).portrait = secondHeroExtraImage;
                        }
                        ((Actor) playerEntity).posX = -50;
                        playerEntity.posY = 0;
                        ((Actor) playerEntity).animFrame = 0;
                        // Stages 8 and 13 carry health over from the previous stage. Every other
                        // stage refills it and, unless the player is defeated, clears the fill
                        // progress.
                        if (stage != 8 && stage != 13) {
                            playerEntity.health = playerEntity.maxHealth;
                            if (!playerEntity.defeated) {
                                playerEntity.fillProgress = 0;
                                playerEntity.fillComplete = false;
                            }
                        }
                        playerEntity.flipped = false;
                        ((Actor) playerEntity).direction = 1;
                        playerEntity.showingBonus = false;
                        playerEntity.bonusActive = false;
                        playerEntity.flipped = false;
                        playerEntity.currentTarget = null;
                        playerEntity.grabbedEnemy = null;
                        playerEntity.setAction((byte) 0);
                        if (playerEffect == null) {
                            playerEffect = new Boss();
                        }
                        // The companion variant is the reverse of heroType: hero 0 gets variant 1,
                        // hero 1 gets variant 0.
                        if (((Actor) playerEntity).heroType == 0) {
                            playerEffect.variant = 1;
                            playerEffect.sprite = firstCompanionImage;
                        } else {
                            playerEffect.variant = 0;
                            playerEffect.sprite = secondCompanionImage;
                        }
                        playerEffect.setAction((byte) 1);
                        // The backdrop is created once; loadLevel reruns on every stage load.
                        if (tileMap == null) {
                            tileMap = new Backdrop();
                        }
                        tileMap.loadLevel();
                        switch (stage) {
                            case 0:
                            case 13:
                            case 14:
                                // Built only once, with the hero opposite to heroIndex at that
                                // moment, so a later change of heroIndex keeps its original hero.
                                // Position and action are reset on every load of stages 0, 13 and
                                // 14.
                                if (bossEntity == null) {
                                    bossEntity = new Player();
                                    // the second fighter takes the hero the player did not pick
                                    if (heroIndex == 1) {
                                        ((Actor) bossEntity).heroType = 0;
                                        textLoader.get(0).toCharArray();
                                        bossEntity.animations = GlyphTables.glyphPathsB;
                                        bossEntity.frameMap = GlyphTables.glyphBoundsB;
                                        bossEntity.sprite = firstHeroImage;
                                        ((Actor) bossEntity).portrait = firstHeroExtraImage;
                                    } else {
                                        ((Actor) bossEntity).heroType = 1;
                                        textLoader.get(1).toCharArray();
                                        bossEntity.animations = GlyphTables.glyphPathsA;
                                        bossEntity.frameMap = GlyphTables.glyphBoundsA;
                                        bossEntity.sprite = secondHeroImage;
                                        ((Actor) bossEntity).portrait = secondHeroExtraImage;
                                    }
                                }
                                ((Actor) bossEntity).posX = -50;
                                bossEntity.posY = 0;
                                ((Actor) bossEntity).animFrame = 0;
                                bossEntity.flipped = false;
                                ((Actor) bossEntity).direction = 1;
                                bossEntity.flipped = false;
                                bossEntity.setAction((byte) 0);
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
                            if (((Actor) playerEntity).animFrame == 0) {
                                playerEntity.setAction((byte) 16);
                                buttonStates[1]++;
                            }
                            break;

                        // Lasts exactly one tick: it shows banner 8 and arms a 24-tick hold on
                        // action 16.
                        case 1:
                            playerEntity.setAction((byte) 16);
                            explosions.buildBanner((byte) 8, 50, 70);
                            buttonStates[2] = 24;
                            buttonStates[1]++;
                            break;

                        case 2:
                            if (--buttonStates[2] <= 0) {
                                playerEntity.setAction((byte) 26);
                                playerEntity.skipRespawn = true;
                                buttonStates[1]++;
                            } else {
                                playerEntity.setAction((byte) 16);
                            }
                            break;

                        case 3:
                            // Waits until the player's action leaves 26, which step 2 started.
                            if (((Actor) playerEntity).action != 26) {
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
                if (stageScript.complete) {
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
                if (explosions.isDone()) {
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
                    updateActor(effects2[index]);
                }

                playerEntity.update();
                if (bossEntity != null) {
                    bossEntity.update();
                }
                for (int index = effects.length; --index >= 0; ) {
                    updateEffect(effects[index]);
                }

                for (int index = enemies2.length; --index >= 0; ) {
                    updateWalker(enemies2[index]);
                }

                if (playerEffect != null) {
                    playerEffect.update();
                }
                // enemies is never compacted here, and only entries with stunned set are updated
                // in play. The array must be non-null whenever this state runs.
                for (int index = enemies.length; --index >= 0; ) {
                    if (enemies[index].stunned) {
                        updateCreature(enemies[index]);
                    }
                }

                for (int index = bullets.length; --index >= 0; ) {
                    updateActor(bullets[index]);
                }

                tileMap.updateOffset();
                playerEntity.fillStep();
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
                                    ((Actor) playerEntity).posX = 0;
                                    playerEntity.posY = Backdrop.speedTable[1];
                                    playerEntity.setAction((byte) 17);
                                    waitTicks = 10;
                                    phase = 2;
                                }
                                break;

                            case 2:
                                if (--waitTicks <= 0) {
                                    playerEntity.setAction((byte) 13);
                                    waitTicks = 40;
                                    phase = 1;
                                }
                                break;
                        }
                        playerEntity.update();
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
                                    playerEntity.setAction((byte) 0);
                                    waitTicks = 10;
                                    phase = 2;
                                }
                                break;

                            case 2:
                                if (--waitTicks <= 0) {
                                    switch (((Actor) playerEntity).heroType) {
                                        case 0:
                                            playerEntity.setAction((byte) 19);
                                            break;

                                        case 1:
                                            playerEntity.setAction((byte) 20);
                                            break;
                                    }
                                    waitTicks = 25;
                                    phase = 1;
                                }
                                break;
                        }
                        // Position is pinned after every update, so the action plays in place at x
                        // 88, half of the 176 width.
                        playerEntity.update();
                        ((Actor) playerEntity).posX = 88;
                        playerEntity.posY = Backdrop.speedTable[1];
                        break;

                    case 6:
                        switch (phase) {
                            case 0:
                                if (menuImages[2] == null) {
                                    menuImages[2] = GameUtils.loadImage(436207618);
                                }
                                buildBackBuffer(menuImages[2]);
                                initSprite(0, (byte) 2, 120, Backdrop.speedTable[1], (byte) 0, (byte) 0);
                                phase = 1;
                                break;

                            // Each loop resets enemy slot 0, set up by initSprite in phase 0, and
                            // the player to their start positions, 82 pixels apart (142 - 60).
                            case 1:
                                enemies[0].kind = 0;
                                enemies[0].health = enemies[0].maxHealth;
                                enemies[0].flipped = true;
                                ((Actor) enemies[0]).posX = 142;
                                enemies[0].posY = Backdrop.speedTable[1];
                                ((Actor) enemies[0]).animFrame = 0;
                                enemies[0].setAction((byte) 0);
                                ((Actor) playerEntity).direction = 1;
                                ((Actor) playerEntity).posX = 60;
                                playerEntity.posY = Backdrop.speedTable[1];
                                playerEntity.setAction((byte) 2);
                                phase = 2;
                                break;

                            // Waits with no timeout until the player's action becomes 24; if it
                            // never does, the scene stays in phase 2.
                            case 2:
                                if (((Actor) playerEntity).action == 24) {
                                    waitTicks = 15;
                                    phase = 3;
                                }
                                break;

                            case 3:
                                if (--waitTicks <= 0) {
                                    playerEntity.setAction((byte) 25);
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
                        playerEntity.update();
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
                                    playerEntity.health = playerEntity.maxHealth;
                                    playerEntity.setAction((byte) 0);
                                    waitTicks = 10;
                                    phase = 2;
                                }
                                break;

                            case 2:
                                if (--waitTicks <= 0) {
                                    playerEntity.setAction((byte) 21);
                                    waitTicks = 25;
                                    phase = 1;
                                }
                                break;
                        }
                        playerEntity.update();
                        ((Actor) playerEntity).posX = 88;
                        playerEntity.posY = Backdrop.speedTable[1];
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
                                    ((Actor) playerEntity).posX = 65;
                                    playerEntity.posY = Backdrop.speedTable[1];
                                    playerEntity.health = playerEntity.maxHealth;
                                    playerEntity.setAction((byte) 0);
                                    waitTicks = 10;
                                    phase = 2;
                                }
                                break;

                            case 2:
                                if (--waitTicks <= 0) {
                                    playerEntity.setAction((byte) 22);
                                    waitTicks = 40;
                                    phase = 1;
                                }
                                break;
                        }
                        playerEntity.update();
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
                // own height restarts at stage 0 through state 10. bannerImages and both its
                // entries must be non-null.
                for (int index = 2; --index >= 0; ) {
                    if (--bannerY[index] < -bannerImages[index].getHeight() && index == 1) {
                        stage = 0;
                        setState((byte) 10);
                    }
                }
                break;
        }
    }

	private MIDlet midlet2;
	public static boolean enabled;
	public static long elapsedTicks;
	public static int spawnCount;
	private int screenWidth;
	private int screenHeight;
	private int cameraX;
	private int cameraY;
	public static StringTable textLoader;
	private static byte state;
	public static Creature[] enemies;
	public static PlayerState[] effects = new PlayerState[0];
	public static PlayerState[] enemies2 = new PlayerState[0];
	public static PlayerState[] effects2 = new PlayerState[0];
	public static PlayerState[] bullets = new PlayerState[0];
	public static Player playerEntity;
	public static Player bossEntity;
	public static Boss playerEffect;
	public static boolean shotsDirty;  // hasExpiredEffects2
	public static boolean captured;    // hasExpiredBullets
	public static boolean alert;       // hasExpiredEffects
	public static boolean gameOver;    // hasExpiredEnemies2
	public static boolean firstRun = true;
	public static boolean musicPlaying = true;
	public static boolean enemiesEnabled = true;
	private Backdrop tileMap;
	private int keyDelay;
	private int[] ammoDigits;
	private int timerTicks;
	private int frameCounter;
	private int barWidth;
	private short phase;
	private short waitTicks;
	private StageScript stageScript = new StageScript();
	public static SlideBanner explosions = new SlideBanner();
	public static int difficulty;
	public static int stage;
	/**
	 * Entries passed to ensureImage one per tick by states 9 and 11, indexed by loadIndex.
	 */
	private int[] levels;
	private int loadIndex;
	/**
	 * State entered once loading finishes: 12 for play, 14 for the stage scenes.
	 */
	private byte pendingState;
	private static int[] flashTimers = new int[2];
	private static int[] hitTimers = new int[3];
	private static int[] blinkTimers = new int[3];
	private static int[] bannerPos = new int[3];
	private int heroIndex;
	/**
	 * Ticks per step of the two-digit countdown.
	 */
	private int timerInterval;
	private static int bonus;
	public static boolean pauseRequested;
	private int animX;
	private int cursor;
	/**
	 * [0] enables the scripted sequence in state 12 and stops the countdown, [1] is its step, [2]
	 * the countdown for step 2.
	 */
	private int[] buttonStates = new int[3];
	public static Panel[] panels;
	private int animStep;
	private int animTimer;
	private int[] rainY = new int[3];
	private int[] bannerY = new int[2];
	private Image firstHeroImage;
	private Image firstHeroExtraImage;
	private Image secondHeroImage;
	private Image secondHeroExtraImage;
	private Image secondCompanionImage;
	private Image firstCompanionImage;
	private Image[] bannerImages;
	private Image barFrame;
	private Image cursorIcon;
	private Image fontImage;
	private Image bannerImage;
	/**
	 * One cached image per scene stage, slots 0 to 4 for stages 2, 4, 6, 9 and 11.
	 */
	private Image[] menuImages = new Image[5];
	private Image loadingBar;
}
