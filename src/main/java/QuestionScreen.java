/*
 * Runs one quiz round as a small state machine. State 0 is an intro page, 1 is question play with
 * either a pause popup or a two-choice joker popup on top, 2 is a result view, and 3 counts as
 * finished. This base class routes keys and painting by state, and subclasses supply the per-state
 * handling, painting and joker availability through the abstract hooks. Questions are fixed-size
 * records in a resource text: loadData must run first to size the layout and the used-flags table.
 * loadNextQuestion then stages a random unused record in the pending fields, and commit moves it
 * into the current question.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class QuestionScreen {
   private String dataName;
	private int capacity;
	/**
	 * Number of records in the resource; usedFlags has exactly this many slots.
	 */
	private int entryCount;
	/**
	 * Lines per record, derived in loadData as capacity / entryCount.
	 */
	private int stride;
	protected int kind;
	protected int state;
	protected String highlightedOption;
	protected int currentIndex;
	/**
	 * Read only when GameStateMachine.levelNo is 3, where entry i picks the radio image for option
	 * row i.
	 */
	protected int[] answerOrder;
	/**
	 * One slot per record, set to 1 once that record has been staged, so questions do not repeat
	 * until every record has been used.
	 */
	private int[] usedFlags;
	protected Image trackImage;
	protected Image[] radioImages;
	protected Image headerImage;
	/**
	 * Horizontal position of the option track; advanceScroll slides it right until it reaches its
	 * resting x.
	 */
	protected int scrollX;
	protected ScrollingTextBox textBox;
	private boolean popupVisible;
	private Image popupImage;
	private Image[] popupButtons;
	private boolean popupMode;
	/**
	 * Highlighted joker row in the joker popup, 0 or 1; handleSpecialKey preselects the first
	 * available side.
	 */
	private int popupChoice = 0;
	/**
	 * Static, so it is shared by every instance and disposed by whichever instance calls reset.
	 */
	public static Animation prizeAnimation;
	protected String questionText;
	protected String[] options;
	protected String correctAnswer;
	/**
	 * Staged next question; commit moves these three into questionText, options and correctAnswer.
	 */
	protected String pendingQuestion;
	protected String[] pendingOptions;
	protected String pendingAnswer;
	/**
	 * Static per-option pairs of {pixel offset, direction} for sliding over-wide option texts;
	 * commit nulls it so paintOptions reallocates it for the new options.
	 */
	private static int[][] scrollOffsets;
	/**
	 * Starts in the intro state with nothing staged; the two popup button slots are filled lazily
	 * while painting.
	 */
	public QuestionScreen(int kind) {
		this.kind = kind;
		this.state = 0;
		this.questionText   = null;
		this.options         = null;
		this.correctAnswer   = null;
		this.pendingQuestion = null;
		this.pendingOptions  = null;
		this.pendingAnswer   = null;
		this.popupVisible    = false;
		this.popupMode       = false;
		this.popupButtons    = new Image[2];
	}
	/**
	 * Chooses the record layout in loadData and how options are staged, shuffled and drawn.
	 */
	public abstract boolean isLargeSet();
	public final boolean isFinished()
	{
		 if ((this.state == 3))
		 {
			 return true;
		 }
		 return false;
	}
	/**
	 * Large set: 100 lines / 50 records gives stride 2 (question plus one line). Small set: 600 /
	 * 100 gives stride 6 (question, four options, answer). This must run before loadNextQuestion,
	 * which indexes usedFlags.
	 */
	public final void loadData(String dataName) {
		this.dataName = dataName;
		if (this.isLargeSet()) {
			this.capacity   = 100;
			this.entryCount = 50;
			this.stride     = this.capacity / this.entryCount;
		} 
		else {
			this.capacity   = 600;
			this.entryCount = 100;
			this.stride     = this.capacity / this.entryCount;
		}
		this.allocateFlags();
	}
	private final void allocateFlags() {
		this.usedFlags = new int[this.entryCount];
	}
	/**
	 * The entry hook runs before the new value is stored, so a hook that reads this.state still
	 * sees the previous state.
	 */
	protected final void setState(int state) {
		switch(state) {
		 case 0:
			 this.onExit();
			 break;
		 case 1:
			this.startPlay();
			break;
		case 2:
			 TextRenderer.unloadFont(3);
			 this.onEnter();
			 break;
		}
		this.state = state;
	}
	/**
	 * In play state, while a popup is shown the popup consumes the key. Otherwise handleSpecialKey
	 * may open a popup, and only if it did not does the key reach onPlayKey.
	 */
	public final void handleKey(int keyState){
		switch(this.state)
		{			
			case 0:
				this.onIntroKey(keyState);
				break;
			
			case 1:
				if (this.isPopupVisible()) {
					if (this.popupMode) {
						boolean[] sides = this.availableJokers();
						// With no joker available the key is dropped without reaching
						// updateKeyState below, because the break leaves the switch.
						if (!sides[0] && !sides[1])
							break;
						if ((keyState & 0x10000) > 0) {
							this.hidePopup();
						} 
						else if ((keyState & 0xc010) > 0) {
							// onChoice receives the highlighted side before hidePopup clears the
							// popup state.
							this.onChoice(this.popupChoice);
							this.hidePopup();
						} 
						else if ((keyState & 0x1002) > 0 
								|| (keyState & 0x2080) > 0) {
							// The highlight only moves to a side that availableJokers() reports as
							// available.
							if (this.popupChoice == 0 && sides[1]) {
								this.popupChoice = 1;
							} else if (this.popupChoice == 1 && sides[0]) {
								this.popupChoice = 0;
							}
						}
					} 
					else {
						// In the pause popup, the 0x10000 bit resets this screen and switches the
						// canvas state; the 0x8000 bit only closes the popup.
						if ((keyState & 0x10000) > 0) {
							this.popupImage = null;
							this.reset();
							GameCanvas.changeState(5, true);
						} 
						else if ((keyState & 0x8000) > 0) {
							this.hidePopup();
						}
					}
					GameCanvas.updateKeyState(keyState);
				} 
				else {
					if (!this.handleSpecialKey(keyState)) {
						this.onPlayKey(keyState);
					}
				}
				break;
			case 2:
				this.onResultKey(keyState);
				break;
			default:
				break;
		}
	}
	public final void paint(Graphics g) {
		// The frame background is drawn first in every state, so each branch paints over it.
		GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
		switch(this.state)
		 {
            case 0:
            {
    		TextRenderer.loadFont(0);
    		// The intro layout starts a quarter of the way down and advances two font heights
    		// between lines, plus the entry image height after the image.
    		int y =  GameCanvas.screenHeight >> 2;
    		GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(10),
    				GameCanvas.screenWidth >> 1, y, 1);
    		y  += TextRenderer.currentFontHeight() << 1;
    		GameCanvas.font.drawLine(g, 
    				GameCanvas.textBundle.getLine(27).concat(" ").concat(
    				        String.valueOf(GameStateMachine.getCurrentIndex() + 1)),
    				GameCanvas.screenWidth >> 1, y, 1); 
    		
    		y  += TextRenderer.currentFontHeight() << 1;
    		GameCanvas.drawImageCenteredX(g, GameStateMachine.getCurrentEntry().getImage(), 0, y,
    				GameCanvas.screenWidth); 
    		y += GameStateMachine.getCurrentEntry().getImage().getHeight();
    		GameCanvas.font.drawLine(g,
    				GameStateMachine.getCurrentEntry().getName(),
    				GameCanvas.screenWidth >> 1, y, 1);
    		y += TextRenderer.currentFontHeight() << 1;
    		GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(63),
    				GameCanvas.screenWidth >> 1, y, 1);
    		
		
			// The prompt appears only once a question has been committed.
			if (this.questionText != null) {
				GameCanvas.font.drawTimedWrapped(g, 
						GameCanvas.textBundle.getLine(14).concat(" ")
						.concat(GameCanvas.textBundle.getLine(20)), GameCanvas.screenWidth >> 1, 
						GameCanvas.screenHeight - 50, 1, 
						GameCanvas.screenWidth - 20, 0);
			}
            }
			break;		
			
			case 1:
			this.paintHeader(g);
			boolean[] sides;
			// Joker icons are drawn over the bottom-left button only outside the joker popup and
			// when at least one joker is available; the images are loaded once and cached until
			// hidePopup drops them.
			if (!this.popupMode 
					&& ((sides = this.availableJokers())[0] 
					|| sides[1])) {
				GameCanvas.drawImageAt(g, GameCanvas.leftButtonImage, 4, 
						GameCanvas.screenHeight 
						- GameCanvas.leftButtonImage.getHeight(), 0); 
				if (sides[0] && this.popupButtons[0] == null) {
					this.popupButtons[0] = GameCanvas.loadImage(GameAssets.joker50Path);
				}
				if (sides[1] && this.popupButtons[1] == null) {
					this.popupButtons[1] = GameCanvas.loadImage(GameAssets.jokerStarPath);
				}
				// With both jokers available, the icons sit on either side of the button's centre
				// with a 2 px gap. A single icon is centred on the button.
				if (sides[0] && sides[1]) {
					GameCanvas.drawImageAt(g, this.popupButtons[0], 
							4 + (GameCanvas.leftButtonImage.getWidth() >> 1)  
							- this.popupButtons[0].getWidth() - 2, 
							GameCanvas.screenHeight 
							- GameCanvas.leftButtonImage.getHeight() + 2, 0);
					GameCanvas.drawImageAt(g, this.popupButtons[1], 
							4 + (GameCanvas.leftButtonImage.getWidth() >> 1) + 2,
							GameCanvas.screenHeight 
							- GameCanvas.leftButtonImage.getHeight() + 2, 0);
				} 
				else if (sides[0] && !sides[1]) {
					GameCanvas.drawImageAt(g, this.popupButtons[0], 
							4 + (GameCanvas.leftButtonImage.getWidth() >> 1) 
							- (this.popupButtons[0].getWidth() >> 1), 
							GameCanvas.screenHeight 
							- GameCanvas.leftButtonImage.getHeight() + 2, 0);
				}
				if (!sides[0] && sides[1]) {
					GameCanvas.drawImageAt(g, this.popupButtons[1], 
							4 + (GameCanvas.leftButtonImage.getWidth() >> 1) 
							- (this.popupButtons[1].getWidth() >> 1), 
							GameCanvas.screenHeight 
							- GameCanvas.leftButtonImage.getHeight() + 2, 0);
				}
			}
			if (this.popupVisible) {
				if (this.popupMode) {
					if (this.popupButtons[0] == null) {
						this.popupButtons[0] = GameCanvas.loadImage(GameAssets.joker50Path);
					}
					if (this.popupButtons[1] == null) {
						this.popupButtons[1] = GameCanvas.loadImage(GameAssets.jokerStarPath);
					}
					if ((sides = this.availableJokers())[0] || sides[1]) {
						int imageHeight = this.popupImage.getHeight();
						// Centres the popup image vertically, e.g. screen height 320 with image
						// height 200 gives top 60.
						int popupTop    = (GameCanvas.screenHeight >> 1) - (imageHeight >> 1);
						GameCanvas.drawImageAt(g, this.popupImage, 0, popupTop, 0);
						popupTop += TextRenderer.currentFontHeight();
						TextRenderer.loadFont(0);
						GameCanvas.font.drawLine(g, 
								GameCanvas.textBundle.getLine(48),
								GameCanvas.screenWidth >> 1, popupTop, 1);
						// Row 0 sits just above the screen's middle and row 1 (at 260) just below
						// it, each 2 px away. The highlighted row gets a colour-cycling border and
						// font 0, the other row font 1.
						popupTop = (GameCanvas.screenHeight >> 1) 
								- this.popupButtons[0].getHeight() - 2;
						if (this.popupChoice == 0) {
							GameCanvas.drawColorCycleBorder(g, 0, popupTop, 
									GameCanvas.screenWidth, 
									this.popupButtons[0].getHeight(), true);
							TextRenderer.loadFont(0);
						} 
						else {
							TextRenderer.loadFont(1);
						}
						GameCanvas.drawImageAt(g, this.popupButtons[0], GameCanvas.screenHeight >> 3, 
								popupTop, 0);
						GameCanvas.font.drawLine(g, 
								sides[0] ? GameCanvas.textBundle.getLine(107)
								: GameCanvas.textBundle.getLine(109),
								(GameCanvas.screenWidth >> 3) 
								+ (this.popupButtons[0].getWidth() << 1),
								popupTop + (this.popupButtons[0].getHeight() >> 1)
								- (TextRenderer.currentFontHeight() >> 1), 0);
						popupTop = (GameCanvas.screenHeight >> 1) + 2;
						if (this.popupChoice == 1) {
							GameCanvas.drawColorCycleBorder(g, 0, popupTop, 
									GameCanvas.screenWidth, 
									this.popupButtons[0].getHeight(), true);
							TextRenderer.loadFont(0);
						} 
						else {
							TextRenderer.loadFont(1);
						}
						GameCanvas.drawImageAt(g, this.popupButtons[1], GameCanvas.screenHeight >> 3, 
								popupTop, 0);
						GameCanvas.font.drawLine(g, 
								(sides[1] ? GameCanvas.textBundle.getLine(108)
								: GameCanvas.textBundle.getLine(109)),
								(GameCanvas.screenWidth >> 3) 
								+ (this.popupButtons[0].getWidth() << 1),
								popupTop  + (this.popupButtons[0].getHeight() >> 1) 
								- (TextRenderer.currentFontHeight() >> 1), 0);

						// Footer labels sit one font height above the popup image's bottom edge,
						// 10 px in from each side.
						popupTop = ((GameCanvas.screenHeight >> 1) 
								- (imageHeight >> 1) 
								+ imageHeight) 
								- TextRenderer.currentFontHeight();

						TextRenderer.loadFont(0);
						GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(16), 
								10, popupTop, 0);
						GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(17), 
								GameCanvas.screenWidth - 10, popupTop, 2);
					}
				} 
				else {
					// The pause popup has the same frame and footer placement as the joker popup,
					// with a title and wrapped body text in between.
					int imageHeight = this.popupImage.getHeight();
					int popupTop    = (GameCanvas.screenHeight >> 1) - (imageHeight >> 1);
					GameCanvas.drawImageAt(g, this.popupImage, 0, popupTop, 0);
					popupTop += TextRenderer.currentFontHeight();
					TextRenderer.loadFont(0);
					GameCanvas.font.drawLine(g,
							GameCanvas.textBundle.getLine(99),
							GameCanvas.screenWidth >> 1, popupTop, 1);
					popupTop += TextRenderer.currentFontHeight() << 1;
					TextRenderer.loadFont(1);
					GameCanvas.font.drawWrappedText(g, 
							GameCanvas.textBundle.getLine(100),
							GameCanvas.screenWidth >> 1, popupTop, 1, 
							GameCanvas.screenWidth - 10, 0);
					popupTop = ((GameCanvas.screenHeight >> 1) 
							- (imageHeight >> 1) 
							+ imageHeight) 
							- TextRenderer.currentFontHeight();
					TextRenderer.loadFont(0);
					GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(20), 
							10, popupTop, 0);
					GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(15), 
							GameCanvas.screenWidth - 10, popupTop, 2);
				}
			}
			break;
			case 2:
			this.paintBody(g);
			break;
			default:
			break;
		}	
	}
	/**
	 * The pause image also serves as the frame of the joker popup.
	 */
	private void showPopup() {
		this.popupVisible = true;
		this.popupImage   = GameCanvas.loadImage(GameAssets.pausePath);
	}	
	/**
	 * Dropping the images makes the next paint reload them, and the popup mode reverts to pause.
	 */
	private void hidePopup() {
		this.popupMode    = false;
		this.popupVisible = false;
		this.popupImage   = null;
		this.popupButtons[0]     = null;
		this.popupButtons[1]     = null;
	}
	protected final boolean isPopupVisible() {
		return this.popupVisible;
	}
	/**
	 * Returns whether a popup is now visible; handleKey passes the key on to onPlayKey only on
	 * false. The 0x8000 bit opens the joker popup only when at least one side is available.
	 */
	protected boolean handleSpecialKey(int keyState)
	{
	 
	 	if((keyState & 0x10000) > 0 )
			{
				this.showPopup();
				GameCanvas.updateKeyState(keyState);
			}
			else if(  (keyState & 0x8000) > 0   ) 
			{
               boolean[] sides = this.availableJokers();
				 if (!sides[0] && !sides[1]) 
				{
					return this.popupVisible;
				}
				this.showPopup();
				this.popupMode = true;
				if (sides[0]) {
					this.popupChoice = 0;
				} 
				else {
					this.popupChoice = 1;
				}
				GameCanvas.updateKeyState(keyState);
			}
			
			return this.popupVisible;
	}			
	protected abstract void onChoice(int arg);
	protected abstract void onIntroKey(int arg);
	protected abstract void onPlayKey(int arg);
	protected abstract void onResultKey(int arg);
	public abstract void onEnter();
	public abstract void onExit();
	protected abstract void paintHeader(Graphics g);
	protected abstract void paintBody(Graphics g);
	protected abstract boolean[] availableJokers();
	protected abstract void startPlay();
	/**
	 * Saves the current font index and restores it at the end, so callers keep their font. x is
	 * moved left by half the width of "p 00" so the label is centred on the given x.
	 */
	public static void drawPageNumber(Graphics g, int page, int x, int y, boolean total, int pageCount) {
		int fontIndex = TextRenderer.fontIndex;
		TextRenderer.loadFont(3);
		x -= GameCanvas.font.measureWidth("p 00") >> 1;
		if (total) {
			GameCanvas.font.drawLine(g, "p", x, y, 0);
		} 
		else {
			GameCanvas.font.drawLine(g, "t", x, y, 0);
		}
		// The timed draw is used only when total is false and page does not exceed pageCount;
		// otherwise the number is drawn plainly.
		if (page <= pageCount && !total) {
			GameCanvas.font.drawTimedLine(g, (new StringBuffer()).append(' ').append(page).toString(), 
					x + TextRenderer.currentFont().font.charWidth('p'), y, 0);
		} 
		else {
			GameCanvas.font.drawLine(g, (new StringBuffer()).append(' ').append(page).toString(),
					x + TextRenderer.currentFont().font.charWidth('p'), y, 0);
		}
		TextRenderer.loadFont(fontIndex);
	}
	/**
	 * If nothing is staged, one is loaded first, so the current question is always filled. The
	 * pending fields are cleared so the next commit stages a fresh record.
	 */
	protected final void commit() {
		scrollOffsets = null;
		if (this.pendingQuestion == null) {
			this.loadNextQuestion();
		}
		this.questionText   = this.pendingQuestion;
			
		this.pendingQuestion = null;
		this.options         = this.pendingOptions;
		this.pendingOptions  = null;
		this.correctAnswer   = this.pendingAnswer;
		this.pendingAnswer   = null;
	}
	/**
	 * Picks a random record; if it is used, takes the first free one from index 0. E.g. with flags
	 * [1,0,1,1] and random pick 2, the scan stops at i=1 and index becomes 1.
	 */
	protected final void loadNextQuestion() {
		boolean usedAll = false;
		int index = GameCanvas.randomRange(0, this.entryCount - 1);
		if (this.usedFlags[index] == 1) {
			usedAll = true;
		}
		for (int i = 0; i < this.entryCount 
				&& usedAll; ++i) {
			if (this.usedFlags[i] == 0) {
				usedAll = false;
				index = i;
			}
		}
		if (usedAll) {
			for (int i = 0; i < index 
					&& usedAll; ++i) {
				if (this.usedFlags[i] == 0) {
					usedAll = false;
					index = i;
				}
			}
		}
		// Once every record is used, the flags are reallocated to zeros and a random record starts
		// the next cycle.
		if (usedAll) {
			this.allocateFlags();
			index = GameCanvas.randomRange(0, this.entryCount - 1);
		}
		this.usedFlags[index] = 1;
		// Entry offset of a question; in the small set (stride 6), index 3 reads entry 18.
		int line = index * this.stride;
		this.pendingQuestion = GameCanvas.textBundle.getResourceLine(this.dataName, line);
		++line;
		// In the large set, the single line after the question serves as both the only option and
		// the answer. In the small set, four option lines follow, then an answer line holding the
		// correct option's 1-based position as text.
		if (this.isLargeSet()) {
			this.pendingOptions = 
					GameCanvas.textBundle.readResourceLines(this.dataName, line, 1);
			this.pendingAnswer = this.pendingOptions[0];
		}
		else {			
			this.pendingOptions = 
					GameCanvas.textBundle.readResourceLines(this.dataName, line, 4);
			line += this.pendingOptions.length;
			this.pendingAnswer = 
					GameCanvas.textBundle.getResourceLine(this.dataName, line);
		}
		// Places each option at a random unused slot, retrying on collisions, and renumbers the
		// answer to the new slot. E.g. answer "2" with original option 2 (j=1) landing at k=3
		// becomes "4".
		if (!this.isLargeSet()) {
			String[] shuffled = new String[this.pendingOptions.length];
			String newAnswer = null;
			int[] used = new int[this.pendingOptions.length];	
			int j;
			for (int k = 0; k < this.pendingOptions.length; ++k) {
			 	for (j = GameCanvas.randomRange(0, this.pendingOptions.length - 1); used[j] == 1; j = GameCanvas.randomRange(0, this.pendingOptions.length - 1)) {
				}
				used[j] = 1;
				shuffled[k] = this.pendingOptions[j];
				if (this.pendingAnswer.equals((new StringBuffer()).append("").append(j + 1).toString())) {
					newAnswer = (new StringBuffer()).append("").append(k + 1).toString();
				}
			}
            this.pendingAnswer  = newAnswer;
            this.pendingOptions = shuffled;
		}
	}
	/**
	 * Keeps the correct option plus one random other in two slots, with the correct one at a
	 * random slot, and renumbers the answer to "1" or "2". It requires correctAnswer to parse as a
	 * 1-based index and options to hold at least two entries, since the retry loop ends only on an
	 * unused index.
	 */
	protected final void shuffleOptions() {
		String[] shuffled = new String[2];
		int[] used = new int[this.options.length];
		int correct = Integer.parseInt(this.correctAnswer) - 1;
		int newIndex = GameCanvas.randomRange(0, 1);
		shuffled[newIndex] = this.options[correct];
		used[correct] = 1;
		String newAnswer = "".concat(String.valueOf((newIndex + 1)));
		int j;
		for (j = GameCanvas.randomRange(0, this.options.length - 1); used[j] == 1; j = GameCanvas.randomRange(0, this.options.length - 1)) {
		}
		shuffled[(newIndex == 0) ? 1 : 0] = this.options[j];
		this.correctAnswer = newAnswer;
		this.options        = shuffled;
	}
	/**
	 * Answers are compared as 1-based position strings such as "2", not as option texts.
	 */
	protected final boolean isCorrect(String option) {
		return option.equals(this.correctAnswer);
	}	
	/**
	 * Runs the subclass hooks before dropping references. prizeAnimation is static, so disposing
	 * it affects every instance.
	 */
	public final void reset() {
		    this.onEnter();
		    this.onExit();
		    this.headerImage = null;
	     	this.questionText      = null;
			this.options           = null;
		    this.correctAnswer    = null;
			this.pendingQuestion  = null;
			this.pendingOptions   = null;
			this.pendingAnswer   = null;
			this.dataName          = null;
			this.kind           = 0;	
			this.state  = 0;
			// With usedFlags and dataName gone, loadData must run again before any question is
			// loaded.
			this.usedFlags   = null;
			if(this.textBox != null)
			{
			 	this.textBox.release();
			 	this.textBox = null;	
			}
             this.popupVisible     = false;
			 this.popupMode        = false;
			 this.popupButtons     = null;
			 this.popupImage        = null;
			 if(prizeAnimation        != null)
			 {
				 prizeAnimation.dispose();
			 	 prizeAnimation= null;
			 }
			 System.gc();
	}
	/**
	 * Fills the box with the question text on its first key. The 0x1000 bit scrolls toward the top
	 * and 0x2000 toward the bottom, and only other keys reach updateKeyState.
	 */
	protected final void handlePanelKey(int keyState)
	{
		if(this.textBox.isEmpty())
			this.textBox.append(this.questionText,false);
	  	if ((keyState & 0x1000) > 0)
	  	{
	      this.textBox.scroll(1);
	  	}
	  	else if ((keyState & 0x2000) > 0)
	  	{
	    	this.textBox.scroll(0);
	  	}
	    else{
		    GameCanvas.updateKeyState(keyState);
	    }
	}

	/**
	 * Plays a sound when the track is at its start x of minus its own width. Each call then moves
	 * it 10 px right, clamped to 2 + half the radio width, and true is returned once it rests
	 * there. E.g. radio width 20 gives rest 12, so scrollX 5 becomes 15, is clamped to 12 and
	 * returns false, and the next call returns true.
	 */
	protected boolean advanceScroll(int isPlayer)
	{
	if(scrollX == -  trackImage.getWidth())
	{
		GameCanvas.soundManager.play((byte) 4, false);
	}

	if (scrollX < 2 + (this.radioImages[0].getWidth() >> 1)) {
						this.scrollX += 10;
						while (this.scrollX 
							 > 2 + (this.radioImages[0].getWidth() >> 1)) {
							--this.scrollX;
						}
		return false;
	}
	else{
		this.scrollX = 2 + (this.radioImages[0].getWidth() >> 1);
		return true;
	}
	}

	protected final void paintOptions(Graphics g, int isPlayer, int y) {
		 

				int len = this.options.length;
				if(scrollOffsets == null)
					 scrollOffsets = new int[this.options.length][2];

				// The large set draws two fixed text lines (75 and 76) instead of the option
				// strings.
				if (this.isLargeSet()) {
					len = 2;
				}
				
		int x = this.scrollX + (this.radioImages[0].getWidth() >> 1) + 4;
		int maxW = this.trackImage.getWidth() 
							- (this.radioImages[0].getWidth() >> 1) - 4;
			for (int i = 0; i < len; ++i) {
				// Clips each row to the track from the radio's centre to the track's right edge,
				// so text is revealed as the track slides in. The clip is reset after the row, and
				// rows advance by the radio height plus 2.
				g.clipRect(2 + (this.radioImages[0].getWidth() >> 1),
						y - ((this.trackImage.getHeight() 
						>> 1) - (TextRenderer.currentFontHeight() >> 1)),
						this.trackImage 
						.getWidth() - (2 + (this.radioImages[0].getWidth() >> 1))
						+ this.scrollX,
						this.trackImage.getHeight());
						
				GameCanvas.drawImageAt(g, this.trackImage, this.scrollX, 
						y - ((this.trackImage.getHeight() >> 1) 
						- (TextRenderer.currentFontHeight() >> 1)), 0);

			
			if(this.isLargeSet()){
				if(i == 0)
					GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(75), x, y, 0);
				else	
					 GameCanvas.font.drawLine(g, GameCanvas.textBundle.getLine(76), x, y, 0);
			
				
			}else if (GameCanvas.font.measureWidth(this.options[i]) >= (maxW )) {
					GameCanvas.font.drawLine(g, this.options[i], scrollOffsets[i][0] + x , y, 0);   
					 
				} 
				else {
					GameCanvas.font.drawLine(g, this.options[i], x, y, 0);
				}
			
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				
				// On level 3 each row's radio image comes from answerOrder. Otherwise the row
				// whose 1-based number equals highlightedOption uses radio image currentIndex, and
				// the rest use image 0.
				if(GameStateMachine.levelNo == 3)
				{
					GameCanvas.drawImageAt(g, this.radioImages[(this.answerOrder[i])], 2,
							y + (TextRenderer.currentFontHeight() >> 1)
							- (this.radioImages[this.answerOrder[i]].
							getHeight() >> 1), 0);
				}
				else if ((new StringBuffer()).append("").append(i + 1).append("").toString()
								.equals(this.highlightedOption)) {
							GameCanvas.drawImageAt(g, this.radioImages[this.currentIndex], 2,
									y + (TextRenderer.currentFontHeight() >> 1)
									- (this.radioImages[this.currentIndex].
									getHeight() >> 1), 0);
				} 
				else {
							GameCanvas.drawImageAt(g, this.radioImages[0], 2,
									y + (TextRenderer.currentFontHeight() >> 1)
									- (this.radioImages[0].getHeight() >> 1), 0);
						}
				
				GameCanvas.font.drawLine(g, (new StringBuffer()).append("").
						append(i + 1).append("").toString(), 
						2 + (this.radioImages[0].getWidth() >> 1), y, 1);
				y += this.radioImages[0].getHeight() + 2;
					
		}
		
						// Once the track has reached x 2, each option at least maxW wide moves one
						// pixel per paint. It turns right once its right end is within maxW - 5,
						// and turns left once its offset reaches 5. E.g. maxW 100 and text width
						// 130 turn at offset -35, since 130 - 35 = 95.
						try{
							if(scrollX >= 2){
								for (int i = 0; i < this.options.length; ++i) {
							if (GameCanvas.font.measureWidth(this.options[i]) >= maxW) {
								 
								
								if(scrollOffsets[i][1] == 0)
								{
									scrollOffsets[i][1] = -1;
								}

								scrollOffsets[i][0] += scrollOffsets[i][1];
								
								if (scrollOffsets[i][1] == -1
									&&
									GameCanvas.font.measureWidth(this.options[i]) + scrollOffsets[i][0] <= maxW - 5) 
									{
										scrollOffsets[i][1] = 1;
									} 
									else 
									{
									if (scrollOffsets[i][1] == 1 && scrollOffsets[i][0] >= 5)
									{
										scrollOffsets[i][1] = -1;	
									}
								}
							}
				         }
						}
					}catch(Exception ex)
					{
						// Rebuilds the table sized to the current options, with every offset and
						// direction back at 0.
						System.out.println("error de scrolls");
						scrollOffsets = new int[this.options.length][2];
					}
				}
   
}
