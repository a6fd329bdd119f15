package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator's headless runner, in this JVM, and drives the Game it
 * creates: keys go through GameView on the event thread, and Game's fields are read back.
 * Each test class gets a JVM of its own (see the pom), so each starts one fresh game.
 */
final class GameDriver {
    final Game game;

    private GameDriver(Game game) {
        this.game = game;
    }

    /** Starts the MIDlet, waits for its Game and lets it run frameDelay ms a frame. */
    static GameDriver start(long frameDelay) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The system class loader lets Game's class and statics be shared with the MIDlet, so the
        // cast to Game and reads such as Game.stage see the running game.
        Headless.main(new String[] {"--usesystemclassloader", "com.norlatro.j2megames.GameMidlet"});
        MIDlet midlet = null;
        // Polls up to 200 times, 50 ms apart, so about 10 s, for the MIDlet to exist.
        for (int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(50);
        }
        Field engine = midlet.getClass().getDeclaredField("engine");
        engine.setAccessible(true);
        Game game = null;
        // The MIDlet sets engine after it starts, so this polls it in the same way.
        for (int i = 0; i < 200 && (game = (Game) engine.get(midlet)) == null; i++) {
            Thread.sleep(50);
        }
        // Set once the game exists; frames() sleeps in multiples of this value.
        game.frameDelay = frameDelay;
        return new GameDriver(game);
    }

    /** From the start, with sound off, takes New game, the first mode and skips the intro. */
    void skipToPrologue() throws Exception {
        // State 3 is the sound prompt; 60 s allows for a slow first start.
        waitState(3, 60);
        // 6 moves to no and 5 confirms; then in the menu 5 opens New game, and 5 takes the first
        // mode.
        keys("65");
        waitState(4, 10);
        keys("55");
        waitState(18, 10);
        key('5');
    }

    /** Presses and releases one key, each on the event thread between frames. */
    void key(final int keyCode) throws Exception {
        // Key events go through callSerially so they do not race a frame being run on the event
        // thread.
        game.display.callSerially(new Runnable() {
            public void run() {
                game.view.keyPressed(keyCode);
            }
        });
        // Two frames between press and release, so at least one frame sees the key held.
        frames(2);
        game.display.callSerially(new Runnable() {
            public void run() {
                game.view.keyReleased(keyCode);
            }
        });
        frames(2);
    }

    /** Types keys given as characters of the keypad, such as "5" or "#". */
    void keys(String typed) throws Exception {
        for (int i = 0; i < typed.length(); i++) {
            // A char widens to its code, and MIDP keypad codes for 0-9, * and # are those
            // characters' codes.
            key(typed.charAt(i));
        }
    }

    /** Waits about n frames. */
    void frames(int n) throws InterruptedException {
        // Each frame is taken as frameDelay plus 5 ms of work; e.g. 3 frames at 5 ms wait 30 ms.
        Thread.sleep(n * (game.frameDelay + 5));
    }

    /** Waits until Game's state is the given one, failing after the given number of seconds. */
    void waitState(int state, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Number allows for state being stored as byte, short or int.
        while (((Number) get("state")).intValue() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + get("state") + " instead of " + state);
            }
            Thread.sleep(20);
        }
    }

    Object get(String name) throws Exception {
        Field f = field(name);
        // Static fields are read with no instance.
        return f.get(Modifier.isStatic(f.getModifiers()) ? null : game);
    }

    int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    void set(String name, Object value) throws Exception {
        Field f = field(name);
        f.set(Modifier.isStatic(f.getModifiers()) ? null : game, value);
    }

    private static Field field(String name) throws NoSuchFieldException {
        // Walks up from Game, so fields declared in a superclass are found too.
        for (Class c = Game.class; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
