/*
 * Runs one game, started once in start, through tests whose names sort job06 to job09 and then
 * rule1 to rule4; each picks up where the last left off. The test thread reads Game's fields and
 * polls them with waitFor. Anything that changes the game goes through onGame and runs on the
 * event thread between frames, with the test waiting until it has run. That covers key presses,
 * direct field writes and reflective calls of private methods such as fillStep, dropPickup and
 * updateCreature.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Played in order on one game started from GameMidlet: the prologue, hero select,
 * loading stage 1 and playing it (GameView paints the HUD on every frame meanwhile); then the
 * rules of play that these rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static GameDriver d;

    /**
     * Lets a condition use reflection that throws checked exceptions.
     */
    interface Cond {
        boolean ok() throws Exception;
    }

    /**
     * Polls every 2 ms and throws an AssertionError naming what after the given seconds.
     */
    static void waitFor(String what, int seconds, Cond c) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(2);
        }
    }

    /** Runs r on the event thread between two frames and waits for it. */
    static void onGame(final Runnable r) throws Exception {
        // The latch is counted down in finally, so await returns even if r throws; such an
        // exception is thrown on the event thread, not here.
        final CountDownLatch done = new CountDownLatch(1);
        d.game.display.callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    done.countDown();
                }
            }
        });
        // No timeout: the test thread blocks until the event thread has run r.
        done.await();
    }

    static void press(final int key) throws Exception {
        onGame(new Runnable() {
            public void run() {
                d.game.view.keyPressed(key);
            }
        });
    }

    /** Presses a key, lets one frame pass and returns the hero's action then; then releases it. */
    static int tap(int key) throws Exception {
        press(key);
        d.frames(1);
        // Read while the key is still held, since a release can change the action at once, as 2
        // becomes 3 in job09.
        int action = Game.player.action;
        release(key);
        return action;
    }

    static void release(final int key) throws Exception {
        onGame(new Runnable() {
            public void run() {
                d.game.view.keyReleased(key);
            }
        });
    }

    /**
     * Waits until the hero stands idle and the last key press is out of the double-tap window;
     * the stage clock is set back so that it does not run out during these tests.
     */
    static void idle() throws Exception {
        ((int[]) d.get("timerDigits"))[0] = 9;
        waitFor("the hero to stand", 10, new Cond() {
            public boolean ok() throws Exception {
                // action 0 or 1 counts as standing; keyWindowTicks at 0 means the next press is
                // not taken as the second of a double tap.
                return Game.player.action <= 1 && d.getInt("keyWindowTicks") == 0;
            }
        });
    }

    @BeforeClass
    public static void start() throws Exception {
        d = GameDriver.start(5);
        d.waitState(3, 60);
        d.keys("65");            // sound off
        d.waitState(4, 10);
        d.key('5');              // new game
        d.waitState(5, 10);
        d.key('5');              // first mode
        d.waitState(18, 10);
        d.key('5');              // skip the intro
        d.waitState(12, 30);
    }

    @Test
    public void job06PrologueClosesDialogueOnFireThenSavesTheFrameTiming() throws Exception {
        // The skipped intro leads to stage 0, the prologue.
        assertEquals(0, Game.stage);
        assertTrue("a first run times the frames", Game.calibrating);
        waitFor("a dialogue panel", 20, new Cond() {
            public boolean ok() {
                return Game.slideBanner.isShowing();
            }
        });
        assertTrue(Game.cutsceneActive);
        final java.lang.reflect.Field phase = SlideBanner.class.getDeclaredField("phase");
        phase.setAccessible(true);
        press('5');
        // press returns only after keyPressed has run, so phase 3, the panel closing, is read
        // before any further frame.
        assertEquals("5 starts closing the panel", 3, phase.getByte(Game.slideBanner));
        release('5');
        waitFor("the panel to close", 5, new Cond() {
            public boolean ok() {
                return !Game.slideBanner.isShowing();
            }
        });
        d.waitState(6, 30);
        assertFalse(Game.calibrating);
        QueryString saved = (QueryString) d.get("settingsStore");
        // The measured frameDelay is stored as a decimal string under key "5"; a delay of 12 would
        // be saved as "12".
        assertEquals(String.valueOf(d.game.frameDelay), saved.get("5"));
        // Set back so the later tests keep running at 5 ms a frame.
        d.game.frameDelay = 5;
    }

    @Test
    public void job07HeroSelectPicksTheSecondHero() throws Exception {
        d.waitState(6, 30);
        // 6 and 4 step the cursor between the two heroes, 0 and 1; the second 6 leaves it on 1 for
        // the 5 that picks.
        d.key('6');
        assertEquals(1, d.getInt("menuIndex"));
        d.key('4');
        assertEquals(0, d.getInt("menuIndex"));
        d.key('6');
        d.key('5');
        assertEquals(1, d.getInt("heroIndex"));
        // Picking a hero already sets the next stage, before loading starts.
        assertEquals(1, Game.stage);
    }

    @Test
    public void job08LoadingBuildsTheHeroAndStage() throws Exception {
        final List<Integer> states = new ArrayList<Integer>();
        waitFor("play to start", 20, new Cond() {
            public boolean ok() throws Exception {
                int s = d.getInt("state");
                if (states.isEmpty() || states.get(states.size() - 1) != s) {
                    states.add(s);
                }
                return s == 12;
            }
        });
        // Loading, state 11, must come between hero select and play.
        assertTrue(states.toString(), states.contains(11));
        // loadIndex equal to the length of loadList means every load step ran.
        assertEquals(((int[]) d.get("loadList")).length, d.getInt("loadIndex"));
        Player hero = Game.player;
        assertEquals(1, hero.type);
        // assertSame checks the hero got the very tables and images built for the second hero, not
        // copies.
        assertSame(GlyphTables.secondHeroAnimations, hero.animations);
        assertSame(d.get("secondHeroImage"), hero.sprite);
        assertSame(d.get("secondHeroImageAlt"), hero.mirroredSprite);
        assertEquals("the partner is the other hero", 0, Game.partner.variant);
        assertNotNull(Game.partner.sprite);
        assertNotNull("enemy sprites for stage 1", d.get("mediumSprite"));
        assertEquals(2, hero.lives);
        assertEquals(30, hero.hp);
        assertEquals(hero.maxHp, hero.hp);
        int[] timer = (int[]) d.get("timerDigits");
        // The stage clock starts with 9 as its first digit.
        assertEquals(9, timer[0]);
    }

    @Test
    public void job09PlayingWalksChangesLaneAttacksAndJumps() throws Exception {
        final StageScript script = (StageScript) d.get("stageScript");
        final java.lang.reflect.Field step = StageScript.class.getDeclaredField("step");
        step.setAccessible(true);
        waitFor("the stage 1 intro to end", 20, new Cond() {
            public boolean ok() throws Exception {
                // The stage script's step reaching 2 is taken as the end of stage 1's opening.
                return Game.stage == 1 && step.getShort(script) >= 2;
            }
        });
        idle();
        Player hero = Game.player;
        int x = hero.posX;
        press('6');
        d.frames(6);
        // Held for 6 frames, 6 walks right: action 2, not flipped.
        assertEquals(2, hero.action);
        assertFalse(hero.flipped);
        release('6');
        // release runs keyReleased before returning, so the stop shows at once as action 3.
        assertEquals("release stops", 3, hero.action);
        assertTrue(hero.posX > x);
        idle();
        int y = hero.posY;
        assertEquals(2, tap('8'));
        // Lanes are checked as 6 px apart: 8 moves posY down by a positive multiple of 6.
        assertTrue("down a lane", hero.posY > y && (hero.posY - y) % 6 == 0);
        idle();
        assertEquals("attack", 4, tap('5'));
        idle();
        // 1 is a jump-kick that also turns the hero to the left.
        assertEquals("jump-kick to the left", 12, tap('1'));
        assertTrue(hero.flipped);
        // offsetY goes negative while in the air and is back at 0 once the hero has landed and
        // stands.
        waitFor("the jump", 2, new Cond() {
            public boolean ok() {
                return Game.player.offsetY < 0;
            }
        });
        idle();
        assertEquals(0, hero.offsetY);
    }

    @Test
    public void rule1SpecialsCostHealthAndDoubleTapRuns() throws Exception {
        idle();
        Player hero = Game.player;
        // These moves are locked here, so 7 must not start action 21.
        assertFalse("locked at difficulty 1", tap('7') == 21);
        hero.allMovesUnlocked = true;
        // Full health so the cost of each move can be read off exactly.
        hero.hp = hero.maxHp;
        idle();
        assertEquals(21, tap('7'));
        assertEquals(hero.maxHp - 1, hero.hp);
        idle();
        assertEquals(22, tap('9'));
        // With maxHp 30, as job08 showed, 21 costs 1 (30 to 29) and 22 costs 2 more (29 to 27).
        assertEquals(hero.maxHp - 3, hero.hp);
        idle();
        press('6');
        release('6');
        // No frame is waited between the taps, so the second press falls inside keyWindowTicks and
        // runs.
        press('6');
        assertEquals("second tap runs", 17, hero.action);
        release('6');
        assertEquals(18, hero.action);
        // Locked again so later tests start from the normal rules.
        hero.allMovesUnlocked = false;
    }

    @Test
    public void rule2PartnerComesWhenTheGaugeIsFull() throws Exception {
        idle();
        Player hero = Game.player;
        d.key('0');
        // 0 does nothing while the gauge is not full.
        assertFalse("not before the gauge is full", Game.partner.state == 12);
        final Method fillStep = Player.class.getDeclaredMethod("fillStep");
        fillStep.setAccessible(true);
        onGame(new Runnable() {
            public void run() {
                try {
                    // the last hit before a full gauge
                    Game.player.fillProgress = Game.player.fillTarget - 1;
                    fillStep.invoke(Game.player);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertTrue(hero.fillComplete);
        d.key('0');
        // Calling the partner spends the gauge: fillComplete goes false and fillProgress back to
        // 0.
        assertEquals(12, Game.partner.state);
        assertFalse(hero.fillComplete);
        assertEquals(0, hero.fillProgress);
        waitFor("the partner to leave", 5, new Cond() {
            public boolean ok() {
                // The partner's visit ends with its state back at 1.
                return Game.partner.state == 1;
            }
        });
    }

    @Test
    public void rule3PickupsHealGiveLivesAndTimedPowerUps() throws Exception {
        idle();
        final Player hero = Game.player;
        // Static, so it is invoked with a null receiver: a byte kind, then x, y and an int.
        final Method dropPickup = Game.class.getDeclaredMethod("dropPickup", byte.class, int.class, int.class, int.class);
        dropPickup.setAccessible(true);
        // From 10, the kind 1 pickup dropped at the hero's position heals 5, to 15.
        hero.hp = 10;
        onGame(new Runnable() {
            public void run() {
                try {
                    dropPickup.invoke(null, (byte) 1, hero.posX, hero.posY, 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        waitFor("the heal to reach the hero", 5, new Cond() {
            public boolean ok() {
                return hero.hp == 15;
            }
        });
        final short lives = hero.lives;
        onGame(new Runnable() {
            public void run() {
                for (int i = 0; i < 10; i++) {
                    hero.addCoin();
                }
            }
        });
        // 10 coins add one life and empty the coin count.
        assertEquals("10 coins give a life", lives + 1, hero.lives);
        assertEquals(0, hero.coinCount);
        onGame(new Runnable() {
            public void run() {
                // Lives go to 9 and back inside one runnable, so no frame runs with 9 lives.
                hero.lives = 9;
                for (int i = 0; i < 10; i++) {
                    hero.addCoin();
                }
                hero.lives = lives;
            }
        });
        assertEquals(lives, hero.lives);
        idle();
        onGame(new Runnable() {
            public void run() {
                try {
                    dropPickup.invoke(null, (byte) 4, hero.posX, hero.posY, 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // 5 over a kind 4 pickup starts action 30, picking it up.
        assertEquals("5 picks the power-up up", 30, tap('5'));
        waitFor("the power-up", 5, new Cond() {
            public boolean ok() {
                return hero.bonusActive;
            }
        });
        // The power-up gives 5 uses.
        assertEquals(5, hero.bonusUsesLeft);
        idle();
        assertEquals("5 uses the power-up", 29, tap('5'));
        idle();
        // Each use through action 29 takes one: 5 to 4.
        assertEquals("one use less", 4, hero.bonusUsesLeft);
    }

    @Test
    public void rule4EnemiesAttackInsideTheirRangeAndCloseInFromOutside() throws Exception {
        idle();
        // An instance method, so it is invoked on d.game.
        final Method update = Game.class.getDeclaredMethod("updateCreature", Creature.class);
        update.setAccessible(true);
        final Creature near = new Creature();
        final Creature far = new Creature();
        onGame(new Runnable() {
            public void run() {
                try {
                    Player hero = Game.player;
                    // Both creatures get the same type, AI, 45 px range, lane and idle action, so
                    // only their distance differs.
                    for (Creature c : new Creature[] {near, far}) {
                        c.type = 2;
                        c.aiMode = 1;
                        c.engageRange = 45;
                        c.posY = hero.posY;
                        c.setAction((byte) 0);
                    }
                    // 45 px is exactly at engageRange and 46 px one past it, testing that the
                    // range is inclusive.
                    near.posX = hero.posX + 45;
                    far.posX = hero.posX + 46;
                    update.invoke(d.game, near);
                    update.invoke(d.game, far);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals("attack within engageRange", 4, near.action);
        // distX holds the measured horizontal gap, 45.
        assertEquals(45, near.distX);
        assertTrue("walk or run in from outside", far.action == 2 || far.action == 17);
        // direction 0 is expected for moving towards the hero, who is on the creature's left.
        assertEquals("towards the hero", 0, far.direction);
    }
}
