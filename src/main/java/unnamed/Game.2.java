package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared game state lives in static fields, so each update and draw method reads and writes it
 * directly rather than through an instance.
 */
public final class Game extends GameEngine {

    /* ==================== ESTADO DEL JUEGO ==================== */
    public static boolean resumable;
    private int counter;
    public static boolean alert;
    public static boolean musicPlaying = true;
    public static boolean enemiesEnabled = true;
    private int ChaosGame;
    public static SlideBanner explosions = new SlideBanner();
    private int cursor;
    public static Image pauseIcon;
    private Image digitBigImage;
    private Image digitSmallImage;
    private Image lifeIconC;
    private Image cloudImage;
    private Image groundImage;
    /**
     * Starts as an empty array rather than null, so loops over it run zero times before the first
     * item exists.
     */
    public static PlayerState[] bullets = new PlayerState[0];
    public static Player player;

    /* ==================== MOVIMIENTO GENÉRICO DE CRIATURAS ==================== */

    /**
     * Mueve una criatura según su dirección actual.
     */
    private static void moveCreature(Creature creature, int amount) {
        // Vertical moves always step 6 pixels and ignore amount; only horizontal moves use it.
        Unit unit = creature;
        switch (unit.direction) {
            case 0:  // izquierda
                creature.flipped = true;
                creature.posX -= amount;
                break;
            case 1:  // derecha
                creature.flipped = false;
                creature.posX += amount;
                break;
            case 2:  // arriba
                // The bound is checked before stepping, so posY can pass minSpeed by up to 5 for
                // one call. For example, minSpeed + 2 becomes minSpeed - 4, and the next call
                // snaps it back to minSpeed and resets the action to 0.
                if (creature.posY > Backdrop.minSpeed) {
                    unit.posY -= 6;
                } else {
                    creature.posY = Backdrop.minSpeed;
                    creature.setAction((byte) 0);
                }
                break;
            case 3:  // abajo
                // Same overshoot-then-clamp rule against maxSpeed. Reaching the bound ends the
                // move by setting action 0.
                if (Backdrop.maxSpeed > creature.posY) {
                    unit.posY += 6;
                } else {
                    creature.posY = Backdrop.maxSpeed;
                    creature.setAction((byte) 0);
                }
                break;
            // Unknown directions leave the creature untouched.
            default:
                return;
        }
    }

