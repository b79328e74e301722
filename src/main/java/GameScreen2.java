/*
 * Runs a quiz on top of QuestionScreen in which a home player either answers the question or picks
 * another player to answer it, and a wrong answer can be handed on to a player who has not yet
 * tried. onPlayKey drives a four-value turn state through setTurnState, which does each state's
 * loading; on entering C_CHECK it also moves the 50-point scores on GameStateMachine entries and
 * records them in the transfers matrix. updateTurn then writes the result messages and either
 * hands the question on, loads and commits the next question, or leaves play through setState(2)
 * after the tenth question. paintHeader draws whichever turn state is current, and paintBody draws
 * the totals from scoreA and scoreB or from the topIncoming and topOutgoing picks that
 * findTopTransfers derives from transfers. startPlay must run before play, since it allocates the
 * per-player arrays every state reads, while onEnter and onExit release images, fonts, the text
 * box and the presenter animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Quiz screen where players take turns answering questions. A wrongly
 * answered question can be passed on to another player, and points move
 * between the players involved.
 */
public final class GameScreen2
        extends QuestionScreen {

    /** Turn controller state machine value. */
    private int turnState;

    /** Slot of the player whose turn it is. */
    private int homeIndex;

    /** Slot currently answering. */
    private int answererIndex;

    /** Focused slot while picking the answering player. */
    private int focusIndex;

    /** Seconds left to answer. */
    private static int secondsLeft;

    /** Slot the question passes to next, or -1 when none pending. */
    private int pendingTarget;

    /** Time in milliseconds of the last answer or question switch. */
    private long answerTime;

    /**
     * Set once the current answerer has chosen an option or run out of time, and cleared when a
     * question is committed or handed on; onPlayKey and updateTurn both branch on it, and
     * availableJokers offers nothing while it is true.
     */
    private boolean answered;

    /**
     * One row per entry slot: column 0 is 1 once that player has answered the current question, a
     * timeout included, and column 1 is 1 only for a correct answer. C_WAIT reads the old rows to
     * choose the next home player, then replaces the array with a zeroed one.
     */
    private int[][] playerFlags;
    /**
     * Square matrix indexed by slot. See setTurnState(C_CHECK) for which cell each pass event writes.
     */
    private int[][] transfers;

    /** Question counter; the game ends after 10. */
    private int roundCount;

    /**
     * Running total of points won by answers in the direct-answer branch of C_CHECK; paintBody
     * shows it in single-player mode.
     */
    private int scoreA;
    /**
     * Counterpart of scoreA for misses: each wrong direct answer adds 50 here while the player
     * loses 50. startPlay sets it to zero.
     */
    private int scoreB;
    /**
     * Raised on entering C_CHECK after the scores move. While set, paintHeader draws nothing for
     * C_CHECK; the next updateTurn call clears it after building the messages, so the result panel
     * appears only once its text exists.
     */
    private boolean pendingResult;

    /** Index of the player who received most transfers this session. */
    private int topIncoming;

    /** Index of the player who issued most transfers this session. */
    private int topOutgoing;

    /**
     * Scroll arrows for the C_PICK list, loaded on entering that state and dropped in onEnter;
     * paintHeader uses both whenever headerImage is set.
     */
    private Image arrowUp;
    private Image arrowDown;

    /**
     * Time of the last countdown step. It is static like secondsLeft, so the countdown is shared
     * by every instance of this class.
     */
    private static long lastTickTime;

    /** Primary status message shown under the top-bar avatar. */
    private String primaryMessage;

    /** Secondary status message for the second avatar strip. */
    private String secondaryMessage;

    /** Hint shown with the player the question passes to. */
    private String hintText;

    /**
     * prevSlot goes straight to QuestionScreen; all per-game state is set up later, in startPlay.
     */
    public GameScreen2(int prevSlot) {
        super(prevSlot);
    }

    @Override
    public final boolean isLargeSet() {
        return false;
    }

    /**
     * Stores the new state and runs its entry work, which callers rely on: C_WAIT chooses the home
     * player and resets per-question arrays, C_PICK loads the pick list, C_READ loads the answer
     * circles and restarts the clock, and C_CHECK settles the scores at once. Entering C_CHECK
     * twice for one answer would move the points twice.
     */
    private void setTurnState(int state) {
        this.turnState = state;
        switch (turnState) {
            case C_WAIT:
                // Fresh answer marks for the new question, one per option; options must already be
                // set, since its length sizes the array.
                answerOrder = new int[options.length];
                for (int i = 0; i < answerOrder.length; i++) {
                    answerOrder[i] = 0;
                }
                // The labelled block lets the correct-answer case skip the default call. A player
                // who answered the last question correctly becomes home; otherwise the previous
                // home player keeps the turn, and setHomePlayer resets answererIndex to it either
                // way. For example, if home 0 passed to player 2 and player 2 was right, player 2
                // is home next. This must read playerFlags before it is replaced below.
                sync:
                {
                    if (playerFlags[answererIndex][1] == 1) {
                        setHomePlayer(answererIndex);
                        break sync;
                    }
                    setHomePlayer(homeIndex);
                }
                // From here every player starts the question unanswered, which the pass search in
                // updateTurn depends on.
                playerFlags = new int[GameStateMachine.getEntries().length][2];
                // Starts the ten-second window for the pick key; when it runs out, onPlayKey moves
                // to C_READ with the home player answering.
                restartCountdown();
                hintText = null;
                // -1 means no pass is queued; updateTurn sets a target only after a wrong answer.
                pendingTarget = -1;
                break;
            case C_PICK:
                // Called before the list is built, as startPlay does before reading order[0].
                GameStateMachine.sortByScore();
                // The pick list opens with focus at the home slot's number, used as a position in
                // GameStateMachine.order.
                focusIndex = homeIndex;
                // box4 frames the unfocused rows; the focused row uses trackImage, the box3 frame
                // loaded in onIntroKey.
                headerImage = GameCanvas.loadImage(GameAssets.box4Path);
                for (int i = 0; i < GameStateMachine.order.length; i++) {
                    GameStateMachine.getEntry(i).loadAvatar();
                }
                // paintHeader draws both arrows whenever headerImage is set, so they are loaded
                // together with it.
                arrowUp = GameCanvas.loadImage(GameAssets.menuArrowsUpPath);
                arrowDown = GameCanvas.loadImage(GameAssets.menuArrowsDownPath);
                break;
            case C_READ:
                // In multi-player mode the pick-list frame and the other positions' avatars are
                // released once reading starts; single-player mode keeps them.
                if (!GameStateMachine.isSinglePlayer()) {
                    headerImage = null;
                    for (int i = 0; i < GameStateMachine.order.length; i++) {
                        if (i != focusIndex) {
                            GameStateMachine.getEntry(i).unloadAvatar();
                        }
                    }
                }
                // Circle images at 0, 1 and 2 line up with the codes 0, 1 and 2 that onPlayKey
                // writes into answerOrder for untouched, right and wrong options. paintHeader
                // skips C_READ while this array is null.
                radioImages = new Image[3];
                radioImages[0] = GameCanvas.loadImage(GameAssets.circleNeutralPath);
                radioImages[1] = GameCanvas.loadImage(GameAssets.circleRightPath);
                radioImages[2] = GameCanvas.loadImage(GameAssets.circleWrongPath);
                // A fresh ten seconds for answering, whether reached from C_WAIT, C_PICK or a
                // pass.
                restartCountdown();
                break;
            case C_CHECK: {
                // Dropping the circles makes the C_READ paint branch skip its contents until the
                // next read loads them again.
                radioImages = null;
                pendingResult = true;
                // A timeout leaves column 1 at 0, so it scores as a wrong answer.
                boolean correct = playerFlags[answererIndex][1] == 1;
                // The pass branch: someone other than the home player answered. In single-player
                // mode, or when the home player answered itself, only the home player's score
                // moves.
                if (!GameStateMachine.isSinglePlayer() && answererIndex != homeIndex) {
                    if (correct) {
                        // Correct pass: 50 points move from home to answerer. With home 0 and
                        // answerer 1, entry 0 loses 50 and entry 1 gains 50; transfers[0][0] drops
                        // by 50, and transfers[0][1] and transfers[1][1] each rise by 50.
                        GameStateMachine.getEntry(homeIndex).addScore(-50);
                        GameStateMachine.getEntry(answererIndex).addScore(50);
                        GameStateMachine.getEntry(answererIndex).recordResult(true);
                        // Diagonal cells hold each player's net change; off it, a row is what that
                        // player gave and a column what it received. On a correct pass the home
                        // row records 50 given to the answerer; findTopTransfers and paintBody skip
                        // the diagonal.
                        transfers[homeIndex][homeIndex] -= 50;
                        transfers[homeIndex][answererIndex] += 50;
                        transfers[answererIndex][answererIndex] += 50;
                    } else {
                        // Wrong pass: the answerer loses 50 whatever the home player did.
                        GameStateMachine.getEntry(answererIndex).addScore(-50);
                        GameStateMachine.getEntry(answererIndex).recordResult(false);
                        // On a wrong pass, the answerer's row records 50 given to the home player,
                        // even when the home player gets no points for it.
                        transfers[answererIndex][homeIndex] += 50;
                        // The home player gains 50 only while its own answered flag is unset, that
                        // is, when it picked someone instead of answering. If it had already
                        // missed and the question reached this player by a pass, it gains nothing.
                        if (playerFlags[homeIndex][0] != 1) {
                            GameStateMachine.getEntry(homeIndex).addScore(50);
                            transfers[homeIndex][homeIndex] += 50;
                        }
                        transfers[answererIndex][answererIndex] -= 50;
                    }
                } else if (correct) {
                    // Direct answer: the home player alone gains or loses 50, and scoreA or scoreB
                    // keeps the running total won or lost.
                    GameStateMachine.getEntry(homeIndex).addScore(50);
                    GameStateMachine.getEntry(homeIndex).recordResult(true);
                    transfers[homeIndex][homeIndex] += 50;
                    scoreA += 50;
                } else {
                    GameStateMachine.getEntry(homeIndex).addScore(-50);
                    GameStateMachine.getEntry(homeIndex).recordResult(false);
                    transfers[homeIndex][homeIndex] -= 50;
                    scoreB += 50;
                }
            }
        }
    }

    @Override
    protected final void onIntroKey(int key) {
        // First key after entering: builds the question frame, the current player's avatar and the
        // text box, then consumes the key. Later keys act only once both trackImage and textBox
        // exist.
        if (trackImage == null || textBox == null) {
            trackImage = GameCanvas.loadImage(GameAssets.box3Path);
            GameStateMachine.getCurrentEntry().loadAvatar();
            textBox = new ScrollingTextBox(GameCanvas.font, 10, 70, 220, 80,
                    1, false, true);
            textBox.clear();
            return;
        }
        // With a question in place, the first key also creates the presenter animation when there
        // is one player or exactly two and none exists yet, and is consumed; after that the
        // confirm mask 0xc010 moves to state 1.
        if (questionText != null) {
            if (GameCanvas.presenter == null && (GameStateMachine.isSinglePlayer() || GameStateMachine.getEntries().length == 2)) {
                GameCanvas.presenter = new Animation(
                        GameAssets.presenterSpritePath,
                        GameAssets.presenterSequenceTable, GameAssets.presenterFrameTable, GameAssets.regionTable, false);
                GameCanvas.presenter.setSequence(0);
                return;
            }
            if ((key & 0xc010) > 0) {
                setState(1);
            }
            return;
        }
        // Each key calls commit() until questionText is non-null.
        commit();
    }

    /**
     * Runs once per tick with the current key bits and advances the turn state. Each branch reads
     * its own masks: C_WAIT waits for the pick key 32768 or the timeout, C_PICK moves focus with
     * 4098 and 8320 and confirms with 0xc010, C_READ takes option keys, and C_CHECK hands
     * everything to updateTurn.
     */
    @Override
    protected final void onPlayKey(int keys) {
        // Called at the top of every tick and again inside some states. A second call in the same
        // tick cannot decrement, because the first one moved lastTickTime.
        tickCountdown();
        switch (turnState) {
            case C_CHECK:
                updateTurn(keys);
                break;
            case C_WAIT:
                handlePanelKey(keys);
                // With a single player there is no one to pick, so reading starts at once.
                // Otherwise the home player has to answer when the ten seconds expire, unless the
                // pick key comes first.
                if (GameStateMachine.isSinglePlayer()) {
                    setTurnState(C_READ);
                } else if (!tickCountdown()) {
                    setTurnState(C_READ);
                } else if ((keys & 32768) > 0) {
                    setTurnState(C_PICK);
                }
                break;
            case C_PICK:
                GameCanvas.updateKeyState(keys);
                if ((keys & 4098) > 0) {
                    // Focus wraps at both ends: moving back from 0 lands on the last position, and
                    // moving forward from the last lands on 0.
                    focusIndex--;
                    if (focusIndex < 0) {
                        focusIndex = GameStateMachine.order.length - 1;
                    }
                } else if ((keys & 8320) > 0) {
                    focusIndex++;
                    if (focusIndex >= GameStateMachine.order.length) {
                        focusIndex = 0;
                    }
                } else if ((keys & 0xc010) > 0) {
                    // focusIndex indexes GameStateMachine.order, not slots, so the chosen slot is
                    // order[focusIndex].
                    selectPlayer(GameStateMachine.order[focusIndex]);
                    // Entering C_READ also restarts the countdown for the chosen answerer;
                    // afterwards only the now-current entry keeps its avatar loaded.
                    setTurnState(C_READ);
                    for (int i = 0; i < GameStateMachine.getEntries().length; i++) {
                        if (i != GameStateMachine.getCurrentIndex()) {
                            GameStateMachine.getEntry(i).unloadAvatar();
                        }
                    }
                }
                break;
            case C_READ:
                // After an answer the marks stay on screen for a second before scoring in C_CHECK.
                if (answered) {
                    if (System.currentTimeMillis() - answerTime > 1000) {
                        setTurnState(C_CHECK);
                    }
                } else if (!tickCountdown()) {
                    // time ran out: counts as a wrong answer
                    answered = true;
                    // No option is marked in answerOrder and answerTime is left unchanged, so the
                    // one-second wait above counts from the last answer or question switch.
                    playerFlags[answererIndex][0] = 1;
                    playerFlags[answererIndex][1] = 0;
                } else {
                    // Option keys are handled only when advanceScroll(2) returns true.
                    boolean noFire = advanceScroll(2);
                    handlePanelKey(keys);
                    // The question text is put into the box whenever the box is found empty.
                    if (textBox.isEmpty()) {
                        textBox.append(questionText, false);
                    }
                    if (noFire) {
                        // The key bits are mapped to an option number treated as 1-based. It is
                        // accepted only if it names an existing option and more than 2.5 seconds
                        // have passed since answerTime, which blocks answers right after a switch
                        // or an earlier answer. With four options, key 3 marks answerOrder[2] with
                        // 1 or 2.
                        int slot = GameCanvas.keyFlagToIndex(keys);
                        boolean timeElapsed = System.currentTimeMillis() - answerTime > 2500;
                        if (slot > 0 && slot <= options.length && timeElapsed) {
                            // isCorrect receives the option number as a string, for example "3".
                            highlightedOption = slot + "";
                            if (isCorrect(highlightedOption)) {
                                answerOrder[slot - 1] = 1;
                                playerFlags[answererIndex][0] = 1;
                                playerFlags[answererIndex][1] = 1;
                                // Presenter sequence 1 with sound 2 marks a right answer, and
                                // sequence 2 with sound 3 a wrong one; the presenter may be null,
                                // so it is checked each time.
                                if (GameCanvas.presenter != null) {
                                    GameCanvas.presenter.setSequence(1);
                                }
                                GameCanvas.soundManager.play(
                                        (byte) 2, false);
                            } else {
                                answerOrder[slot - 1] = 2;
                                playerFlags[answererIndex][0] = 1;
                                playerFlags[answererIndex][1] = 0;
                                if (GameCanvas.presenter != null) {
                                    GameCanvas.presenter.setSequence(2);
                                }
                                GameCanvas.soundManager.play(
                                        (byte) 3, false);
                            }
                            answered = true;
                            // Starts both the one-second pause before C_CHECK and the 2.5-second
                            // guard against another answer.
                            answerTime = System.currentTimeMillis();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Draws the current turn state over the frame background. The C_READ, C_CHECK and C_PICK
     * branches first check what they need, so a repaint that comes before their loads or messages
     * draws only the background.
     */
    @Override
    protected final void paintHeader(Graphics g) {
        TextRenderer.loadFont(0);
        GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
        switch (turnState) {
            case C_WAIT:
                paintPlayerHeader(g);
                // A fixed 220-pixel-high panel behind the question, placed at the text box's
                // position and width.
                g.fillRoundRect(textBox.getX(), textBox.getY(),
                        textBox.getWidth(), 220, 15, 15);
                if (!textBox.isEmpty()) {
                    textBox.paint(g);
                }
                // In single-player mode the left label, bundle text 79, is left out, since
                // onPlayKey never enters C_PICK there.
                if (!isPopupVisible()) {
                    if (GameStateMachine.isSinglePlayer()) {
                        GameCanvas.drawBottomLabels(g, null, GameCanvas.textBundle.getLine(15));
                    } else {
                        GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(79),
                                GameCanvas.textBundle.getLine(15));
                    }
                }
                break;
            case C_READ:
                if (radioImages == null) {
                    break;
                }
                // C_READ can be painted before its question, text box or options exist; any of
                // them absent skips the contents.
                if (textBox == null || questionText == null || options == null) {
                    break;
                }
                paintPlayerHeader(g);
                g.fillRoundRect(textBox.getX(), textBox.getY(),
                        textBox.getWidth(), 220, 15, 15);
                if (!textBox.isEmpty()) {
                    textBox.paint(g);
                }
                // Options start at y 165, below the text box, which spans y 70 to 150.
                paintOptions(g, 2, 165);
                if (!isPopupVisible()) {
                    GameCanvas.drawBottomLabels(g, null, GameCanvas.textBundle.getLine(15));
                }
                break;
            case C_CHECK:
                int fontH = TextRenderer.currentFontHeight();
                // Nothing is drawn until updateTurn has written the messages for this result.
                if (pendingResult) {
                    break;
                }
                if (GameStateMachine.isSinglePlayer()) {
                    // Single-player layout: a green or red panel at one eighth of the screen
                    // height with avatar, name and message, then the scrolling background and the
                    // presenter under it. The presenter is dereferenced here without a check.
                    int panelColor = playerFlags[homeIndex][1] == 1
                            ? GameCanvas.colorGreen : GameCanvas.colorRed;
                    // On a 320-pixel-high screen the panel starts at y 40.
                    int panelY = GameCanvas.screenHeight >> 3;
                    int panelH = GameStateMachine.getEntry(homeIndex).getAvatarImage()
                            .getHeight() + 10;
                    g.setColor(panelColor);
                    GameCanvas.drawRoundPanel(g, 0, panelColor, 10, panelY, 220, panelH,
                            true);
                    // Text is centred at 115 plus half the avatar width; a 40-pixel-wide avatar
                    // puts it at x 135.
                    int textX = 20 + 95
                            + (GameStateMachine.getEntry(homeIndex).getAvatarImage().getWidth()
                            >> 1);
                    GameCanvas.drawImageAt(g,
                            GameStateMachine.getEntry(homeIndex).getAvatarImage(), 20,
                            5 + (GameCanvas.screenHeight >> 3), 0);
                    GameCanvas.font.drawLine(g,
                            GameStateMachine.getEntry(homeIndex).getName(), textX,
                            (GameCanvas.screenHeight >> 3) + (panelH >> 1) - fontH, 1);
                    GameCanvas.font.drawLine(g, primaryMessage, textX,
                            (GameCanvas.screenHeight >> 3) + (panelH >> 1), 1);
                    int titleY = 20 + panelH + (GameCanvas.screenHeight >> 3);
                    GameCanvas.drawScrollingBackground(g,
                            titleY + GameCanvas.presenter.getFrameHeight(),
                            playerFlags[homeIndex][1] == 1, 2000);
                    int tickX = (GameCanvas.screenWidth >> 1)
                            - (GameCanvas.presenter.getSequenceWidth() >> 1);
                    int tickY = 10 + panelH + 10 + (GameCanvas.screenHeight >> 3);
                    GameCanvas.presenter.paint(g, tickX, tickY);
                } else {
                    int barH = 10;
                    int panelH = GameStateMachine.getEntry(homeIndex).getAvatarImage()
                            .getHeight() + barH;
                    // Green when the outcome favours the home player: it answered correctly
                    // itself, or it had not answered and the answerer missed, which earned it 50.
                    // A correct pass, its own miss, or a missed pass after its own miss gives red.
                    int panelColor = playerFlags[homeIndex][0] == 1
                            && playerFlags[homeIndex][1] == 1
                            || playerFlags[homeIndex][0] == 0
                            && playerFlags[answererIndex][1] == 0
                            ? GameCanvas.colorGreen : GameCanvas.colorRed;
                    GameCanvas.drawRoundPanel(g, 0, panelColor, barH, 10 + barH,
                            220, panelH, true);
                    int textX = 20 + 100
                            + (GameStateMachine.getEntry(homeIndex).getAvatarImage().getWidth()
                            >> 1);
                    GameCanvas.drawImageAt(g,
                            GameStateMachine.getEntry(homeIndex).getAvatarImage(),
                            2 * 10, 10 + barH + 5, 0);
                    GameCanvas.font.drawLine(g,
                            GameStateMachine.getEntry(homeIndex).getName(), textX,
                            10 + barH + (panelH >> 1) - fontH, 1);
                    GameCanvas.font.drawLine(g, primaryMessage, textX,
                            10 + barH + (panelH >> 1), 1);
                    int curY = 10 + barH + panelH + 10;
                    // The answerer's panel appears only when updateTurn set a second message,
                    // which happens just for passes.
                    if (secondaryMessage != null) {
                        int panelH2 = GameStateMachine.getEntry(answererIndex)
                                .getAvatarImage().getHeight() + barH;
                        int panelColor2 = playerFlags[answererIndex][1] == 1
                                ? GameCanvas.colorGreen : GameCanvas.colorRed;
                        GameCanvas.drawRoundPanel(g, 0, panelColor2, barH, curY, 220, panelH2, true);
                        int textX2 = 20 + 100
                                + (GameStateMachine.getEntry(answererIndex).getAvatarImage()
                                .getWidth() >> 1);
                        GameCanvas.drawImageAt(g,
                                GameStateMachine.getEntry(answererIndex).getAvatarImage(),
                                2 * 10, curY + 5, 0);
                        GameCanvas.font.drawLine(g,
                                GameStateMachine.getEntry(answererIndex).getName(), textX2,
                                curY + (panelH2 >> 1) - fontH, 1);
                        GameCanvas.font.drawLine(g, secondaryMessage, textX2,
                                curY + (panelH2 >> 1), 1);
                        // Leaves a 20-pixel gap below the second panel.
                        curY += panelH2 + 20;
                    }
                    // A queued pass shows the next player's avatar and name with hint text 85.
                    if (pendingTarget != -1) {
                        GameCanvas.drawImageCenteredX(g,
                                GameStateMachine.getEntry(pendingTarget).getAvatarImage(),
                                GameCanvas.screenWidth >> 1, curY, 0);
                        curY += GameStateMachine.getEntry(pendingTarget).getAvatarImage().getHeight();
                        GameCanvas.font.drawWrappedText(g,
                                GameStateMachine.getEntry(pendingTarget).getName() + ", "
                                        + hintText,
                                GameCanvas.screenWidth >> 1, curY, 1,
                                220, 0);
                    } else if ((playerFlags[homeIndex][0] != 1
                            || playerFlags[homeIndex][1] != 0
                            || playerFlags[answererIndex][0] != 1
                            || playerFlags[answererIndex][1] != 0)
                            && roundCount < 10) {
                        if (playerFlags[answererIndex][1] == 1) {
                            GameCanvas.font.drawWrappedText(g,
                                    GameStateMachine.getEntry(answererIndex).getName() + " "
                                            + GameCanvas.textBundle.getLine(63),
                                    GameCanvas.screenWidth >> 1, curY, 1,
                                    220, 0);
                        } else {
                            GameCanvas.font.drawWrappedText(g,
                                    GameStateMachine.getEntry(homeIndex).getName() + " "
                                            + GameCanvas.textBundle.getLine(63),
                                    GameCanvas.screenWidth >> 1, curY, 1,
                                    220, 0);
                        }
                        curY += TextRenderer.currentFontHeight();
                    }
                    // The presenter appears in the multi-player panel only with exactly two
                    // players, two font heights lower.
                    if (GameCanvas.presenter != null && GameStateMachine.getEntries().length == 2) {
                        curY += TextRenderer.currentFontHeight() << 1;
                        GameCanvas.presenter.paint(g,
                                (GameCanvas.screenWidth >> 1)
                                        - (GameCanvas.presenter.getSequenceWidth() >> 1),
                                curY);
                    }
                }
                if (!isPopupVisible()) {
                    GameCanvas.drawBottomLabels(g,
                            GameCanvas.textBundle.getLine(20),
                            GameCanvas.textBundle.getLine(15));
                }
                // The colour is reset to black after the panel drawing.
                g.setColor(0);
                break;
            case C_PICK:
                // Skips drawing until C_PICK has loaded its frame images.
                if (headerImage == null) {
                    break;
                }
                // Rows are centred on the trackImage width and start at y 70; each row is the
                // headerImage height plus 35 pixels below the one before.
                int bgX = (GameCanvas.screenWidth >> 1) - (trackImage.getWidth() >> 1);
                int bgY = 70;
                TextRenderer.loadFont(0);
                GameCanvas.font.drawWrappedText(g,
                        GameCanvas.textBundle.getLine(78),
                        GameCanvas.screenWidth >> 1, 10, 1,
                        GameCanvas.screenWidth - 10, 0);
                // The widest avatar fixes one text column for every row, so names line up whatever
                // each avatar's size.
                int widest = 0;
                for (int i = 0; i < GameStateMachine.order.length; i++) {
                    if (GameStateMachine.getEntry(GameStateMachine.order[i]).getAvatarImage()
                            .getWidth() > widest) {
                        widest = GameStateMachine.getEntry(GameStateMachine.order[i])
                                .getAvatarImage().getWidth();
                    }
                }
                // Rows follow GameStateMachine.order; the row at position focusIndex gets the box3
                // frame, the others box4.
                for (int i = 0; i < GameStateMachine.order.length; i++) {
                    if (i == focusIndex) {
                        GameCanvas.drawImageAt(g, trackImage, bgX,
                                bgY - (headerImage.getHeight() >> 1)
                                        + (TextRenderer.currentFontHeight() >> 1),
                                0);
                    } else {
                        GameCanvas.drawImageAt(g, headerImage, bgX,
                                bgY - (headerImage.getHeight() >> 1)
                                        + (TextRenderer.currentFontHeight() >> 1),
                                0);
                    }
                    GameCanvas.drawImageAt(g,
                            GameStateMachine.getEntry(GameStateMachine.order[i]).getAvatarImage(),
                            bgX + 5, bgY - (GameStateMachine.getEntry(GameStateMachine.order[i])
                                    .getAvatarImage().getHeight() >> 1),
                            0);
                    // The current player's row shows bundle text 81 in place of text 80 plus a
                    // name; every row shows its score right-aligned 5 pixels inside the frame's
                    // right edge.
                    if (GameStateMachine.getCurrentIndex() == GameStateMachine.order[i]) {
                        GameCanvas.font.drawLine(g,
                                GameCanvas.textBundle.getLine(81), bgX + widest + 10, bgY,
                                0);
                        GameCanvas.font.drawLine(g,
                                GameStateMachine.getEntry(GameStateMachine.order[i]).getScore() + "", bgX
                                        + headerImage.getWidth() - 5, bgY,
                                2);
                    } else {
                        GameCanvas.font.drawLine(g,
                                GameCanvas.textBundle.getLine(80) + " " + GameStateMachine.getEntry(GameStateMachine.order[i]).getName(),
                                bgX + widest + 10, bgY,
                                0);
                        GameCanvas.font.drawLine(g,
                                GameStateMachine.getEntry(GameStateMachine.order[i]).getScore() + "", bgX
                                        + headerImage.getWidth() - 5, bgY,
                                2);
                    }
                    bgY += headerImage.getHeight() + 35;
                }
                // Height for the arrow pair: rows times row pitch, minus the last gap, plus the
                // down arrow. With 3 entries, a 30-pixel frame and a 12-pixel arrow, that is 3 ×
                // 65 − 35 + 12 = 172.
                int totalH = GameStateMachine.getEntries().length
                        * (headerImage.getHeight() + 35) - 35
                        + arrowDown.getHeight();
                bgX = (GameCanvas.screenWidth >> 1) - (arrowUp.getWidth() >> 1);
                // The up arrow sits just above the first row, overlapping it by one pixel.
                bgY = 70 - arrowUp.getHeight() + 1;
                GameCanvas.drawStackedImages(g, arrowUp, arrowDown, bgX, bgY, totalH);
                if (!isPopupVisible()) {
                    GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(79),
                            GameCanvas.textBundle.getLine(15));
                }
                break;
        }
    }

    /**
     * Draws the totals. With one player it shows scoreA, scoreB and the current entry's score;
     * with more it reads transfers and the topIncoming and topOutgoing picks that updateTurn fills
     * in through findTopTransfers when the last round ends.
     */
    @Override
    protected final void paintBody(Graphics g) {
        TextRenderer.loadFont(0);
        GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
        // Line pitch of two font heights, also used to narrow the closing text's wrap width.
        int step = TextRenderer.currentFontHeight() << 1;
        if (GameStateMachine.isSinglePlayer()) {
            GameCanvas.font.drawLine(g,
                    GameStateMachine.getCurrentEntry().getName(),
                    GameCanvas.screenWidth >> 1, 10,
                    1);
            int cursorY = 10 + (TextRenderer.currentFontHeight() << 1);
            // Font 1 is used for the score lines; onExit unloads it.
            TextRenderer.loadFont(1);
            // Score numbers are wrapped in '^' characters, as in the result messages built by
            // updateTurn.
            GameCanvas.font.drawLine(g,
                    GameCanvas.textBundle.getLine(86) + " " + '^' + scoreA
                            + '^' + " "
                            + GameCanvas.textBundle.getLine(64),
                    GameCanvas.screenWidth >> 1, cursorY,
                    1);
            cursorY += step;
            GameCanvas.font.drawLine(g,
                    GameCanvas.textBundle.getLine(87) + " " + '^' + scoreB
                            + '^' + " "
                            + GameCanvas.textBundle.getLine(64),
                    GameCanvas.screenWidth >> 1, cursorY,
                    1);
            cursorY += step;
            GameStateMachine.getCurrentEntry().drawImage(g, cursorY,
                    1);
            cursorY += GameStateMachine.getCurrentEntry().getImage().getHeight()
                    + TextRenderer.currentFontHeight();
            GameCanvas.font.drawLine(g,
                    GameCanvas.textBundle.getLine(64) + ": " + '^' + GameStateMachine.getCurrentEntry().getScore()
                            + '^' + " ",
                    GameCanvas.screenWidth >> 1, cursorY,
                    1);
        } else {
            // Starts at 1 and adds one for each off-diagonal cell holding a positive amount, so
            // winners > 1 exactly when some player gave points to another; diagonal cells hold net
            // changes and are skipped.
            int winners = 1;
            for (int i = 0; i < GameStateMachine.getEntries().length; i++) {
                for (int j = 0; j < GameStateMachine.getEntries().length; j++) {
                    int amount = 0;
                    if (i != j && transfers[i][j] != 0) {
                        amount += transfers[i][j];
                    }
                    if (amount > 0) {
                        winners++;
                    }
                }
            }
            int cursorY;
            // With at least one transfer, two sections follow: bundle text 88 with the top
            // receiver and each amount it got, then text 89 with the top giver and each amount it
            // gave.
            if (winners > 1) {
                GameCanvas.font.drawWrappedText(g,
                        GameCanvas.textBundle.getLine(88),
                        GameCanvas.screenWidth >> 1, 10, 1,
                        GameCanvas.screenWidth - (10 << 1), 0);
                cursorY = 10 + (TextRenderer.currentFontHeight() << 1);
                cursorY += TextRenderer.currentFontHeight();
                GameStateMachine.getEntry(topIncoming).drawWithShadow(g,
                        (GameCanvas.screenWidth >> 1)
                                - GameStateMachine.getEntry(topIncoming).getAvatarImage().getWidth(),
                        cursorY);
                GameCanvas.font.drawLine(g, GameStateMachine.getEntry(topIncoming).getName(),
                        (GameCanvas.screenWidth >> 1) + 10,
                        cursorY + (GameStateMachine.getEntry(topIncoming).getAvatarImage().getHeight() >> 1)
                                - (TextRenderer.currentFontHeight() >> 1),
                        0);
                cursorY += GameStateMachine.getEntry(topIncoming).getAvatarImage().getHeight()
                        + TextRenderer.currentFontHeight();
                TextRenderer.loadFont(1);
                for (int i = 0; i < GameStateMachine.getEntries().length; i++) {
                    // Column topIncoming lists what each other player gave it; transfers[0][1] =
                    // 50 with topIncoming 1 shows as 50, text 90 and entry 0's name.
                    if (i != topIncoming && transfers[i][topIncoming] != 0) {
                        GameCanvas.font.drawLine(g,
                                transfers[i][topIncoming] + " "
                                        + GameCanvas.textBundle.getLine(90) + " "
                                        + GameStateMachine.getEntry(i).getName(),
                                GameCanvas.screenWidth >> 1, cursorY,
                                1);
                        cursorY += TextRenderer.currentFontHeight();
                    }
                }
                TextRenderer.loadFont(0);
                cursorY += TextRenderer.currentFontHeight();
                GameCanvas.font.drawWrappedText(g,
                        GameCanvas.textBundle.getLine(89),
                        GameCanvas.screenWidth >> 1, cursorY, 1,
                        GameCanvas.screenWidth - 20, 0);
                cursorY += TextRenderer.currentFontHeight() << 1;
                cursorY += TextRenderer.currentFontHeight();
                GameStateMachine.getEntry(topOutgoing).drawWithShadow(g,
                        (GameCanvas.screenWidth >> 1)
                                - GameStateMachine.getEntry(topOutgoing).getAvatarImage().getWidth(),
                        cursorY);
                GameCanvas.font.drawLine(g, GameStateMachine.getEntry(topOutgoing).getName(),
                        (GameCanvas.screenWidth >> 1) + 10,
                        cursorY + (GameStateMachine.getEntry(topOutgoing).getAvatarImage().getHeight() >> 1)
                                - (TextRenderer.currentFontHeight() >> 1),
                        0);
                cursorY += GameStateMachine.getEntry(topOutgoing).getAvatarImage().getHeight()
                        + TextRenderer.currentFontHeight();
                TextRenderer.loadFont(1);
                for (int i = 0; i < GameStateMachine.getEntries().length; i++) {
                    // Row topOutgoing lists what it gave to each other player, with bundle text
                    // 91.
                    if (i != topOutgoing && transfers[topOutgoing][i] != 0) {
                        GameCanvas.font.drawLine(g,
                                transfers[topOutgoing][i] + " "
                                        + GameCanvas.textBundle.getLine(91) + " "
                                        + GameStateMachine.getEntry(i).getName(),
                                GameCanvas.screenWidth >> 1, cursorY,
                                1);
                        cursorY += TextRenderer.currentFontHeight();
                    }
                }
            } else {
                // Without transfers only the text-89 section is drawn, with the avatar and name of
                // topOutgoing and no amounts.
                GameCanvas.font.drawWrappedText(g,
                        GameCanvas.textBundle.getLine(89),
                        GameCanvas.screenWidth >> 1, 10, 1,
                        GameCanvas.screenWidth - (10 << 1), 0);
                cursorY = 10 + (TextRenderer.currentFontHeight() << 1);
                cursorY += TextRenderer.currentFontHeight();
                GameStateMachine.getEntry(topOutgoing).drawWithShadow(g,
                        (GameCanvas.screenWidth >> 1)
                                - GameStateMachine.getEntry(topOutgoing).getAvatarImage().getWidth(),
                        cursorY);
                GameCanvas.font.drawLine(g, GameStateMachine.getEntry(topOutgoing).getName(),
                        (GameCanvas.screenWidth >> 1) + 10,
                        cursorY + (GameStateMachine.getEntry(topOutgoing).getAvatarImage().getHeight() >> 1)
                                - (TextRenderer.currentFontHeight() >> 1),
                        0);
                cursorY += GameStateMachine.getEntry(topOutgoing).getAvatarImage().getHeight()
                        + TextRenderer.currentFontHeight();
                TextRenderer.loadFont(1);
            }
            TextRenderer.loadFont(0);
        }
        TextRenderer.loadFont(0);
        // Closing prompt from bundle texts 14 and 20, two font heights above the bottom, wrapped
        // to the screen width less the line pitch.
        GameCanvas.font.drawTimedWrapped(g,
                GameCanvas.textBundle.getLine(14) + " " + GameCanvas.textBundle.getLine(20),
                GameCanvas.screenWidth >> 1,
                GameCanvas.screenHeight - (TextRenderer.currentFontHeight() << 1),
                1, GameCanvas.screenWidth - step,
                0);
    }

    /**
     * Column sums, skipping the diagonal, give what each player received; row sums give what it
     * gave. Only a strictly larger positive sum replaces a pick, so ties keep the lowest index
     * and, if no sum is above 0, the field keeps its earlier value. With only transfers[0][1] = 50
     * and transfers[2][0] = 50, column sums are 50, 50, 0 and row sums 50, 0, 50, so both picks
     * are 0.
     */
    private void findTopTransfers() {
        int bestIn = 0;
        for (int i = 0; i < transfers.length; i++) {
            int sum = 0;
            for (int j = 0; j < transfers.length; j++) {
                if (i != j) {
                    sum += transfers[j][i];
                }
            }
            if (sum > bestIn) {
                bestIn = sum;
                topIncoming = i;
            }
        }
        int bestOut = 0;
        for (int i = 0; i < transfers.length; i++) {
            int sum = 0;
            for (int j = 0; j < transfers.length; j++) {
                if (i != j) {
                    sum += transfers[i][j];
                }
            }
            if (sum > bestOut) {
                bestOut = sum;
                topOutgoing = i;
            }
        }
    }

    /**
     * Sets up a new game: sorts the players, makes order[0] the first home player, enters C_WAIT
     * and starts counting at round 1. trackImage must already exist from onIntroKey, since its
     * width sets the scroll start, and options must be set for C_WAIT.
     */
    @Override
    protected final void startPlay() {
        // Arrays are sized to the current player count. They must exist before setTurnState(C_WAIT),
        // which reads playerFlags.
        playerFlags = new int[GameStateMachine.getEntries().length][2];
        transfers = new int[GameStateMachine.getEntries().length][GameStateMachine.getEntries().length];
        GameStateMachine.sortByScore();
        // With playerFlags freshly zeroed, C_WAIT below keeps this player as home.
        setHomePlayer(GameStateMachine.order[0]);
        setTurnState(C_WAIT);
        roundCount = 1;
        highlightedOption = null;
        answered = false;
        // The scroll starts one frame width to the left; updateTurn resets it the same way for
        // each new question.
        scrollX = -trackImage.getWidth();
        scoreB = 0;
    }

    /**
     * Changes only who answers; homeIndex stays, so C_CHECK scores the answer as a pass between
     * the two.
     */
    private void selectPlayer(int target) {
        answererIndex = target;
        GameStateMachine.setCurrentIndex(target);
    }

    /**
     * Makes one player both home and answerer, so a following C_CHECK scores a direct answer.
     */
    private void setHomePlayer(int target) {
        homeIndex = target;
        answererIndex = target;
        GameStateMachine.setCurrentIndex(target);
    }

    /**
     * Both countdown fields are static, so a restart here affects every instance.
     */
    private static void restartCountdown() {
        lastTickTime = System.currentTimeMillis();
        secondsLeft = 10;
    }

    /** Counts the answer time down once per second; false when it has run out. */
    private static boolean tickCountdown() {
        // Each step needs more than 1000 ms since the previous one and measures from the call that
        // noticed, so ten steps take at least ten seconds. The call that reaches 0 still returns
        // true; only the next returns false.
        if (secondsLeft > 0) {
            if (System.currentTimeMillis() - lastTickTime > 1000) {
                lastTickTime = System.currentTimeMillis();
                secondsLeft--;
                if (secondsLeft <= 0) {
                    secondsLeft = 0;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * On the confirm mask, releases the current entry's images and moves to state 3; other keys
     * are ignored.
     */
    @Override
    protected final void onResultKey(int keys) {
        if ((keys & 0xc010) > 0) {
            GameCanvas.updateKeyState(keys);
            GameStateMachine.getEntry(GameStateMachine.getCurrentIndex()).unloadImages();
            setState(3);
        }
    }

    /**
     * Drops every image, text, text box and animation this screen holds, so onIntroKey rebuilds
     * them from scratch; null entries in the entry list are skipped.
     */
    @Override
    public final void onEnter() {
        arrowDown = null;
        arrowUp = null;
        questionText = null;
        options = null;
        correctAnswer = null;
        pendingQuestion = null;
        pendingOptions = null;
        pendingAnswer = null;
        headerImage = null;
        radioImages = null;
        trackImage = null;
        secondaryMessage = null;
        primaryMessage = null;
        hintText = null;
        if (textBox != null) {
            textBox.clear();
            textBox.release();
            textBox = null;
        }
        if (GameCanvas.presenter != null) {
            GameCanvas.presenter.dispose();
            GameCanvas.presenter = null;
        }
        for (int i = 0; i < GameStateMachine.getEntries().length; i++) {
            if (GameStateMachine.getEntry(i) != null) {
                GameStateMachine.getEntry(i).unloadAvatar();
                GameStateMachine.getEntry(i).unloadImages();
            }
        }
        GameCanvas.releaseBackgroundTiles();
    }

    /**
     * Releases each entry's avatar and images, and font 1, which paintBody loads.
     */
    @Override
    public final void onExit() {
        for (int i = 0; i < GameStateMachine.getEntries().length; i++) {
            GameStateMachine.getEntry(i).unloadAvatar();
            GameStateMachine.getEntry(i).unloadImages();
        }
        TextRenderer.unloadFont(1);
    }

    /**
     * Drives C_CHECK across ticks in three phases. The first call after scoring builds the
     * messages and looks for a pass target. While answered is false it waits for the confirm key,
     * then hands the question on or counts the round. While answered is true it loads the next
     * question and, after 500 ms, commits it and clears answered.
     */
    private void updateTurn(int keys) {
        if (GameCanvas.presenter != null) {
            // Whenever advance() returns true, the presenter is put back on sequence 0.
            if (GameCanvas.presenter.advance()) {
                GameCanvas.presenter.setSequence(0);
            }
        }
        if (pendingResult) {
            pendingResult = false;
            primaryMessage = null;
            secondaryMessage = null;
            hintText = null;
            boolean correct = playerFlags[answererIndex][1] == 1;
            if (GameStateMachine.isSinglePlayer()) {
                if (correct) {
                    primaryMessage = GameCanvas.textBundle.getLine(82)
                            + " " + '^' + " +" + 50
                            + '^';
                } else {
                    primaryMessage = GameCanvas.textBundle.getLine(83)
                            + " " + '^' + " -" + 50
                            + '^';
                }
                secondaryMessage = null;
                hintText = null;
            } else {
                // A direct answer shows +50 or -50 on the home panel only. A correct pass shows
                // -50 for home and +50 for the answerer; a missed pass shows -50 for the answerer
                // and either bundle text 63 for home, if home had answered, or +50 if not,
                // matching the scores C_CHECK applied.
                if (answererIndex == homeIndex) {
                    if (correct) {
                        primaryMessage = GameCanvas.textBundle.getLine(82)
                                + " " + '^' + " +" + 50
                                + '^';
                    } else {
                        primaryMessage = GameCanvas.textBundle.getLine(83)
                                + " " + '^' + " -" + 50
                                + '^';
                    }
                    secondaryMessage = null;
                } else if (correct) {
                    primaryMessage = GameCanvas.textBundle.getLine(83)
                            + " " + '^' + " -" + 50
                            + '^';
                    secondaryMessage = GameCanvas.textBundle.getLine(82)
                            + " " + '^' + " +" + 50
                            + '^';
                } else if (playerFlags[homeIndex][0] == 1) {
                    primaryMessage = GameCanvas.textBundle.getLine(63);
                    secondaryMessage = GameCanvas.textBundle.getLine(83)
                            + " " + '^' + " -" + 50
                            + '^';
                } else {
                    primaryMessage = GameCanvas.textBundle.getLine(82)
                            + " " + '^' + " +" + 50
                            + '^';
                    secondaryMessage = GameCanvas.textBundle.getLine(83)
                            + " " + '^' + " -" + 50
                            + '^';
                }
                // pass a wrongly answered question to a player who has not answered yet
                for (int i = 0; i < playerFlags.length
                        && !correct && hintText == null; i++) {
                    if (i != homeIndex && i != answererIndex
                            && playerFlags[i][0] == 0
                            && pendingTarget == -1) {
                        pendingTarget = i;
                        hintText = GameCanvas.textBundle.getLine(85);
                    }
                }
            }
            // Without a pass, answered stays true, so later calls load the next question; with one
            // it is cleared so the next confirm key hands the question over.
            if (pendingTarget == -1) {
                return;
            }
            answered = false;
            return;
        }
        if (!answered) {
            // Confirm unloads every avatar but the current one, then either hands the same
            // question, answerOrder marks included, to the pass target or counts the round.
            if ((keys & 0xc010) > 0) {
                for (int i = 0; i < GameStateMachine.getEntries().length; i++) {
                    if (i != GameStateMachine.getCurrentIndex()) {
                        GameStateMachine.getEntry(i).unloadAvatar();
                    }
                }
                if (pendingTarget == -1) {
                    // roundCount starts at 1, so the tenth question's confirm takes it to 11 and
                    // ends play: findTopTransfers runs for multi-player games, then setState(2).
                    roundCount++;
                    if (roundCount > 10) {
                        GameCanvas.updateKeyState(keys);
                        if (!GameStateMachine.isSinglePlayer()) {
                            findTopTransfers();
                        }
                        setState(2);
                    } else {
                        setTurnState(C_WAIT);
                        GameCanvas.updateKeyState(keys);
                    }
                } else {
                    selectPlayer(pendingTarget);
                    pendingTarget = -1;
                    setTurnState(C_READ);
                }
                GameCanvas.releaseBackgroundTiles();
            }
            return;
        }
        // While pendingQuestion is null, each call asks loadNextQuestion again.
        if (pendingQuestion == null) {
            loadNextQuestion();
            return;
        }
        // Clearing answered here is what lets the next confirm key count the round. answerTime is
        // reset too, so C_READ's 2.5-second guard counts from this switch.
        if (System.currentTimeMillis() - answerTime > 500) {
            answerTime = System.currentTimeMillis();
            commit();
            textBox.clear();
            textBox.append(questionText, false);
            answered = false;
            scrollX = -trackImage.getWidth();
            restartCountdown();
        }
    }

    /**
     * Top strip for C_WAIT and C_READ: the current entry's avatar and name at the left,
     * secondsLeft at mid-width a quarter font height above the name line, and the round number and
     * the answerer's score right-aligned at x 230.
     */
    private void paintPlayerHeader(Graphics g) {
        GameStateMachine.getEntry(GameStateMachine.getCurrentEntry().getSlot()).drawWithShadow(g, 20, 5);
        TextRenderer.loadFont(0);
        int y = 5 + GameStateMachine.getEntry(GameStateMachine.getCurrentEntry().getSlot()).getAvatarImage()
                .getHeight();
        GameCanvas.font.drawLine(g,
                GameStateMachine.getEntry(GameStateMachine.getCurrentEntry().getSlot()).getName(), 20
                        + (GameStateMachine.getCurrentEntry().getAvatarImage().getWidth() >> 1),
                y, 1);
        y -= TextRenderer.currentFontHeight() >> 2;
        drawPageNumber(g, secondsLeft, GameCanvas.screenWidth >> 1, y, false, 4);
        GameCanvas.font.drawLine(g,
                GameCanvas.textBundle.getLine(84) + ": " + roundCount, 220 + 10, 5,
                2);
        y = 5 + TextRenderer.currentFontHeight();
        GameCanvas.font.drawLine(g,
                GameCanvas.textBundle.getLine(64) + ": " + GameStateMachine.getEntry(answererIndex).getScore(), 220 + 10,
                y, 2);
    }

    /**
     * Returns two flags. The second is never set here; the first follows the current entry's
     * hasFiftyFifty.
     */
    @Override
    protected final boolean[] availableJokers() {
        boolean[] results = new boolean[2];
        // The 50:50 joker counts only while reading and before an answer is given.
        if (turnState != C_READ || answered) {
            results[0] = false;
            results[1] = false;
        } else {
            results[0] = GameStateMachine.getEntry(GameStateMachine.getCurrentEntry().getSlot()).hasFiftyFifty();
            results[1] = false;
        }
        return results;
    }

    /**
     * eventType is not read, so every call spends the joker of the current entry's slot.
     */
    @Override
    protected final void onChoice(int eventType) {
        // The 50:50 joker is spent; the options are reshuffled and every circle reset to neutral.
        GameStateMachine.getEntry(GameStateMachine.getCurrentEntry().getSlot()).setFiftyFifty(false);
        shuffleOptions();
        answerOrder = new int[options.length];
    }

    /**
     * State values for setTurnState. They must stay distinct, since the switches rely on them.
     */
    private static final int C_CHECK = 3;
    private static final int C_READ = 2;
    private static final int C_PICK = 1;
    /**
     * Zero is also an int field's default, so turnState reads as C_WAIT before setTurnState is
     * first called.
     */
    private static final int C_WAIT = 0;
}
