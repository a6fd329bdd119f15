/*
 * Drives one shared game through three tests that must run in order, which NAME_ASCENDING and the
 * job13a, job13b and job13c prefixes fix. Each test picks up the state the one before left: the
 * second starts at the checkpoint the first continued to. Deaths are dealt through takeDamage on
 * the event thread, and progress is read by polling Game's state and static fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * On a game started from GameMidlet: deaths, the continue screen and its checkpoint, and
 * the clock running out. Play is taken up in stage 8 as a continue would (stage and loadingLevel
 * set before hero select); its chapter's checkpoint is stage 7.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LivesTest {
    static GameDriver d;

    @BeforeClass
    public static void start() throws Exception {
        // 5 ms a frame keeps the waits short.
        d = GameDriver.start(5);
        d.skipToPrologue();
        d.waitState(6, 30);
        // The prologue's first run times the frames and can change frameDelay, so it is set back
        // to 5 for the tests.
        d.game.frameDelay = 5;
        // as the continue screen does before hero select
        Game.stage = 8;
        d.set("loadingLevel", true);
        d.key('5');
        d.waitState(12, 20);
    }

    /** Waits until the game leaves the current state for the given one; returns the states seen. */
    static List<Integer> statesUntil(int state) throws Exception {
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            int s = d.getInt("state");
            // Only a state that differs from the last one seen is recorded, so the list is the run
            // of distinct states, such as [12, 9, 16].
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
                seen.add(s);
            }
            // Needing more than one entry means a call made while already in the target state
            // waits until the game has left it and come back.
            if (s == state && 1 < seen.size()) {
                return seen;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("states " + seen);
            }
            // A 1 ms poll is short enough to catch brief states such as 9 and 11.
            Thread.sleep(1);
        }
    }

    /** Deals the hero a blow that kills, on the event thread, as an enemy hit would. */
    static void fell() throws Exception {
        d.game.display.callSerially(new Runnable() {
            public void run() {
                // Damage equal to the hero's current hp.
                Game.player.takeDamage(Game.player.hp);
            }
        });
    }

    static void waitPlay() throws Exception {
        d.waitState(12, 20);
        long end = System.currentTimeMillis() + 10000;
        // action above 1 counts as not yet standing, so play is only taken to have started once
        // the cutscene ends and the hero stands.
        while (Game.cutsceneActive || Game.player.action > 1) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no play");
            }
            Thread.sleep(2);
        }
    }

    @Test
    public void job13aDeathsCostLivesThenContinueResumesAtTheCheckpoint() throws Exception {
        waitPlay();
        assertEquals(8, Game.stage);
        assertEquals(4, Game.difficulty);
        final Player hero = Game.player;
        assertEquals(2, hero.lives);
        fell();
        long end = System.currentTimeMillis() + 10000;
        // A respawn shows as lives dropping from 2 to 1 together with hp restored to maxHp.
        while (hero.lives != 1 || hero.hp != hero.maxHp) {
            assertTrue("respawn", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
        assertEquals("respawned in place", 12, d.getInt("state"));
        assertEquals(8, Game.stage);
        assertEquals(hero.maxHp, hero.hp);
        // With no lives left, the next death leads to the continue screen instead of a respawn.
        hero.lives = 0;
        fell();
        List<Integer> states = statesUntil(16);
        assertTrue("the continue screen loads its images first " + states, states.contains(9));
        assertEquals(0, hero.lives);
        d.key('5');
        // key returns only after its release frames, so the state can be checked at once.
        assertEquals("yes goes to hero select", 6, d.getInt("state"));
        d.key('5');
        waitPlay();
        assertEquals("the chapter's checkpoint", 7, Game.stage);
        // Continuing builds a new Player, unlike the clock running out in the next test.
        assertNotSame(hero, Game.player);
        assertEquals("lives reset", 2, Game.player.lives);
    }

    @Test
    public void job13bClockAtZeroReplaysTheStageForALife() throws Exception {
        waitPlay();
        Player hero = Game.player;
        // Field.get returns the game's own array, so the writes below change the live clock,
        // leaving it almost run out.
        int[] clock = (int[]) d.get("timerDigits");
        clock[0] = 0;
        clock[1] = 1;
        List<Integer> states = statesUntil(12);
        assertTrue(states.toString(), states.contains(11));
        // 7 because the previous test continued at the checkpoint.
        assertEquals(7, Game.stage);
        assertSame("the hero is built once", hero, Game.player);
        // The clock running out costs one life: 2 to 1.
        assertEquals(1, hero.lives);
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(9, ((int[]) d.get("timerDigits"))[0]);
    }

    @Test
    public void job13cNoOnTheContinueScreenReturnsToTheMenu() throws Exception {
        waitPlay();
        Game.player.lives = 0;
        fell();
        statesUntil(16);
        // 6 moves the continue prompt to no, and the 5 after it confirms, which leads to the main
        // menu in state 4.
        d.keys("6");
        d.key('5');
        d.waitState(4, 10);
    }
}

