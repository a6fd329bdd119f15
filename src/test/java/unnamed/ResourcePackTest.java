package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/** Reads src/test/resources/99.res: entry 0 has header "wav" and data 1,2,3; entry 1 a string table. */
public class ResourcePackTest {

    @Test
    public void topByteNamesPackAndLowBytesNameEntry() throws IOException {
        ResourcePack first = new ResourcePack(0x63000000);
        assertArrayEquals("wav".getBytes("US-ASCII"), first.header);
        assertArrayEquals(new byte[] {1, 2, 3}, first.data);

        ResourcePack second = new ResourcePack(0x63000001);
        assertEquals(0, second.header.length);
        assertEquals(2, second.openStream().readInt());
    }

    @Test
    public void missingPackOrEntryFails() {
        for (int id : new int[] {0x62000000, 0x63000002}) {
            try {
                new ResourcePack(id);
                fail("loaded id " + Integer.toHexString(id));
            } catch (IOException expected) {
            }
        }
    }
}
