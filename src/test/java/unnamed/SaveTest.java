package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.launcher.Launcher;

/**
 * The record store of the running emulator written by the prologue,
 * by stage progress and by the ending, read back by Continue for each saved level and by a new
 * start of the MIDlet; and the store's rules for a missing or broken record.
 */
public class SaveTest {
    private static GameDriver d;

    @BeforeClass
    public static void start() throws Exception {
        d = GameDriver.start(5);
        MenuTest.reach(d, 3);
    }

    /**
     * Writes a save under numbered keys: 1 level, 2 hero, 3 enemy HP bonus, 4 bonus count, 5
     * frameDelay (always 7).
     */
    private static void seed(String level, String hero, String enemyHpBonus, String bonusCount) {
        QueryString save = new QueryString();
        save.put("1", level);
        save.put("2", hero);
        save.put("3", enemyHpBonus);
        save.put("4", bonusCount);
        save.put("5", "7");
        // This replaces whatever the previous step saved, so the next Continue reads only this
        // seed.
        GameEngine.saveData("FATALCHAOS", save);
    }

    /** Pauses by hiding the app and takes the pause menu's main menu entry. */
    private static void toMenu() throws Exception {
        MenuTest.hideAndShow(d);
        d.keys("65");
        MenuTest.reach(d, 4);
    }

    /** Pauses and types the code that finishes the stage. */
    private static void finishStage() throws Exception {
        MenuTest.hideAndShow(d);
        d.keys("622372");
    }

    @Test
    public void savedProgressAndSettings() throws Exception {
        // the prologue times its frames and keeps frameDelay under key 5
        d.key('5');
        MenuTest.reach(d, 4);
        d.key('5');
        MenuTest.reach(d, 5);
        d.key('5');
        MenuTest.reach(d, 18);
        d.key('5');
        d.waitState(6, 60);
        // The save holds strings, so the timed value is compared as text.
        assertEquals(String.valueOf(d.game.frameDelay), GameEngine.loadData("FATALCHAOS").get("5"));
        assertFalse((Boolean) d.get("calibrating"));
        // This is lowered only after the saved value was checked, so the remaining frames run
        // quickly.
        d.game.frameDelay = 5;
        d.frames(3);
        d.key('5');
        d.waitState(12, 20);
        toMenu();

        // Continue with a broken level stays in the menu
        seed("x", "1", "10", "100");
        d.keys("65");
        d.frames(5);
        // 4 is the menu state that toMenu reached.
        assertEquals(4, d.getInt("state"));
        d.key('4');

        // Continue maps each saved level to its chapter's stage and restores hero and mode
        int[] stages = {1, 3, 5, 7, 10, 12};
        for (int level = 1; level <= 6; level++) {
            seed(String.valueOf(level), String.valueOf(level % 2), "10", "100");
            // Set away from the seeded values, so the asserts below show that Continue restored
            // them.
            d.set("heroIndex", level % 2 + 1);
            d.set("enemyHpBonus", 0);
            d.keys("65");
            d.waitState(12, 20);
            assertEquals(stages[level - 1], d.getInt("stage"));
            assertEquals(level % 2, d.getInt("heroIndex"));
            assertEquals(10, d.getInt("enemyHpBonus"));
            assertEquals(100, d.getInt("bonusCount"));
            // The last Continue leaves stage 12 running for the finishing sequence below.
            if (level < 6) {
                toMenu();
            }
        }

        // stages 12, 13 and 14 finished lead to the ending, the credits and the menu
        finishStage();
        d.waitState(12, 20);
        assertEquals(13, d.getInt("stage"));
        finishStage();
        d.waitState(12, 20);
        assertEquals(14, d.getInt("stage"));
        finishStage();
        // 17 then 15: the ending, then the credits.
        d.waitState(17, 20);
        d.waitState(15, 20);
        assertEquals("the ending saves level 1", "1", GameEngine.loadData("FATALCHAOS").get("1"));
        d.frames(3);
        d.key('5');
        MenuTest.reach(d, 4);

        // a new start of the MIDlet reads the saved level and frameDelay
        d.keys("45");
        d.frames(5);
        // After the exit the current MIDlet is the emulator's launcher. Its common field is
        // private, hence the reflection.
        MIDlet launcher = MIDletBridge.getCurrentMIDlet();
        Field common = Launcher.class.getDeclaredField("common");
        common.setAccessible(true);
        // Game's statics outlive the MIDlet in this JVM, unlike on a phone: clear the old run's
        // state, and mark stage, which the start-up must read back from the save
        Game.stage = 14;
        d.set("state", (byte) 0);
        ((CommonInterface) common.get(launcher)).initMIDlet(true);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Field engine = midlet.getClass().getDeclaredField("engine");
        engine.setAccessible(true);
        Game again = (Game) engine.get(midlet);
        // Stage 1 comes from the level 1 that the ending saved, replacing the marked 14.
        assertEquals(1, Game.stage);
        // 7 is the frameDelay every seed wrote under key 5.
        assertEquals(7, again.frameDelay);
        d.waitState(3, 20);
    }

    @Test
    public void recordOneIsWrittenThenOverwritten() throws Exception {
        QueryString q = new QueryString();
        q.put("1", "3");
        GameEngine.saveData("ROUNDTRIP", q);
        q.put("1", "4");
        q.put("5", "40");
        GameEngine.saveData("ROUNDTRIP", q);
        QueryString back = GameEngine.loadData("ROUNDTRIP");
        assertEquals("4", back.get("1"));
        assertEquals("40", back.get("5"));
        // Two saves leave a single record, so the second save replaced the first.
        assertEquals(1, RecordStore.openRecordStore("ROUNDTRIP", false).getNumRecords());
        // saveData and loadData close what they open, so the store can be deleted after them
        GameEngine.saveData("CLOSED", q);
        GameEngine.loadData("CLOSED");
        RecordStore.deleteRecordStore("CLOSED");
    }

    @Test
    public void missingOrBrokenRecordReadsAsEmpty() throws Exception {
        assertEquals("", GameEngine.loadData("NEVERSAVED").toString());
        // A store that exists but has no records.
        RecordStore.openRecordStore("EMPTY", true);
        assertEquals("", GameEngine.loadData("EMPTY").toString());
        // A writeUTF length prefix of 9 followed by only one byte.
        byte[] cut = {0, 9, 'l'};
        RecordStore.openRecordStore("CUT", true).addRecord(cut, 0, cut.length);
        assertEquals("", GameEngine.loadData("CUT").toString());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // A whole string whose last piece has no '='. The parse fails, and the earlier 1=2 is
        // dropped as well.
        new DataOutputStream(b).writeUTF("1=2&level");
        RecordStore.openRecordStore("NOPAIR", true).addRecord(b.toByteArray(), 0, b.size());
        assertEquals("", GameEngine.loadData("NOPAIR").toString());
    }
}
