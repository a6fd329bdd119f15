/*
 * Unit checks of Creature.takeDamage on bare Creature objects built with chosen hp and armour,
 * with no game or emulator running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Creature.takeDamage: armour takes blows first, what it cannot hold goes to hp, and 0 hp kills. */
public class DamageTest {

    private static Creature creature(int hp, int armor) {
        Creature c = new Creature();
        c.hp = hp;
        c.armor = armor;
        return c;
    }

    @Test
    public void armourAbsorbsAndPassesOnWhatItCannotHold() {
        Creature c = creature(20, 10);
        c.takeDamage(4);
        assertEquals(6, c.armor);
        assertEquals(20, c.hp);
        // 9 against the 6 armour left: armour absorbs 6 and drops to 0, and the other 3 come off
        // hp, 20 to 17.
        c.takeDamage(9);
        assertEquals(0, c.armor);
        assertEquals(17, c.hp);
        c.takeDamage(5);
        assertEquals(12, c.hp);
        assertFalse(c.dead);
    }

    @Test
    public void noHpLeftKillsAndStartsTheFall() {
        Creature c = creature(3, 2);
        // 7 against 2 armour and 3 hp: armour absorbs 2, and the 5 left exceed the 3 hp, which
        // stop at 0 rather than going negative.
        c.takeDamage(7);
        assertEquals(0, c.hp);
        assertEquals(0, c.armor);
        assertTrue(c.dead);
        assertEquals(15, c.action);
    }
}
