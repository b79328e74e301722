/**
 * Holds static resource paths, two six-entry name arrays and integer tables that describe sprite
 * animations in three levels. Region tables give rectangles as id, x, y, width and height. Frame
 * tables start with a one-value frame id row, then list parts that place a region id at an x, y
 * offset. Sequence tables start with a two-value header, then list steps of frame id, x, y and a
 * duration in milliseconds. In every table each entry's id equals its position, so an id and an
 * index pick the same entry. RoundScreen passes presenterSpritePath with presenterSequenceTable,
 * presenterFrameTable and regionTable to Animation, and it loads box3Path and the three circle
 * images for its answer marks.
 */
public final class GameAssets {
    // ---- Global image/resource paths ----
    public static String splashLogoPath = "/kitmaker.png";

    /**
     * Holds the same path as backgroundPath.
     */
    private static String fondoAltPath = "/fondo.png";

    public static String backgroundPath = "/fondo.png";

    public static String titlePath = "/title";

    public static String pausePath = "/pause.png";

    public static String bloqueYPath = "/bloquey.png";

    public static String bloqueRPath = "/bloquer.png";

    public static String titleBarPath = "/titleBar";

    /**
     * RoundScreen loads this image as its trackImage in onIntroKey.
     */
    public static String box3Path = "/box3.png";

    public static String box4Path = "/box4.png";

    public static String menuArrowsUpPath = "/menuArrows_up.png";

    public static String menuArrowsDownPath = "/menuArrows_down.png";

    public static String menuArrowsLeftPath = "/menuArrows_left.png";

    public static String menuArrowsRightPath = "/menuArrows_right.png";

    public static String tvPath = "/tv.png";

    public static String tribunaPath = "/tribuna.png";

    public static String clap1Path = "/clap1.png";

    public static String clap2Path = "/clap2.png";

    public static String finalBarPath = "/finalBar.png";

    public static String finalBarGoodCirclePath = "/finalBarGoodCircle.png";

    public static String finalFillGoodPath = "/finalFillGood.png";

    public static String panelArrowUpPath = "/panelArrow_up.png";

    public static String panelArrowDownPath = "/panelArrow_down.png";

    // ---- Answer/option feedback images ----
    public static String circleWrongPath = "/circleWrong.png";

    /**
     * RoundScreen stores this image in radioImages[1], the slot chosen after a right answer.
     */
    public static String circleRightPath = "/circleRigth.png";

    /**
     * RoundScreen stores this image in radioImages[0], the slot shown while no answer is marked.
     */
    public static String circleNeutralPath = "/circleNeutral.png";

    public static String rectWrongPath = "/rectWrong.png";

    public static String rectRightPath = "/rectRigth.png";

    public static String rectNeutralPath = "/rectNeutral.png";

    public static String rectMorePath = "/rectMore.png";

    public static String rectLessPath = "/rectLess.png";

    // ---- Joker/power-up images ----
    public static String joker50Path = "/joker50.png";

    public static String joker50BigPath = "/joker50Big.png";

    public static String jokerStarPath = "/jokerStar.png";

    public static String jokerStarBigPath = "/jokerStarBig.png";

    // ---- Presenter images ----
    public static String presenterPath = "/presentador.png";

    public static String presenterOnStagePath = "/presentadorEnPalco.png";

    /**
     * This is the image that RoundScreen hands to Animation together with regionTable,
     * presenterFrameTable and presenterSequenceTable.
     */
    public static String presenterSpritePath = "/SpritePresentador.png";

    // ---- Prize images ----
    public static String trophyPath = "/trofeo.png";

    public static String trophySpritePath = "/trofeoSprite.png";

    public static String medalPath = "/medalla.png";

    public static String medalSpritePath = "/medallaSprite.png";

    // ---- Topic category icons ----
    public static String cinemaPath = "/cine.png";

    public static String musicPath = "/music.png";

    public static String sportsPath = "/sports.png";

    public static String culturePath = "/culture.png";

    // ---- Person profile data ----
    public static String[] personNames = {"Lucia", "Kito", "Pame", "Maximo", "Daniel", "Alfred"};

    /**
     * Has six entries, the same count as personNames.
     */
    public static String[] personTypes = {"colegiala", "nerd", "linda", "lindo", "deportista", "cinefilo"};

    public static String palcoPath = "/palco.png";

