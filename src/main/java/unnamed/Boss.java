package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Short scripted overlay sequences: state 0 slides an icon in and out, state 12 plays an attack
 * that hits stunned units in range.
 */
public final class Boss {

    /**
     * Rows are {x offset, y offset, source x, source y, width, height} into sprite, for variant 1.
     */
    private static final short[][] ท่าแขน = {
            {-19, -57, 0, 0, 46, 57},
            {-15, -46, 46, 0, 30, 46},
            {-25, -47, 76, 0, 44, 47},
            {-29, -51, 120, 0, 56, 51},
            {-30, -62, 0, 57, 72, 62},
            {-32, -68, 72, 57, 62, 68},
            {-18, -56, 134, 57, 37, 56}
    };
    /**
     * One list per pose of {piece index into ตัดHFrame, x offset, y offset}, drawn as a group for
     * variant 0.
     */
    private static final short[][][] เฟรมโจมตี = {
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
    private static final short[][] ตัดHFrame = {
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
     * Selects the sprite set and the per-frame offsets in the attack: 0 or 1.
     */
    public byte variant;

    public byte state;
    public Image sprite;
    public int x;
    public int y;
    public int numStages;
    /**
     * Pose index into เฟรมโจมตี or ท่าแขน; set only in state 12 and stays within 0..6.
     */
    private byte countDestroyed;
    /**
     * Frames left before the current step moves on; each step counts it down and moves on when it
     * reaches 0 or below.
     */
    private short repeatAction;
    /**
     * Step within the current state; 0 runs setup.
     */
    private short action;

    /**
     * Restarts the sequence at step 0 of the given state.
     */
    public final void setState(byte index) {
        state = index;

        repeatAction = 0;

        action = 0;
    }

    /**
     * Hits every stunned unit that can move within the given horizontal range of x, turning it and
     * applying the main character's attack power. Clears the main character's target if it was
     * hit. True if any unit was hit.
     */
    private boolean checkHit(int i) {
        boolean flag = false;
        for (int j = Game.enemies.length; --j >= 0; ) {
            if (Game.enemies[j].active && Game.enemies[j].canMove())
                if (Math.abs(this.x - Game.enemies[j].posX) <= i) {
                    Game.enemies[j].flipped = true;
                    Game.enemies[j].setAction((byte) 15);
                    Game.enemies[j].takeDamage(Game.player.grabStrength);

                    if (Game.player.currentTarget == Game.enemies[j])
                        Game.player.currentTarget = null;
                    flag = true;
                }
        }
        return flag;
    }

    /**
     * Runs one step per frame; states with no case, such as 1, do nothing.
     */
    public final void updateBoss() {
        switch (this.state) {
            case 0:
                switch (this.action) {
                    default:
                        break;

                    case 0:
                        // Starts off-screen left, moves 12 per frame until x reaches 1 or more,
                        // waits 200 frames, then slides back.
                        this.x = -71;
                        this.y = 26;
                        this.action = 1;
                        break;

                    case 1:
                        if (this.x < 1)
                            this.x += 12;
                        else {
                            this.repeatAction = 200;
                            this.action = 2;
                        }
                        break;

                    case 2:
                        if (--this.repeatAction <= 0)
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

                    case 0:
                        this.countDestroyed = 0;
                        // Attack begins at the scroll offset, in world coordinates; draw subtracts
                        // the offset again.
                        this.x = Backdrop.offset;
                        this.y = Backdrop.speedTable[3];
                        // Vertical lift above the ground line, rising and falling through the
                        // steps.
                        this.numStages = -96;
                        this.repeatAction = 1;
                        this.action = 1;

                        break;

                    case 1:
                        if (--this.repeatAction <= 0) {
                            this.x += 25;
                            this.numStages += 22;

                            this.repeatAction = 1;
                            this.action = 2;

                        }
                        break;

                    case 2:
                        if (--this.repeatAction <= 0) {
                            this.x += 26;
                            this.numStages += 23;

                            if (checkHit(45))
                                Game.addPickup((byte) 7, this.x + 33, this.y, this.numStages);

                            this.repeatAction = 1;
                            this.action = 3;

                        }
                        break;

                    case 3:
                        if (--this.repeatAction <= 0) {
                            this.countDestroyed = 1;
                            this.x += 41;
                            this.numStages = 0;

                            this.repeatAction = 5;
                            this.action = 4;

                        }
                        break;

                    case 4:
                        if (--this.repeatAction <= 0) {
                            this.countDestroyed = 2;
                            this.x += 12;
                            if (this.variant == 1)
                                this.numStages = -12;

                            if (checkHit(50))
                                switch (this.variant) {
                                    case 0:
                                        Game.addPickup((byte) 7, this.x + 30, this.y, this.numStages - 24);
                                        break;

                                    case 1:
                                        Game.addPickup((byte) 7, this.x + 27, this.y, this.numStages - 27);
                                        break;
                                }

                            this.repeatAction = 1;
                            this.action = 5;

                        }
                        break;

                    case 5:
                        if (--this.repeatAction <= 0) {
                            this.countDestroyed = 4;
                            this.x += 11;
                            if (this.variant == 1)
                                this.numStages -= 17;

                            if (checkHit(60))
                                switch (this.variant) {
                                    case 0:
                                        Game.addPickup((byte) 7, this.x + 43, this.y, this.numStages - 26);
                                        break;

                                    case 1:
                                        Game.addPickup((byte) 7, this.x, this.y, this.numStages - 75);
                                        break;
                                }

                            this.repeatAction = 2;
                            this.action = 6;

                        }
                        break;

                    case 6:
                        if (--this.repeatAction <= 0) {
                            this.countDestroyed = 5;
                            this.x += 6;
                            if (this.variant == 1)
                                this.numStages += 5;

                            if (checkHit(60))
                                switch (this.variant) {
                                    case 0:
                                        Game.addPickup((byte) 7, this.x - 40, this.y, this.numStages - 24);
                                        break;

                                    case 1:
                                        Game.addPickup((byte) 7, this.x - 38, this.y, this.numStages - 34);
                                        break;
                                }

                            this.repeatAction = 1;
                            this.action = 7;

                        }
                        break;

                    case 7:
                        if (--this.repeatAction <= 0) {
                            this.countDestroyed = 3;
                            this.x += 6;
                            if (this.variant == 1)
                                this.numStages += 17;

                            if (checkHit(60))
                                switch (this.variant) {
                                    case 0:
                                        Game.addPickup((byte) 7, this.x + 34, this.y, this.numStages - 26);
                                        break;

                                    case 1:
                                        Game.addPickup((byte) 7, this.x, this.y, this.numStages);
                                        break;
                                }

                            // Variant 0 holds this pose for 7 frames, variant 1 for only 1.
                            this.repeatAction = (this.variant == 0 ? (short) 7 : 1);
                            this.action = 8;

                        }
                        break;

                    case 8:
                        if (--this.repeatAction <= 0) {
                            this.countDestroyed = 1;
                            if (this.variant == 1)
                                this.x += 17;
                            this.numStages = 0;

                            this.repeatAction = (this.variant == 0 ? (short) 2 : 5);
                            this.action = 9;

                        }
                        break;

                    case 9:
                        if (--this.repeatAction <= 0) {
                            this.countDestroyed = 6;
                            this.x -= 22;
                            this.numStages = -16;

                            this.repeatAction = 2;
                            this.action = 10;

                        }
                        break;

                    case 10:
                        if (--this.repeatAction <= 0) {
                            this.x -= 71;
                            this.numStages -= 48;

                            this.repeatAction = 1;
                            this.action = 11;

                        }
                        break;

                    case 11:
                        if (--this.repeatAction <= 0) {
                            this.x -= 45;
                            this.numStages -= 13;

                            this.repeatAction = 1;
                            this.action = 12;

                        }
                        break;

                    case 12:
                        if (--this.repeatAction <= 0)
                            setState((byte) 1);
                        break;
                }
                break;
        }
    }

    public final void render(Graphics g) {
        switch (this.state) {
            default:
                break;

            case 0:
                switch (this.variant) {
                    case 0:
                        GameUtils.drawFrame(g, Game.heartImage, this.x, this.y, 0, 0, 24, 24);
                        break;

                    case 1:
                        GameUtils.drawFrame(g, Game.heartImage, this.x, this.y, 24, 0, 24, 24);
                        break;
                }
                g.drawImage(Game.iconImage, this.x + 25, this.y + 1, 20);
                break;

            case 12:
                // Anchor 3 centers the shadow horizontally and vertically at the boss foot
                // position.
                g.drawImage(Game.pauseIcon, this.x - Backdrop.offset, this.y - 2, 3);
                switch (this.variant) {
                    case 0:
                        GameUtils.drawSprites(g,
                                this.sprite,
                                เฟรมโจมตี[this.countDestroyed],
                                ตัดHFrame,
                                this.x - Backdrop.offset,
                                this.y + this.numStages,
                                false
                        );
                        break;

                    case 1:
                        GameUtils.drawFrame(g,
                                this.sprite,
                                this.x + ท่าแขน[this.countDestroyed][0] - Backdrop.offset,
                                this.y + this.numStages + ท่าแขน[this.countDestroyed][1],
                                ท่าแขน[this.countDestroyed][2],
                                ท่าแขน[this.countDestroyed][3],
                                ท่าแขน[this.countDestroyed][4],
                                ท่าแขน[this.countDestroyed][5]
                        );
                        break;
                }
                break;
        }
    }
}
