/*
 * Runs a timed quiz of up to five two-choice questions, then a result screen. onIntroKey prepares
 * the screen over several calls, startPlay resets the round data, onPlayKey drives the per-second
 * countdown, the pause between rounds and answer scoring until the track slides out, and
 * onResultKey picks a verdict and calls setState(3). The countdown and its last tick time are
 * static, so all instances share them. The results array feeds the header icons, the presenter
 * animation, the verdict text and the 50:50 joker award. onEnter and onExit drop images, text
 * boxes and the shared presenter.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuizScreen extends QuestionScreen {
	/**
	 * Counts ticks of the once-per-second check in onPlayKey, so each question allows about ten
	 * seconds; paintHeader shows the remaining value.
	 */
	private static final int ROUND_DURATION = 10;
	/**
	 * Milliseconds, compared against waitStartTime.
	 */
	private static final int PAUSE_BETWEEN_ROUNDS = 1000;

	/**
	 * RIGHT, WRONG and BLANK index stateIcons and are stored in results; BLANK is 0, the default
	 * of a new int array, so rounds not yet played draw the neutral icon.
	 */
	private static final int RIGHT = 1;
	private static final int WRONG = 2;
	private static final int BLANK = 0;

	private static final int MAX_ROUNDS = 5;

	/**
	 * Static, so the countdown is shared by every QuizScreen instance.
	 */
	private static long lastTickTime;
	private static int countdown;
	private Image[] stateIcons;
	private Image jokerImage;
	private boolean waiting;
	private long waitStartTime;
	private int round;
	private boolean finished;
	private int[] results = new int[5];
	private String message;
	private ScrollingTextBox messageBox;

	public QuizScreen(final int id) {
		super(id);
		round = 0;
	}

	public final boolean isLargeSet() {
		return true;
	}

	protected final boolean[] availableJokers() {
		return new boolean[2];
	}

	/**
	 * Each call does one preparation step: load images, then create the text box, then commit a
	 * question, then wait for a key in mask 0xC010 to call setState(1).
	 */
	protected final void onIntroKey(final int state) {
		if (radioImages == null || trackImage == null) {
			try {
				trackImage = Image.createImage(GameAssets.box3Path);

				radioImages = new Image[3];
				radioImages[0] = Image.createImage(GameAssets.circleNeutralPath);
				radioImages[1] = Image.createImage(GameAssets.circleRightPath);
				radioImages[2] = Image.createImage(GameAssets.circleWrongPath);

				stateIcons = new Image[3];
				stateIcons[BLANK] = Image.createImage(GameAssets.rectNeutralPath);
				stateIcons[RIGHT] = Image.createImage(GameAssets.rectRightPath);
				stateIcons[WRONG] = Image.createImage(GameAssets.rectWrongPath);

				GameStateMachine.getCurrentEntry().loadAvatar();

				// The presenter lives on GameCanvas and is only built when absent, so an existing
				// one is reused.
				if (GameCanvas.presenter == null) {
					GameCanvas.presenter = new Animation(GameAssets.presenterSpritePath,
							GameAssets.presenterSequenceTable, GameAssets.presenterFrameTable, GameAssets.regionTable, false);
					GameCanvas.presenter.setSequence(0);
				}

			} catch (final IOException e) {
				e.printStackTrace();
			}
		} else {
			if (textBox == null) {
				textBox = new ScrollingTextBox(GameCanvas.font, 10,
						110, 220, 80, 1, false, true);
				textBox.clear();
			} else if (questionText == null) {
				commit();
			} else if ((state & 0xC010) > 0) {
				GameCanvas.updateKeyState(state);
				setState(1);
			}
		}
	}

	protected final void startPlay() {
		finished = false;
		highlightedOption = null;
		waiting = false;
		currentIndex = 0;
		restartCountdown();
		results = new int[MAX_ROUNDS];
		round = 1;
		// A negative track width places the track fully left of its resting position before it
		// scrolls in.
		scrollX = -trackImage.getWidth();
	}

	protected final void onPlayKey(final int state) {
		if ((GameCanvas.presenter != null)
				&& GameCanvas.presenter.advance()) {
			GameCanvas.presenter.setSequence(0);
		}
		// After the fifth round, round becomes 6 and play is marked finished.
		if (round > MAX_ROUNDS) {
			finished = true;
		}
		if (!finished) {
			// one countdown step per second; running out marks the round as wrong
			if (System.currentTimeMillis() - lastTickTime > 1000) {
				lastTickTime = System.currentTimeMillis();
				// Predecrement: from 10, the tenth tick reaches exactly 0 and marks the round
				// WRONG. If an answer already set 0, a tick yields -1 instead, so the stored
				// result is kept and the clamp below restores 0.
				if (--countdown == 0) {
					results[round - 1] = WRONG;
				}
			}
			if (countdown < 0) {
				countdown = 0;
			}
			// A countdown of 0 ends the round on the next call, whether it ran out or an answer
			// was given. The round counter moves on and the timer resets before the pause and
			// again when the next question shows.
			final boolean skip = countdown <= 0;
			if (skip) {
				round++;
				waiting = true;
				waitStartTime = System.currentTimeMillis();
				restartCountdown();

				return;
			}
			if (textBox.isEmpty()) {
				textBox.append(questionText, false);
			}
			if (waiting) {
				// The next question is loaded first. It is committed only once the pause has
				// passed, and the countdown is restarted then as well.
				if (pendingQuestion == null) {
					loadNextQuestion();
				} else if (System.currentTimeMillis() - waitStartTime > PAUSE_BETWEEN_ROUNDS) {
					waitStartTime = System.currentTimeMillis();
					restartCountdown();
					commit();
					textBox.clear();
					textBox.append(questionText, false);
					currentIndex = 0;
					waiting = false;
					scrollX = -trackImage.getWidth();
				}
				return;
			}
			// Runs every call before key checks; its result decides whether an answer key may be
			// accepted.
			final boolean advance = advanceScroll(2);
			if ((state & 0x1000) > 0) {
				textBox.scroll(1);
			} else if ((state & 0x2000) > 0) {
				textBox.scroll(0);
			} else {
				GameCanvas.updateKeyState(state);
			}
			int select;
			// Only keys mapping to 1 or 2 count, matching the two answer slots from availableJokers.
			// An answer is taken only when advanceScroll reports true.
			if ((select = GameCanvas.keyFlagToIndex(state)) > 0) {
				if (select < 3) {
					if (advance) {
						// The chosen slot is passed to isCorrect as the string "1" or "2".
						highlightedOption = "" + select;
						if (isCorrect(highlightedOption)) {
							currentIndex = 1;

							results[round - 1] = RIGHT;
							// Sequence 1 plays only when the third correct answer is scored; other
							// correct answers play sequence 3.
							if (countCorrect() == 3) {
								GameCanvas.presenter.setSequence(1);
							} else {
								GameCanvas.presenter.setSequence(3);
							}
							GameCanvas.soundManager.play((byte) 2, false);
						} else {
							currentIndex = 2;
							results[round - 1] = WRONG;
							GameCanvas.presenter.setSequence(2);
							GameCanvas.soundManager.play((byte) 3, false);
						}
						// Ends the round: the next call takes the skip path, advancing round and
						// starting the pause.
						countdown = 0;
					}
				}
			}
		} else {
			// slide the track out before leaving the play state
			if (scrollX + trackImage.getWidth() > 2) {
				scrollX -= 10;
			} else {
				setState(2);
			}
		}
	}

	protected final void onChoice(final int state) {
	}

	/**
	 * The first call only picks the verdict text and sound and returns; key handling starts on
	 * later calls.
	 */
	protected final void onResultKey(final int state) {
		if (message == null) {
			if (countCorrect() >= 3) {
				if (GameStateMachine.isSinglePlayer()) {
					message = GameCanvas.textBundle.getDescriptionLine(6);
				} else {
					message = GameCanvas.textBundle.getDescriptionLine(7);
				}
				GameCanvas.soundManager.play((byte) 5, false);
			} else {
				if (GameStateMachine.isSinglePlayer()) {
					message = GameCanvas.textBundle.getDescriptionLine(8);
				} else {
					message = GameCanvas.textBundle.getDescriptionLine(9);
				}
				GameCanvas.soundManager.play((byte) 6, false);
			}
			return;
		} else if ((state & 0x1000) > 0) {
			messageBox.scroll(1);
		} else if ((state & 0x2000) > 0) {
			messageBox.scroll(0);
		} else {
			GameCanvas.updateKeyState(state);
		}
		if ((state & 0xC010) > 0) {
			if (countCorrect() >= 3) {
				// A win of three or more gives every entry the 50:50 joker.
				for (int i = 0; i < GameStateMachine.getEntries().length; i++) {
					GameStateMachine.getEntry(i).setFiftyFifty(true);
				}
			}
			setState(3);
		}
	}

	/**
	 * Returns 0 when onExit has cleared results. Example: {RIGHT, WRONG, RIGHT, BLANK, RIGHT}
	 * gives 3.
	 */
	private int countCorrect() {
		if (results == null) {
			return 0;
		}
		int i = 0;
		int c = 0;
		while (i < results.length) {
			if (results[i] == RIGHT) {
				c++;
			}
			i++;
		}
		return c;
	}

	protected final void paintHeader(final Graphics g) {
		TextRenderer.loadFont(0);
		GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
		GameCanvas.presenter.paint(g, 170, 5);
		TextRenderer.loadFont(1);
		GameStateMachine.getCurrentEntry().drawAvatar(g, 20, 5, 0);
		TextRenderer.loadFont(0);
		final int y = 5 + GameStateMachine.getCurrentEntry().getAvatarImage().getHeight();

		GameCanvas.font.drawLine(g, GameStateMachine.getCurrentEntry().getName(), (20 + (GameStateMachine.getCurrentEntry().getAvatarImage().getWidth() >> 1)), y, Graphics.HCENTER);
		// The countdown is drawn one font height above the name line, centered on the screen.
		final int timerY = y - TextRenderer.currentFontHeight();

		drawPageNumber(g, countdown, GameCanvas.screenWidth >> 1, timerY, false, 4);
		int x = 10;
		final int w = stateIcons[0].getWidth();
		// One icon per round, laid out left to right from x 10 at y 70, each advanced by the
		// neutral icon's width.
		for (int i = 0; i < results.length; i++) {
			GameCanvas.drawImageAt(g, stateIcons[results[i]], x, 70, 0);
			x += w;
		}
		TextRenderer.loadFont(0);
		if (textBox != null && questionText != null && options != null) {
			g.fillRoundRect(textBox.getX(), textBox.getY(), textBox.getWidth(), 160, 15, 15);
			textBox.paint(g);
			paintOptions(g, 2, 210);
			if (!isPopupVisible()) {
				GameCanvas.drawBottomLabels(g, null, GameCanvas.textBundle.getLine(15));
			}
		}
	}

	protected final void paintBody(final Graphics g) {
		GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
		TextRenderer.loadFont(0);
		// The big joker image is loaded lazily, only once, and only for a win.
		if (countCorrect() >= 3 && jokerImage == null) {
			jokerImage = GameCanvas.loadImage(GameAssets.joker50BigPath);
		}
		if (message == null) {
			return;
		}
		GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(27) + " " + (GameStateMachine.getCurrentIndex() + 1),
				GameCanvas.screenWidth >> 1, 10, Graphics.HCENTER);
		int y = (10 + TextRenderer.currentFontHeight());
		GameCanvas.font.drawLine(g, GameStateMachine.getCurrentEntry().getName(), GameCanvas.screenWidth >> 1, y, Graphics.HCENTER);
		y += (TextRenderer.currentFontHeight() << 1);
		if (jokerImage != null) {
			GameCanvas.drawImageCenteredX(g, jokerImage, 0, y, GameCanvas.screenWidth);
			y = y + jokerImage.getHeight();
		} else {
			// Without the joker image, the presenter is drawn centered instead, and its frame
			// height advances y.
			GameCanvas.presenter.paint(g, (GameCanvas.screenWidth >> 1) - (GameCanvas.presenter.getSequenceWidth() >> 1), y);
			y = y + GameCanvas.presenter.getFrameHeight();
		}
		y = y + TextRenderer.currentFontHeight();
		// The box is built on the first paint after the message exists and is drawn from the next
		// paint on. Its height fills the space below y, minus a 20-pixel margin.
		if (messageBox == null) {
			messageBox = new ScrollingTextBox(GameCanvas.font, 10, y, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - y - 20, Graphics.HCENTER, false, true);
			messageBox.append(message, false);
		} else {
			messageBox.paint(g);
			y += messageBox.getHeight();
			TextRenderer.loadFont(0);
			GameCanvas.font.drawTimedWrapped(g, GameCanvas.textBundle.getLine(14) + " " + GameCanvas.textBundle.getLine(20), GameCanvas.screenWidth >> 1, y, Graphics.HCENTER, GameCanvas.screenWidth - 20, 0);
		}
	}

	/**
	 * Clearing results makes countCorrect return 0 until startPlay builds a new array.
	 */
	public final void onExit() {
		message = null;
		jokerImage = null;
		results = null;
		if (GameCanvas.presenter != null) {
			GameCanvas.presenter.dispose();
			GameCanvas.presenter = null;
		}
		if (messageBox != null) {
			messageBox.release();
			messageBox = null;
		}
	}

	private static void restartCountdown() {
		countdown = ROUND_DURATION;
		lastTickTime = System.currentTimeMillis();
	}

	/**
	 * Resets all question state so onIntroKey reloads it. The presenter is kept, showing sequence
	 * 2, only when results exist with fewer than three correct; otherwise it is disposed.
	 */
	public final void onEnter() {
		radioImages = null;
		stateIcons = null;
		trackImage = null;
		correctAnswer = null;
		questionText = null;
		pendingQuestion = null;
		options = null;
		pendingOptions = null;
		if (textBox != null) {
			textBox.clear();
			textBox.release();
			textBox = null;
		}
		if (GameStateMachine.getCurrentEntry() != null) {
			GameStateMachine.getCurrentEntry().unloadAvatar();
		}
		TextRenderer.unloadFont(1);
		if (GameCanvas.presenter == null) {
			return;
		}
		if (!(results == null || countCorrect() >= 3)) {
			if (GameCanvas.presenter != null) {
				GameCanvas.presenter.setSequence(2);
			}
		} else if (GameCanvas.presenter != null) {
			GameCanvas.presenter.dispose();
			GameCanvas.presenter = null;
		}
	}
}
