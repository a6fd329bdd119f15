/*
 * Runs a short scripted sequence chosen by state, one step per updateBoss call, and draws it in
 * render. action is the step within the sequence and stepTimer counts the ticks until the next
 * step; setState resets both, so each sequence begins at action 0, where it sets its starting
 * position. State 12 moves along the lane from the current Backdrop.offset, calls checkHit on some
 * steps against Game.enemies, and adds visual effect 7 when something is hit. Both sequences end
 * by calling setState(1), which has no case in updateBoss or render, so the object then does
 * nothing and draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Short scripted overlay sequences: state 0 slides an icon in and out, state 12 plays an attack
 * that hits active units in range.
 */
public final class Boss {

    /**
     * Rows are {x offset, y offset, source x, source y, width, height} into sprite, for variant 1.
     */
    private static final short[][] variant1Frames = {
            {-19, -57, 0, 0, 46, 57},
            {-15, -46, 46, 0, 30, 46},
            {-25, -47, 76, 0, 44, 47},
            {-29, -51, 120, 0, 56, 51},
            {-30, -62, 0, 57, 72, 62},
            {-32, -68, 72, 57, 62, 68},
            {-18, -56, 134, 57, 37, 56}
    };
    /**
     * One list per pose of {piece index into variant0Pieces, x offset, y offset}, drawn as a group for
     * variant 0.
     */
    private static final short[][][] variant0Poses = {
            {{8, -26, -34}, {3, -22, -64}},
            {{7, -19, -52}},
            {{5, -19, -15}, {4, -22, -27}, {3, -17, -58}},
            {{5, -19, -15}, {6, -24, -31}, {3, -17, -58}},
            {{0, -15, -56}},
            {{1, -32, -56}},
            {{2, -21, -62}}
    };
    /**
     * Source rectangles {x, y, width, height} in sprite.
     */
    private static final short[][] variant0Pieces = {
            {0, 0, 57, 56},
            {57, 0, 64, 56},
            {121, 0, 55, 62},
            {0, 56, 34, 35},
            {34, 56, 46, 12},
            {34, 68, 39, 15},
            {0, 91, 54, 17},
            {80, 56, 37, 52},
            {119, 62, 57, 37}
    };

    /**
     * 0 or 1; selects the drawing data and, in state 12, the variant-specific height changes,
     * effect positions and step timings.
     */
    public byte variant;

    public byte state;
    /**
     * Sheet that variant0Pieces and variant1Frames cut from; only state 12 draws it.
     */
    public Image sprite;
    /**
     * In state 0, x is a screen position; in state 12 it is a world position, so render subtracts
     * Backdrop.offset from it.
     */
    public int x;
    public int y;
    /**
     * Added to y when drawing; negative values raise the body above its lane while the shadow
     * stays at y.
     */
    public int heightOffset;
    /**
     * Pose index into variant0Poses or variant1Frames; set only in state 12 and stays within 0..6.
     */
    private byte poseIndex;
    /**
     * Ticks left before the next action. A value of 1 means the step runs on the very next call,
     * since the decrement happens before the test.
     */
    private short stepTimer;
    /**
     * Step within the current state's sequence.
     */
    private short action;

    /**
     * Starting a state always restarts its sequence from action 0 with the timer cleared.
     */
    public final void setState(byte index) {
        state = index;

        stepTimer = 0;

        action = 0;
    }

    /**
     * Hits every active unit that can move within the given horizontal range of x, turning it and
     * applying the main character's attack power. Clears the main character's target if it was
     * hit. True if any unit was hit.
     */
    private boolean checkHit(int range) {
        boolean anyHit = false;
        for (int j = Game.enemies.length; --j >= 0; ) {
            if (Game.enemies[j].active && Game.enemies[j].canMove())
                if (Math.abs(this.x - Game.enemies[j].posX) <= range) {
                    Game.enemies[j].flipped = true;
                    Game.enemies[j].setAction((byte) 15);
                    Game.enemies[j].takeDamage(Game.player.grabStrength);

                    // Clearing the target drops the main character's reference to a unit this
                    // attack has just hit.
                    if (Game.player.currentTarget == Game.enemies[j])
                        Game.player.currentTarget = null;
                    anyHit = true;
                }
        }
        return anyHit;
    }

