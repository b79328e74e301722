import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//*****************************************************************************************************
//	Class that implements the Number Guess level.
//*****************************************************************************************************
public final class NumberGuessScreen extends QuestionScreen
{
	/**
	 * Static, so every instance shares one timer, reset only by restartCountdown.
	 */
	private static int countdown;						// The time the player has to guess the answer
	private static long lastTickTime;					// The time at which the timer was last updated
	/**
	 * Each entry indexes digitImages: 0 no guess yet, 1 right, 2 wrong, 3 guess below the answer,
	 * 4 guess above it.
	 */
	private int[] guessResults = new int[3];			// The result for each guess in this round
	private int guessCount;								// The number of guesses for this round
	private int digitCount;								// The number of digits entered
	private String enteredDigits;						// The input of the player
	private int guessValue;								// The value of the current input
	private long stateChangeTime;						// The time at which a state is changed
	private boolean pendingReset;						// Flag used to hold the resetting of the screen
	private int roundNumber;							// The current round number
	private Image jokerImage;							// Image shown on the exit screen
	private String message = null;						// The dialogue message to display on the exit screen
	private ScrollingTextBox messageBox = null;			// The text box showing the exit message
	private boolean gameOver;							// Flag used to signal an end to the level
	/**
	 * Also used as digitImages indexes. onExit sets it to null, which countWonRounds tolerates.
	 */
	private int[] roundResults = new int[4];			// The results for each of the 4 rounds: 0 - playing, 1 - win, 2 - fail
	private Image[] digitImages;						// The result indicator images
	
	//*****************************************************************************************************
	//	Class constructor. Calls the base class' constructor and initializes other variables.
	//*****************************************************************************************************
	public NumberGuessScreen(final int gID) 
	{
		super(gID);
		roundNumber = 0;
	}

    //*****************************************************************************************************
    //	This method overrides isLargeSet() to return the appropiate value.
    //*****************************************************************************************************	
	public final boolean isLargeSet()
	{
		return true;
	}

