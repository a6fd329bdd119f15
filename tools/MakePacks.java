import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the blank placeholder resource packs /0.res ... /26.res (format: ResourcePack's
 * comment). Run from the project root: java tools/MakePacks.java src/main/resources
 *
 * Entry kinds: a blank PNG ("T" transparent, "B" opaque black) at least as large as every region
 * the code draws from it; a pixel block for PngEncoder (every byte the image's transparent index,
 * or 0 where it has none); a palette block (zeros); the text table; a silent tune. Entries the
 * code never reads but that sit below a read one are 1x1 transparent PNGs.
 */
public class MakePacks {

    /**
     * One entry list per pack, indexed by pack number. An entry's place in its list is the id's
     * low bytes: 0x01000007 is pack 1, entry 7.
     */
    static final List<List<byte[]>> packs = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        // With no argument the packs go to src/main/resources.
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        dir.mkdirs();
        // Packs 0..26 must all exist before any entry is added to one.
        for (int i = 0; i <= 26; i++) packs.add(new ArrayList<>());

        // 0: first hero sheet for PngEncoder, 213x255 (firstHeroFrameMap), 25 colours, index 24 clear
        pixels(0, 213, 255, 24); palette(0, 25);
        // 1: HUD, menus, fonts; sizes cover the drawFrame regions read from each
        png(1, "T", 96, 24);    // 0 portraits: 4 frames of 24x24
        png(1, "T", 1, 1);      // 1 not read
        png(1, "T", 64, 32);    // 2 Backdrop front piece 5 (stage 14)
        png(1, "T", 36, 9);     // 3 arrows: 4 frames of 9x9
        png(1, "T", 1, 1);      // 4 not read
        png(1, "T", 144, 80);   // 5 dialogue panel: 144x40 frame, 12x9 marks up to (89,74)
        png(1, "T", 48, 48);    // 6 second hero picture
        png(1, "T", 130, 66);   // 7 GameUtils font: glyphAdvances reach x 130, y 55+11
        png(1, "T", 128, 64);   // 8 continue / ending picture
        for (int i = 9; i <= 15; i++) png(1, "T", 96, 16); // 9-14 level caption, 15 stage clear
        png(1, "T", 128, 64);   // 16 logo
        png(1, "T", 128, 40);   // 17 title
        png(1, "T", 16, 16);    // 18 Game tile image
        png(1, "T", 80, 9);     // 19 lives digits 0..9, 8 wide
        png(1, "T", 50, 7);     // 20 coin count 0..9, 5 wide
        png(1, "T", 80, 15);    // 21 timer digits 0..9, 8 wide
        png(1, "T", 48, 48);    // 22 first hero picture
        png(1, "T", 160, 32);   // 23 unit shadow; 5 frames of 32x32 if drawn as an actor sheet
        png(1, "T", 135, 153);  // 24 scene background, regions up to (69,118,66,35)
        png(1, "T", 72, 21);    // 25 bar frame
        // 2: second hero sheet, 227x243 (secondHeroFrameMap)
        pixels(2, 227, 243, 24); palette(2, 25);
        // 3: text table, blank strings; the code reads ids 0..3
        texts(3, 8);
        // 4: partner sheets, Boss frames reach 176x125 (variant 1) and 176x108 (variant 0)
        png(4, "T", 176, 125); png(4, "T", 176, 125);
        // 5: stage items, 2 frames each (frame 0/1) and the on-ground frames
        png(5, "T", 68, 50); png(5, "T", 42, 28); png(5, "T", 26, 24);
        png(5, "T", 40, 38); png(5, "T", 40, 26); png(5, "T", 48, 24);
        // 6: actor sheets, source x = frame (0..4) times width
        png(6, "T", 32, 32);                    // 0
        // A pixel block and its palette sit at consecutive entries (1 and 2), as PngEncoder is
        // called in ResourcePacksTest.
        pixels(6, 61, 25, 8); palette(6, 9);    // 1, 2
        png(6, "T", 176, 48);                   // 3 four 44x48 frames
        png(6, "T", 160, 32);                   // 4 5 frames of 32x32
        pixels(6, 15, 6, 8); palette(6, 9);     // 5, 6
        png(6, "T", 16, 16);                    // 7 coin
        png(6, "T", 200, 40);                   // 8 5 frames of 40x40
        png(6, "T", 120, 24);                   // 9 5 frames of 24x24
        png(6, "T", 140, 24);                   // 10 5 frames of 28x24
        // 7: obstacles, 5 frames each; entry 0 also covers mediumEnemyFrameMap (133x185)
        png(7, "T", 200, 185); png(7, "T", 240, 48); png(7, "T", 200, 39);
        // 8, 9: enemy sheets (bigEnemyFrameMap 176x209, smallEnemyFrameMap 146x95)
        pixels(8, 176, 209, 19); palette(8, 20);
        pixels(9, 146, 95, 14); palette(9, 15);
        // 10-15: Backdrop back strip (128 wide) and front strips (88 wide, 84 high to y 208)
        png(10, "B", 128, 147);
        // Opaque black like pack 16's full-screen backgrounds, which ResourcePacksTest samples as
        // 0xFF000000.
        for (int p = 11; p <= 15; p++) png(p, "B", 88, 84);
        // 16: menu background and sky, full screen
        png(16, "B", 176, 208); png(16, "B", 176, 208);
        // 17: credit rows, 18: epilogue picture, 19: intro banners (their heights time the intro)
        for (int i = 0; i < 3; i++) png(17, "T", 176, 208);
        png(18, "T", 176, 208);
        png(19, "T", 176, 208); png(19, "T", 176, 208);
        // 20: music, four silent tunes
        for (int i = 0; i < 4; i++) tune(20);
        // 21, 22: enemy sheets (mediumEnemyFrameMap 133x185, wideEnemyFrameMap 159x147, two palettes)
        pixels(21, 133, 185, 14); palette(21, 15);
        // One pixel block and two palettes: 0x16000001 and 0x16000002 both pair with 0x16000000.
        pixels(22, 159, 147, 14); palette(22, 15); palette(22, 15);
        // 23: Backdrop side strips, opaque (no transparent index): pixel 0 = black
        pixels(23, 128, 147, 0); palette(23, 5); palette(23, 5);
        // 24: menu pieces
        png(24, "T", 64, 16);   // 0 glow
        png(24, "T", 64, 26);   // 1 hero select sheet (64x13, 59x13)
        png(24, "T", 144, 80);  // 2 banner
        png(24, "T", 176, 208); // 3 help page
        png(24, "T", 176, 208); // 4 second help page
        png(24, "T", 128, 32);  // 5 sound prompt
        png(24, "T", 150, 104); // 6 SlideBanner strips, up to (0,91,124,13) and 150 wide
        png(24, "T", 40, 12);   // 7 loading label
        png(24, "T", 51, 143);  // 8 menu sheet, up to (0,130,51,13)
        png(24, "T", 27, 40);   // 9 badges, up to (0,30,27,10)
        png(24, "T", 64, 16);   // 10 exit label
        png(24, "T", 16, 16);   // 11 cancel icon
        png(24, "T", 80, 16);   // 12 overlay
        png(24, "T", 60, 13);   // 13 SlideBanner icon
        png(24, "T", 26, 13);   // 14 select icon, 2 frames of 13x13
        // 25: panel captions, 26: interlude titles
        for (int i = 0; i < 14; i++) png(25, "T", 128, 28);
        for (int i = 0; i < 5; i++) png(26, "T", 144, 64);