    /**
     * Advances one tick. It does nothing for states other than 0 and 12, and nothing for actions
     * past a sequence's last step.
     */
    public final void updateBoss() {
        switch (this.state) {
            case 0:
                switch (this.action) {
                    default:
                        break;

                    // Starts 71 pixels left of the screen edge, at y 26.
                    case 0:
                        this.x = -71;
                        this.y = 26;
                        this.action = 1;
                        break;

                    case 1:
                        // Slides right 12 pixels a tick: -71, -59, ..., -11, 1. At x 1 the test
                        // fails and the 200-tick hold begins.
                        if (this.x < 1)
                            this.x += 12;
                        else {
                            this.stepTimer = 200;
                            this.action = 2;
                        }
                        break;

                    case 2:
                        // After the hold, slides back 12 a tick from 1 to -71, then ends the
                        // sequence.
                        if (--this.stepTimer <= 0)
                            if (-71 < this.x)
                                this.x -= 12;
                            else
                                setState((byte) 1);
                        break;
                }
                break;
            case 12:
                switch (this.action) {
                    default:
                        break;

                    // Begins at the left edge of the view in world x, on lane row 3, with
                    // heightOffset -96.
                    case 0:
                        this.poseIndex = 0;
                        this.x = Backdrop.offset;
                        this.y = Backdrop.laneY[3];
                        this.heightOffset = -96;
                        this.stepTimer = 1;
                        this.action = 1;

                        break;

                    // Descends in two one-tick steps: x moves +25 then +26, and heightOffset goes
                    // from -96 to -74 to -51. The second step already checks for hits within 45
                    // pixels.
                    case 1:
                        if (--this.stepTimer <= 0) {
                            this.x += 25;
                            this.heightOffset += 22;

                            this.stepTimer = 1;
                            this.action = 2;

                        }
                        break;

                    case 2:
                        if (--this.stepTimer <= 0) {
                            this.x += 26;
                            this.heightOffset += 23;

                            if (checkHit(45))
                                Game.addVisualEffect((byte) 7, this.x + 33, this.y, this.heightOffset);

                            this.stepTimer = 1;
                            this.action = 3;

                        }
                        break;

                    // Lands: heightOffset returns to 0 and the next step waits 5 ticks.
                    case 3:
                        if (--this.stepTimer <= 0) {
                            this.poseIndex = 1;
                            this.x += 41;
                            this.heightOffset = 0;

                            this.stepTimer = 5;
                            this.action = 4;

                        }
                        break;

                    // Variant 0 stays at heightOffset 0 through actions 4 to 7. Variant 1 moves it
                    // to -12, -29, -24 and -7 before action 8 resets it to 0.
                    case 4:
                        if (--this.stepTimer <= 0) {
                            this.poseIndex = 2;
                            this.x += 12;
                            if (this.variant == 1)
                                this.heightOffset = -12;

                            // Hit steps widen the range from 45 to 50 and then 60, and place
                            // effect 7 with per-variant offsets from x and heightOffset.
                            if (checkHit(50))
                                switch (this.variant) {
                                    case 0:
                                        Game.addVisualEffect((byte) 7, this.x + 30, this.y, this.heightOffset - 24);
                                        break;

                                    case 1:
                                        Game.addVisualEffect((byte) 7, this.x + 27, this.y, this.heightOffset - 27);
                                        break;
                                }

                            this.stepTimer = 1;
                            this.action = 5;

                        }
                        break;

                    case 5:
                        if (--this.stepTimer <= 0) {
                            this.poseIndex = 4;
                            this.x += 11;
                            if (this.variant == 1)
                                this.heightOffset -= 17;

                            if (checkHit(60))
                                switch (this.variant) {
                                    case 0:
                                        Game.addVisualEffect((byte) 7, this.x + 43, this.y, this.heightOffset - 26);
                                        break;

                                    case 1:
                                        Game.addVisualEffect((byte) 7, this.x, this.y, this.heightOffset - 75);
                                        break;
                                }

                            this.stepTimer = 2;
                            this.action = 6;

                        }
                        break;

                    case 6:
                        if (--this.stepTimer <= 0) {
                            this.poseIndex = 5;
                            this.x += 6;
                            if (this.variant == 1)
                                this.heightOffset += 5;

                            if (checkHit(60))
                                switch (this.variant) {
                                    case 0:
                                        Game.addVisualEffect((byte) 7, this.x - 40, this.y, this.heightOffset - 24);
                                        break;

                                    case 1:
                                        Game.addVisualEffect((byte) 7, this.x - 38, this.y, this.heightOffset - 34);
                                        break;
                                }

                            this.stepTimer = 1;
                            this.action = 7;

                        }
                        break;

                    case 7:
                        if (--this.stepTimer <= 0) {
                            this.poseIndex = 3;
                            this.x += 6;
                            if (this.variant == 1)
                                this.heightOffset += 17;

                            if (checkHit(60))
                                switch (this.variant) {
                                    case 0:
                                        Game.addVisualEffect((byte) 7, this.x + 34, this.y, this.heightOffset - 26);
                                        break;

                                    case 1:
                                        Game.addVisualEffect((byte) 7, this.x, this.y, this.heightOffset);
                                        break;
                                }

                            // Variant 0 pauses 7 ticks here and 2 at the next step. Variant 1
                            // pauses 1 and 5 ticks, and also moves 17 further right at action 8.
                            this.stepTimer = (this.variant == 0 ? (short) 7 : 1);
                            this.action = 8;

                        }
                        break;

                    case 8:
                        if (--this.stepTimer <= 0) {
                            this.poseIndex = 1;
                            if (this.variant == 1)
                                this.x += 17;
                            this.heightOffset = 0;

                            this.stepTimer = (this.variant == 0 ? (short) 2 : 5);
                            this.action = 9;

                        }
                        break;

                    // Leaves to the left and upward over three steps, all in pose 6: x changes by
                    // -22, -71 and -45, while heightOffset goes to -16, -64 and -77.
                    case 9:
                        if (--this.stepTimer <= 0) {
                            this.poseIndex = 6;
                            this.x -= 22;
                            this.heightOffset = -16;

                            this.stepTimer = 2;
                            this.action = 10;

                        }
                        break;

                    case 10:
                        if (--this.stepTimer <= 0) {
                            this.x -= 71;
                            this.heightOffset -= 48;

                            this.stepTimer = 1;
                            this.action = 11;

                        }
                        break;

                    case 11:
                        if (--this.stepTimer <= 0) {
                            this.x -= 45;
                            this.heightOffset -= 13;

                            this.stepTimer = 1;
                            this.action = 12;

                        }
                        break;

                    // Holds the last position for one more tick before ending the sequence.
                    case 12:
                        if (--this.stepTimer <= 0)
                            setState((byte) 1);
                        break;
                }
                break;
        }
    }

