/*
 * Scrolls and draws a stage's two-layer side-scrolling background. loadBackdrop runs on each stage
 * load: it resets the shared static scroll state, fetches any image slot the stage needs that is
 * still empty, and builds the strip layouts. updateBackdrop then moves offset each tick to keep
 * the player near a fixed screen x. render tiles both layers from offset, with the side layer
 * moving at one eighth of the front layer's speed. Boss also reads offset and laneY. free drops
 * the image cache so the next load fetches the images again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Backdrop {

    /**
     * Eight lane rows (y values); the first and last become topLane and bottomLane on every load,
     * so both ends must stay in place.
     */
    public static short[] laneY = {160, 166, 172, 178, 184, 190, 196, 202};

    /**
     * Clamp bounds for offset: updateBackdrop keeps offset within minOffset to maxOffset - 176, so
     * with the 0 and 600 set by every load the scroll range is 0..424.
     */
    public static int minOffset;
    public static int maxOffset;
    /**
     * Copied from the first and last laneY entries on each load, which are 160 and 202 with the
     * table as given.
     */
    public static int topLane;

    public static int bottomLane;
    /**
     * Horizontal scroll in world pixels; world x minus offset gives screen x, as in updateBackdrop
     * and Boss.render.
     */
    public static int offset;

    /**
     * Set on every load; updateBackdrop moves the view only while it is true.
     */
    public static boolean active;
    //-- runtime variables
    private Image[] frontImages = new Image[6];
    /**
     * Side-layer image cache indexed by backLayout's second column (0..2). Like frontImages, a
     * slot loaded by one stage stays filled across loads until free clears it.
     */
    private Image[] sideImages = new Image[3];

    /**
     * One row per front strip: {end x in world pixels, frontImages index}. Each strip runs from
     * the previous row's end (0 for the first) to its own end, so the 88-pixel steps in
     * loadBackdrop give strips 88 wide. Rows must rise in x for render's early break to be
     * correct.
     */
    private short[][] frontLayout;
    /**
     * Same form for the side layer: {end x in side-layer pixels, sideImages index}. It is measured
     * against offset / 8 and uses 128-pixel steps.
     */
    private short[][] backLayout;

    /**
     * Player x relative to the view, recomputed on each updateBackdrop call before offset is
     * adjusted.
     */
    private int playerScreenX;

    /**
     * Drops every cached image so the next loadBackdrop fetches them again; the layouts and the
     * static scroll values are left as they are.
     */
    public final void free() {
        int i;
        for (i = 0; i < this.frontImages.length; i++) {
            this.frontImages[i] = null;
        }
        for (i = 0; i < this.sideImages.length; i++) {
            this.sideImages[i] = null;
        }
    }

    /**
     * Must run before updateBackdrop and render for a stage, since render reads the layouts built
     * here. Stage values without a case, such as 2, leave the layouts and images from the previous
     * load in place. Stage 14 builds no layouts because render draws it as a fixed scene.
     */
    public final void loadBackdrop() {
        //-- set up background image x-axis movement
        offset = 0;

        minOffset = 0;

        maxOffset = 600;

        topLane = laneY[0];
        bottomLane = laneY[7];
        active = true;

        // modify depending on the level
        switch (Game.stage) {
            case 0:
                // Each slot is fetched only while it is still null, so returning to a stage, or
                // reaching a later stage that shares the slot, reuses the cached image.
                if (this.frontImages[0] == null)
                    this.frontImages[0] = GameUtils.loadImage(184549376);
                // The side image is built through PngEncoder from two byte resources rather than
                // loaded as a ready image. Stages 5 to 8 pass a different second resource and
                // cache the result in slot 1 instead.
                if (this.sideImages[0] == null)
                    this.sideImages[0] = PngEncoder.encodeImage(128, 147, 5, GameUtils.loadBytes(385875968), GameUtils.loadBytes(385875969), -1, 0, 0, 0);

                // Five 88-pixel front strips cover world x 0..440, and two 128-pixel side strips
                // cover side-layer x 0..256.
                this.frontLayout = new short[][]{
                        {88, 0},
                        {176, 0},
                        {264, 0},
                        {352, 0},
                        {440, 0}
                };
                this.backLayout = new short[][]{
                        {128, 0},
                        {256, 0}
                };
                break;

            case 1:
                if (this.frontImages[0] == null)
                    this.frontImages[0] = GameUtils.loadImage(184549376);
                if (this.sideImages[0] == null)
                    this.sideImages[0] = PngEncoder.encodeImage(128, 147, 5, GameUtils.loadBytes(385875968), GameUtils.loadBytes(385875969), -1, 0, 0, 0);

                this.frontLayout = new short[][]{
                        {88, 0},
                        {176, 0},
                        {264, 0},
                        {352, 0},
                        {440, 0},
                        {528, 0},
                        {616, 0},
                        {704, 0},
                        {792, 0},
                        {880, 0},
                        {968, 0},
                        {1056, 0},
                        {1144, 0},
                        {1232, 0}
                };
                this.backLayout = new short[][]{
                        {128, 0},
                        {256, 0},
                        {384, 0}
                };
                break;

            case 3:
                // From stage 3 on, the front strips use frontImages[1], so the layout's second
                // column changes to match the slot loaded here.
                if (this.frontImages[1] == null)
                    this.frontImages[1] = GameUtils.loadImage(201326592);
                if (this.sideImages[0] == null)
                    this.sideImages[0] = PngEncoder.encodeImage(128, 147, 5, GameUtils.loadBytes(385875968), GameUtils.loadBytes(385875969), -1, 0, 0, 0);

                this.frontLayout = new short[][]{
                        {88, 1},
                        {176, 1},
                        {264, 1},
                        {352, 1},
                        {440, 1},
                        {528, 1},
                        {616, 1},
                        {704, 1},
                        {792, 1},
                        {880, 1},
                        {968, 1},
                        {1056, 1},
                        {1144, 1},
                        {1232, 1},
                        {1320, 1},
                        {1408, 1},
                        {1496, 1},
                        {1584, 1},
                        {1672, 1},
                        {1760, 1}
                };
                this.backLayout = new short[][]{
                        {128, 0},
                        {256, 0},
                        {384, 0},
                        {512, 0}
                };
                break;

            case 5:
                if (this.frontImages[1] == null)
                    this.frontImages[1] = GameUtils.loadImage(201326592);
                if (this.sideImages[1] == null)
                    this.sideImages[1] = PngEncoder.encodeImage(128, 147, 5, GameUtils.loadBytes(385875968), GameUtils.loadBytes(385875970), -1, 0, 0, 0);

                this.frontLayout = new short[][]{
                        {88, 1},
                        {176, 1},
                        {264, 1},
                        {352, 1},
                        {440, 1},
                        {528, 1},
                        {616, 1},
                        {704, 1},
                        {792, 1},
                        {880, 1},
                        {968, 1},
                        {1056, 1},
                        {1144, 1},
                        {1232, 1},
                        {1320, 1},
                        {1408, 1},
                        {1496, 1},
                        {1584, 1}
                };
                this.backLayout = new short[][]{
                        {128, 1},
                        {256, 1},
                        {384, 1}
                };
                break;

            case 7:
                if (this.frontImages[2] == null)
                    this.frontImages[2] = GameUtils.loadImage(218103808);
                if (this.sideImages[1] == null)
                    this.sideImages[1] = PngEncoder.encodeImage(128, 147, 5, GameUtils.loadBytes(385875968), GameUtils.loadBytes(385875970), -1, 0, 0, 0);

                this.frontLayout = new short[][]{
                        {88, 2},
                        {176, 2},
                        {264, 2},
                        {352, 2},
                        {440, 2},
                        {528, 2},
                        {616, 2},
                        {704, 2},
                        {792, 2},
                        {880, 2},
                        {968, 2},
                        {1056, 2},
                        {1144, 2},
                        {1232, 2},
                        {1320, 2},
                        {1408, 2},
                        {1496, 2}
                };
                this.backLayout = new short[][]{
                        {128, 1},
                        {256, 1},
                        {384, 1}
                };
                break;

            case 8:
                if (this.frontImages[2] == null)
                    this.frontImages[2] = GameUtils.loadImage(218103808);
                if (this.sideImages[1] == null)
                    this.sideImages[1] = PngEncoder.encodeImage(128, 147, 5, GameUtils.loadBytes(385875968), GameUtils.loadBytes(385875970), -1, 0, 0, 0);

                this.frontLayout = new short[][]{
                        {88, 2},
                        {176, 2},
                        {264, 2}
                };
                this.backLayout = new short[][]{
                        {128, 1},
                        {256, 1}
                };
                break;

            case 10:
                if (this.frontImages[2] == null)
                    this.frontImages[2] = GameUtils.loadImage(218103808);
                // Stages 10 to 14 load side slot 2 directly instead of through PngEncoder.
                if (this.sideImages[2] == null)
                    this.sideImages[2] = GameUtils.loadImage(167772160);

                this.frontLayout = new short[][]{
                        {88, 2},
                        {176, 2},
                        {264, 2},
                        {352, 2},
                        {440, 2},
                        {528, 2},
                        {616, 2},
                        {704, 2},
                        {792, 2},
                        {880, 2},
                        {968, 2},
                        {1056, 2},
                        {1144, 2},
                        {1232, 2},
                        {1320, 2},
                        {1408, 2},
                        {1496, 2},
                        {1584, 2},
                        {1672, 2},
                        {1760, 2},
                        {1848, 2},
                        {1936, 2},
                        {2024, 2}
                };
                this.backLayout = new short[][]{
                        {128, 2},
                        {256, 2},
                        {384, 2},
                        {512, 2}
                };
                break;

            case 12:
                if (this.frontImages[3] == null)
                    this.frontImages[3] = GameUtils.loadImage(234881024);
                if (this.sideImages[2] == null)
                    this.sideImages[2] = GameUtils.loadImage(167772160);

                this.frontLayout = new short[][]{
                        {88, 3},
                        {176, 3},
                        {264, 3},
                        {352, 3},
                        {440, 3},
                        {528, 3},
                        {616, 3},
                        {704, 3},
                        {792, 3},
                        {880, 3},
                        {968, 3},
                        {1056, 3},
                        {1144, 3},
                        {1232, 3},
                        {1320, 3},
                        {1408, 3},
                        {1496, 3},
                        {1584, 3},
                        {1672, 3},
                        {1760, 3},
                        {1848, 3},
                        {1936, 3},
                        {2024, 3},
                        {2112, 3},
                        {2200, 3}
                };
                this.backLayout = new short[][]{
                        {128, 2},
                        {256, 2},
                        {384, 2},
                        {512, 2}
                };
                break;

            case 13:
                if (this.frontImages[3] == null)
                    this.frontImages[3] = GameUtils.loadImage(234881024);
                if (this.sideImages[2] == null)
                    this.sideImages[2] = GameUtils.loadImage(167772160);

                this.frontLayout = new short[][]{
                        {88, 3},
                        {176, 3},
                        {264, 3}
                };
                this.backLayout = new short[][]{
                        {128, 2},
                        {256, 2}
                };
                break;

            case 14:

                // The boss stage fills only the slots that render draws in its fixed scene: side
                // slot 2 and front slots 3, 4 and 5.
                if (this.sideImages[2] == null)
                    this.sideImages[2] = GameUtils.loadImage(167772160);
                if (this.frontImages[5] == null)
                    this.frontImages[5] = GameUtils.loadImage(16777218);
                if (this.frontImages[3] == null)
                    this.frontImages[3] = GameUtils.loadImage(234881024);
                if (this.frontImages[4] == null)
                    this.frontImages[4] = GameUtils.loadImage(251658240);
                break;
        }
    }

    /**
     * Called each tick. It moves offset by at most 6 pixels toward putting the player at screen x
     * 116 when flipped, or 60 otherwise, then clamps it. Example, not flipped: posX 203 and offset
     * 140 give screen x 63, so offset steps to 141, 142 and 143 and stops when posX - offset
     * reaches 60.
     */
    public final void updateBackdrop() {
        if (active) {
            // adjust background
            this.playerScreenX = Game.player.posX - offset;
            if (Game.player.flipped) {
                if (this.playerScreenX < 116) {
                    for (int i = 0; i < 6; i++) {
                        offset--;
                        // Testing after each single step stops exactly on the target rather than
                        // overshooting it when the target is less than 6 pixels away.
                        if (Game.player.posX - offset == 116) {
                            break;
                        }
                    }
                } else if (116 < this.playerScreenX) {
                    for (int i = 0; i < 6; i++) {
                        offset++;
                        if (Game.player.posX - offset == 116) {
                            break;
                        }
                    }
                }
            } else {
                if (this.playerScreenX < 60) {
                    for (int i = 0; i < 6; i++) {
                        offset--;
                        if (Game.player.posX - offset == 60) {
                            break;
                        }
                    }
                } else if (60 < this.playerScreenX) {
                    for (int i = 0; i < 6; i++) {
                        offset++;
                        if (Game.player.posX - offset == 60) {
                            break;
                        }
                    }
                }
            }

            // Clamping after the step keeps the view inside the level. With minOffset 0 and
            // maxOffset 600, an unflipped player at posX 500 would pull offset toward 440, but it
            // is held at 424, so the player appears at screen x 76.
            if (offset < minOffset)
                offset = minOffset;
            else if (maxOffset - 176 < offset)
                offset = maxOffset - 176;
        }
    }

    /**
     * Draws the whole background for the current Game.stage. Anchor 20 is TOP|LEFT and 36 is
     * BOTTOM|LEFT, so front strips hang from their bottom edge at y 208 while side strips start at
     * the top.
     */
    public final void render(Graphics g) {
        int backOffset;

        switch (Game.stage) {

            // The boss level is a fixed scene; the piece at frontImages[5] is drawn only while unit 3
            // is active.
            case 14:
                // Fills a band from y 139 to 208 behind the pieces, then tiles side slot 2 at x 0
                // and x 128.
                g.setColor(16764006);
                g.fillRect(0, 139, 176, 69);
                g.drawImage(this.sideImages[2], 0, 0, 20);
                g.drawImage(this.sideImages[2], 128, 0, 20);
                if (Game.enemies[3].active) {
                    g.drawImage(this.frontImages[5], 20, 112, 20);
                }
                g.drawImage(this.frontImages[3], 0, 124, 20);
                g.drawImage(this.frontImages[4], 88, 124, 20);
                break;

            default:
                //-- draw side backgrounds
                backOffset = offset / 8;
                for (int l = 0; l < this.backLayout.length; l++) {
                    // Strips whose end lies at or before the scroll position are off the left edge
                    // and are skipped, and the first visible one starts at a negative x. Example,
                    // offset 200: backOffset is 25, strip 0 draws at -25, strip 1 at 128 - 25 =
                    // 103, and strip 2 would start at 231, so the loop breaks.
                    if (backOffset < this.backLayout[l][0]) {
                        int stripX = l == 0 ? -backOffset : this.backLayout[l - 1][0] - backOffset;
                        // Rows rise in x, so once a strip starts at or past the 176-pixel view
                        // edge, no later strip can be visible.
                        if (176 <= stripX)
                            break;
                        g.drawImage(this.sideImages[this.backLayout[l][1]], stripX, 0, 20);
                    }
                }

                //-- draw front backgrounds
                for (int l = 0; l < this.frontLayout.length; l++) {
                    // Same rule for the front layer, without parallax. Example, offset 200: the
                    // strips ending at 88 and 176 are skipped, then strips draw at -24, 64 and
                    // 152, and the next would start at 240, which ends the loop.
                    if (offset < this.frontLayout[l][0]) {
                        int stripX = l == 0 ? -offset : this.frontLayout[l - 1][0] - offset;
                        if (176 <= stripX)
                            break;
                        // The second column picks the cached image, so the slot named in the
                        // layout must have been loaded for this stage.
                        g.drawImage(this.frontImages[this.frontLayout[l][1]], stripX, 208, 36);
                    }
                }
                break;
        }
    }
}
