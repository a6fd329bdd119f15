/*
 * Loads entries of the test pack 99.res through ResourcePack. The top byte of the id selects the
 * pack file and the low bytes select the entry index. An unknown pack or index throws IOException,
 * and an entry must still be found when the pack stream's skip moves fewer bytes than asked.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        // Entry 1 is the table StringTableTest reads, and its first int, 2, matches its two
        // strings.
        assertEquals(2, second.openStream().readInt());
    }

    @Test
    public void missingPackOrEntryFails() {
        // 0x62000000 names pack 98, and 0x63000002 names a third entry of 99.res, which holds only
        // two.
        for (int id : new int[] {0x62000000, 0x63000002}) {
            try {
                new ResourcePack(id);
                fail("loaded id " + Integer.toHexString(id));
            } catch (IOException expected) {
            }
        }
    }

    /** A pack's stream may skip fewer bytes than asked, even none: entry 1 is still found. */
    @Test
    public void entryIsFoundWhenTheStreamSkipsNothing() throws Exception {
        // With a null parent, every non-bootstrap class, ResourcePack included, is defined here,
        // so ResourcePack's resource lookups come to the getResourceAsStream below.
        ClassLoader noSkip = new ClassLoader(null) {
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try {
                    InputStream in = ResourcePackTest.class.getResourceAsStream("/" + name.replace('.', '/') + ".class");
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    for (int c; (c = in.read()) >= 0; ) {
                        b.write(c);
                    }
                    return defineClass(name, b.toByteArray(), 0, b.size());
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name) {
                // Class.getResourceAsStream hands over the name without its leading slash, so one
                // is put back; skip here always moves nothing.
                return new FilterInputStream(ResourcePackTest.class.getResourceAsStream("/" + name)) {
                    public long skip(long n) {
                        return 0;
                    }
                };
            }
        };
        // Reflection is needed because this ResourcePack is a separate class from the test's own,
        // so the two can't be cast to each other.
        Class<?> pack = noSkip.loadClass(ResourcePack.class.getName());
        Object second = pack.getConstructor(int.class).newInstance(0x63000001);
        assertEquals(0, ((byte[]) pack.getField("header").get(second)).length);
        assertEquals(2, ((DataInputStream) pack.getMethod("openStream").invoke(second)).readInt());
    }
}
