/*
 * Runs the whole MIDP front end on one canvas. The run method loops on its own thread: each pass
 * reads input, advances a numbered state, then repaints and waits so frames are at least 90 ms
 * apart, while paint draws whatever the current state needs. Calling changeState sends every
 * transition through state 0, where ResourceLoader loads the target state's resources before
 * currentState switches to it. Key callbacks turn raw key codes into bit flags in shared static
 * masks, and pollKeys and getPressedKeysSnapshot read those masks back once per frame. Settings
 * and a ten-entry score table are kept in two RMS record stores, and public static drawing helpers
 * are available outside the class.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Every field is static, so the run thread and the platform's key and paint callbacks all work on
 * the same values. Only the heldKeys updates in keyPressed and consumePressedKeys are guarded, by
 * the shared class lock.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * The splash state waits this long before leaving. Settings and ranking are loaded once, at
     * half of it, which is 500 ms with the value 1000.
     */
    private static int splashDurationMs = 1000;
    public static int colorGreen = 61713;
    public static int colorRed = 16453905;
    /**
     * Set once by the constructor to 240 by 320. The fixed coordinates in paint and in the helpers
     * assume this size.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Created by the team-count menu with 1 to 4 empty slots just before the switch to state 8.
     */
    public static Player2[] teamSlots;
    public static PlayerEntryScreen playerEntryScreen;
    public static GameStateMachine game;
    public static int previousState;
    /**
     * The value 0 means loading. While it holds, run and paint act on pendingState, which becomes
     * current once ResourceLoader reports that the load has finished.
     */
    public static int currentState;
    private static int pendingState;

    /**
     * Time at which the last frame's sleep ended. It stays 0 until the first frame, so that frame
     * does not wait.
     */
    private long lastFrameTime = 0;

    public static Menu mainMenu = new Menu();
    /**
     * Shared timestamp. The splash timing, the popup font flicker and drawColorCycleBorder all
     * read it, and the last two reset it, so each can shift the timing of the others.
     */
    public static long lastTickTime;
    /**
     * Widths of the last soft-key labels drawn. They are measured again only when the label string
     * changes, so text is not measured every frame.
     */
    private static int labelWidthLeft;
    private static int labelWidthRight;
    private static String lastLeftLabel = "";
    private static String lastRightLabel = "";
    /**
     * No popup is open while popupType is -1. Otherwise it is 0, 1 or 2 as set in showPopup, and
     * popupHeight, popupLineCount and popupText describe the box; hidePopup puts all four back.
     */
    private static int popupType = -1;
    private static int popupHeight = -1;
    private static int popupLineCount = -1;
    private static String popupText = null;
    public static ScrollingTextBox listMenu;
    public static boolean soundEnabled;

    public static SoundManager soundManager;
    static boolean pendingSound = false;
    private static boolean hintsEnabled;

    /**
     * Maps languageIndex to a language id from 0 to 5, which getLanguageCode and the banner and
     * title loaders switch on. languageIndex must be a valid index into it before any of them
     * runs.
     */
    public static int[] languageOrder;
    private static int languageIndex;
    public static TextResource textBundle;
    public static TextRenderer font = new TextRenderer(0, 240);

    /**
     * Set by scheduleReload. The loading state applies it once, loading font reloadParam on its
     * next frame.
     */
    private static boolean reloadPending = false;
    private static int reloadParam = 0;

    public static Image splashLogoImage;
    public static Image presenterImage;
    public static Image menuBackground;
    public static Image rankingIcon;
    public static Image frameBackground;
    public static Image leftButtonImage;
    public static Image rightButtonImage;
    private static Image splashImage;
    public static Image presenterOnStageImage;
    public static Image selectorImage;
    public static Image bannerImage;
    public static Image leftArrowImage;
    public static Image rightArrowImage;

    public static Animation presenter;

    /**
     * Holds the ten ranking entries only while a ranking operation or the ranking screen needs
     * them; insertRankingEntry leaves it null.
     */
    public static Player2[] rankingEntries;
    protected static int selectedMenuItem = 0;
    protected static String[] menuItems;

    /**
     * Ring colours for drawColorCycleBorder. Entries equal to -1 are skipped.
     */
    private static int[] colorCycleA = new int[]{16711926, 10223871, 5505279};
    private static int[] colorCycleB = new int[]{13670552, 8549749, 4933190};
    private static int colorCycleIndex = 0;
    /**
     * Swings between -3 and 3 through updateShakeOffset, with shakeForward giving the direction.
     */
    public static int shakeOffset = 0;
    private static boolean shakeForward = true;
    /**
     * A value of -1 means the cursor box height and the triangle in cursorPoints must be computed
     * on the next draw. resetCursorWidth sets it back after the text or placement changes.
     */
    private static int cursorWidth = -1;
    private static int[][] cursorPoints = new int[3][2];
    /**
     * Placement flags for the cursor helpers. They are tested with bitwise AND, so they can be
     * combined.
     */
    private static int FLAG_TOP = 1;
    public static int FLAG_BOTTOM = 2;
    public static int FLAG_LEFT = 4;
    public static int FLAG_RIGHT = 8;
    public static int FLAG_FIRE = 16;

    private static Image bgTileA;
    private static Image bgFrameA;
    private static Image bgFrameB;
    private static long bgAnimStartTime;
    private static long bgStartTime;

    /**
     * Flags of keys pressed since the last consume. mapKeyCodeToFlag supplies the bits, and
     * consumePressedKeys returns and clears them.
     */
    private static int heldKeys = 0;
    /**
     * Starts at zero and is only ever ANDed, so it stays zero. ANDing heldKeys with it in
     * consumePressedKeys therefore clears every bit.
     */
    private static int releasedMask = 0;
    /**
     * The mask that getPressedKeysSnapshot returns every frame, so a key keeps acting while it is
     * held. keyPressed sets it to heldKeys, and updateKeyState clears it or restores it.
     */
    private static int pendingKeys = 0;
    /**
     * The previous pendingKeys, saved when a new key arrives while a direction key is held, so
     * that updateKeyState can go back to it.
     */
    private static int heldKeysSnapshot = 0;
    /**
     * The last pollKeys result and its time, used to drop a repeat of the same mask within 800 ms.
     */
    private static int lastPollKeys = 0;
    private static long lastPollTime = 0L;
    /**
     * When the current pendingKeys began, or when it was last confirmed as still pressed.
     */
    private static long lastKeyTime = 0L;
    /**
     * True until the splash state has loaded settings and ranking once.
     */
    private static boolean firstRun;

    private static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * Full-screen mode is requested, but the size is not read back from the canvas; the fixed
     * values are used instead.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
    }

    public static int randomRange(int min, int max) {
        return RandomUtil.randomInRange(min, max);
    }

    /**
     * Starts run on its own thread. Paint and key events still arrive on the platform's thread.
     */
    final void startThread() {
        new Thread(this).start();
    }

    /**
     * Returns the two-letter code of the active language, used to build paths such as
     * /EN_main.txt. An id outside 0 to 5 gives the empty string, and languageIndex -1 would throw,
     * which is why run sets it to 0 before the first call.
     */
    public static String getLanguageCode() {
        String code = "";
        switch(languageOrder[languageIndex]) {
            case 0:
                code = code + "EN";
                break;
            case 1:
                code = code + "DE";
                break;
            case 2:
                code = code + "ES";
                break;
            case 3:
                code = code + "FR";
                break;
            case 4:
                code = code + "IT";
                break;
            case 5:
                code = code + "PT";
                break;
        }

        return code;
    }

    /**
     * Loads the popup tile image on first use and caches it. If loading fails it stays null and
     * later calls try again; meanwhile showPopup opens no popup.
     */
    public static Image getSplashImage() {
        if(splashImage == null) {
            try {
                splashImage = Image.createImage(GameAssets.tvPath);
            } catch (IOException pathError) {
                pathError.printStackTrace();
            }
        }
        return splashImage;
    }

    /**
     * Drops the cached image so it can be collected. The next getSplashImage call loads it again.
     */
    public static void clearSplashImage() {
        splashImage = null;
    }

    /**
     * Adds the key's flag to heldKeys under the class lock. It then decides whether the new mask
     * replaces pendingKeys for good or only until the key is released.
     */
    protected final void keyPressed(int keyCode) {
        synchronized (GameCanvas.class) { heldKeys |= mapKeyCodeToFlag(keyCode, true); }
                // The masks 0x408, 0x1002, 0x820 and 0x2080 each pair a raw key code (3, 1, 4, 2)
                // with a digit key (4, 2, 6, 8). If one of them is held and pendingKeys is set,
                // the old pendingKeys is saved in heldKeysSnapshot; otherwise nothing is saved.
                if (pendingKeys == 0 || ((heldKeys & 0x408) <= 0 && (heldKeys & 0x1002) <= 0 && (heldKeys & 0x820) <= 0 && (heldKeys & 0x2080) <= 0)) {
                    heldKeysSnapshot = 0;
                } else {
                    heldKeysSnapshot = pendingKeys;
                }

                pendingKeys = heldKeys;
                // The hold timer restarts only for a fresh key, not for a key pressed on top of a
                // held direction.
                if (heldKeysSnapshot == 0) {
                    lastKeyTime = System.currentTimeMillis();
                }
    }

    /**
     * The release flag goes to updateKeyState, which either clears pendingKeys or restores the
     * mask saved by keyPressed.
     */
    protected final void keyReleased(int keyCode) {
        releasedMask &= mapKeyCodeToFlag(keyCode, true);
        updateKeyState(mapKeyCodeToFlag(keyCode, true));
    }

    /**
     * Owns the main loop. It sets up the splash state and the language defaults, then on each pass
     * runs one state's step, updates sound, repaints and sleeps. When state 6 ends the loop, it
     * saves the settings and destroys the MIDlet.
     */
    public final void run() {
        boolean running = true;
        // The splash is requested through changeState, so the loop starts in the loading state
        // with state 1 pending.
        changeState(1, false);
        // -1 marks that no language has been chosen yet. The splash state replaces it before any
        // text is loaded, unless stored settings supply a value first.
        languageIndex = -1;
        firstRun = true;
        languageOrder = new int[1];
        languageOrder[0] = 0;
        soundManager = new SoundManager();

        while(running) {
            switch(currentState) {
                // Loading: ResourceLoader advances one step per frame for the pending state, and
                // that state becomes current only once it returns true.
                case 0: {
                    boolean loaded = ResourceLoader.advanceLoad(pendingState);
                    if(reloadPending) {
                        reloadPending = false;
                        TextRenderer.loadFont(reloadParam);
                    }

                    // When ResourceLoader asks for it, the pending state's own setup runs, such as
                    // building the page texts for state 10.
                    if(ResourceLoader.redrawPending) {
                        initState(pendingState);
                    }

                    if(loaded) {
                        currentState = pendingState;
                    }
                    break;
                }

                case 1:
                    // On the first pass after half the splash time, settings and ranking are read.
                    // A ranking that cannot be read is replaced by the default table, which is
                    // then written back.
                    if(firstRun && System.currentTimeMillis() - lastTickTime >= splashDurationMs >> 1) {
                        persistSettings(false);
                        try{
                          syncRanking(false);
                        }catch(Exception error){
                          recoverRanking();
                        }
                        firstRun = false;
                    }

                    if(System.currentTimeMillis() - lastTickTime >= splashDurationMs) {
                        // The language menu is offered only when more than one language is listed.
                        // Otherwise languageIndex falls back to 0 if it is still unset, and the
                        // sound question (state 3) follows.
                        if(languageIndex == -1 && languageOrder.length > 1) {
                            languageIndex = 0;
                            String textPath = "/" + getLanguageCode() + "_main.txt";
                            textBundle = new TextResource(textPath);
                            changeState(2, true);
                        } else {
                            if(languageIndex == -1) {
                                languageIndex = 0;
                            }
                            String textPath = "/" + getLanguageCode() + "_main.txt";
                            textBundle = new TextResource(textPath);
                            changeState(3, true);
                        }
                    }
                    break;

                case 2: {
                    // changeState resets menuType to -1, so the first frame of this state only
                    // builds menu type 0. Input is handled from the next frame on.
                    if(mainMenu.menuType == -1) {
                        mainMenu.setMenuType(0);
                    } else {
                        int keys;
                        // 0x1002 and 0x2080 move the selection with argument 0 or 1. 0xc010 (raw
                        // codes 5 or 6, or the digit 5) confirms the highlighted language.
                        if(((keys = pollKeys()) & 0x1002) > 0) {
                            mainMenu.moveSelection(0);
                        } else if((keys & 0x2080) > 0) {
                            mainMenu.moveSelection(1);
                        } else if((keys & 0xc010) > 0) {
                            loadLanguage();
                            changeState(3, true);
                            // The title bar image is reloaded for the new language only if one was
                            // already loaded.
                            if(menuBackground != null) {
                                menuBackground = loadTitleImage();
                            }
                        }
                    }
                    break;
                }

                case 3: {
                    int keys;
                    // Flag 0x8000 (raw code 6) turns sound on and tells state 4 to start playing.
                    // Flag 0x10000 (raw code 7) goes on with sound off.
                    if(((keys = pollKeys()) & 0x8000) > 0) {
                        soundEnabled = true;
                        changeState(4, true);
                        pendingSound = true;
                    } else if((keys & 0x10000) > 0) {
                        soundEnabled = false;
                        changeState(4, true);
                    }
                    break;
                }

                case 4: {
                    int keys = pollKeys();
                    // Sound starts once, on the first frame of this state after sound was switched
                    // on.
                    if(pendingSound) {
                        soundManager.play((byte)0, false);
                        pendingSound = false;
                    }

                    // 0x4010 is raw code 5 or the digit 5.
                    if((keys & 0x4010) > 0) {
                        changeState(5, true);
                    }
                    break;
                }

                case 5: {
                    if(mainMenu.menuType == -1) {
                        mainMenu.setMenuType(1);
                    } else {
                        soundManager.play((byte)0, true);
                        int keys;
                        if(((keys = pollKeys()) & 0x1002) > 0) {
                            mainMenu.moveSelection(0);
                        } else if((keys & 0x2080) > 0) {
                            mainMenu.moveSelection(1);
                        } else if((keys & 0xc010) > 0) {
                            // Confirm acts on the current menu type: the language list (0), the
                            // top menu (1), submenu 3 and the team-count menu (6). Types 2, 4 and
                            // 5 do nothing here.
                            switch(mainMenu.menuType) {
                                case 0:
                                    loadLanguage();
                                    mainMenu.setMenuType(1);
                                    if(menuBackground != null) {
                                        menuBackground = loadTitleImage();
                                    }
                                    break;
                                case 1:
                                    // In the top menu an open popup takes the confirm first. Popup
                                    // 0 leads to state 6, which ends run, and popup 2 opens the
                                    // website; with no popup open, the highlighted item id
                                    // decides.
                                    switch(popupType) {
                                        case 0:
                                            changeState(6, true);
                                            break;
                                        case 2:
                                            openWebsite();
                                            hidePopup();
                                            break;
                                        default:
                                            switch(mainMenu.itemIds[mainMenu.selectedIndex]) {
                                                case 17:
                                                    mainMenu.setMenuType(6);
                                                    break;
                                                case 18:
                                                    // Item 18 toggles sound, either stopping all
                                                    // playback or starting it again, and refreshLabels
                                                    // lets the menu update its item texts.
                                                    if(soundEnabled) {
                                                        soundEnabled = false;
                                                        SoundManager.stopAll();
                                                    } else {
                                                        soundEnabled = true;
                                                        soundManager.play((byte)0, true);
                                                    }

                                                    mainMenu.refreshLabels();
                                                    break;
                                                case 19:
                                                    mainMenu.setMenuType(0);
                                                    break;
                                                case 20:
                                                    mainMenu.setMenuType(3);
                                                    break;
                                                case 21:
                                                    showPopup(0);
                                                    break;
                                                case 33:
                                                    showPopup(2);
                                                    break;
                                            }
                                    }
                                case 2:
                                default:
                                    break;
                                case 3:
                                    // In submenu 3, item 30 opens the ranking list (state 9), item
                                    // 31 opens the text pages (state 10) and item 32 opens popup
                                    // 1.
                                    switch(mainMenu.itemIds[mainMenu.selectedIndex]) {
                                        case 30:
                                            changeState(9, true);
                                            break;
                                        case 31:
                                            changeState(10, true);
                                            break;
                                        case 32:
                                            showPopup(1);
                                            break;
                                    }
                                    break;
                                case 6:
                                    switch(mainMenu.itemIds[mainMenu.selectedIndex]) {
                                        // Items 40 to 43 create 1 to 4 slots for the player entry
                                        // screen.
                                        case 40:
                                            teamSlots = new Player2[1];
                                            changeState(8, true);
                                            break;
                                        case 41:
                                            teamSlots = new Player2[2];
                                            changeState(8, true);
                                            break;
                                        case 42:
                                            teamSlots = new Player2[3];
                                            changeState(8, true);
                                            break;
                                        case 43:
                                            teamSlots = new Player2[4];
                                            changeState(8, true);
                                            break;
                                    }
                            }
                        } else if((keys & 0x10000) > 0) {
                            // Back key (0x10000): an open popup is closed first, and popup 1 also
                            // returns to submenu 3. With no popup open, submenus go back to the
                            // top menu, and the top menu opens popup 0.
                            switch(popupType) {
                                case 0:
                                    hidePopup();
                                    break;
                                case 1:
                                    mainMenu.setMenuType(3);
                                    hidePopup();
                                    break;
                                case 2:
                                    hidePopup();
                                    break;
                                default:
                                    switch(mainMenu.menuType) {
                                        case 0:
                                        case 3:
                                        case 6:
                                            mainMenu.setMenuType(1);
                                            break;
                                        case 1:
                                            showPopup(0);
                                            break;
                                        case 2:
                                        case 4:
                                        case 5:
                                    }
                            }
                        }
                    }
                    break;
                }

                case 6:
                    // Leaving the loop saves the settings and notifies the MIDlet that it is
                    // destroyed.
                    running = false;
                    break;

                case 7:
                    // The game reads the held-key mask, so a key it handles keeps acting every
                    // frame while it is down.
                    game.handleKey(getPressedKeysSnapshot());
                    break;

                case 8:
                    // The player entry screen receives one-shot presses from pollKeys.
                    playerEntryScreen.handleKey(pollKeys());
                    break;

                case 9: {
                    int keys;
                    // The page keys call pageSelection. A mask that contains a confirm flag is
                    // ignored even if it also holds back; back alone returns to the main menu.
                    if (((keys = pollKeys()) & 0x1002) > 0) {
                        mainMenu.pageSelection(0);
                        break;
                    }
                    if ((keys & 0x2080) > 0) {
                        mainMenu.pageSelection(1);
                        break;
                    }
                    if((keys & 0xc010) <= 0 && (keys & 0x10000) > 0) {
                        changeState(5, true);
                    }
                    break;
                }

                case 10: {
                    // The text box is built on the first frame of this state and shows the body of
                    // the current page. Input is handled from the next frame on.
                    if(listMenu == null) {
                        listMenu = new ScrollingTextBox(font,
                                15, 65,
                                screenWidth - 30, 225, 1,
                                false, false);
                        listMenu.append(menuItems[selectedMenuItem], false);
                        listMenu.enableFill(0);
                        TextRenderer.loadFont(0);
                    } else {
                        int keys;
                        // Uses the held mask, so scrolling repeats while a key is down.
                        if(((keys = getPressedKeysSnapshot()) & 0x1002) > 0) {
                            listMenu.scroll(1);
                        } else if((keys & 0x2080) > 0) {
                            listMenu.scroll(0);
                        } else if((keys & 0x408) > 0) {
                            // A page turn resets the held mask through updateKeyState first, so
                            // one press turns one page. The index wraps: from page 0 the previous
                            // page is the last one, index 2 of 3.
                            updateKeyState(keys);
                            --selectedMenuItem;
                            if(selectedMenuItem < 0) {
                                selectedMenuItem = menuItems.length - 1;
                            }
                            listMenu.clear();
                            listMenu.append(menuItems[selectedMenuItem], false);
                        } else if((keys & 0x820) > 0) {
                            updateKeyState(keys);
                            ++selectedMenuItem;
                            if(selectedMenuItem >= menuItems.length) {
                                selectedMenuItem = 0;
                            }
                            listMenu.clear();
                            listMenu.append(menuItems[selectedMenuItem], false);
                        } else if((keys & 0x10000) > 0) {
                            changeState(5, true);
                        }
                    }
                    break;
                }
            }

            // Every frame, whatever the state, sound upkeep runs and the screen is repainted.
            // serviceRepaints blocks until the pending paint is done, so painting never overlaps
            // the next step.
            SoundManager.refreshPlayback();
            this.repaint();

            this.serviceRepaints();

            // keep at least 90 ms between frames
            try {
                long now = System.currentTimeMillis();
                // Sleeps for the rest of the 90 ms. If 30 ms have passed since lastFrameTime, it
                // sleeps 60 ms. The next frame is timed from the end of the sleep.
                if(lastFrameTime > 0L && now < lastFrameTime + 90L) {
                    Thread.sleep(90L - (now - lastFrameTime));
                }

                lastFrameTime = System.currentTimeMillis();
            } catch (Exception threadError) {
                threadError.printStackTrace();
            }
        }
        // Reached only after state 6 has stopped the loop.
        persistSettings(true);
        SEQMS_MIDlet.SEQMS_Midlet.notifyDestroyed();
    }

    /**
     * Draws the screen for currentState. During loading, a progress screen is drawn only when the
     * target is 2, 5, 7, 8 or 9; for other targets nothing is drawn.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        switch(currentState) {
            case 0:
                    int showProgress;
                    switch(pendingState) {
                        case 1:
                        case 3:
                        case 4:
                        case 10:
                            showProgress = 0;
                            break;
                        case 2:
                        case 5:
                        case 7:
                            showProgress = 1;
                            break;
                         case 8:
                            showProgress = 1;
                            break;
                         case 9:
                            showProgress = 1;
                            break;
                        default:
                            showProgress = 0;
                            break;
                    }

                    // Needs frameBackground to be loaded; before that, the loading frame draws
                    // nothing. The presenter image is used if loaded; otherwise the language
                    // banner is loaded once into ResourceLoader.tempImage.
                    if(showProgress != 0) {
                        TextRenderer.loadFont(0);
                        if(frameBackground != null) {
                            drawImageAt(graphics, frameBackground, 0, 0, 0);
                            if(presenterImage != null) {
                                drawImageCenteredInScreen(graphics, presenterImage, 0, 0, screenWidth, screenHeight);
                            } else {
                                if(ResourceLoader.tempImage == null) {
                                    try {
                                        ResourceLoader.tempImage = loadBannerImage();
                                    } catch (Exception loadError) {
                                        ;
                                    }
                                }

                                drawImageCenteredInScreen(graphics, ResourceLoader.tempImage, 0, 0, screenWidth, screenHeight);
                            }

                            font.drawLine(graphics, textBundle.getLine(10), screenWidth >> 1, 260, 1);
                            graphics.setColor(0);
                            graphics.fillRoundRect(18, 278, 204, 19, 7, 7);
                            graphics.setColor(11141321);
                            graphics.setColor(12487672);
                            graphics.fillRoundRect(20, 280, 200, 15, 7, 7);
                            graphics.setColor(11141321);
                            // The bar is 200 px wide at 100 percent, so a progress of 45 gives 45
                            // * 200 / 100 = 90 px. The highlight strip is 4 px shorter and starts
                            // 2 px in.
                            graphics.fillRoundRect(20, 280, ResourceLoader.loadProgress() * 200 / 100, 15, 5, 5);
                            graphics.setColor(16633343);
                            graphics.fillRoundRect(22, 282, ResourceLoader.loadProgress() * 200 / 100 - 4, 2, 2, 2);
                        }
                    }

            case 6:
            default:
                break;

            case 1:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // A filled background with the logo centred on it.
                drawImageCenteredInScreen(graphics, splashLogoImage, 0, 0, screenWidth, screenHeight);
                break;
            case 2:
                if(mainMenu.menuType != -1) {
                    drawImageAt(graphics, frameBackground, 0, 0, 0);
                    mainMenu.paintMenu(graphics, 80, 0);
                }
                break;
            case 3:
                drawImageAt(graphics, frameBackground, 0, 0, 0);
                font.drawWrappedText(graphics, textBundle.getLine(13), screenWidth >> 1, screenHeight >> 1, 1, screenWidth, 0);
                drawBottomLabels(graphics, textBundle.getLine(11), textBundle.getLine(12));
                break;
            case 4:
                drawImageAt(graphics, frameBackground, 0, 0, 0);
                drawImageCenteredInScreen(graphics, presenterImage, 0, 0, screenWidth, screenHeight);
                // Two text lines joined by a space, placed two line heights above the bottom of
                // the screen.
                font.drawTimedWrapped(graphics, textBundle.getLine(14) + " " + textBundle.getLine(20),
                            screenWidth >> 1, screenHeight - (TextRenderer.currentFont().getLineHeight() << 1), 1, screenWidth - 10, 0);
                break;
            case 5:
                    if (mainMenu.menuType != -1) {
                        drawImageAt(graphics, frameBackground, 0, 0, 0);
                        drawImageCenteredX(graphics, menuBackground, 0, 5, screenWidth);
                        // With no popup open, the menu and the presenter are drawn. menuStyle is 1
                        // only for the team-count menu (type 6).
                        if (popupType == -1) {
                            int menuStyle = 0;
                            switch (mainMenu.menuType) {
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                            case 5:
                            default:
                                menuStyle = 0;
                                break;
                            case 3:
                                menuStyle = 0;
                                break;
                            case 6:
                                menuStyle = 1;
                            }

                            mainMenu.paintMenu(graphics, 80, menuStyle);
                            drawImageAt(graphics, presenterOnStageImage, screenWidth - presenterOnStageImage.getWidth(),
                                    170, 0);
                        } else {
                            // The popup is a grid of 6 columns of splashImage tiles,
                            // popupLineCount rows high, centred on the screen. For example, 20 px
                            // tiles and 5 rows give a height of 5*20+4+12 = 116 and a top of
                            // 160-58 = 102.
                            int columns = 6;
                            if (popupText != null) {
                                int centerY = screenHeight >> 1;

                                int rows = popupLineCount;
                                int gridHeight;
                                int gridTop = centerY - ((gridHeight = rows
                                        * splashImage.getHeight() + (rows - 1) + 12) >> 1);
                                drawImageGrid(graphics, splashImage, gridTop, columns, popupLineCount);
                                // after 3 s the text flickers between fonts, after 5 s it settles again
                                if (System.currentTimeMillis() - lastTickTime > 3000L) {
                                    if (System.currentTimeMillis() - lastTickTime > 5000L) {
                                        TextRenderer.loadFont(0);
                                        lastTickTime = System.currentTimeMillis();
                                    } else {
                                        if (RandomUtil.randomInRange(0, 9) > 5) {
                                            TextRenderer.loadFont(2);
                                        } else {
                                            TextRenderer.loadFont(1);
                                        }
                                    }
                                }

                                // The text is wrapped to the tile width less 10 px and centred
                                // vertically using popupHeight from showPopup. The grid outline is
                                // drawn after the text, on top of it.
                                font.drawWrappedText(graphics, popupText, screenWidth >> 1,
                                        (screenHeight >> 1) - (popupHeight >> 1)
                                                - (TextRenderer.currentFontHeight() >> 2),
                                        1, 6 * splashImage.getWidth() - 10, 4);
                                drawGridOutline(graphics, splashImage, gridTop, columns, popupLineCount);
                            }
                        }

                        if (mainMenu.menuType != 1) {
                            drawBottomLabels(graphics, null, textBundle.getLine(17));
                        } else if (popupType == 0) {
                            drawBottomLabels(graphics, textBundle.getLine(11), textBundle.getLine(12));
                        } else if (popupType == 2) {
                            drawBottomLabels(graphics, textBundle.getLine(16), textBundle.getLine(17));
                        } else {
                            drawBottomLabels(graphics, textBundle.getLine(16), textBundle.getLine(26));
                        }
                    }
                    break;
            case 7:
                game.paint(graphics);
                break;
            case 8:
                playerEntryScreen.paint(graphics);
                break;
            case 9:
                    drawImageAt(graphics, frameBackground, 0, 0, 0);
                    // Drawn only while rankingEntries is loaded. The list starts 25 px below the
                    // title line.
                    if (rankingEntries != null) {
                        font.drawLine(graphics, textBundle.getLine(29),
                                screenWidth >> 1, 10, 1);
                        mainMenu.paintPlayerList(graphics, rankingIcon, rankingEntries,
                                10 + TextRenderer.currentFontHeight() + 25, 25);
                        drawBottomLabels(graphics, null, textBundle.getLine(17));
                    }
                    break;
            case 10:
                    drawImageAt(graphics, frameBackground, 0, 0, 0);
                    if (listMenu != null) {
                        TextRenderer.loadFont(0);
                        TextRenderer.currentFont().start();
                        font.drawWrappedText(graphics, textBundle.getLine(110 + selectedMenuItem),
                                screenWidth >> 1, 20, 1,
                                listMenu.getWidth(), 3);
                        listMenu.paint(graphics);
                        drawSideImages(graphics, leftArrowImage, rightArrowImage,
                                screenWidth >> 1, 8,
                                listMenu.getWidth() - (leftArrowImage.getWidth() >> 1));
                        drawBottomLabels(graphics, null, textBundle.getLine(17));
                    }
        }

    }

    /**
     * Every transition goes through loading: the target is stored in pendingState and currentState
     * becomes 0. With releaseResources, the current stage's resources are released first.
     * Resetting the menu type and selection makes the next menu state build its menu on its first
     * frame.
     */
    public static void changeState(int state, boolean releaseResources) {
        previousState = currentState;
        currentState = 0;
        pendingState = state;
        if(releaseResources) {
            ResourceLoader.releaseStage();
        }

        mainMenu.menuType = -1;
        mainMenu.selectedIndex = -1;
    }

    /**
     * Releases the text box and drops the reference, so state 10 builds a new one the next time it
     * runs with listMenu null. System.gc only suggests a collection.
     */
    public static void clearListMenu() {
        if(listMenu != null) {
            listMenu.release();
        }

        listMenu = null;
        System.gc();
    }

    /**
     * Defers a font load to the next frame of the loading state.
     */
    static void scheduleReload(int param) {
        reloadPending = true;
        reloadParam = param;
    }

    /**
     * State setup, run from the loading state and from loadLanguage. Only states 7 and 10 do
     * anything here.
     */
    private static void initState(int stateId) {
        switch(stateId) {

            case 7:
                game.initMenu();
                break;
            case 10:
                menuItems = new String[3];
                for(int i = 0; i < menuItems.length; i++) {
                    menuItems[i] = GameCanvas.textBundle.getDescriptionLine(i + 29);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens popup type 0, 1 or 2, but only when the tile image is loaded. It starts the
     * font-flicker timer and sizes the grid to fit the wrapped text.
     */
    private static void showPopup(int type) {
        if(splashImage == null) {
            return;
        }

        lastTickTime = System.currentTimeMillis();
        popupType = type;
        TextRenderer.resetFonts();
        TextRenderer.loadFont(0);
        switch(type) {
            case 0:
                popupText = textBundle.getLine(32);
                break;
            case 1:
                popupText = textBundle.getLine(33);
                break;
            case 2:
                popupText = "http://wap.publisher.example";
        }

        // The text is measured at the same width paint wraps it to: six tiles less 10 px.
        popupHeight = font.measureWrappedHeight(popupText, 6 * splashImage.getWidth() - 10, 4);

        // enough image rows to hold the wrapped text, plus a margin of two
        for(popupLineCount = 0; popupLineCount * splashImage.getHeight() < popupHeight; ++popupLineCount) {
            ;
        }

        // For example, with 20 px tiles and text 45 px high, the loop stops at 3 rows (60 >= 45),
        // which gives 5 rows.
        popupLineCount += 2;
    }

    /**
     * Closes the popup by putting every popup field back to its no-popup value.
     */
    private static void hidePopup() {
        popupType = -1;
        popupLineCount = -1;
        popupHeight = -1;
        popupText = null;
        System.gc();
    }

   /**
    * Draws the two soft-key labels at the bottom corners in font 1, with optional button images
    * behind them. A null text skips that side, and the previous font is restored at the end.
    */
   public static void drawBottomLabels(Graphics graphics, String leftText, String rightText) {
    int previousFont = TextRenderer.fontIndex;
    TextRenderer.loadFont(1);
    Image leftImage = leftButtonImage;
    String leftLabel = leftText;
    Image rightImage = rightButtonImage;
    String rightLabel = rightText;
    if(leftLabel != null) {
        // The width is measured only when the text differs from the last left label.
        if(!leftLabel.equals(lastLeftLabel)) {
            lastLeftLabel = leftLabel;
            labelWidthLeft = font.measureWidth(leftLabel);
        }

        if(leftImage != null) {
            // If the label is wider than the button image, the label starts 4 px from the edge and
            // the image is centred under the label's midpoint. Otherwise the image sits at 4 px
            // and the label is drawn at the image's centre with anchor 1. For example, a 60 px
            // label and a 40 px image give an image x of 4 + 30 - 20 = 14.
            if(leftImage.getWidth() < labelWidthLeft) {
                drawImageAt(graphics, leftImage, 4 + (labelWidthLeft >> 1) - (leftImage.getWidth() >> 1), screenHeight - leftImage.getHeight(), 0);
                font.drawLine(graphics, leftLabel, 4, screenHeight - (2 + TextRenderer.currentFontHeight()), 0);
                } else {
                drawImageAt(graphics, leftImage, 4, screenHeight - leftImage.getHeight(), 0);
                font.drawLine(graphics, leftLabel, 4 + (leftImage.getWidth() >> 1), screenHeight - (2 + TextRenderer.currentFontHeight()), 1);
                }
        } else {
            font.drawLine(graphics, leftLabel, 4, screenHeight - (2 + TextRenderer.currentFontHeight()), 0);
            }
    }

    if(rightLabel != null) {
             if(!rightText.equals(lastRightLabel)) {
                     lastRightLabel = rightLabel;
                     labelWidthRight = font.measureWidth(rightLabel);
                 }

            if(rightImage != null) {
                     // Mirror of the left side, measured from 4 px inside the right edge. On the
                     // 240 px screen, a 60 px label and a 40 px image put the image at 240 - 4 -
                     // 30 - 20 = 186.
                     if(rightImage.getWidth() < labelWidthRight) {
                      drawImageAt(graphics, rightImage, screenWidth - 4 - (labelWidthRight >> 1) - (rightImage.getWidth() >> 1),
                        screenHeight - rightImage.getHeight(), 0);
                         font.drawLine(graphics, rightLabel, screenWidth - 4, screenHeight - (2 + TextRenderer.currentFontHeight()), 2);
                } else {
                    drawImageAt(graphics, rightImage, screenWidth - 4 - rightImage.getWidth(), screenHeight - rightImage.getHeight(), 0);
                    font.drawLine(graphics, rightLabel, screenWidth - 4 - (rightImage.getWidth() >> 1), screenHeight - (2 + TextRenderer.currentFontHeight()), 1);

                    }
            } else {
                    font.drawLine(graphics, rightLabel, screenWidth - 4, screenHeight - (2 + TextRenderer.currentFontHeight()), 2);
                }
    }

    // The font is reloaded only if drawing changed it.
    if(previousFont != TextRenderer.fontIndex) {
         TextRenderer.loadFont(previousFont);
    }

}

    /**
     * Picks the language banner: ids 0, 3, 4 and 5 share the _en image, id 2 uses _es, and id 1 or
     * any other id gets null. A failed load also returns null.
     */
    protected static Image loadBannerImage() {
        Image image = null;
        switch(languageOrder[languageIndex]) {
            case 0:
            case 3:
            case 4:
            case 5:
                image = loadImage(GameAssets.titlePath + "_en.png");
            case 1:
            default:
                break;
            case 2:
                image = loadImage(GameAssets.titlePath + "_es.png");
        }

        return image;
    }

    /**
     * Makes the same per-language choice as loadBannerImage, but for the title bar images.
     */
    protected static Image loadTitleImage() {
        Image image = null;
        switch(languageOrder[languageIndex]) {
            case 0:
            case 3:
            case 4:
            case 5:
                image = loadImage(GameAssets.titleBarPath + "_en.png");
            case 1:
            default:
                break;
            case 2:
                image = loadImage(GameAssets.titleBarPath + "_es.png");
        }

        return image;
    }

    /**
     * Applies the language highlighted in the menu. It reloads the text bundle, reruns the current
     * state's setup, updates the menu labels and saves the choice.
     */
    private void loadLanguage() {
        languageIndex = mainMenu.selectedIndex;
        String textPath = "/" + getLanguageCode() + "_main.txt";
        textBundle = new TextResource(textPath);
        initState(currentState);
        mainMenu.refreshLabels();
        persistSettings(true);
    }

    /**
     * Asks the platform to open the address and then ends the app through state 6. If the request
     * throws, the state stays as it was.
     */
    private static void openWebsite() {
        try {
            SEQMS_MIDlet.SEQMS_Midlet.platformRequest("http://wap.publisher.example");
            changeState(6, true);
        } catch (Exception websiteError) {
            ;
        }

    }

    /**
     * Adds a finished player's score to the top ten and returns its 1-based rank, or -1 if it does
     * not make the table. The table is read from the record store, and written back only when the
     * new entry places.
     */
    public static int insertRankingEntry(Player2 newEntry) {
        int newRank = -1;
        // Slot 11 lies outside the slot numbers the table uses (0 to 9 when loaded, 1 to 10 for
        // the defaults), so it marks the new entry through the sort.
        newEntry.setSlot(11);

        try {
            syncRanking(false);
        } catch (Exception e) {
            recoverRanking();
        }

        // The working array is the ten stored entries followed by the new one, eleven in all.
        Player2[] entries = new Player2[GameCanvas.rankingEntries.length + 1];
        int i;
        for (i = 0; i < entries.length; ++i) {
            if (i < 10) {
                entries[i] = GameCanvas.rankingEntries[i];
            } else {
                entries[i] = newEntry;
            }
        }

        GameCanvas.rankingEntries = null;
        boolean sorted = false;
        int[] scores;
        for (scores = new int[entries.length], i = 0; i < entries.length; ++i) {
            scores[i] = entries[i].getScore();
        }

        // bubble sort, highest score first; slot 11 marks the new entry
        while (!sorted) {
            sorted = true;
            for (i = 0; i < scores.length; ++i) {
                if (i + 1 < scores.length && scores[i] < scores[i + 1]) {
                    int swapScore = scores[i + 1];
                    Player2 swapEntry = entries[i + 1];
                    scores[i + 1] = scores[i];
                    entries[i + 1] = entries[i];
                    scores[i] = swapScore;
                    entries[i] = swapEntry;
                    // Each swap that moves the new entry up records its position, so the last such
                    // swap gives its final rank, and the strict comparison keeps it below equal
                    // scores. Against the default table, a score of 900 climbs past 50 through 800
                    // and stops at index 3, rank 4. A score no higher than the tenth never swaps
                    // and leaves -1.
                    if (entries[i].getSlot() == 11) {
                        newRank = i + 1;
                    }

                    sorted = false;
                }
            }
        }

        // Only the top ten survive; the lowest of the eleven is dropped.
        GameCanvas.rankingEntries = new Player2[10];

        for (i = 0; i < GameCanvas.rankingEntries.length; ++i) {
            GameCanvas.rankingEntries[i] = entries[i];
        }

        if (newRank != -1) {
            try {
                syncRanking(true);
            } catch (Exception e) {
                recoverRanking();
            }
        }

        // The table is released again; code that needs it later loads it with syncRanking.
        GameCanvas.rankingEntries = null;
        return newRank;
    }

    /**
     * Draws the whole image with the given Sprite transform. A null image is replaced by a filled
     * 20 px square at the point.
     */
    private static void drawImageClipped(Graphics graphics, Image image, int x, int y, int transform, int anchor) {
        if(image == null) {
            drawErrorPlaceholder(graphics, x, y);
        } else {
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
        }
    }

    /**
     * Draws with anchor 0, which places the image's top-left corner at the point. A null image is
     * drawn as the placeholder square.
     */
    public static void drawImageAt(Graphics graphics, Image image, int x, int y, int anchor) {
        if(image == null) {
            drawErrorPlaceholder(graphics, x, y);
        } else {
            drawImageClipped(graphics, image, x, y, 0, 0);
        }

    }

    /**
     * Centres the image in a width by height area measured from the screen origin. A null image
     * puts the placeholder at the origin.
     */
    private static void drawImageCenteredInScreen(Graphics graphics, Image image, int x, int y, int width, int height) {
        if(image == null) {
            drawErrorPlaceholder(graphics, 0, 0);
        } else {
            drawImageAt(graphics, image, 0 + ((width >> 1) - (image.getWidth() >> 1)),
                    0 + ((height >> 1) - (image.getHeight() >> 1)), 0);
        }

    }

    /**
     * Centres the image horizontally within width, starting from x, with y as its top edge.
     */
    public static void drawImageCenteredX(Graphics graphics, Image image, int x, int y, int width) {
        if(image == null) {
            drawErrorPlaceholder(graphics, x, y);
        } else {
            drawImageAt(graphics, image, x + ((width >> 1) - (image.getWidth() >> 1)), y, 0);
        }

    }

    private static void drawErrorPlaceholder(Graphics graphics, int x, int y) {
        graphics.setColor(16711680);
        graphics.fillRect(x, y, 20, 20);
    }

    /**
     * Draws a 1 px border by filling the whole rectangle in the border colour and then the inside
     * in the fill colour.
     */
    public static void drawPanelFrame(Graphics graphics, int borderColor, int fillColor, int x, int y, int width, int height, boolean shadow) {
        graphics.setColor(borderColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(fillColor);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    /**
     * Rounded version of drawPanelFrame. The optional shadow is offset 2 px down and right and
     * drawn first, so the panel covers most of it.
     */
    public static void drawRoundPanel(Graphics graphics, int borderColor, int fillColor, int x, int y, int width, int height, boolean shadow) {
        if(shadow) {
            graphics.setColor(3684408);
            graphics.fillRoundRect(x + 2, y + 2, width, height, 15, 15);
        }

        graphics.setColor(borderColor);
        graphics.fillRoundRect(x, y, width, height, 15, 15);
        graphics.setColor(fillColor);
        graphics.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 15, 15);
    }

    /**
     * Draws the popup background: two frame rectangles reaching 6 px and 4 px outside the grid, a
     * filled area with one random stripe per row clipped to it, then the tiles in rows with 1 px
     * gaps. For example, 30 px tiles in 6 columns give a width of 6*30+5 = 185 and a left edge of
     * 120 - 92 = 28.
     */
    public static void drawImageGrid(Graphics graphics, Image image, int top, int columns, int rows) {
        if(image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int y = top;
            int x = (screenWidth >> 1) - (columns * width + (columns - 1) >> 1);
            int gridWidth = columns * width + (columns - 1);
            int gridHeight = rows * height + (rows - 1);
            graphics.setColor(0);
            graphics.fillRect(x - 6, top - 6, gridWidth + 12, gridHeight + 12);
            graphics.setColor(12829635);
            graphics.fillRect(x - 4, top - 4, gridWidth + 8, gridHeight + 8);
            graphics.setClip(x, top, gridWidth, gridHeight);
            graphics.setColor(14409440);
            graphics.fillRect(x, top, gridWidth, gridHeight);
            graphics.setColor(12905471);

            // one random horizontal stripe per row
            for(int row = 0; row < rows; ++row) {
                graphics.fillRect(x, top + row * height + RandomUtil.randomInRange(0, height), gridWidth,
                        RandomUtil.randomInRange(0, height));
            }

            // The clip goes back to the full screen so the tiles and any later drawing are not
            // cut.
            graphics.setClip(0, 0, screenWidth, screenHeight);

            for(int row = 0; row < rows; ++row) {
                for(int column = 0; column < columns; ++column) {
                    drawImageAt(graphics, image, x, y, 0);
                    x += width + 1;
                }

                // Each row restarts from the same left edge. This equals the first x because both
                // halve the same grid width.
                x = (screenWidth >> 1) - (gridWidth >> 1);
                y += height + 1;
            }
        }

    }

    /**
     * Draws rows + 1 horizontal and columns + 1 vertical lines, one pixel before each tile. With
     * the same arguments as drawImageGrid, the lines land in the 1 px gaps between tiles.
     */
    public static void drawGridOutline(Graphics graphics, Image image, int top, int columns, int rows) {
        if(image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int gridWidth = columns * width + (columns - 1);
            int gridHeight = rows * height + (rows - 1);
            int y = top - 1;
            int x = (screenWidth >> 1) - (gridWidth >> 1) - 1;
            graphics.setColor(0);

            for(int row = 0; row < rows + 1; ++row) {
                graphics.drawLine(x, y, x + gridWidth, y);
                y += height + 1;
            }

            int columnTop = top - 1;

            for(int column = 0; column < columns + 1; ++column) {
                graphics.drawLine(x, columnTop, x, columnTop + gridHeight);
                x += width + 1;
            }

        }
    }

   /**
    * Draws nested rounded rectangles, one per colour, each 1 px further in. Every 100 ms the
    * starting colour moves on by one, so the colours appear to travel across the rings. The loop
    * also advances the index once per ring, so with three colours it ends where it began.
    */
   public static void drawColorCycleBorder(Graphics graphics, int x, int y, int width, int height, boolean primary) {
    int[] colors;
    if(primary) {
        colors = colorCycleA;
    } else {
        colors = colorCycleB;
    }

    // This resets the shared lastTickTime as well.
    if(System.currentTimeMillis() - lastTickTime > 100L) {
        lastTickTime = System.currentTimeMillis();
        if(++colorCycleIndex >= colors.length) {
            colorCycleIndex = 0;
        }
    }

    for(int ring = 0; ring < colors.length; ++ring) {
        if(++colorCycleIndex >= colors.length) {
            colorCycleIndex = 0;
        }

        if(colors[colorCycleIndex] != -1) {
            graphics.setColor(colors[colorCycleIndex]);
            graphics.drawRoundRect(x + ring, y + ring, width - (ring << 1),
                    height - (ring << 1), 3, 3);
        }
    }

}

    /**
     * Moves one pixel per call and pauses for one call at each end, where it turns. From 0 going
     * forward it gives 1, 2, 3, 3, 2, 1, 0, -1, -2, -3, -3, -2, -1, 0, repeating every 14 calls.
     */
    public static void updateShakeOffset() {
        if(shakeForward) {
            if(shakeOffset < 3) {
                ++shakeOffset;
            } else {
                shakeForward = false;
            }
        } else if(shakeOffset > -3) {
            --shakeOffset;
        } else {
            shakeForward = true;
        }

    }

    /**
     * Places the two images on either side of a gap centred on centerX, moving them apart and
     * together with shakeOffset. Each call also advances the offset, so calling it more than once
     * per frame speeds up the motion.
     */
    public static void drawSideImages(Graphics graphics, Image leftImage, Image rightImage, int centerX, int y, int gap) {
        updateShakeOffset();
        if(leftImage != null) {
            drawImageAt(graphics, leftImage, centerX - (gap >> 1) - leftImage.getWidth() - shakeOffset - 1,
                    y, 0);
        }

        if(rightImage != null) {
            drawImageAt(graphics, rightImage, centerX + (gap >> 1) + shakeOffset, y, 0);
        }

    }

    /**
     * Vertical counterpart: the top image ends above y and the bottom one starts gap below it,
     * both moving with shakeOffset.
     */
    public static void drawStackedImages(Graphics graphics, Image topImage, Image bottomImage, int x, int y, int gap) {
        updateShakeOffset();
        if(topImage != null) {
            drawImageAt(graphics, topImage, x, y - topImage.getHeight() - shakeOffset, 0);
        }

        if(bottomImage != null) {
            drawImageAt(graphics, bottomImage, x, y + gap + shakeOffset, 0);
        }

    }

    /**
     * Returns null instead of throwing when the image cannot be read; the draw helpers then show
     * the placeholder square.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException loadError) {
            loadError.printStackTrace();
            return null;
        }
    }

    /**
     * Draws a box with a triangular tail at a fixed place: the box starts at 16,146 and the text
     * at 20,150. The text height and the tail points are computed once and reused until
     * resetCursorWidth. FLAG_BOTTOM puts the tail below the box and FLAG_TOP above it; FLAG_LEFT
     * or FLAG_RIGHT shift the base by a quarter of width and the tip 15 px further.
     */
    public static void drawCursorLabelLeft(Graphics graphics, String text, int x, int y, int width, int flags) {
        graphics.setColor(0);
        if(cursorWidth == -1) {
            cursorWidth = font.measureWrappedHeight(text, width, -1);
            if((FLAG_BOTTOM & flags) > 0) {
                cursorPoints[0][0] = 20 + (width >> 2);
                cursorPoints[0][1] = 150 + cursorWidth;
                cursorPoints[1][0] = 20 + (width >> 2) + 5;
                cursorPoints[1][1] = 150 + cursorWidth;
                cursorPoints[2][0] = 20 + (width >> 2);
                cursorPoints[2][1] = 150 + cursorWidth + 16;
            } else if((FLAG_TOP & flags) > 0) {
                cursorPoints[0][0] = 20 + (width >> 2);
                cursorPoints[0][1] = 150;
                cursorPoints[1][0] = 20 + (width >> 2) + 5;
                cursorPoints[1][1] = 150;
                cursorPoints[2][0] = 20 + (width >> 2);
                cursorPoints[2][1] = 134;
            }

            // For example, width 200 with FLAG_RIGHT moves the base from x 70 and 75 to 120 and
            // 125, and the tip from 70 to 135.
            if((FLAG_LEFT & flags) > 0) {
                cursorPoints[0][0] -= width >> 2;
                cursorPoints[1][0] -= width >> 2;
                cursorPoints[2][0] -= (width >> 2) + 15;
            } else if((FLAG_RIGHT & flags) > 0) {
                cursorPoints[0][0] += width >> 2;
                cursorPoints[1][0] += width >> 2;
                cursorPoints[2][0] += (width >> 2) + 15;
            }
        }

        graphics.fillRoundRect(16, 146, width + 8, cursorWidth + 8, 20, 20);
        graphics.fillTriangle(cursorPoints[0][0], cursorPoints[0][1], cursorPoints[1][0],
                cursorPoints[1][1], cursorPoints[2][0], cursorPoints[2][1]);
        TextRenderer.loadFont(1);
        font.drawWrappedText(graphics, text, 20 + (width >> 1), 150, 1, width, -1);
    }

    /**
     * Draws the same box and tail around the given rectangle, with the tail always below it.
     * baseFlags shift all three points by a quarter of width, and tipFlags shift only the tip, by
     * 15 px. It draws no text and leaves font 1 loaded.
     */
    public static void drawCursorPointer(Graphics graphics, int x, int y, int width, int height, int tipFlags, int baseFlags) {
        if(cursorWidth == -1) {
            cursorWidth = height;
            cursorPoints[0][0] = x + (width >> 1);
            cursorPoints[0][1] = y + cursorWidth;
            cursorPoints[1][0] = x + (width >> 1) + 5;
            cursorPoints[1][1] = y + cursorWidth;
            cursorPoints[2][0] = x + (width >> 1);
            cursorPoints[2][1] = y + cursorWidth + 16;
            if((FLAG_LEFT & baseFlags) > 0) {
                cursorPoints[0][0] -= width >> 2;
                cursorPoints[1][0] -= width >> 2;
                cursorPoints[2][0] -= width >> 2;
            } else if((FLAG_RIGHT & baseFlags) > 0) {
                cursorPoints[0][0] += width >> 2;
                cursorPoints[1][0] += width >> 2;
                cursorPoints[2][0] += width >> 2;
            }

            if((FLAG_LEFT & tipFlags) > 0) {
                cursorPoints[2][0] -= 15;
            } else if((FLAG_RIGHT & tipFlags) > 0) {
                cursorPoints[2][0] += 15;
            }
        }

        graphics.fillRoundRect(x - 4, y - 4, width + 8, cursorWidth + 8, 20, 20);
        graphics.fillTriangle(cursorPoints[0][0], cursorPoints[0][1], cursorPoints[1][0],
                cursorPoints[1][1], cursorPoints[2][0], cursorPoints[2][1]);
        TextRenderer.loadFont(1);
    }

    public static void resetCursorWidth() {
        cursorWidth = -1;
    }

   /**
    * Loads the tile once and keeps it until releaseBackgroundTiles. The two animation frames and
    * their timers are loaded only if the first call asks for animation.
    */
   private static Image loadBackgroundTile(boolean withAnimation) {
        if (bgTileA == null) {
            try {
                bgTileA = Image.createImage(GameAssets.tribunaPath);
                if (withAnimation) {
                    bgFrameA = Image.createImage(GameAssets.clap1Path);
                    bgFrameB = Image.createImage(GameAssets.clap2Path);
                    bgAnimStartTime = System.currentTimeMillis();
                    bgStartTime = System.currentTimeMillis();
                }
            } catch (IOException loadError) {
                loadError.printStackTrace();
            }
        }

        return bgTileA;
    }

    public static void releaseBackgroundTiles() {
        bgTileA = null;
        bgFrameA = null;
        bgFrameB = null;
    }

   /**
    * Fills one row across the screen with the tile, alternating plain and mirrored copies. While
    * animating, one of two frames is drawn over each tile. Animation stops once animDuration ms
    * have passed since the tile was loaded.
    */
   public static void drawScrollingBackground(Graphics graphics, int y, boolean animate,
            int animDuration) {
        boolean mirrored = true;
        boolean animating = animate;
        loadBackgroundTile(animate);
        if (System.currentTimeMillis() - bgStartTime > animDuration) {
            animating = false;
        }

        // tiles alternate between plain and mirrored
        for (int x = 0; x < screenWidth; x += loadBackgroundTile(animating).getWidth()) {
            // The assignment flips mirrored before the test. Since mirrored starts true, the first
            // tile is drawn plain.
            if (mirrored = !mirrored) {
                drawImageClipped(graphics, loadBackgroundTile(animating), x, y, Sprite.TRANS_MIRROR, 0);
                if (animating) {
                    drawImageClipped(graphics,
                            System.currentTimeMillis() - bgAnimStartTime > 100L ? bgFrameA : bgFrameB,
                            x, y, Sprite.TRANS_MIRROR, 0);
                }
            } else {
                drawImageAt(graphics, loadBackgroundTile(animating), x, y, 0);
                if (animating) {
                    drawImageAt(graphics,
                            System.currentTimeMillis() - bgAnimStartTime > 100L ? bgFrameA : bgFrameB,
                            x, y, 0);
                }
            }

            // The frame clock restarts every 200 ms: frame B shows for the first 100 ms and frame
            // A for the rest.
            if (System.currentTimeMillis() - bgAnimStartTime > 200L) {
                bgAnimStartTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Called on key release and on page turns. With no mask saved, it clears pendingKeys. If a
     * mask was saved while a direction was held, a direction in keys that overlaps pendingKeys
     * restores the saved mask, while one that does not leaves pendingKeys as it is. In every case
     * the saved mask is then discarded.
     */
    public static void updateKeyState(int keys) {
        if(heldKeysSnapshot == 0) {
            pendingKeys = 0;
        } else {
            if((keys & 0x408) > 0 || (keys & 0x1002) > 0 || (keys & 0x820) > 0 || (keys & 0x2080) > 0) {
                if((keys & pendingKeys) <= 0) {
                    heldKeysSnapshot = 0;
                    return;
                }

                pendingKeys = heldKeysSnapshot;
            }

            heldKeysSnapshot = 0;
        }

    }

    // maps a key code to the bit flag used by the input masks
    private static int mapKeyCodeToFlag(int keyCode, boolean unused) {
        // The absolute value makes negative device codes map the same as their positive
        // counterparts. Raw codes 1 to 7 get bits 12, 13, 10, 11, 14, 15 and 16; digit keys 1 to 9
        // get bits 0 to 8 and digit 0 gets bit 9; anything else gets 0.
        if(abs(keyCode) == 6) {
            return 32768;
        } else if(abs(keyCode) == 7) {
            return 65536;
        } else {
            switch(abs(keyCode)) {
                case 1:
                    return 4096;
                case 2:
                    return 8192;
                case 3:
                    return 1024;
                case 4:
                    return 2048;
                case 5:
                    return 0x00004000;
                case KEY_NUM0:
                    return 512;
                case KEY_NUM1:
                    return 1;
                case KEY_NUM2:
                    return 2;
                case KEY_NUM3:
                    return 4;
                case KEY_NUM4:
                    return 8;
                case KEY_NUM5:
                    return 16;
                case KEY_NUM6:
                    return 32;
                case KEY_NUM7:
                    return 64;
                case KEY_NUM8:
                    return 128;
                case KEY_NUM9:
                    return 256;
                default:
                    return 0;
            }
        }
    }

    /**
     * Returns and clears the held flags under the class lock shared with keyPressed, so each press
     * is reported by only one consume.
     */
    private static synchronized int consumePressedKeys() {
        int pressed = heldKeys;
        heldKeys &= releasedMask;
        return pressed;
    }

    /**
     * Clears heldKeys but returns pendingKeys, which stays set after the key's single consume, so
     * callers see a held key every frame until updateKeyState clears it. lastKeyTime is refreshed
     * when the consumed mask equals pendingKeys and, unless pendingKeys is 0, lastKeyTime is at
     * most 400 ms old.
     */
    private static int getPressedKeysSnapshot() {
        int pressed = consumePressedKeys();
        if((pendingKeys == 0 || System.currentTimeMillis() - lastKeyTime <= 400L) && pendingKeys == pressed) {
        lastKeyTime = System.currentTimeMillis();
    }

        return pendingKeys;
    }

    // the same keys within 800 ms count as no new press
    private static int pollKeys() {
        int pressed = consumePressedKeys();
                // Only a mask equal to the previous poll's result is dropped. Because a dropped
                // poll records 0, the poll after it is not dropped. For example, flag 16 arriving
                // at t=0 and again at t=90 ms gives 16 and then 0.
                if (lastPollKeys == pressed && System.currentTimeMillis() - lastPollTime < 800L) {
                    pressed = 0;
                }

                lastPollKeys = pressed;
                lastPollTime = System.currentTimeMillis();
                return pressed;
    }

    /**
     * Turns a single digit-key flag back into its digit, for example 512 to 0 and 4 to 3. Other
     * flags and combined masks give -1.
     */
    public static int keyFlagToIndex(int flags) {
        switch(flags) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 3;
            case 8:
                return 4;
            case 16:
                return 5;
            case 32:
                return 6;
            case 64:
                return 7;
            case 128:
                return 8;
            case 256:
                return 9;
            case 512:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Reads or writes the two-byte settings record in the SEQMS_Config store, where byte 0 is
     * languageIndex and byte 1 is the hints flag. Returns whether the operation completed; store
     * errors give false.
     */
    private static boolean persistSettings(boolean save) {
    RecordStore store = null;
    RecordEnumeration records = null;
    boolean success = false;

    try {
        byte[] data = new byte[2];
        store = RecordStore.openRecordStore("SEQMS_Config", true);
        records = store.enumerateRecords(null, null, false);
        if(save) {
            // Stored as a signed byte, so -1 round-trips: it is written as 0xFF and read back as
            // -1.
            data[0] = (byte)languageIndex;
            data[1] = (byte)(hintsEnabled ? 1 : 0);
            // The first record is overwritten, so saving adds no further records once one exists.
            if(records.hasNextElement()) {
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            success = true;
        } else {
            try {
                // Reading fails when the store has no record to read (no next record id) or the
                // record is shorter than two bytes. In that case the current values are saved
                // instead, through a recursive call that opens the store again.
                byte[] record = store.getRecord(records.nextRecordId());
                languageIndex = record[0];
                hintsEnabled = record[1] != 0;
                success = true;
            } catch (Exception readError) {
                // no readable settings: close the store and write the current ones
                records.reset();
                // Nulling the enumeration and the store here stops the finally block from closing
                // them a second time after the recursive save.
                if(records != null) {
                    records.destroy();
                    records = null;
                }

                if(store != null) {
                    try {
                        store.closeRecordStore();
                    } catch (RecordStoreException closeError) {
                        ;
                    }

                    store = null;
                }

                success = persistSettings(true);
            }
        }
    } catch (RecordStoreException storeError) {
        success = false;
    } finally {
        if(records != null) {
            records.destroy();
        }

        if(store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException closeError) {
                ;
            }
        }

        System.gc();
    }

    return success;
}

    /**
     * Falls back to the built-in table and tries to store it. Any failure is ignored, leaving the
     * defaults in memory.
     */
    public static void recoverRanking(){
        setDefaultRanking();
        try {
           syncRanking(true);
        } catch (Exception e) {

        }

    }

    /**
     * Loads the ten ranking records in SEQMS_Ranking when save is false, or stores them when it is
     * true. Loading opens the store without creating it, so a missing store throws to the caller;
     * the callers in this class then fall back to recoverRanking.
     */
    public static void syncRanking(boolean save) throws RecordStoreException {
    boolean retry = false;
    RecordStore store = null;
    RecordEnumeration records = null;
    try {
    if (!save) {
        store = RecordStore.openRecordStore("SEQMS_Ranking", false);
        // The store gives its records in no set order, so they are asked for highest score first.
        records = store.enumerateRecords(null, new RecordComparator() {
            public int compare(byte[] first, byte[] second) {
                // The score is big-endian in bytes 1 and 2; for example, 0x05 and 0xDC give 1280 +
                // 220 = 1500. Higher scores are ordered first.
                int difference = ((first[1] & 255) << 8) + (first[2] & 255) - ((second[1] & 255) << 8) - (second[2] & 255);
                return difference > 0 ? PRECEDES : difference < 0 ? FOLLOWS : EQUIVALENT;
            }
        }, false);
        records.reset();
        rankingEntries = new Player2[10];
        int recordId = records.nextRecordId();
        // Records come highest first but are placed from slot 9 down, so the best score ends up in
        // slot 9. With fewer than ten records, the last one fills the remaining slots; with none,
        // nextRecordId throws before the loop.
        for(int slot = rankingEntries.length - 1; slot >= 0; --slot) {
            byte[] record = store.getRecord(recordId);
            byte index = record[0];

            int score = ((record[1] & 255) << 8) + (record[2] & 255);
            byte status = record[3];
            // The name is decoded with the platform's default encoding, which matches getBytes in
            // the save branch.
            String name = new String(record, 4, record.length - 4);

            rankingEntries[slot] = new Player2(slot, name, index);
            rankingEntries[slot].addScore(score);
            rankingEntries[slot].setStatus(status);
            if(records.hasNextElement()) {
                recordId = records.nextRecordId();
            }
        }

        // Reverses the array when the highest score is in slot 9, so rankingEntries ends highest
        // first.
        if(rankingEntries[0].getScore() < rankingEntries[9].getScore()) {
            Player2[] reversed = new Player2[rankingEntries.length];

            for(int i = 0; i < rankingEntries.length; ++i) {
                reversed[i] = rankingEntries[rankingEntries.length - 1 - i];
            }

            rankingEntries = reversed;
        }
    } else if(save) {
        System.out.println("guardando ranking RMS");
        store = RecordStore.openRecordStore("SEQMS_Ranking", true);
        records = store.enumerateRecords(null, null, false);
        records.reset();

        // Every existing record is deleted first, so the store then holds only the entries written
        // below.
        int recordCount = records.numRecords();
        for(int i = 0; i < recordCount; ++i) {
            store.deleteRecord(records.nextRecordId());
        }

        // With no table in memory, the defaults are stored.
        if(rankingEntries == null) {
            setDefaultRanking();
        }

        // record layout: index, score high byte, score low byte, status, name bytes
        for(int entry = 0; entry < rankingEntries.length; ++entry) {
            int offset = 0;
            byte[] indexBytes = new byte[]{(byte)rankingEntries[entry].getIndex()};
            int score = rankingEntries[entry].getScore();
            // Only the low 16 bits of the score are kept; for example, 70000 is stored as 4464.
            // Index and status each keep one byte.
            byte[] scoreBytes = new byte[]{(byte)(score >> 8 & 255), (byte)(score & 255)};
            byte[] statusBytes = new byte[]{(byte)rankingEntries[entry].getStatus()};
            byte[] nameBytes = rankingEntries[entry].getName().getBytes();
            byte[] record = new byte[nameBytes.length + indexBytes.length + scoreBytes.length + statusBytes.length];
            record[offset] = indexBytes[0];
            record[offset + 1] = scoreBytes[0];
            record[offset + 2] = scoreBytes[1];
            record[offset + 3] = statusBytes[0];
            offset = 4;

            for(int i = 0; i < nameBytes.length; ++i) {
                record[offset] = nameBytes[i];
                ++offset;
            }

            store.addRecord(record, 0, record.length);
        }
    }
    } finally {
    // Closes the enumeration and the store even when an exception is on its way to the caller. A
    // failed close throws from here.
    if (records != null) {
        records.destroy();
    }

    if (store != null) {
        store.closeRecordStore();
    }
    }

    if (retry) {
        setDefaultRanking();
        syncRanking(true);
    }

}

    /**
     * Fills the built-in table: ten entries in slots 1 to 10 with scores falling from 1500 to 50.
     * Status is 2 for the top three, 1 for the next four and 0 for the last three, and each name
     * index matches the index passed with it.
     */
    private static void setDefaultRanking() {
        rankingEntries = new Player2[10];
        rankingEntries[0] = new Player2(1, GameAssets.personNames[1], 1);
        rankingEntries[0].addScore(1500);
        rankingEntries[0].setStatus(2);
        rankingEntries[1] = new Player2(2, GameAssets.personNames[5], 5);
        rankingEntries[1].addScore(1200);
        rankingEntries[1].setStatus(2);
        rankingEntries[2] = new Player2(3, GameAssets.personNames[0], 0);
        rankingEntries[2].addScore(1050);
        rankingEntries[2].setStatus(2);
        rankingEntries[3] = new Player2(4, GameAssets.personNames[1], 1);
        rankingEntries[3].addScore(800);
        rankingEntries[3].setStatus(1);
        rankingEntries[4] = new Player2(5, GameAssets.personNames[3], 3);
        rankingEntries[4].addScore(750);
        rankingEntries[4].setStatus(1);
        rankingEntries[5] = new Player2(6, GameAssets.personNames[4], 4);
        rankingEntries[5].addScore(600);
        rankingEntries[5].setStatus(1);
        rankingEntries[6] = new Player2(7, GameAssets.personNames[0], 0);
        rankingEntries[6].addScore(500);
        rankingEntries[6].setStatus(1);
        rankingEntries[7] = new Player2(8, GameAssets.personNames[5], 5);
        rankingEntries[7].addScore(300);
        rankingEntries[7].setStatus(0);
        rankingEntries[8] = new Player2(9, GameAssets.personNames[4], 4);
        rankingEntries[8].addScore(150);
        rankingEntries[8].setStatus(0);
        rankingEntries[9] = new Player2(10, GameAssets.personNames[2], 2);
        rankingEntries[9].addScore(50);
        rankingEntries[9].setStatus(0);
    }
}
