package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends GameEngine {
   private int offsetX;
   private int mode;
   private short phase;
   private short attackTimer;
   private int cursor;
   private int animStep;
   private Image hudImage;
   private Image barImage;
   private Image attackImage;
   private Image buttonUpImage;
   private Image buttonDownImage;
   private Image hurtImage;
   private Image effectSheet;
   private Image iconThreeImage;
   private Image bossImage;
   private Image cannonImage;
   private Image doorImage;
   private Image keyImage;
   private Image chestImage;
   private Image arrowImage;
   private Image backBuffer;
   private Image backgroundImage;
   private Image cursorIcon;
   private Image fontImage;
   private Image exitImage;
   public static boolean enabled;
   public static Creature[] enemies;
   public static Player player;
   public static boolean gameOver;
   public static Image coinImage;

   /**
    * Draws one actor by type. Screen x is health minus Backdrop.offset. Most sprites sit at x plus
    * the y offset, and speed or ammo picks the frame.
    */
   private void drawActor(Graphics graphics, PlayerState state) {
      switch(state.type) {
      case 0:
         GameUtils.drawFrame(graphics, this.hudImage, state.health - 17 - Backdrop.offset, state.x - 32, state.speed * 32, 0, 32, 32);
         return;
      case 1:
         switch(state.speed) {
         case 0:
            GameUtils.drawFrame(graphics, this.attackImage, state.health - 6 - Backdrop.offset, state.x - 12 + state.y, 0, 0, 14, 18);
            return;
         case 1:
            GameUtils.drawFrame(graphics, this.attackImage, state.health - 10 - Backdrop.offset, state.x - 8 + state.y, 14, 0, 20, 8);
            return;
         case 2:
            GameUtils.drawFrame(graphics, this.attackImage, state.health - 10 - Backdrop.offset, state.x - 12 + state.y, 14, 8, 19, 15);
            return;
         case 3:
            GameUtils.drawFrame(graphics, this.attackImage, state.health - 11 - Backdrop.offset, state.x - 12 + state.y, 34, 0, 21, 14);
            return;
         case 4:
            GameUtils.drawFrame(graphics, this.attackImage, state.health - 13 - Backdrop.offset, state.x - 8 + state.y, 34, 14, 27, 11);
            return;
         default:
            return;
         }
      case 2:
         switch(state.speed) {
         case 0:
            GameUtils.drawFrame(graphics, this.barImage, state.health - 7 - Backdrop.offset, state.x - 11 + state.y, 47, 0, 14, 18);
            return;
         case 1:
            GameUtils.drawFrame(graphics, this.barImage, state.health - 10 - Backdrop.offset, state.x - 8 + state.y, 27, 0, 20, 8);
            return;
         case 2:
            GameUtils.drawFrame(graphics, this.barImage, state.health - 10 - Backdrop.offset, state.x - 12 + state.y, 28, 8, 19, 15);
            return;
         case 3:
            GameUtils.drawFrame(graphics, this.barImage, state.health - 11 - Backdrop.offset, state.x - 12 + state.y, 6, 0, 21, 14);
            return;
         case 4:
            GameUtils.drawFrame(graphics, this.barImage, state.health - 13 - Backdrop.offset, state.x - 8 + state.y, 0, 14, 27, 11);
            return;
         default:
            return;
         }
      case 3:
         graphics.drawImage(this.buttonUpImage, state.health - Backdrop.offset - 7, state.x + state.y, 20);
         return;
      case 4:
         graphics.drawImage(this.buttonDownImage, state.health - Backdrop.offset - 7, state.x + state.y, 20);
         return;
      case 5:
         GameUtils.drawFrame(graphics, this.hurtImage, state.health - Backdrop.offset - 14, state.x + state.y - 12, state.speed * 28, 0, 28, 24);
         return;
      case 6:
      case 7:
         GameUtils.drawFrame(graphics, this.effectSheet, state.health - Backdrop.offset - 20, state.x + state.y - 20, state.speed * 40, 0, 40, 40);
         return;
      case 8:
      case 9:
         GameUtils.drawFrame(graphics, this.iconThreeImage, state.health - Backdrop.offset - 12, state.x + state.y - 12, state.speed * 24, 0, 24, 24);
         return;
      // ammo selects the frame set. Steps 1..3 draw three parts and advance the source x by 44 per
      // step. Steps 4 and 5 share the last frame pair.
      case 10:
         switch(state.ammo) {
         case 0:
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset - 35, state.x + state.y - 12, 0, 0, 44, 48);
            return;
         case 1:
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset - 18, state.x + state.y - 33, 0, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset + 5, state.x + state.y - 16, 0, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset - 38, state.x + state.y - 12, 44, 0, 44, 48);
            return;
         case 2:
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset - 18, state.x + state.y - 33, 44, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset + 5, state.x + state.y - 16, 44, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset - 38, state.x + state.y - 12, 88, 0, 44, 48);
            return;
         case 3:
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset - 18, state.x + state.y - 33, 88, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset + 5, state.x + state.y - 16, 88, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset - 38, state.x + state.y - 12, 132, 0, 44, 48);
            return;
         case 4:
         case 5:
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset - 18, state.x + state.y - 33, 132, 0, 44, 48);
            GameUtils.drawFrame(graphics, this.bossImage, state.health - Backdrop.offset + 5, state.x + state.y - 16, 132, 0, 44, 48);
            return;
         default:
            return;
         }
      // Types 11 and 12 ignore Backdrop.offset and draw only on even score values, so they blink
      // every other tick.
      case 11:
         if(state.score % 2 == 0) {
            GameUtils.drawFrame(graphics, this.chestImage, state.health, state.x + state.y, 24, 0, 24, 24);
         }
         break;
      case 12:
         if(state.score % 2 == 0) {
            GameUtils.drawFrame(graphics, this.chestImage, state.health, state.x + state.y, 0, 0, 24, 24);
         }
         break;
      case 13:
         // The coin blinks on even ammo values and is placed without the scroll offset.
         if(state.ammo % 2 == 0) {
            graphics.drawImage(coinImage, state.health, state.x + state.y, 20);
            return;
         }
         return;
      // Types 14 and 15 and unknown types draw nothing.
      case 14:
      case 15:
      default:
         return;
      case 16:
         graphics.drawImage(this.arrowImage, state.health - Backdrop.offset - 15, state.x - 17 + state.y, 20);
      }

   }

   /**
    * Clears the step counters, ammo and score, so the new direction's sequence always begins at
    * step 0.
    */
   public static void setState(PlayerState state, byte direction) {
      state.ammo = 0;
      state.score = 0;
      state.direction = direction;
   }

   /**
    * Only direction 0 counts as active. Every other value, known or not, returns false.
    */
   public static boolean isActive(PlayerState state) {
      switch(state.direction) {
      case 0:
         return true;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      default:
         return false;
      }
   }

   /**
    * Advances one actor by a tick. The direction field picks the behaviour (0 moving, 14 a
    * scripted sequence, 26 a wobble before removal), and ammo counts steps within a sequence.
    */
   private static void updateActor(PlayerState state) {
      // Breaking out of this label skips every return and lands on the two flag assignments at the
      // end, which mark the actor done and set gameOver.
      label243:
      switch(state.direction) {
      case 0:
         switch(state.type) {
         case 0:
         case 1:
            state.speed = 0;
            // Once the actor is 21 or more units left of Backdrop.minOffset, it is finished.
            // Otherwise it stays idle with frame 0.
            if(state.health < Backdrop.minOffset - 21) {
               break label243;
            }
            return;
         case 2:
            state.health -= 3;
            // score counts down the ticks per frame, so speed steps through frames 0..3, each held
            // for 3 ticks, while the actor moves 3 units left per tick.
            if(--state.score <= 0) {
               if(3 < ++state.speed) {
                  state.speed = 0;
               }

               state.score = 3;
            }

            // A hit needs the fighter within 28 units horizontally and 6 vertically, on animFrame
            // 0. It starts sequence 14 with ammo and score cleared.
            if(player.isVulnerable() && Math.abs(state.health - ((Fighter) player).posX) <= 28 && Math.abs(player.posY - state.x) <= 6 && ((Fighter) player).animFrame == 0) {
               setState(state, (byte)14);
            }

            // The loop does not stop on the first hit. Further hits call setState again with the
            // same value, which leaves the same state.
            for(int i = 0; i < enemies.length; ++i) {
               if(enemies[i].canMove() && Math.abs(state.health - ((Fighter) enemies[i]).posX) <= 28 && Math.abs(enemies[i].posY - state.x) <= 6 && ((Fighter) enemies[i]).animFrame == 0) {
                  setState(state, (byte)14);
               }
            }
         // Case 2 falls through to here, so a moving actor also reaches the off-screen check
         // below.
         default:
            break;
         }

         if(state.health < Backdrop.minOffset - 21) {
            state.alive = true;
            Game.gameOver = true;
         }

         return;
      case 14:
         PlayerState target;
         switch(state.type) {
         // Steps 0..5 move the actor 3+10+5+5+5+3 = 31 units, left when jumping and right
         // otherwise. y changes by -7-8+4+11-3+3 = 0, so the arc ends at the height it started.
         case 0:
            switch(state.ammo) {
            case 0:
               if(state.animState != 0) {
                  addEffect(state.animState, state.health, state.x, state.y);
               }

               if(state.facing != 0) {
                  // This uses enemies[3] when enemies[2] is stunned and enemies[2] otherwise, so
                  // enemies must hold at least four entries.
                  int slot = enemies[2].stunned ? 3 : 2;
                  addProjectile(slot, state.facing, state.health, state.x, (byte)0, (byte)1);
                  enemies[slot].setAction((byte)34);
                  ((Fighter) enemies[slot]).finished = true;
                  enemies[slot].extra = 20;
               }

               if(state.jumping) {
                  target = state;
                  target.health -= 3;
               } else {
                  target = state;
                  target.health += 3;
               }

               state.y -= 7;
               state.speed = 1;
               state.ammo = 1;
               return;
            case 1:
               if(state.jumping) {
                  target = state;
                  target.health -= 10;
               } else {
                  target = state;
                  target.health += 10;
               }

               state.y -= 8;
               state.ammo = 2;
               return;
            case 2:
               if(state.jumping) {
                  target = state;
                  target.health -= 5;
               } else {
                  target = state;
                  target.health += 5;
               }

               state.y += 4;
               state.ammo = 3;
               return;
            case 3:
               if(state.jumping) {
                  target = state;
                  target.health -= 5;
               } else {
                  target = state;
                  target.health += 5;
               }

               state.y += 11;
               state.ammo = 4;
               return;
            case 4:
               if(state.jumping) {
                  target = state;
                  target.health -= 5;
               } else {
                  target = state;
                  target.health += 5;
               }

               state.y -= 3;
               state.ammo = 5;
               return;
            case 5:
               if(state.jumping) {
                  target = state;
                  target.health -= 3;
               } else {
                  target = state;
                  target.health += 3;
               }

               state.y += 3;
               state.ammo = 6;
               return;
            // setState resets ammo to 0, so sequence 26 counts its steps from the start. The
            // fall-through only reaches the return.
            case 6:
               setState(state, (byte)26);
            default:
               return;
            }
         case 1:
            // Steps 0..4 move the actor 1+4+3+2+1 = 11 units, with the sign chosen by jumping.
            // Step 5 only waits one tick.
            switch(state.ammo) {
            case 0:
               addPickup((byte)10, state.health, state.x, -42);
               if(state.jumping) {
                  target = state;
                  target.health -= 1;
               } else {
                  target = state;
                  target.health += 1;
               }

               state.speed = 1;
               state.ammo = 1;
               return;
            case 1:
               if(state.jumping) {
                  target = state;
                  target.health -= 4;
               } else {
                  target = state;
                  target.health += 4;
               }

               state.ammo = 2;
               return;
            case 2:
               if(state.jumping) {
                  target = state;
                  target.health -= 3;
               } else {
                  target = state;
                  target.health += 3;
               }

               state.ammo = 3;
               return;
            case 3:
               if(state.jumping) {
                  target = state;
                  target.health -= 2;
               } else {
                  target = state;
                  target.health += 2;
               }

               state.ammo = 4;
               return;
            case 4:
               if(state.jumping) {
                  target = state;
                  target.health -= 1;
               } else {
                  target = state;
                  target.health += 1;
               }

               state.ammo = 5;
               return;
            case 5:
               state.ammo = 6;
               return;
            case 6:
               setState(state, (byte)26);
            default:
               return;
            }
         case 2:
            // Each step moves health and y together by +1,-1,-1,+1,+1,-1, a shake whose net
            // movement is 0 before the pickup spawns.
            switch(state.ammo) {
            case 0:
               ++state.health;
               ++state.y;
               state.ammo = 1;
               return;
            case 1:
               --state.health;
               --state.y;
               state.ammo = 2;
               return;
            case 2:
               --state.health;
               --state.y;
               state.ammo = 3;
               return;
            case 3:
               ++state.health;
               ++state.y;
               state.ammo = 4;
               return;
            case 4:
               ++state.health;
               ++state.y;
               state.ammo = 5;
               return;
            case 5:
               --state.health;
               --state.y;
               state.ammo = 6;
               return;
            case 6:
               addPickup((byte)10, state.health, state.x, -19);
               setState(state, (byte)26);
            default:
               return;
            }
         default:
            return;
         }
      case 26:
         // Even steps 0..8 set speed -1 and odd steps 1..7 set +1, which gives nine alternating
         // ticks. At ammo 9 the actor is marked done.
         switch(state.ammo) {
         case 0:
         case 2:
         case 4:
         case 6:
         case 8:
            state.speed = -1;
            ++state.ammo;
            return;
         case 1:
         case 3:
         case 5:
         case 7:
            state.speed = 1;
            ++state.ammo;
            return;
         default:
            state.alive = true;
            Game.gameOver = true;
            return;
         }
      default:
         return;
      }

      state.alive = true;
      Game.gameOver = true;
   }

   /**
    * The frame is chosen by speed times the frame width, e.g. speed 2 on the door sheet reads from
    * source x 96.
    */
   private void drawTurret(Graphics graphics, PlayerState state) {
      switch(state.type) {
      case 0:
         GameUtils.drawFrame(graphics, this.cannonImage, state.health - Backdrop.offset - 20, state.x + state.y - 34, state.speed * 40, 0, 40, 40);
         return;
      case 1:
         GameUtils.drawFrame(graphics, this.doorImage, state.health - Backdrop.offset - 23, state.x + state.y - 44, state.speed * 48, 0, 48, 48);
         return;
      case 2:
         GameUtils.drawFrame(graphics, this.keyImage, state.health - Backdrop.offset - 19, state.x - 28, state.speed * 40, 0, 40, 39);
      default:
      }
   }

   // Steps the icon phase every two frames and draws the left and right icon halves.
   private void drawStatusIcon(Graphics graphics) {
      switch(this.phase) {
      case 1:
         --this.attackTimer;
         if(this.attackTimer <= 0) {
            this.attackTimer = 2;
            this.phase = 2;
         }
         break;
      case 2:
         --this.attackTimer;
         if(this.attackTimer <= 0) {
            this.attackTimer = 2;
            this.phase = 3;
         }
         break;
      case 3:
         --this.attackTimer;
         if(this.attackTimer <= 0) {
            this.attackTimer = 2;
            this.phase = 4;
         }
         break;
      case 4:
         --this.attackTimer;
         if(this.attackTimer <= 0) {
            this.attackTimer = 2;
            this.phase = 1;
         }
      }

      int iconY = this.animStep + 1;
      if(0 < this.phase) {
         switch(this.phase) {
         case 1:
            GameUtils.drawFrame(graphics, this.cursorIcon, 37, iconY, 0, 0, 9, 9);
            GameUtils.drawFrame(graphics, this.cursorIcon, 130, iconY, 9, 0, 9, 9);
            break;
         case 2:
            GameUtils.drawFrame(graphics, this.cursorIcon, 36, iconY, 0, 0, 9, 9);
            GameUtils.drawFrame(graphics, this.cursorIcon, 131, iconY, 9, 0, 9, 9);
            break;
         case 3:
            GameUtils.drawFrame(graphics, this.cursorIcon, 35, iconY, 0, 0, 9, 9);
            GameUtils.drawFrame(graphics, this.cursorIcon, 132, iconY, 9, 0, 9, 9);
            break;
         case 4:
            GameUtils.drawFrame(graphics, this.cursorIcon, 36, iconY, 0, 0, 9, 9);
            GameUtils.drawFrame(graphics, this.cursorIcon, 131, iconY, 9, 0, 9, 9);
         }
      }

   }

   // Fills the area with 16x16 copies of the tile image.
   private void tileArea(Graphics graphics, int x, int y, int width, int height) {
      for(int dx = 0; dx < width; dx += 16) {
         for(int dy = 0; dy < height; dy += 16) {
            graphics.drawImage(this.fontImage, x + dx, y + dy, 20);
         }
      }

   }

   // Renders the static screen background into an off-screen image.
   private void buildBackBuffer(Image title) {
      this.backBuffer = Image.createImage(176, 208);
      Graphics graphics;
      (graphics = this.backBuffer.getGraphics()).setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      graphics.drawImage(this.backgroundImage, 0, 83, 20);
      graphics.setColor(6521500);
      // These two 2-pixel lines border the background band drawn from y 83.
      graphics.fillRect(0, 81, 176, 2);
      graphics.fillRect(0, 180, 176, 2);
      graphics.drawImage(title, 88, 16, 17);
      // The exit image is loaded only the first time and reused on later rebuilds.
      if(this.exitImage == null) {
         this.exitImage = GameUtils.loadImage(402653194);
      }

      graphics.drawImage(this.exitImage, 88, 188, 17);
   }
}
