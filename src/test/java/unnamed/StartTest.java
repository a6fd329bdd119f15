package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The start: GameMidlet's own frame loop runs loading and the splash. */
public class StartTest {

    @Test
    public void midletRunsToTheSoundPromptAndKeepsItsGameOverAPause() throws Exception {
        GameDriver d = GameDriver.start(5);
        // State 3 follows loading and the splash.
        d.waitState(3, 60);
        assertTrue(d.game.running);
        assertTrue(d.get("textLoader") != null);

        // The MIDlet's pause and resume keep the one Game and its state.
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        access.startApp();
        d.frames(5);
        // A resume that built a new Game would break this identity.
        assertSame(d.game, d.game.world);
        assertEquals(3, d.getInt("state"));
        // engine is a private field of the MIDlet.
        java.lang.reflect.Field engine = midlet.getClass().getDeclaredField("engine");
        engine.setAccessible(true);
        assertSame(d.game, engine.get(midlet));
    }
}