    /**
     * Maps an event code k to an action change, depending on the creature's current action; events
     * that don't fit the current action are ignored. Several cases fall through on purpose:
     * setting an action and then the direction in the next case makes sure both are updated
     * together.
     */
    private static void handleEvent(int k, Creature c) {
        switch (k) {
            case 0:
                switch (c.action) {
                    case 2:
                    case 17:
                        c.setAction((byte) 0);
                        return;
                    default:
                        return;
                }
            case 1:
                switch (c.action) {
                    case 0:
                    case 2:
                    case 17:
                        c.flipped = true;
                        c.setAction((byte) 12);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (c.action) {
                    case 0:
                        c.setAction((byte) 2);
                    case 2:
                        ((Unit) c).direction = 2;
                        return;
                    default:
                        return;
                }
            case 3:
                switch (c.action) {
                    case 0:
                    case 2:
                    case 17:
                        c.flipped = false;
                        c.setAction((byte) 12);
                        return;
                    default:
                        return;
                }
            case 4:
                switch (((Unit) c).action) {
                    case 0:
                    case 17:
                        c.setAction((byte) 2);
                    case 2:
                        ((Unit) c).direction = 0;
                        return;
                    default:
                        return;
                }
            case 5:
                switch (((Unit) c).action) {
                    case 0:
                    case 2:
                    case 17:
                        // Attacks only start while the player is vulnerable. Otherwise the event
                        // does nothing and the creature keeps its action.
                        if (player.isVulnerable()) {
                            // Turns to face the player: flipped is true when the player is to the
                            // left.
                            c.flipped = ((Unit) player).posX < c.posX;
                            switch (((Unit) c).type) {
                                case 2:
                                    // Type 2 uses its stronger action 5 only when timer is
                                    // positive and experience is exactly 2.
                                    if (0 < c.timer && c.experience == 2) {
                                        c.setAction((byte) 5);
                                        return;
                                    } else {
                                        c.setAction((byte) 4);
                                        return;
                                    }
                                case 3:
                                    c.setAction((byte) 23);
                                    return;
                                case 4:
                                    c.setAction((byte) 28);
                                    return;
                                case 5:
                                    c.setAction((byte) 29);
                                    return;
                                case 6:
                                    c.setAction((byte) 33);
                                    return;
                                case 7:
                                case 8:
                                    // With a positive timer, experience 0 to 2 picks one of three
                                    // actions, and any other experience value leaves the action
                                    // unchanged. Without a timer it always falls back to the base
                                    // action.
                                    if (0 < c.timer) {
                                        switch (c.experience) {
                                            case 0:
                                                c.setAction((byte) 6);
                                                return;
                                            case 1:
                                                c.setAction((byte) 7);
                                                return;
                                            case 2:
                                                c.setAction((byte) 8);
                                                return;
                                            default:
                                                return;
                                        }
                                    } else {
                                        c.setAction((byte) 6);
                                        return;
                                    }
                                case 9:
                                    if (0 < c.timer) {
                                        switch (c.experience) {
                                            case 0:
                                                c.setAction((byte) 9);
                                                return;
                                            case 1:
                                                c.setAction((byte) 10);
                                                return;
                                            case 2:
                                                c.setAction((byte) 11);
                                                return;
                                            default:
                                                return;
                                        }
                                    } else {
                                        c.setAction((byte) 9);
                                        return;
                                    }
                                default:
                                    return;
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 6:
                switch (c.action) {
                    case 0:
                    case 17:
                        c.setAction((byte) 2);
                    case 2:
                        ((Unit) c).direction = 1;
                        return;
                    default:
                        return;
                }
            case 7:
                switch (c.action) {
                    case 0:
                    case 2:
                        c.setAction((byte) 17);
                    case 17:
                        ((Unit) c).direction = 0;
                        return;
                    default:
                        return;
                }
            case 8:
                switch (c.action) {
                    case 0:
                        c.setAction((byte) 2);
                    case 2:
                        ((Unit) c).direction = 3;
                        return;
                    default:
                        return;
                }
            case 9:
                switch (c.action) {
                    case 0:
                    case 2:
                        c.setAction((byte) 17);
                    case 17:
                        ((Unit) c).direction = 1;
                        return;
                    default:
                        return;
                }
            case 10:
                switch (c.action) {
                    case 0:
                    case 2:
                    case 17:
                        c.setAction((byte) 22);
                        return;
                    default:
                        return;
                }
            case 11:
                switch (c.action) {
                    case 0:
                    case 17:
                        c.setAction((byte) 13);
                        return;
                    default:
                        return;
                }
            case 12:
                switch (c.action) {
                    case 0:
                    case 2:
                    case 17:
                        c.setAction((byte) 35);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Dibuja una unidad con su animación y posición actual.
     */
    private static void drawUnit(Graphics g, Unit u) {
        // When finished, the unit is skipped on even values of extra, so it blinks if extra
        // changes every frame.
        if (u.finished && u.extra % 2 == 0) return;

        // Anchor 3 is HCENTER | VCENTER, so this icon is centred 2 pixels above the unit's posY.
        // Screen x is world x minus the scroll offset.
        g.drawImage(pauseIcon, u.posX - Backdrop.offset, u.posY - 2, 3);

        // Dibujo principal
        if (u.flipped) {
            GameUtils.drawSprites(g, u.shadow, u.animations[u.animIndex],
                    u.frameMap, u.posX - Backdrop.offset, u.posY + u.animFrame, true);
        } else {
            GameUtils.drawSprites(g, u.sprite, u.animations[u.animIndex],
                    u.frameMap, u.posX - Backdrop.offset, u.posY + u.animFrame, false);
        }
    }

    /* ==================== LÓGICA DE JUGADOR ==================== */
    public static void changeDirection(PlayerState p, byte direction) {
        // Only direction 26 sets onGround; other directions leave it as it was.
        switch (direction) {
            case 26:
                p.onGround = true;
                break;
            default:
                break;
        }
        // Resets the sub-phase (ammo) and the countdown (score) so the new direction starts from
        // its first step.
        p.ammo = 0;
        p.score = 0;
        p.direction = direction;
    }

    private static void updateAnimation(PlayerState p) {
        switch (p.direction) {
            // Idle blink: speed toggles between 0 and 1 every 6 calls. Because score starts at 0
            // after changeDirection, the first toggle happens on the first call.
            case 0:
                switch (p.ammo) {
                    case 0:
                        int i = p.score - 1;
                        p.score = i;
                        if (i <= 0) {
                            p.speed = 0;
                            p.score = 6;
                            p.ammo = 1;
                            return;
                        }
                        return;
                    case 1:
                        int i2 = p.score - 1;
                        p.score = i2;
                        if (i2 <= 0) {
                            p.speed = 1;
                            p.score = 6;
                            p.ammo = 0;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 26:
                switch (p.ammo) {
                    case 0:
                        // Phase 0 converts health from world x to screen x by removing the scroll.
                        // It then picks per-step speeds so that 8 steps reach the target: (15,
                        // 23), or x = 200 for types 4 and 5. For example, health 95 gives
                        // velocityX (95 - 15) / 8 = 10, ending at 15. Integer division can stop a
                        // few pixels short.
                        p.y = 0;
                        p.health -= Backdrop.offset;
                        p.velocityX = (p.health - 15) / 8;
                        if (p.type == 4 || p.type == 5) {
                            // Negated because the step subtracts velocityY. For example, x = 120
                            // gives velocityY -10, so x climbs to 200 in 8 steps.
                            p.velocityY = -((200 - p.x) / 8);
                        } else {
                            p.velocityY = (p.x - 23) / 8;
                        }
                        p.ammo = 1;
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    default:
                        // Phases 1 to 8 each move one step, so ammo reaches 9 after exactly 8
                        // moves.
                        p.health -= p.velocityX;
                        p.x -= p.velocityY;
                        p.ammo++;
                        return;
                    case 9:
                        // On arrival, the type decides the reward. Types 1 and 2 heal 5 or 2, type
                        // 3 adds a coin, and types 4 and 5 start timed bonuses (5 and 450).
                        p.alive = true;
                        alert = true;
                        switch (p.type) {
                            case 1:
                                player.heal(5);
                                // A banner is built only when the flag was off, and the flag is
                                // then turned back on.
                                if (!enemiesEnabled) {
                                    explosions.buildBanner((byte) 6, 60, 70);
                                    enemiesEnabled = true;
                                    return;
                                }
                                return;
                            case 2:
                                player.heal(2);
                                if (!enemiesEnabled) {
                                    explosions.buildBanner((byte) 6, 60, 70);
                                    enemiesEnabled = true;
                                    return;
                                }
                                return;
                            case 3:
                                player.addCoin();
                                if (!musicPlaying) {
                                    explosions.buildBanner((byte) 5, 60, 70);
                                    musicPlaying = true;
                                    return;
                                }
                                return;
                            case 4:
                                player.bonusActive = true;
                                player.bonusTimer = 5;
                                return;
                            case 5:
                                player.showingBonus = true;
                                player.bonusCooldown = 450;
                                return;
                            default:
                                return;
                        }
                }
            default:
                return;
        }
    }

    /* ==================== DIBUJO DE OBJETOS ==================== */

    private void drawItem(Graphics g, PlayerState p) {
        // Items with onGround set already hold screen coordinates (the offset was removed in phase
        // 0), so no scroll is subtracted here and a fixed frame is used.
        if (p.onGround) {
            switch (p.type) {
                case 1:
                    GameUtils.drawFrame(g, this.digitBigImage, p.health - 12, p.x - 25, 21, 0, 21, 23);
                    return;
                case 2:
                    GameUtils.drawFrame(g, this.digitSmallImage, p.health - 7, p.x - 22, 13, 0, 13, 18);
                    return;
                case 3:
                    GameUtils.drawFrame(g, this.lifeIconC, p.health - 10, p.x - 23, 20, 0, 20, 18);
                    return;
                case 4:
                    GameUtils.drawFrame(g, this.cloudImage, p.health - 10, p.x - 12, 20, 24, 20, 14);
                    return;
                case 5:
                    GameUtils.drawFrame(g, this.groundImage, p.health - 17, p.x - 14, 34, 22, 34, 28);
                    return;
                default:
                    return;
            }
        } else {
            switch (p.type) {
                case 1:
                    // Here health is the world x and x is the vertical position. y is added to x
                    // as a vertical shift. speed times the frame width picks the column, so speed
                    // must be 0 or 1 for the two-frame strips.
                    GameUtils.drawFrame(g, this.digitBigImage, (p.health - Backdrop.offset) - 12, (p.x + p.y) - 25, p.speed * 21, 0, 21, 28);
                    return;
                case 2:
                    GameUtils.drawFrame(g, this.digitSmallImage, (p.health - Backdrop.offset) - 7, (p.x + p.y) - 22, p.speed * 13, 0, 13, 24);
                    return;
                case 3:
                    GameUtils.drawFrame(g, this.lifeIconC, (p.health - Backdrop.offset) - 10, (p.x + p.y) - 23, p.speed * 20, 0, 20, 26);
                    return;
                case 4:
                    GameUtils.drawFrame(g, this.cloudImage, (p.health - Backdrop.offset) - 10, (p.x + p.y) - 34, p.speed * 20, 0, 20, 38);
                    return;
                case 5:
                    GameUtils.drawFrame(g, this.groundImage, (p.health - Backdrop.offset) - 16, (p.x + p.y) - 36, p.speed * 34, 0, 34, 50);
                    return;
                default:
                    return;
            }
        }
    }
}
