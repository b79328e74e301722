/*
 * A timed quiz round on top of QuestionScreen, run through state callbacks. onIntroKey loads
 * images, the text box and the first question one step per call, and switches to state 1 on a key
 * in the 0xc010 mask. startPlay resets scores and the timer, and onPlayKey counts seconds down,
 * scores chosen options and swaps in the next question after a one-second pause. When time runs
 * out the track slides away and state 2 begins, where onResultKey plays a presenter animation
 * picked by win rate, stores the score and moves to state 0 or 3. lastFrameTime and timeLeft are
 * static, so every instance shares them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This round reports no jokers, returns false from isLargeSet and ignores onChoice.
 */
public final class RoundScreen extends QuestionScreen {
    /**
     * Set in startPlay and again on each one-second tick in onPlayKey.
     */
    private static long lastFrameTime;   // timestamp of last timer tick
    /**
     * startPlay sets 40 for kind 0 and 30 for kind 1. Any other kind keeps the value left by the
     * previous match.
     */
    private static int timeLeft;         // quiz timer in seconds
    /**
     * Added to the current entry in onResultKey.
     */
    private int score;                   // points scored this match
    /**
     * Starts at 1, so the first right answer scores 50. A wrong answer resets it to 1.
     */
    private int streak;                  // multiplier for the next correct answer
    /**
     * Recomputed on every onPlayKey call. It stays false while an answer is pending, because the
     * timer is not checked then.
     */
    private boolean finished;            // set when the timer has run out
    private int correctCount;            // number of correct answers this match
    private int wrongCount;              // number of wrong answers this match
    /**
     * Updated before streak grows, so after three right answers in a row it reads 3: streak is 1,
     * 2 and 3 as each answer is scored.
     */
    private int maxStreak;               // best consecutive-correct streak this match
    /**
     * onEnter sets it true and startPlay clears it. While it is true, paintHeader hides the
     * multiplier and onPlayKey pauses the timer.
     */
    private boolean awaitingResult;      // true after answer submitted, until the next question is shown
    /**
     * Stamped when an answer is chosen and again when the next question is shown.
     */
    private long resultTime;             // timestamp when result selection was made

    public RoundScreen(int screenId) {
        super(screenId);
    }

    public final boolean isLargeSet() {
        return false;
    }

