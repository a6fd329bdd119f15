package unnamed;
import javax.microedition.lcdui.Image;

// 继承 GameEngine，负责图片资源的懒加载与释放：
//   - loadImages(int id)：按 id 懒加载对应图片资源；
//   - releaseImages()：将所有图片字段置空，配合 GC 清理内存。
public final class Game extends GameEngine {

    public static boolean running;

    private int scrollX;

    private int offset;

    public static Player player;

    public static Boss boss;

    private Backdrop backdrop;

    private int supportIndex;

    private int resetCount;

    /** 当前档位（1~6），决定 levelImage 加载哪一张。 */
    public static int difficulty;

    private int selectedIndex;

    private Image panelImage;

    private Image panelImageAlt;

    private Image menuImage;

    private Image menuImageAlt;

    private Image secondaryImage;

    private Image primaryImage;

    private static Image bigSprite;
    private static Image bigSpriteAlt;
    private static Image mediumSprite;
    private static Image mediumSpriteAlt;
    private static Image wideSpriteA;
    private static Image wideSpriteAAlt;
    private static Image wideSpriteB;
    private static Image wideSpriteBAlt;
    private static Image smallSprite;
    private static Image smallSpriteAlt;

    public static Image backgroundImage;
    public static Image hudImage;
    public static Image iconImage;
    public static Image levelImage;
    public static Image hudOverlayImage;
    public static Image bannerImage;

    private Image boardImage;
    private Image buttonImage;
    private Image buttonImageAlt;
    private Image arrowImage;
    private Image arrowImageAlt;
    private Image digitsLarge;
    private Image digitsSmall;
    private Image statusIcon;
    private Image animationStrip;

    private Image stageImageLayer;

    private Image stageImageDetail;

    private Image stageImageMark;

    private Image stageImageCloud;

    private Image stageImageBase;

    private Image enemyImage;
    private Image enemyPartImage;
    private Image enemyEffectImage;

    private Image stageImageItem;

    private Image barLeft;
    private Image barRight;
    private Image barMiddle;

    private Image cursorImage;

    private Image spareImage;

    private Image arrowHintImage;

    private Image logoImage;
    private Image splashImage;

    private Image[] dialogIcons;

    private Image helpImage;

    private Image playerStrip;

    private Image[] menuIcons;

    private Image flashImage;
    private Image shineImage;
    private Image shineImageAlt;
    private Image helpButton;
    private Image[] layerImages = new Image[5];
    private Image bufferImage;
    public static Image sharedImage;
    public static Image cancelIcon;
    public static Image[] frameImages = new Image[14];

