/*
 * Runs a sequence of numbered levels for an array of player entries, moving through level intro,
 * level briefing, category choice, play inside a QuestionScreen, score screens, an elimination
 * screen and a hand-back to the canvas. handleKey and paint both switch on the same state field,
 * so each state's input handler and painter share the menu, text, images, cursor and view fields
 * that changeState, initMenu and loadImages set up. Entries, ranking order, the current index and
 * the active stage are static, so other classes read them through static getters without an
 * instance. After levels 1, 3 and 5 the lowest scorer may be deactivated, and filterEntries later
 * moves that entry to the canvas ranking and advances levelNo.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameStateMachine {

    /**
     * State codes dispatched by handleKey and paint; STATE_RETURN_TO_MENU has no painter and hands
     * control back to the canvas on the next key.
     */
    public static final int STATE_LEVEL_SELECT = 0;
    public static final int STATE_LEVEL_BEGIN = 2;
    public static final int STATE_CATEGORY_SELECT = 3;
    public static final int STATE_LEVEL_PLAY = 4;
    public static final int STATE_LEVEL_END = 5;
    public static final int STATE_LEVEL_CLEANUP = 6;
    public static final int STATE_RETURN_TO_MENU = 7;

    /**
     * MODE_SINGLE_PLAYER is chosen only when the constructor receives exactly one entry, judged
     * before inactive entries are dropped, so a larger array gives MODE_SHOW_RANKINGS even if
     * filtering leaves one.
     */
    private static final int MODE_SINGLE_PLAYER = 0;
    private static final int MODE_SHOW_RANKINGS = 1;

    /**
     * Level-end views: the two score views toggle with left or right in multi-player play, and
     * VIEW_PRIZE is set by changeState when the current entry has a non-zero status.
     */
    private static final int VIEW_FINAL_SCORE = 0;
    private static final int VIEW_SUCCESS_RATES = 1;
    private static final int VIEW_PRIZE = 2;

    // Key masks
    private static final int KEY_SCROLL_UP = 0x1000;
    /**
     * Handlers test each mask with (keys & mask) > 0, so any single bit of a multi-bit mask such
     * as BUTTON_LEFT_SOFT_AND_SELECT is enough to trigger it.
     */
    private static final int KEY_SCROLL_DOWN = 0x2000;
    private static final int BUTTON_LEFT_SOFT_AND_SELECT = 0xC010;
    private static final int BUTTON_RIGHT_SOFT = 0x10000;
    private static final int KEY_LEFT = 0x408;
    private static final int KEY_RIGHT = 0x820;

    // Menu / UI
    private ScrollingTextBox menu;
    /**
     * title and subtitle are drawn on the briefing screen; header is the description text appended
     * to menu; options holds four category names indexed like cursor.
     */
    private String title;
    private String subtitle;
    private String header;
    private String[] options;

    // Images
    private Image[] slotImages;
    /**
     * frameImage and frameBorder come from the left and right arrow paths; loadImages loads them
     * for the category screen, play and cleanup drop them, and paintScores reloads them together
     * with barImage.
     */
    private Image frameImage;
    private Image frameBorder;
    private Image barImage;

    // Slots: 0 = free, 1 = used
    private int[] slotUsed = new int[4];

    // Redraw flags
    private static boolean needsRedraw = false;
    private static boolean fullRedraw = false;

    // Level data
    public static int levelNo = 0;
    /**
     * 0 to 3 selects a category square; startLevel sets 4 or 5 for levels 2 and 4 so
     * buildResourcePath picks the bonus data file.
     */
    private int cursor = 0;
    private static int playMode = MODE_SINGLE_PLAYER;

    // State
    protected int state = STATE_LEVEL_SELECT;

    // Entries
    private static Player2[] entries = null;
    /**
     * Index into entries of the entry whose turn it is; startLevel sets it to the top-ranked slot
     * and advanceIndex cycles it.
     */
    private static int currentIndex = 0;

    /**
     * Holds slot numbers used as indexes into entries; after sortByScore, order[0] is the highest
     * scorer.
     */
    public static int[] order;  // ranking order (indices by score)

    // Result
    private int eliminatedIndex;
    /**
     * One-shot flag so the elimination sound plays on the first cleanup key only.
     */
    private boolean resultShown = false;

    // Flags
    public static boolean interactive = false;

    // Level-end view state
    private int subState = VIEW_FINAL_SCORE;

    // Active level screen
    private static QuestionScreen stage;

    // Animation
    private int slideOffset;

    // ── Constructor ──────────────────────────────────────────────────

    public GameStateMachine(Player2[] entries) {
        // changeState runs before entries is assigned; its STATE_LEVEL_SELECT branch only touches
        // sound, so it does not need entries yet.
        interactive = true;
        levelNo = 0;
        changeState(STATE_LEVEL_SELECT, 0);
        GameStateMachine.entries = entries;

        // Decided from the unfiltered array length: a single entry gives single-player mode,
        // anything else the ranking mode.
        playMode = (entries.length == 1) ? MODE_SINGLE_PLAYER : MODE_SHOW_RANKINGS;

        // Drop eliminated entries
        filterEntries();

        // Rebuild ranking order
        order = new int[GameStateMachine.entries.length];
        // Overwrites the score-sorted order that filterEntries just built with plain array order,
        // so order[i] is the slot of entries[i] until the next sortByScore.
        for (int i = 0; i < GameStateMachine.entries.length; i++) {
            order[i] = GameStateMachine.entries[i].getSlot();
        }

        // Reset slots
        for (int i = 0; i < slotUsed.length; i++) {
            // All four categories start free for a new game.
            slotUsed[i] = 0;
        }
    }

    // ── Entry management ─────────────────────────────────────────────

    /**
     * Removes eliminated entries from the array and hands them to the
     * ranking list of the canvas.
     */
    private void filterEntries() {
        // The previous level's stage is reset and dropped first, so a new one must come from
        // startLevel before play, level end or cleanup use it again.
        if (stage != null) {
            stage.reset();
            stage = null;
        }

        // Count active entries
        int activeCount = 0;
        // Counting first sizes the new array exactly.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isActive()) {
                activeCount++;
            }
        }

        // Build filtered array and pass eliminated entries to the ranking
        Player2[] active = new Player2[activeCount];
        int idx = 0;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].isActive()) {
                active[idx++] = entries[i];
            } else {
                // Inactive entries leave the game here by going to the canvas ranking list.
                GameCanvas.insertRankingEntry(entries[i]);
            }
        }
        entries = active;

        // Re-index slots
        for (int i = 0; i < entries.length; i++) {
            // Renumbering keeps slot equal to array index, which order, sortByScore and
            // pickEliminated rely on when they index entries by slot.
            entries[i].setSlot(i);
        }

        // Rebuild ranking order
        order = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            order[i] = entries[i].getSlot();
        }
        // Rebuilt and sorted so order[0] is the highest score among the remaining entries.
        sortByScore();

        // Filtering marks the move to the next level; from the constructor this turns 0 into 1.
        levelNo++;
        // No one is eliminated at the start of a level.
        eliminatedIndex = -1;

        // In the constructor the state is still STATE_LEVEL_SELECT, so only a later call from
        // RETURN_TO_MENU switches straight to the next level's briefing.
        if (state != STATE_LEVEL_SELECT) {
            changeState(STATE_LEVEL_BEGIN, 0);
            GameCanvas.resetCursorWidth();
        }
    }

    /**
     * Drops every asset and resets all fields; slotUsed and entries become null, so category
     * selection and entry access need a freshly constructed machine afterwards.
     */
    final void reset() {
        if (stage != null) {
            stage.reset();
            stage = null;
        }
        menu = null;
        title = null;
        subtitle = null;
        header = null;
        options = null;
        slotImages = null;
        frameImage = null;
        frameBorder = null;
        barImage = null;
        slotUsed = null;
        levelNo = 0;
        cursor = 0;
        playMode = MODE_SINGLE_PLAYER;
        state = STATE_LEVEL_SELECT;
        entries = null;
        currentIndex = 0;
        order = null;
        eliminatedIndex = -1;
        interactive = false;
        subState = VIEW_FINAL_SCORE;
        System.gc();
    }

    /**
     * Moves to the next entry and reports whether one remains; past the last it wraps to 0 and
     * returns false. With 3 entries and index 2, the index becomes 3, fails the test, is set to 0
     * and false is returned.
     */
    public static boolean advanceIndex() {
        currentIndex++;
        if (currentIndex < entries.length) {
            return true;
        }
        currentIndex = 0;
        return false;
    }

    public static Player2[] getEntries() {
        return entries;
    }

    /**
     * No check beyond the array's own bounds; the index is an entries position, which equals the
     * slot after filterEntries.
     */
    public static Player2 getEntry(int index) {
        return entries[index];
    }

    public static Player2 getCurrentEntry() {
        return entries[currentIndex];
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    // ── State transitions ────────────────────────────────────────────

    private void changeState(int newState, int keys) {
        // The triggering keys go to the canvas first; state is assigned only after the switch, so
        // within it state still holds the previous value.
        GameCanvas.updateKeyState(keys);
        needsRedraw = true;
        fullRedraw = true;

        switch (newState) {
            // Both intro screens stop all sound, release the players and start sound 0.
            case STATE_LEVEL_SELECT:
            case STATE_LEVEL_BEGIN:
                SoundManager.stopAll();
                GameCanvas.soundManager.releaseAll();
                GameCanvas.soundManager.play((byte) 0, true);
                break;

            case STATE_CATEGORY_SELECT:
                GameCanvas.resetCursorWidth();
                break;

            case STATE_LEVEL_PLAY:
                // Entering play drops all briefing and category text and images; menu must be
                // non-null here, since release is called on it unconditionally.
                title = null;
                subtitle = null;
                header = null;
                options = null;
                menu.release();
                menu = null;
                GameCanvas.clearSplashImage();
                slotImages = null;
                frameImage = null;
                frameBorder = null;
                GameCanvas.presenterOnStageImage = null;
                GameCanvas.resetCursorWidth();

                SoundManager.stopAll();
                GameCanvas.soundManager.releaseAll();
                // Players 2, 3 and 4 are acquired only after everything else has been released.
                GameCanvas.soundManager.acquirePlayer((byte) 2);
                GameCanvas.soundManager.acquirePlayer((byte) 3);
                GameCanvas.soundManager.acquirePlayer((byte) 4);
                break;

            case STATE_LEVEL_END:
                // Requires a stage, because onExit is called on it directly.
                stage.onExit();

                // A non-zero status for the current entry opens the prize view, with the prize
                // sliding in from offset 0.
                if (entries[currentIndex].getStatus() != 0) {
                    subState = VIEW_PRIZE;
                    slideOffset = 0;
                    GameCanvas.soundManager.play((byte) 5, false);
                } else {
                    subState = VIEW_FINAL_SCORE;
                }

                if (entries.length > 1) {
                    sortByScore();
                }
                break;

            case STATE_LEVEL_CLEANUP:
                // Every entry's avatar and images are unloaded; paintScores reloads avatars when
                // the ranking is next shown.
                for (int i = 0; i < entries.length; i++) {
                    entries[i].unloadAvatar();
                    entries[i].unloadImages();
                }
                GameCanvas.releaseBackgroundTiles();
                barImage = null;
                frameImage = null;
                frameBorder = null;

                // Pick the player who is out after certain levels
                switch (levelNo) {
                    // An elimination happens only when the count matches the level: level 1 needs
                    // four entries, level 3 three, level 5 two. countActive also allows a match
                    // when the array is larger but only that many are still active; every other
                    // level gives -1.
                    case 1:
                        eliminatedIndex = (entries.length == 4) ? pickEliminated() : -1;
                        break;
                    case 3:
                        eliminatedIndex = (entries.length == 3 || countActive() == 3)
                                ? pickEliminated() : -1;
                        break;
                    case 5:
                        eliminatedIndex = (entries.length == 2 || countActive() == 2)
                                ? pickEliminated() : -1;
                        break;
                    default:
                        eliminatedIndex = -1;
                        break;
                }

                // Arms the one-shot elimination sound played by handleLevelCleanup.
                if (eliminatedIndex != -1) {
                    resultShown = true;
                }
                break;

            case STATE_RETURN_TO_MENU:
                // Frees the background tiles and font 1 before control passes back to the canvas.
                GameCanvas.releaseBackgroundTiles();
                TextRenderer.unloadFont(1);
                break;
        }

        // Fonts are reset on every transition, after the per-state work.
        TextRenderer.resetFonts();
        state = newState;
    }

    // ── Helpers ──────────────────────────────────────────────────────

    public static boolean isSinglePlayer() {
        return playMode == MODE_SINGLE_PLAYER;
    }

    // ── Input ─────────────────────────────────────────────────────────

    public final void handleKey(int keys) {
        // Each state has its own input handler, except play, which forwards keys to the stage.
        switch (state) {
            case STATE_LEVEL_SELECT:
                handleLevelSelect(keys);
                break;
            case STATE_LEVEL_BEGIN:
                handleLevelBegin(keys);
                break;
            case STATE_CATEGORY_SELECT:
                handleCategorySelect(keys);
                break;
            case STATE_LEVEL_PLAY:
                // While the stage is running it gets the keys; once it reports finished, the next
                // key moves to the level-end screen.
                if (!stage.isFinished()) {
                    stage.handleKey(keys);
                } else {
                    changeState(STATE_LEVEL_END, keys);
                }
                break;
            case STATE_LEVEL_END:
                handleLevelEnd(keys);
                break;
            case STATE_LEVEL_CLEANUP:
                handleLevelCleanup(keys);
                break;
            case STATE_RETURN_TO_MENU:
                // Interactive play filters out eliminated entries, which also advances levelNo and
                // switches to the next briefing, then sets canvas state 7; otherwise the current
                // entry joins the ranking and canvas state 5 is set.
                if (interactive) {
                    filterEntries();
                    GameCanvas.changeState(7, false);
                } else {
                    GameCanvas.insertRankingEntry(entries[currentIndex]);
                    GameCanvas.changeState(5, true);
                }
                break;
        }
    }

    /**
     * Scroll keys move the intro text and request a partial repaint; any other key goes to the
     * canvas key state.
     */
    private void handleLevelSelect(int keys) {
        if ((keys & KEY_SCROLL_UP) > 0) {
            menu.scroll(1);
            needsRedraw = true;
        } else if ((keys & KEY_SCROLL_DOWN) > 0) {
            menu.scroll(0);
            needsRedraw = true;
        } else {
            GameCanvas.updateKeyState(keys);
        }

        // changeState must run before initMenu: initMenu sees STATE_LEVEL_BEGIN and builds the
        // level text instead of the intro, while loadImages prepares the category screen images.
        if ((keys & BUTTON_LEFT_SOFT_AND_SELECT) > 0) {
            GameCanvas.menuBackground = null;
            GameCanvas.resetCursorWidth();
            changeState(STATE_LEVEL_BEGIN, keys);
            loadImages();
            initMenu();
        } else if ((keys & BUTTON_RIGHT_SOFT) > 0) {
            GameCanvas.menuBackground = null;
            GameCanvas.changeState(5, true);
        }
    }

    private void handleLevelBegin(int keys) {
        if ((keys & KEY_SCROLL_UP) > 0) {
            menu.scroll(1);
            needsRedraw = true;
        } else if ((keys & KEY_SCROLL_DOWN) > 0) {
            menu.scroll(0);
            needsRedraw = true;
        } else {
            GameCanvas.updateKeyState(keys);
        }

        if ((keys & BUTTON_LEFT_SOFT_AND_SELECT) > 0) {
            // Levels 2 and 4 have no category choice: the stage loads the bonus file chosen by the
            // cursor value startLevel set, and play begins.
            if (levelNo == 2 || levelNo == 4) {
                stage.loadData(buildResourcePath());
                changeState(STATE_LEVEL_PLAY, keys);
            } else {
                // Other levels start the category screen on the first square.
                cursor = 0;
                changeState(STATE_CATEGORY_SELECT, keys);
            }
        } else if ((keys & BUTTON_RIGHT_SOFT) > 0) {
            GameCanvas.changeState(5, true);
        }
    }

    private void handleCategorySelect(int keys) {
        GameCanvas.updateKeyState(keys);

        if ((keys & BUTTON_LEFT_SOFT_AND_SELECT) > 0) {
            // A free category loads its data file and is marked taken before play starts; a taken
            // one only plays sound 3.
            if (slotUsed[cursor] == 0) {
                stage.loadData(buildResourcePath());
                slotUsed[cursor] = 1;
                changeState(STATE_LEVEL_PLAY, keys);
            } else {
                GameCanvas.soundManager.play((byte) 3, false);
            }
        } else if ((keys & KEY_LEFT) > 0) {
            GameCanvas.resetCursorWidth();
            // Left and right wrap around the four squares: left from 0 goes to 3, right from 3
            // goes to 0.
            cursor--;
            if (cursor < 0) cursor = 3;
            needsRedraw = true;
        } else if ((keys & KEY_RIGHT) > 0) {
            GameCanvas.resetCursorWidth();
            cursor++;
            if (cursor >= 4) cursor = 0;
            needsRedraw = true;
        } else if ((keys & BUTTON_RIGHT_SOFT) > 0) {
            // The right soft key goes back to the briefing without choosing.
            changeState(STATE_LEVEL_BEGIN, keys);
        }
    }

    private void handleLevelEnd(int keys) {
        GameCanvas.updateKeyState(keys);

        // For a large set the score screens are skipped entirely: cleanup and return-to-menu run
        // back to back in this one call.
        if (stage.isLargeSet()) {
            changeState(STATE_LEVEL_CLEANUP, keys);
            changeState(STATE_RETURN_TO_MENU, keys);
            return;
        }

        // The prize animation steps once per key event here, while paintScores moves it down.
        if (QuestionScreen.prizeAnimation != null) {
            QuestionScreen.prizeAnimation.advance();
        }

        // Cycle through views
        if (!isSinglePlayer() && entries.length > 1
                && ((keys & KEY_LEFT) > 0 || (keys & KEY_RIGHT) > 0)) {
            // Left or right flips between the final score and success rate views; from VIEW_PRIZE
            // it goes to success rates.
            if (subState == VIEW_SUCCESS_RATES) {
                subState = VIEW_FINAL_SCORE;
            } else {
                subState = VIEW_SUCCESS_RATES;
            }
        } else if ((subState != VIEW_PRIZE && (keys & BUTTON_LEFT_SOFT_AND_SELECT) > 0)
                || (subState == VIEW_PRIZE && (keys & BUTTON_RIGHT_SOFT) > 0)) {
            // Select leaves the score views, but the prize view is left with the right soft key
            // instead.
            changeState(STATE_LEVEL_CLEANUP, keys);
        }
    }

    private void handleLevelCleanup(int keys) {
        // Nothing to announce: go straight on
        if (eliminatedIndex == -1 || isSinglePlayer() || stage.isLargeSet() || entries.length == 1) {
            // Without an elimination to announce, this moves straight to return-to-menu; the
            // method does not return here, so the checks below still run in the same call.
            changeState(STATE_RETURN_TO_MENU, keys);
        }

        if (resultShown) {
            // resultShown was set in changeState, so this sound plays once per elimination.
            GameCanvas.soundManager.play((byte) 6, false);
            resultShown = false;
        }

        if (eliminatedIndex != -1 && (keys & BUTTON_LEFT_SOFT_AND_SELECT) > 0) {
            // The chosen entry is deactivated and its images freed; filterEntries then moves it to
            // the ranking on the next key in RETURN_TO_MENU.
            entries[eliminatedIndex].unloadImages();
            entries[eliminatedIndex].deactivate();
            changeState(STATE_RETURN_TO_MENU, keys);
        }
    }

    // ── Rendering ─────────────────────────────────────────────────────

    public final void paint(Graphics g) {
        // Each state has its own painter except play, which the stage draws; RETURN_TO_MENU draws
        // nothing.
        switch (state) {
            case STATE_LEVEL_SELECT:
                paintLevelSelect(g);
                break;
            case STATE_LEVEL_BEGIN:
                paintLevelBegin(g);
                break;
            case STATE_CATEGORY_SELECT:
                paintCategorySelect(g);
                break;
            case STATE_LEVEL_PLAY:
                stage.paint(g);
                break;
            case STATE_LEVEL_END:
                paintScores(g);
                break;
            case STATE_LEVEL_CLEANUP:
                paintLevelCleanup(g);
                break;
            case STATE_RETURN_TO_MENU:
            default:
                break;
        }
    }

    private void paintLevelSelect(Graphics g) {
        // Nothing is drawn until a state change or scroll sets needsRedraw.
        if (!needsRedraw) return;

        // A full redraw paints backgrounds, images and labels; otherwise only the cursor pointer
        // and the scrolled text are redrawn over the last frame.
        if (fullRedraw) {
            GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
            GameCanvas.drawImageCenteredX(g, GameCanvas.menuBackground, 0, 5, GameCanvas.screenWidth);
            TextRenderer.loadFont(0);
            GameCanvas.drawCursorPointer(g,
                    menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight(),
                    GameCanvas.FLAG_RIGHT, GameCanvas.FLAG_LEFT);
            menu.paint(g);
            GameCanvas.drawImageCenteredX(g, GameCanvas.presenterOnStageImage, 0, 0xAA, GameCanvas.screenWidth);
            GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(18),
                    GameCanvas.textBundle.getLine(26));
            needsRedraw = false;
            fullRedraw = false;
        } else {
            GameCanvas.drawCursorPointer(g,
                    menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight(),
                    GameCanvas.FLAG_RIGHT, GameCanvas.FLAG_LEFT);
            menu.paint(g);
            needsRedraw = false;
        }
    }

    /**
     * Redrawn in full on every call, unlike the level-select screen.
     */
    private void paintLevelBegin(Graphics g) {
        GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
        TextRenderer.loadFont(1);
        // Title in font 1 at y 10, subtitle in font 0 at y 40, both centred on the screen.
        GameCanvas.font.drawLine(g, title, GameCanvas.screenWidth >> 1, 0x0A, 1);
        TextRenderer.loadFont(0);
        TextRenderer.currentFont().start();
        GameCanvas.font.drawLine(g, subtitle, GameCanvas.screenWidth >> 1, 0x28, 1);
        TextRenderer.loadFont(1);
        menu.paint(g);
        GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(18),
                GameCanvas.textBundle.getLine(26));
        needsRedraw = false;
    }

    private void paintCategorySelect(Graphics g) {
        GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
        TextRenderer.loadFont(0);
        GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(56),
                GameCanvas.screenWidth >> 1, 0x0A, 1);
        TextRenderer.loadFont(1);

        // Draw category grid
        GameCanvas.drawImageGrid(g, GameCanvas.getSplashImage(), 0x28, 4, 4);

        // Squares are twice the splash image's size and sit on either side of the centre with a 1
        // pixel gap. With a 30-pixel splash on a 240-pixel screen: imgW is 60, leftX is 120 - 60 -
        // 1 = 59, rightX is 121.
        int imgW = (GameCanvas.getSplashImage().getWidth() << 1);
        int imgH = (GameCanvas.getSplashImage().getHeight() << 1);
        int leftX = (GameCanvas.screenWidth >> 1) - imgW - 1;
        int rightX = (GameCanvas.screenWidth >> 1) + 1;
        int bottomY = imgH + 0x28 + 1;

        // Draw option images
        GameCanvas.drawImageAt(g, slotImages[0], leftX, 0x28, 0);
        GameCanvas.drawImageAt(g, slotImages[1], rightX, 0x28, 0);
        GameCanvas.drawImageAt(g, slotImages[2], leftX, bottomY, 0);
        GameCanvas.drawImageAt(g, slotImages[3], rightX, bottomY, 0);

        // Highlight selected slot if available
        boolean available = (slotUsed[cursor] != 1);
        // Draws the highlight border around the selected square; available is false when that
        // category is already taken, and lower-row borders sit 1 pixel below bottomY.
        switch (cursor) {
            case 0:
                GameCanvas.drawColorCycleBorder(g, leftX, 0x28, imgW, imgH, available);
                break;
            case 1:
                GameCanvas.drawColorCycleBorder(g, rightX, 0x28, imgW, imgH, available);
                break;
            case 2:
                GameCanvas.drawColorCycleBorder(g, leftX, bottomY + 1, imgW, imgH, available);
                break;
            case 3:
                GameCanvas.drawColorCycleBorder(g, rightX, bottomY + 1, imgW, imgH, available);
                break;
        }

        GameCanvas.drawGridOutline(g, GameCanvas.getSplashImage(), 0x28, 4, 4);
        TextRenderer.loadFont(1);
        GameCanvas.drawSideImages(g, frameImage, frameBorder,
                GameCanvas.screenWidth >> 1,
                0x28 + GameCanvas.getSplashImage().getHeight(),
                (GameCanvas.getSplashImage().getWidth() << 2) + 0x14);

        if (slotUsed[cursor] == 0) {
            GameCanvas.drawCursorLabelLeft(g,
                    GameCanvas.textBundle.getLine(57) + " ^ "
                            + options[cursor] + " ^?",
                    0x14, 0x96, GameCanvas.screenWidth >> 1,
                    GameCanvas.FLAG_BOTTOM | GameCanvas.FLAG_RIGHT);
        } else {
            GameCanvas.drawCursorLabelLeft(g,
                    GameCanvas.textBundle.getLine(58),
                    0x14, 0x96, GameCanvas.screenWidth >> 1,
                    GameCanvas.FLAG_BOTTOM | GameCanvas.FLAG_RIGHT);
        }

        GameCanvas.drawImageCenteredX(g, GameCanvas.presenterOnStageImage, 0x96, 0xB4, 0);

        GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(18),
                GameCanvas.textBundle.getLine(17));
        needsRedraw = false;
    }

    /**
     * Uses the same test as handleLevelCleanup, so the elimination screen is drawn only when that
     * handler waits for a select key.
     */
    private void paintLevelCleanup(Graphics g) {
        // Elimination screen (after certain levels)
        if (eliminatedIndex == -1 || isSinglePlayer() || stage.isLargeSet() || entries.length == 1) {
            return;
        }

        GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);

        // Measured before font 1 is loaded, so the spacing comes from whichever font was current.
        int lineHeight = TextRenderer.currentFontHeight() << 1;

        TextRenderer.loadFont(1);

        // Score
        TextRenderer.loadFont(1);
        // The eliminated entry's score heads the screen at y 10.
        GameCanvas.font.drawLine(g,
                GameCanvas.textBundle.getLine(64)
                        + ": ^" + entries[eliminatedIndex].getScore() + " ^ ",
                GameCanvas.screenWidth >> 1, 0x0A, 1);

        // Win rate
        int y = lineHeight + 0x0A;
        GameCanvas.font.drawWrappedText(g,
                GameCanvas.textBundle.getLine(72)
                        + ": ^" + entries[eliminatedIndex].getWinRate() + "^ %",
                GameCanvas.screenWidth >> 1, y, 1,
                GameCanvas.screenWidth - 0x14, 0);

        // Portrait of the player who is out
        y += GameCanvas.font.measureWrappedHeight(
                GameCanvas.textBundle.getLine(72),
                GameCanvas.screenWidth - 0x14, 0) + (lineHeight >> 1);

        // The moving background is drawn just below the portrait top, and the portrait is centred
        // on the screen.
        GameCanvas.drawScrollingBackground(g, y + 10, true, 5000);
        entries[eliminatedIndex].drawWithShadow(g,
                (GameCanvas.screenWidth >> 1) - (entries[eliminatedIndex].getImage().getWidth() >> 1), y);

        // The text moves up one line height so it overlaps the bottom of the portrait.
        y += entries[eliminatedIndex].getImage().getHeight();

        // Name and elimination text
        y -= lineHeight;
        TextRenderer.loadFont(0);
        GameCanvas.font.drawWrappedText(g,
                entries[eliminatedIndex].getName() + ", "
                        + GameCanvas.textBundle.getLine(74),
                GameCanvas.screenWidth >> 1, y, 1,
                GameCanvas.screenWidth - 0x14, 0);

        // Only a left label is shown, matching the select key that handleLevelCleanup waits for.
        GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(20), null);
    }

    /**
     * Large sets never reach this screen, since handleLevelEnd leaves at once.
     */
    private void paintScores(Graphics g) {
        // Skip for large sets
        if (stage.isLargeSet()) return;

        GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
        TextRenderer.loadFont(0);

        // Double the current font height, used as the spacing between score lines.
        int lineHeight = TextRenderer.currentFontHeight() << 1;

        // Single mode or a single remaining entry shows one entry's result; otherwise the ranking
        // list is drawn.
        if (isSinglePlayer() || entries.length == 1) {
            // ── Single player / single entry view ──
            boolean hasPrize = (subState == VIEW_PRIZE);
            GameCanvas.font.drawLine(g,
                    hasPrize
                            ? GameCanvas.textBundle.getLine(103)
                            : GameCanvas.textBundle.getLine(71),
                    GameCanvas.screenWidth >> 1, 0x0A, 1);

            // Text lines start below the heading line at y 10.
            int y = lineHeight + 0x0A;

            TextRenderer.loadFont(1);
            GameCanvas.font.drawLine(g,
                    GameCanvas.textBundle.getLine(64)
                            + ": ^" + entries[currentIndex].getScore() + " ^ ",
                    GameCanvas.screenWidth >> 1, y, 1);

            y += lineHeight;

            GameCanvas.font.drawWrappedText(g,
                    GameCanvas.textBundle.getLine(72)
                            + ": ^" + entries[currentIndex].getWinRate() + "^ %",
                    GameCanvas.screenWidth >> 1, y, 1,
                    GameCanvas.screenWidth - 0x14, 0);

            y += GameCanvas.font.measureWrappedHeight(
                    GameCanvas.textBundle.getLine(72),
                    GameCanvas.screenWidth - 0x14, 0) + (lineHeight >> 1);

            // Prize sliding animation
            if (hasPrize) {
                // The prize slides down one pixel per paint until it reaches y.
                if (slideOffset < y) {
                    // Starting from 0 with y at 120, the prize needs 120 paints to settle;
                    // changeState resets the offset to 0.
                    slideOffset++;
                }
                if (QuestionScreen.prizeAnimation != null) {
                    QuestionScreen.prizeAnimation.paint(g,
                            (GameCanvas.screenWidth >> 1)
                                    - (QuestionScreen.prizeAnimation.getMaxWidth() >> 1),
                            slideOffset);
                    // Later content moves down by one frame of the animation.
                    y += QuestionScreen.prizeAnimation.getFrameHeight();
                }
            }

            // The background highlight is on above a 60 % win rate or while the prize is shown.
            GameCanvas.drawScrollingBackground(g, y + 10,
                    (entries[currentIndex].getWinRate() > 60) || hasPrize, 5000);
            // The portrait is centred under the score text.
            entries[currentIndex].drawWithShadow(g,
                    (GameCanvas.screenWidth >> 1)
                            - (entries[currentIndex].getImage().getWidth() >> 1), y);

            y += entries[currentIndex].getImage().getHeight();

            if (interactive && entries[currentIndex].getWinRate() < 60) {
                y -= TextRenderer.currentFontHeight();
                GameCanvas.font.drawWrappedText(g,
                        GameCanvas.textBundle.getLine(73),
                        GameCanvas.screenWidth >> 1, y, 1,
                        GameCanvas.screenWidth - 0x14, 0);
            } else if (!interactive) {
                TextRenderer.loadFont(0);
                TextRenderer.currentFontHeight();
                GameCanvas.font.drawWrappedText(g,
                        GameCanvas.textBundle.getLine(101),
                        GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 0x1E,
                        1,
                        GameCanvas.screenWidth - 0x14, 0);
            }
        } else {
            // ── Multi-player ranking list ──

            // Lazy load ranking assets
            if (barImage == null || frameImage == null || frameImage == null) {
                // The first paint only loads the ranking images and avatars, then returns with
                // only the background drawn and no bottom labels; the list appears on the next
                // paint.
                barImage = GameCanvas.loadImage(GameAssets.box4Path);
                frameImage = GameCanvas.loadImage(GameAssets.menuArrowsLeftPath);
                frameBorder = GameCanvas.loadImage(GameAssets.menuArrowsRightPath);
                for (int i = 0; i < order.length; i++) {
                    entries[i].loadAvatar();
                }
                return;
            }

            // Width left for the header text between the two arrow images, with 8 pixels of
            // margin.
            int rightBound = GameCanvas.screenWidth - (frameImage.getWidth() << 1) - 8;
            GameCanvas.drawSideImages(g, frameImage, frameBorder,
                    GameCanvas.screenWidth >> 1, 0x0A, rightBound);

            // The header is centred between the arrows: the final score view uses two lines, the
            // success rate view one wrapped text.
            int y = 0x0A + (TextRenderer.currentFontHeight() >> 1);

            if (subState == VIEW_FINAL_SCORE) {
                GameCanvas.font.drawLine(g,
                        GameCanvas.textBundle.getLine(70),
                        GameCanvas.screenWidth >> 1, y, 1);
                GameCanvas.font.drawLine(g,
                        "(" + GameCanvas.textBundle.getLine(64) + ")",
                        GameCanvas.screenWidth >> 1,
                        y + TextRenderer.currentFontHeight(),
                        1);
            } else {
                GameCanvas.font.drawWrappedText(g,
                        GameCanvas.textBundle.getLine(72),
                        GameCanvas.screenWidth >> 1, y, 1,
                        rightBound, 0);
            }

            // Rows start at y 80 and each steps the bar height plus 20; with 30-pixel bars the
            // rows sit at 80, 130 and 180.
            y = 0x50;
            int barX = (GameCanvas.screenWidth >> 1) - (barImage.getWidth() >> 1);

            // Find max avatar width for alignment
            int maxAvatarW = 0;
            // The widest avatar sets a shared name column, so names line up across rows.
            for (int i = 0; i < order.length; i++) {
                if (maxAvatarW < entries[order[i]].getAvatarImage().getWidth()) {
                    maxAvatarW = entries[order[i]].getAvatarImage().getWidth();
                }
            }

            for (int i = 0; i < order.length; i++) {
                GameCanvas.drawImageAt(g, barImage, barX, y, 0);

                GameCanvas.drawImageAt(g, entries[order[i]].getAvatarImage(),
                        barX + 5,
                        y + (barImage.getHeight() >> 1)
                                - (entries[order[i]].getAvatarImage().getHeight() >> 1),
                        0);

                // The name starts 10 pixels past the widest avatar; the avatar and the text are
                // both centred vertically in the bar.
                GameCanvas.font.drawLine(g, entries[order[i]].getName(),
                        barX + maxAvatarW + 10,
                        y + (barImage.getHeight() >> 1)
                                - (TextRenderer.currentFontHeight() >> 1),
                        0);

                if (subState == VIEW_FINAL_SCORE) {
                    // Score or win rate is drawn 5 pixels inside the bar's right edge with
                    // alignment 2, in ranking order.
                    GameCanvas.font.drawLine(g,
                            "" + entries[order[i]].getScore(),
                            barX + barImage.getWidth() - 5,
                            y + (barImage.getHeight() >> 1)
                                    - (TextRenderer.currentFontHeight() >> 1),
                            2);
                } else {
                    GameCanvas.font.drawLine(g,
                            "" + entries[order[i]].getWinRate() + " %",
                            barX + barImage.getWidth() - 5,
                            y + (barImage.getHeight() >> 1)
                                    - (TextRenderer.currentFontHeight() >> 1),
                            2);
                }

                y += barImage.getHeight() + 0x14;
            }
        }

        if (interactive) {
            GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(20), null);
        } else {
            GameCanvas.drawBottomLabels(g, null,
                    GameCanvas.textBundle.getLine(15));
        }
    }

    // ── Menu initialization ──────────────────────────────────────────

    public final void initMenu() {
        // Single mode reads even description lines and the ranking mode the next line, so each
        // level's text differs by mode.
        int base = isSinglePlayer() ? 0 : 1;

        // On the intro screen only the description text is built, in a smaller box.
        if (state == STATE_LEVEL_SELECT) {
            // Intro text
            header = GameCanvas.textBundle.getDescriptionLine(base);
            menu = new ScrollingTextBox(GameCanvas.font, 10, 55,
                    GameCanvas.screenWidth - 0x14, 105, 1, false, false);
            menu.append(header, false);
            return;
        }

        // Level-specific text based on levelNo
        switch (levelNo) {
            case 1:
                title = GameCanvas.textBundle.getLine(49) + " " + 1;
                subtitle = GameCanvas.textBundle.getLine(50);
                header = GameCanvas.textBundle.getDescriptionLine(base + 2);
                break;

            case 2:
                title = GameCanvas.textBundle.getLine(48);
                subtitle = GameCanvas.textBundle.getLine(51);
                header = GameCanvas.textBundle.getDescriptionLine(base + 4);
                break;

            case 3:
                title = GameCanvas.textBundle.getLine(49) + " " + 2;
                subtitle = GameCanvas.textBundle.getLine(52);
                header = GameCanvas.textBundle.getDescriptionLine(base + 10);
                break;

            case 4:
                title = GameCanvas.textBundle.getLine(48);
                subtitle = GameCanvas.textBundle.getLine(53);
                header = GameCanvas.textBundle.getDescriptionLine(base + 12);
                break;

            case 5:
                title = GameCanvas.textBundle.getLine(49) + " " + 3;
                subtitle = GameCanvas.textBundle.getLine(54);
                header = GameCanvas.textBundle.getDescriptionLine(base + 16);
                break;

            case 6:
                title = GameCanvas.textBundle.getLine(49) + " " + 4;
                subtitle = GameCanvas.textBundle.getLine(55);
                header = GameCanvas.textBundle.getDescriptionLine(20);
                break;
        }

        // The box is rebuilt for every level, replacing the previous one.
        menu = new ScrollingTextBox(GameCanvas.font, 10, 70, 220, 230,
                1, false, false);
        menu.append(header, false);

        // Index order matches slotImages and the letters in buildResourcePath, so cursor picks the
        // same category in all three.
        options = new String[4];
        options[0] = GameCanvas.textBundle.getLine(59);
        options[1] = GameCanvas.textBundle.getLine(62);
        options[3] = GameCanvas.textBundle.getLine(61);
        options[2] = GameCanvas.textBundle.getLine(60);
    }

    /**
     * Reloads the title background and the presenter image that level selection and play clear.
     */
    public static void resetLayout() {
        GameCanvas.menuBackground = GameCanvas.loadTitleImage();
        GameCanvas.presenterOnStageImage = GameCanvas.loadImage(GameAssets.presenterOnStagePath);
    }

    // ── Asset loading ────────────────────────────────────────────────

    public final void loadImages() {
        // Indexes 0 to 3 match the category grid and options; assignment order does not matter.
        slotImages = new Image[4];
        slotImages[0] = GameCanvas.loadImage(GameAssets.cinemaPath);
        slotImages[1] = GameCanvas.loadImage(GameAssets.culturePath);
        slotImages[3] = GameCanvas.loadImage(GameAssets.musicPath);
        slotImages[2] = GameCanvas.loadImage(GameAssets.sportsPath);
        frameImage = GameCanvas.loadImage(GameAssets.menuArrowsLeftPath);
        frameBorder = GameCanvas.loadImage(GameAssets.menuArrowsRightPath);
        GameCanvas.presenterOnStageImage = GameCanvas.loadImage(GameAssets.presenterOnStagePath);
    }

    /**
     * Starts the current level: sorts the ranking, picks the first entry
     * and creates the appropriate QuestionScreen subclass.
     */
    public final void startLevel() {
        // Sorting first makes the highest scorer take the first turn.
        sortByScore();
        currentIndex = order[0];

        // Each level number gets its own stage type; any other value leaves stage as filterEntries
        // left it, which is null.
        switch (levelNo) {
            case 1:
                stage = new RoundScreen(playMode);
                break;

            case 2:
                // Levels 2 and 4 set cursor to 4 or 5, which handleLevelBegin uses to load the
                // bonus file.
                cursor = 4;
                stage = new QuizScreen(playMode);
                break;

            case 3:
                stage = new GameScreen2(playMode);
                break;

            case 4:
                cursor = 5;
                stage = new NumberGuessScreen(playMode);
                break;

            case 5:
                stage = new BettingScreen(playMode);
                break;

            case 6:
                stage = new GameScreen(playMode);
                break;
        }
    }

    /**
     * Builds the resource path for the current level data file.
     */
    private String buildResourcePath() {
        // The file name joins the language code and the cursor's letter code: with code "en" and
        // cursor 2 the path is "/en_D.txt". A cursor outside 0 to 5 gives no code between the
        // underscore and ".txt".
        String path = "/" + GameCanvas.getLanguageCode() + "_";

        switch (cursor) {
            case 0: path += "C"; break;
            case 1: path += "G"; break;
            case 2: path += "D"; break;
            case 3: path += "M"; break;
            case 4: path += "BONUS_VF"; break;
            case 5: path += "BONUS_MM"; break;
        }
        path += ".txt";
        return path;
    }

    // ── Sorting and elimination ──────────────────────────────────────

    /**
     * Sorts the ranking order array by score (descending).
     */
    public static void sortByScore() {
        // Bubble sort on order with a parallel score array, repeated until a full pass makes no
        // swap. Scores [5, 9, 7] with order [0, 1, 2] become [9, 5, 7], then [9, 7, 5] with order
        // [1, 2, 0]; the next pass finds nothing to swap.
        boolean sorted = false;
        int[] scores = new int[order.length];

        for (int i = 0; i < entries.length; i++) {
            scores[i] = entries[order[i]].getScore();
        }

        while (!sorted) {
            sorted = true;
            for (int i = 0; i < scores.length; i++) {
                // Only a strictly lower score moves up, so equal scores keep their relative order.
                if (i + 1 < scores.length && scores[i] < scores[i + 1]) {
                    int tmpScore = scores[i + 1];
                    int tmpSlot = order[i + 1];
                    scores[i + 1] = scores[i];
                    order[i + 1] = order[i];
                    scores[i] = tmpScore;
                    order[i] = tmpSlot;
                    sorted = false;
                }
            }
        }
    }

    /**
     * Picks the active entry with the lowest score.
     * Tie-break: lowest win rate.
     */
    private static int pickEliminated() {
        // Returns a slot number; if no entry is active it returns 0.
        int eliminated = 0;   // slot index
        // Any real score below this starting value replaces it on the first active entry.
        int lowestScore = 999999999;
        int tieCount = 0;

        // After sorting, active lists active entries from highest to lowest score.
        sortByScore();

        // Build temp array
        int activeCount = 0;
        for (int i = 0; i < order.length; i++) {
            if (entries[i].isActive()) activeCount++;
        }

        Player2[] active = new Player2[activeCount];
        int idx = 0;
        for (int i = 0; i < order.length; i++) {
            if (entries[order[i]].isActive()) {
                active[idx++] = entries[order[i]];
            }
        }

        // Find lowest score
        for (int i = 0; i < active.length; i++) {
            // A new lowest score resets tieCount and the equality test then counts it, so a unique
            // lowest score ends with 1. Scores 10, 4, 4 give counts 1, then 1, then 2.
            if (active[i].getScore() < lowestScore) {
                eliminated = active[i].getSlot();
                lowestScore = active[i].getScore();
                tieCount = 0;
            }
            if (active[i].getScore() == lowestScore) {
                tieCount++;
            }
        }

        // A single lowest scorer is returned without looking at win rates.
        if (tieCount == 1) return eliminated;

        // Tie-break: lowest win rate
        int lowestRate = 101;
        // Among entries tied on the lowest score, the lowest win rate is chosen; the start value
        // 101 is beaten by any rate of 100 or less, and on an equal rate the earlier one in
        // ranking order stays.
        for (int i = 0; i < active.length; i++) {
            if (active[i].getScore() == lowestScore && active[i].getWinRate() < lowestRate) {
                eliminated = active[i].getSlot();
                lowestRate = active[i].getWinRate();
            }
        }

        return eliminated;
    }

    /**
     * Counts entries still flagged active, which includes one already chosen but not yet
     * deactivated.
     */
    private static int countActive() {
        int count = 0;
        for (int i = 0; i < order.length; i++) {
            if (entries[i].isActive()) count++;
        }
        return count;
    }
}
