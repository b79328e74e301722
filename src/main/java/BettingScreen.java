/*
 * Runs a ten-round betting quiz on a MIDP canvas. onIntroKey loads the images and the text box,
 * and startPlay sets round 1 and the bet phase. onPlayKey then steps through phase 0 (choose a
 * bet), phase 2 (answer while a countdown from 10 runs) and phase 3 (show the result and preload
 * the next question), and paintHeader draws whichever phase is set. After round ten, onResultKey
 * builds the closing message that paintBody draws. The key and paint methods share phase,
 * resolving and stateStartMillis, and every instance shares the static countdown fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Betting quiz screen. phase 0 picks a bet, 2 answers against a countdown, 3 shows the result. A
 * correct answer wins the bet and a wrong one loses it. In two-player mode the opponent gets the
 * opposite change. Play ends after ten rounds.
 */
public final class BettingScreen extends QuestionScreen {
/**
 * Picks the branch in onPlayKey and paintHeader. It is changed through setPhase, except in
 * onChoice, which writes it directly.
 */
private int phase;
/**
 * True in phase 2 from an answer or a timeout until phase 3 starts, and it stays true into phase 3
 * until the next question has been committed. Player keys are ignored while it is set.
 */
private boolean resolving;
/**
 * Start of the current wait. Phase 2 waits more than 1000 ms before going to phase 3, and phase 3
 * waits more than 500 ms before committing. setPhase(2) does not reset it, so the 2500 ms answer
 * gate counts from the last commit.
 */
private long stateStartMillis;
/**
 * Set to 1 by startPlay and raised on each confirm in phase 3. Going from 10 to 11 ends play, so
 * ten rounds are played.
 */
private int round;
public final boolean isLargeSet() { return false; }
/**
 * Runs the entry work for the new phase. Phase 3 only drops the radio images, which the null check
 * in paintHeader phase 2 relies on.
 */
private void setPhase(int state) { 
	this.phase = state;
	switch(phase) {
		// currentIndex holds the outcome of the round: 0 means none yet, 1 a win and 2 a loss. The
		// result panels read it.
		case 0: bet = 10;
			currentIndex = 0;
			// From the second round on in two-player mode, the turn passes to whichever of
			// order[0] and order[1] is not current. turnIndex follows it so the header shows
			// that player's score.
			if (!GameStateMachine.isSinglePlayer() && round > 1) {
				if (!GameStateMachine.isSinglePlayer()) {
					if (GameStateMachine.getCurrentEntry().getSlot() ==
							GameStateMachine.getEntry(GameStateMachine.order[0]).getSlot()) {
						GameStateMachine.setCurrentIndex(GameStateMachine.order[1]);
					} else {
						GameStateMachine.setCurrentIndex(GameStateMachine.order[0]);
					}
					turnIndex = GameStateMachine.getCurrentIndex();
				}
			}
			// The countdown also runs during the bet phase, because onPlayKey ticks it on every
			// call. setPhase(2) restarts it, so the full count is available for answering.
			restartCountdown();
			break;
		
		// advanceScroll reads radioImages[0], so these images must be loaded before the first play
		// call in phase 2.
		case 2: radioImages = new Image[3]; 
			radioImages[0] = GameCanvas.loadImage(GameAssets.circleNeutralPath);
			radioImages[1] = GameCanvas.loadImage(GameAssets.circleRightPath);
			radioImages[2] = GameCanvas.loadImage(GameAssets.circleWrongPath);
			restartCountdown();
			break;
			
		case 3: radioImages = null; break;
	}
}

/**
 * Index of the entry whose score the header shows. startPlay sets it to order[0], and setPhase(0)
 * moves it to the player whose turn it is.
 */
private int turnIndex;
/**
 * Stays between 10 and 100. It moves in steps of 10 and is capped at the current score, so it can
 * become a value that is not a multiple of 10.
 */
private int bet;
private Image[] chipImages;
private Image coinImage;
private Image coinShadowImage;
public BettingScreen(int slot) {
	super(slot);
}

/**
 * Does one step per call and returns. The first call loads the images and the text box. Later
 * calls commit if there is no question yet, then create the presenter once, and only after that
 * switch to state 1 on a key in mask 0xc010.
 */
protected final void onIntroKey(int keys) {
	if (trackImage != null && textBox != null) {
		if (questionText == null) { commit(); return; }
		if (GameCanvas.presenter == null) {
			GameCanvas.presenter = new Animation(GameAssets.presenterSpritePath,
					GameAssets.presenterSequenceTable, GameAssets.presenterFrameTable, GameAssets.regionTable, false);
			GameCanvas.presenter.setSequence(0);
			return; 
		}
		
		if ((keys & 0xc010) > 0) {
			GameCanvas.updateKeyState(keys);
			setState(1);
		}
		return;
	}
	
	// Reached while trackImage or textBox is still null. startPlay later reads trackImage's width,
	// so this must run first.
	chipImages = new Image[2];
	chipImages[0] = GameCanvas.loadImage(GameAssets.rectLessPath);
	chipImages[1] = GameCanvas.loadImage(GameAssets.rectMorePath);
	coinImage = GameCanvas.loadImage(GameAssets.menuArrowsLeftPath);
	coinShadowImage = GameCanvas.loadImage(GameAssets.menuArrowsRightPath);
	trackImage = GameCanvas.loadImage(GameAssets.box3Path);
	GameStateMachine.getCurrentEntry().loadAvatar();
	textBox = new ScrollingTextBox(GameCanvas.font, 10, 70, 220, 80, 1, false, true);
	textBox.clear();
}

/**
 * Handles input for the current phase. Phase 0 changes the bet, phase 2 takes the answer, and
 * phase 3 loads the next question and then advances the round on a key.
 */
protected final void onPlayKey(int keys) {
	// The return value is not used here. In phase 2, the second tickTimer call just below finds
	// lastTickMillis freshly updated, so the count still drops at most once per second.
	tickTimer();
	switch(phase) {
		case 0: if (textBox.isEmpty()) {
				textBox.append(questionText, false);
			}
			
			if ((keys & 0x1000) > 0) {
				textBox.scroll(1);
				return;
			}
			
			if ((keys & 0x2000) > 0) {
				textBox.scroll(0);
				return;
			}
			
			// Lowers the bet. A score under 10 pins the bet at 10. Example: 30 becomes 20, and 10
			// would become 0, so it is clamped back to 10.
			if ((keys & 0x408) > 0) { 
				GameCanvas.updateKeyState(keys);
				if (GameStateMachine.getCurrentEntry().getScore() < 10) { bet = 10; return; }
				bet -= 10;
				if (bet < 10) { bet = 10; return; }
			} else if ((keys & 0x820) > 0) { 
				GameCanvas.updateKeyState(keys);
				if (GameStateMachine.getCurrentEntry().getScore() < 10) { bet = 10; return; }
				bet += 10;
				if (bet > 100) { bet = 100; }
				if (bet > GameStateMachine.getCurrentEntry().getScore()) {
					bet = GameStateMachine.getCurrentEntry().getScore(); return; 
				}
			} else if ((keys & 0xc010) > 0) { 
				GameCanvas.updateKeyState(keys);
				setPhase(2);
			}
			break;
		// After an answer or a timeout, waits more than 1000 ms and then shows the result.
		case 2: if (resolving) {
				if ((System.currentTimeMillis() - stateStartMillis) > 1000) {
					setPhase(3);
				}
				return;
			}
			// On a timeout no score changes and currentIndex keeps the 0 set at the start of the
			// round, so the result panels take their non-win branch.
			if (!tickTimer()) {
				resolving = true;
				stateStartMillis = System.currentTimeMillis();
				return;
			}
			
			// Returns false while the options are still sliding in, so answers are ignored until
			// the slide is done.
			boolean scrolled = advanceScroll(2);
			handlePanelKey(keys);
			if (textBox.isEmpty()) {
				textBox.append(questionText, false);
			}
			if (!scrolled) { break; }
			
			// num is the 1-based option for the key. For example, num 2 with four options is
			// stored as "2" and checked by isCorrect.
			int num = GameCanvas.keyFlagToIndex(keys);
			// An answer counts only after the options have slid in and more than 2500 ms have
			// passed since stateStartMillis. Only keys mapping to a shown option are taken.
			boolean note = (System.currentTimeMillis() - stateStartMillis) > 2500;
			if (num <= 0 || num > options.length || !note) { break; }
			highlightedOption = "" + num;
			if (isCorrect(highlightedOption)) {
				// The winner gains the bet, and in two-player mode the opponent loses the same
				// amount, so the sum of the two scores does not change.
				GameStateMachine.getCurrentEntry().addScore(bet);
				GameStateMachine.getCurrentEntry().recordResult(true);
				
				if (!GameStateMachine.isSinglePlayer()) {
					getOpponent().addScore(-bet);
				}
				
				currentIndex = 1;
				if (GameCanvas.presenter != null) { GameCanvas.presenter.setSequence(3); }
				GameCanvas.soundManager.play((byte) 2, false);
			} else {
				GameStateMachine.getCurrentEntry().addScore(-bet);
				GameStateMachine.getCurrentEntry().recordResult(false);
				
				if (!GameStateMachine.isSinglePlayer()) {
					getOpponent().addScore(bet);
				}
				
				currentIndex = 2;
				if (GameCanvas.presenter != null) { GameCanvas.presenter.setSequence(2); }
				GameCanvas.soundManager.play((byte) 3, false);
			}
			
			// Both answer branches start the 1000 ms wait above.
			resolving = true;
			stateStartMillis = System.currentTimeMillis();
			break;
			
		// The presenter goes back to sequence 0 whenever advance() returns true.
		case 3: if (GameCanvas.presenter != null) {
				if (GameCanvas.presenter.advance()) {
					GameCanvas.presenter.setSequence(0);
				}
			}
			
			// While resolving, calls loadNextQuestion until pendingQuestion is set. After 500 ms
			// it commits, refills the text box and moves scrollX back to minus the track width, so
			// the options slide in again. Confirm keys count only after this.
			if (resolving) {
				if (pendingQuestion == null) { 
					loadNextQuestion();
					return;
				}
				
				if ((System.currentTimeMillis() - stateStartMillis) > 500) {
					stateStartMillis = System.currentTimeMillis();
					commit();
					textBox.clear();
					textBox.append(questionText, false);
					resolving = false;
					scrollX = -trackImage.getWidth();
					restartCountdown();
					break;
				}
				return;
			}
			
			if ((keys & 0xc010) > 0) {
				round++;
				// Confirming in round 10 makes round 11, which moves to state 2. textBox is set to
				// null so that paintBody builds a new one for the message.
				if (round > 10) {
					GameCanvas.updateKeyState(keys);
					setState(2);
					textBox = null;
					GameStateMachine.sortByScore();
					TextRenderer.unloadFont(0);
				} else {
					setPhase(0);
					GameCanvas.updateKeyState(keys);
				}
			}
			break;
	}
}

/**
 * Moves the options 10 px per call from minus the track width up to half the radio width plus 2.
 * Example with track 200 and radio 20, so the target is 12: 22 calls return false, and the 23rd
 * clamps scrollX to 12 and returns true. The sound plays only on the first step.
 */
protected final boolean advanceScroll(int key) {
	if (scrollX == -trackImage.getWidth()) {
		GameCanvas.soundManager.play((byte) 4, false);
	}
	
	if (scrollX < (radioImages[0].getWidth() >> 1) + 2) {
		scrollX += 10;
		return false;
	}
	
	scrollX = (radioImages[0].getWidth() >> 1) + 2;
	return true;
}

/**
 * Draws the current phase over the frame background. phase 0 shows the bet chooser, phase 2 the
 * question and options, and phase 3 the result panels.
 */
protected final void paintHeader(Graphics g) {
	TextRenderer.loadFont(0);
	GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
	
	switch(phase) {
		case 0: drawHeader(g);
			// Fills a fixed 220-pixel-high rounded box in the current colour behind the question
			// text.
			g.fillRoundRect(textBox.getX(), textBox.getY(), textBox.getWidth(), 220, 15, 15);
			if (!textBox.isEmpty()) { textBox.paint(g); }
			int height = textBox.getY() + textBox.getHeight() + TextRenderer.currentFontHeight();
			// The bet arrows appear only when the score is above 10. A score of exactly 10 gets
			// the wrapped text and only the bet number.
			if (GameStateMachine.getCurrentEntry().getScore() > 10) {
				TextRenderer.loadFont(0);
				GameCanvas.font.drawLine(g, GameStateMachine.getCurrentEntry().getName() + ", " + 
						GameCanvas.textBundle.getLine(95), GameCanvas.screenWidth >> 1, height, Graphics.HCENTER);
				height += TextRenderer.currentFontHeight() << 1;
				// The left chip's right edge is at a quarter of the width, and the right chip
				// starts at three quarters. Both are centred on the middle of the coin. Example:
				// with width 240, the left chip ends at x 60 and the right chip starts at x 180.
				GameCanvas.drawImageAt(g, chipImages[0], (GameCanvas.screenWidth >> 2) - 
						chipImages[0].getWidth(), height + (coinImage.getHeight() >> 1) -
						(chipImages[0].getHeight() >> 1), 0);
				GameCanvas.drawImageAt(g, chipImages[1], (GameCanvas.screenWidth >> 1) + 
						(GameCanvas.screenWidth >> 2),
						height + (coinImage.getHeight() >> 1) -	(chipImages[0].getHeight() >> 1),
						0);
				// The coin's width follows the bet text " bet " plus 10 px.
				GameCanvas.drawStackedImages(g, coinImage, coinShadowImage, GameCanvas.screenWidth >> 1,
						height, GameCanvas.font.measureWidth(" " + bet + " ") + 10);
				TextRenderer.loadFont(3);
				GameCanvas.font.drawLine(g, "" + bet, GameCanvas.screenWidth >> 1, height + 
						(coinImage.getHeight() >> 1) - (TextRenderer.currentFontHeight() >> 1),
						Graphics.HCENTER);
			} else {
				TextRenderer.loadFont(0);
				GameCanvas.font.drawWrappedText(g, GameStateMachine.getCurrentEntry().getName() +  ", " +
						GameCanvas.textBundle.getLine(96), GameCanvas.screenWidth >> 1, height, Graphics.HCENTER,
						textBox.getWidth() - 4, 0);
				height += GameCanvas.font.measureWrappedHeight(GameStateMachine.getCurrentEntry().getName() +
						", " + GameCanvas.textBundle.getLine(96), textBox.getWidth() - 4, 0);
				TextRenderer.loadFont(3);
				GameCanvas.font.drawLine(g, "" + bet, GameCanvas.screenWidth >> 1, height + 
						(coinImage.getHeight() >> 1) - (TextRenderer.currentFontHeight() >> 1),
						Graphics.HCENTER);
			}
			
			if (!isPopupVisible()) {
				GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(94),
						GameCanvas.textBundle.getLine(15));
			}
			break;
		
		// Draws nothing until the radio images, the text box, the question and the options all
		// exist.
		case 2: if (radioImages == null) { return; }
			if (textBox == null || questionText == null || options == null) { return; }
			drawHeader(g);
			g.fillRoundRect(textBox.getX(), textBox.getY(), textBox.getWidth(), 220, 15, 15);
			if (!textBox.isEmpty()) { textBox.paint(g); }
			paintOptions(g, 2, 165);
			if (!isPopupVisible()) { GameCanvas.drawBottomLabels(g, null, GameCanvas.textBundle.getLine(15)); }
			break;
		
		case 3: if (GameStateMachine.isSinglePlayer()) {
				int color;
				String word;
				if (currentIndex == 1) {
					color = GameCanvas.colorGreen;
					word = GameCanvas.textBundle.getLine(98);
				} else {
					color = GameCanvas.colorRed;
					word = GameCanvas.textBundle.getLine(97);
				}
				// Places the result panel so that the avatar's middle sits 5 px above a quarter of
				// the screen height.
				int centerY = (GameCanvas.screenHeight >> 2) -
						(GameStateMachine.getCurrentEntry().getAvatarImage().getHeight() >> 1) - 5;
				GameCanvas.drawRoundPanel(g, 0, color, 10, centerY, 220, 
						GameStateMachine.getCurrentEntry().getAvatarImage().getHeight() + 10 + 
						(TextRenderer.currentFontHeight() << 1), true);
				GameCanvas.drawImageCenteredX(g, GameStateMachine.getCurrentEntry().getAvatarImage(), 0,
						centerY + 5, GameCanvas.screenWidth);
				centerY += GameStateMachine.getCurrentEntry().getAvatarImage().getHeight() + 
						TextRenderer.currentFontHeight();
				GameCanvas.font.drawLine(g, GameStateMachine.getCurrentEntry().getName() + 
						" " + word + " " + bet + " " + GameCanvas.textBundle.getLine(64),
						GameCanvas.screenWidth >> 1, centerY, Graphics.HCENTER);
				GameCanvas.presenter.paint(g, (GameCanvas.screenWidth >> 1) - 
						(GameCanvas.presenter.getSequenceWidth() >> 1), 150);
			} else {
				int panelHeight = 10 + GameStateMachine.getCurrentEntry().getAvatarImage().getHeight() +
						(TextRenderer.currentFontHeight() << 1);
				int color;
				String word;
				if (currentIndex == 1) {
					color = GameCanvas.colorGreen;
					word = GameCanvas.textBundle.getLine(98);
				} else {
					color = GameCanvas.colorRed;
					word = GameCanvas.textBundle.getLine(97);
				}
				g.setColor(color);
				// In two-player mode, the current player's panel is at y 10 and the opponent's
				// panel gets the opposite colour and word. Both show the same bet, because the
				// score change is mirrored.
				GameCanvas.drawRoundPanel(g, 0, color, 10, 10, 220, panelHeight, true);
				GameCanvas.drawImageCenteredX(g, GameStateMachine.getCurrentEntry().getAvatarImage(), 0,
						15, GameCanvas.screenWidth);
				int centerY = 10 + GameStateMachine.getCurrentEntry().getAvatarImage().getHeight() + 
						TextRenderer.currentFontHeight();
				GameCanvas.font.drawLine(g, GameStateMachine.getCurrentEntry().getName() + " " + word +
						" " + bet + " " + GameCanvas.textBundle.getLine(64), GameCanvas.screenWidth >> 1,
						centerY, Graphics.HCENTER);
				// The opponent's panel sits 40 pixels below the current player's panel
				int opponentY = panelHeight + 40;
				int opponentHeight = 10 + getOpponent().getAvatarImage().getHeight() +
						(TextRenderer.currentFontHeight() << 1);
				if (currentIndex == 1) {
					color = GameCanvas.colorRed;
					word = GameCanvas.textBundle.getLine(97);
				} else {
					color = GameCanvas.colorGreen;
					word = GameCanvas.textBundle.getLine(98);
				}
				g.setColor(color);
				GameCanvas.drawRoundPanel(g, 0, color, 10, opponentY, 220, opponentHeight, true);
				GameCanvas.drawImageCenteredX(g, getOpponent().getAvatarImage(), 0, opponentY + 5,
						GameCanvas.screenWidth);
				centerY = opponentY + getOpponent().getAvatarImage().getHeight() + TextRenderer.currentFontHeight();
				GameCanvas.font.drawLine(g, getOpponent().getName() + " " + word + " " + bet + " " +
						GameCanvas.textBundle.getLine(64), GameCanvas.screenWidth >> 1, centerY, Graphics.HCENTER);
				GameCanvas.presenter.paint(g, (GameCanvas.screenWidth >> 1) - 
						(GameCanvas.presenter.getSequenceWidth() >> 1), 205);
			}
			
			if (!isPopupVisible()) {
				GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(20),
						GameCanvas.textBundle.getLine(15));
			}
			// Resets the colour to 0 after the coloured panels have set it.
			g.setColor(0);
			break;
	}
}
/**
 * The closing text. onResultKey builds it, and paintBody moves it into a new text box and sets it
 * back to null. paintBody draws nothing in any frame where it is null.
 */