    /**
     * 按 id 懒加载对应图片；id 决定加载哪一张资源。
     *
     * @param id 资源编号
     */
    private void loadImages(int id) {
        // Each case loads only fields that are still null. Repeating the same id is therefore
        // cheap and keeps the existing instances. After releaseImages, the same id decodes
        // everything again. Ids outside 0 to 34 do nothing.
        switch (id) {
            case 0:
                if (logoImage == null) { logoImage = GameUtils.loadImage(268435456);
                }
                break;

            case 1:
                if (splashImage == null) {
                    splashImage = GameUtils.loadImage(268435457); }
                break;

            case 2:
                if (hudImage == null) { hudImage = GameUtils.loadImage(16777239);
                }
                if (digitsLarge == null) { digitsLarge = GameUtils.loadImage(100663306);
                }
                if (digitsSmall == null) { digitsSmall = GameUtils.loadImage(100663304);
                }
                if (statusIcon == null) { statusIcon = GameUtils.loadImage(100663305);
                }
                if (iconImage == null) { iconImage = GameUtils.loadImage(100663303);
                }
                if (hudOverlayImage == null) { hudOverlayImage = GameUtils.loadImage(16777231);
                }
                if (helpButton == null) { helpButton = GameUtils.loadImage(402653193);
                }
                // Unlike every other entry, levelImage has no null check. Each call with id 2
                // decodes it again for the current difficulty. A difficulty outside 1 to 6 leaves
                // levelImage as it was, which is null after releaseImages.
                switch (difficulty) {
                    case 1: levelImage = GameUtils.loadImage(16777225); break;
                    case 2: levelImage = GameUtils.loadImage(16777226); break;
                    case 3: levelImage = GameUtils.loadImage(16777227); break;
                    case 4: levelImage = GameUtils.loadImage(16777228); break;
                    case 5: levelImage = GameUtils.loadImage(16777229); break;
                    case 6: levelImage = GameUtils.loadImage(16777230); break;
                }
                break;

            case 3:
                if (backgroundImage == null) { backgroundImage = GameUtils.loadImage(16777216);
                }
                if (barRight == null) { barRight = GameUtils.loadImage(16777237);
                }
                if (barLeft == null) { barLeft = GameUtils.loadImage(16777235);
                }
                if (barMiddle == null) { barMiddle = GameUtils.loadImage(16777236);
                }
                break;

            case 4:
                // Only the array reference is tested, not its slots. Once the array is assigned,
                // this case does not run again until releaseImages, even if a slot was left null.
                if (dialogIcons == null) {
                    dialogIcons = new Image[3];
                    dialogIcons[0] = GameUtils.loadImage(285212672);
                    dialogIcons[1] = GameUtils.loadImage(285212673);
                    dialogIcons[2] = GameUtils.loadImage(285212674);
                }
                break;

            case 5:
                if (menuIcons == null) {
                    menuIcons = new Image[3];
                    menuIcons[0] = GameUtils.loadImage(318767104);
                    menuIcons[1] = GameUtils.loadImage(318767105);
                }
                break;

            case 6:
                if (bannerImage == null) { bannerImage = GameUtils.loadImage(16777221);
                }
                break;

            case 7:
                // panelImage and panelImageAlt are loaded by separate ids, 7 and 8, and each
                // checks only its own field, so either can exist without the other. Loading both
                // reads and encodes bytes 0 and 1 twice. Cases 10/11 and 17/18 are split the same
                // way.
                if (panelImage == null) {
                    panelImage = PngEncoder.encodeImage(
                        213, 255, 25,
                        GameUtils.loadBytes(0),
                        GameUtils.loadBytes(1),
                        24, 0, 0, 0);
                }
                break;

            case 8:
                if (panelImageAlt == null) {
                    panelImageAlt = PngEncoder.encodeImage(
                        213, 255, 25,
                        GameUtils.loadBytes(0),
                        GameUtils.loadBytes(1),
                        24, 1, 0, 0);
                }
                break;

            case 9:
                if (secondaryImage == null) { secondaryImage = GameUtils.loadImage(67108865);
                }
                // cancelIcon is also loaded by case 12. The null check turns whichever case runs
                // second into a no-op, so both screens share one instance.
                if (cancelIcon == null) { cancelIcon = GameUtils.loadImage(402653195);
                }
                break;

            case 10:
                if (menuImage == null) {
                    menuImage = PngEncoder.encodeImage(
                        227, 243, 25,
                        GameUtils.loadBytes(33554432),
                        GameUtils.loadBytes(33554433),
                        24, 0, 0, 0);
                }
                break;

            case 11:
                if (menuImageAlt == null) {
                    menuImageAlt = PngEncoder.encodeImage(
                        227, 243, 25,
                        GameUtils.loadBytes(33554432),
                        GameUtils.loadBytes(33554433),
                        24, 1, 0, 0);
                }
                break;

            case 12:
                if (primaryImage == null) { primaryImage = GameUtils.loadImage(67108864);
                }
                if (cancelIcon == null) { cancelIcon = GameUtils.loadImage(402653195);
                }
                break;

            case 13:
                // Only mediumSprite is tested. mediumSpriteAlt is created in the same block, so it
                // is present whenever mediumSprite is. Both calls read the same two byte resources
                // and differ only in the seventh argument, 0 versus 1. Cases 14, 15, 16, 22 and 23
                // follow the same pattern.
                if (mediumSprite == null) {
                    mediumSprite = PngEncoder.encodeImage(
                        133, 185, 15,
                        GameUtils.loadBytes(352321536),
                        GameUtils.loadBytes(352321537),
                        14, 0, 0, 0);
                    mediumSpriteAlt = PngEncoder.encodeImage(
                        133, 185, 15,
                        GameUtils.loadBytes(352321536),
                        GameUtils.loadBytes(352321537),
                        14, 1, 0, 0);
                }
                break;

            case 14:
                if (smallSprite == null) {
                    smallSprite = PngEncoder.encodeImage(146, 95, 15,
                        GameUtils.loadBytes(150994944),
                        GameUtils.loadBytes(150994945), 14, 0, 0, 0);
                    smallSpriteAlt = PngEncoder.encodeImage(146, 95, 15,
                        GameUtils.loadBytes(150994944),
                        GameUtils.loadBytes(150994945), 14, 1, 0, 0);
                }
                break;

            case 15:
                if (wideSpriteA == null) {
                    wideSpriteA = PngEncoder.encodeImage(159, 147, 15,
                        GameUtils.loadBytes(369098752),
                        GameUtils.loadBytes(369098753), 14, 0, 0, 0);
                    wideSpriteAAlt = PngEncoder.encodeImage(159, 147, 15,
                        GameUtils.loadBytes(369098752),
                        GameUtils.loadBytes(369098753), 14, 1, 0, 0);
                }
                break;

            case 16:
                if (wideSpriteB == null) {
                    // This uses the same first byte resource as case 15 and differs only in the
                    // second one, so the two pairs come from partly shared data.
                    wideSpriteB = PngEncoder.encodeImage(159, 147, 15,
                        GameUtils.loadBytes(369098752),
                        GameUtils.loadBytes(369098754), 14, 0, 0, 0);
                    wideSpriteBAlt = PngEncoder.encodeImage(159, 147, 15,
                        GameUtils.loadBytes(369098752),
                        GameUtils.loadBytes(369098754), 14, 1, 0, 0);
                }
                break;

            case 17:
                if (bigSprite == null) {
                    bigSprite = PngEncoder.encodeImage(176, 209, 20,
                        GameUtils.loadBytes(134217728),
                        GameUtils.loadBytes(134217729), 19, 0, 0, 0);
                }
                break;

            case 18:
                if (bigSpriteAlt == null) {
                    bigSpriteAlt = PngEncoder.encodeImage(176, 209, 20,
                        GameUtils.loadBytes(134217728),
                        GameUtils.loadBytes(134217729), 19, 1, 0, 0);
                }
                break;

            case 19:
                if (helpImage == null) { helpImage = GameUtils.loadImage(301989888);
                }
                break;

            case 20:
                if (animationStrip == null) { animationStrip = GameUtils.loadImage(100663299);
                }
                break;

            case 21:
                if (boardImage == null) { boardImage = GameUtils.loadImage(100663300);
                }
                break;

            case 22:
                if (buttonImage == null) {
                    buttonImage = PngEncoder.encodeImage(
                        61, 25, 9,
                        GameUtils.loadBytes(100663297),
                        GameUtils.loadBytes(100663298),
                        8, 0, 0, 0);
                    buttonImageAlt = PngEncoder.encodeImage(
                        61, 25, 9,
                        GameUtils.loadBytes(100663297),
                        GameUtils.loadBytes(100663298),
                        8, 1, 0, 0);
                }
                break;

            case 23:
                if (arrowImage == null) {
                    arrowImage = PngEncoder.encodeImage(
                        15, 6, 9,
                        GameUtils.loadBytes(100663301),
                        GameUtils.loadBytes(100663302),
                        8, 0, 0, 0);
                    arrowImageAlt = PngEncoder.encodeImage(
                        15, 6, 9,
                        GameUtils.loadBytes(100663301),
                        GameUtils.loadBytes(100663302),
                        8, 1, 0, 0);
                }
                break;

            case 24:
                if (stageImageCloud == null) { stageImageCloud = GameUtils.loadImage(83886083);
                }
                break;

            case 25:
                if (stageImageBase == null) { stageImageBase = GameUtils.loadImage(83886080);
                }
                break;

            case 26:
                if (stageImageItem == null) { stageImageItem = GameUtils.loadImage(83886085);
                }
                break;

            case 27:
                if (stageImageLayer == null) { stageImageLayer = GameUtils.loadImage(83886081);
                }
                if (stageImageDetail == null) { stageImageDetail = GameUtils.loadImage(83886082);
                }
                if (stageImageMark == null) { stageImageMark = GameUtils.loadImage(83886084);
                }
                break;

            case 28:
                if (enemyImage == null) { enemyImage = GameUtils.loadImage(117440512);
                }
                break;

            case 29:
                if (enemyPartImage == null) { enemyPartImage = GameUtils.loadImage(117440513);
                }
                break;

            case 30:
                if (enemyEffectImage == null) { enemyEffectImage = GameUtils.loadImage(117440514);
                }
                break;

            case 31:
                if (playerStrip == null) { playerStrip = GameUtils.loadImage(16777224);
                }
                break;

            case 32:
                if (arrowHintImage == null) { arrowHintImage = GameUtils.loadImage(16777240);
                }
                break;

            case 33:
                if (cursorImage == null) { cursorImage = GameUtils.loadImage(100663296);
                }
                break;

            case 34:
                if (shineImage == null) { shineImage = GameUtils.loadImage(402653187);
                }
                if (shineImageAlt == null) { shineImageAlt = GameUtils.loadImage(402653188);
                }
                break;

            default:
                // 不识别的资源编号直接忽略。
                break;
        }
    }

