import javax.microedition.lcdui.Image;

/**
 * The loading step between two canvas states. GameCanvas calls advanceLoad once a frame while
 * currentState is 0; each call loads one item of the target state's list, so the progress bar
 * moves between frames. releaseStage drops what the state being left loaded; the frame background
 * and the soft key buttons stay, since every screen draws them.
 */
public final class ResourceLoader {

    public static Image tempImage;
    public static boolean redrawPending = false;

    private static final int LOAD_LOGO = 0;
    private static final int LOAD_FRAME = 1;
    private static final int LOAD_BUTTONS = 2;
    private static final int LOAD_PRESENTER = 3;
    private static final int LOAD_LAYOUT = 4;
    private static final int LOAD_PLAYER_ENTRY = 5;
    private static final int LOAD_GAME = 6;
    private static final int LOAD_LEVEL = 7;
    private static final int LOAD_RANKING = 8;
    private static final int LOAD_RANKING_IMAGES = 9;
    private static final int LOAD_HELP = 10;

    /**
     * The items of each target state, by state id.
     */
    private static final int[][] loadLists = {
        {},
        {LOAD_LOGO},
        {LOAD_FRAME, LOAD_BUTTONS},
        {LOAD_FRAME, LOAD_BUTTONS},
        {LOAD_FRAME, LOAD_BUTTONS, LOAD_PRESENTER},
        {LOAD_FRAME, LOAD_BUTTONS, LOAD_LAYOUT},
        {},
        {LOAD_FRAME, LOAD_BUTTONS, LOAD_GAME, LOAD_LEVEL},
        {LOAD_FRAME, LOAD_BUTTONS, LOAD_PLAYER_ENTRY},
        {LOAD_FRAME, LOAD_BUTTONS, LOAD_RANKING, LOAD_RANKING_IMAGES},
        {LOAD_FRAME, LOAD_BUTTONS, LOAD_HELP}
    };

    /**
     * Items of the current load already done; -1 means no load is under way.
     */
    private static int loadStep = -1;
    private static int loadTarget;

    /**
     * Loads the next item for target and returns true once all are in. On that call
     * redrawPending is set and GameCanvas.lastTickTime restarts, which times the splash.
     */
    static boolean advanceLoad(int target) {
        if(loadStep == -1) {
            loadStep = 0;
            loadTarget = target;
            redrawPending = false;
        }

        int[] items = loadLists[target];
        if(loadStep < items.length) {
            loadItem(items[loadStep]);
            loadStep++;
        }

        if(loadStep < items.length) {
            return false;
        }

        loadStep = -1;
        redrawPending = true;
        GameCanvas.lastTickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Percent of the current target's list loaded.
     */
    static int loadProgress() {
        if(loadStep <= 0 || loadLists[loadTarget].length == 0) {
            return 0;
        }
        return loadStep * 100 / loadLists[loadTarget].length;
    }

    private static void loadItem(int item) {
        switch(item) {
            case LOAD_LOGO:
                GameCanvas.splashLogoImage = GameCanvas.loadImage(GameAssets.splashLogoPath);
                break;
            case LOAD_FRAME:
                if(GameCanvas.frameBackground == null) {
                    GameCanvas.frameBackground = GameCanvas.loadImage(GameAssets.backgroundPath);
                }
                break;
            case LOAD_BUTTONS:
                if(GameCanvas.leftButtonImage == null) {
                    GameCanvas.leftButtonImage = GameCanvas.loadImage(GameAssets.bloqueYPath);
                }
                if(GameCanvas.rightButtonImage == null) {
                    GameCanvas.rightButtonImage = GameCanvas.loadImage(GameAssets.bloqueRPath);
                }
                break;
            case LOAD_PRESENTER:
                GameCanvas.presenterImage = GameCanvas.loadImage(GameAssets.presenterPath);
                break;
            case LOAD_LAYOUT:
                GameStateMachine.resetLayout();
                break;
            case LOAD_PLAYER_ENTRY:
                GameCanvas.playerEntryScreen = new PlayerEntryScreen(GameCanvas.teamSlots.length);
                PlayerEntryScreen.buttonImage = GameCanvas.loadImage(GameAssets.menuArrowsUpPath);
                PlayerEntryScreen.buttonMask = GameCanvas.loadImage(GameAssets.menuArrowsDownPath);
                break;
            case LOAD_GAME:
                // A game starts from the player screen; from the game itself the next level loads.
                if(GameCanvas.previousState == 8) {
                    GameCanvas.game = new GameStateMachine(GameCanvas.playerEntryScreen.getPlayers());
                    GameStateMachine.resetLayout();
                } else {
                    GameCanvas.game.loadImages();
                }
                break;
            case LOAD_LEVEL:
                GameCanvas.game.startLevel();
                break;
            case LOAD_RANKING:
                try {
                    GameCanvas.syncRanking(false);
                } catch(Exception error) {
                    GameCanvas.recoverRanking();
                }
                break;
            case LOAD_RANKING_IMAGES:
                GameCanvas.rankingIcon = GameCanvas.loadImage(GameAssets.box4Path);
                GameCanvas.selectorImage = GameCanvas.loadImage(GameAssets.trophyPath);
                GameCanvas.bannerImage = GameCanvas.loadImage(GameAssets.medalPath);
                GameCanvas.mainMenu.setMenuType(8);
                break;
            case LOAD_HELP:
                GameCanvas.leftArrowImage = GameCanvas.loadImage(GameAssets.menuArrowsLeftPath);
                GameCanvas.rightArrowImage = GameCanvas.loadImage(GameAssets.menuArrowsRightPath);
                GameCanvas.selectedMenuItem = 0;
                break;
        }
    }

    /**
     * Drops what the state being left (GameCanvas.previousState) loaded.
     */
    static void releaseStage() {
        switch(GameCanvas.previousState) {
            case 1:
                GameCanvas.splashLogoImage = null;
                break;
            case 4:
                GameCanvas.presenterImage = null;
                break;
            case 7:
                // Leaving the game for the menu ends it.
                GameCanvas.game.reset();
                GameCanvas.game = null;
                break;
            case 8:
                // The confirmed players stay for the game.
                GameCanvas.playerEntryScreen.release();
                break;
            case 9:
                GameCanvas.rankingEntries = null;
                GameCanvas.rankingIcon = null;
                GameCanvas.selectorImage = null;
                GameCanvas.bannerImage = null;
                break;
            case 10:
                GameCanvas.clearListMenu();
                GameCanvas.leftArrowImage = null;
                GameCanvas.rightArrowImage = null;
                break;
        }
        System.gc();
    }
}
