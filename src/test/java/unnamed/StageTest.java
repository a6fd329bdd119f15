package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game started from GameMidlet is played from the prologue to the ending.
 * A helping hand stands in for a skilled player: it walks right with the keypad, keeps the hero
 * alive and the clock running, fells every enemy that a hit could reach and breaks every
 * obstacle as a hit would, and presses 5 through the scenes and move interludes. The stage
 * scripts, gates, spawns, bosses and stage changes are the game's own.
 */
public class StageTest {
    static GameDriver d;

    /** What was seen while each stage ran, by stage, in the order played. */
    static final Map<Integer, Set<Integer>> enemyTypes = new LinkedHashMap<Integer, Set<Integer>>();
    static final Map<Integer, Set<Integer>> moves = new LinkedHashMap<Integer, Set<Integer>>();
    static final Map<Integer, Integer> obstacles = new LinkedHashMap<Integer, Integer>();
    /** The level in the record store when each entry of path was reached. */
    static final Map<String, String> saved = new LinkedHashMap<String, String>();
    /** "stage:state" each time the stage or the play/scene/select/ending state changed. */
    static final List<String> path = new ArrayList<String>();

    /**
     * All changes run through callSerially on the event thread, so they land between frames and
     * not during one.
     */
    static void help() throws Exception {
        // Read before the runnable so it can capture them. keyWindowTicks is therefore the value
        // at the call, not at the run.
        final int keyWindowTicks = d.getInt("keyWindowTicks");
        final int[] clock = (int[]) d.get("timerDigits");
        d.game.display.callSerially(new Runnable() {
            public void run() {
                Player hero = Game.player;
                // Holds the clock's first digit at 9 so time never runs out.
                clock[0] = 9;
                if (!hero.dead) {
                    hero.hp = hero.maxHp;
                }
                if (Game.cutsceneActive) {
                    // a scene: only 5 does anything, and it closes dialogue
                    d.game.view.keyPressed('5');
                    d.game.view.keyReleased('5');
                    return;
                }
                // Refreshed on every call, so the invulnerability never runs down.
                hero.invulnerable = true;
                hero.invulnerableTicks = 50;
                boolean fighting = false;
                for (int i = Game.enemies.length; --i >= 0;) {
                    Creature c = Game.enemies[i];
                    // Only active enemies with a nonzero aiMode that can move count as fighting.
                    // Damage of hp + armor is meant to fell them in one blow.
                    if (c.active && c.aiMode != 0 && c.canMove()) {
                        fighting = true;
                        c.setAction((byte) 15);
                        c.takeDamage(c.hp + c.armor);
                    }
                }
                for (int i = Game.obstacles.length; --i >= 0;) {
                    if (Game.isActive(Game.obstacles[i])) {
                        Game.setState(Game.obstacles[i], (byte) 14);
                    }
                }
                // Stops walking while anyone fights or within 20 of Backdrop.maxOffset. Otherwise
                // it presses 6 only when action is 0 or 1 and keyWindowTicks was 0.
                if (fighting || Backdrop.maxOffset - 20 <= hero.posX) {
                    d.game.view.keyReleased('6');
                } else if (hero.action <= 1 && keyWindowTicks == 0) {
                    d.game.view.keyPressed('6');
                }
            }
        });
    }

    /**
     * Keeps the largest obstacle count seen, since the final test expects the array empty once all
     * are broken.
     */
    static void record(int stage) {
        Set<Integer> types = enemyTypes.get(stage);
        for (int i = 0; i < Game.enemies.length; i++) {
            if (Game.enemies[i].active) {
                types.add((int) Game.enemies[i].type);
            }
        }
        obstacles.put(stage, Math.max(obstacles.get(stage), Game.obstacles.length));
    }