    /**
     * 主动释放全部图片引用，让 GC 可以回收像素缓冲区。
     */
    private void releaseImages() {
        // Every field that loadImages checks for null is reset here, so the next loadImages call
        // for any id loads its images again.
        panelImage = null;
        panelImageAlt = null;
        menuImage = null;
        menuImageAlt = null;
        secondaryImage = null;
        primaryImage = null;
        // These sprite fields and the public image fields below are static. Clearing them here
        // clears them for every user of the class, not just this instance.
        bigSprite = null;
        bigSpriteAlt = null;
        mediumSprite = null;
        mediumSpriteAlt = null;
        wideSpriteA = null;
        wideSpriteAAlt = null;
        wideSpriteB = null;
        wideSpriteBAlt = null;
        smallSprite = null;
        smallSpriteAlt = null;
        backgroundImage = null;
        hudImage = null;
        iconImage = null;
        levelImage = null;
        hudOverlayImage = null;
        boardImage = null;
        buttonImage = null;
        buttonImageAlt = null;
        arrowImage = null;
        arrowImageAlt = null;
        digitsLarge = null;
        digitsSmall = null;
        statusIcon = null;
        animationStrip = null;
        stageImageLayer = null;
        stageImageDetail = null;
        stageImageMark = null;
        stageImageCloud = null;
        stageImageBase = null;
        enemyImage = null;
        enemyPartImage = null;
        enemyEffectImage = null;
        stageImageItem = null;
        barLeft = null;
        barRight = null;
        barMiddle = null;
        cursorImage = null;
        spareImage = null;
        arrowHintImage = null;
        logoImage = null;
        splashImage = null;
        // dialogIcons and menuIcons are dropped as whole arrays, so cases 4 and 5 build new arrays
        // the next time they run.
        dialogIcons = null;
        helpImage = null;
        playerStrip = null;
        menuIcons = null;
        bannerImage = null;

        // player and boss are static and may be null, hence the guards. Only the listed image
        // fields are dropped; the objects themselves stay in place.
        if (player != null) {
            player.td = null;
            player.sShadow = null;
        }

        if (boss != null) { boss.sprite = null; }

        if (backdrop != null) { backdrop.release(); }

        flashImage = null;
        cancelIcon = null;
        helpButton = null;
        bufferImage = null;
        sharedImage = null;
        // The arrays themselves stay at their fixed sizes of 5 and 14, and only their elements are
        // cleared. Slots can be refilled without reallocating. The backward loop order does not
        // change the result.
        for (int i = layerImages.length - 1; i >= 0; i--) {
            layerImages[i] = null;
        }
        for (int i = frameImages.length - 1; i >= 0; i--) {
            frameImages[i] = null;
        }
    }

    /**
     * Public entry points that let other classes trigger the inherited refresh() and
     * applyView(view).
     */
    public final void requestRefresh() { refresh(); }

    public final void requestApplyView() { applyView(view); }
}
