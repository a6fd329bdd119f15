/*
 * Loads the game's real packs through GameUtils, PngEncoder, StringTable, ResourcePack and
 * SoundPlayer. It checks that each entry is at least as large as the regions drawn from it. IMAGES
 * gives, per id, the least width and height, and ENCODED gives the arguments of each encoder call.
 * The drawing tests paint on a 176x208 offscreen image, so a region that leaves its source fails
 * with an exception.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reads the packs in src/main/resources (written by tools/MakePacks.java) through the game's own readers. */
public class ResourcePacksTest {

    /** Entries read by GameUtils.loadImage, with the least size the drawing code needs (1x1 where only drawImage is used). */
    private static final int[][] IMAGES = {
        {0x01000000, 96, 24}, {0x01000002, 1, 1}, {0x01000003, 36, 9}, {0x01000005, 144, 80},
        {0x01000006, 1, 1}, {0x01000007, 130, 66}, {0x01000008, 1, 1}, {0x01000009, 1, 1},
        {0x0100000A, 1, 1}, {0x0100000B, 1, 1}, {0x0100000C, 1, 1}, {0x0100000D, 1, 1},
        {0x0100000E, 1, 1}, {0x0100000F, 1, 1}, {0x01000010, 1, 1}, {0x01000011, 1, 1},
        {0x01000012, 1, 1}, {0x01000013, 80, 9}, {0x01000014, 50, 7}, {0x01000015, 80, 15},
        {0x01000016, 1, 1}, {0x01000017, 160, 32}, {0x01000018, 135, 153}, {0x01000019, 72, 21},
        {0x04000000, 176, 125}, {0x04000001, 176, 108},
        {0x05000000, 68, 50}, {0x05000001, 42, 28}, {0x05000002, 26, 24}, {0x05000003, 40, 38},
        {0x05000004, 40, 26}, {0x05000005, 48, 24},
        {0x06000000, 1, 1}, {0x06000003, 176, 48}, {0x06000004, 160, 32}, {0x06000007, 1, 1},
        {0x06000008, 200, 40}, {0x06000009, 120, 24}, {0x0600000A, 140, 24},
        {0x07000000, 200, 40}, {0x07000001, 240, 48}, {0x07000002, 200, 39},
        {0x0A000000, 128, 1}, {0x0B000000, 88, 1}, {0x0C000000, 88, 1}, {0x0D000000, 88, 1},
        {0x0E000000, 88, 1}, {0x0F000000, 88, 1},
        {0x10000000, 176, 208}, {0x10000001, 176, 208},
        {0x11000000, 1, 1}, {0x11000001, 1, 1}, {0x11000002, 1, 1}, {0x12000000, 1, 1},
        {0x13000000, 1, 1}, {0x13000001, 1, 1},
        {0x18000000, 1, 1}, {0x18000001, 64, 26}, {0x18000002, 144, 80}, {0x18000003, 1, 1},
        {0x18000004, 1, 1}, {0x18000005, 1, 1}, {0x18000006, 150, 104}, {0x18000007, 1, 1},
        {0x18000008, 51, 143}, {0x18000009, 27, 40}, {0x1800000A, 1, 1}, {0x1800000B, 1, 1},
        {0x1800000C, 1, 1}, {0x1800000D, 1, 1}, {0x1800000E, 26, 13},
        {0x19000000, 1, 1}, {0x19000001, 1, 1}, {0x19000002, 1, 1}, {0x19000003, 1, 1},
        {0x19000004, 1, 1}, {0x19000005, 1, 1}, {0x19000006, 1, 1}, {0x19000007, 1, 1},
        {0x19000008, 1, 1}, {0x19000009, 1, 1}, {0x1900000A, 1, 1}, {0x1900000B, 1, 1},
        {0x1900000C, 1, 1}, {0x1900000D, 1, 1},
        {0x1A000000, 1, 1}, {0x1A000001, 1, 1}, {0x1A000002, 1, 1}, {0x1A000003, 1, 1},
        {0x1A000004, 1, 1},
    };

    /** The PngEncoder.encodeImage calls: width, height, colours, pixel id, palette id, transparent index. */
    private static final int[][] ENCODED = {
        {213, 255, 25, 0x00000000, 0x00000001, 24}, {227, 243, 25, 0x02000000, 0x02000001, 24},
        {176, 209, 20, 0x08000000, 0x08000001, 19}, {146, 95, 15, 0x09000000, 0x09000001, 14},
        {133, 185, 15, 0x15000000, 0x15000001, 14}, {159, 147, 15, 0x16000000, 0x16000001, 14},
        {159, 147, 15, 0x16000000, 0x16000002, 14}, {128, 147, 5, 0x17000000, 0x17000001, -1},
        {128, 147, 5, 0x17000000, 0x17000002, -1}, {61, 25, 9, 0x06000001, 0x06000002, 8},
        {15, 6, 9, 0x06000005, 0x06000006, 8},
    };

    @BeforeClass
    public static void device() throws Exception {
        // Runs once, before any test's Image or Graphics call.
        Midp.init();
    }