    /** Game's stage and state, read together on the event thread between two frames. */
    static int[] stageAndState() throws Exception {
        // -1 means not yet read. Stage is written last under the lock, so shown[0] >= 0 means both
        // values are set.
        final int[] shown = {-1, -1};
        d.game.display.callSerially(new Runnable() {
            public void run() {
                synchronized (shown) {
                    try {
                        shown[1] = d.getInt("state");
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    shown[0] = Game.stage;
                    shown.notify();
                }
            }
        });
        // Gives up after 5 s, so a stalled game fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 5000;
        synchronized (shown) {
            // The timed wait loops on the flag, which also covers a wake-up with nothing set.
            while (shown[0] < 0 && System.currentTimeMillis() < end) {
                shown.wait(100);
            }
        }
        if (shown[0] < 0) {
            throw new AssertionError("no frame ran for 5 s");
        }
        return shown;
    }

    @BeforeClass
    public static void playToTheEnd() throws Exception {
        d = GameDriver.start(5);
        d.skipToPrologue();
        d.waitState(12, 30);
        // Set again in state 6, after the prologue has timed the frames.
        d.game.frameDelay = 1;
        // The whole play-through is bounded at 60 s.
        long end = System.currentTimeMillis() + 60000;
        String last = "";
        while (System.currentTimeMillis() < end) {
            int[] shown = stageAndState();
            int stage = shown[0];
            int state = shown[1];
            // Every stage gets empty entries on first sight, so record and the state-14 loop can
            // update them without null checks.
            if (!enemyTypes.containsKey(stage)) {
                enemyTypes.put(stage, new TreeSet<Integer>());
                moves.put(stage, new TreeSet<Integer>());
                obstacles.put(stage, 0);
            }
            // Only these four states are logged, and only when they change. saved takes the
            // store's level at that moment.
            if (state == 6 || state == 12 || state == 14 || state == 17) {
                String now = stage + ":" + state;
                if (!now.equals(last)) {
                    path.add(now);
                    last = now;
                    saved.put(now, GameEngine.loadData("FATALCHAOS").get("1"));
                }
            }
            if (state == 17) {
                break;
            } else if (state == 6) {
                d.game.frameDelay = 1;    // the prologue has timed the frames
                d.key('5');
            } else if (state == 14) {
                // Samples the hero's action for half a second of the interlude before pressing 5.
                long scene = System.currentTimeMillis() + 500;
                while (System.currentTimeMillis() < scene) {
                    moves.get(stage).add((int) Game.player.action);
                    Thread.sleep(1);
                }
                d.key('5');
            } else if (state == 12) {
                record(stage);
                help();
                Thread.sleep(Game.cutsceneActive ? 20 : 2);
            } else {
                Thread.sleep(1);
            }
        }
    }

    @Test
    public void job10EveryStageScriptRunsToItsEnd() throws Exception {
        assertEquals("the ending", 17, d.getInt("state"));
        // Stages 2, 4, 6, 9 and 11 never reach 12. They show only as 14 in path.
        for (int stage : new int[] {0, 1, 3, 5, 7, 8, 10, 12, 13, 14}) {
            assertTrue(path.toString(), path.contains(stage + ":12"));
        }
        Set<Integer> all = new TreeSet<Integer>();
        for (int stage : new int[] {1, 3, 5, 7, 10, 12}) {
            all.addAll(enemyTypes.get(stage));
            assertTrue("obstacles in stage " + stage, 0 < obstacles.get(stage));
        }
        // Types 2..8 are spread over the chapter stages; type 9 shows in stages 8 and 13.
        assertEquals(enemyTypes.toString(), new TreeSet<Integer>(Arrays.asList(2, 3, 4, 5, 6, 7, 8)), all);
        assertTrue(enemyTypes.get(8).contains(9));
        assertTrue(enemyTypes.get(13).contains(9));
        assertEquals("the obstacles were broken", 0, Game.obstacles.length);
    }

    @Test
    public void job11StageClearMovesOnAndSavesTheLevelReached() throws Exception {
        assertEquals(Arrays.asList("0:12", "0:6", "1:12", "2:14", "3:12", "4:14", "5:12", "6:14", "7:12",
                "8:12", "9:14", "10:12", "11:14", "12:12", "13:12", "14:12", "14:17"), path);
        // the level in the record store: written after stages 1, 3, 5, 8, 10 and 14 only
        String[] levels = {"", "", "", "2", "2", "3", "3", "4", "4", "4", "5", "5", "6", "6", "6", "6", "1"};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(path.get(i), levels[i], saved.get(path.get(i)));
        }
    }

    @Test
    public void job12InterludesShowTheMoveOfTheNextChapter() throws Exception {
        assertTrue(moves.toString(), moves.get(2).contains(17));
        assertTrue(moves.toString(), moves.get(4).contains(19));
        assertTrue(moves.toString(), moves.get(6).contains(24));
        assertTrue(moves.toString(), moves.get(9).contains(21));
        assertTrue(moves.toString(), moves.get(11).contains(22));
    }
}
