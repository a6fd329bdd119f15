/*
 * Runs the player unit as a tick-based state machine. setState accepts or refuses a requested
 * action, charges hp for the costly moves and resets stepFrame and phase. update advances the
 * current action by one tick per call, then checks pickup contact. Attack steps build a hit box
 * from posX and flipped and pass it to hitEnemiesInRange or to inline scans over the shared
 * Game.enemies and Game.obstacles arrays; these set enemy and obstacle states, deal damage and
 * feed the fill meter through fillStep. Damage enters through takeDamage, which at zero hp forces
 * knockdown 0x0f; that leads to death 0x1a, which spends a life and either drops the player back
 * in through 0x1b and 0x10 or sets Game.outOfLives. Game.difficulty and allMovesUnlocked decide
 * which special moves setState accepts, and setEasyStrengths lowers every damage value the attacks
 * use.
 */
package unnamed;

/**
 * Player-controlled unit. action holds the current state, stepFrame is the step inside it, and
 * phase is the ticks left in that step, counted down in update. flipped true means facing
 * smaller X.
 */
public final class Player extends Unit {
   /**
    * fillStep raises this by one per damaging hit and clamps it to fillTarget on the step that
    * reaches it. Nothing in this class lowers it again.
    */
   public int fillProgress;
   /**
    * Only fillStep reads this, comparing with <=. A target of 0 or below therefore completes the
    * fill on the very first step, and fillProgress is clamped to that target.
    */
   public int fillTarget;
   /**
    * Runs from 0 to 9. addCoin resets it on the tenth coin whether or not a life is granted.
    */
   public short coinCount;
   /**
    * fillStep latches this to true. Once it is set, fillStep and completeFill make no further
    * progress, so the partner call cannot repeat. Nothing here resets it.
    */
   public boolean fillComplete;
   /**
    * Countdown used only by action 0x12. setState(0x12) loads 2, and each frame change in the
    * shared 0x11/0x12 code takes one off.
    */
   private int framesRemaining;
   /**
    * Result of the most recent hit test, recomputed at each attacking step. The code reads it
    * straight after to decide whether to spawn a hit effect; in 0x4 and 0x5 it also decides
    * whether attackCount grows or resets.
    */
   private boolean hitLanded;
   /**
    * Bypasses the difficulty tests in setState and the difficulty part of the grab test in action
    * 2. It does not bypass the hp requirements and costs of 0x15 and 0x16.
    */
   public boolean allMovesUnlocked;
   /**
    * Scratch flag rebuilt at the top of actions 2, 0x0d and 0x11/0x12 on every tick. When true it
    * blocks that tick's forward travel.
    */
   private boolean foundTarget;
   /**
    * Inclusive X bounds of the hit box. Only the inline scans of 0x4 and 0x5 write them, and those
    * same steps read them, so their values never carry into another action.
    */
   private int hitMinX;
   private int hitMaxX;
   /**
    * The held enemy. Action 2 sets it on a grab, and 0x18 and 0x19 use it. It is set to null by
    * 0x0e, 0x0f, 0x1a, the end of 0x18 and the end of a throw.
    */
   public Creature grabbedEnemy;
   /**
    * Last enemy touched by any hit test, grab or throw. Only step 1 of death 0x1a clears it, so it
    * can still name an enemy long after the hit.
    */
   public Creature currentTarget;
   /**
    * Set by completeFill; no code in this class reads it.
    */
   public boolean fillLocked;
   /**
    * Read and cleared only by the death sequence 0x1a.
    */
   public boolean skipRespawnShield;
   /**
    * Streak counter. Each landed 0x4 or 0x5 hit adds one and a miss in either resets it; 0x6, 0x0e
    * and 0x0f also reset it. Example: jab hit, jab hit, then a missed straight gives 1, 2, 0.
    */
   public int attackCount;
   /**
    * Spare lives. addCoin raises this to at most 9, and 0x1a takes one per death, putting it back
    * to 0 if it goes negative.
    */
   public short lives;
   /**
    * Cleared only at knockdown step 0, and only once bonusCooldown has reached 0. Nothing in this
    * class sets it.
    */
   public boolean showingBonus;
   /**
    * update lowers this by one per call while it is positive, so it never goes below 0 here.
    */
   public int bonusCooldown;
   /**
    * 0x1d clears this when bonusUsesLeft runs out. Nothing in this class sets it to true.
    */
   public boolean bonusActive;
   /**
    * Decremented once per 0x1d use, at that action's step 1.
    */
   public int bonusUsesLeft;

   /**
    * Per-move damage values, stored as bytes. These initialisers hold the defaults until
    * setEasyStrengths overwrites them. The moves that use each one: lightDamage 0x4, mediumDamage
    * 0x5, heavyDamage 0x6, kickDamage 0xc, punchDamage 0x0d, slamDamage 0x13 and 0x14, throwDamage
    * 0x19, bounceDamage 0x15, dashDamage 0x16 and recoilDamage 0x20.
    */
   private byte lightDamage = 1;
   private byte mediumDamage = 3;
   private byte heavyDamage = 5;
   private byte kickDamage = 3;
   private byte punchDamage = 5;
   /**
    * Public strengths that setEasyStrengths lowers along with the damage values. This class never
    * reads them.
    */
   public byte stompStrength = 5;
   public byte grabStrength = 5;
   private byte slamDamage = 5;
   private byte throwDamage = 7;
   private byte bounceDamage = 10;
   private byte dashDamage = 15;
   private byte recoilDamage = 5;

   /**
    * Requests a new action. Most cases only gate the request and then fall through to the common
    * reset at the end. A refused request returns early and leaves the current action running
    * unchanged. The common reset touches only action, stepFrame and phase.
    */
   public final void setState(final byte state) {
      switch (state) {
         // Codes with no case of their own, including idle 0, 1 and the walk-free actions, are
         // accepted with no conditions.
         default:
            break;
         
         // Direction 0 sets flipped and 1 clears it. Vertical directions 2 and 3 keep the
         // current facing.
         case 0x02:
            switch (this.direction) {
               case 0x0:
                  this.flipped = true;
                  break;
   
               case 0x1:
                  this.flipped = false;
                  break;
            }
            break;

         case 0x0d:
         case 0x11:
            // 0x0d and 0x11 are refused at difficulty 1 or lower unless cutsceneActive or allMovesUnlocked is
            // set. A refused request leaves action, stepFrame and phase untouched.
            if (1 >= Game.difficulty && !Game.cutsceneActive && !this.allMovesUnlocked) {
               return;
            }
            break;
   
         // 0x12 is never refused at any difficulty, and it skips the common reset below.
         case 0x12:
            this.framesRemaining = 2;
            // Unlike every other state, 0x12 keeps stepFrame and phase. Switching from a running
            // 0x11 flurry therefore carries on at the same animation step. The shared 0x11/0x12
            // code in update then ends it after two more frame changes, because framesRemaining
            // starts at 2.
            this.action = state;
            return;
         
         // A request for 0x0f while already in it is ignored, so stepFrame and phase are not
         // rewound. takeDamage asks for 0x0f on every call that leaves hp at 0. Without this
         // check, each such call would restart the knockdown from step 0.
         case 0x0f:
            if (this.action == state) {
               return;
            }
            break;
         
         case 0x15:
            // Allowed only above difficulty 4 or while allMovesUnlocked is set, and only with hp of at least 2,
            // since the move costs 1 hp. && binds tighter than ||, so low hp blocks it even when
            // allMovesUnlocked is set.
            if (4 >= Game.difficulty && !this.allMovesUnlocked || 1 >= this.hp) {
               return;
            }
            // hp is charged when the move is requested, before it runs a single tick. Leaving 0x15
            // early through another setState does not give it back. Example: hp 5 becomes 4.
            --this.hp;
            break;
            
         case 0x13:
         case 0x14:
            // 0x13 and 0x14 need difficulty above 2 or allMovesUnlocked; unlike 0x15 and 0x16 they cost no
            // hp.
            if (2 >= Game.difficulty && !this.allMovesUnlocked) {
               return;
            }
            break;
            
         case 0x16:
            // Needs difficulty exactly 6 or allMovesUnlocked, and more than 2 hp. It costs 2 hp, so this
            // move never takes hp below 1.
            if (Game.difficulty != 6 && !this.allMovesUnlocked || 2 >= this.hp) {
               return;
            }
            // Example: hp 3 passes the check and becomes 1; hp 2 is refused.
            this.hp -= 2;
            break;

      }
      // Common entry. Every accepted state except 0x12 starts at step 0 with phase 0. Steps that
      // open with --phase <= 0, such as step 0 of 0x6, see -1 on their first tick and advance at
      // once.
      this.action = state;
      this.stepFrame = 0;
      this.phase = 0;
   }

   /**
    * False while invulnerable or dead, and during knockdown (0x0f), getting up (0x10), death (0x1a)
    * and the respawn drop (0x1b).
    */
   public final boolean isVulnerable() {
      // takeDamage sets dead, and 0x1a step 1 clears it. invulnerable covers the getting-up and
      // respawn windows. Together with the action list, the flags cover the whole fall, death and
      // recovery.
      if (!this.invulnerable && !this.dead) {
         switch (this.action) {
            case 0x0f:
            case 0x10:
            case 0x1a:
            case 0x1b:
               return false;
               
            default:
               return true;
         }
      }
      else {
         return false;
      }
   }