    @Test
    public void everyImageLoadsAndCoversWhatIsDrawnFromIt() {
        // Only the drawing has to succeed; nothing drawn here is read back.
        Graphics g = Image.createImage(176, 208).getGraphics();
        for (int[] need : IMAGES) {
            Image image = GameUtils.loadImage(need[0]);
            String id = Integer.toHexString(need[0]);
            assertNotNull(id, image);
            assertTrue(id + " is " + image.getWidth() + "x" + image.getHeight(),
                    image.getWidth() >= need[1] && image.getHeight() >= need[2]);
            // MIDP's drawRegion throws IllegalArgumentException when the region leaves the source,
            // so this draws the needed width and height from (0,0) as a second check.
            g.drawRegion(image, 0, 0, need[1], need[2], Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    @Test
    public void spritesAreClearAndBackgroundsBlack() {
        // The centre of sprite sheet 0x05000000 must be fully transparent (ARGB 0), and the centre
        // of background 0x10000000 opaque black.
        assertEquals(0, pixel(GameUtils.loadImage(0x05000000)));
        assertEquals(0xFF000000, pixel(GameUtils.loadImage(0x10000000)));
    }

    private static int pixel(Image image) {
        int[] argb = new int[1];
        // Reads one ARGB pixel at the centre, for a 68x50 image at (34,25).
        image.getRGB(argb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        return argb[0];
    }

    @Test
    public void fontSheetCoversEveryGlyph() {
        Image font = GameUtils.loadImage(0x01000007);
        for (short[] glyph : GlyphTables.glyphAdvances) {
            // glyph[0]+glyph[2] must fit the sheet width and glyph[1]+11 its height, so a glyph at
            // y 55 needs a sheet at least 66 high.
            assertTrue(glyph[0] + glyph[2] <= font.getWidth() && glyph[1] + 11 <= font.getHeight());
        }
        // Runs the text path on this sheet with a letter, a digit, a space and a symbol.
        GameUtils.drawText(Image.createImage(176, 208).getGraphics(), "Az 09~".toCharArray(), 0, 0);
    }

    @Test
    public void pixelBlocksEncodeAtTheirSizes() {
        for (int[] call : ENCODED) {
            // Each call is tried with the flag argument at both 0 and 1.
            for (int flag = 0; flag <= 1; flag++) {
                Image image = PngEncoder.encodeImage(call[0], call[1], call[2], GameUtils.loadBytes(call[3]),
                        GameUtils.loadBytes(call[4]), call[5], flag, 0, 0);
                assertEquals(call[0], image.getWidth());
                assertEquals(call[1], image.getHeight());
                // Rows with transparent index -1, such as the 128x147 blocks, expect opaque black
                // at the centre, and the others expect a fully transparent pixel.
                assertEquals(call[5] < 0 ? 0xFF000000 : 0, pixel(image));
            }
        }
    }

    @Test
    public void spriteSheetsCoverTheirFrameMaps() {
        short[][][] frameMaps = {GlyphTables.firstHeroFrameMap, GlyphTables.secondHeroFrameMap, GlyphTables.bigEnemyFrameMap,
                GlyphTables.smallEnemyFrameMap, GlyphTables.mediumEnemyFrameMap, GlyphTables.wideEnemyFrameMap};
        Graphics g = Image.createImage(176, 208).getGraphics();
        for (int i = 0; i < frameMaps.length; i++) {
            // The first six ENCODED rows follow frameMaps' order: first hero, second hero, then
            // the big, small, medium and wide enemy sheets, the wide one with its first palette.
            int[] call = ENCODED[i];
            Image sheet = PngEncoder.encodeImage(call[0], call[1], call[2], GameUtils.loadBytes(call[3]),
                    GameUtils.loadBytes(call[4]), call[5], 1, 0, 0);
            for (short[] b : frameMaps[i]) {
                GameUtils.drawFrame(g, sheet, 0, 0, b[0], b[1], b[2], b[3]);
                // Mirrored x is width - x - frame width, so on the 213-wide first hero sheet a
                // 30-wide frame at x 10 is drawn from x 173 to 203.
                GameUtils.drawFrame(g, sheet, 0, 0, sheet.getWidth() - b[0] - b[2], b[1], b[2], b[3]);
            }
        }
    }

    @Test
    public void textTableCoversTheIdsRead() throws IOException {
        StringTable texts = new StringTable();
        // This is pack 3, entry 0. Ids 0..3 must give blank strings, since an id outside the table
        // would read as "???".
        texts.load(0x03000000);
        for (int id = 0; id <= 3; id++) {
            assertEquals("", texts.get(id));
        }
    }

    @Test
    public void musicIsMidiAndBuildsPlayers() throws IOException {
        for (int id = 0x14000000; id <= 0x14000003; id++) {
            ResourcePack tune = new ResourcePack(id);
            assertEquals("mid", new String(tune.header));
            // A MIDI file starts with the chunk tag "MThd".
            assertEquals("MThd", new String(tune.data, 0, 4));
            SoundPlayer player = new SoundPlayer(id);
            // Only checks that a player can be built, started and stopped without an exception.
            player.play(1);
            player.stop();
        }
    }
}