	//*****************************************************************************************************
	//	Process keystrokes while in the intro state.
	//*****************************************************************************************************
	protected final void onIntroKey(final int flags)
	{
		// Each call does one setup step and returns, so setup spreads over several key events
		// before the confirm keys switch to state 1.
		if (digitImages == null)
		{
			try
			{
				// The array is assigned before the loads, so this step runs only once even if a
				// load throws.
				digitImages		=	new Image[5];
				
				digitImages[0]	= Image.createImage(GameAssets.rectNeutralPath);
				digitImages[1]	= Image.createImage(GameAssets.rectRightPath);
				digitImages[2]	= Image.createImage(GameAssets.rectWrongPath);
				digitImages[3]	= Image.createImage(GameAssets.rectMorePath);
				digitImages[4]	= Image.createImage(GameAssets.rectLessPath);

				// Start up the current round for this level.
				GameStateMachine.getCurrentEntry().loadAvatar();

				// Load in the characters' animation.
				if (GameCanvas.presenter == null)
				{
					// The presenter animation lives in GameCanvas and is created only when none
					// was kept from an earlier level.
					GameCanvas.presenter	= new Animation(GameAssets.presenterSpritePath, GameAssets.presenterSequenceTable, GameAssets.presenterFrameTable, GameAssets.regionTable, false);
					GameCanvas.presenter.setSequence(0);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		if (textBox == null)
		{
			textBox = new ScrollingTextBox(GameCanvas.font, 10, 110, 220, 80, 1, false, true);
			textBox.clear();
		}
		else 
		if (questionText == null)
		{
			commit();
		}
		else
		if ((flags & 0xc010) > 0)
		{
			GameCanvas.updateKeyState(flags);
			setState(1);
		}
    }

	//*****************************************************************************************************
	//	Resets the round state and starts the next round.
	//*****************************************************************************************************
	protected final void startPlay()
	{
		// Each call advances roundNumber, so the first round writes roundResults[0].
		gameOver = false;
		enteredDigits = null;
		pendingReset = false;
		guessResults = new int[3];
		guessCount = 0;
		digitCount = 0;
		restartCountdown();
		roundNumber++;
	}

	//*****************************************************************************************************
	//	Processes keystrokes while in the play state. Performs most of the game logic.
	//*****************************************************************************************************
	protected final void onPlayKey(final int flags)
	{
		// Update the builtin animation, and if it reaches an end, start a new one.
		if (GameCanvas.presenter != null)
		if (GameCanvas.presenter.advance() == true)
		{
			// Whichever sequence ends, the presenter returns to sequence 0.
			GameCanvas.presenter.setSequence(0);
		}

		// Checked before any roundResults[roundNumber - 1] access: after the fourth round ends
		// roundNumber is 5, which would index past the four entries.
		if (roundNumber > 4) {
			gameOver = true;
		}
		
		// Perform the game logic.
		if (!gameOver)
		{
			// Update the countdown timer.
			if (System.currentTimeMillis() - lastTickTime > 1000)
			{
				lastTickTime = System.currentTimeMillis();
				// A win sets countdown to 0 first, so this tick takes it to -1 rather than 0 and
				// cannot overwrite the win; the clamp below brings it back to 0.
				if (--countdown == 0)
				{
					roundResults[roundNumber - 1] = 2;
				}
			}
			
			if (countdown < 0) {
				countdown = 0;
			}
			
			final boolean timeUp = (countdown <= 0);
			if (timeUp)
			{
				// If the time has run out, flag the current round as a fail and signal a change in state in order to auto-advance the round.
				if (roundResults[roundNumber - 1] != 1)
				{
					roundResults[roundNumber - 1] = 2;
					GameCanvas.presenter.setSequence(2);
				}
				
				// The round advances and the 30-tick timer restarts; the next question appears only
				// after the one-second wait in the pendingReset branch, which restarts it again.
				roundNumber++;
				pendingReset = true;
				stateChangeTime = System.currentTimeMillis();
				restartCountdown();
			}
			else
			{
				// Fill the text box with the question if it is empty.
				if (textBox.isEmpty()) {
					textBox.append(questionText, false);
				}
				
				// If it is time to switch to the next question, wait a second before showing it.
				if (pendingReset)
				{
					if (pendingQuestion == null) {
						loadNextQuestion();
					} 
					else
					{
						// The next question is committed one second after the round ended, so the
						// last result stays on screen meanwhile.
						if (System.currentTimeMillis() - stateChangeTime > 1000)
						{
							guessResults	= new int[3];
							guessCount		= 0;
							digitCount		= 0;
							enteredDigits	= null;
							restartCountdown();
							commit();
							textBox.clear();
							textBox.append(questionText, false);
							pendingReset	= false;
						}
					}
				}
				
				// Process subtitles using the scroller.
				if ((flags & 0x1000) > 0) {
					textBox.scroll(1);
				} 
				else if ((flags & 0x2000) > 0) {
					textBox.scroll(0);
				} else {
					GameCanvas.updateKeyState(flags);
				}
				
				// Ascertain what the player has done.
				int keyIndex = -1;
				if ((keyIndex = GameCanvas.keyFlagToIndex(flags)) >= 0 && keyIndex <= 9)
				{
					// The count grows before the limit check, so the sixth and later digits are
					// dropped; five digits top out at 99999, which parseInt always accepts.
					digitCount++;
					if (digitCount > 5)
						return;
					
					if (guessCount >= 3)
						return;
					
					if (enteredDigits == null) {
						enteredDigits = keyIndex + "";
					} else {
						enteredDigits += keyIndex;
					}
				}
				else
				if ((flags & (0x8000 | 0x4000)) > 0 && enteredDigits != null && !pendingReset)
				{
					if (guessCount >= 3)
						return;
					
					digitCount = 0;
					guessValue = Integer.parseInt(enteredDigits);
					// correctAnswer must be a decimal integer string, or parseInt throws
					// NumberFormatException.
					guessResults[guessCount] = (Integer.parseInt(enteredDigits) == Integer.parseInt(correctAnswer)) ? 1 : (Integer.parseInt(enteredDigits) > Integer.parseInt(correctAnswer)) ? 4 : 3;
					
					if (isCorrect(enteredDigits))
					{
						roundResults[roundNumber - 1] = 1;
						guessCount++;
						// A zero countdown makes the next call take the time-up path and advance
						// the round.
						countdown = 0;
						stateChangeTime = System.currentTimeMillis();
						
						// This round's win is already stored, so the second win selects sequence 1
						// and any other win selects sequence 3.
						if (countWonRounds() == 2) {
							GameCanvas.presenter.setSequence(1);
						} else {
							GameCanvas.presenter.setSequence(3);
						}
						
						GameCanvas.soundManager.play((byte) 2, false);
					}
					else
					{
						enteredDigits = null;
						
						GameCanvas.presenter.setSequence(2);
						
						// On the third miss the slot shows the plain wrong mark instead of higher
						// or lower, the round fails, and zeroing the countdown ends it on the next
						// call.
						if (guessCount == guessResults.length -1) {
							guessResults[guessCount] = 2;
							roundResults[roundNumber - 1] = 2;
							countdown = 0;
							stateChangeTime = System.currentTimeMillis();
						}
						// Reaching 3 blocks further digits and submissions until the next round
						// resets it.
						guessCount++;
						
						GameCanvas.soundManager.play((byte) 3, false);
					}
				}
				else
				if ((flags & 0x10000) > 0 && enteredDigits != null)
				{
					enteredDigits = null;
					digitCount = 0;
				}
			}
		}	
		else
		{
			// Transition to the next state.
			if (System.currentTimeMillis() - stateChangeTime > 1000) {
				setState(2);
			}
		}
    }

	//*******************************************************************************
	//	Processes keystrokes when in the exit state.
	//*******************************************************************************
	protected final void onResultKey(final int flags)
	{
		// The first call only picks the message and plays its sound; keys are handled from the
		// next call on. paintBody builds messageBox from this message.
		if (message == null)
		{
			if (countWonRounds() >= 2)
			{
				message = GameCanvas.textBundle.getDescriptionLine(14);
				GameCanvas.soundManager.play((byte) 5, false);
			}
			else
			{
				message = GameCanvas.textBundle.getDescriptionLine(15);			
				GameCanvas.soundManager.play((byte) 6, false);
			}

			return;
		}

		if ((flags & 0x1000) > 0) {
			messageBox.scroll(1);
		} 
		else if ((flags & 0x2000) > 0) {
			messageBox.scroll(0);
		}	
		else 
		{
			GameCanvas.updateKeyState(flags);
		}

		if ((flags & 0xc010) > 0)
		{
			// Only two or more won rounds give the change-question joker; either way the screen moves to
			// state 3.
			if (countWonRounds() >= 2) {
				GameStateMachine.getCurrentEntry().setChangeQuestion(true);
			}
			
			setState(3);
		}
    }

	//*******************************************************************************
	//	Determines how many rounds the player has won.
	//*******************************************************************************
	private int countWonRounds()
	{
		int count = 0;
		
		if (roundResults == null)
			return 0;
		
		for (int i = 0; i < roundResults.length; i++)
		{
			if (roundResults[i] == 1) {
				count++;
			}
		}
		
		return count;
	}

	//*******************************************************************************
	//	Renders the background and timer header to the graphics context.
	//*******************************************************************************
    protected final void paintHeader(final Graphics g)
    {
		// digitImages and the presenter animation are used without null checks, so both must be
		// loaded before the first paint.
		final int dX = GameCanvas.screenWidth >> 1;
		int tX, tY, snX;
		int i;
		
		TextRenderer.loadFont(0);

		// Draw the background image.
		GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
		
		// Draw the animated presenter.
		GameCanvas.presenter.paint(g, 170, 5);
		
		// Draw the level number.
		TextRenderer.loadFont(1);
		
		tX = 20;
		tY = 5;
		GameStateMachine.getCurrentEntry().drawAvatar(g, tX, tY, 0);
		TextRenderer.loadFont(0);
		tX += (GameStateMachine.getCurrentEntry().getAvatarImage().getWidth() >> 1);
		tY += GameStateMachine.getCurrentEntry().getAvatarImage().getHeight();
		GameCanvas.font.drawLine(g, GameStateMachine.getCurrentEntry().getName(), tX, tY, 1);

		// Draw the countdown
		tY -= TextRenderer.currentFontHeight();
		// The countdown sits one font line above the title, centered on the screen.
		drawPageNumber(g, countdown, (GameCanvas.screenWidth >> 1), tY, false, 4);
		
		// Centers the row: with 20-pixel images and three guesses it starts 30 pixels left of the
		// screen center.
		snX = (GameCanvas.screenWidth >> 1) - ((digitImages[0].getWidth() * guessResults.length) >> 1);
		tY = 70;
		for (i = 0; i < guessResults.length; i++)
		{
			GameCanvas.drawImageAt(g, digitImages[guessResults[i]], snX, tY, 0);
			snX += digitImages[0].getWidth();
		}
		
		TextRenderer.loadFont(0);
    	if (textBox == null || questionText == null || options == null)
    		return;
		
    	g.fillRoundRect(textBox.getX(), textBox.getY(), textBox.getWidth(), 140, 15, 15);
    	
		// The four round marks use the same centering, at y 255.
		snX = (GameCanvas.screenWidth >> 1) - (digitImages[0].getWidth() * roundResults.length >> 1);
		for (i = 0; i < roundResults.length; i++)
		{
			GameCanvas.drawImageAt(g, digitImages[roundResults[i]], snX, 255, 0);
			snX += digitImages[0].getWidth();
		}
		
		textBox.paint(g);
		
		tY = 200;
		TextRenderer.loadFont(0);
		if (enteredDigits == null)
			GameCanvas.font.drawTimedLine(g, "--", dX, tY, 1);
		else
			GameCanvas.font.drawLine(g, enteredDigits, dX, tY, 1);
		
		TextRenderer.loadFont(1);
		tY += TextRenderer.currentFontHeight() << 1;
		if (guessCount > 0)
		{
			// Shows the outcome of the most recent submission, with the value guessed for higher
			// or lower.
			if (guessResults[guessCount - 1] == 4) 
			{
					GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(93) + " " + guessValue , dX, tY, 1);
			}
			else if (guessResults[guessCount - 1] == 3) 
			{
				GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(92) + " " + guessValue, dX, tY, 1);			
			} 
			else if (guessResults[guessCount - 1] == 1) 
			{
				GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(82), dX, tY, 1);
			}
			else if (guessResults[guessCount - 1] == 2) 
			{
				GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(83), dX, tY, 1);
			}
		}		
		
