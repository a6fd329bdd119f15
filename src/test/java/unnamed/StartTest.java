package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1 and the start: GameMidlet's own frame loop runs loading and the splash. */
public class StartTest {

    @Test
    public void midletRunsToTheSoundPrompt() throws Exception {
        GameDriver d = GameDriver.start(5);
        d.waitState(3, 60);
        assertTrue(d.game.running);
        assertTrue(d.get("textLoader") != null);
    }
}
