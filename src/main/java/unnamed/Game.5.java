package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game extends GameEngine {

   private MIDlet midlet2;
   public static boolean enabled;
   private int cameraX;
   private int animTicks;
   private int offsetX;
   private int offsetY;
   private static byte state;
   public static Creature[] enemies;
   public static PlayerState[] effects = new PlayerState[0];
   public static PlayerState[] enemies2 = new PlayerState[0];
   public static PlayerState[] effects2 = new PlayerState[0];
   public static PlayerState[] bullets = new PlayerState[0];
   public static Player player;
   public static Player boss;
   public static Boss hud;
   public static boolean firstRun = true;
   private Backdrop tileMap;
   private int[] ammoDigits;
   private int frameCount;
   private int barWidth;
   private int barX;
   private short phase;
   private short attackTimer;
   public static SlideBanner explosions = new SlideBanner();
   public static boolean gameOver2;
   public static int score;
   public static int stage;
   private int[] levels;
   private int currentLevel;
   /**
    * Slot 0 is a countdown and slot 1 the flash period.
    */
   private static int[] flashTimers = new int[2];
   /**
    * Slot 0 turns the text on while positive. Slots 1 and 2 are its x and y.
    */
   private static int[] hitTimers = new int[3];
   private static int[] blinkTimers = new int[3];
   private static int[] bannerPos = new int[3];
   /**
    * Slot 0 runs the cutscene while positive, slot 1 is the current step and slot 2 is a per-step
    * countdown.
    */
   public static short[] cutsceneSteps = new short[3];
   public static short fadeInLevel;
   public static short fadeOutLevel;
   private static char[] text;
   /**
    * Slot 0 shows the glow while positive and slot 1 counts frames until it is hidden.
    */
   private int[] alertState = new int[2];
   private int bestScore;
   private int bonusCount;
   private static int bonus;
   private int animX;
   private int cursor;
   private static boolean choiceHighlighted;
   private int animStep;
   private int animTimer;
   private int[] rainY = new int[3];
   private int[] bannerY = new int[2];
   // colours of the title gradient, light to dark
   private static final int[] palette = {16773874, 16769505, 16764108, 16758711, 16752543, 16731983, 16711680};
   private int paletteIndex = 0;
   public static Image heartImage;
   public static Image flashImage;
   public static Image overlayImage2;
   private Image hurtImage;
   private Image effectSheet;
   private Image chestImage;
   private Image barLeft;
   private Image digitSheet;
   private Image barMiddle;
   private Image backBuffer;
   private Image backImage;
   private Image fireImage;
   private Image menuBackground;
   private Image sky;
   private Image[] faceIcons;
   private Image arrowIcon;
   private Image cursorImage;
   private Image[] bannerImages;
   private Image barFrame;
   private Image scrollArrows;
   private Image logoImage;
   private Image titleImage;
   private Image menuTitleImage;
   private Image selectIcon;
   private Image menuSheet;
   private Image optionsSheet;
   private Image glowImage;
   private Image overlayImage;
   private Image helpImage;
   private Image aboutImage;
   private Image badgeImage;
   private Image bannerImage;
   private Image loadingImage;

   /**
    * Draws one frame of the current state and also advances that state's phase and timers, so
    * skipping a render call stalls the screen. Phase 0 usually loads or resets and returns after
    * only the black fill.
    */
   public final void render(Graphics graphics) {
      // The clip is set after translating, so it is in shifted coordinates and keeps the 176x208
      // play area in place.
      if (offsetX != 0 || offsetY != 0) {
         graphics.translate(offsetX, offsetY);
         graphics.setClip(0, 0, 176, 208);
      }

      graphics.setColor(0);
      // Only state 1 clears the whole canvas. Every other state clears just the 176x208 area.
      if (state == 1) {
         graphics.fillRect(0, 0, ((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
      } else {
         graphics.fillRect(0, 0, 176, 208);
      }

      switch (state) {
      case 2:
         // splash screen: logo fades in and out, then the title gradient
         switch (phase) {
         case 0:
            logoImage = GameUtils.loadImage(16777232);
            titleImage = GameUtils.loadImage(16777233);
            attackTimer = 13;
            phase = 1;
            return;
         case 1: {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(logoImage, 88, 104, 3);
            // At 13 the two 104-pixel bars meet and blacken the whole 208-pixel screen. As the
            // timer counts down they open 8 pixels per frame, and phase 3 closes them again.
            int barHeight = attackTimer * 8;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            if (--attackTimer <= 0) {
               attackTimer = 80;
               phase = 2;
               return;
            }
            break;
         }
         case 2:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(logoImage, 88, 104, 3);
            if (--attackTimer <= 0) {
               // Starting at 1 makes phase 3 begin with 8-pixel bars that grow back to full cover.
               attackTimer = 1;
               phase = 3;
               return;
            }
            break;
         case 3: {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(logoImage, 88, 104, 3);
            int barHeight = attackTimer * 8;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            if (13 <= ++attackTimer) {
               attackTimer = 80;
               phase = 4;
               return;
            }
            break;
         }
         case 4: {
            // cycle the title gradient every four frames
            if (attackTimer % 4 == 0) {
               // The index wraps to 0 after the last of the 7 colours, so 6 becomes 0. It steps
               // only on frames where the 80-frame countdown is a multiple of 4.
               paletteIndex = (paletteIndex + 1) % palette.length == 0 ? 0 : paletteIndex + 1;
            }
            int colorIndex = paletteIndex;
            // 13 rows of 2 pixels fill the 26-pixel band behind the title. Each row starts one
            // colour further on, so the gradient appears to scroll as paletteIndex moves.
            for (int row = 0; row < 13; row++) {
               graphics.setColor(palette[colorIndex]);
               graphics.fillRect(24, 83 + row * 2, 128, 2);
               colorIndex = (colorIndex + 1) % palette.length == 0 ? 0 : colorIndex + 1;
            }
            graphics.drawImage(titleImage, 24, 83, 20);
            // The splash images are released before switching, so they are not kept in memory
            // during the menu.
            if (--attackTimer <= 0) {
               logoImage = null;
               titleImage = null;
               setState((byte) 3);
            }
            break;
         }
         default:
            break;
         }
         return;
      case 3:
         switch (phase) {
         case 0:
            // Images are loaded only when null, so re-entering the state reuses them.
            if (menuTitleImage == null) {
               menuTitleImage = GameUtils.loadImage(402653189);
            }
            if (selectIcon == null) {
               selectIcon = GameUtils.loadImage(402653198);
            }
            // animStep is passed as the drawing y of the selector and animTimer picks which item
            // or frame is shown.
            animStep = 104;
            animTimer = 0;
            phase = 1;
            return;
         default:
            // Anchor 17 is HCENTER|TOP, 3 is HCENTER|VCENTER, 20 is TOP|LEFT and 33 is
            // HCENTER|BOTTOM.
            graphics.drawImage(menuTitleImage, 88, 89, 17);
            switch (animTimer) {
            case 0:
               GameUtils.drawFrame(graphics, selectIcon, 81, animStep, 0, 0, 13, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, selectIcon, 81, animStep, 13, 0, 13, 13);
               break;
            default:
               break;
            }
            drawStatusIcon(graphics);
            return;
         }
      case 4:
         graphics.drawImage(menuBackground, 0, 0, 20);
         switch (phase) {
         case 0:
            prepareMenu();
            if (menuSheet == null) {
               menuSheet = GameUtils.loadImage(402653192);
            }
            animStep = 178;
            animTimer = 0;
            phase = 1;
            return;
         default:
            switch (animTimer) {
            case 0:
               GameUtils.drawFrame(graphics, menuSheet, 62, animStep, 0, 0, 51, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, menuSheet, 62, animStep, 0, 52, 51, 13);
               break;
            case 2:
               GameUtils.drawFrame(graphics, menuSheet, 62, animStep, 0, 65, 26, 13);
               if (choiceHighlighted) {
                  GameUtils.drawFrame(graphics, selectIcon, 101, animStep, 0, 0, 13, 13);
               } else {
                  GameUtils.drawFrame(graphics, selectIcon, 101, animStep, 13, 0, 13, 13);
               }
               break;
            case 3:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 78, 26, 13);
               break;
            case 4:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 91, 26, 13);
               break;
            case 5:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 104, 26, 13);
               break;
            default:
               break;
            }
            drawStatusIcon(graphics);
            return;
         }
      case 5:
         graphics.drawImage(menuBackground, 0, 0, 20);
         switch (phase) {
         case 0:
            animStep = 178;
            animTimer = 0;
            phase = 1;
            return;
         default:
            switch (animTimer) {
            case 0:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 13, 26, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 26, 26, 13);
               break;
            case 2:
               GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 39, 26, 13);
               break;
            default:
               break;
            }
            drawStatusIcon(graphics);
            return;
         }
      case 6:
         switch (phase) {
         case 0:
            if (optionsSheet == null) {
               optionsSheet = GameUtils.loadImage(402653185);
            }
            if (backImage == null) {
               backImage = GameUtils.loadImage(16777238);
            }
            if (fireImage == null) {
               fireImage = GameUtils.loadImage(16777222);
            }
            animStep = 178;
            animTimer = 0;
            phase = 1;
            return;
         default:
            GameUtils.drawFrame(graphics, optionsSheet, 56, 17, 0, 0, 64, 13);
            // The selected panel gets a white top outline and a grey lower outline, and tileArea
            // is drawn over the other panel.
            switch (animTimer) {
            case 0:
               graphics.setColor(16777215);
               graphics.drawRect(26, 38, 51, 66);
               graphics.drawRect(27, 39, 49, 65);
               graphics.setColor(13421772);
               graphics.drawRect(27, 104, 49, 64);
               graphics.drawRect(26, 105, 51, 64);
               graphics.drawImage(backImage, 28, 40, 20);
               graphics.drawImage(fireImage, 100, 40, 20);
               this.tileArea(graphics, 100, 40, 48, 128);
               break;
            case 1:
               graphics.setColor(16777215);
               graphics.drawRect(98, 38, 51, 66);
               graphics.drawRect(99, 39, 49, 65);
               graphics.setColor(13421772);
               graphics.drawRect(99, 104, 49, 64);
               graphics.drawRect(98, 105, 51, 64);
               graphics.drawImage(backImage, 28, 40, 20);
               graphics.drawImage(fireImage, 100, 40, 20);
               this.tileArea(graphics, 28, 40, 48, 128);
               break;
            default:
               break;
            }
            GameUtils.drawFrame(graphics, optionsSheet, 58, 186, 0, 13, 59, 13);
            return;
         }
      case 7: {
         graphics.drawImage(sky, 0, 0, 20);
         graphics.drawImage(helpImage, 0, 0, 20);
         // bobbing scroll arrow at the bottom
         int arrowY;
         // Phases 0 to 3 step the arrow through y 180, 181, 182, 181, each held for 2 frames. The
         // first phase lasts as long as whatever attackTimer held on entry.
         switch (phase) {
         case 0:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 1;
            }
            arrowY = 180;
            break;
         case 1:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 2;
            }
            arrowY = 181;
            break;
         case 2:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 3;
            }
            arrowY = 182;
            break;
         case 3:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 0;
            }
            arrowY = 181;
            break;
         default:
            return;
         }
         GameUtils.drawFrame(graphics, scrollArrows, 83, arrowY, 18, 0, 9, 9);
         return;
      }
      case 8: {
         graphics.drawImage(sky, 0, 0, 20);
         graphics.drawImage(aboutImage, 0, 0, 20);
         // bobbing scroll arrow at the top
         int arrowY;
         switch (phase) {
         case 0:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 1;
            }
            arrowY = 25;
            break;
         case 1:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 2;
            }
            arrowY = 26;
            break;
         case 2:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 3;
            }
            arrowY = 27;
            break;
         case 3:
            if (--attackTimer <= 0) {
               attackTimer = 2;
               phase = 0;
            }
            arrowY = 26;
            break;
         default:
            return;
         }
         GameUtils.drawFrame(graphics, scrollArrows, 83, arrowY, 27, 0, 9, 9);
         return;
      }
      case 9:
      case 11:
         // loading progress bar
         graphics.drawImage(loadingImage, 69, 162, 20);
         GameUtils.drawFrame(graphics, barFrame, 61, 176, 0, 8, 53, 8);
         // levels must be non-empty. Worked example: 3 of 7 levels loaded gives 49 * 3 / 7 = 21
         // pixels of the 49-pixel track.
         barWidth = 49 * currentLevel / levels.length;
         graphics.setColor(16580505);
         graphics.fillRect(63, 178, barWidth, 2);
         graphics.setColor(16768068);
         graphics.fillRect(63, 180, barWidth, 2);
         return;
      case 12:
      case 13:
         if (gameOver2) {
            // Everything drawn from here on, including the flash, text, fade bars and pause
            // overlay further down, stays shifted up by score pixels. The fade bars below
            // therefore start at y = score to meet this shifted origin.
            graphics.translate(0, -score);
            this.tileMap.render(graphics);

            // draw everything row by row so nearer rows overlap farther ones
            for (int layer = Backdrop.minSpeed; layer <= Backdrop.maxSpeed; layer += 6) {
               for (int index = 0; index < enemies.length; index++) {
                  if (enemies[index].active && enemies[index].posY == layer) {
                     this.drawUnit(graphics, enemies[index]);
                  }
               }

               if (player.posY == layer) {
                  this.drawUnit(graphics, player);
               }

               if (boss != null && boss.posY == layer) {
                  this.drawUnit(graphics, boss);
               }

               // A hud in state 12 is depth-sorted with the rows. A hud in state 0 is drawn after
               // all rows, on top.
               if (hud != null && hud.state == 12 && hud.y == layer) {
                  hud.render(graphics);
               }

               // These arrays use their x field as the row value compared against layer.
               int turretIndex = enemies2.length;
               while (--turretIndex >= 0) {
                  if (enemies2[turretIndex].x == layer) {
                     this.drawTurret(graphics, enemies2[turretIndex]);
                  }
               }

               int effectIndex = effects.length;
               while (--effectIndex >= 0) {
                  if (!effects[effectIndex].onGround && effects[effectIndex].x == layer) {
                     this.drawEffect(graphics, effects[effectIndex]);
                  }
               }

               int bulletIndex = bullets.length;
               while (--bulletIndex >= 0) {
                  if (bullets[bulletIndex].x == layer) {
                     this.drawActor(graphics, bullets[bulletIndex]);
                  }
               }

               int actorIndex = effects2.length;
               while (--actorIndex >= 0) {
                  if (effects2[actorIndex].x == layer) {
                     this.drawActor(graphics, effects2[actorIndex]);
                  }
               }
            }

            if (explosions.isDone()) {
               explosions.paint(graphics);
            }

            // cutscene, one step per frame
            if (0 < cutsceneSteps[0]) {
               switch (cutsceneSteps[1]) {
               case 0:
                  GameUtils.drawFrame(graphics, arrowIcon, 139, 133, 18, 0, 31, 46);
                  ++cutsceneSteps[1];
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 49, 0, 43, 60);
                  ++cutsceneSteps[1];
                  break;
               case 2:
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 49, 0, 43, 60);
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 92, 0, 43, 60);
                  ++cutsceneSteps[1];
                  break;
               case 3:
                  // The pickups are placed relative to boss, so boss must be non-null by step 3,
                  // even though the row loop above allows it to be null.
                  addPickup((byte) 16, ((Unit) boss).posX + 10, boss.posY, -65);
                  addPickup((byte) 16, ((Unit) player).posX + 10, player.posY, -65);
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 92, 0, 43, 60);
                  cutsceneSteps[2] = 10;
                  ++cutsceneSteps[1];
                  break;
               case 4:
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 92, 0, 43, 60);
                  if (--cutsceneSteps[2] <= 0) {
                     explosions.showPanel((byte) 13, 78, 138, 1);
                     ++cutsceneSteps[1];
                  }
                  break;
               case 5:
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 92, 0, 43, 60);
                  // Step 4 starts the panel, and this step waits until isDone() turns false before
                  // arming the 5-frame countdown for step 6.
                  if (!explosions.isDone()) {
                     cutsceneSteps[2] = 5;
                     ++cutsceneSteps[1];
                  }
                  break;
               case 6:
                  if (--cutsceneSteps[2] <= 0) {
                     GameUtils.drawFrame(graphics, arrowIcon, 96, 122, 69, 61, 66, 57);
                     ++cutsceneSteps[1];
                     break;
                  }
                  GameUtils.drawFrame(graphics, arrowIcon, 136, 125, 92, 0, 43, 60);
                  break;
               case 7:
                  GameUtils.drawFrame(graphics, arrowIcon, 63, 125, 0, 61, 69, 57);
                  ++cutsceneSteps[1];
                  break;
               case 8:
                  GameUtils.drawFrame(graphics, arrowIcon, 24, 135, 69, 118, 66, 35);
                  ++cutsceneSteps[1];
                  break;
               case 9:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  ++cutsceneSteps[1];
                  break;
               case 10:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  // Steps 10 to 15 play the same four 40x40 frames (source x 0, 40, 80, 120) at
                  // three spots. Each spot starts one step after the previous one, so each spot
                  // shows frame n at step 10 + n + its delay.
                  GameUtils.drawFrame(graphics, effectSheet, 50, 130, 0, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 11:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  GameUtils.drawFrame(graphics, effectSheet, 50, 130, 40, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 20, 150, 0, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 12:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  GameUtils.drawFrame(graphics, effectSheet, 50, 130, 80, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 20, 150, 40, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 65, 140, 0, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 13:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  GameUtils.drawFrame(graphics, effectSheet, 50, 130, 120, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 20, 150, 80, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 65, 140, 40, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 14:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  GameUtils.drawFrame(graphics, effectSheet, 20, 150, 120, 0, 40, 40);
                  GameUtils.drawFrame(graphics, effectSheet, 65, 140, 80, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 15:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  GameUtils.drawFrame(graphics, effectSheet, 65, 140, 120, 0, 40, 40);
                  ++cutsceneSteps[1];
                  break;
               case 16:
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 176, 208);
                  cutsceneSteps[0] = 0;
                  break;
               default:
                  break;
               }
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, score * 2);
         } else {
            this.tileMap.render(graphics);

            // draw everything row by row so nearer rows overlap farther ones
            for (int layer = Backdrop.minSpeed; layer <= Backdrop.maxSpeed; layer += 6) {
               for (int index = 0; index < enemies.length; index++) {
                  // The player's current target is left out of this pass and drawn beside the
                  // player below, so their order within a shared row can be chosen. Inactive
                  // enemies are never drawn.
                  if (enemies[index].active && enemies[index] != player.currentTarget && enemies[index].posY == layer) {
                     this.drawUnit(graphics, enemies[index]);
                  }
               }

               if (player.currentTarget != null && player.currentTarget.active) {
                  // In actions 14 and 15 the target is drawn after the player and so covers them.
                  // In every other action the player is drawn last and stays on top.
                  switch (((Unit) player).action) {
                  case 14:
                  case 15:
                     if (player.posY == layer) {
                        this.drawUnit(graphics, player);
                     }

                     if (player.currentTarget.posY == layer) {
                        this.drawUnit(graphics, player.currentTarget);
                     }
                     break;
                  default:
                     if (player.currentTarget.posY == layer) {
                        this.drawUnit(graphics, player.currentTarget);
                     }

                     if (player.posY == layer) {
                        this.drawUnit(graphics, player);
                     }
                     break;
                  }
               } else if (player.posY == layer) {
                  this.drawUnit(graphics, player);
               }

               if (hud != null && hud.state == 12 && hud.y == layer) {
                  hud.render(graphics);
               }

               int turretIndex = enemies2.length;
               while (--turretIndex >= 0) {
                  if (enemies2[turretIndex].x == layer) {
                     this.drawTurret(graphics, enemies2[turretIndex]);
                  }
               }

               int effectIndex = effects.length;
               while (--effectIndex >= 0) {
                  if (!effects[effectIndex].onGround && effects[effectIndex].x == layer) {
                     this.drawEffect(graphics, effects[effectIndex]);
                  }
               }

               int bulletIndex = bullets.length;
               while (--bulletIndex >= 0) {
                  if (bullets[bulletIndex].x == layer) {
                     this.drawActor(graphics, bullets[bulletIndex]);
                  }
               }

               int actorIndex = effects2.length;
               while (--actorIndex >= 0) {
                  if (effects2[actorIndex].x == layer) {
                     this.drawActor(graphics, effects2[actorIndex]);
                  }
               }
            }

            if (hud != null && hud.state == 0) {
               hud.render(graphics);
            }

            // status bar
            if (heartImage != null) {
               switch (((Unit) player).type) {
               case 0:
                  GameUtils.drawFrame(graphics, heartImage, 1, 1, 0, 0, 24, 24);
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, heartImage, 1, 1, 24, 0, 24, 24);
                  break;
               default:
                  break;
               }

               // The source x is lives * 8, so the sheet needs an 8-pixel frame for every possible
               // lives count, starting at 0.
               GameUtils.drawFrame(graphics, barLeft, 0, 0, player.lives * 8, 0, 8, 9);
               switch (this.bestScore) {
               case 0:
                  GameUtils.drawFrame(graphics, badgeImage, 26, 0, 0, 0, 27, 10);
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, badgeImage, 26, 0, 0, 10, 23, 10);
                  break;
               default:
                  break;
               }

               GameUtils.drawFrame(graphics, barFrame, 25, 2, 0, 0, 72, 21);
               // animTimer serves as the maximum here and must be non-zero. Worked example: hp 30
               // of 60 gives 49 * 30 / 60 = 24 pixels. Multiplying before dividing keeps small
               // ratios from truncating to 0.
               this.barWidth = 49 * player.hp / player.animTimer;
               graphics.setColor(16580505);
               graphics.fillRect(27, 12, this.barWidth, 2);
               graphics.setColor(16768068);
               graphics.fillRect(27, 14, this.barWidth, 2);
               if (player.fillProgress != 0) {
                  graphics.setColor(3397888);
                  if (player.active) {
                     this.barWidth = 30;
                     graphics.drawLine(57, 19, 57, 19);
                  } else {
                     // fillTarget must be non-zero whenever fillProgress is. Worked example: 15 of
                     // 60 gives 30 * 15 / 60 = 7 pixels.
                     this.barWidth = 30 * player.fillProgress / player.fillTarget;
                  }

                  graphics.fillRect(27, 19, this.barWidth, 2);
               }

               GameUtils.drawFrame(graphics, barMiddle, 66, 2, player.coinTicks * 5, 0, 5, 7);
               // Each digit value selects an 8-pixel-wide glyph, so value 3 reads source x 24.
               GameUtils.drawFrame(graphics, digitSheet, 80, 10, this.ammoDigits[0] * 8, 0, 8, 15);
               GameUtils.drawFrame(graphics, digitSheet, 88, 10, this.ammoDigits[1] * 8, 0, 8, 15);
               // opponent's portrait and bars; blinks while in action 26
               if (player.currentTarget != null && (((Unit) player.currentTarget).action != 26 || player.currentTarget.extra % 2 != 0)) {
                  switch (((Unit) player.currentTarget).type) {
                  case 9:
                     GameUtils.drawFrame(graphics, heartImage, 151, 1, 72, 0, 24, 24);
                     break;
                  default:
                     GameUtils.drawFrame(graphics, heartImage, 151, 1, 48, 0, 24, 24);
                     break;
                  }

                  switch (((Unit) player.currentTarget).type) {
                  case 9:
                     GameUtils.drawFrame(graphics, badgeImage, 107, 0, 0, 20, 23, 10);
                     break;
                  default:
                     GameUtils.drawFrame(graphics, badgeImage, 107, 0, 0, 30, 27, 10);
                     break;
                  }

                  GameUtils.drawFrame(graphics, barFrame, 99, 10, 0, 8, 53, 8);
                  if (0 < player.currentTarget.hp) {
                     // Opponent bars are anchored on the right edge at x 150 and grow leftward.
                     // They are kept at least 1 pixel wide while hp is above 0, so a nearly beaten
                     // opponent still shows a sliver.
                     this.barWidth = 49 * player.currentTarget.hp / player.currentTarget.animTimer;
                     if (this.barWidth == 0) {
                        this.barWidth = 1;
                     }
                     this.barX = 150 - this.barWidth;
                     graphics.setColor(16580505);
                     graphics.fillRect(this.barX, 12, this.barWidth, 2);
                     graphics.setColor(16768068);
                     graphics.fillRect(this.barX, 14, this.barWidth, 2);
                  }

                  // The second bar appears only when animCount is positive, and animCount is then
                  // the divisor.
                  if (0 < player.currentTarget.animCount) {
                     GameUtils.drawFrame(graphics, barFrame, 99, 17, 0, 8, 53, 8);
                     if (0 < player.currentTarget.animIndex) {
                        this.barWidth = 49 * player.currentTarget.animIndex / player.currentTarget.animCount;
                        if (this.barWidth == 0) {
                           this.barWidth = 1;
                        }
                        this.barX = 150 - this.barWidth;
                        graphics.setColor(16580505);
                        graphics.fillRect(this.barX, 19, this.barWidth, 2);
                        graphics.setColor(16768068);
                        graphics.fillRect(this.barX, 21, this.barWidth, 2);
                     }
                  }
               }
            }

            // bonusActive takes priority over showingBonus, so only one chest frame is shown.
            if (player.bonusActive) {
               GameUtils.drawFrame(graphics, chestImage, 1, 183, 24, 0, 24, 24);
            } else if (player.showingBonus) {
               GameUtils.drawFrame(graphics, chestImage, 1, 183, 0, 0, 24, 24);
            }

            // Ground effects are drawn after the status bar so they sit on top of it. In the
            // gameOver2 branch they are never drawn.
            int effectIndex = effects.length;
            while (--effectIndex >= 0) {
               if (effects[effectIndex].onGround) {
                  this.drawEffect(graphics, effects[effectIndex]);
               }
            }

            if (explosions.isDone()) {
               explosions.paint(graphics);
            }
         }

         // flashTimers[1] is the period and must be non-zero while flashTimers[0] is positive. The
         // screen flashes white on every count that is a multiple of it. This method never
         // decrements the counter.
         if (0 < flashTimers[0] && flashTimers[0] % flashTimers[1] == 0) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 176, 208);
         }

         if (0 < hitTimers[0]) {
            GameUtils.drawText(graphics, text, hitTimers[1], hitTimers[2]);
         }

         if (0 < blinkTimers[0]) {
            graphics.drawImage(flashImage, blinkTimers[1], blinkTimers[2], 20);
         }

         if (0 < bannerPos[0]) {
            graphics.drawImage(overlayImage2, bannerPos[1], bannerPos[2], 20);
         }

         if (0 < fadeInLevel) {
            int barHeight = fadeInLevel * 8;
            graphics.setColor(0);
            graphics.fillRect(0, score, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            // Fade-in bars grow 8 pixels per frame and then hold at 13 (104 + 104 = 208, the full
            // height). They stay closed until fadeInLevel is reset elsewhere. Fade-out shrinks by
            // one step each frame down to 0.
            if (fadeInLevel < 13) {
               ++fadeInLevel;
            }
         }

         if (0 < fadeOutLevel) {
            int barHeight = fadeOutLevel * 8;
            graphics.setColor(0);
            graphics.fillRect(0, score, 176, barHeight);
            graphics.fillRect(0, 208 - barHeight, 176, barHeight);
            --fadeOutLevel;
         }

         // in-game pause menu drawn over the level
         if (state == 13) {
            // Phase 0 returns after the level has been drawn once and before the overlay. From
            // phase 1 the middle band 40..168 is covered and black bars fill the top and bottom.
            switch (phase) {
            case 0:
               this.animStep = 178;
               this.animTimer = 0;
               phase = 1;
               return;
            default:
               this.tileArea(graphics, 0, 40, 176, 128);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 176, 38);
               graphics.fillRect(0, 170, 176, 38);
               graphics.setColor(6521500);
               graphics.fillRect(0, 38, 176, 2);
               graphics.fillRect(0, 168, 176, 2);
               GameUtils.drawFrame(graphics, menuSheet, 75, 17, 0, 117, 26, 13);
               switch (animTimer) {
               case 0:
                  GameUtils.drawFrame(graphics, menuSheet, 62, animStep, 0, 52, 51, 13);
                  break;
               case 1:
                  GameUtils.drawFrame(graphics, menuSheet, 68, animStep, 0, 130, 51, 13);
                  break;
               case 2:
                  GameUtils.drawFrame(graphics, menuSheet, 62, animStep, 0, 65, 26, 13);
                  if (choiceHighlighted) {
                     GameUtils.drawFrame(graphics, selectIcon, 101, animStep, 0, 0, 13, 13);
                  } else {
                     GameUtils.drawFrame(graphics, selectIcon, 101, animStep, 13, 0, 13, 13);
                  }
                  break;
               case 3:
                  GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 78, 26, 13);
                  break;
               case 4:
                  GameUtils.drawFrame(graphics, menuSheet, 75, animStep, 0, 104, 26, 13);
                  break;
               default:
                  break;
               }

               this.drawStatusIcon(graphics);
               // While the glow shows, render returns early.
               if (0 < alertState[0]) {
                  if (--alertState[1] <= 0) {
                     alertState[0] = 0;
                  }

                  if (glowImage == null) {
                     glowImage = GameUtils.loadImage(402653184);
                  }

                  graphics.drawImage(glowImage, 56, 97, 20);
                  return;
               }
               break;
            }
         }
         break;
      case 14:
         if (0 < phase) {
            graphics.drawImage(backBuffer, 0, 0, 20);
            // In stage 6, enemies must have at least one element.
            if (stage == 6) {
               this.drawUnit(graphics, enemies[0]);
            }

            this.drawUnit(graphics, player);
            return;
         }
         break;
      case 15: {
         graphics.drawImage(sky, 0, 0, 20);
         int index = 3;
         // Counting down draws index 0 last, so it ends up on top. An image is skipped once its y
         // reaches 208, below the screen.
         while (--index >= 0) {
            if (rainY[index] < 208) {
               graphics.drawImage(faceIcons[index], 0, rainY[index], 20);
            }
         }
         return;
      }
      case 16:
         if (0 < phase) {
            graphics.drawImage(cursorImage, 88, 15, 17);
            graphics.drawImage(bannerImage, 57, 98, 20);
            switch (animTimer) {
            case 0:
               GameUtils.drawFrame(graphics, selectIcon, 81, animStep, 0, 0, 13, 13);
               break;
            case 1:
               GameUtils.drawFrame(graphics, selectIcon, 81, animStep, 13, 0, 13, 13);
               break;
            default:
               break;
            }

            this.drawStatusIcon(graphics);
            GameUtils.drawSprites(graphics, player.sprite, player.animations[28], player.frameMap, 88, 188, false);
            // advance the three-frame animation every second frame
            if (1 < ++this.cursor) {
               this.cursor = 0;
               if (2 < ++this.animX) {
                  this.animX = 0;
               }
            }

            // Each frame is 28 pixels wide, so animX 2 reads from source x 56.
            GameUtils.drawFrame(graphics, hurtImage, 54, 153, this.animX * 28, 0, 28, 24);
            return;
         }
         break;
      case 17:
         graphics.drawImage(sky, 0, 0, 20);
         graphics.drawImage(cursorImage, 88, 104, 33);
         if (overlayImage == null) {
            overlayImage = GameUtils.loadImage(402653196);
         }

         graphics.drawImage(overlayImage, 49, 124, 20);
         return;
      case 18: {
         graphics.drawImage(sky, 0, 0, 20);
         int index = 2;
         while (--index >= 0) {
            if (bannerY[index] < 208) {
               graphics.drawImage(bannerImages[index], 0, this.bannerY[index], 20);
            }
         }
         break;
      }
      default:
         break;
      }
   }
}