   /**
    * Answers from the action code alone. The listed codes include the grab hold 0x18, the throw
    * 0x19, the bonus shot 0x1d and 0x20. The walk-in flurry codes 0x11 and 0x12 are not among
    * them.
    */
   public final boolean isAttacking() {
      switch (this.action) {
         case 0x4:
         case 0x5:
         case 0x6:
         case 0xc:
         case 0x0d:
         case 0x0e:
         case 0x13:
         case 0x14:
         case 0x15:
         case 0x16:
         case 0x18:
         case 0x19:
         case 0x1d:
         case 0x20:
            return true;
         default:
            return false;
      }
   }

   /**
    * Only positive hp is reduced. A call on a player already at 0 still reaches the clamp and
    * death branch below. Example: hp 3 and damage 5 give -2, which is clamped to 0; dead is set
    * and 0x0f is requested. This method makes no invulnerability test; that is what isVulnerable
    * is for.
    */
   public final void takeDamage(final int damage) {
      if (0 < this.hp) {
         this.hp -= damage;
      }
      if (this.hp <= 0) {
         // From here hp stays at 0 until step 0 of 0x1b restores it to maxHp.
         this.hp = 0;
         this.dead = true;
         this.setState((byte)0x0f);
      }

   }

   /**
    * Every 10th coin resets coinCount and grants a life up to 9, shown as "1 UP" 65 above the
    * player. At 9 lives the count still resets, so those coins give nothing.
    */
   public final void addCoin() {
      // Pre-increment, so the tenth coin sees 10 here. Example: coinCount 9 becomes 10 and resets
      // to 0, and lives 3 becomes 4.
      if (++this.coinCount == 10) {
         this.coinCount = 0;
         if (this.lives < 9) {
            ++this.lives;
            Game.setText("1 UP", this.posX - Backdrop.offset, this.posY - 65, 20);
         }
      }

   }

   /**
    * hp is capped at maxHp; the respawn in 0x1b sets hp to the same value.
    */
   public final void heal(final int amount) {
      // Example: maxHp 20, hp 18 and amount 5 give 23, which is capped to 20.
      this.hp += amount;
      if (this.maxHp < this.hp) {
         this.hp = this.maxHp;
      }

   }

   /**
    * Takes one step toward fillTarget per call. On reaching it, progress is clamped, fillComplete
    * is set and Game.partner.setState(0) is called once; later calls do nothing.
    */
   private void fillStep() {
      if (!this.fillComplete) {
         ++this.fillProgress;
         if (this.fillTarget <= this.fillProgress) {
            this.fillProgress = this.fillTarget;
            this.fillComplete = true;
            // Game.partner gets state 0 exactly once per fill, on the call that reaches
            // fillTarget. The callers are the damaging branches of the 0x4 and 0x5 scans, the
            // second enemy branch of hitEnemiesInRange and the throw in 0x19. Hits on canAct
            // enemies and on obstacles therefore never advance the fill.
            Game.partner.setState((byte)0);
         }
      }

   }

   /**
    * Steps until complete, so the HUD call in fillStep happens here too. If the fill is already
    * complete, this only sets fillLocked.
    */
   public final void completeFill() {
      // The loop ends because each fillStep raises fillProgress by one until fillComplete latches.
      // Example: progress 2 of target 5 takes three calls.
      while (!this.fillComplete) {
         this.fillStep();
      }
      this.fillLocked = true;
   }

   /**
    * Lowers every damage and strength field to its easier value; lightDamage stays at 1. Only the
    * field initialisers hold the defaults, and nothing in this class writes them back.
    */
   public final void setEasyStrengths() {
      this.lightDamage = 1;
      this.mediumDamage = 1;
      this.heavyDamage = 2;
      this.kickDamage = 1;
      this.punchDamage = 2;
      this.slamDamage = 2;
      this.throwDamage = 3;
      this.bounceDamage = 5;
      this.dashDamage = 7;
      this.recoilDamage = 2;
      this.stompStrength = 2;
      this.grabStrength = 2;

   }

   // Hits every enemy and target between minX and maxX within rangeY; returns whether anything was hit
   private boolean hitEnemiesInRange(final int minX, final int maxX, final int rangeY, final int damage, final boolean facing) {
      // anyHit becomes true on any enemy or obstacle match, including enemies that get only 0x1f
      // and no damage. Both loops run from the last index down, so when several enemies match,
      // currentTarget ends on the lowest-index one.
      boolean anyHit = false;
      int i = Game.enemies.length;
      while(--i >= 0) {
         // Enemies must be active, able to move, within rangeY of posY and inside minX..maxX
         // inclusive. Every match counts as a hit, even one in action 0x23 that takes no damage.
         if (Game.enemies[i].active && Game.enemies[i].canMove() && Math.abs(Game.enemies[i].posY - this.posY) <= rangeY && minX <= Game.enemies[i].posX && Game.enemies[i].posX <= maxX) {
            // facing is applied before the canAct split. Callers pass !flipped, so a player facing
            // smaller X (flipped true) leaves hit enemies with flipped false.
            Game.enemies[i].flipped = facing;
            this.currentTarget = Game.enemies[i];
            // Enemies that canAct are put in 0x1f. Only 0x13, 0x14, 0x15 and 0x16 then deal a
            // fixed 1 or 2, ignoring the damage argument, and these hits never advance the fill.
            if (Game.enemies[i].canAct()) {
               Game.enemies[i].setAction((byte)0x1f);
               switch (this.action) {
                  case 0x13:
                  case 0x14:
                     Game.enemies[i].takeDamage(1);
                     break;
                  case 0x15:
                     Game.enemies[i].takeDamage(1);
                     break;
                  case 0x16:
                     Game.enemies[i].takeDamage(2);
                     break;
                  default:
                     break;
               }
            }
            else if (Game.enemies[i].action != 0x23) {
               Game.enemies[i].setAction((byte)0x0f);
               Game.enemies[i].takeDamage(damage);
               this.fillStep();
            }

            anyHit = true;
         }
      }
      i = Game.obstacles.length;
      while(--i >= 0) {
         // obstacles get the opposite of facing. Type 2 is hit only while the player's offsetY is
         // at least -25.
         if (Game.isActive(Game.obstacles[i]) && Math.abs(Game.obstacles[i].posY - this.posY) <= rangeY && minX <= Game.obstacles[i].posX && Game.obstacles[i].posX <= maxX && (Game.obstacles[i].type != 2 || this.offsetY >= -25)) {
            Game.obstacles[i].knockedLeft = !facing;
            Game.setState(Game.obstacles[i], (byte)0x0e);
            anyHit = true;
         }
      }

      return anyHit;
   }

   /**
    * Keeps posX 15 inside Backdrop.minOffset..maxOffset; with minOffset 0, posX stays at 15 or
    * more. posY is clamped to topLane..bottomLane only while walking vertically, in action 2 with
    * direction 2 or 3. Nothing is clamped while cutsceneActive is set.
    */
   public final void clampToBounds() {
      if (!Game.cutsceneActive) {
         // Only one horizontal side is corrected per call. Example: minOffset 100 and posX 110
         // give 115; maxOffset 600 and posX 590 give 585.
         if (this.posX - 15 < Backdrop.minOffset) {
            this.posX = Backdrop.minOffset + 15;
         }
         else if (Backdrop.maxOffset - 15 < this.posX) {
            this.posX = Backdrop.maxOffset - 15;
         }

         if (this.action == 2 && (this.direction == 2 || this.direction == 3)) {
            if (this.posY < Backdrop.topLane) {
               this.posY = Backdrop.topLane;
            }
            else if (Backdrop.bottomLane < this.posY) {
               this.posY = Backdrop.bottomLane;
            }
         }
      }
   }

