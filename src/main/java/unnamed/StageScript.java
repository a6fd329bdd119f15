/*
 * Runs the scripted part of each stage one tick at a time: update() picks a branch by Game.stage,
 * then by step, and each step either does a one-shot setup (placing actors, spawning enemies,
 * raising Backdrop.maxOffset, showing banners) or acts as a gate that returns until its condition
 * holds. Typical gates are the scroll reaching Backdrop.maxOffset - 176, no active enemy, an empty
 * obstacle table, the player passing a position, or a countdown ending. Cutscene steps run a
 * nested substep machine that pans Game.viewShiftY, walks actors and waits for Game.slideBanner
 * panels to close. All progress lives in step, substep and timer, which reset() zeroes, so reset()
 * must run before a stage's first update(). Everything shared with the rest of the game is read
 * and written directly on static fields of Game and Backdrop.
 */
package unnamed;

/** Per-stage scripted sequences: a step machine with a sub-step and a
 * countdown timer, plus a finished flag, reset per stage. */
public final class StageScript
{
    /**
     * Index of the current step inside the active stage's branch. It starts at 0 after reset() and
     * is only ever increased by one at a time, either inside a case or, in stages 1, 8 and 13, by
     * a shared increment after that stage's step switch.
     */
    private short step;
    /**
     * Position inside a cutscene step's nested switch. The cutscene steps of stages 0, 1, 8, 13
     * and 14 read it without zeroing it first, so they depend on reset() having left it at 0.
     * Stages 3, 5, 7, 10 and 12 set it to 0 in the step that starts their cutscene, and stage 8
     * does so again before its second cutscene.
     */
    private short substep;
    /**
     * Countdown shared by every wait in the script. The case that arms it sets a value N, and the
     * next case decrements first and then tests for <= 0. So N = 30 fires on the 30th tick: 29,
     * 28, and so on down to 0. A value left over from one wait is never read by an unrelated one,
     * because each wait arms it first.
     */
    private short timer;

    // Set once the current stage's script has run to its end.
    public boolean finished;

    /** Reset the script for the current stage. */
    public final void reset()
    {
        // Only this object's counters and flag are cleared here. Positions, scroll limits, enemies
        // and viewShiftY are left as they are, and each stage's step 0 sets whatever it needs.
        // Without this, a second run of a stage would resume at the old step and substep.
        this.step = 0;
        this.substep = 0;
        this.timer = 0;
        this.finished = false;
    }

    // True when no actor in the table is flagged as active.
    private static boolean allEnemiesCleared()
    {
        // Walks the table from the last index down to 0. An empty table skips the loop and counts
        // as cleared. Every entry must be non-null, because .active is read on each one.
        int i = Game.enemies.length;
        while (--i >= 0)
        {
            // Returns as soon as one active actor is found, so the answer is false whenever any
            // slot, including the boss slot 3, still has active set.
            if (Game.enemies[i].active) { return false; }
        }
        return true;
    }

