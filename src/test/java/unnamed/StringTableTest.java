/*
 * Checks that StringTable gives "???" for any id it has no string for, both before a load and
 * outside 0..1 after loading two strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringTableTest {

    @Test
    public void idsOutOfRangeGiveQuestionMarks() throws Exception {
        StringTable table = new StringTable();
        assertEquals("???", table.get(0));

        table.load(0x63000001); // 99.res entry 1: "yes", "no"
        assertEquals("yes", table.get(0));
        assertEquals("no", table.get(1));
        assertEquals("???", table.get(2));
        assertEquals("???", table.get(-1));
    }
}
