package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The pause menu of stage 1 (reached by Continue from a seeded save),
 * with the sound refused at the prompt and the stage's save written by the finish code.
 */
public class PauseTest {

    @Test
    public void pauseMenuAndCodes() throws Exception {
        GameDriver d = GameDriver.start(5);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        MenuTest.reach(d, 3);
        // Written while the prompt is showing, so that the menu's Continue finds it; key 1 holds
        // the level, as the check after the finish code shows.
        QueryString save = new QueryString();
        save.put("1", "1");
        save.put("2", "1");
        save.put("3", "0");
        save.put("4", "80");
        GameEngine.saveData("FATALCHAOS", save);

        // no sound at the prompt means no music in the menu
        d.key('6');
        d.key('5');
        MenuTest.reach(d, 4);
        assertFalse((Boolean) d.get("soundOn"));
        assertEquals("", MenuTest.playing());
        // the menu's sound entry turns it on
        d.keys("665");
        assertEquals("0", MenuTest.playing());

        // Continue to stage 1, waiting out its opening scene
        d.keys("45");
        d.waitState(11, 20);
        assertEquals("loading stops the music", "", MenuTest.playing());
        d.waitState(12, 20);
        assertEquals(1, d.getInt("stage"));
        d.frames(5);
        // Music is checked only after the opening scene ends.
        while ((Boolean) d.get("cutsceneActive")) {
            d.frames(1);
        }
        assertEquals("the stage plays tune 1", "1", MenuTest.playing());

        // # and * pause, the first entry resumes
        d.key('#');
        MenuTest.reach(d, 13);
        // 5 on the first entry resumes play (state 12).
        d.key('5');
        assertEquals(12, d.getInt("state"));
        d.key('*');
        MenuTest.reach(d, 13);
        assertEquals(0, d.getInt("menuIndex"));
        // five entries wrap
        d.key('4');
        assertEquals(4, d.getInt("menuIndex"));
        d.key('6');
        assertEquals(0, d.getInt("menuIndex"));
        // the sound entry: off stops the music, on only sets the flag
        d.keys("665");
        assertFalse((Boolean) d.get("soundOn"));
        assertEquals("sound off in the pause stops all", "", MenuTest.playing());
        d.key('5');
        assertTrue((Boolean) d.get("soundOn"));

        // help from the pause returns to the pause
        d.keys("65");
        MenuTest.reach(d, 7);
        d.key('8');
        assertEquals(8, d.getInt("state"));
        // 5 on the second help page returns to the pause, not to the main menu.
        d.key('5');
        MenuTest.reach(d, 13);

        // the last six digits typed are matched, each code raises the glow
        Player hero = (Player) d.get("player");
        int[] glow = (int[]) d.get("alertState");
        // Six digits that match no code leave the glow at 0.
        d.keys("123467");
        assertEquals("not a code", 0, glow[0]);
        // Seven digits: only the last six are matched, so the first one drops out.
        d.keys("9170180");
        assertTrue("fill gauge", hero.fillComplete && hero.fillLocked);
        assertEquals(1, glow[0]);
        // About 50 frames for the glow to fade.
        d.frames(50);
        assertEquals("the glow goes out", 0, glow[0]);
        d.keys("242673");
        assertTrue("all moves", hero.allMovesUnlocked);
        d.keys("739382");
        assertEquals("lower strengths", 2, hero.stompStrength);
        // Entering codes keeps the game paused.
        assertEquals(13, d.getInt("state"));
        // This code finishes the stage and leads to state 14, which loads stage 2 and writes the
        // save.
        d.keys("622372");
        // the finished stage 1 moves on and saves level 2 with the hero and the mode values
        d.waitState(14, 20);
        assertEquals(2, d.getInt("stage"));
        QueryString saved = GameEngine.loadData("FATALCHAOS");
        assertEquals("2", saved.get("1"));
        assertEquals("1", saved.get("2"));
        assertEquals("80", saved.get("4"));

        // hiding the app pauses; the last entry exits
        d.frames(3);
        d.key('5');
        d.waitState(12, 20);
        MenuTest.hideAndShow(d);
        assertEquals(13, d.getInt("state"));
        // From index 0, 4 wraps to the last of five entries, Exit.
        d.keys("45");
        d.frames(5);
        assertNotSame("exit destroys the MIDlet", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