    // ---- Sprite sheet region table (id, x, y, w, h) ----
    private static final int[] blankRegion = {0, 0, 0, 56, 101};

    /**
     * The first value is the region's id and matches its index in regionTable. For example, id 1
     * is a 24 by 11 rectangle whose corner is at x 60, y 0.
     */
    private static final int[] firstRegion = {1, 60, 0, 24, 11};

    private static final int[] secondRegion = {2, 60, 12, 24, 10};

    private static final int[] thirdRegion = {3, 60, 22, 23, 11};

    private static final int[] fourthRegion = {4, 60, 35, 26, 11};

    private static final int[] fifthRegion = {5, 61, 48, 25, 13};

    private static final int[] sixthRegion = {6, 60, 61, 30, 13};

    /**
     * At 32 by 25 this is the largest of the small regions. Presenter frames three and four use it
     * as their lowest part.
     */
    private static final int[] seventhRegion = {7, 58, 76, 32, 25};

    /**
     * Starts at y 101, just below blankRegion, which covers rows 0 to 100 because its height is
     * 101.
     */
    private static final int[] eighthRegion = {8, 34, 101, 31, 16};

    private static final int[] ninthRegion = {9, 0, 102, 14, 16};

    private static final int[] tenthRegion = {10, 16, 106, 15, 7};

    private static final int[] eleventhRegion = {11, 68, 106, 5, 9};

    private static final int[] twelfthRegion = {12, 78, 105, 5, 5};

    /**
     * Has thirteen entries, and index i holds the region with id i, from 0 to 12.
     */
    public static final int[][] regionTable = {blankRegion, firstRegion, secondRegion, thirdRegion, fourthRegion, fifthRegion, sixthRegion, seventhRegion, eighthRegion, ninthRegion, tenthRegion, eleventhRegion, twelfthRegion};

    // ---- Presenter frames: frame id, then parts (region id, x, y, 0) ----
    private static final int[][] presenterFrameZero = {{0}, {blankRegion[0], 0, 0, 0}, {fourthRegion[0], 18, 27, 0}, {firstRegion[0], 18, 36, 0}, {sixthRegion[0], 9, 51, 0}};

    /**
     * Parts take their ids from each region array's first element, so changing a region's id
     * carries over to every frame that uses it. This frame matches frame zero except for its last
     * part, which is eighthRegion at 10, 50 instead of sixthRegion at 9, 51.
     */
    private static final int[][] presenterFrameOne = {{1}, {blankRegion[0], 0, 0, 0}, {fourthRegion[0], 18, 27, 0}, {firstRegion[0], 18, 36, 0}, {eighthRegion[0], 10, 50, 0}};

    /**
     * Swaps frame one's fourthRegion at 18, 27 for fifthRegion at 19, 25.
     */
    private static final int[][] presenterFrameTwo = {{2}, {blankRegion[0], 0, 0, 0}, {fifthRegion[0], 19, 25, 0}, {firstRegion[0], 18, 36, 0}, {eighthRegion[0], 10, 50, 0}};

    /**
     * Frames three and four differ only in fourthRegion's y, 26 here and 25 there. Sequence one
     * alternates between them.
     */
    private static final int[][] presenterFrameThree = {{3}, {blankRegion[0], 0, 0, 0}, {fourthRegion[0], 18, 26, 0}, {firstRegion[0], 18, 36, 0}, {seventhRegion[0], 8, 49, 0}};

    private static final int[][] presenterFrameFour = {{4}, {blankRegion[0], 0, 0, 0}, {fourthRegion[0], 18, 25, 0}, {firstRegion[0], 18, 36, 0}, {seventhRegion[0], 8, 49, 0}};

    /**
     * Uses secondRegion at 18, 36 in place of the firstRegion part that frames zero to four use.
     */
    private static final int[][] presenterFrameFive = {{5}, {blankRegion[0], 0, 0, 0}, {fourthRegion[0], 18, 27, 0}, {secondRegion[0], 18, 36, 0}, {eighthRegion[0], 10, 50, 0}};

    /**
     * Frames six and seven move firstRegion to 17, 35 and end with ninthRegion at 15, 53.
     */
    private static final int[][] presenterFrameSix = {{6}, {blankRegion[0], 0, 0, 0}, {fourthRegion[0], 18, 27, 0}, {firstRegion[0], 17, 35, 0}, {ninthRegion[0], 15, 53, 0}};

