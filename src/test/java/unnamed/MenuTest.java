package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One run from GameMidlet: the sound prompt, each main menu entry,
 * both modes, the intro skipped and run out, help from the main menu, and the music they start
 * and stop. The pause's main menu entry brings the run back to the menu.
 */
public class MenuTest {

    /** Shows another screen over the game and then the game again, as an incoming call does. */
    static void hideAndShow(final GameDriver d) throws Exception {
        // Showing a Form hides the game's view, which pauses it.
        d.game.display.callSerially(new Runnable() {
            public void run() {
                d.game.display.setCurrent(new Form("call"));
            }
        });
        // Three frames let the hide and the show each be handled before the next step.
        d.frames(3);
        d.game.display.callSerially(new Runnable() {
            public void run() {
                d.game.display.setCurrent(d.game.view);
            }
        });
        d.frames(3);
    }

    /** Which of the four tunes MicroEmulator's players report as started, e.g. "0" or "". */
    static String playing() throws Exception {
        // Reads each SoundPlayer's private MMAPI Player to ask whether it is playing.
        Field f = SoundPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        String started = "";
        for (int i = 0; i < Game.tunes.length; i++) {
            if (((Player) f.get(Game.tunes[i])).getState() == Player.STARTED) {
                // Appends indices, so tunes 0 and 1 both playing give "01".
                started += i;
            }
        }
        return started;
    }

    /** Waits for a state and lets it draw its first frames, which set its cursor. */
    static void reach(GameDriver d, int state) throws Exception {
        d.waitState(state, 20);
        d.frames(3);
    }

    @Test
    public void menusFromPromptToExit() throws Exception {
        GameDriver d = GameDriver.start(5);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        reach(d, 3);

        // 4/6 flip between yes and no, 5 keeps yes as the sound flag and opens the menu
        d.key('6');
        // From yes (0), 6 gives no (1) and 4 goes back.
        assertEquals(1, d.getInt("menuIndex"));
        d.key('4');
        assertEquals(0, d.getInt("menuIndex"));
        d.key('5');
        reach(d, 4);
        assertTrue("sound on", (Boolean) d.get("soundOn"));
        assertEquals("the menu plays tune 0", "0", playing());

        // six entries that wrap both ways
        d.key('4');
        // From index 0, 4 wraps to the last of six entries, 5.
        assertEquals(5, d.getInt("menuIndex"));
        d.key('6');
        assertEquals(0, d.getInt("menuIndex"));
        // Continue with nothing saved stays in the menu
        d.key('6');
        // Index 1 is Continue.
        d.key('5');
        d.frames(5);
        assertEquals(4, d.getInt("state"));
        // Sound off and on again
        d.key('6');
        // Index 2 is the sound entry; each 5 toggles it.
        d.key('5');
        assertFalse((Boolean) d.get("soundOn"));
        assertEquals("sound off stops all", "", playing());
        d.key('5');
        assertTrue((Boolean) d.get("soundOn"));
        assertEquals("sound on restarts tune 0", "0", playing());

        // help opened from the menu turns pages and returns to it
        d.key('6');
        // Index 3 is help; 8 and 2 turn between its two pages, 7 and 8.
        d.key('5');
        reach(d, 7);
        d.key('8');
        assertEquals(8, d.getInt("state"));
        d.key('2');
        assertEquals(7, d.getInt("state"));
        d.key('5');
        reach(d, 4);

        // About shows the credits until 5
        d.key('4');
        // The menu is taken to open on index 0 again, so two lefts give index 4, About.
        d.key('4');
        d.key('5');
        reach(d, 15);
        d.key('5');
        reach(d, 4);

        // the mode choice wraps to its back entry, then the second mode starts the intro
        d.key('5');
        reach(d, 5);
        // From the first mode, 4 wraps to the back entry.
        d.key('4');
        d.key('5');
        reach(d, 4);
        d.key('5');
        reach(d, 5);
        d.key('6');
        d.key('5');
        d.waitState(18, 20);
        // The second mode's values; the first mode's are 0 and 80.
        assertEquals(10, d.getInt("enemyHpBonus"));
        assertEquals(100, d.getInt("bonusCount"));
        assertEquals("the intro is silent", "", playing());

        // 5 skips the intro to stage 0
        d.frames(3);
        // Three frames first, so the intro has drawn before 5 skips it.
        d.key('5');
        d.waitState(12, 20);
        assertEquals(0, d.getInt("stage"));

        // the app hidden pauses the game; the pause menu's second entry is the main menu
        hideAndShow(d);
        assertEquals(13, d.getInt("state"));
        // From the pause's first entry, 6 moves to its second, the main menu.
        d.key('6');
        d.key('5');
        reach(d, 4);

        // the first mode, and the intro left to scroll out reaches stage 0
        d.key('5');
        reach(d, 5);
        d.key('5');
        d.waitState(18, 20);
        assertEquals(0, d.getInt("enemyHpBonus"));
        assertEquals(80, d.getInt("bonusCount"));
        // Up to 30 s for the intro to scroll out on its own.
        d.waitState(12, 30);
        assertEquals(0, d.getInt("stage"));

        // Exit ends the MIDlet and the music
        hideAndShow(d);
        // Pauses again and takes the main menu entry, as above.
        d.key('6');
        d.key('5');
        reach(d, 4);
        // From index 0, 4 wraps to Exit at index 5.
        d.key('4');
        d.key('5');
        d.frames(5);
        // Once destroyed, the bridge no longer reports this MIDlet as current.
        assertNotSame("exit destroys the MIDlet", midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals("", playing());
    }
}