		if (enteredDigits == null)
		{
			if (!isPopupVisible()) {
				GameCanvas.drawBottomLabels(g, null, GameCanvas.textBundle.getLine(15));
			}
		} 
		else
		{
			GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(16), GameCanvas.textBundle.getLine(39));
    	}
    }

	//*******************************************************************************
    //	Renders the result screen body.
	//*******************************************************************************
    protected final void paintBody(final Graphics g)
    {
		int iY;
		int tY;
		
		// Paint the background frame.
		GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
		TextRenderer.loadFont(0);
		
		// Loaded once, and only when at least two rounds were won.
		if (countWonRounds() >= 2 && jokerImage == null) {
			jokerImage = GameCanvas.loadImage(GameAssets.jokerStarBigPath);
		}

		if (message == null)
			return;

		tY = 10;
		GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(27) + " " + (GameStateMachine.getCurrentIndex() + 1), GameCanvas.screenWidth >> 1, tY, 1);
		tY += TextRenderer.currentFontHeight();
		
		GameCanvas.font.drawLine(g, GameStateMachine.getCurrentEntry().getName(), GameCanvas.screenWidth >> 1, tY, 1);
		tY += TextRenderer.currentFontHeight() << 1;
		
		
		if (jokerImage != null)
		{
			GameCanvas.drawImageCenteredX(g, jokerImage, 0, tY, GameCanvas.screenWidth);
			iY = tY + jokerImage.getHeight();
		}
		else
		{
			// Without the joker image, the presenter is centered using its current sequence width.
			GameCanvas.presenter.paint(g, (GameCanvas.screenWidth >> 1) - (GameCanvas.presenter.getSequenceWidth() >> 1), tY);
			iY = tY + GameCanvas.presenter.getFrameHeight();
		}
		
		tY = iY + TextRenderer.currentFontHeight() ;
		// The box is created on the first paint after the message is set and drawn from the next
		// paint on; its height leaves a 20-pixel bottom margin.
		if (messageBox == null)
		{
			messageBox = new ScrollingTextBox(
					  GameCanvas.font
					, 10, tY
					, GameCanvas.screenWidth - 20
					, GameCanvas.screenHeight - tY - 20
					, 1
					, false
					, true);
			messageBox.append(message, false);
		}
		else
		{
			messageBox.paint(g);
			tY += messageBox.getHeight();
		
			TextRenderer.loadFont(0);
			GameCanvas.font.drawTimedWrapped(g, GameCanvas.textBundle.getLine(14) + " " + GameCanvas.textBundle.getLine(20), GameCanvas.screenWidth >> 1, tY, 1, GameCanvas.screenWidth - 20, 0);
		}
    }

	//*******************************************************************************
    //	This method is called when the level exits. Frees all resources.
	//*******************************************************************************
    public final void onExit()
    {
		message			= null;
    	jokerImage		= null;
    	roundResults	= null;
    			
		// Release animation resources.
		if (GameCanvas.presenter != null) 
		{
			GameCanvas.presenter.dispose();
			GameCanvas.presenter = null;
		}
		
		if (messageBox != null) 
		{
			messageBox.release();
			messageBox = null;
		}
    }
    
    //*****************************************************************************************************
    //	Resets the countdown timer.
    //*****************************************************************************************************
	private static void restartCountdown()
	{
		// Thirty ticks, each needing more than 1000 ms, so a round lasts a little over 30 seconds.
		countdown = 30;
		lastTickTime = System.currentTimeMillis();
	}

	//*******************************************************************************
		// This method is called when the level loads.
	//*******************************************************************************
    public final void onEnter()
    {
		// Release resources held by the previous level.
    	digitImages = null;
    	
		// digitImages was cleared above, so the next intro step loads the images again.
		if (GameStateMachine.getCurrentEntry() != null) {
			GameStateMachine.getCurrentEntry().unloadAvatar();
		}
		
		correctAnswer = null;
		questionText = null;
		pendingQuestion = null;
		options = null;
		pendingOptions = null;
    	
		if (textBox != null)	
		{
			textBox.clear();
			textBox.release();
			textBox	= null;
		}
    			
		TextRenderer.unloadFont(1);
		
		// In this level the animation is kept unless at least two rounds have been won.
		if (GameCanvas.presenter == null)
			return;
		
		// The animation is also disposed when roundResults is null; otherwise the kept animation
		// switches to sequence 2.
		if ((roundResults == null || countWonRounds() >= 2) && GameCanvas.presenter != null)
		{
			GameCanvas.presenter.dispose();
			GameCanvas.presenter = null;
		}
		else
		{
			GameCanvas.presenter.setSequence(2);
		}
    }

	//*****************************************************************************************************
	//	Since this level does not support multiple choice answers, this method is empty.
	//*****************************************************************************************************
	protected final void onChoice(final int flags)
	{
	}
	
	//*****************************************************************************************************
	//	Special keys are ignored while digits are being entered.
	//*****************************************************************************************************
	protected final boolean handleSpecialKey( final int flags )
	{
		if (enteredDigits != null)
			return false;
		
		return super.handleSpecialKey(flags);
	}
	
	//*****************************************************************************************************
	//	Since this level does not support multiple choice answers, this method returns false.
	//*****************************************************************************************************
	protected final boolean[] availableJokers()
	{
		// Both flags are false, as no choice can be right in this level.
		boolean[] vboolean = new boolean[2];
		vboolean[0] = false;
		vboolean[1] = false;
		return vboolean;
	}

}