private String message = null;
/**
 * Sets up the closing screen, scrolls its text, and leaves with state 3 on a key in mask 0xc010.
 */
protected final void onResultKey(int keys) {
	if (GameCanvas.presenter != null && GameCanvas.presenter.advance()) {
		GameCanvas.presenter.setSequence(0);
	}
	
	if (textBox != null) {
		if ((keys & 0x1000) > 0) {
			textBox.scroll(1);
		} else if ((keys & 0x2000) > 0) {
			textBox.scroll(0);
		}
	}
	
	if (message == null) {
		GameCanvas.resetCursorWidth();
		// onEnter freed the presenter on the way to the results, which paintBody draws.
		if (GameCanvas.presenter == null) {
			GameCanvas.presenter = new Animation(GameAssets.presenterSpritePath,
					GameAssets.presenterSequenceTable, GameAssets.presenterFrameTable, GameAssets.regionTable, false);
			GameCanvas.presenter.setSequence(0);
		}
		if (GameStateMachine.isSinglePlayer()) {
			// A single player with a win rate of 60 or more gets description 18 and interactive
			// true. Otherwise they get description 19 and interactive false.
			if (GameStateMachine.getCurrentEntry().getWinRate() >= 60) {
				message = GameStateMachine.getCurrentEntry().getName() + ", " + 
						GameCanvas.textBundle.getDescriptionLine(18);
				GameStateMachine.interactive = true;
				
				if (GameCanvas.presenter != null) { GameCanvas.presenter.setSequence(1); }
				GameCanvas.soundManager.play((byte) 5, false);
			} else {
				message = GameStateMachine.getCurrentEntry().getName() + ", " + 
						GameCanvas.textBundle.getDescriptionLine(19);
				GameStateMachine.interactive = false;
				
				if (GameCanvas.presenter != null) { GameCanvas.presenter.setSequence(2); }
				GameCanvas.soundManager.play((byte) 6, false);
			}
		} else {
			GameStateMachine.interactive = true;
			// Names the leader of order[0] and order[1]. A tie goes to order[1]: for example, 120
			// against 120 names order[1].
			if (GameStateMachine.getEntry(GameStateMachine.order[0]).getScore() >
					GameStateMachine.getEntry(GameStateMachine.order[1]).getScore()) {
				message = GameStateMachine.getEntry(GameStateMachine.order[0]).getName() +
						", " + GameCanvas.textBundle.getDescriptionLine(18);
			} else {
				message = GameStateMachine.getEntry(GameStateMachine.order[1]).getName() +
						", " + GameCanvas.textBundle.getDescriptionLine(18);
			}
		}
	}
	
	// Before switching to state 3, releases the background tiles and unloads the current entry's
	// images.
	if ((keys & 0xc010) > 0) {
		GameCanvas.releaseBackgroundTiles();
		GameCanvas.updateKeyState(keys);
		GameStateMachine.getEntry(GameStateMachine.getCurrentIndex()).unloadImages();
		setState(3);
	}
}