    protected void onIntroKey(int keyFlags) {
        // Intro loading, one step per call:
        //  1) No track or option images → load them
        //  2) No textBox → create and clear it
        //  3) No questionText → load the first question via commit()
        //  4) Otherwise wait for a confirm key to start the quiz
        if (radioImages == null || trackImage == null) {
            // A failed load is only printed. The condition above is tested again on the next call,
            // so a field that is still null causes another attempt.
            try {
                trackImage = Image.createImage(GameAssets.box3Path);
                radioImages = new Image[3];
                radioImages[0] = Image.createImage(GameAssets.circleNeutralPath);
                radioImages[1] = Image.createImage(GameAssets.circleRightPath);
                radioImages[2] = Image.createImage(GameAssets.circleWrongPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (textBox == null) {
            // Box at x 10, y 70, size 220 by 80. paintHeader fills a rounded rectangle from the
            // same x, y and width.
            textBox = new ScrollingTextBox(GameCanvas.font, 10, 70, 220, 80, 1, false, true);
            textBox.clear();
        } else if (questionText == null) {
            // This branch repeats on each call until questionText is set.
            commit();
        } else if ((keyFlags & 0xc010) > 0) {
            setState(1);
        }
    }

    protected void startPlay() {
        // Reset all scoring and timing for a new match
        finished = false;
        streak = 1;
        score = 0;
        highlightedOption = null;
        awaitingResult = false;
        correctCount = 0;
        wrongCount = 0;
        maxStreak = 0;
        currentIndex = 0;

        switch (kind) {
            case 0:
                timeLeft = 40;
                break;
            case 1:
                timeLeft = 30;
                break;
            default:
                break;
        }

        // Restarting the clock here makes the first second count from now, not from an earlier
        // match.
        lastFrameTime = System.currentTimeMillis();
        // The same starting value that onPlayKey restores for each new question.
        scrollX = -trackImage.getWidth();
    }

    protected void onPlayKey(int keyFlags) {
        // Play logic:
        // - Decrement timer once per second while no answer is pending
        // - When the time is up, slide the track out and then switch to state 2
        // - If awaiting result: load the next question, show it after one second
        // - Otherwise: scroll the text, read keys and check the chosen option
        // - A correct answer scores 50 times the streak; sound feedback on both outcomes
        boolean noTimer = false;
        // The timer runs only while no answer is pending, so the one-second result pause costs no
        // time.
        if (!awaitingResult) {
            if (System.currentTimeMillis() - lastFrameTime > 1000L) {
                // Resetting to now instead of adding 1000 drops any overshoot. If 1500 ms pass,
                // one second is taken off and the extra 500 ms is lost.
                lastFrameTime = System.currentTimeMillis();
                timeLeft--;
            }
            if (timeLeft < 0) {
                timeLeft = 0;
            }
            noTimer = timeLeft <= 0;
        }

        finished = noTimer;
        if (finished) {
            // Moves the track 10 per call until scrollX + width is 2 or less. With width 100
            // starting at 0, ten calls reach -100 and the eleventh call sets state 2.
            if (scrollX + trackImage.getWidth() > 2) {
                scrollX -= 10;
            } else {
                setState(2);
            }
            return;
        }

        // Refills the box after it was left empty, as onIntroKey leaves it.
        if (textBox.isEmpty()) {
            textBox.append(questionText, false);
        }

        if (awaitingResult) {
            if (pendingQuestion == null) {
                // Loads the following question into the pending fields. A later call then waits
                // out the pause and commits it.
                loadNextQuestion();
            } else if (System.currentTimeMillis() - resultTime > 1000L) {
                resultTime = System.currentTimeMillis();
                // commit moves the pending question into questionText, which is why the box is
                // cleared and refilled right after.
                commit();
                textBox.clear();
                textBox.append(questionText, false);
                // currentIndex values 0, 1 and 2 match the neutral, right and wrong slots of
                // radioImages.
                currentIndex = 0;
                awaitingResult = false;
                scrollX = -trackImage.getWidth();
            }
            return;
        }

        // Runs before the keys are read, and its result gates answering below.
        boolean wasMoving = advanceScroll(2);

        // Scroll the question text, otherwise pass the keys on
        if ((keyFlags & 0x1000) > 0) {
            textBox.scroll(1);
        } else if ((keyFlags & 0x2000) > 0) {
            textBox.scroll(0);
        } else {
            GameCanvas.updateKeyState(keyFlags);
        }

        int selectedIdx = GameCanvas.keyFlagToIndex(keyFlags);
        // Only indexes 1 to 4 count as answers, and only when advanceScroll returned true on this
        // call.
        if (selectedIdx > 0 && selectedIdx < 5 && wasMoving) {
            // Builds the option id as a decimal string, such as "3", for isCorrect and the
            // highlight.
            highlightedOption = (new StringBuffer()).append("").append(selectedIdx).toString();
            boolean correct = isCorrect(highlightedOption);

            if (correct) {
                if (streak > maxStreak) {
                    maxStreak = streak;
                }
                currentIndex = 1;
                // With streak 3 this adds 150, then the streak becomes 4.
                score += 50 * streak;
                streak++;
                correctCount++;
                GameStateMachine.getCurrentEntry().recordResult(true);
                GameCanvas.soundManager.play((byte) 2, false);
            } else {
                currentIndex = 2;
                streak = 1;
                wrongCount++;
                GameStateMachine.getCurrentEntry().recordResult(false);
                GameCanvas.soundManager.play((byte) 3, false);
            }

            // Routes the next calls to the pending-result branch and stops the timer.
            awaitingResult = true;
            resultTime = System.currentTimeMillis();
        }
    }

    protected void onChoice(int keyFlags) {
    }

    /**
     * Two joker slots, both unavailable.
     */
    protected boolean[] availableJokers() {
        boolean[] result = new boolean[2];
        result[0] = false;
        result[1] = false;
        return result;
    }

    protected void onResultKey(int keyFlags) {
        // Result screen: picks the presenter animation from the win rate.
        // On a confirm key: store the score, then go on to the next entry,
        // or to state 3 when there is none left
        GameCanvas.updateKeyState(keyFlags);
        // Built once per result visit. onExit disposes it and sets it to null, so the next visit
        // builds a new one.
        if (GameCanvas.presenter == null) {
            GameCanvas.presenter = new Animation(
                    GameAssets.presenterSpritePath, GameAssets.presenterSequenceTable,
                    GameAssets.presenterFrameTable, GameAssets.regionTable, false);
            if (GameStateMachine.getCurrentEntry().getWinRate() == 100) {
                GameCanvas.presenter.setSequence(1);
                GameCanvas.soundManager.play((byte) 5, false);
            } else if (GameStateMachine.getCurrentEntry().getWinRate() > 60) {
                GameCanvas.presenter.setSequence(3);
                GameCanvas.soundManager.play((byte) 5, false);
            } else {
                GameCanvas.presenter.setSequence(2);
                GameCanvas.soundManager.play((byte) 6, false);
            }
        } else if (GameCanvas.presenter.advance()) {
            GameCanvas.presenter.setSequence(0);
        }

        if ((keyFlags & 0xc010) > 0) {
            // The score is stored before onExit unloads the entry's images. State 3 follows when
            // advanceIndex reports no entry left.
            GameStateMachine.getCurrentEntry().addScore(score);
            onExit();
            if (GameStateMachine.advanceIndex()) {
                setState(0);
            } else {
                setState(3);
            }
        }
    }

    protected void paintHeader(Graphics g) {
        TextRenderer.loadFont(0);
        GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
        GameStateMachine.getCurrentEntry().drawAvatar(g, 20, 5, 0);
        TextRenderer.loadFont(0);
        // The name is drawn under the avatar, centred on x = 20 + half the avatar width.
        int avatarBottom = 5 + GameStateMachine.getCurrentEntry().getAvatarImage().getHeight();
        GameCanvas.font.drawLine(g, GameStateMachine.getCurrentEntry().getName(),
                20 + (GameStateMachine.getCurrentEntry().getAvatarImage().getWidth() >> 1),
                avatarBottom, 1);
        // Raises the timer by a quarter of the font height, for example 4 pixels for a 16-pixel
        // font.
        avatarBottom -= TextRenderer.currentFontHeight() >> 2;
        drawPageNumber(g, timeLeft, GameCanvas.screenWidth >> 1, avatarBottom, false, 4);

        if (!awaitingResult) {
            GameCanvas.font.drawLine(g,
                    (new StringBuffer()).append(GameCanvas.textBundle.getLine(65))
                            .append(" ").append(50).append("x").append(streak).toString(),
                    230, 5, 2);
        }

        int scoreY = 5 + TextRenderer.currentFontHeight();
        GameCanvas.font.drawLine(g,
                (new StringBuffer()).append(GameCanvas.textBundle.getLine(64))
                        .append(": ").append(score).toString(),
                230, scoreY, 2);

        // Returns early while the intro is still loading the box, the question or the options.
        if (textBox == null || questionText == null || options == null) {
            return;
        }
        // The fill is 220 high, taller than the box's 80, so the option area below it shares the
        // panel.
        g.fillRoundRect(textBox.getX(), textBox.getY(), textBox.getWidth(), 220, 20, 20);
        textBox.paint(g);
        paintOptions(g, 2, 165);
        if (!isPopupVisible()) {
            GameCanvas.drawBottomLabels(g, null, GameCanvas.textBundle.getLine(15));
        }
    }

    protected void paintBody(Graphics g) {
        TextRenderer.loadFont(0);
        GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
        GameCanvas.drawRoundPanel(g, 38564, 0, 6, 55, GameCanvas.screenWidth - 12, 130, false);

        // lineH is two font heights. lineH >> 1 below is one font height.
        int lineH = TextRenderer.currentFontHeight() << 1;
        // Index 0 is shown as 1.
        GameCanvas.font.drawLine(g,
                (new StringBuffer()).append(GameCanvas.textBundle.getLine(27))
                        .append(" ").append(GameStateMachine.getCurrentIndex() + 1).toString(),
                GameCanvas.screenWidth >> 1, 10, 1);

        int nameY = 10 + TextRenderer.currentFontHeight();
        GameCanvas.font.drawLine(g,
                GameStateMachine.getCurrentEntry().getName(),
                GameCanvas.screenWidth >> 1, nameY, 1);

        // The four stats use rows statsY, statsY + lineH, statsY + 2·lineH and statsY + 3·lineH.
        // The presenter is drawn at x 160 on the first row.
        int statsY = 55 + (lineH >> 1);
        if (GameCanvas.presenter != null) {
            GameCanvas.presenter.paint(g, 160, statsY);
        }

        GameCanvas.font.drawLine(g,
                (new StringBuffer()).append(GameCanvas.textBundle.getLine(66))
                        .append(": ").append(correctCount).toString(),
                10, statsY, 0);
        statsY += lineH;
        GameCanvas.font.drawLine(g,
                (new StringBuffer()).append(GameCanvas.textBundle.getLine(67))
                        .append(": ").append(wrongCount).toString(),
                10, statsY, 0);
        GameCanvas.font.drawLine(g,
                (new StringBuffer()).append(GameCanvas.textBundle.getLine(68))
                        .append(": ").append(maxStreak).toString(),
                10, statsY + lineH, 0);
        GameCanvas.font.drawLine(g,
                (new StringBuffer()).append(GameCanvas.textBundle.getLine(69))
                        .append(": ").append(score).toString(),
                10, statsY + lineH + lineH, 0);

        // Centres the entry's image horizontally with its top at y 188.
        GameStateMachine.getCurrentEntry().drawWithShadow(g,
                (GameCanvas.screenWidth >> 1)
                        - (GameStateMachine.getCurrentEntry().getImage().getWidth() >> 1),
                188);
        GameStateMachine.getCurrentEntry().getImage().getHeight();

        GameCanvas.font.drawTimedWrapped(g,
                (new StringBuffer()).append(GameCanvas.textBundle.getLine(14))
                        .append(" ").append(GameCanvas.textBundle.getLine(20)).toString(),
                GameCanvas.screenWidth >> 1,
                GameCanvas.screenHeight - TextRenderer.currentFontHeight() - 5,
                1, GameCanvas.screenWidth - 20, 0);
    }

    public void onExit() {
        // onResultKey calls this before advanceIndex, so it frees the entry that has just
        // finished.
        GameStateMachine.getEntry(GameStateMachine.getCurrentIndex()).unloadImages();
        GameStateMachine.getEntry(GameStateMachine.getCurrentIndex()).unloadAvatar();
        if (GameCanvas.presenter != null) {
            GameCanvas.presenter.dispose();
            GameCanvas.presenter = null;
        }
    }

    public void onEnter() {
        // Clearing these fields makes onIntroKey reload everything step by step.
        radioImages = null;
        trackImage = null;
        correctAnswer = null;
        questionText = null;
        pendingQuestion = null;
        options = null;
        pendingOptions = null;
        // Stays true until startPlay, so paintHeader shows no multiplier before play starts.
        awaitingResult = true;
        if (textBox != null) {
            textBox.clear();
            // The box is released and set to null, so onIntroKey creates a new one.
            textBox.release();
            textBox = null;
        }
        if (GameStateMachine.getCurrentEntry() != null) {
            GameStateMachine.getCurrentEntry().unloadAvatar();
        }
        TextRenderer.unloadFont(1);
    }
}