        // Pack layout: an int entry count, then each entry's int length, then the entries back to
        // back. Entries of 5 and 3 bytes give 4 + 8 + 8 = 20 bytes.
        for (int p = 0; p < packs.size(); p++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            List<byte[]> entries = packs.get(p);
            out.writeInt(entries.size());
            for (byte[] e : entries) out.writeInt(e.length);
            for (byte[] e : entries) out.write(e);
            try (FileOutputStream f = new FileOutputStream(new File(dir, p + ".res"))) {
                f.write(bytes.toByteArray());
            }
        }
    }

    /** Adds an entry: header length byte, header, data. */
    static void entry(int pack, String header, byte[] data) {
        // Headers here are only "mid" or empty, so the platform charset gives the same bytes.
        byte[] h = header.getBytes();
        byte[] e = new byte[1 + h.length + data.length];
        // The length takes one byte, so a header must stay under 256 bytes.
        e[0] = (byte) h.length;
        System.arraycopy(h, 0, e, 1, h.length);
        System.arraycopy(data, 0, e, 1 + h.length, data.length);
        packs.get(pack).add(e);
    }

    static void pixels(int pack, int w, int h, int index) {
        // One index byte per pixel: 213x255 gives 54315 bytes.
        byte[] b = new byte[w * h];
        // Every pixel is the transparent index, or 0 for an opaque sheet.
        java.util.Arrays.fill(b, (byte) index);
        entry(pack, "", b);
    }

    static void palette(int pack, int colours) {
        // Three zero bytes per colour: 25 colours give 75 bytes.
        entry(pack, "", new byte[colours * 3]);
    }

    static void texts(int pack, int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Text table: an int count, then count writeUTF strings. 8 blank strings give 4 + 8 * 2 =
        // 20 bytes.
        out.writeInt(count);
        for (int i = 0; i < count; i++) out.writeUTF("");
        entry(pack, "", bytes.toByteArray());
    }

    /** A MIDI file, format 0, one track: tempo 500000 us per quarter, then end of track after
     * two quarters (one second) at 96 ticks per quarter. No notes. */
    static void tune(int pack) {
        // The track length, 12, must equal the count of bytes after it: 7 on the next line and 5
        // on the last.
        byte[] midi = {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 12,
            0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20,
            (byte) 0x81, 0x40, (byte) 0xFF, 0x2F, 0
        };
        // The "mid" header is what ResourcePacksTest expects of every tune.
        entry(pack, "mid", midi);
    }

    /** A blank RGBA PNG: "T" fully transparent, "B" opaque black. */
    static void png(int pack, String kind, int w, int h) throws IOException {
        // "B" gives alpha 255. Every other kind is transparent.
        byte alpha = (byte) (kind.equals("B") ? 0xFF : 0);
        // Each row is a filter-type byte (0, none) then 4 bytes per pixel. 96x24 needs (96 * 4 +
        // 1) * 24 = 9240 bytes.
        byte[] raw = new byte[(w * 4 + 1) * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) raw[y * (w * 4 + 1) + 1 + x * 4 + 3] = alpha;
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        // Frees the Deflater's native memory.
        d.end();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream ihdrOut = new DataOutputStream(ihdr);
        ihdrOut.writeInt(w); ihdrOut.writeInt(h);
        // Bit depth 8, colour type 6 (RGBA), then compression, filter and interlace methods 0.
        ihdrOut.write(new byte[] {8, 6, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        entry(pack, "", bytes.toByteArray());
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] t = type.getBytes();
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        // The PNG CRC covers the type and the data, not the length.
        crc.update(t);
        crc.update(data);
        // CRC32 gives the value as a long. The cast keeps the low 32 bits that writeInt stores.
        out.writeInt((int) crc.getValue());
    }
}