    /** Advance the current stage's script by one tick. */
    public final void update()
    {
        // Stages with no case here (2, 4, 6, 9, 11 and any other value) reach the default and do
        // nothing. Two advance styles are mixed below. Stages 0, 3, 5, 7, 10, 12 and 14 increase
        // step inside the case that finishes. Stages 1, 8 and 13 let a finished case break to a
        // shared increment after their step switch, and hold a step by returning.
        switch (Game.stage)
        {
            case 0:
            {
                // calibrationTicks is counted only while Game.calibrating is on. The count begins on the
                // first tick of stage 0, before step 0 records the start time.
                if (Game.calibrating) { Game.calibrationTicks++; }
                // Stage 0 has only two steps. Step 0 sets up the scene once, and everything after
                // that happens in the substeps of step 1. The step is never advanced past 1.
                switch (this.step)
                {
                    case 0x0:
                    {
                        if (Game.calibrating)
                        {
                            // calibrationMillis first holds the wall-clock start. Substep 0xd of this
                            // stage overwrites it with the elapsed time, so the field means
                            // different things before and after the script finishes.
                            Game.calibrationMillis = System.currentTimeMillis();
                        }
                        // The right scroll limit is fixed at 440 for this scene. Stage 0 never
                        // opens further sections, so no camera gate appears in this branch.
                        Backdrop.maxOffset = 440;
                        Game.cutsceneActive = true;
                        Game.viewShiftY = 0;
                        // Slot 3 gets the type-9 actor at x = -40, and the two heroes are placed
                        // at x = -80 and -50. All three start at negative x and are walked in by
                        // the substeps that follow.
                        Game.spawnEnemy(3, (byte)9, -40, Backdrop.laneY[3], (byte)0, (byte)0);
                        Game.otherHero.posX = -80;
                        Game.otherHero.posY = Backdrop.laneY[5];
                        Game.player.posX = -50;
                        Game.player.posY = Backdrop.laneY[2];
                        Game.playTune(1, 2);
                        // The step is advanced here, but substep stays at whatever reset() left
                        // (0). On the next tick step 1 therefore begins with the camera pan.
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x1:
                    {
                        // Each substep below runs on its own tick. A case that finishes bumps
                        // substep and breaks, so the next phase starts on the following tick
                        // rather than in the same one.
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                // The camera pan ramps viewShiftY from 0 to 24 in steps of 2, which
                                // takes 12 ticks. The substep advances on the tick after 24 is
                                // reached.
                                if (Game.viewShiftY < 24)
                                {
                                    Game.viewShiftY += 2;
                                }
                                else { this.substep = (short)(this.substep + 1); }
                                break;
                            }

                            case 0x1:
                            {
                                // Turns slot 3 toward direction 1 with action 17. Substep 2 then
                                // watches its posX and puts it back to action 0 once it reaches
                                // 385.
                                Game.enemies[3].direction = 1;
                                Game.enemies[3].setAction((byte)17);
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x2:
                            {
                                // The stop point 385 lies 55 short of the 440 right limit set in
                                // step 0. Because the test is >=, an actor that overshoots by
                                // several units in one tick still triggers it.
                                if (385 <= Game.enemies[3].posX)
                                {
                                    Game.enemies[3].setAction((byte)0);
                                    Game.enemies[3].flipped = true;
                                    // Both heroes get direction 1 and state 17 on the same tick,
                                    // so they enter together. The otherHero is never tested later;
                                    // only the player's posX gates the next substeps.
                                    Game.player.direction = 1;
                                    Game.player.setState((byte)17);
                                    Game.otherHero.direction = 1;
                                    Game.otherHero.setState((byte)17);
                                    this.substep = (short)(this.substep + 1);
                                }
                                break;
                            }

                            case 0x3:
                            {
                                // The player starts at -50, so this only waits until the player
                                // has moved past x = 20 before the stop check in substep 4 begins.
                                if (20 < Game.player.posX) { this.substep = (short)(this.substep + 1); }
                                break;
                            }

                            case 0x4:
                            {
                                // Once the player's posX reaches 304, both heroes are switched to
                                // state 1 together. The 30 armed here becomes a 30-tick pause in
                                // substep 5 before the first panel.
                                if (304 <= Game.player.posX)
                                {
                                    Game.player.setState((byte)1);
                                    Game.otherHero.setState((byte)1);
                                    this.timer = 30;
                                    this.substep = (short)(this.substep + 1);
                                }
                                break;
                            }

                            case 0x5:
                            {
                                // Worked timing: with timer = 30 this branch runs 30 times. On the
                                // 30th tick the value goes from 1 to 0 and the panel opens.
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // showPanel receives the panel index, a y of posY - 100 and a
                                    // screen x of posX - Backdrop.offset. For example,
                                    // otherHero.posX 300 with offset 40 gives 260. The last
                                    // argument is 0 when anchored on a hero and 1 when anchored on
                                    // slot 3.
                                    Game.slideBanner.showPanel((byte)0, Game.otherHero.posY - 100, Game.otherHero.posX - Backdrop.offset, 0);
                                    this.substep = (short)(this.substep + 1);
                                }
                                break;
                            }

                            case 0x6:
                            {
                                // The script does not time the panel itself. It polls isShowing()
                                // every tick, so the dialogue lasts as long as slideBanner keeps
                                // it open.
                                if (!Game.slideBanner.isShowing())
                                {
                                    this.timer = 10;
                                    this.substep = (short)(this.substep + 1);
                                }
                                break;
                            }

                            case 0x7:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // The second panel is anchored on slot 3, using the same posY
                                    // - 100 and screen-x conversion, with last argument 1.
                                    Game.slideBanner.showPanel((byte)1, Game.enemies[3].posY - 100, Game.enemies[3].posX - Backdrop.offset, 1);
                                    this.substep = (short)(this.substep + 1);
                                }
                                break;
                            }

                            case 0x8:
                            {
                                if (!Game.slideBanner.isShowing())
                                {
                                    // Two type-16 effects appear 10 units right of each hero, both
                                    // with last argument -65. They are created on the same tick
                                    // the previous panel closes.
                                    Game.addVisualEffect((byte)16, Game.otherHero.posX + 10, Game.otherHero.posY, -65);
                                    Game.addVisualEffect((byte)16, Game.player.posX + 10, Game.player.posY, -65);
                                    this.timer = 10;
                                    this.substep = (short)(this.substep + 1);
                                }
                                break;
                            }

                            case 0x9:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Slot 3 is set to direction 1 and action 17 again, the same
                                    // pair as in substep 1. It is not stopped afterwards within
                                    // this stage.
                                    Game.enemies[3].direction = 1;
                                    Game.enemies[3].setAction((byte)17);
                                    this.timer = 20;
                                    this.substep = (short)(this.substep + 1);
                                }
                                break;
                            }

                            case 0xa:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // The third panel follows 20 ticks after slot 3 starts moving,
                                    // anchored on the player with last argument 0.
                                    Game.slideBanner.showPanel((byte)2, Game.player.posY - 100, Game.player.posX - Backdrop.offset, 0);
                                    this.substep = (short)(this.substep + 1);
                                }
                                break;
                            }

                            case 0xb:
                            {
                                if (!Game.slideBanner.isShowing())
                                {
                                    // A 5-tick gap between the closing panel and the heroes moving
                                    // on in substep 0xc.
                                    this.timer = 5;
                                    this.substep = (short)(this.substep + 1);
                                }
                                break;
                            }

                            case 0xc:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Both heroes are given direction 1 and state 17 again. The 24
                                    // armed here is how long they move before the script ends.
                                    Game.player.direction = 1;
                                    Game.player.setState((byte)17);
                                    Game.otherHero.direction = 1;
                                    Game.otherHero.setState((byte)17);
                                    this.timer = 24;
                                    this.substep = (short)(this.substep + 1);
                                }
                                break;
                            }

                            case 0xd:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Ends the scene. cutsceneActive goes false together with
                                    // finished, and viewShiftY is left at the 24 reached by the
                                    // pan.
                                    Game.cutsceneActive = false;
                                    this.finished = true;
                                    if (Game.calibrating)
                                    {
                                        // Worked example: if step 0 stored 10000 and the clock now
                                        // reads 13500, calibrationMillis becomes 3500, the elapsed
                                        // time of this scripted sequence.
                                        Game.calibrationMillis = (System.currentTimeMillis() - Game.calibrationMillis);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }

            case 1:
            {
                // Checked every tick before the step switch, so it can fire at any step of stage
                // 1. fillHintShown lets it play only once, until something else clears the flag.
                if (Game.player.fillComplete && (!Game.fillHintShown))
                {
                    Game.slideBanner.buildBanner((byte)4, 60, 70);
                    Game.fillHintShown = true;
                }
                // Stage 1 holds a step by returning. A case that finishes breaks instead, which
                // reaches the single step increment after this switch.
                switch (this.step)
                {
                    case 0x0:
                    {
                        // Step 0 has no increment of its own. Its break reaches the shared
                        // increment, so step 1 starts on the next tick with substep still 0 from
                        // reset().
                        Game.cutsceneActive = true;
                        Game.viewShiftY = 0;
                        Game.player.posX = -40;
                        Game.player.posY = Backdrop.laneY[3];
                        Game.showLevelImage(70);
                        Game.playTune(1, 2);
                        break;
                    }

                    case 0x1:
                    {
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                // Returning here has the same effect as breaking, because the
                                // step-1 case ends in a return. That return also keeps the shared
                                // step increment from running during the cutscene.
                                if (Game.viewShiftY < 24)
                                {
                                    Game.viewShiftY += 2;
                                    return;
                                }
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x1:
                            {
                                // The player is set to direction 1 and state 2. Substep 2 stops it
                                // with state 0 once posX reaches 120.
                                Game.player.direction = 1;
                                Game.player.setState((byte)2);
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x2:
                            {
                                if (120 <= Game.player.posX)
                                {
                                    // The left scroll limit is pinned to wherever the scroll is at
                                    // this moment, so the view cannot go back behind the point
                                    // reached during the walk-in.
                                    Backdrop.minOffset = Backdrop.offset;
                                    Game.player.setState((byte)0);
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x3:
                            {
                                // Counts the pan back down by 2 per tick. From 24 that takes 12
                                // ticks, and the substep advances on the 13th, when viewShiftY is
                                // 0.
                                if (0 < Game.viewShiftY)
                                {
                                    Game.viewShiftY -= 2;
                                    return;
                                }
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x4:
                            {
                                // step is increased directly here. The return after the inner
                                // switch skips the shared increment, so the step moves by exactly
                                // one.
                                Game.cutsceneActive = false;
                                this.step = (short)(this.step + 1);
                                break;
                            }
                        }
                        return;
                    }

                    case 0x2:
                    {
                        // Opens the first section. With maxOffset 336, step 3's gate waits for
                        // offset 160 and then locks minOffset at 120.
                        Backdrop.maxOffset = 336;
                        Game.slideBanner.buildBanner((byte)0, 30, 70);
                        // The creature is placed 20 inside the new right limit, on lane row 3
                        // (laneY[3]).
                        Game.spawnEnemy(0, (byte)2, Backdrop.maxOffset - 20, Backdrop.laneY[3], (byte)2, (byte)0);
                        break;
                    }

                    case 0x3:
                    {
                        // Camera gate: the step holds until offset equals maxOffset - 176 exactly.
                        // The forced-scroll loops in stages 5 and 10 drive offset to the same
                        // value. For 336 the gate is at 160.
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Setting aiMode to 1 on a spawned actor is done only after the camera gate.
                        // Later idle checks depend on that actor becoming inactive.
                        Game.enemies[0].aiMode = 1;
                        // The second banner appears only after the camera gate, on the same tick
                        // slot 0 is released.
                        Game.slideBanner.buildBanner((byte)1, 30, 70);
                        break;
                    }

                    case 0x4:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Each section extension adds to maxOffset. This runs only after
                        // allEnemiesCleared() reports no active actor, so a new section opens only
                        // after the previous wave settles. The next gate then waits for offset =
                        // old max + 216 - 176.
                        Backdrop.maxOffset += 216;
                        // The type-13 effect is placed at the fixed point (119, laneY[7]) with
                        // -174, not at a position derived from maxOffset. Each section opening in
                        // the stages below repeats this same call.
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        // The four hazards sit at fixed world x 498 to 505, one on each odd lane
                        // 1, 3, 5 and 7. They lie inside the section just opened: old maxOffset
                        // 336 to new 552.
                        Game.addHazard(498, Backdrop.laneY[1], true, 0);
                        Game.addHazard(505, Backdrop.laneY[3], true, 0);
                        Game.addHazard(500, Backdrop.laneY[5], true, 0);
                        Game.addHazard(503, Backdrop.laneY[7], true, 0);
                        break;
                    }

                    case 0x5:
                    {
                        // For maxOffset 552 this gate waits for offset 376. minOffset then becomes
                        // 336, the previous right limit, so the player cannot scroll back into the
                        // cleared section.
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        Game.slideBanner.buildBanner((byte)2, 40, 70);
                        break;
                    }

                    case 0x6:
                    {
                        // For maxOffset 552 the player must pass x = 512 before the next step
                        // starts.
                        if ((Backdrop.maxOffset - 40) < Game.player.posX)
                        {
                            break;
                        }
                        return;
                    }

                    case 0x7:
                    {
                        // Holds until the player's action is 0. The section then grows to 768 and
                        // one obstacle is placed at 698 on lane 3.
                        if (Game.player.action != 0)
                        {
                            return;
                        }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 70, Backdrop.laneY[3], 0, (byte)4, (byte)0);
                        break;
                    }

                    case 0x8:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // The two slot spawns sit outside the visible limits. For maxOffset 768
                        // and minOffset 552, slot 0 goes to 848 (80 past the right limit) and slot
                        // 1 to 502 (50 before the left limit).
                        Game.spawnEnemy(0, (byte)2, Backdrop.maxOffset + 80, Backdrop.laneY[1], (byte)0, (byte)0);
                        Game.spawnEnemy(1, (byte)2, Backdrop.minOffset - 50, Backdrop.laneY[6], (byte)3, (byte)0);
                        break;
                    }

                    case 0x9:
                    {
                        // Waits until obstacles is empty before releasing the next wave.
                        if (Game.obstacles.length != 0)
                        {
                            return;
                        }
                        // The third banner and the release of both slot-0 and slot-1 enemies
                        // happen together, on the first tick the obstacle table is empty.
                        Game.slideBanner.buildBanner((byte)3, 50, 70);
                        Game.enemies[0].aiMode = 1;
                        Game.enemies[1].aiMode = 1;
                        break;
                    }

                    case 0xa:
                    {
                        // Only after both released enemies are inactive does the right limit grow
                        // to 984.
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        break;
                    }

                    case 0xb:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Three enemies are spawned, now with last argument 1 instead of 0. For
                        // maxOffset 984 and minOffset 768, the right pair is at 1004 and the left
                        // one at 738. No aiMode is assigned in this stage for these slots.
                        Game.spawnEnemy(0, (byte)2, Backdrop.maxOffset + 20, Backdrop.laneY[0], (byte)0, (byte)1);
                        Game.spawnEnemy(1, (byte)2, Backdrop.maxOffset + 20, Backdrop.laneY[7], (byte)2, (byte)1);
                        Game.spawnEnemy(2, (byte)2, Backdrop.minOffset - 30, Backdrop.laneY[7], (byte)3, (byte)1);
                        break;
                    }

                    case 0xc:
                    {
                        // Grows the right limit to 1200 for the last combat section of stage 1.
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        break;
                    }

                    case 0xd:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Type-3 enemies: slot 0 goes 40 past the right limit, and slot 1 exactly
                        // at minOffset (984 for maxOffset 1200).
                        Game.spawnEnemy(0, (byte)3, Backdrop.maxOffset + 40, Backdrop.laneY[1], (byte)3, (byte)1);
                        Game.spawnEnemy(1, (byte)3, Backdrop.minOffset, Backdrop.laneY[6], (byte)3, (byte)1);
                        break;
                    }

                    case 0xe:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Arms a 20-tick pause between the last enemy going inactive and the
                        // stage-clear display.
                        this.timer = 20;
                        break;
                    }

                    case 0xf:
                    {
                        // When the 20 ticks end, showStageClear(74) is called and the timer is
                        // re-armed to 75 for step 0x10. The break then reaches the shared
                        // increment.
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            Game.showStageClear(74);
                            this.timer = 75;
                        }
                        else { return; }
                        break;
                    }

                    case 0x10:
                    {
                        // After 75 more ticks finished is set. The break moves step to 0x11, and
                        // the default case then returns on every later tick.
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            this.finished = true;
                            break;
                        }
                        else { return; }
                    }

                    // Steps past 0x10 land here and return, so the shared increment cannot run
                    // again once the script is done.
                    default: { return; }
                }
                // Reached only through a break from one of the cases above; every holding path
                // returns before this line.
                this.step = (short)(this.step + 1);
                return;
            }

            case 3:
            {
                // Stage 3 advances step inside each case, and every exit of this branch ends in
                // the return after the switch.
                switch (this.step)
                {
                    case 0x0:
                    {
                        Game.player.posX = 30;
                        Game.player.posY = Backdrop.laneY[3];
                        Game.player.offsetY = 0;
                        Game.player.setState((byte)0);
                        // The first section's right limit is 216, and slot 0 is spawned at 201 on
                        // lane 0. It is placed now, but does not get aiMode 1 until the player
                        // reaches it in step 1.
                        Backdrop.maxOffset = 216;
                        Game.spawnEnemy(0, (byte)2, Backdrop.maxOffset - 15, Backdrop.laneY[0], (byte)0, (byte)0);
                        Game.showLevelImage(80);
                        Game.playTune(1, 2);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x1:
                    {
                        // A position gate instead of a camera gate: for maxOffset 216 the player
                        // must pass x = 106. minOffset is not changed in this step.
                        if ((Backdrop.maxOffset - 110) < Game.player.posX)
                        {
                            Game.enemies[0].aiMode = 1;
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0x2:
                    {
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        // Right limit 432, with one obstacle at 372 on lane 4. The next step waits
                        // only for the obstacle table to empty, not for a camera position.
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 60, Backdrop.laneY[4], 0, (byte)4, (byte)0);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x3:
                    {
                        // Once the obstacle is gone, the section grows to 648 in the same tick.
                        // Two enemies are spawned at x = 648 on lanes 1 and 6 and wait there until
                        // the gate in step 4 releases them.
                        if (Game.obstacles.length == 0)
                        {
                            Backdrop.maxOffset += 216;
                            Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                            Game.spawnEnemy(0, (byte)2, Backdrop.maxOffset, Backdrop.laneY[1], (byte)3, (byte)0);
                            Game.spawnEnemy(1, (byte)2, Backdrop.maxOffset, Backdrop.laneY[6], (byte)2, (byte)0);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0x4:
                    {
                        // For maxOffset 648 the gate is at offset 472 and minOffset becomes 432.
                        // Both enemies get aiMode 1 only after that.
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        Game.enemies[0].aiMode = 1;
                        Game.enemies[1].aiMode = 1;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x5:
                    {
                        // Right limit 864.
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x6:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // A type-4 and a type-2 enemy both enter 15 past the right limit, with
                        // last argument 1.
                        Game.spawnEnemy(0, (byte)4, Backdrop.maxOffset + 15, Backdrop.laneY[1], (byte)3, (byte)1);
                        Game.spawnEnemy(1, (byte)2, Backdrop.maxOffset + 15, Backdrop.laneY[6], (byte)0, (byte)1);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x7:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // This section grows by 246 instead of 216, giving 1110. The gate is then
                        // at 934, and minOffset becomes 894, which is 30 past the previous limit
                        // of 864.
                        Backdrop.maxOffset += 246;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        // Obstacles at 1070 on lane 1 and 1010 on lane 5. The first uses last
                        // arguments (0, 3) and the second (0, 0).
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 40, Backdrop.laneY[1], 0, (byte)0, (byte)3);
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 100, Backdrop.laneY[5], 0, (byte)0, (byte)0);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x8:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Nothing is spawned at this gate. The 120-tick wait in step 9 comes
                        // first.
                        this.timer = 120;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x9:
                    {
                        // While enemies[2] is active, its dropType is forced to 3 every tick during
                        // this wait. enemies[2] must exist in the table.
                        if (Game.enemies[2].active)
                        {
                            Game.enemies[2].dropType = 3;
                        }
                        // After 120 ticks, two type-4 enemies arrive from both sides at once:
                        // minOffset - 15 on lane 1 and maxOffset + 15 on lane 6.
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            Game.spawnEnemy(0, (byte)4, Backdrop.minOffset - 15, Backdrop.laneY[1], (byte)0, (byte)1);
                            Game.spawnEnemy(1, (byte)4, Backdrop.maxOffset + 15, Backdrop.laneY[6], (byte)0, (byte)1);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0xa:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Right limit grows by 216 before the three-enemy wave.
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xb:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Three type-3 enemies: two on the right at lanes 0 and 7, one 15 before
                        // the left limit on lane 4.
                        Game.spawnEnemy(0, (byte)3, Backdrop.maxOffset + 15, Backdrop.laneY[0], (byte)3, (byte)1);
                        Game.spawnEnemy(1, (byte)3, Backdrop.maxOffset + 15, Backdrop.laneY[7], (byte)2, (byte)1);
                        Game.spawnEnemy(2, (byte)3, Backdrop.minOffset - 15, Backdrop.laneY[4], (byte)2, (byte)1);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xc:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // The last section is only 176 wide. Step 0xd then waits for the player to
                        // pass maxOffset - 120.
                        Backdrop.maxOffset += 176;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xd:
                    {
                        // Both conditions must hold together: the player past maxOffset - 120, and
                        // offsetY 0, so the cutscene does not start mid-animation.
                        if (!((Backdrop.maxOffset - 120) < Game.player.posX)) { return; }
                        if (Game.player.offsetY != 0) { return; }
                        // The cutscene flag is raised and the player is walked right before the
                        // pan starts. Zeroing substep here makes the nested machine in step 0xe
                        // begin at its first case.
                        Game.cutsceneActive = true;
                        Game.player.direction = 1;
                        Game.player.setState((byte)2);
                        this.substep = 0;
                        Game.viewShiftY = 0;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xe:
                    {
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                // The pan in this cutscene rises to 24 in steps of 2. The
                                // three-unit shakes below are all added on top of that 24.
                                if (Game.viewShiftY < 24)
                                {
                                    Game.viewShiftY += 2;
                                }
                                else { this.substep = (short)(this.substep + 1); }
                                break;
                            }

                            case 0x1:
                            {
                                // The right limit grows by 176 while cutsceneActive is on, before the
                                // player walks to the new edge.
                                Backdrop.maxOffset += 176;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x2:
                            {
                                // The walk ends 110 before the enlarged right limit.
                                // Backdrop.active is held false from here until substep 0x12.
                                if ((Backdrop.maxOffset - 110) < Game.player.posX)
                                {
                                    Game.player.setState((byte)0);
                                    Backdrop.active = false;
                                    this.timer = 20;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x3:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Knock-back beat: the player is pushed 15 units left,
                                    // offsetY is set to -15, and viewShiftY gets a shake of +3. The
                                    // following substeps alternate -3 and +3.
                                    Game.player.setState((byte)14);
                                    Game.addVisualEffect((byte)16, Game.player.posX, Game.player.posY, -65);
                                    // These two writes move the player back 15 and lift it by
                                    // offsetY -15. The next substep drops offsetY back to 0 one
                                    // tick later.
                                    Game.player.posX -= 15;
                                    Game.player.offsetY = -15;
                                    Game.viewShiftY += 3;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x4:
                            {
                                Game.player.offsetY = 0;
                                // Every +3 below is paired with a -3 on a later tick. Through
                                // substep 0x11 viewShiftY returns to exactly 24, so the 2-per-tick
                                // ramp in 0x13 lands on 0.
                                Game.viewShiftY -= 3;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x5:
                            {
                                Game.viewShiftY += 3;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x6:
                            {
                                Game.viewShiftY -= 3;
                                this.timer = 20;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x7:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Repeats the knock-back of substep 3 exactly, after a 20-tick
                                    // gap.
                                    Game.player.setState((byte)14);
                                    Game.addVisualEffect((byte)16, Game.player.posX, Game.player.posY, -65);
                                    Game.player.posX -= 15;
                                    Game.player.offsetY = -15;
                                    Game.viewShiftY += 3;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x8:
                            {
                                Game.player.offsetY = 0;
                                Game.viewShiftY -= 3;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x9:
                            {
                                Game.viewShiftY += 3;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0xa:
                            {
                                Game.viewShiftY -= 3;
                                // Two type-6 enemies are spawned 50 past the right limit with last
                                // argument 0. The next substeps move them in by hand instead of
                                // releasing them.
                                Game.spawnEnemy(0, (byte)6, Backdrop.maxOffset + 50, Backdrop.laneY[1], (byte)3, (byte)0);
                                Game.spawnEnemy(1, (byte)6, Backdrop.maxOffset + 50, Backdrop.laneY[6], (byte)3, (byte)0);
                                this.timer = 20;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0xb:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Entrance in three frames: x at maxOffset with offsetY -80,
                                    // then maxOffset - 20 with -40, then maxOffset - 30 with 0 in
                                    // substep 0xd. Each frame is one tick.
                                    Game.enemies[0].posX = Backdrop.maxOffset;
                                    Game.enemies[1].posX = Backdrop.maxOffset;
                                    Game.enemies[0].offsetY = -80;
                                    Game.enemies[1].offsetY = -80;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0xc:
                            {
                                Game.enemies[0].posX = Backdrop.maxOffset - 20;
                                Game.enemies[1].posX = Backdrop.maxOffset - 20;
                                Game.enemies[0].offsetY = -40;
                                Game.enemies[1].offsetY = -40;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0xd:
                            {
                                // The third knock-back pushes harder than the first two: 20 units
                                // left and offsetY -20. It lands on the same tick both enemies
                                // reach the ground and get action 16.
                                Game.player.setState((byte)14);
                                Game.addVisualEffect((byte)16, Game.player.posX, Game.player.posY, -65);
                                Game.player.posX -= 20;
                                Game.player.offsetY = -20;
                                Game.enemies[0].posX = Backdrop.maxOffset - 30;
                                Game.enemies[1].posX = Backdrop.maxOffset - 30;
                                Game.enemies[0].offsetY = 0;
                                Game.enemies[1].offsetY = 0;
                                Game.enemies[0].setAction((byte)16);
                                Game.enemies[1].setAction((byte)16);
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0xe:
                            {
                                Game.player.offsetY = 0;
                                // Second shake pair of this beat; viewShiftY goes 27, 24, 27, 24.
                                Game.viewShiftY += 3;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0xf:
                            {
                                Game.viewShiftY -= 3;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x10:
                            {
                                Game.viewShiftY += 3;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x11:
                            {
                                Game.viewShiftY -= 3;
                                this.timer = 20;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x12:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Backdrop.active comes back on after a 20-tick pause. The pan
                                    // is then lowered in 0x13.
                                    Backdrop.active = true;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x13:
                            {
                                // Ramps viewShiftY back down by 2 per tick. The ramp stops on the
                                // first value that is not above 0.
                                if (0 < Game.viewShiftY)
                                {
                                    Game.viewShiftY -= 2;
                                    return;
                                }
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x14:
                            {
                                // Ends the cutscene. step moves to 0xf, and the return skips
                                // nothing because stage 3 has no shared increment.
                                Game.cutsceneActive = false;
                                this.step = (short)(this.step + 1);
                                return;
                            }

                            default: { return; }
                        }
                        return;
                    }

                    case 0xf:
                    {
                        // The final arena's left limit is 264 behind the right one, 48 more than
                        // the 216 used by the other gates.
                        Backdrop.minOffset = Backdrop.maxOffset - 264;
                        Game.enemies[0].aiMode = 1;
                        // The two enemies are given different aiMode values: 1 for the first and 2
                        // for the second.
                        Game.enemies[1].aiMode = 2;
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x10:
                    {
                        // A 20-tick pause between the last enemy going inactive and the
                        // stage-clear display.
                        if (!allEnemiesCleared()) { return; }
                        this.timer = 20;
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x11:
                    {
                        // Shows the clear after 20 ticks and re-arms 75 ticks for step 0x12.
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            Game.showStageClear(74);
                            this.timer = 75;
                            this.step = (short)(this.step + 1);
                        }
                        else { return; }
                        break;
                    }

                    case 0x12:
                    {
                        // finished is set once the 75-tick countdown ends. Unlike stages 1 and 13,
                        // this case does not move step on.
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0) { this.finished = true; }
                        break;
                    }
                }
                return;
            }

            case 5:
            {
                // Stage 5 increments step inside each case. Both break and return leave through
                // the return after the switch.
                switch (this.step)
                {
                    case 0x0:
                    {
                        // First section limit 216: gate at offset 40, and minOffset 0 after it.
                        Backdrop.maxOffset = 216;
                        Game.player.posX = 30;
                        Game.player.posY = Backdrop.laneY[3];
                        Game.player.offsetY = 0;
                        Game.player.setState((byte)0);
                        Game.showLevelImage(80);
                        Game.playTune(1, 2);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x1:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Two type-2 enemies enter 20 past the right limit on lanes 0 and 7,
                        // released by their last argument 1 rather than by an aiMode write.
                        Game.spawnEnemy(0, (byte)2, Backdrop.maxOffset + 20, Backdrop.laneY[0], (byte)0, (byte)1);
                        Game.spawnEnemy(1, (byte)2, Backdrop.maxOffset + 20, Backdrop.laneY[7], (byte)3, (byte)1);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x2:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Right limit 432.
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x3:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        Game.spawnEnemy(0, (byte)2, Backdrop.maxOffset + 15, Backdrop.laneY[1], (byte)2, (byte)1);
                        // Starts a staggered wave. Slot 0 comes at the gate, slot 1 80 ticks later
                        // in step 4, and slot 2 another 80 ticks after that from the left in step
                        // 5.
                        this.timer = 80;
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x4:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // The second enemy of the wave, a type 3, enters on lane 4 from the
                            // right.
                            Game.spawnEnemy(1, (byte)3, Backdrop.maxOffset + 15, Backdrop.laneY[4], (byte)0, (byte)1);
                            this.timer = 80;
                            this.step = (short)(this.step + 1);
                        }
                        else { return; }
                        break;
                    }

                    case 0x5:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // The third enemy, a type 4, enters 15 before the left limit on lane
                            // 7. The idle check in step 6 can only start after this spawn.
                            Game.spawnEnemy(2, (byte)4, Backdrop.minOffset - 15, Backdrop.laneY[7], (byte)3, (byte)1);
                            this.timer = 80;
                            this.step = (short)(this.step + 1);
                            return;
                        }
                        return;
                    }

                    case 0x6:
                    {
                        // Grows to 648 only after all three staggered enemies are inactive. One
                        // obstacle is placed at 588 on lane 4.
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 60, Backdrop.laneY[4], 0, (byte)4, (byte)0);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x7:
                    {
                        // Once the obstacle is gone the right limit grows again, to 864, without
                        // waiting for a camera position first.
                        if (Game.obstacles.length == 0)
                        {
                            Backdrop.maxOffset += 216;
                            Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                            this.step = (short)(this.step + 1);
                            return;
                        }
                        return;
                    }

                    case 0x8:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // For maxOffset 864 the gate is at 688 and minOffset 648. Two type-2
                        // enemies enter on the outer lanes, and 120 ticks pass before the next
                        // arrival.
                        Game.spawnEnemy(0, (byte)2, Backdrop.maxOffset + 20, Backdrop.laneY[0], (byte)0, (byte)1);
                        Game.spawnEnemy(1, (byte)2, Backdrop.maxOffset + 20, Backdrop.laneY[7], (byte)3, (byte)1);
                        this.timer = 120;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x9:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // A type-6 enemy arrives 20 before the left limit on lane 4, with last
                            // arguments (1, 1).
                            Game.spawnEnemy(2, (byte)6, Backdrop.minOffset - 20, Backdrop.laneY[4], (byte)1, (byte)1);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0xa:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Right limit 1080.
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xb:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Three enemies at once: two type 4 from the right on lanes 1 and 7, one
                        // type 6 from the left on lane 4.
                        Game.spawnEnemy(0, (byte)4, Backdrop.maxOffset + 15, Backdrop.laneY[1], (byte)2, (byte)1);
                        Game.spawnEnemy(1, (byte)4, Backdrop.maxOffset + 15, Backdrop.laneY[7], (byte)0, (byte)1);
                        Game.spawnEnemy(2, (byte)6, Backdrop.minOffset - 20, Backdrop.laneY[4], (byte)1, (byte)1);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xc:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Last section +176, giving 1256. The cutscene trigger below is 110 short
                        // of it, at 1146.
                        Backdrop.maxOffset += 176;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xd:
                    {
                        if (!((Backdrop.maxOffset - 110) < Game.player.posX)) { return; }
                        if (Game.player.offsetY != 0) { return; }
                        // Same entry as stage 3's: cutscene on, player walking right, substep
                        // zeroed, pan restarted from 0.
                        Game.cutsceneActive = true;
                        Game.player.direction = 1;
                        Game.player.setState((byte)2);
                        this.substep = 0;
                        Game.viewShiftY = 0;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xe:
                    {
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                if (Game.viewShiftY < 24)
                                {
                                    Game.viewShiftY += 2;
                                }
                                else { this.substep = (short)(this.substep + 1); }
                                break;
                            }

                            case 0x1:
                            {
                                // Adds 300 (1256 to 1556) and a type-1 obstacle at 1436 on lane 4.
                                // Substep 7 later reads this obstacle as obstacles[0].
                                Backdrop.maxOffset += 300;
                                Game.addObstacle((byte)1, Backdrop.maxOffset - 120, Backdrop.laneY[4], 0, (byte)0, (byte)0);
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x2:
                            {
                                // With maxOffset 1556 the walk stops once posX passes 1316.
                                // Backdrop.active is then held false until substep 9.
                                if ((Backdrop.maxOffset - 240) < Game.player.posX)
                                {
                                    Game.player.setState((byte)0);
                                    Backdrop.active = false;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x3:
                            {
                                // Scroll six pixels this tick; advance once the target offset is reached.
                                for (int i = 0; i < 6; i++)
                                {
                                    Backdrop.offset++;
                                    // The target is tested after every single increment, so the
                                    // exact value is caught even when the remaining distance is
                                    // not a multiple of 6. For 1556 the target is 1380.
                                    if (Backdrop.offset == (Backdrop.maxOffset - 176))
                                    {
                                        this.substep = (short)(this.substep + 1);
                                    }
                                }
                                break;
                            }

                            case 0x4:
                            {
                                // Both type-4 enemies enter 15 past the right limit on lanes 2 and
                                // 6, facing direction 0 with action 2. Their last argument 0 keeps
                                // them out of play until step 0xf.
                                Game.spawnEnemy(0, (byte)4, Backdrop.maxOffset + 15, Backdrop.laneY[2], (byte)0, (byte)0);
                                Game.enemies[0].direction = 0;
                                Game.enemies[0].setAction((byte)2);
                                Game.spawnEnemy(1, (byte)4, Backdrop.maxOffset + 15, Backdrop.laneY[6], (byte)2, (byte)0);
                                Game.enemies[1].direction = 0;
                                Game.enemies[1].setAction((byte)2);
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x5:
                            {
                                // Waits until enemies[0] has walked left past maxOffset - 50.
                                // enemies[1] is assumed to be close behind, since only enemies[0] is
                                // tested.
                                if (Game.enemies[0].posX < (Backdrop.maxOffset - 50))
                                {
                                    // Both enemies stop together, 10 ticks pass, then both get
                                    // action 28 for another 10 ticks.
                                    Game.enemies[0].setAction((byte)0);
                                    Game.enemies[1].setAction((byte)0);
                                    this.timer = 10;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x6:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Action 28 is set on both enemies on the same tick. The
                                    // obstacle state change follows 10 ticks later.
                                    Game.enemies[0].setAction((byte)28);
                                    Game.enemies[1].setAction((byte)28);
                                    this.timer = 10;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x7:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Reads obstacles[0] without a length check, so at least one
                                    // obstacle must exist at this point.
                                    Game.setState(Game.obstacles[0], (byte)14);
                                    this.timer = 10;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x8:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Three hazards placed relative to the enlarged limit. For
                                    // 1556 they are at 1380 (the forced-scroll target) on lane 4,
                                    // 1430 on lane 1 and 1496 on lane 7.
                                    Game.addHazard(Backdrop.maxOffset - 176, Backdrop.laneY[4], true, 0);
                                    Game.addHazard(Backdrop.maxOffset - 126, Backdrop.laneY[1], true, 0);
                                    Game.addHazard(Backdrop.maxOffset - 60, Backdrop.laneY[7], true, 0);
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x9:
                            {
                                // Backdrop.active is restored before the pan comes down, so it is
                                // back on for the whole 12-tick ramp.
                                Backdrop.active = true;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0xa:
                            {
                                if (0 < Game.viewShiftY)
                                {
                                    Game.viewShiftY -= 2;
                                    return;
                                }
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0xb:
                            {
                                // The left limit is pinned to wherever the forced scroll left
                                // offset, instead of the usual maxOffset - 216.
                                Backdrop.minOffset = Backdrop.offset;
                                Game.cutsceneActive = false;
                                this.step = (short)(this.step + 1);
                                return;
                            }

                            default: { return; }
                        }
                        return;
                    }

                    case 0xf:
                    {
                        // Releases the two enemies brought in during the cutscene, on the tick
                        // after cutsceneActive goes false.
                        Game.enemies[0].aiMode = 1;
                        Game.enemies[1].aiMode = 1;
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x10:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // The follow-up pair of type-7 enemies is spawned as soon as the first
                        // pair is inactive, with no camera gate in between.
                        Game.spawnEnemy(0, (byte)7, Backdrop.maxOffset + 15, Backdrop.laneY[0], (byte)3, (byte)1);
                        Game.spawnEnemy(1, (byte)7, Backdrop.maxOffset + 15, Backdrop.laneY[7], (byte)3, (byte)1);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x11:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // A 20-tick pause between the last enemy going inactive and the
                        // stage-clear display.
                        this.timer = 20;
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x12:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // Clear display after 20 ticks, then 75 more ticks in step 0x13.
                            Game.showStageClear(74);
                            this.timer = 75;
                            this.step = (short)(this.step + 1);
                        }
                        else { return; }
                        break;
                    }

                    case 0x13:
                    {
                        this.timer = (short)(this.timer - 1);
                        // finished is set when the 75 ticks run out; step is not moved on from
                        // 0x13.
                        if (this.timer <= 0) { this.finished = true; }
                        break;
                    }
                }
                return;
            }

            case 7:
            {
                // Stage 7 increments step inside each case. Its final cutscene sets finished
                // without a stage-clear display.
                switch (this.step)
                {
                    case 0x0:
                    {
                        Game.player.posX = 30;
                        Game.player.posY = Backdrop.laneY[3];
                        Game.player.offsetY = 0;
                        // Right limit 216. The state change comes after showLevelImage here,
                        // unlike stages 3 and 5; no other step depends on that order.
                        Backdrop.maxOffset = 216;
                        Game.showLevelImage(80);
                        Game.player.setState((byte)0);
                        Game.playTune(1, 2);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x1:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // One enemy from each side: a type 4 on lane 0 from the right, a type 3 on
                        // lane 7 from the left.
                        Game.spawnEnemy(0, (byte)4, Backdrop.maxOffset + 15, Backdrop.laneY[0], (byte)0, (byte)1);
                        Game.spawnEnemy(1, (byte)3, Backdrop.minOffset - 15, Backdrop.laneY[7], (byte)3, (byte)1);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x2:
                    {
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        // Right limit 432, with one obstacle at 372 on lane 4 using last arguments
                        // (0, 5).
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 60, Backdrop.laneY[4], 0, (byte)0, (byte)5);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x3:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // The gate spawns nothing and arms 80 ticks first, while the dropType
                        // override on slot 2 runs.
                        this.timer = 80;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x4:
                    {
                        // The same dropType override as stage 3 applies, and it repeats in step 0x5
                        // while waiting for idle.
                        if (Game.enemies[2].active)
                        {
                            Game.enemies[2].dropType = 3;
                        }
                        // After 80 ticks a type-3 pair arrives from both sides.
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            Game.spawnEnemy(0, (byte)3, Backdrop.maxOffset + 15, Backdrop.laneY[0], (byte)0, (byte)1);
                            Game.spawnEnemy(1, (byte)3, Backdrop.minOffset - 15, Backdrop.laneY[7], (byte)2, (byte)1);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0x5:
                    {
                        if (Game.enemies[2].active)
                        {
                            Game.enemies[2].dropType = 3;
                        }
                        // The dropType override runs before this idle test, so it still applies on
                        // the tick slot 2 becomes the last active enemy.
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x6:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // A type 6 from the right on lane 0 and a type 7 from the left on lane 7.
                        Game.spawnEnemy(0, (byte)6, Backdrop.maxOffset + 15, Backdrop.laneY[0], (byte)1, (byte)1);
                        Game.spawnEnemy(1, (byte)7, Backdrop.minOffset - 15, Backdrop.laneY[7], (byte)3, (byte)1);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x7:
                    {
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        // Right limit grows by 216, and one obstacle is placed 60 inside it on
                        // lane 3 with last arguments (5, 0).
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 60, Backdrop.laneY[3], 0, (byte)5, (byte)0);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x8:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        // This gate only locks the left limit. Clearing the obstacle is tested in
                        // the next step.
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x9:
                    {
                        // Once the obstacle table is empty, one tick opens a new section. Four
                        // type-1 obstacles are staggered 50 to 65 inside the limit on lanes 1, 3,
                        // 5 and 7, and three type-2 enemies come from the right.
                        if (Game.obstacles.length != 0)
                        {
                            return;
                        }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        Game.addObstacle((byte)1, Backdrop.maxOffset - 50, Backdrop.laneY[1], 0, (byte)0, (byte)0);
                        Game.addObstacle((byte)1, Backdrop.maxOffset - 55, Backdrop.laneY[3], 0, (byte)0, (byte)0);
                        Game.addObstacle((byte)1, Backdrop.maxOffset - 60, Backdrop.laneY[5], 0, (byte)0, (byte)0);
                        Game.addObstacle((byte)1, Backdrop.maxOffset - 65, Backdrop.laneY[7], 0, (byte)0, (byte)0);
                        Game.spawnEnemy(0, (byte)2, Backdrop.maxOffset + 15, Backdrop.laneY[1], (byte)0, (byte)1);
                        Game.spawnEnemy(1, (byte)2, Backdrop.maxOffset + 15, Backdrop.laneY[4], (byte)2, (byte)1);
                        Game.spawnEnemy(2, (byte)2, Backdrop.maxOffset + 15, Backdrop.laneY[7], (byte)0, (byte)1);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0xa:
                    {
                        // The gate only locks the left limit; the enemies spawned in step 9 were
                        // already given last argument 1.
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0xb:
                    {
                        // Grows the right limit once all three enemies are inactive. The obstacles
                        // are not waited for here.
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xc:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Two type-5 enemies from the right, then a 160-tick wait before the third
                        // arrives from the left.
                        Game.spawnEnemy(0, (byte)5, Backdrop.maxOffset + 15, Backdrop.laneY[0], (byte)0, (byte)1);
                        Game.spawnEnemy(1, (byte)5, Backdrop.maxOffset + 15, Backdrop.laneY[7], (byte)3, (byte)1);
                        this.timer = 160;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xd:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // A type-6 enemy arrives 15 before the left limit on lane 4.
                            Game.spawnEnemy(2, (byte)6, Backdrop.minOffset - 15, Backdrop.laneY[4], (byte)1, (byte)1);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0xe:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // The second wave of three type-7 enemies is spawned on the same step as
                        // the idle check, with no camera gate, on lanes 4, 1 and 7.
                        Game.spawnEnemy(0, (byte)7, Backdrop.minOffset - 15, Backdrop.laneY[4], (byte)3, (byte)1);
                        Game.spawnEnemy(1, (byte)7, Backdrop.maxOffset + 15, Backdrop.laneY[1], (byte)2, (byte)1);
                        Game.spawnEnemy(2, (byte)7, Backdrop.maxOffset + 15, Backdrop.laneY[7], (byte)2, (byte)1);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0xf:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Last section +176. The trigger below is 110 short of the new limit.
                        Backdrop.maxOffset += 176;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x10:
                    {
                        if (!((Backdrop.maxOffset - 110) < Game.player.posX)) { return; }
                        if (Game.player.offsetY != 0) { return; }
                        // Unlike stages 3 and 5, the player is not set walking here; that happens
                        // in substep 1, after the pan finishes.
                        Game.cutsceneActive = true;
                        this.substep = 0;
                        Game.viewShiftY = 0;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x11:
                    {
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                if (Game.viewShiftY < 24)
                                {
                                    Game.viewShiftY += 2;
                                }
                                else { this.substep = (short)(this.substep + 1); }
                                break;
                            }

                            case 0x1:
                            {
                                Game.player.direction = 1;
                                Game.player.setState((byte)2);
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x2:
                            {
                                // The walk continues until the player is more than 30 past the
                                // right limit itself. For maxOffset 1000, posX must exceed 1030.
                                if (Backdrop.maxOffset < (Game.player.posX - 30))
                                {
                                    Game.player.setState((byte)0);
                                    this.substep = (short)(this.substep + 1);
                                    this.timer = 20;
                                }
                                else { return; }
                                break;
                            }

                            case 0x3:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // viewShiftY is set straight back to 0 instead of ramping down
                                    // as the other cutscenes do.
                                    Game.cutsceneActive = false;
                                    Game.viewShiftY = 0;
                                    this.finished = true;
                                }
                                else { return; }
                                break;
                            }

                            default: { return; }
                        }
                        return;
                    }

                    default: { return; }
                }
                return;
            }

            case 8:
            {
                // Stage 8 holds a step by returning. A finished case breaks to the shared
                // increment after this switch, and cases that set step themselves return.
                switch (this.step)
                {
                    case 0x0:
                    {
                        Game.player.posX = 30;
                        Game.player.posY = Backdrop.laneY[3];
                        Game.player.offsetY = 0;
                        Game.player.setState((byte)0);
                        // Right limit 264, with the type-9 actor in slot 3 at 214, 50 short of it.
                        // The pan then starts from 0.
                        Backdrop.maxOffset = 264;
                        Game.spawnEnemy(3, (byte)9, 214, Backdrop.laneY[3], (byte)3, (byte)0);
                        Game.cutsceneActive = true;
                        Game.viewShiftY = 0;
                        Game.playTune(1, 2);
                        // break reaches the shared increment, so the opening cutscene begins at
                        // step 1 on the next tick.
                        break;
                    }

                    case 0x1:
                    {
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                if (Game.viewShiftY < 24)
                                {
                                    Game.viewShiftY += 2;
                                    return;
                                }
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x1:
                            {
                                Game.player.direction = 1;
                                Game.player.setState((byte)2);
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x2:
                            {
                                // For maxOffset 264 the player walks until posX reaches 138, then
                                // switches to state 1 and waits 10 ticks.
                                if ((Backdrop.maxOffset - 126) <= Game.player.posX)
                                {
                                    Game.player.setState((byte)1);
                                    this.timer = 10;
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x3:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // First of three panels: the player's panel 3, then slot 3's
                                    // panel 4, then the player's panel 5, each 5 ticks after the
                                    // previous one closes.
                                    Game.slideBanner.showPanel((byte)3, Game.player.posY - 100, Game.player.posX - Backdrop.offset, 0);
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x4:
                            {
                                if (!Game.slideBanner.isShowing())
                                {
                                    this.timer = 5;
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x5:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // The effect is anchored on enemies[3] using the screen
                                    // conversion (posX - offset). The last argument is 1 for
                                    // enemies[3] and 0 for the player.
                                    Game.slideBanner.showPanel((byte)4, Game.enemies[3].posY - 100, Game.enemies[3].posX - Backdrop.offset, 1);
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x6:
                            {
                                if (!Game.slideBanner.isShowing())
                                {
                                    this.timer = 5;
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x7:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    Game.slideBanner.showPanel((byte)5, Game.player.posY - 100, Game.player.posX - Backdrop.offset, 0);
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x8:
                            {
                                if (!Game.slideBanner.isShowing())
                                {
                                    // The player goes back to state 0 as the last panel closes;
                                    // the pan is lowered after that.
                                    Game.player.setState((byte)0);
                                    this.timer = 5;
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x9:
                            {
                                if (0 < Game.viewShiftY)
                                {
                                    Game.viewShiftY -= 2;
                                    return;
                                }
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0xa:
                            {
                                // The boss in slot 3 is released only after the pan is back at 0.
                                // step is set here, and the return after the inner switch keeps
                                // the shared increment from adding a second step.
                                Game.enemies[3].aiMode = 1;
                                Game.cutsceneActive = false;
                                this.step = (short)(this.step + 1);
                                break;
                            }
                        }
                        return;
                    }

                    case 0x2:
                    {
                        // Holds until slot 3 reports dead. The boss is not tested for active here.
                        if (Game.enemies[3].dead)
                        {
                            Game.cutsceneActive = true;
                            Game.viewShiftY = 0;
                            // aiMode is reset to 0 when the boss is defeated, before the stage
                            // switch.
                            Game.enemies[3].aiMode = 0;
                            this.substep = 0;
                            // substep was left at 0xa by the opening cutscene, so it is zeroed
                            // here for the step-4 machine. The 20 armed here is the delay before
                            // startFadeIn.
                            this.timer = 20;
                            this.step = (short)(this.step + 1);
                            return;
                        }
                        return;
                    }

                    case 0x3:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            this.step = (short)(this.step + 1);
                            // After this call the script is still driven by stage index 8 on later
                            // ticks only if startFadeIn leaves stage unchanged. Step 0x4
                            // expects to continue from here.
                            Game.startFadeIn();
                        }
                        return;
                    }

                    case 0x4:
                    {
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                // The second pan also rises from the 0 set in step 2.
                                if (Game.viewShiftY < 24)
                                {
                                    Game.viewShiftY += 2;
                                    return;
                                }
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x1:
                            {
                                Game.enemies[3].flipped = true;
                                // Repositions both actors for the closing scene. For maxOffset
                                // 264, slot 3 stands at 204 and the player at 164, facing each
                                // other on lane 3.
                                Game.enemies[3].posX = Backdrop.maxOffset - 60;
                                Game.enemies[3].posY = Backdrop.laneY[3];
                                Game.player.flipped = false;
                                Game.player.posX = Game.enemies[3].posX - 40;
                                Game.player.posY = Backdrop.laneY[3];
                                this.timer = 10;
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x2:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // After startFadeOut, substep 0x3 waits until Game.fadeOutLevel
                                    // reads 0.
                                    Game.startFadeOut();
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x3:
                            {
                                if (Game.fadeOutLevel != 0)
                                {
                                    return;
                                }
                                this.timer = 10;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x4:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Action 35 is started after a 10-tick pause. The next substep
                                    // waits until slot 3's action returns to 0.
                                    Game.enemies[3].setAction((byte)35);
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                return;
                            }

                            case 0x5:
                            {
                                if (Game.enemies[3].action != 0) { return; }
                                // A type-16 effect 10 right of the player, then 10 ticks before
                                // the boss's panel 6.
                                Game.addVisualEffect((byte)16, Game.player.posX + 10, Game.player.posY, -65);
                                this.timer = 10;
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x6:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    Game.slideBanner.showPanel((byte)6, Game.enemies[3].posY - 100, Game.enemies[3].posX - Backdrop.offset, 1);
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                return;
                            }

                            case 0x7:
                            {
                                if (Game.slideBanner.isShowing()) { return; }
                                // Refills the player's hp to its maximum (maxHp) before the
                                // boss's action 22.
                                Game.player.hp = Game.player.maxHp;
                                Game.enemies[3].setAction((byte)22);
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x8:
                            {
                                // After action 22 has run back to 0, slot 3 gets direction 1 and
                                // action 17.
                                if (Game.enemies[3].action != 0) { return; }
                                Game.enemies[3].direction = 1;
                                Game.enemies[3].setAction((byte)17);
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x9:
                            {
                                // Waits on the player's action, not the boss's, before clearing
                                // the boss and showing the player's panel 7.
                                if (Game.player.action != 0) { return; }
                                // Clears active on enemies[3] so that a later allEnemiesCleared()
                                // check is not held by the boss.
                                Game.enemies[3].active = false;
                                Game.player.setState((byte)1);
                                Game.player.flipped = false;
                                Game.slideBanner.showPanel((byte)7, Game.player.posY - 100, Game.player.posX - Backdrop.offset, 0);
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0xa:
                            {
                                if (Game.slideBanner.isShowing()) { return; }
                                // step is set directly to 5 with a 20-tick timer. The return below
                                // skips the shared increment, which would otherwise skip step 5.
                                this.timer = 20;
                                this.step = (short)(this.step + 1);
                                return;
                            }

                            default: { return; }
                        }
                        return;
                    }

                    case 0x5:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // After 20 ticks the clear display starts and 75 ticks are armed. The
                            // break reaches the shared increment to step 6.
                            Game.showStageClear(74);
                            this.timer = 75;
                        }
                        else { return; }
                        break;
                    }

                    case 0x6:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // cutsceneActive, raised in step 2, is only lowered here, together
                            // with finished. The break then moves step to 7, which hits the
                            // default.
                            Game.cutsceneActive = false;
                            this.finished = true;
                        }
                        else { return; }
                        break;
                    }

                    default: { return; }
                }
                // Reached only from cases that break.
                this.step = (short)(this.step + 1);
                return;
            }

            case 10:
            {
                // Stage 10 increments step inside each case. Two of its gates are written as
                // positive tests that break, with the fall-through returning.
                switch (this.step)
                {
                    case 0x0:
                    {
                        // First section limit 216; gate at 40 in step 1.
                        Backdrop.maxOffset = 216;
                        Game.player.posX = 30;
                        Game.player.posY = Backdrop.laneY[3];
                        Game.player.offsetY = 0;
                        Game.player.setState((byte)0);
                        Game.showLevelImage(80);
                        Game.playTune(1, 2);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x1:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // A type 5 on lane 0 and a type 3 on lane 7, both 20 past the right limit.
                        Game.spawnEnemy(0, (byte)5, Backdrop.maxOffset + 20, Backdrop.laneY[0], (byte)0, (byte)1);
                        Game.spawnEnemy(1, (byte)3, Backdrop.maxOffset + 20, Backdrop.laneY[7], (byte)3, (byte)1);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x2:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Right limit 432.
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x3:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // One type-7 enemy first, then 100 ticks before the flanking pair in step
                        // 4.
                        Game.spawnEnemy(0, (byte)7, Backdrop.maxOffset + 15, Backdrop.laneY[4], (byte)3, (byte)1);
                        this.timer = 100;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x4:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // The pair comes from both sides: a type 3 15 before the left limit on
                            // lane 0, and a type 3 15 past the right limit on lane 7.
                            Game.spawnEnemy(1, (byte)3, Backdrop.minOffset - 15, Backdrop.laneY[0], (byte)2, (byte)1);
                            Game.spawnEnemy(2, (byte)3, Backdrop.maxOffset + 15, Backdrop.laneY[7], (byte)0, (byte)1);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0x5:
                    {
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        // Right limit 648, with three type-0 obstacles at 538 on lane 4, 613 on
                        // lane 1 and 618 on lane 7. The lane-4 one uses (5, 0) and the other two
                        // (0, 3).
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 110, Backdrop.laneY[4], 0, (byte)5, (byte)0);
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 35, Backdrop.laneY[1], 0, (byte)0, (byte)3);
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 30, Backdrop.laneY[7], 0, (byte)0, (byte)3);
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x6:
                    {
                        // The same camera gate as elsewhere, written as a positive test. The break
                        // advances, and the return holds.
                        if (Backdrop.offset == (Backdrop.maxOffset - 176))
                        {
                            Backdrop.minOffset = Backdrop.maxOffset - 216;
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0x7:
                    {
                        if (Game.enemies[2].active)
                        {
                            // Both dropType writes target enemies[2]. When enemies[3] is active, the
                            // second write overrides the first on the same tick.
                            Game.enemies[2].dropType = 0;
                        }
                        if (Game.enemies[3].active)
                        {
                            Game.enemies[2].dropType = 3;
                        }
                        // Advances only when the obstacle table is empty. Enemies still active at
                        // that point are left to the idle check in step 8.
                        if (Game.obstacles.length == 0)
                        {
                            this.step = (short)(this.step + 1);
                            return;
                        }
                        return;
                    }

                    case 0x8:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // This section is 264 wide. Two type-1 obstacles are placed 45 and 110
                        // inside it on lanes 1 and 6.
                        Backdrop.maxOffset += 264;
                        Game.addObstacle((byte)1, Backdrop.maxOffset - 45, Backdrop.laneY[1], 0, (byte)0, (byte)0);
                        Game.addObstacle((byte)1, Backdrop.maxOffset - 110, Backdrop.laneY[6], 0, (byte)0, (byte)0);
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x9:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Two type-6 enemies 20 past the right limit on the outer lanes, both with
                        // last arguments (1, 1).
                        Game.spawnEnemy(0, (byte)6, Backdrop.maxOffset + 20, Backdrop.laneY[0], (byte)1, (byte)1);
                        Game.spawnEnemy(1, (byte)6, Backdrop.maxOffset + 20, Backdrop.laneY[7], (byte)1, (byte)1);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xa:
                    {
                        if (!allEnemiesCleared()) { return; }
                        Backdrop.maxOffset += 216;
                        // Right limit grows by 216, and one type-1 obstacle goes 88 inside it on
                        // lane 4.
                        Game.addObstacle((byte)1, Backdrop.maxOffset - 88, Backdrop.laneY[4], 0, (byte)0, (byte)0);
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xb:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Slots 1 and 2 enter from the right now. Slot 0 is filled 140 ticks later
                        // from the left.
                        Game.spawnEnemy(1, (byte)7, Backdrop.maxOffset + 15, Backdrop.laneY[0], (byte)0, (byte)1);
                        Game.spawnEnemy(2, (byte)5, Backdrop.maxOffset + 15, Backdrop.laneY[7], (byte)2, (byte)1);
                        this.timer = 140;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xc:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // A type-7 enemy 15 before the left limit on lane 5.
                            Game.spawnEnemy(0, (byte)7, Backdrop.minOffset - 15, Backdrop.laneY[5], (byte)2, (byte)1);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0xd:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Right limit grows by 216 before the banner stop.
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xe:
                    {
                        if (Backdrop.offset == (Backdrop.maxOffset - 176))
                        {
                            // The left limit is set to offset itself, which at this gate equals
                            // maxOffset - 176. That is 40 tighter than the maxOffset - 216 used by
                            // the other gates.
                            Backdrop.minOffset = Backdrop.offset;
                            Game.slideBanner.buildBanner((byte)7, 60, 70);
                            this.timer = 30;
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0xf:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // After banner 7 has been up for 30 ticks, the limit grows by 364 and
                            // four type-2 obstacles are placed 150, 130, 50 and 30 inside it on
                            // lanes 2, 6, 1 and 5.
                            Backdrop.maxOffset += 364;
                            Game.addObstacle((byte)2, Backdrop.maxOffset - 150, Backdrop.laneY[2], 0, (byte)0, (byte)0);
                            Game.addObstacle((byte)2, Backdrop.maxOffset - 130, Backdrop.laneY[6], 0, (byte)0, (byte)0);
                            Game.addObstacle((byte)2, Backdrop.maxOffset - 50, Backdrop.laneY[1], 0, (byte)0, (byte)0);
                            Game.addObstacle((byte)2, Backdrop.maxOffset - 30, Backdrop.laneY[5], 0, (byte)0, (byte)0);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0x10:
                    {
                        // The trigger is 80 short of the limit, and the player must also be
                        // grounded (offsetY 0).
                        if (!((Backdrop.maxOffset - 80) < Game.player.posX)) { return; }
                        if (Game.player.offsetY != 0) { return; }
                        Game.cutsceneActive = true;
                        Game.player.setState((byte)0);
                        // The player is stopped with state 0, and the left limit is pinned at the
                        // current scroll before the pan.
                        Backdrop.minOffset = Backdrop.offset;
                        this.substep = 0;
                        Game.viewShiftY = 0;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x11:
                    {
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                if (Game.viewShiftY < 24)
                                {
                                    Game.viewShiftY += 2;
                                }
                                else { this.substep = (short)(this.substep + 1); }
                                break;
                            }

                            case 0x1:
                            {
                                // Adds 282 more, then spawns two type-8 enemies 15 inside the new
                                // limit and two type-2 obstacles 60 inside it on the same lanes 2
                                // and 6.
                                Backdrop.maxOffset += 282;
                                Game.spawnEnemy(0, (byte)8, Backdrop.maxOffset - 15, Backdrop.laneY[2], (byte)3, (byte)0);
                                Game.spawnEnemy(1, (byte)8, Backdrop.maxOffset - 15, Backdrop.laneY[6], (byte)3, (byte)0);
                                Game.addObstacle((byte)2, Backdrop.maxOffset - 60, Backdrop.laneY[2], 0, (byte)0, (byte)0);
                                Game.addObstacle((byte)2, Backdrop.maxOffset - 60, Backdrop.laneY[6], 0, (byte)0, (byte)0);
                                // The loop covers the whole obstacle table, including any of step
                                // 0xf's obstacles still present, not just the two just added.
                                int l = Game.obstacles.length;
                                while (--l >= 0)
                                {
                                    Game.setState(Game.obstacles[l], (byte)1);
                                }
                                // Backdrop.active is held false through the forced scroll and the
                                // enemy action beat, and restored in substep 5.
                                Backdrop.active = false;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x2:
                            {
                                // Scroll six pixels this tick; advance once the target offset is reached.
                                for (int j = 0; j < 6; j++)
                                {
                                    // Like stage 5's forced scroll, the target is checked after
                                    // each single increment, so a distance that is not a multiple
                                    // of 6 is still matched exactly.
                                    Backdrop.offset++;
                                    if (Backdrop.offset == (Backdrop.maxOffset - 176))
                                    {
                                        this.substep = (short)(this.substep + 1);
                                    }
                                }
                                break;
                            }

                            case 0x3:
                            {
                                // Both type-8 enemies get action 6. The 4-tick timer spaces this
                                // from the effects in the next substep.
                                Game.enemies[0].setAction((byte)6);
                                Game.enemies[1].setAction((byte)6);
                                this.timer = 4;
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x4:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Type-7 effects 36 units left of each enemy, with last
                                    // argument -19. The whole obstacle table is then put back to
                                    // state 0 on the same tick.
                                    Game.addVisualEffect((byte)7, Game.enemies[0].posX - 36, Game.enemies[0].posY, -19);
                                    Game.addVisualEffect((byte)7, Game.enemies[1].posX - 36, Game.enemies[1].posY, -19);
                                    int k = Game.obstacles.length;
                                    while (--k >= 0)
                                    {
                                        Game.setState(Game.obstacles[k], (byte)0);
                                    }
                                    this.timer = 4;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x5:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Backdrop.active is restored 4 ticks after the obstacles
                                    // change, before the pan is lowered.
                                    Backdrop.active = true;
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x6:
                            {
                                if (0 < Game.viewShiftY)
                                {
                                    Game.viewShiftY -= 2;
                                    return;
                                }
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x7:
                            {
                                // Ends the cutscene. The two type-8 enemies stay idle until the
                                // gate in step 0x12 gives them aiMode 1.
                                Game.cutsceneActive = false;
                                this.step = (short)(this.step + 1);
                                return;
                            }

                            default: { return; }
                        }
                        return;
                    }

                    case 0x12:
                    {
                        // The final gate releases the two cutscene enemies only after the scroll
                        // has reached the enlarged limit.
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        Game.enemies[0].aiMode = 1;
                        Game.enemies[1].aiMode = 1;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x13:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // A 20-tick pause between the last enemy going inactive and the clear
                        // display.
                        this.timer = 20;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x14:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // Clear display, then 75 more ticks in step 0x15.
                            Game.showStageClear(74);
                            this.timer = 75;
                            this.step = (short)(this.step + 1);
                        }
                        else { return; }
                        break;
                    }

                    case 0x15:
                    {
                        this.timer = (short)(this.timer - 1);
                        // finished is set when the 75 ticks run out; step stays at 0x15.
                        if (this.timer <= 0) { this.finished = true; }
                        break;
                    }
                }
                return;
            }

            case 12:
            {
                // Stage 12 increments step inside each case, and its final cutscene sets finished
                // without a clear display.
                switch (this.step)
                {
                    case 0x0:
                    {
                        // First section limit 216. Step 1 gates on the player's position rather
                        // than the scroll.
                        Backdrop.maxOffset = 216;
                        Game.player.posX = 30;
                        Game.player.posY = Backdrop.laneY[3];
                        Game.player.offsetY = 0;
                        Game.player.setState((byte)0);
                        Game.showLevelImage(80);
                        Game.playTune(1, 2);
                        this.step = (short)(this.step + 1);
                        return;
                    }

                    case 0x1:
                    {
                        // For maxOffset 216 the player must pass x = 106. Both type-3 enemies then
                        // enter 20 past the right limit on lanes 0 and 7.
                        if (!((Backdrop.maxOffset - 110) < Game.player.posX))
                        {
                            return;
                        }
                        Game.spawnEnemy(0, (byte)3, Backdrop.maxOffset + 20, Backdrop.laneY[0], (byte)0, (byte)1);
                        Game.spawnEnemy(1, (byte)3, Backdrop.maxOffset + 20, Backdrop.laneY[7], (byte)0, (byte)1);
                        this.timer = 100;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x2:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // minOffset has not been assigned by this stage's script yet, so this
                            // spawn position depends on whatever value minOffset already holds.
                            Game.spawnEnemy(2, (byte)5, Backdrop.minOffset - 20, Backdrop.laneY[2], (byte)3, (byte)1);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0x3:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Right limit 432 once all three enemies are inactive.
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x4:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // Both type-7 enemies come from the left, 20 before the new minOffset, on
                        // lanes 0 and 7.
                        Game.spawnEnemy(0, (byte)7, Backdrop.minOffset - 20, Backdrop.laneY[0], (byte)2, (byte)1);
                        Game.spawnEnemy(1, (byte)7, Backdrop.minOffset - 20, Backdrop.laneY[7], (byte)2, (byte)1);
                        this.timer = 150;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x5:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // After 150 ticks, two type-2 obstacles are placed past the current
                            // right limit, at maxOffset + 40 and + 200. They fall inside the next
                            // section, which adds 392.
                            Game.addObstacle((byte)2, Backdrop.maxOffset + 40, Backdrop.laneY[2], 0, (byte)0, (byte)0);
                            Game.addObstacle((byte)2, Backdrop.maxOffset + 200, Backdrop.laneY[6], 0, (byte)0, (byte)0);
                            this.step = (short)(this.step + 1);
                            return;
                        }
                        return;
                    }

                    case 0x6:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // The limit grows by 392, two more obstacles go 160 and 40 inside it, and
                        // two type-8 enemies wait 15 inside it until the gate in step 7.
                        Backdrop.maxOffset += 392;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        Game.addObstacle((byte)2, Backdrop.maxOffset - 160, Backdrop.laneY[5], 0, (byte)0, (byte)0);
                        Game.addObstacle((byte)2, Backdrop.maxOffset - 40, Backdrop.laneY[1], 0, (byte)0, (byte)0);
                        Game.spawnEnemy(0, (byte)8, Backdrop.maxOffset - 15, Backdrop.laneY[4], (byte)3, (byte)0);
                        Game.spawnEnemy(1, (byte)8, Backdrop.maxOffset - 15, Backdrop.laneY[6], (byte)3, (byte)0);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x7:
                    {
                        // While the player is more than 230 behind the right limit, the left limit
                        // is dragged along with the scroll every tick, so it cannot move back
                        // behind it.
                        if (Game.player.posX < (Backdrop.maxOffset - 230))
                        {
                            Backdrop.minOffset = Backdrop.offset;
                        }
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        // At the gate the usual maxOffset - 216 lock replaces the tracked value,
                        // and both type-8 enemies are released.
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        Game.enemies[0].aiMode = 1;
                        Game.enemies[1].aiMode = 1;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x8:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Right limit grows by 216, and one obstacle is placed 90 inside it on
                        // lane 4 with (5, 0).
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        Game.addObstacle((byte)0, Backdrop.maxOffset - 90, Backdrop.laneY[4], 0, (byte)5, (byte)0);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x9:
                    {
                        // When the obstacle table is empty the limit grows by another 216 in the
                        // same tick, without a camera gate first.
                        if (Game.obstacles.length == 0)
                        {
                            Backdrop.maxOffset += 216;
                            Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0xa:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // A type 6 on lane 5 and a type 5 on lane 0 from the right; a second type
                        // 6 arrives from the left 120 ticks later.
                        Game.spawnEnemy(0, (byte)6, Backdrop.maxOffset + 15, Backdrop.laneY[5], (byte)1, (byte)1);
                        Game.spawnEnemy(1, (byte)5, Backdrop.maxOffset + 15, Backdrop.laneY[0], (byte)0, (byte)1);
                        this.timer = 120;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xb:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // The delayed type-6 enemy enters 15 before the left limit on lane 0.
                            Game.spawnEnemy(2, (byte)6, Backdrop.minOffset - 15, Backdrop.laneY[0], (byte)1, (byte)1);
                            this.step = (short)(this.step + 1);
                            break;
                        }
                        return;
                    }

                    case 0xc:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Right limit grows by 216 once all three are inactive.
                        Backdrop.maxOffset += 216;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xd:
                    {
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        // A type 7 on lane 1 and a type 8 on lane 4, both from the right.
                        Game.spawnEnemy(0, (byte)7, Backdrop.maxOffset + 15, Backdrop.laneY[1], (byte)3, (byte)1);
                        Game.spawnEnemy(1, (byte)8, Backdrop.maxOffset + 15, Backdrop.laneY[4], (byte)2, (byte)1);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xe:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // The largest single growth, 528. Six type-2 obstacles are placed from 280
                        // inside the new limit to 40 past it, alternating lanes 6 and 2.
                        Backdrop.maxOffset += 528;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        Game.addObstacle((byte)2, Backdrop.maxOffset - 180, Backdrop.laneY[6], 0, (byte)0, (byte)0);
                        Game.addObstacle((byte)2, Backdrop.maxOffset - 240, Backdrop.laneY[2], 0, (byte)0, (byte)0);
                        Game.addObstacle((byte)2, Backdrop.maxOffset - 280, Backdrop.laneY[6], 0, (byte)0, (byte)0);
                        Game.addObstacle((byte)2, Backdrop.maxOffset + 40, Backdrop.laneY[2], 0, (byte)0, (byte)0);
                        Game.addObstacle((byte)2, Backdrop.maxOffset, Backdrop.laneY[6], 0, (byte)0, (byte)0);
                        Game.addObstacle((byte)2, Backdrop.maxOffset - 60, Backdrop.laneY[2], 0, (byte)0, (byte)0);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0xf:
                    {
                        // The left limit only ever moves forward here: it is raised to offset when
                        // the scroll is ahead of it, and is never lowered.
                        if (Backdrop.minOffset < Backdrop.offset)
                        {
                            Backdrop.minOffset = Backdrop.offset;
                        }
                        // spawnEnemy is called again with slots 0, 1 and 2 on every tick this test
                        // holds, until the camera gate below lets the step advance.
                        if ((Backdrop.maxOffset - 216) < Game.player.posX)
                        {
                            Game.spawnEnemy(0, (byte)8, Backdrop.maxOffset - 15, Backdrop.laneY[1], (byte)3, (byte)0);
                            Game.spawnEnemy(1, (byte)8, Backdrop.maxOffset - 15, Backdrop.laneY[4], (byte)1, (byte)0);
                            Game.spawnEnemy(2, (byte)8, Backdrop.maxOffset - 15, Backdrop.laneY[7], (byte)1, (byte)0);
                        }
                        if (Backdrop.offset != (Backdrop.maxOffset - 176))
                        {
                            return;
                        }
                        // At the gate all three type-8 enemies get aiMode 1 together.
                        Backdrop.minOffset = Backdrop.maxOffset - 216;
                        Game.enemies[0].aiMode = 1;
                        Game.enemies[1].aiMode = 1;
                        Game.enemies[2].aiMode = 1;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x10:
                    {
                        if (!allEnemiesCleared()) { return; }
                        // Last section +176. The trigger is 120 short of the new limit.
                        Backdrop.maxOffset += 176;
                        Game.addVisualEffect((byte)13, 119, Backdrop.laneY[7], -174);
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x11:
                    {
                        if (!((Backdrop.maxOffset - 120) < Game.player.posX)) { return; }
                        if (Game.player.offsetY != 0) { return; }
                        Game.cutsceneActive = true;
                        // The player is not set walking until substep 1, after the pan reaches 24.
                        this.substep = 0;
                        Game.viewShiftY = 0;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x12:
                    {
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                if (Game.viewShiftY < 24)
                                {
                                    Game.viewShiftY += 2;
                                }
                                else { this.substep = (short)(this.substep + 1); }
                                break;
                            }

                            case 0x1:
                            {
                                Game.player.direction = 1;
                                Game.player.setState((byte)2);
                                this.substep = (short)(this.substep + 1);
                                break;
                            }

                            case 0x2:
                            {
                                // The walk continues until the player is more than 20 past the
                                // right limit. finished and the end of cutsceneActive are set on
                                // the same tick, with viewShiftY left at 24.
                                if (Backdrop.maxOffset < (Game.player.posX - 20))
                                {
                                    this.finished = true;
                                    Game.cutsceneActive = false;
                                }
                                else { return; }
                                break;
                            }

                            default: { return; }
                        }
                        return;
                    }

                    default: { return; }
                }
                return;
            }

            case 13:
            {
                // Stage 13 holds by returning and lets finished cases break to the shared
                // increment after the switch.
                switch (this.step)
                {
                    case 0x0:
                    {
                        // The player stands at 55 on lane 3, the otherHero at 25 on lane 5, and
                        // the type-9 actor in slot 3 at 136 on lane 4. The right limit is 264.
                        Game.player.posX = 55;
                        Game.player.posY = Backdrop.laneY[3];
                        Game.player.offsetY = 0;
                        Game.player.setState((byte)1);
                        Game.otherHero.posX = 25;
                        Game.otherHero.posY = Backdrop.laneY[5];
                        Game.otherHero.offsetY = 0;
                        Game.otherHero.setState((byte)1);
                        Backdrop.maxOffset = 264;
                        Game.spawnEnemy(3, (byte)9, 136, Backdrop.laneY[4], (byte)3, (byte)0);
                        Game.cutsceneActive = true;
                        Game.viewShiftY = 0;
                        Game.playTune(1, 2);
                        // break reaches the shared increment; step 1's cutscene then uses substep
                        // 0 left by reset().
                        break;
                    }

                    case 0x1:
                    {
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                if (Game.viewShiftY < 24)
                                {
                                    Game.viewShiftY += 2;
                                    return;
                                }
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x1:
                            {
                                // Slot 3's panel 8 opens on the tick the pan finishes, with no
                                // delay.
                                Game.slideBanner.showPanel((byte)8, Game.enemies[3].posY - 100, Game.enemies[3].posX - Backdrop.offset, 1);
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x2:
                            {
                                if (!Game.slideBanner.isShowing())
                                {
                                    this.timer = 5;
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x3:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // The player's panel 9 opens 5 ticks after panel 8 closes.
                                    Game.slideBanner.showPanel((byte)9, Game.player.posY - 100, Game.player.posX - Backdrop.offset, 0);
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x4:
                            {
                                if (!Game.slideBanner.isShowing())
                                {
                                    Game.player.setState((byte)0);
                                    // When panel 9 closes, the otherHero is flipped and set to
                                    // state 12, and the player goes to state 0. Ten ticks pass
                                    // before the pan is lowered.
                                    Game.otherHero.flipped = true;
                                    Game.otherHero.setState((byte)12);
                                    this.timer = 10;
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                break;
                            }

                            case 0x5:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                return;
                            }

                            case 0x6:
                            {
                                if (0 < Game.viewShiftY)
                                {
                                    Game.viewShiftY -= 2;
                                    return;
                                }
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x7:
                            {
                                // Releases the boss. step is set here, and the return after the
                                // inner switch skips the shared increment.
                                Game.enemies[3].aiMode = 1;
                                Game.cutsceneActive = false;
                                this.step = (short)(this.step + 1);
                                break;
                            }
                        }
                        return;
                    }

                    case 0x2:
                    {
                        // Holds until slot 3 reports dead. The break then reaches the shared
                        // increment to step 3.
                        if (!Game.enemies[3].dead) { return; }
                        Game.cutsceneActive = true;
                        Game.enemies[3].aiMode = 0;
                        // The 20 armed here is the delay before startFadeIn.
                        this.timer = 20;
                        break;
                    }

                    case 0x3:
                    {
                        this.timer = (short)(this.timer - 1);
                        // When the 20 ticks end, startFadeIn is called, and the break moves step
                        // to 4 on the same tick.
                        if (this.timer <= 0)
                        {
                            // Step 0x4 then waits until Game.fadeInLevel equals 13 before it sets
                            // finished.
                            Game.startFadeIn();
                        }
                        else { return; }
                        break;
                    }

                    case 0x4:
                    {
                        // Holds the script on this step each tick until Game.fadeInLevel reads 13.
                        // Only then is finished set and the step moved past the last case, where
                        // the default case returns.
                        if (Game.fadeInLevel != 13) { return; }
                        this.finished = true;
                        // The break reaches the shared increment, so step becomes 5, which has no
                        // case.
                        break;
                    }

                    default: { return; }
                }
                // Reached only from cases that break.
                this.step = (short)(this.step + 1);
                return;
            }

            case 14:
            {
                // Stage 14 increments step inside each case and drives a single long cutscene in
                // step 1.
                switch (this.step)
                {
                    case 0x0:
                    {
                        // cutsceneActive is raised here and is not lowered anywhere in this stage.
                        Game.cutsceneActive = true;
                        // The pan starts already at 24 rather than ramping up, and enemies[3] is
                        // placed pre-defeated with action 15.
                        Game.viewShiftY = 24;
                        Game.player.posX = 55;
                        Game.player.posY = Backdrop.laneY[3];
                        Game.player.offsetY = 0;
                        Game.player.setState((byte)1);
                        Game.otherHero.posX = 30;
                        Game.otherHero.posY = Backdrop.laneY[5];
                        Game.otherHero.offsetY = 0;
                        Game.otherHero.setState((byte)1);
                        // Right limit 176. Slot 3 is placed at 40 on lane 4, left of both heroes
                        // at 55 and 30.
                        Backdrop.maxOffset = 176;
                        Game.spawnEnemy(3, (byte)9, 40, Backdrop.laneY[4], (byte)3, (byte)0);
                        Game.enemies[3].flipped = true;
                        Game.enemies[3].dead = true;
                        Game.enemies[3].setAction((byte)15);
                        // 12 ticks pass before the first startFadeOut in substep 0.
                        this.timer = 12;
                        this.step = (short)(this.step + 1);
                        break;
                    }

                    case 0x1:
                    {
                        switch (this.substep)
                        {
                            case 0x0:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    Game.startFadeOut();
                                    // startCutscene follows 40 ticks after the fade-out begins.
                                    this.timer = 40;
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                return;
                            }

                            case 0x1:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    Game.startCutscene();
                                    this.substep = (short)(this.substep + 1);
                                }
                                else { return; }
                                break;
                            }

                            case 0x2:
                            {
                                // Waits for the cutscene started by startCutscene to end (cutsceneSteps[0] back to 0).
                                if (Game.cutsceneSteps[0] != 0) { return; }
                                // On the tick the cutscene ends, a new fade-out starts, slot 3 is
                                // made inactive, and both heroes get state 15.
                                Game.startFadeOut();
                                Game.enemies[3].active = false;
                                Game.player.setState((byte)15);
                                Game.otherHero.setState((byte)15);
                                this.timer = 5;
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x3:
                            {
                                // startFadeOut is called on every tick of this 5-tick countdown,
                                // not once.
                                Game.startFadeOut();
                                // The 5-tick countdown runs alongside the repeated fade-out. At
                                // its end both heroes return to x 55 and 30 on the ground.
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    Game.player.posX = 55;
                                    Game.player.offsetY = 0;
                                    Game.otherHero.posX = 30;
                                    Game.otherHero.offsetY = 0;
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                return;
                            }

                            case 0x4:
                            {
                                // Waits for the player's state-15 action to run back to 0 before
                                // the 4-tick pause.
                                if (Game.player.action != 0) { return; }
                                this.timer = 4;
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x5:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Both heroes walk with direction 1 and state 2 for 9 ticks,
                                    // then stop in state 1.
                                    Game.player.direction = 1;
                                    Game.player.setState((byte)2);
                                    Game.otherHero.direction = 1;
                                    Game.otherHero.setState((byte)2);
                                    this.timer = 9;
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                return;
                            }

                            case 0x6:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    Game.player.setState((byte)1);
                                    Game.otherHero.setState((byte)1);
                                    this.timer = 5;
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                return;
                            }

                            case 0x7:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // Unlike the panels in other stages, the x argument here is
                                    // the raw otherHero.posX, with no Backdrop.offset subtracted.
                                    Game.slideBanner.showPanel((byte)10, Game.player.posY - 100, Game.otherHero.posX, 0);
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                return;
                            }

                            case 0x8:
                            {
                                if (Game.slideBanner.isShowing()) { return; }
                                this.timer = 5;
                                this.substep = (short)(this.substep + 1);
                                return;
                            }

                            case 0x9:
                            {
                                this.timer = (short)(this.timer - 1);
                                if (this.timer <= 0)
                                {
                                    // The player's panel 11 also takes the raw posX. When it
                                    // closes, step moves to 2 with a 10-tick delay.
                                    Game.slideBanner.showPanel((byte)11, Game.player.posY - 100, Game.player.posX, 0);
                                    this.substep = (short)(this.substep + 1);
                                    return;
                                }
                                return;
                            }

                            case 0xa:
                            {
                                if (Game.slideBanner.isShowing()) { return; }
                                this.timer = 10;
                                this.step = (short)(this.step + 1);
                                return;
                            }

                            default: { return; }
                        }
                        return;
                    }

                    case 0x2:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // After the 10 ticks, playTune is called with (2, 1) instead of the
                            // (1, 2) used at every stage start, followed by 45 more ticks.
                            Game.playTune(2, 1);
                            this.timer = 45;
                            this.step = (short)(this.step + 1);
                            return;
                        }
                        return;
                    }

                    case 0x3:
                    {
                        this.timer = (short)(this.timer - 1);
                        if (this.timer <= 0)
                        {
                            // finished is set and step moves to 4. No case matches 4, so later
                            // ticks fall through the switch to the return.
                            this.finished = true;
                            this.step = (short)(this.step + 1);
                        }
                        break;
                    }
                }
                return;
            }

            // Stage indices with no branch above leave the script untouched: step, substep, timer
            // and finished keep their values.
            default: { return; }
        }
    }
}