   /**
    * Runs one tick: timers first, then the current action, then pickup contact.
    */
   public final void update() {
      // invulnerable is a timed flag: invulnerableTicks counts down by one per update and invulnerable clears when it
      // reaches 0. While it is set, isVulnerable returns false. This class sets it for 16 ticks
      // after getting up, for 100 during the death sequence and for 40 in the respawn drop.
      if (this.invulnerable && --this.invulnerableTicks <= 0) {
         this.invulnerable = false;
      }
      // bonusCooldown counts down to 0 and stops there. 0x0f reads it to decide whether
      // showingBonus ends.
      if (0 < this.bonusCooldown) {
         --this.bonusCooldown;
      }
      // Shared scratch index for every scan below. Each loop resets it to its array's length and
      // counts down.
      int i;
      switch (this.action) {
         // Idle. setState starts phase at 0, so this counts up and switches to 1 on the 80th tick.
         // Any other setState call in between restarts the count.
         case 0x0:
            if (++this.phase >= 80) {
               this.setState((byte)0x1);
            }
            this.animIndex = 0;
            break;
            
         // Holds frame 2 with no timer; only an outside setState ends it.
         case 0x1:
            this.animIndex = 2;
            break;
            
         case 0x2:
            // Walking re-checks targets every tick. A nearby enemy or obstacle blocks movement,
            // but only an enemy can start a grab.
            this.foundTarget = false;
            i = Game.enemies.length;
            while(--i >= 0) {
               // The scan runs from the last enemy down and stops at the first active enemy
               // within 30 of canHitSprite, whether or not that enemy is grabbed.
               if (Game.enemies[i].active && GameUtils.canHitSprite(30, this, Game.enemies[i])) {
                  this.foundTarget = true;
                  // A grab also needs difficulty above 3 or allMovesUnlocked, an enemy that canMove and
                  // canTakeDamage, and offsetY 0 on that enemy.
                  if ((3 < Game.difficulty || this.allMovesUnlocked) && Game.enemies[i].canMove() && Game.enemies[i].canTakeDamage() && Game.enemies[i].offsetY == 0) {
                     Game.enemies[i].setAction((byte)0x18);
                     this.grabbedEnemy = Game.enemies[i];
                     this.currentTarget = this.grabbedEnemy;
                     this.setState((byte)0x18);
                  }
                  break;
               }
            }
            // Obstacles use canHitTarget with 38, a different test and reach from the enemy scan.
            // The first match stops the scan.
            i = Game.obstacles.length;
            while(--i >= 0) {
               if (GameUtils.canHitTarget(38, this, Game.obstacles[i])) {
                  this.foundTarget = true;
                  break;
               }
            }
            // A grab this tick has already switched the action to 0x18 through setState, so the
            // walk stops here before any movement.
            if (this.grabbedEnemy != null) {
               break;
            }
            // Horizontal travel is 4 px on every unblocked tick, independent of the step timer.
            // Vertical travel happens only on step changes below.
            if (!this.foundTarget) {
               switch (this.direction) {
                  case 0:
                     this.posX -= 4;
                     break;
                  case 1:
                     this.posX += 4;
                     break;
                  default:
                     break;
               }
            }

            // Four-step cycle showing frames 3, 4, 5, 4 at two ticks each. Each step change moves
            // posY by 6 for directions 2 and 3. On entry phase is 0, so the first tick already
            // advances. Example: direction 3 held for eight unblocked ticks moves on ticks 1, 3, 5
            // and 7, raising posY by 24.
            switch (this.stepFrame) {
               case 0:
                  if (--this.phase <= 0) {
                     if (!this.foundTarget) {
                        switch (this.direction) {
                           case 2:
                              this.posY -= 6;
                              break;
                           case 3:
                              this.posY += 6;
                              break;
                           default:
                              break;
                        }
                     }
                     this.animIndex = 3;
                     this.phase = 2;
                     this.stepFrame = 1;
                  }
                  break;
                  
               case 1:
                  if (--this.phase <= 0) {
                     if (!this.foundTarget) {
                        switch (this.direction) {
                           case 2:
                              this.posY -= 6;
                              break;
                           case 3:
                              this.posY += 6;
                              break;
                           default:
                              break;
                        }
                     }
                     this.animIndex = 4;
                     this.phase = 2;
                     this.stepFrame = 2;
                  }
                  break;
                  
               case 2:
                  if (--this.phase <= 0) {
                     if (!this.foundTarget) {
                        switch (this.direction) {
                           case 2:
                              this.posY -= 6;
                              break;
                           case 3:
                              this.posY += 6;
                              break;
                           default:
                              break;
                        }
                     }
                     this.animIndex = 5;
                     this.phase = 2;
                     this.stepFrame = 3;
                  }
                  break;
                  
               case 3:
                  if (--this.phase <= 0) {
                     if (!this.foundTarget) {
                        switch (this.direction) {
                           case 2:
                              this.posY -= 6;
                              break;
                           case 3:
                              this.posY += 6;
                              break;
                           default:
                              break;
                        }
                     }
                     this.animIndex = 4;
                     this.phase = 2;
                     this.stepFrame = 0;
                  }
                  break;
            }
            break;
            
         // Brief pause. The entry tick sets phase 7, frame 0 is held for 7 more ticks, and the
         // eighth tick returns to idle.
         case 0x3:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 0;
                  this.phase = 7;
                  this.stepFrame = 1;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     this.setState((byte)0);
                  }
                  break;
            }
            break;
            