/**
 * Draws the closing message, the scrolling background, one entry with shadow and the presenter.
 */
protected final void paintBody(Graphics g) {
	TextRenderer.loadFont(1);
	if (message == null) { return; }
	if (textBox == null) {
		textBox = new ScrollingTextBox(GameCanvas.font, 10, 20, GameCanvas.screenWidth - 20, 
				(GameCanvas.screenHeight >> 1) - 40, 1, false, false);
		textBox.append(message, false);
		message = null;
	}
	
	GameCanvas.drawCursorPointer(g, textBox.getX(), textBox.getY(), textBox.getWidth(),
			textBox.getHeight(), GameCanvas.FLAG_RIGHT, GameCanvas.FLAG_FIRE);
	textBox.paint(g);
	GameCanvas.drawScrollingBackground(g, 200, GameStateMachine.interactive, 6000);
	if (GameStateMachine.isSinglePlayer()) {
		GameStateMachine.getCurrentEntry().drawWithShadow(g, GameCanvas.screenWidth >> 2, 180);
	} else {
		// In two-player mode, only one entry is drawn: order[0] if it is active, otherwise
		// order[1].
		if (GameStateMachine.getEntry(GameStateMachine.order[0]).isActive()) {
			GameStateMachine.getEntry(GameStateMachine.order[0]).drawWithShadow(g, GameCanvas.screenWidth >> 2, 180);
		} else {
			GameStateMachine.getEntry(GameStateMachine.order[1]).drawWithShadow(g, GameCanvas.screenWidth >> 2, 180);
		}
	}
	GameCanvas.presenter.paint(g, (GameCanvas.screenWidth >> 1) + 
			(GameCanvas.presenter.getSequenceWidth() >> 1), textBox.getY() + textBox.getHeight() + 10);
	GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(20), null);
}