    /**
     * Draws from the same fields updateBoss sets; states other than 0 and 12 draw nothing.
     */
    public final void render(Graphics g) {
        switch (this.state) {
            default:
                break;

            // Draws the 24x24 portrait cell at source x 0 or 24, chosen by variant, with iconImage
            // just to its right at x + 25. Coordinates here are screen positions.
            case 0:
                switch (this.variant) {
                    case 0:
                        GameUtils.drawFrame(g, Game.portraitImage, this.x, this.y, 0, 0, 24, 24);
                        break;

                    case 1:
                        GameUtils.drawFrame(g, Game.portraitImage, this.x, this.y, 24, 0, 24, 24);
                        break;
                }
                g.drawImage(Game.iconImage, this.x + 25, this.y + 1, 20);
                break;

            case 12:
                // Anchor 3 is HCENTER|VCENTER. The shadow uses y without heightOffset, so it stays
                // on the lane while the body rises or falls.
                g.drawImage(Game.shadowImage, this.x - Backdrop.offset, this.y - 2, 3);
                switch (this.variant) {
                    case 0:
                        // Variant 0 assembles each pose from several sheet pieces, each with its
                        // own offset; variant 1 draws one rectangle per pose.
                        GameUtils.drawSprites(g,
                                this.sprite,
                                variant0Poses[this.poseIndex],
                                variant0Pieces,
                                this.x - Backdrop.offset,
                                this.y + this.heightOffset,
                                false
                        );
                        break;

                    case 1:
                        // The row's x and y offsets shift the frame from the body point, so
                        // poseIndex must stay within the seven rows.
                        GameUtils.drawFrame(g,
                                this.sprite,
                                this.x + variant1Frames[this.poseIndex][0] - Backdrop.offset,
                                this.y + this.heightOffset + variant1Frames[this.poseIndex][1],
                                variant1Frames[this.poseIndex][2],
                                variant1Frames[this.poseIndex][3],
                                variant1Frames[this.poseIndex][4],
                                variant1Frames[this.poseIndex][5]
                        );
                        break;
                }
                break;
        }
    }
}
