/*
 * Checks that QueryString parses "&"-separated key=value pairs, that its own text parses back to
 * the same values, and that a malformed query throws with the message "Invalid format!" and keeps
 * no pairs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class QueryStringTest {

    @Test
    public void parsesPairsAndGivesEmptyForMissingKeys() throws Exception {
        QueryString q = new QueryString();
        q.parse("level=3&hero=&=x");
        assertEquals("3", q.get("level"));
        assertEquals("", q.get("hero"));
        // An empty key is allowed, so "=x" stores "x" under "".
        assertEquals("x", q.get(""));
        // A key that was never parsed reads as "", the same as an empty value.
        assertEquals("", q.get("missing"));
    }

    @Test
    public void textItWritesParsesBackToTheSameValues() throws Exception {
        QueryString out = new QueryString();
        out.put("level", "4");
        out.put("frameDelay", "55");
        QueryString in = new QueryString();
        in.parse(out.toString());
        assertEquals("4", in.get("level"));
        assertEquals("55", in.get("frameDelay"));
    }

    @Test
    public void badPieceFailsAndLeavesNothingParsed() {
        String[] bad = {"a=1&b", "a=1&b=2=3", "a=1&&b=2", "a=1&", ""};
        for (String query : bad) {
            QueryString q = new QueryString();
            try {
                q.parse(query);
                fail("parsed: " + query);
            } catch (Exception e) {
                assertEquals("Invalid format!", e.getMessage());
            }
            // Even "a=1&b", whose first pair is well formed, leaves a unset, so a failed parse
            // keeps none of its pairs.
            assertEquals("", q.get("a"));
            assertEquals("", q.toString());
        }
    }
}