/**
 * Starts play with the entries sorted by score and order[0] to move. round is 1, so setPhase(0)
 * does not pass the turn. This reads trackImage's width, so onIntroKey must already have loaded
 * it.
 */
protected final void startPlay() {
	GameStateMachine.sortByScore();
	turnIndex = GameStateMachine.order[0];
	GameStateMachine.setCurrentIndex(turnIndex);
	round = 1;
	setPhase(0);
	highlightedOption = null;
	resolving = false;
	scrollX = -trackImage.getWidth();
	message = null;
}

/**
 * Frees every avatar and the presenter. onIntroKey later reloads the current entry's avatar and
 * creates the presenter again.
 */
public final void onEnter() {
	for (int i = 0; i < GameStateMachine.getEntries().length; i++) {
		GameStateMachine.getEntry(i).unloadAvatar();
	}
	
	if (GameCanvas.presenter != null) {
		GameCanvas.presenter.dispose();
		GameCanvas.presenter = null;
	}
	TextRenderer.unloadFont(1);
	message = null;
}

/**
 * Returns whichever of order[0] and order[1] is not the current entry, comparing by slot. Every
 * call in this class is under a two-player check.
 */
private static Player2 getOpponent() {
	if (GameStateMachine.getCurrentEntry().getSlot() == 
		GameStateMachine.getEntry(GameStateMachine.order[0]).getSlot()) {
		return GameStateMachine.getEntry(GameStateMachine.order[1]);
	}
	
	return GameStateMachine.getEntry(GameStateMachine.order[0]);
}