    private static final int[][] presenterFrameSeven = {{7}, {blankRegion[0], 0, 0, 0}, {fifthRegion[0], 18, 25, 0}, {firstRegion[0], 17, 35, 0}, {ninthRegion[0], 15, 53, 0}};

    /**
     * Ends with thirdRegion and tenthRegion, which no other presenter frame uses.
     */
    private static final int[][] presenterFrameEight = {{8}, {blankRegion[0], 0, 0, 0}, {fourthRegion[0], 18, 27, 0}, {thirdRegion[0], 17, 34, 0}, {tenthRegion[0], 19, 53, 0}};

    /**
     * Index n holds the frame whose id row is {n}, for n from 0 to 8.
     */
    public static final int[][][] presenterFrameTable = {presenterFrameZero, presenterFrameOne, presenterFrameTwo, presenterFrameThree, presenterFrameFour, presenterFrameFive, presenterFrameSix, presenterFrameSeven, presenterFrameEight};

    // ---- Presenter animation sequences: header, then (frame id, x, y, duration ms) ----
    private static final int[][] presenterSequenceZero = {{0, 1}, {presenterFrameOne[0][0], 0, 0, 3000}, {presenterFrameTwo[0][0], 0, 0, 500}, {presenterFrameOne[0][0], 0, 0, 3000}, {presenterFrameZero[0][0], 0, 0, 1000}};

    /**
     * Step ids are read from each frame's [0][0], so they follow any renumbering. This sequence
     * lasts 1500 ms in all (200 + 100 × 4 + 300 + 400 + 200). RoundScreen selects it when the win
     * rate is exactly 100.
     */
    private static final int[][] presenterSequenceOne = {{1, 0}, {presenterFrameZero[0][0], 0, 0, 200}, {presenterFrameThree[0][0], 0, 0, 100}, {presenterFrameFour[0][0], 0, 0, 100}, {presenterFrameThree[0][0], 0, 0, 100}, {presenterFrameFour[0][0], 0, 0, 100}, {presenterFrameThree[0][0], 0, 0, 300}, {presenterFrameFive[0][0], 0, 0, 400}, {presenterFrameZero[0][0], 0, 0, 200}};

    /**
     * Lasts 1800 ms in all. RoundScreen selects it when the win rate is 60 or below.
     */
    private static final int[][] presenterSequenceTwo = {{2, 0}, {presenterFrameSix[0][0], 0, 0, 500}, {presenterFrameSeven[0][0], 0, 0, 300}, {presenterFrameEight[0][0], 0, 0, 1000}};

    /**
     * Lasts 2100 ms in all. RoundScreen selects it when the win rate is above 60 but not 100.
     */
    private static final int[][] presenterSequenceThree = {{3, 0}, {presenterFrameZero[0][0], 0, 0, 100}, {presenterFrameFive[0][0], 0, 0, 2000}};

    /**
     * Each header's first value matches the sequence's index here. Sequence zero, the one
     * RoundScreen switches to once advance() returns true, has the header {0, 1} and steps
     * totalling 7500 ms.
     */
    public static final int[][][] presenterSequenceTable = {presenterSequenceZero, presenterSequenceOne, presenterSequenceTwo, presenterSequenceThree};

    // ---- Sprite strip regions (id, x, y, w, h) ----
    private static final int[] presenterStripZero = {0, 0, 0, 36, 40};

    /**
     * All six strips sit at y 0 with height 40, forming one horizontal row. Each x is the previous
     * x plus the previous width, so 36 starts where strip zero's 36 pixels end.
     */
    private static final int[] presenterStripOne = {1, 36, 0, 36, 40};

    private static final int[] presenterStripTwo = {2, 72, 0, 39, 40};

    private static final int[] presenterStripThree = {3, 111, 0, 43, 40};

    /**
     * Strip three ends at 154, which is 111 + 43, so starting at 155 leaves a one-pixel column
     * before this strip. Strip five then starts at 196, which is 155 + 41.
     */
    private static final int[] presenterStripFour = {4, 155, 0, 41, 40};

    private static final int[] presenterStripFive = {5, 196, 0, 36, 40};

    /**
     * Six entries, and each id equals its index.
     */
    public static final int[][] presenterStripTable = {presenterStripZero, presenterStripOne, presenterStripTwo, presenterStripThree, presenterStripFour, presenterStripFive};

    // ---- Frames built from the strip regions ----
    private static final int[][] spriteZero = {{0}, {presenterStripZero[0], 0, 0, 0}};