         // Jab. It winds up on frame 10 for one tick and runs the hit test on the next. Frame 11
         // then holds for 2 ticks before idle, 4 ticks in all.
         case 0x4:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 10;
                  this.phase = 1;
                  this.stepFrame = 1;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     this.animIndex = 11;
                     this.phase = 2;
                     this.stepFrame = 2;
                     this.hitLanded = false;
                     if (this.flipped) {
                        // The hit box reaches 52 px ahead and 11 px behind. With flipped true
                        // and posX 100 it covers X 48 to 111. flipped true faces toward smaller
                        // X throughout this class.
                        this.hitMinX = this.posX - 52;
                        this.hitMaxX = this.posX + 11;
                     }
                     else {
                        this.hitMinX = this.posX - 11;
                        this.hitMaxX = this.posX + 52;
                     }
                     i = Game.enemies.length;
                     while(--i >= 0) {
                        // This inline scan differs from hitEnemiesInRange: hit enemies get 0x0e
                        // rather than 0x0f, their flipped are left alone, and their offsetY
                        // must be above -40. An enemy that canAct gets only 0x1f and no damage.
                        if (Game.enemies[i].active && Game.enemies[i].canMove() && Math.abs(this.posY - Game.enemies[i].posY) <= 6 && this.hitMinX <= Game.enemies[i].posX && Game.enemies[i].posX <= this.hitMaxX && -40 < Game.enemies[i].offsetY) {
                           this.currentTarget = Game.enemies[i];
                           this.hitLanded = true;
                           if (Game.enemies[i].canAct()) {
                              Game.enemies[i].setAction((byte)0x1f);
                           }
                           else {
                              Game.enemies[i].setAction((byte)0x0e);
                              Game.enemies[i].takeDamage(this.lightDamage);
                              this.fillStep();
                           }
                        }
                     }
                     // Obstacles use the same 6 px vertical band and box, with no offsetY test.
                     // Here knockedLeft copies flipped directly.
                     i = Game.obstacles.length;
                     while(--i >= 0) {
                        if (Game.isActive(Game.obstacles[i]) && Math.abs(Game.obstacles[i].posY - this.posY) <= 6 && this.hitMinX <= Game.obstacles[i].posX && Game.obstacles[i].posX <= this.hitMaxX) {
                           Game.obstacles[i].knockedLeft = this.flipped;
                           Game.setState(Game.obstacles[i], (byte)0x0e);
                           this.hitLanded = true;
                        }
                     }
                     if (this.hitLanded) {
                        ++this.attackCount;
                        // type picks the spawn offsets of the visual effect; types other than 0 and 1
                        // spawn nothing.
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)6, this.posX - 37, this.posY, -23);
                              }
                              else {
                                 Game.addVisualEffect((byte)6, this.posX + 37, this.posY, -23);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)6, this.posX - 33, this.posY, -35);
                              }
                              else {
                                 Game.addVisualEffect((byte)6, this.posX + 33, this.posY, -35);
                              }
                              break;
                        }
                     }
                     else {
                        this.attackCount = 0;
                     }
                  }
                  break;
               case 2:
                  if (--this.phase <= 0) {
                     this.setState((byte)0);
                  }
                  break;
            }
            break;
            
         // Straight, on frames 10, 12 and 13. Type 1 lunges 9 px and then 3 px forward before the
         // box is built, so its box starts from the moved posX. The box reaches 65 px ahead: with
         // flipped false and posX 100 it covers 89 to 165.
         case 0x5:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 10;
                  this.phase = 1;
                  this.stepFrame = 1;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     this.animIndex = 12;
                     if (this.type == 1) {
                        if (this.flipped) {
                           this.posX -= 9;
                        }
                        else {
                           this.posX += 9;
                        }
                     }
                     this.phase = 1;
                     this.stepFrame = 2;
                  }
                  break;
               case 2:
                  if (--this.phase <= 0) {
                     this.animIndex = 13;
                     if (this.type == 1) {
                        if (this.flipped) {
                           this.posX -= 3;
                        }
                        else {
                           this.posX += 3;
                        }
                     }
                     // Recovery on frame 13 lasts 4 ticks after the hit tick.
                     this.phase = 4;
                     this.stepFrame = 3;
                     this.hitLanded = false;
                     if (this.flipped) {
                        this.hitMinX = this.posX - 65;
                        this.hitMaxX = this.posX + 11;
                     }
                     else {
                        this.hitMinX = this.posX - 11;
                        this.hitMaxX = this.posX + 65;
                     }
                     i = Game.enemies.length;
                     while(--i >= 0) {
                        if (Game.enemies[i].active && Game.enemies[i].canMove() && Math.abs(this.posY - Game.enemies[i].posY) <= 6 && this.hitMinX <= Game.enemies[i].posX && Game.enemies[i].posX <= this.hitMaxX && -40 < Game.enemies[i].offsetY) {
                           this.currentTarget = Game.enemies[i];
                           this.hitLanded = true;
                           if (Game.enemies[i].canAct()) {
                              Game.enemies[i].setAction((byte)0x1f);
                           }
                           else {
                              Game.enemies[i].setAction((byte)0x0e);
                              Game.enemies[i].takeDamage(this.mediumDamage);
                              this.fillStep();
                           }
                           // Each hit enemy is pushed 8 px according to its own existing
                           // flipped, which this scan does not set: true pushes toward larger
                           // X.
                           if (Game.enemies[i].flipped) {
                              Game.enemies[i].posX += 8;
                           }
                           else {
                              Game.enemies[i].posX -= 8;
                           }
                        }
                     }
                     i = Game.obstacles.length;
                     while(--i >= 0) {
                        if (Game.isActive(Game.obstacles[i]) && Math.abs(Game.obstacles[i].posY - this.posY) <= 6 && this.hitMinX <= Game.obstacles[i].posX && Game.obstacles[i].posX <= this.hitMaxX) {
                           Game.obstacles[i].knockedLeft = !this.flipped;
                           Game.setState(Game.obstacles[i], (byte)0x0e);
                           this.hitLanded = true;
                        }
                     }
                     if (this.hitLanded) {
                        ++this.attackCount;
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 50, this.posY, -25);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 50, this.posY, -25);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 35, this.posY, -34);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 35, this.posY, -34);
                              }
                              break;
                        }
                     }
                     else {
                        this.attackCount = 0;
                     }
                  }
                  break;
               case 3:
                  if (--this.phase <= 0) {
                     this.setState((byte)0);
                  }
                  break;
            }
            break;
            
         // Heavy blow, with a separate step table per type. Both types call hitEnemiesInRange with
         // a 42 px reach, a 6 px band and heavyDamage. Both clear attackCount whether or not the
         // hit lands.
         case 0x6:
            if (this.type == 0) {
               switch (this.stepFrame) {
                  case 0:
                     if (--this.phase <= 0) {
                        this.animIndex = 14;
                        this.phase = 2;
                        this.stepFrame = 1;
                     }
                     break;
                     
                  case 1:
                     // Type 0 moves 12 px on every tick of this step, including the hit tick.
                     // Phase 2 means two ticks, so it travels 24 px and builds the box from the
                     // moved position.
                     if (this.flipped) {
                        this.posX -= 12;
                     }
                     else {
                        this.posX += 12;
                     }
                     if (--this.phase <= 0) {
                        this.animIndex = 15;
                        this.phase = 4;
                        this.stepFrame = 2;
                        if (this.flipped) {
                           this.hitLanded = this.hitEnemiesInRange(this.posX - 42, this.posX + 11, 6, this.heavyDamage, !this.flipped);
                        }
                        else {
                           this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 42, 6, this.heavyDamage, !this.flipped);
                        }
                        if (this.hitLanded) {
                           if (this.flipped) {
                              Game.addVisualEffect((byte)7, this.posX - 26, this.posY, -36);
                           }
                           else {
                              Game.addVisualEffect((byte)7, this.posX + 26, this.posY, -36);
                           }
                        }
                        this.attackCount = 0;
                     }
                     break;
                     
                  case 2:
                     if (--this.phase <= 0) {
                        this.animIndex = 16;
                        this.phase = 1;
                        this.stepFrame = 3;
                     }
                     break;
                     
                  case 3:
                     if (--this.phase <= 0) {
                        this.setState((byte)0);
                     }
                     break;
               }
            }
            else {
               switch (this.stepFrame) {
                  case 0:
                     if (--this.phase <= 0) {
                        this.animIndex = 14;
                        this.phase = 1;
                        this.stepFrame = 1;
                     }
                     break;
                     
                  case 1:
                     if (--this.phase <= 0) {
                        this.animIndex = 15;
                        this.phase = 1;
                        this.stepFrame = 2;
                     }
                     break;
                     
                  // Type 1 has two one-tick wind-up frames. It steps only 5 px, on the hit tick,
                  // and the box and effect use the moved posX.
                  case 2:
                     if (--this.phase <= 0) {
                        this.animIndex = 16;
                        if (this.flipped) {
                           this.posX -= 5;
                        }
                        else {
                           this.posX += 5;
                        }
                        this.phase = 4;
                        this.stepFrame = 3;
                        if (this.flipped) {
                           this.hitLanded = this.hitEnemiesInRange(this.posX - 42, this.posX + 11, 6, this.heavyDamage, !this.flipped);
                        }
                        else {
                           this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 42, 6, this.heavyDamage, !this.flipped);
                        }
                        if (this.hitLanded) {
                           if (this.flipped) {
                              Game.addVisualEffect((byte)7, this.posX - 38, this.posY, -33);
                           }
                           else {
                              Game.addVisualEffect((byte)7, this.posX + 38, this.posY, -33);
                           }
                        }
                        this.attackCount = 0;
                     }
                     break;
                     
                  case 3:
                     if (--this.phase <= 0) {
                        this.animIndex = 15;
                        this.phase = 1;
                        this.stepFrame = 4;
                     }
                     break;
                     
                  case 4:
                     if (--this.phase <= 0) {
                        this.setState((byte)0);
                     }
                     break;
               }
            }
            break;
            
         // Jump kick. Step 0 shows frame 1 and waits 2 ticks before take-off.
         case 0xc:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 1;
                  this.stepFrame = 1;
                  this.phase = 2;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     this.animIndex = 18;
                     if (this.flipped) {
                        this.posX -= 8;
                     }
                     else {
                        this.posX += 8;
                     }
                     // Over the jump kick offsetY goes -10, -35, -60, -50, -25, 0 and is forced
                     // to 0 at the end. Forward travel is 8 + 10 + 10 + 12 + 25 + 10 = 75 px. Hits
                     // are checked only at steps 4 and 5, with the visual effect raised by the current
                     // offsetY.
                     this.offsetY -= 10;
                     this.phase = 1;
                     this.stepFrame = 2;
                  }
                  break;
               case 2:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX -= 10;
                     }
                     else {
                        this.posX += 10;
                     }
                     this.offsetY -= 25;
                     this.phase = 1;
                     this.stepFrame = 3;
                  }
                  break;
               case 3:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX -= 10;
                     }
                     else {
                        this.posX += 10;
                     }
                     this.offsetY -= 25;
                     this.phase = 2;
                     this.stepFrame = 4;
                  }
                  break;
               case 4:
                  if (--this.phase <= 0) {
                     this.animIndex = 19;
                     if (this.flipped) {
                        this.posX -= 12;
                     }
                     else {
                        this.posX += 12;
                     }
                     // Starting from 0, offsetY at this hit is -60 + 10 = -50, so the effect sits
                     // at -58. At the second hit it is -25 and the effect sits at -33. The enemy
                     // test in hitEnemiesInRange never reads the player's offsetY; only obstacle
                     // type 2 does, so the kick can strike grounded enemies at any height.
                     this.offsetY += 10;
                     this.phase = 1;
                     this.stepFrame = 5;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 42, this.posX + 11, 6, this.kickDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 42, 6, this.kickDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        if (this.flipped) {
                           Game.addVisualEffect((byte)7, this.posX - 23, this.posY, -8 + this.offsetY);
                        }
                        else {
                           Game.addVisualEffect((byte)7, this.posX + 22, this.posY, -8 + this.offsetY);
                        }
                     }
                  }
                  break;
               case 5:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX -= 25;
                     }
                     else {
                        this.posX += 25;
                     }
                     this.offsetY += 25;
                     this.phase = 1;
                     this.stepFrame = 6;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 42, this.posX + 11, 6, this.kickDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 42, 6, this.kickDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        if (this.flipped) {
                           Game.addVisualEffect((byte)7, this.posX - 23, this.posY, -8 + this.offsetY);
                        }
                        else {
                           Game.addVisualEffect((byte)7, this.posX + 23, this.posY, -8 + this.offsetY);
                        }
                     }
                  }
                  break;
               case 6:
                  if (--this.phase <= 0) {
                     this.animIndex = 1;
                     if (this.flipped) {
                        this.posX -= 10;
                     }
                     else {
                        this.posX += 10;
                     }
                     this.offsetY += 25;
                     this.phase = 1;
                     this.stepFrame = 7;
                  }
                  break;
               case 7:
                  if (--this.phase <= 0) {
                     // offsetY is forced to 0 whatever it started at. From a start of 0, the
                     // deltas -10, -25, -25, +10, +25, +25 already sum to 0.
                     this.offsetY = 0;
                     this.setState((byte)0);
                  }
                  break;
            }
            break;
            
         // Dash punch, running nine ticks over stepFrame 0 to 8. Unblocked, posX moves by 9 -
         // stepFrame each tick (9, 8 down to 1), 45 px in all, and each unblocked tick runs a 35
         // px hit test. A blocked tick neither moves nor tests, but stepFrame still advances, so
         // blocking shortens the distance and not the duration.
         case 0x0d:
            this.foundTarget = false;
            i = Game.enemies.length;
            while(--i >= 0) {
               // Only active enemies that cannot move, within 45, stop the dash. obstacles are not
               // checked here.
               if (Game.enemies[i].active && !Game.enemies[i].canMove() && GameUtils.canHitSprite(45, this, Game.enemies[i])) {
                  this.foundTarget = true;
                  break;
               }
            }
            if (!this.foundTarget) {
               if (this.flipped) {
                  this.posX -= 9 - this.stepFrame;
               }
               else {
                  this.posX += 9 - this.stepFrame;
               }
               if (this.flipped) {
                  this.hitLanded = this.hitEnemiesInRange(this.posX - 35, this.posX + 11, 6, this.punchDamage, !this.flipped);
               }
               else {
                  this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 35, 6, this.punchDamage, !this.flipped);
               }
               if (this.hitLanded) {
                  switch (this.type) {
                     case 0:
                        if (this.flipped) {
                           Game.addVisualEffect((byte)7, this.posX - 20, this.posY, -21);
                        }
                        else {
                           Game.addVisualEffect((byte)7, this.posX + 20, this.posY, -21);
                        }
                        break;
                     case 1:
                        if (this.flipped) {
                           Game.addVisualEffect((byte)7, this.posX - 21, this.posY, -25);
                        }
                        else {
                           Game.addVisualEffect((byte)7, this.posX + 21, this.posY, -25);
                        }
                        break;
                  }
               }
            }
            // Step 0 emits visual effect 8 or 9 by facing and falls through to the increment, and step 4
            // emits it again. Step 8 ends the dash after that tick's travel and hit test.
            switch (this.stepFrame) {
               case 0:
                  if (this.flipped) {
                     Game.addVisualEffect((byte)8, this.posX, this.posY, -6);
                  }
                  else {
                     Game.addVisualEffect((byte)9, this.posX, this.posY, -6);
                  }
                  this.animIndex = 9;
                  //$FALL-THROUGH$
               case 1:
               case 2:
               case 3:
               case 5:
               case 6:
               case 7:
               default:
                  ++this.stepFrame;
                  break;
               
               case 4:
                  if (this.flipped) {
                     Game.addVisualEffect((byte)8, this.posX, this.posY, -6);
                  }
                  else{
                     Game.addVisualEffect((byte)9, this.posX, this.posY, -6);
                  }
                  ++this.stepFrame;
                  break;

               case 8:
                  this.setState((byte)0);
                  break;
            }
            break;
            
         // Stagger. It drops any grab and resets attackCount, shows frame 29 for 3 ticks and frame
         // 0 for 2, then goes idle.
         case 0x0e:
            switch (this.stepFrame) {
               case 0:
                  this.grabbedEnemy = null;
                  this.animIndex = 29;
                  this.phase = 2;
                  this.stepFrame = 1;
                  this.attackCount = 0;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     this.animIndex = 0;
                     this.phase = 2;
                     this.stepFrame = 2;
                  }
                  break;
               case 2:
                  if (--this.phase <= 0) {
                     this.setState((byte)0);
                  }
                  break;
            }
            break;
            
         case 0x0f:
            switch (this.stepFrame) {
               case 0:
                  if (this.showingBonus) {
                     // showingBonus survives a knockdown while bonusCooldown is still counting
                     // down. Visual effect 12 is emitted either way.
                     if (this.bonusCooldown <= 0) {
                        this.showingBonus = false;
                     }
                     Game.addVisualEffect((byte)12, 1, this.posY, 183 - this.posY);
                  }
                  // Any held enemy is let go on the first knockdown tick; the enemy's own action
                  // is not changed here.
                  this.grabbedEnemy = null;
                  this.animIndex = 28;
                  // Knockback runs opposite to the facing: flipped true moves toward larger X.
                  // Total travel is 10 + 18 + 15 + 3 + 3 = 49 px.
                  if (this.flipped) {
                     this.posX += 10;
                  }
                  else {
                     this.posX -= 10;
                  }
                  // Over the knockdown offsetY goes -25, -10, 0, -3 and back to 0.
                  this.offsetY -= 25;
                  this.phase = 1;
                  this.stepFrame = 1;
                  this.attackCount = 0;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX += 18;
                     }
                     else {
                        this.posX -= 18;
                     }
                     // Integer arithmetic: 2 * -25 / 5 gives -10. From other values the result
                     // truncates toward zero; for example, -12 gives -4.
                     this.offsetY = 2 * this.offsetY / 5;
                     this.phase = 2;
                     this.stepFrame = 2;
                  }
                  break;
               case 2:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX += 15;
                     }
                     else {
                        this.posX -= 15;
                     }
                     this.offsetY = 0;
                     this.phase = 2;
                     this.stepFrame = 3;
                     // The landing effect uses 9 when flipped and 8 otherwise, the reverse of the
                     // pairing used by the dash, flurry and power dash. Here the slide runs
                     // opposite to the facing.
                     if (this.flipped) {
                        Game.addVisualEffect((byte)9, this.posX, this.posY, -6);
                     }
                     else {
                        Game.addVisualEffect((byte)8, this.posX, this.posY, -6);
                     }
                  }
                  break;
               case 3:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX += 3;
                     }
                     else {
                        this.posX -= 3;
                     }
                     this.offsetY -= 3;
                     this.phase = 2;
                     this.stepFrame = 4;
                  }
                  break;
               case 4:
                  if (--this.phase <= 0) {
                     // dead is read only after the landing, so a fatal hit still plays the full
                     // fall before 0x1a takes over. A survivor lies down for 30 ticks, then gets
                     // up through 0x10.
                     if (this.dead) {
                        this.setState((byte)0x1a);
                     }
                     else {
                        if (this.flipped) {
                           Game.addVisualEffect((byte)5, this.posX + 20, this.posY, -25);
                        }
                        else {
                           Game.addVisualEffect((byte)5, this.posX - 20, this.posY, -25);
                        }
                        if (this.flipped) {
                           this.posX += 3;
                        }
                        else {
                           this.posX -= 3;
                        }
                        this.offsetY = 0;
                        this.phase = 30;
                        this.stepFrame = 5;
                     }
                  }
                  break;
               case 5:
                  if (--this.phase <= 0) {
                     this.setState((byte)0x10);
                     // setState leaves invulnerable and invulnerableTicks alone, so setting them after the call
                     // gives 16 ticks in which isVulnerable returns false.
                     this.invulnerable = true;
                     this.invulnerableTicks = 16;
                  }
                  break;
            }
            break;
            
         // Getting up takes three ticks with no timer: frame 26, then frame 0, then idle.
         case 0x10:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 26;
                  this.stepFrame = 1;
                  break;
               case 1:
                  this.animIndex = 0;
                  this.stepFrame = 2;
                  break;
               case 2:
                  this.setState((byte)0);
                  break;
            }
            break;
            
         case 0x11:
         case 0x12:
            this.foundTarget = false;
            
            i = Game.enemies.length;
            while(--i >= 0) {
               // Unlike the dash, this enemy test has no canMove filter, so any active enemy
               // within 40 blocks the flurry.
               if (Game.enemies[i].active && GameUtils.canHitSprite(40, this, Game.enemies[i])) {
                  this.foundTarget = true;
                  break;
               }
            }
            
            // obstacles are scanned only when no enemy blocked, since either one is enough to stop
            // the advance.
            if (!this.foundTarget) {
               i = Game.obstacles.length;
               while(--i >= 0) {
                  if (GameUtils.canHitTarget(40, this, Game.obstacles[i])) {
                     this.foundTarget = true;
                     break;
                  }
               }
            }
            
            // Travel is 9 px on every unblocked tick, independent of the frame steps below.
            if (!this.foundTarget) {
               if (this.flipped) {
                  this.posX -= 9;
               }
               else {
                  this.posX += 9;
               }
            }
            
            // Frames cycle 6, 7, 8, 7 at 2 ticks each, and 0x11 repeats until another state is
            // set. Step 0 is used only on entry, so visual effect 8 or 9 is emitted once per flurry. -1
            // is the exit step.
            switch (this.stepFrame) {
               // Example for 0x12 entered from a running 0x11 at step 3 with phase 1. The next
               // tick shows frame 8 and leaves framesRemaining at 1. Two ticks later step 4 shows
               // frame 7, framesRemaining reaches 0 and stepFrame becomes -1. The tick after that
               // returns to idle.
               case -1:
                  this.setState((byte)0);
                  break;
                  
               case 0:
                  if (this.flipped) {
                     Game.addVisualEffect((byte)8, this.posX, this.posY, -6);
                  }
                  else {
                     Game.addVisualEffect((byte)9, this.posX, this.posY, -6);
                  }
                  //$FALL-THROUGH$
               case 1:
                  // Coming from step 0, phase is 0 here, so the first frame change happens on the
                  // entry tick itself.
                  if (--this.phase <= 0) {
                     this.animIndex = 6;
                     this.phase = 2;
                     this.stepFrame = 2;
                     // framesRemaining is set to 2 only by setState(0x12), so 0x12 ends after its
                     // second frame change; 0x11 never reads it.
                     if (this.action == 0x12 && --this.framesRemaining == 0) {
                        this.stepFrame = -1;
                     }
                  }
                  break;
                  
               case 2:
                  if (--this.phase <= 0) {
                     this.animIndex = 7;
                     this.phase = 2;
                     this.stepFrame = 3;
                     if (this.action == 0x12 && --this.framesRemaining == 0) {
                        this.stepFrame = -1;
                     }
                  }
                  break;
                  
               case 3:
                  if (--this.phase <= 0) {
                     this.animIndex = 8;
                     this.phase = 2;
                     this.stepFrame = 4;
                     if (this.action == 0x12 && --this.framesRemaining == 0) {
                        this.stepFrame = -1;
                     }
                  }
                  break;
                  
               case 4:
                  if (--this.phase <= 0) {
                     this.animIndex = 7;
                     this.phase = 2;
                     this.stepFrame = 1;
                     if (this.action == 0x12 && --this.framesRemaining == 0) {
                        this.stepFrame = -1;
                     }
                  }
                  break;
            }
            break;
            
         // Grab hold. Frame 21 is held for up to 40 ticks after the entry tick. A throw needs 0x19
         // to be requested while this runs; otherwise the hold ends, the grab is dropped and the
         // player idles. The enemy's own 0x18 action is not changed here.
         case 0x18:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 21;
                  this.stepFrame = 1;
                  this.phase = 40;
                  break;
               case 1:
                  // The decrement runs before the null test, so phase still drops on a tick when
                  // grabbedEnemy was cleared elsewhere. Either condition ends the hold.
                  if (--this.phase <= 0 || this.grabbedEnemy == null) {
                     this.grabbedEnemy = null;
                     this.setState((byte)0);
                  }
                  break;
            }
            break;
            
         case 0x19:
            switch (this.stepFrame) {
               case 0:
                  // grabbedEnemy is dereferenced without a check, so 0x19 must only be set while a
                  // grab is held. The thrown enemy starts at the player's position with offsetY
                  // -20 and takes throwDamage once.
                  this.currentTarget = this.grabbedEnemy;
                  this.grabbedEnemy.takeDamage(this.throwDamage);
                  this.grabbedEnemy.flipped = this.flipped;
                  this.grabbedEnemy.posX = this.posX;
                  this.grabbedEnemy.posY = this.posY;
                  this.grabbedEnemy.offsetY = -20;
                  this.grabbedEnemy.setAction((byte)0x0f);
                  this.fillStep();
                  this.animIndex = 22;
                  this.phase = 2;
                  this.stepFrame = 1;
                  break;
                  
               case 1:
                  if (--this.phase <= 0) {
                     this.animIndex = 23;
                     this.phase = 8;
                     this.stepFrame = 2;
                  }
                  break;
                  
               case 2:
                  // After 8 ticks on frame 23 the player lets go, shifts 11 px opposite the old
                  // facing and turns round, so the shift points along the new facing. Example:
                  // flipped true at posX 100 ends at 111 with flipped false.
                  if (--this.phase <= 0) {
                     this.grabbedEnemy = null;
                     if (this.flipped) {
                        this.posX += 11;
                     }
                     else {
                        this.posX -= 11;
                     }
                     this.animIndex = 0;
                     this.flipped = !this.flipped;
                     this.setState((byte)0);
                  }
                  break;
                  
               default:
                  break;
            }
            break;
            
         // Spin, which costs 1 hp when requested. Frames depend on type: 16 and 15 for type 0, 9
         // and 13 otherwise; frame 17 marks the hits behind. From entry to idle it takes 15 ticks:
         // one each for steps 0 and 1, two each for steps 2 to 7, then one for step 8, with hits
         // on ticks 2, 4, 6, 8, 10 and 12.
         case 0x15:
            switch (this.stepFrame) {
               case 0:
                  if (this.type == 0) {
                     this.animIndex = 16;
                  }
                  else {
                     this.animIndex = 9;
                  }
                  this.phase = 1;
                  this.stepFrame = 1;
                  break;
                  
               case 1:
                  if (--this.phase <= 0) {
                     if (this.type == 0) {
                        this.animIndex = 15;
                     }
                     else {
                        this.animIndex = 13;
                     }
                     this.phase = 2;
                     this.stepFrame = 2;
                     // Odd steps hit ahead with a 42 px reach; even steps hit behind with a 61 px
                     // reach. Each side is checked three times, with vertical range 12 rather than
                     // 6. The behind checks pass flipped unflipped, so enemies struck there end
                     // up facing the other way from enemies struck ahead. Example: with flipped
                     // true and posX 200, ahead covers 158 to 211 and behind covers 189 to 261.
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 42, this.posX + 11, 12, this.bounceDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 42, 12, this.bounceDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 26, this.posY, -36);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 26, this.posY, -36);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 35, this.posY, -34);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 35, this.posY, -34);
                              }
                              break;
                        }
                     }
                  }
                  break;
                  
               case 2:
                  if (--this.phase <= 0) {
                     this.animIndex = 17;
                     this.phase = 2;
                     this.stepFrame = 3;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 61, 12, this.bounceDamage, this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 61, this.posX + 11, 12, this.bounceDamage, this.flipped);
                     }
                     if (this.hitLanded) {
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX + 46, this.posY, -33);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX - 46, this.posY, -33);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -34);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -34);
                              }
                              break;
                        }
                     }
                  }
                  break;
                  
               case 3:
                  if (--this.phase <= 0) {
                     if (this.type == 0) {
                        this.animIndex = 15;
                     }
                     else {
                        this.animIndex = 13;
                     }
                     this.phase = 2;
                     this.stepFrame = 4;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 42, this.posX + 11, 12, this.bounceDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 42, 12, this.bounceDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 26, this.posY, -36);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 26, this.posY, -36);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 35, this.posY, -34);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 35, this.posY, -34);
                              }
                              break;
                        }
                     }
                  }
                  break;
                  
               case 4:
                  if (--this.phase <= 0) {
                     this.animIndex = 17;
                     this.phase = 2;
                     this.stepFrame = 5;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 61, 12, this.bounceDamage, this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 61, this.posX + 11, 12, this.bounceDamage, this.flipped);
                     }
                     if (this.hitLanded) {
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX + 46, this.posY, -33);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX - 46, this.posY, -33);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -34);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -34);
                              }
                              break;
                        }
                     }
                  }
                  break;
                  
               case 5:
                  if (--this.phase <= 0) {
                     if (this.type == 0) {
                        this.animIndex = 15;
                     }
                     else {
                        this.animIndex = 13;
                     }
                     this.phase = 2;
                     this.stepFrame = 6;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 42, this.posX + 11, 12, this.bounceDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 42, 12, this.bounceDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 26, this.posY, -36);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 26, this.posY, -36);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 35, this.posY, -34);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 35, this.posY, -34);
                              }
                              break;
                        }
                     }
                  }
                  break;
                  
               case 6:
                  if (--this.phase <= 0) {
                     this.animIndex = 17;
                     this.phase = 2;
                     this.stepFrame = 7;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 61, 12, this.bounceDamage, this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 61, this.posX + 11, 12, this.bounceDamage, this.flipped);
                     }
                     if (this.hitLanded) {
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX + 46, this.posY, -33);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX - 46, this.posY, -33);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -34);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -34);
                              }
                              break;
                        }
                     }
                  }
                  break;
                  
               case 7:
                  // Step 7 does not reload phase. Step 8 needs no timer and goes idle on the next
                  // tick.
                  if (--this.phase <= 0) {
                     if (this.type == 0) {
                        this.animIndex = 16;
                     }
                     else {
                        this.animIndex = 9;
                     }
                     this.stepFrame = 8;
                  }
                  break;
                  
               case 8:
                  this.setState((byte)0);
                  break;
                  
               default:
                  break;
            }
            break;
            
         // Slam, available above difficulty 2. Frame 27 holds for 3 ticks. Then come three rising
         // steps with hit tests using a 39 px reach and slamDamage, three falling steps, and a
         // 3-tick landing on frame 1.
         case 0x13:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 27;
                  this.stepFrame = 1;
                  this.phase = 2;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     this.animIndex = 20;
                     if (this.flipped) {
                        this.posX -= 18;
                     }
                     else {
                        this.posX += 18;
                     }
                     // Over the slam offsetY goes -8, -53, -66 and then back by 14, 32 and 20 to
                     // 0. The player moves 18 + 11 + 14 + 14 + 7 + 2 = 66 px, with hit checks at
                     // -8, -53 and -66.
                     this.offsetY -= 8;
                     this.phase = 1;
                     this.stepFrame = 2;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 39, this.posX + 11, 6, this.slamDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 39, 6, this.slamDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        if (this.flipped) {
                           // The effect height is -64 plus offsetY. From a start of 0, offsetY is
                           // -8 at this first hit, giving -72.
                           Game.addVisualEffect((byte)7, this.posX - 20, this.posY, -64 + this.offsetY);
                        }
                        else {
                           Game.addVisualEffect((byte)7, this.posX + 20, this.posY, -64 + this.offsetY);
                        }
                     }
                  }
                  break;
               case 2:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX -= 11;
                     }
                     else {
                        this.posX += 11;
                     }
                     this.offsetY -= 45;
                     this.phase = 2;
                     this.stepFrame = 3;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 39, this.posX + 11, 6, this.slamDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 39, 6, this.slamDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        if (this.flipped) {
                           // This visual effect takes the height on the Y argument instead of on the last
                           // one.
                           Game.addVisualEffect((byte)7, this.posX - 30, this.posY + this.offsetY, -64);
                        }
                        else {
                           Game.addVisualEffect((byte)7, this.posX + 30, this.posY + this.offsetY, -64);
                        }
                     }
                  }
                  break;
               case 3:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX -= 14;
                     }
                     else {
                        this.posX += 14;
                     }
                     this.offsetY -= 13;
                     this.phase = 2;
                     this.stepFrame = 4;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 39, this.posX + 11, 6, this.slamDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 39, 6, this.slamDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        if (this.flipped) {
                           // From a start of 0, offsetY is -66 at this third hit, so the effect
                           // sits at -117.
                           Game.addVisualEffect((byte)7, this.posX - 16, this.posY, -51 + this.offsetY);
                        }
                        else {
                           Game.addVisualEffect((byte)7, this.posX + 16, this.posY, -51 + this.offsetY);
                        }
                     }
                  }
                  break;
               case 4:
                  if (--this.phase <= 0) {
                     this.animIndex = 18;
                     if (this.flipped) {
                        this.posX -= 14;
                     }
                     else {
                        this.posX += 14;
                     }
                     this.offsetY += 14;
                     this.phase = 1;
                     this.stepFrame = 5;
                  }
                  break;
               case 5:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX -= 7;
                     }
                     else {
                        this.posX += 7;
                     }
                     this.offsetY += 32;
                     this.phase = 1;
                     this.stepFrame = 6;
                  }
                  break;
               case 6:
                  if (--this.phase <= 0) {
                     this.animIndex = 1;
                     if (this.flipped) {
                        this.posX -= 2;
                     }
                     else {
                        this.posX += 2;
                     }
                     this.offsetY += 20;
                     this.phase = 3;
                     this.stepFrame = 7;
                  }
                  break;
               case 7:
                  if (--this.phase <= 0) {
                     // The deltas -8, -45, -13, +14, +32, +20 sum to 0, and this reset keeps the
                     // landing at ground level whatever offsetY was on entry.
                     this.offsetY = 0;
                     this.setState((byte)0);
                  }
                  break;
               default:
                  break;
            }
            break;
            
         // 0x14 adds frames 9 and 14 before take-off, and its hits come at steps 2 to 4. Its
         // falling steps wait 1, 2 and 2 ticks where 0x13 waits 1, 1 and 3.
         case 0x14:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 9;
                  this.stepFrame = 1;
                  this.phase = 2;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     this.animIndex = 14;
                     this.stepFrame = 2;
                     this.phase = 1;
                  }
                  break;
               case 2:
                  if (--this.phase <= 0) {
                     this.animIndex = 20;
                     if (this.flipped) {
                        this.posX -= 18;
                     }
                     else {
                        this.posX += 18;
                     }
                     // 0x14 repeats the 0x13 slam after two extra wind-up frames; its travel and
                     // offsetY values match.
                     this.offsetY -= 8;
                     this.phase = 1;
                     this.stepFrame = 3;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 39, this.posX + 11, 6, this.slamDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 39, 6, this.slamDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        if (this.flipped) {
                           Game.addVisualEffect((byte)7, this.posX - 30, this.posY, -64 + this.offsetY);
                        }
                        else {
                           Game.addVisualEffect((byte)7, this.posX + 30, this.posY, -64 + this.offsetY);
                        }
                     }
                  }
                  break;
               case 3:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX -= 11;
                     }
                     else {
                        this.posX += 11;
                     }
                     this.offsetY -= 45;
                     this.phase = 2;
                     this.stepFrame = 4;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 39, this.posX + 11, 6, this.slamDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 39, 6, this.slamDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        if (this.flipped) {
                           // From a start of 0, offsetY is -53 here, so the effect sits at -72,
                           // the same height as this move's first hit (-64 + -8).
                           Game.addVisualEffect((byte)7, this.posX - 19, this.posY, -19 + this.offsetY);
                        }
                        else {
                           Game.addVisualEffect((byte)7, this.posX + 19, this.posY, -19 + this.offsetY);
                        }
                     }
                  }
                  break;
               case 4:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX -= 14;
                     }
                     else {
                        this.posX += 14;
                     }
                     this.offsetY -= 13;
                     this.phase = 2;
                     this.stepFrame = 5;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 39, this.posX + 11, 6, this.slamDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 39, 6, this.slamDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        if (this.flipped) {
                           Game.addVisualEffect((byte)7, this.posX - 20, this.posY, -48 + this.offsetY);
                        }
                        else {
                           Game.addVisualEffect((byte)7, this.posX + 20, this.posY, -48 + this.offsetY);
                        }
                     }
                  }
                  break;
               case 5:
                  if (--this.phase <= 0) {
                     this.animIndex = 18;
                     if (this.flipped) {
                        this.posX -= 14;
                     }
                     else {
                        this.posX += 14;
                     }
                     this.offsetY += 14;
                     this.phase = 1;
                     this.stepFrame = 6;
                  }
                  break;
               case 6:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        this.posX -= 7;
                     }
                     else {
                        this.posX += 7;
                     }
                     this.offsetY += 32;
                     this.phase = 2;
                     this.stepFrame = 7;
                  }
                  break;
               case 7:
                  if (--this.phase <= 0) {
                     this.animIndex = 1;
                     if (this.flipped) {
                        this.posX -= 2;
                     }
                     else {
                        this.posX += 2;
                     }
                     this.offsetY += 20;
                     this.phase = 2;
                     this.stepFrame = 8;
                  }
                  break;
               case 8:
                  if (--this.phase <= 0) {
                     this.offsetY = 0;
                     this.setState((byte)0);
                  }
                  break;
               default:
                  break;
            }
            break;
            
         // Power dash, costing 2 hp when requested. Frame 27 holds for 4 ticks. Four hit tests
         // follow, each with a 52 px reach and dashDamage, while the player moves 20, 15 and 6 px
         // forward and then 3 back, 38 px net.
         case 0x16:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 27;
                  this.phase = 4;
                  this.stepFrame = 1;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     if (this.flipped) {
                        Game.addVisualEffect((byte)8, this.posX, this.posY, -6);
                     }
                     else {
                        Game.addVisualEffect((byte)9, this.posX, this.posY, -6);
                     }
                     this.animIndex = 31;
                     if (this.flipped) {
                        this.posX -= 20;
                     }
                     else {
                        this.posX += 20;
                     }
                     this.phase = 1;
                     this.stepFrame = 2;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 52, this.posX + 11, 6, this.dashDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 52, 6, this.dashDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -25);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -25);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -22);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -22);
                              }
                              break;
                        }
                     }
                  }
                  break;
               case 2:
                  if (--this.phase <= 0) {
                     this.animIndex = 30;
                     if (this.flipped) {
                        this.posX -= 15;
                     }
                     else {
                        this.posX += 15;
                     }
                     this.phase = 2;
                     this.stepFrame = 3;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 52, this.posX + 11, 6, this.dashDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 52, 6, this.dashDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -25);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -25);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -22);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -22);
                              }
                              break;
                        }
                     }
                  }
                  break;
                  
               case 3:
                  if (--this.phase <= 0) {
                     this.animIndex = 31;
                     if (this.flipped) {
                        this.posX -= 6;
                     }
                     else {
                        this.posX += 6;
                     }
                     this.phase = 3;
                     this.stepFrame = 4;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 52, this.posX + 11, 6, this.dashDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 52, 6, this.dashDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -25);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -25);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -22);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -22);
                              }
                              break;
                        }
                     }
                  }
                  break;
                  
               case 4:
                  if (--this.phase <= 0) {
                     // The last step pulls 3 px back against the facing before its hit test. Frame
                     // 32 then holds for 5 ticks before idle.
                     this.animIndex = 32;
                     if (this.flipped) {
                        this.posX += 3;
                     }
                     else {
                        this.posX -= 3;
                     }
                     this.phase = 5;
                     this.stepFrame = 5;
                     if (this.flipped) {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 52, this.posX + 11, 6, this.dashDamage, !this.flipped);
                     }
                     else {
                        this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 52, 6, this.dashDamage, !this.flipped);
                     }
                     if (this.hitLanded) {
                        switch (this.type) {
                           case 0:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -25);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -25);
                              }
                              break;
                           case 1:
                              if (this.flipped) {
                                 Game.addVisualEffect((byte)7, this.posX - 37, this.posY, -22);
                              }
                              else {
                                 Game.addVisualEffect((byte)7, this.posX + 37, this.posY, -22);
                              }
                              break;
                        }
                     }
                  }
                  break;
                  
               case 5:
                  if (--this.phase <= 0) {
                     this.setState((byte)0);
                  }
                  break;
                  
               default:
                  break;
            }
            break;
            
         case 0x1a:
            switch (this.stepFrame) {
               // Death. The player is still for 10 ticks, then step 1 sets the flags below, 20
               // more ticks pass, and step 3 waits 10 ticks before a life is spent. dead clears at
               // step 1, but the action stays 0x1a, so isVulnerable keeps returning false.
               case 0:
                  this.phase = 10;
                  this.stepFrame = 1;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     this.currentTarget = null;
                     // Both references are dropped, so no enemy stays held or targeted across the
                     // respawn.
                     this.grabbedEnemy = null;
                     this.dead = false;
                     // skipRespawnShield is used up by one death and only skips the invulnerable
                     // window set here. 0x1b still sets invulnerable for 40 ticks.
                     if (this.skipRespawnShield) {
                        this.skipRespawnShield = false;
                     }
                     else {
                        this.invulnerable = true;
                        this.invulnerableTicks = 100;
                     }
                     this.phase = 20;
                     this.stepFrame = 2;
                  }
                  break;
               case 2:
                  if (--this.phase <= 0) {
                     this.phase = 10;
                     this.stepFrame = 3;
                  }
                  break;
               case 3:
                  // Pinning invulnerableTicks at 2 on every tick of this step keeps a set invulnerable flag from
                  // expiring through the countdown at the top of update.
                  this.invulnerableTicks = 2;
                  if (--this.phase <= 0) {
                     // With lives at 1 the player respawns through 0x1b and lives becomes 0. With
                     // lives at 0 it drops to -1, is put back to 0, Game.outOfLives is set and
                     // the action stays 0x1a at step 3, so this branch runs again on later ticks.
                     --this.lives;
                     if (0 <= this.lives) {
                        this.setState((byte)0x1b);
                     }
                     else {
                        this.lives = 0;
                        Game.outOfLives = true;
                     }
                  }
                  break;
               default:
                  break;
            }
            break;
            
         case 0x1b:
            switch (this.stepFrame) {
               case 0:
                  // Respawn restores hp to maxHp, the same ceiling heal() caps at.
                  this.hp = this.maxHp;
                  this.animIndex = 18;
                  // offsetY rises by 32 per tick from -208: -176, -144, -112, -80, -48, -16,
                  // then 16 on the seventh tick. That tick lands the hit and sets offsetY to 0;
                  // the next tick sees 0 and goes to 0x10.
                  this.offsetY = -208;
                  this.invulnerable = true;
                  this.invulnerableTicks = 40;
                  ++this.stepFrame;
                  break;
               // Each tick after entry adds 32 to offsetY until it reaches 0 or more. The landing
               // hit uses a fixed damage of 2, a 45 px reach and a 12 px band, and its result is
               // ignored.
               default:
                  if (this.offsetY != 0) {
                     this.offsetY += 32;
                     if (0 <= this.offsetY) {
                        if (this.flipped) {
                           this.hitEnemiesInRange(this.posX - 45, this.posX + 11, 12, 2, !this.flipped);
                        }
                        else {
                           this.hitEnemiesInRange(this.posX - 11, this.posX + 45, 12, 2, !this.flipped);
                        }
                        this.offsetY = 0;
                        this.animIndex = 26;
                     }
                  }
                  else {
                     this.setState((byte)0x10);
                  }
                  break;
            }
            break;
            
         // Bonus shot. Frame 24 holds for 3 ticks, the shot fires on the next step change, and
         // frame 21 holds for 6 ticks before idle.
         case 0x1d:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 24;
                  this.phase = 3;
                  this.stepFrame = 1;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     // bonusUsesLeft counts remaining uses. bonusActive clears when it reaches 0,
                     // but this use still goes ahead.
                     if (--this.bonusUsesLeft <= 0) {
                        this.bonusActive = false;
                     }
                     Game.addVisualEffect((byte)11, 1, this.posY, 183 - this.posY);
                     this.animIndex = 21;
                     this.phase = 6;
                     this.stepFrame = 2;
                     if (this.flipped) {
                        // The spawned visual effect has its fromPlayer flag set through the object
                        // addVisualEffect returns. Type 4 spawns when facing smaller X and type 3
                        // otherwise, 48 px ahead.
                        Game.addVisualEffect((byte)4, this.posX - 48, this.posY, -25).fromPlayer = true;
                     }
                     else {
                        Game.addVisualEffect((byte)3, this.posX + 48, this.posY, -25).fromPlayer = true;
                     }
                  }
                  break;
               case 2:
                  if (--this.phase <= 0) {
                     this.setState((byte)0);
                  }
                  break;
            }
            break;
            
         // The inner decrement runs only once the outer one has reached 0; it takes phase to -1
         // and ends the state. Frame 26 therefore lasts 8 ticks after the entry tick.
         case 0x1e:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 26;
                  this.phase = 8;
                  this.stepFrame = 1;
                  break;
               case 1:
                  if (--this.phase <= 0) {
                     if (--this.phase <= 0) {
                        this.setState((byte)0);
                     }
                  }
                  break;
               default:
                  break;
            }
            break;
            
         // Steps 0 to 3 have no timer. Frames 25 and 33 show on the first two ticks, hit tests run
         // on ticks 3 and 4 with frames 34 and 35, and 7 ticks of recovery follow. Frames 36 and
         // 37 then show, and the player idles. setState places no difficulty or hp condition on
         // this action.
         case 0x20:
            switch (this.stepFrame) {
               case 0:
                  this.animIndex = 25;
                  this.stepFrame = 1;
                  break;
               case 1:
                  this.animIndex = 33;
                  this.stepFrame = 2;
                  break;
               case 2:
                  this.animIndex = 34;
                  if (this.flipped) {
                     // Reach is 88 px ahead, checked on two consecutive ticks. Both types use the
                     // same visual effect spot.
                     this.hitLanded = this.hitEnemiesInRange(this.posX - 88, this.posX + 11, 6, this.recoilDamage, !this.flipped);
                  }
                  else {
                     this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 88, 6, this.recoilDamage, !this.flipped);
                  }
                  if (this.hitLanded) {
                     switch (this.type) {
                        case 0:
                           if (this.flipped) {
                              Game.addVisualEffect((byte)7, this.posX - 79, this.posY, -33);
                           }
                           else {
                              Game.addVisualEffect((byte)7, this.posX + 79, this.posY, -33);
                           }
                           break;
                        case 1:
                           if (this.flipped) {
                              Game.addVisualEffect((byte)7, this.posX - 79, this.posY, -33);
                           }
                           else {
                              Game.addVisualEffect((byte)7, this.posX + 79, this.posY, -33);
                           }
                           break;
                     }
                  }
                  this.stepFrame = 3;
                  break;
               case 3:
                  this.animIndex = 35;
                  if (this.flipped) {
                     this.hitLanded = this.hitEnemiesInRange(this.posX - 88, this.posX + 11, 6, this.recoilDamage, !this.flipped);
                  }
                  else {
                     this.hitLanded = this.hitEnemiesInRange(this.posX - 11, this.posX + 88, 6, this.recoilDamage, !this.flipped);
                  }
                  if (this.hitLanded) {
                     switch (this.type) {
                        case 0:
                           if (this.flipped) {
                              Game.addVisualEffect((byte)7, this.posX - 79, this.posY, -33);
                           }
                           else {
                              Game.addVisualEffect((byte)7, this.posX + 79, this.posY, -33);
                           }
                           break;
                        case 1:
                           if (this.flipped) {
                              Game.addVisualEffect((byte)7, this.posX - 79, this.posY, -33);
                           }
                           else {
                              Game.addVisualEffect((byte)7, this.posX + 79, this.posY, -33);
                           }
                           break;
                     }
                  }
                  this.phase = 7;
                  this.stepFrame = 4;
                  break;
               case 4:
                  if (--this.phase <= 0) {
                     this.animIndex = 36;
                     this.stepFrame = 5;
                  }
                  break;
               case 5:
                  this.animIndex = 37;
                  this.stepFrame = 6;
                  break;
               case 6:
                  this.setState((byte)0);
                  break;
               default:
                  break;
            }
            break;
           
         // These codes, and any unknown action, do nothing here. The action persists until
         // setState is called from outside, while the timers and pickup contact still run.
         case 0x1c:
         case 0x1f:
         case 0x21:
         case 0x22:
         case 0x23:
         case 0x24:
         case 0x25:
         default:
            break;
      }

      i = Game.pickups.length;
      while(--i >= 0) {
         // This runs after the action is processed, so it uses this tick's moved position. A
         // pickup that is not collected, within 20 px in X and 6 in Y, is switched to state 0x1a while
         // the player's offsetY is 0. Types 4 and 5 are left alone.
         if (!Game.pickups[i].collected && Math.abs(Game.pickups[i].posX - this.posX) <= 20 && this.offsetY == 0 && Math.abs(Game.pickups[i].posY - this.posY) <= 6) {
            // Types 4 and 5 are skipped even when touched. Every other type gets sequence 0x1a,
            // and this repeats on each tick of contact while collected stays false.
            switch (Game.pickups[i].type) {
               case 4:
               case 5:
                  break;
               default:
                  Game.setSequence(Game.pickups[i], (byte)0x1a);
                  break;
            }
         }
      }

   }
}