/**
 * These fields are static, so one countdown is shared by all instances.
 */
private static int turnSeconds;
private static long lastTickMillis;
private static void restartCountdown() {
	lastTickMillis = System.currentTimeMillis();
	turnSeconds = 10;
}

// Counts the turn down once per second; false once no time is left.
private static boolean tickTimer() {
	if (turnSeconds <= 0) { return false; }
	if (System.currentTimeMillis() - lastTickMillis > 1000) {
		lastTickMillis = System.currentTimeMillis();
		// Stops at 0 but still returns true on that call. Example: at 1, a tick makes it 0 and
		// returns true, and the next call returns false.
		if (--turnSeconds <= 0) {
			turnSeconds = 0;
		}
	}
	return true;
}

/**
 * Drops the question data and the images, and releases the text box so that later calls start from
 * scratch.
 */
public final void onExit() {
	chipImages = null;
	coinImage = null;
	coinShadowImage = null;
	questionText = null;
	options = null;
	correctAnswer = null;
	pendingQuestion = null;
	pendingOptions = null;
	pendingAnswer = null;
	headerImage = null;
	radioImages = null;
	trackImage = null;
	if (textBox != null) {
		textBox.clear();
		textBox.release();
		textBox = null;
	}
	for (int i = 0; i < GameStateMachine.getEntries().length; i++) {
		// Entries may be null here, unlike in onEnter.
		if (GameStateMachine.getEntry(i) == null) { continue; }
		GameStateMachine.getEntry(i).unloadAvatar();
	}
}