    /**
     * Each strip frame has a single part, drawn at offset 0, 0 unless its row gives another.
     */
    private static final int[][] spriteOne = {{1}, {presenterStripOne[0], 0, 0, 0}};

    private static final int[][] spriteTwo = {{2}, {presenterStripTwo[0], 0, 0, 0}};

    /**
     * An x offset of -4 places this 43-pixel strip four pixels left of where the 36-pixel strips
     * sit.
     */
    private static final int[][] spriteThree = {{3}, {presenterStripThree[0], -4, 0, 0}};

    /**
     * Offset -3 for this 41-pixel strip.
     */
    private static final int[][] spriteFour = {{4}, {presenterStripFour[0], -3, 0, 0}};

    private static final int[][] spriteFive = {{5}, {presenterStripFive[0], 0, 0, 0}};

    public static final int[][][] spriteTable = {spriteZero, spriteOne, spriteTwo, spriteThree, spriteFour, spriteFive};

    /**
     * Six steps of 180 ms give 1080 ms per pass. The header matches presenterSequenceZero's {0,
     * 1}.
     */
    private static final int[][] spriteCues = {{0, 1}, {spriteZero[0][0], 0, 0, 180}, {spriteOne[0][0], 0, 0, 180}, {spriteTwo[0][0], 0, 0, 180}, {spriteThree[0][0], 0, 0, 180}, {spriteFour[0][0], 0, 0, 180}, {spriteFive[0][0], 0, 0, 180}};

    /**
     * Holds only one sequence, which is index 0.
     */
    public static final int[][][] spriteCueTable = {spriteCues};

    // ---- Icon regions (id, x, y, w, h) ----
    private static final int[] iconZero = {0, 0, 0, 23, 40};

    /**
     * Icon n starts at x = 23 × n, so iconSeven sits at 161. Every icon is 23 by 40 at y 0.
     */
    private static final int[] iconOne = {1, 23, 0, 23, 40};

    private static final int[] iconTwo = {2, 46, 0, 23, 40};

    private static final int[] iconThree = {3, 69, 0, 23, 40};

    private static final int[] iconFour = {4, 92, 0, 23, 40};

    private static final int[] iconFive = {5, 115, 0, 23, 40};

    private static final int[] iconSix = {6, 138, 0, 23, 40};

    private static final int[] iconSeven = {7, 161, 0, 23, 40};

    /**
     * Eight entries with ids 0 to 7.
     */
    public static final int[][] iconTable = {iconZero, iconOne, iconTwo, iconThree, iconFour, iconFive, iconSix, iconSeven};

    // ---- Frames built from the icon regions ----
    private static final int[][] badgeZero = {{0}, {iconZero[0], 0, 0, 0}};

    /**
     * Each badge frame is one icon region drawn at 0, 0.
     */
    private static final int[][] badgeOne = {{1}, {iconOne[0], 0, 0, 0}};

    private static final int[][] badgeTwo = {{2}, {iconTwo[0], 0, 0, 0}};

    private static final int[][] badgeThree = {{3}, {iconThree[0], 0, 0, 0}};

    private static final int[][] badgeFour = {{4}, {iconFour[0], 0, 0, 0}};

    private static final int[][] badgeFive = {{5}, {iconFive[0], 0, 0, 0}};

    private static final int[][] badgeSix = {{6}, {iconSix[0], 0, 0, 0}};

    private static final int[][] badgeSeven = {{7}, {iconSeven[0], 0, 0, 0}};

    /**
     * Index n holds the badge whose id is n.
     */
    public static final int[][][] badgeTable = {badgeZero, badgeOne, badgeTwo, badgeThree, badgeFour, badgeFive, badgeSix, badgeSeven};

    // ---- Icon animation sequence ----
    private static final int[][] badgeCues = {{0, 1}, {badgeZero[0][0], 0, 0, 150}, {badgeOne[0][0], 0, 0, 150}, {badgeTwo[0][0], 0, 0, 150}, {badgeThree[0][0], 0, 0, 150}, {badgeFour[0][0], 0, 0, 150}, {badgeFive[0][0], 0, 0, 150}, {badgeSix[0][0], 0, 0, 150}, {badgeSeven[0][0], 0, 0, 150}};

    /**
     * Holds a single sequence of eight 150 ms steps, 1200 ms per pass.
     */
    public static final int[][][] badgeCueTable = {badgeCues};
}
