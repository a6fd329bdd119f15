package unnamed;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ChaosGame extends GameEngine
{
	private MIDlet midlet2;
    private static byte state;
    public static Player player;
    public static Creature[] enemies;
    
    private int animX;
    private int[] buttonStates = new int[3];
    private Image fireImage;
    private Image sky;
    private Image bannerImage;
    /**
     * Set to 10 by every key press and read by the 0 < cursorIndex tests in state 12.
     */
    private int cursorIndex;
    private static boolean choiceHighlighted;
    private int cameraX;
   /**
    * Holds the menu cursor in states 3, 4, 5, 6, 13 and 16.
    */
   private int animTimer;
    private Image blinkOverlayA;
    private Image blinkOverlayB;
    
    public static boolean loadingLevel;
    private int tickCount;
   
    private static int bonus;
    private int bonusCount;
     private int barX;
    private int animTicks;
    private int bestScore;
    private int[] alertState = new int[2];
    private int offsetX;
    private StageScript input = new StageScript();
    private short phase;
   /**
    * Digits typed in state 13, trimmed to at most six.
    */
   private String inputBuffer = "";
   public static SlideBanner explosions;
   public static boolean enabled;
   /**
    * The state to return to from states 7 and 8.
    */
   private byte phase2;
   private Image backImage;
    public static int stage;
    public static boolean captured;
    public static PlayerState[] effects;
    public static PlayerState[] bullets;
    public static Boss hud;
     public static PlayerState[] enemies2;
     public static boolean gameOver2;
     public static int difficulty;
     public static Player boss;
     private Image frameImage;
     
   public static boolean firstRun;
  
     /**
      * Acts only in state 12 while gameOver2 is false. player must then be a Hero, or the cast
      * fails. On release, action 2 becomes 3 and action 17 becomes 18. Any other action returns
      * with no change.
      */
     public final void onKeyReleased() {
     	if (state == 12 && !gameOver2) {
     		byte b2;
	        switch (((Hero) player).action) {
	            case 2: {
	                b2 = 3;
	                break;
	            }
	            case 17: {
	                b2 = 18;
	                break;
	            }
	            default: {
	                return;
	            }
	        }
	        player.setState(b2);
    }
    }
    /**
     * The keyStates bits are tested in order and the first set bit wins, so holding several acts
     * as the earliest one listed. When none is set, n passes through unchanged. Codes 48 to 57 are
     * the MIDP keypad keys '0' to '9', 42 is '*' and 35 is '#'.
     */
    public final void onKeyPressed(int n) {
        // held direction and fire keys are mapped to their keypad codes
        if ((view.keyStates & 0x4) != 0x0) {
            n = 52;
        }
        else if ((view.keyStates & 0x20) != 0x0) {
            n = 54;
        }
        else if ((view.keyStates & 0x2) != 0x0) {
            n = 50;
        }
        else if ((view.keyStates & 0x40) != 0x0) {
            n = 56;
        }
        else if ((view.keyStates & 0x100) != 0x0) {
            n = 53;
        }
        switch (state) {
            case 12: {
                // After the game is over only key 53 does anything, and only in stages 0, 8, 13
                // and 14, where it dismisses the explosions banner.
                if (gameOver2) {
                    if (n == 53) {
                        switch (stage) {
                            case 14:
                            case 13:
                            case 8:
                            case 0: {
                                explosions.dismiss();
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                else {
                    switch (n) {
                        case 49: {
                            switch (((Hero) player).action) {
                                case 3:
                                case 2:
                                case 18:
                                case 17:
                                case 1:
                                case 0: {
                                    player.flipped = true;
                                    player.setState((byte)12);
                                    break;
                                }
                                case 24: {
                                    player.setState((byte)0);
                                    player.grabbedEnemy = null;
                                    break;
                                }
                            }
                            break;
                        }
                        case 55: {
                            switch (((Hero) player).action) {
                                case 3:
                                case 18:
                                case 17:
                                case 2:
                                case 1:
                                case 0: {
                                    player.setState((byte)21);
                                    break;
                                }
                                case 24: {
                                    player.grabbedEnemy = null;
                                    player.setState((byte)0);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 57: {
                            switch (((Hero) player).action) {
                                case 3:
                                case 18:
                                case 17:
                                case 2:
                                case 1:
                                case 0: {
                                    player.setState((byte)22);
                                    break;
                                }
                                case 24: {
                                    player.grabbedEnemy = null;
                                    player.setState((byte)0);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 51: {
                            switch (((Hero) player).action) {
                                case 3:
                                case 2:
                                case 18:
                                case 17:
                                case 1:
                                case 0: {
                                    player.flipped = false;
                                    player.setState((byte)12);
                                    break;
                                }
                                case 24: {
                                    player.setState((byte)0);
                                    player.grabbedEnemy = null;
                                    break;
                                }
                            }
                            break;
                        }
                        case 50: {
                            switch (((Hero) player).action) {
                                default: {
                                    break;
                                }
                                // Case 24 has no break. The grab is released and control falls
                                // through to set the direction and action 2, the same as for
                                // actions 0 to 3.
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 3:
                                case 2:
                                case 1:
                                case 0: {
                                    ((Hero) player).direction = 2;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 56: {
                            switch (((Hero) player).action) {
                                default: {
                                    break;
                                }
                                // Same fall-through from action 24 as for key 50.
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 3:
                                case 2:
                                case 1:
                                case 0: {
                                    ((Hero) player).direction = 3;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 52: {
                            // When flipped and cursorIndex is still positive, this key only turns
                            // action 2 or 3 into 17. For any other action the break skips the
                            // walking branch, so nothing happens.
                            if (player.flipped && 0 < cursorIndex) {
                                switch (((Hero) player).action) {
                                    case 3:
                                    case 2: {
                                        player.setState((byte)17);
                                        break;
                                    }
                                }
                                break;
                            }
                            // Action 2 is not in this list, unlike for keys 50 and 56, so this key
                            // does nothing while the hero is already in action 2.
                            switch (((Hero) player).action) {
                                default: {
                                    break;
                                }
                                // Same fall-through from action 24 as for key 50.
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 18:
                                case 3:
                                case 1:
                                case 0: {
                                    ((Hero) player).direction = 0;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 54: {
                            // Mirror of key 52 for flipped false.
                            if (!player.flipped && 0 < cursorIndex) {
                                switch (((Hero) player).action) {
                                    case 3:
                                    case 2: {
                                        player.setState((byte)17);
                                        break;
                                    }
                                }
                                break;
                            }
                            switch (((Hero) player).action) {
                                default: {
                                    break;
                                }
                                // Same fall-through from action 24 as for key 50.
                                case 24: {
                                    player.grabbedEnemy = null;
                                }
                                case 18:
                                case 3:
                                case 1:
                                case 0: {
                                    ((Hero) player).direction = 1;
                                    player.setState((byte)2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 48: {
                            // Acts only when the fill is complete. hud moves to state 12 unless it
                            // is already there. The fill resets only when the player is not
                            // defeated, so a defeated player keeps a full fill.
                            if (player.fillComplete) {
                                if (hud.state != 12) {
                                    hud.setState((byte)12);
                                }
                                if (!player.defeated) {
                                    player.fillComplete = false;
                                    player.fillProgress = 0;
                                }
                                break;
                            }
                            break;
                        }
                        case 53: {
                            switch (((Hero) player).action) {
                                default: {
                                    break;
                                }
                                case 24: {
                                    player.setState((byte)25);
                                    break;
                                }
                                case 18: {
                                    player.setState((byte)13);
                                    break;
                                }
                                case 1:
                                case 0: {
                                    // bonusActive is tested before showingBonus, so when both are
                                    // set action 29 wins.
                                    if (player.bonusActive) {
                                        player.setState((byte)29);
                                        break;
                                    }
                                    else if (player.showingBonus) {
                                        player.setState((byte)32);
                                        break;
                                    }
                                    else {
                                        // A positive attackCount together with a positive
                                        // cursorIndex gives action 4, 5 or 6 for counts 1, 2 and
                                        // 3. Any other count does nothing and also skips the
                                        // effect check below.
                                        if (0 < player.attackCount && 0 < cursorIndex) {
                                            switch (player.attackCount) {
                                                default: {
                                                    break;
                                                }
                                                case 1: {
                                                    player.setState((byte)4);
                                                    break;
                                                }
                                                case 2: {
                                                    player.setState((byte)5);
                                                    break;
                                                }
                                                case 3: {
                                                    player.setState((byte)6);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        // Every effect is checked, not only the first. Each one
                                        // that is not on the ground, is of type 4 or 5, has health
                                        // within 30 of the hero's posX and x within 6 of posY goes
                                        // to state 26, and the hero goes to action 30. The
                                        // animFrame test depends only on the hero, so with a
                                        // nonzero frame nothing can match.
                                        for (int i = effects.length; --i >= 0; ) {
                                            if (!effects[i].onGround && Math.abs(effects[i].health - ((Hero) player).posX) <= 30 && ((Hero) player).animFrame == 0 && Math.abs(effects[i].x - player.posY) <= 6) {
                                                switch (effects[i].type) {
                                                    case 4:
                                                    case 5: {
                                                        setActorState(effects[i], (byte)26);
                                                        player.setState((byte)30);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // Action 30 here means the loop took an effect. Otherwise
                                        // a plain action 4 starts and attackCount restarts at 0.
                                        if (((Hero) player).action != 30) {
                                            player.setState((byte)4);
                                            player.attackCount = 0;
                                            break;
                                        }
                                        break;
                                    }
                                }
                                case 3: {
                                    // In direction 2 with cursorIndex positive, hero type 0 gets
                                    // action 19 and any other type gets 20. This test comes before
                                    // the bonus tests.
                                    if (((Hero) player).direction == 2 && 0 < cursorIndex) {
                                        if (((Hero) player).type == 0) {
                                            player.setState((byte)19);
                                            break;
                                        }
                                        player.setState((byte)20);
                                        break;
                                    }
                                    else if (player.bonusActive) {
                                        player.setState((byte)29);
                                        break;
                                    }
                                    else if (player.showingBonus) {
                                        player.setState((byte)32);
                                        break;
                                    }
                                    else {
                                        for (int j = effects.length; --j >= 0; ) {
                                            if (!effects[j].onGround && Math.abs(effects[j].health - ((Hero) player).posX) <= 30 && ((Hero) player).animFrame == 0 && Math.abs(effects[j].x - player.posY) <= 6) {
                                                switch (effects[j].type) {
                                                    case 4:
                                                    case 5: {
                                                        setActorState(effects[j], (byte)26);
                                                        player.setState((byte)30);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (((Hero) player).action != 30) {
                                            player.setState((byte)4);
                                            player.attackCount = 0;
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        // Keys '#' and '*' open state 13 with its cursor on the first entry.
                        case 35:
                        case 42: {
                            animTimer = 0;
                            setState((byte)13);
                            break;
                        }
                    }
                }
                break;
            }
            case 14: {
                // Key 53 moves stages 2, 4, 6, 9 and 11 to the next stage and enters state 10.
                // Other stages ignore it. Stage 6 reads enemies[0], so enemies must hold at least
                // one creature there.
                if (n == 53) {
                    switch (stage) {
                        default: {
                            break;
                        }
                        case 2: {
                            stage = 3;
                            setState((byte)10);
                            break;
                        }
                        case 4: {
                            stage = 5;
                            setState((byte)10);
                            break;
                        }
                        case 6: {
                            enemies[0].stunned = false;
                            stage = 7;
                            setState((byte)10);
                            break;
                        }
                        case (short)9: {
                            stage = 10;
                            setState((byte)10);
                            break;
                        }
                        case (short)11: {
                            stage = 12;
                            setState((byte)10);
                            break;
                        }
                    }
                }
                break;
            }
            case 3: {
                switch (n) {
                    case 52:
                    case 54: {
                        // animTimer is the cursor of this two-entry choice: 0 becomes 1, and any
                        // other value becomes 0.
                        switch (animTimer) {
                            default: {
                                animTimer = 0;
                                break;
                            }
                            case 0: {
                                animTimer = 1;
                                break;
                            }
                        }
                        break;
                    }
                    case 53: {
                        // Stores the choice as a flag that is true for the first entry. frameImage
                        // is released before leaving.
                        choiceHighlighted = (animTimer == 0);
                        frameImage = null;
                        setState((byte)4);
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Six-entry menu with the cursor in animTimer from 0 to 5. Keys 52 and 54 wrap
                // around at both ends, e.g. 52 at 0 gives 5.
                switch (n) {
                    default: {
                        break;
                    }
                    case 53: {
                        switch (animTimer) {
                            default: {
                                break;
                            }
                            case 0: {
                                setState((byte)5);
                                break;
                            }
                            case 1: {
                                loadProgress();
                                break;
                            }
                            case 2: {
                                // Toggles the flag and starts or stops the panels to match it.
                                choiceHighlighted = !choiceHighlighted;
                                if (choiceHighlighted) {
                                    ChaosGame.updatePanels(0, 0);
                                    break;
                                }
                                ChaosGame.stopPanels();
                                break;
                            }
                            case 3: {
                                // Saves the current state so that key 53 in states 7 or 8 returns
                                // here.
                                phase2 = state;
                                setState((byte)7);
                                break;
                            }
                            case 4: {
                                setState((byte)15);
                                break;
                            }
                            case 5: {
                                quitGame();
                                break;
                            }
                        }
                        break;
                    }
                    case 52: {
                        if (0 < animTimer) {
                            --animTimer;
                            break;
                        }
                        animTimer = 5;
                        break;
                    }
                    case 54: {
                        if (animTimer < 5) {
                            ++animTimer;
                            break;
                        }
                        animTimer = 0;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (n) {
                    default: {
                        break;
                    }
                    case 53: {
                        // Entries 0 and 1 differ only in start values: bonusCount 80 with bonus 0,
                        // or bonusCount 100 with bonus 10. Both zero bestScore.
                        switch (animTimer) {
                            default: {
                                break;
                            }
                            case 0: {
                                bonusCount = 80;
                                bonus = 0;
                                bestScore = 0;
                                setState((byte)18);
                                break;
                            }
                            case 1: {
                                bonusCount = 100;
                                bonus = 10;
                                bestScore = 0;
                                setState((byte)18);
                                break;
                            }
                            case 2: {
                                // animTimer is zeroed after setState, so the cursor lands on the
                                // first entry whatever setState leaves there.
                                setState((byte)4);
                                animTimer = 0;
                                break;
                            }
                        }
                        break;
                    }
                    case 52: {
                        if (0 < animTimer) {
                            --animTimer;
                            break;
                        }
                        animTimer = 2;
                        break;
                    }
                    case 54: {
                        if (animTimer < 2) {
                            ++animTimer;
                            break;
                        }
                        animTimer = 0;
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (n) {
                    case 53: {
                        bestScore = ((animTimer == 0) ? 0 : 1);
                        // loadingLevel is set by state 16 after it picks a stage. In that case the
                        // flag is cleared and the stage kept; otherwise play starts from stage 1.
                        if (loadingLevel) {
                            loadingLevel = false;
                        }
                        else {
                            stage = 1;
                        }
                        backImage = null;
                        fireImage = null;
                        setState((byte)10);
                        break;
                    }
                    case 52:
                    case 54: {
                        switch (animTimer) {
                            default: {
                                animTimer = 0;
                                break;
                            }
                            case 0: {
                                animTimer = 1;
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 7: {
                switch (n) {
                    default: {
                        break;
                    }
                    case 56: {
                        setState((byte)8);
                        break;
                    }
                    case 53: {
                        // Releases the three images before returning to the state saved in phase2.
                        blinkOverlayA = (blinkOverlayB = (sky = null));
                        setState(phase2);
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (n) {
                    default: {
                        break;
                    }
                    case 50: {
                        setState((byte)7);
                        break;
                    }
                    case 53: {
                        blinkOverlayA = (blinkOverlayB = (sky = null));
                        setState(phase2);
                        break;
                    }
                }
                break;
            }
            case 15: {
                if (n == 53) {
                    setState((byte)4);
                    break;
                }
                break;
            }
            case 16: {
                switch (n) {
                    case 53: {
                        bannerImage = null;
                        if (animTimer == 0) {
                            // Only difficulty 4 and 6 pick a stage here, 7 and 12. Any other value
                            // keeps the current stage. loadingLevel must be set before entering
                            // state 6, so that its confirm keeps this stage.
                            switch (ChaosGame.difficulty) {
                                case 4: {
                                    stage = 7;
                                    break;
                                }
                                case 6: {
                                    stage = 12;
                                    break;
                                }
                            }
                            loadingLevel = true;
                            resetAndRelease();
                            setState((byte)6);
                        }
                        else {
                            setState((byte)4);
                        }
                        break;
                    }
                    case 52:
                    case 54: {
                        switch (animTimer) {
                            default: {
                                animTimer = 0;
                                break;
                            }
                            case 0: {
                                animTimer = 1;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 17: {
                if (n == 53) {
                    setState((byte)15);
                    break;
                }
                break;
            }
            case 18: {
                if (n == 53) {
                    stage = 0;
                    setState((byte)10);
                    break;
                }
                break;
            }
            case 13: {
                switch (n) {
                    default: {
                        break;
                    }
                    case 53: {
                        // Any confirm clears the alert raised by an entered code.
                        alertState[0] = 0;
                        switch (animTimer) {
                            case 0: {
                                setState((byte)12);
                                break;
                            }
                            case 2: {
                                // Unlike state 4, turning the flag on here does not start the
                                // panels. Only turning it off stops them.
                                choiceHighlighted = !choiceHighlighted;
                                if (!choiceHighlighted) {
                                    ChaosGame.stopPanels();
                                }
                                break;
                            }
                            case 1: {
                                setState((byte)4);
                                break;
                            }
                            case 3: {
                                // phase2 becomes 13, so leaving state 7 or 8 comes back to this
                                // menu.
                                phase2 = state;
                                setState((byte)7);
                                break;
                            }
                            case 4: {
                                quitGame();
                                break;
                            }
                        }
                        break;
                    }
                    case 52: {
                        if (0 < animTimer) {
                            --animTimer;
                        }
                        else {
                            animTimer = 4;
                        }
                        break;
                    }
                    case 54: {
                        if (animTimer < 4) {
                            ++animTimer;
                        }
                        else {
                            animTimer = 0;
                        }
                        break;
                    }
                }
                // In state 13 this second switch runs after the cursor switch above, so keys 52
                // and 54 both move the cursor and append '4' or '6' to the buffer. Key 53 appends
                // nothing, so a matched code can never contain the digit 5.
                switch (n) {
                    case 48: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("0"));
                        break;
                    }
                    case 49: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("1"));
                        break;
                    }
                    case 50: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("2"));
                        break;
                    }
                    case 51: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("3"));
                        break;
                    }
                    case 52: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("4"));
                        break;
                    }
                    case 54: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("6"));
                        break;
                    }
                    case 55: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("7"));
                        break;
                    }
                    case 56: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("8"));
                        break;
                    }
                    case 57: {
                        inputBuffer = String.valueOf(new StringBuffer().append(inputBuffer).append("9"));
                        break;
                    }
                }
                // only the last six digits typed count towards a code
                if (6 < inputBuffer.length()) {
                    // Keeps the last six characters, e.g. "1234567" becomes "234567".
                    inputBuffer = inputBuffer.substring(inputBuffer.length() - 6);
                }
                // The buffer is cleared only on a match, so digits typed during earlier visits to
                // state 13 still count towards the next code. Each match breaks out, so only the
                // first matching entry takes effect.
                if (inputBuffer.equals(Formulas.codeStrings[0])) {
                    inputBuffer = "";
                    input.finished = true;
                    setState((byte)12);
                    break;
                }
                if (inputBuffer.equals(Formulas.codeStrings[1])) {
                    player.completeFill();
                    inputBuffer = "";
                    // Entries 1 to 3 stay in state 13 and raise the alert with a count of 40. The
                    // next confirm with key 53 sets alertState[0] back to 0.
                    alertState[0] = 1;
                    alertState[1] = 40;
                    break;
                }
                if (inputBuffer.equals(Formulas.codeStrings[2])) {
                    player.enraged = true;
                    inputBuffer = "";
                    alertState[0] = 1;
                    alertState[1] = 40;
                    break;
                }
                if (inputBuffer.equals(Formulas.codeStrings[3])) {
                    player.setEasyStrengths();
                    inputBuffer = "";
                    alertState[0] = 1;
                    alertState[1] = 40;
                    break;
                }
                break;
            }
        }
        // Every key press, in every state, ends by setting cursorIndex to 10. The 0 < cursorIndex
        // tests in state 12 run before this line, so they see the value left after the previous
        // press, not this one.
        cursorIndex = 10;
    }
    static {
      ChaosGame.enemies2 = new PlayerState[0];
       ChaosGame.bullets = new PlayerState[0];
       ChaosGame.effects = new PlayerState[0];
        ChaosGame.firstRun = true;
        ChaosGame.explosions = new SlideBanner();
    }
 	
 	 /**
 	  * Returns this same instance; no new object is built.
 	  */
 	 public final ChaosGame createWorld() {
         return this;
     }
}