/**
 * Draws the avatar at (20, 5) with the name centred below it. The countdown appears only outside
 * phase 0, raised by a quarter of the font height. The round and the score of turnIndex are drawn
 * on the right.
 */
private void drawHeader(Graphics g) {
	GameStateMachine.getCurrentEntry().drawAvatar(g, 20, 5, 0);
	TextRenderer.loadFont(0);
	int height = 5 + GameStateMachine.getCurrentEntry().getAvatarImage().getHeight();
	GameCanvas.font.drawLine(g, GameStateMachine.getCurrentEntry().getName(), 20 + 
			(GameStateMachine.getCurrentEntry().getAvatarImage().getWidth() >> 1),
			height, Graphics.HCENTER);
	
	if (phase != 0) {
		height -= TextRenderer.currentFontHeight() >> 2;
		drawPageNumber(g, turnSeconds, GameCanvas.screenWidth >> 1, height, resolving, 5);
	}
	
	GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(84) + ": " + round, 
			GameCanvas.screenWidth - 10, 5, 2);
	height = 5 + TextRenderer.currentFontHeight();
	GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(64) + ": " + 
			GameStateMachine.getEntry(turnIndex).getScore(), 230, height, 2);
}

protected final boolean[] availableJokers() {
	// Slot 0 is the 50:50 joker and slot 1 the change-question joker, matching choices 0 and 1 in
	// onChoice.
	boolean[] results = new boolean[2];
	// Reports the current entry's 50:50 and change-question jokers only while an answer can still be
	// given. Otherwise both are false.
	if (phase == 2 && !resolving) {
		results[0] = GameStateMachine.getCurrentEntry().hasFiftyFifty();
		results[1] = GameStateMachine.getCurrentEntry().hasChangeQuestion();
	} else {
		results[0] = false;
		results[1] = false;
	}
	return results;
}

/**
 * Choice 0 uses up the 50:50 joker and reshuffles the options. Choice 1 uses the other to replace
 * the question, resetting bet, countdown and slide-in.
 */
protected final void onChoice(int choice) {
	if (choice == 0) {
		GameStateMachine.getCurrentEntry().setFiftyFifty(false);
		shuffleOptions();
	} else if (choice == 1) {
		GameStateMachine.getCurrentEntry().setChangeQuestion(false);
		// Uses the same reset as the end of phase 3, but commits at once without waiting for
		// pendingQuestion.
		loadNextQuestion();
		commit();
		textBox.clear();
		textBox.append(questionText, false);
		resolving = false;
		scrollX = -trackImage.getWidth();
		restartCountdown();
		// Set directly rather than through setPhase, so the turn does not pass to the other
		// player and the bet screen is reused as is.
		phase = 0;
		// The new question starts the bet over at 10, and the round outcome is set back to none.
		bet = 10;
		currentIndex = 0;
	}
}
}
