/*
 * Runs a timed question round: a track of answer options slides in, the player picks one by key,
 * correct answers grow a four-step streak gauge and wrong ones reset it. onIntroKey loads assets
 * one step per call, and onPlayKey drives the countdown, scoring and the end of the round.
 * onResultKey and paintBody share titleText and dialog to build the result screen. paintHeader
 * draws the gauge, floating score, timer, question and options. The state moves to 1 for play, 2
 * for results and 3 once the dialog is closed.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends QuestionScreen {
   /**
    * Static, so every GameScreen instance shares the countdown clock and the remaining seconds;
    * startPlay resets both.
    */
   private static long lastTickTime = 0;
   private static int secondsLeft = 0;
   private Image gaugeImage;
   private Image starImage;
   private Image fillImage;
   /**
    * True while an answer's feedback shows; the countdown does not tick then.
    */
   private boolean answered;
   private long answerTime;
   /**
    * Correct answers in a row, kept within 0 to 4; a streak of 4 when time runs out wins the
    * round.
    */
   private int streak;
   /**
    * Points from the current run: +250 per correct answer, so four in a row give 1000, while -1
    * marks a wrong answer or a forfeited total.
    */
   private int scoreDelta;
   private int totalScore;
   /**
    * Pixels the score label has floated up; it counts while scoreDelta is 1000 or -1, and past 15
    * the score is settled.
    */
   private int bonusOffset;
   private boolean finished;
   private boolean won;
   private ScrollingTextBox dialog;
   private String titleText;
   private String messageText;
   private String footerText;

   public GameScreen(int difficulty) {
      super(difficulty);
   }

   public final boolean isLargeSet() {
      return false;
   }
   
   protected final void onIntroKey(int keys) {
      // Each call does one step and returns: load the images, then create the text box, then
      // commit until a question exists, and only then does a key in mask 0xc010 start play.
      if(radioImages == null || trackImage == null || gaugeImage == null) {
         try {
            this.gaugeImage = Image.createImage(GameAssets.finalBarPath);
            this.starImage = Image.createImage(GameAssets.finalBarGoodCirclePath);
            this.fillImage = Image.createImage(GameAssets.finalFillGoodPath);
            this.trackImage = Image.createImage(GameAssets.box3Path);
            // Choice Images
            this.radioImages = new Image[3];
            this.radioImages[0] = Image.createImage(GameAssets.circleNeutralPath);
            this.radioImages[1] = Image.createImage(GameAssets.circleRightPath);
            this.radioImages[2] = Image.createImage(GameAssets.circleWrongPath);
            return;
         } catch (IOException ex) {
            ex.printStackTrace();
            return;
         }
      } else {
         if(this.textBox == null) {
            this.textBox = new ScrollingTextBox(GameCanvas.font, 10, 70, 220, 80, 1, false, true);
            this.textBox.clear();
         } else if(this.questionText == null) {
            this.commit();
         } else if((keys & 0xc010) > 0) {
            this.setState(1);
         }
      }
   }

   protected final void startPlay() {
      this.finished = false;
      this.streak = 0;
      this.scoreDelta = 0;
      this.totalScore = 0;
      this.bonusOffset = 0;
      this.highlightedOption = null;
      this.answered = false;
      this.currentIndex = 0;
      this.secondsLeft = 30;
      this.lastTickTime = System.currentTimeMillis();
      // The track starts fully off the left edge, so advanceScroll plays its sound and slides it
      // in.
      this.scrollX = -this.trackImage.getWidth();
      this.won = false;
      this.titleText = null;
      this.messageText = null;
      this.footerText = null;
   }

   protected final void onPlayKey(int keys) {
      // Once the label has floated 16 pixels, a full 1000 is banked into totalScore, or a -1 wipes
      // totalScore, and both counters go back to 0.
      if(this.bonusOffset > 15) {
         if(this.scoreDelta == 1000) {
            this.totalScore += this.scoreDelta;
         } else if(this.scoreDelta == -1) {//Answer was Wrong
            this.totalScore = 0;
         }
         this.bonusOffset = 0;
         this.scoreDelta = 0;
      } else if(this.scoreDelta == 1000 || this.scoreDelta == -1) {
         ++this.bonusOffset;
      }
      // The timer is frozen while an answer's feedback shows.
      if(this.answered) {
         this.finished = false;
      } else {
         // count down one second per elapsed second
         if(System.currentTimeMillis() - lastTickTime > 1000L) {
            lastTickTime = System.currentTimeMillis();
            --secondsLeft;
         }
         if(secondsLeft < 0) {
            secondsLeft = 0;
         }
         this.finished = secondsLeft <= 0;
      }
      if(!finished) {
    	  if(textBox.isEmpty()) {
    		  textBox.append(questionText, false);
    	  }
         if(this.answered) {
            // Until the next question has been fetched into pendingQuestion, this call only loads
            // it.
            if(this.pendingQuestion == null) {
               this.loadNextQuestion();
               return;
            }
            // Feedback stays for at least 1.5 s, and until any floating label has settled, before
            // commit runs, the text box is refilled and the track slides in again.
            if (System.currentTimeMillis() - answerTime > 1500L && (bonusOffset == 0 || bonusOffset > 15)) { 
               this.answerTime = System.currentTimeMillis();
               this.commit();
           	   textBox.clear();
           	   textBox.append(questionText, false);
               this.currentIndex = 0;
               this.answered = false;
               this.scrollX = -this.trackImage.getWidth();
            }
            return;
         }
         // Returns true only once the track has fully slid in; keys 4096 and 8192 scroll the
         // question text instead of answering.
         boolean scrollComplete = this.advanceScroll(2);
         if((keys & 4096) > 0) {
            textBox.scroll(1);
         } else if((keys & 8192) > 0) {
        	textBox.scroll(0);
         } else {
        	GameCanvas.updateKeyState(keys);
         }
         int kIndex;
         // Only keys mapping to a shown option count, and only after the track has slid in.
         if((kIndex = GameCanvas.keyFlagToIndex(keys)) <= 0 || kIndex > this.options.length || !scrollComplete) {
            return;
         }
         // The choice is kept as its 1-based digit string, so the second option gives "2", for
         // isCorrect.
         this.highlightedOption = new StringBuffer().append("").append(kIndex).toString();
         if(this.isCorrect(this.highlightedOption)) {
            // Index 1 and 2 match the right and wrong entries loaded into radioImages.
            this.currentIndex = 1;
            GameStateMachine.getCurrentEntry().recordResult(true);
            this.scoreDelta += 250;
            // A correct answer at a streak of 4 goes to 5 and wraps to 1, starting a new gauge.
            if(this.streak <= 4) {
               ++this.streak;
               if(this.streak > 4) {
                  this.streak = 1;
               }
            }
            GameCanvas.soundManager.play((byte)2, false);
         } else {
            this.currentIndex = 2;
            GameStateMachine.getCurrentEntry().recordResult(false);
            this.streak = 0;
            this.scoreDelta = -1;
            this.bonusOffset = 0;
            GameCanvas.soundManager.play((byte)3, false);
         }
         this.answered = true;
         this.answerTime = System.currentTimeMillis();
      } else {
         // At time-out with a banked total but an incomplete streak, scoreDelta -1 makes the
         // settling step above zero totalScore; reporting waits until that is done.
         if(this.totalScore > 0 && this.streak != 4) {
            this.scoreDelta = -1;
         }
         // The track first slides out by 10 px per call.
         if(this.scrollX + this.trackImage.getWidth() > 2) {
            this.scrollX -= 10;
         } else if(this.scoreDelta != -1) {
            GameStateMachine.getCurrentEntry().addScore(this.totalScore);
            // Only a full streak of 4 at time-out counts as a win.
            if(this.streak == 4) {
               this.won = true;
            } else {
               this.won = false;
            }
            this.setState(2);
         }
      }
   }

   protected final void onResultKey(int keys) {
      // The first call sets up texts, animation, result and sound; later calls, also once paintBody
      // has built the dialog and cleared the texts, animate and handle the dialog's keys.
      if(this.titleText == null && this.dialog == null) {
         if(this.won) {
            this.titleText = GameCanvas.textBundle.getDescriptionLine(22);
            this.messageText = GameCanvas.textBundle.getDescriptionLine(GameCanvas.randomRange(23, 25));
            this.footerText = GameCanvas.textBundle.getDescriptionLine(28);
            this.prizeAnimation = new Animation(GameAssets.trophySpritePath, GameAssets.spriteCueTable, GameAssets.spriteTable, GameAssets.presenterStripTable, false);
            this.prizeAnimation.setSequence(0);
            // Status 2 records a win and 1 a loss for the current entry.
            GameStateMachine.getCurrentEntry().setStatus(2);
            GameCanvas.soundManager.play((byte)5, false);
         } else {
            this.titleText = GameCanvas.textBundle.getDescriptionLine(21);
            this.prizeAnimation = new Animation(GameAssets.medalSpritePath, GameAssets.badgeCueTable, GameAssets.badgeTable, GameAssets.iconTable, false);
            this.prizeAnimation.setSequence(0);
            GameStateMachine.getCurrentEntry().setStatus(1);
            GameCanvas.soundManager.play((byte)6, false);
         }
      } else {
         this.prizeAnimation.advance();
         if(this.dialog == null) {
            return;
         }
         if((keys & 4096) > 0) {
            this.dialog.scroll(1);
         } else if((keys & 8192) > 0) {
            this.dialog.scroll(0);
         } else {
            GameCanvas.updateKeyState(keys);
         }
         // A key in mask 0xc010 closes the dialog, releases it through onExit and moves to state
         // 3.
         if((keys & 0xc010) > 0) {
            this.onExit();
            GameStateMachine.interactive = false;
            this.setState(3);
         }
      }
   }

   protected final void paintHeader(Graphics g) {
	   TextRenderer.loadFont(0);
	   //BG
	   GameCanvas.drawImageAt(g, GameCanvas.frameBackground, 0, 0, 0);
	   /*CHALLENGE BAR START*/
       int barX = GameCanvas.screenWidth - 10 - this.gaugeImage.getWidth();
       int barWidth = this.gaugeImage.getWidth();
       int barHeight = this.gaugeImage.getHeight();
       GameCanvas.drawImageAt(g, this.gaugeImage, barX, 5, 0);
       // The clip shows streak quarters of the fill image: a streak of 2 on a 120 px gauge shows
       // 60 px.
       g.setClip(barX, 5, this.streak * barWidth / 4, barHeight);
       GameCanvas.drawImageAt(g, this.fillImage, barX, 5, 0);
       if(this.streak == 4) {
          // The star sits flush with the gauge's right end once the streak is full.
          GameCanvas.drawImageAt(g, this.starImage, barX + (barWidth - this.starImage.getWidth()), 5, 0);
       }

       // The clip is restored to the full screen so later drawing is not cut.
       g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
       if(this.scoreDelta == 1000) {
          TextRenderer.loadFont(0);
       } else {
          TextRenderer.loadFont(1);
       }
       String label;
       if(this.scoreDelta > 0) {
          label = new StringBuffer().append("+").append(this.scoreDelta).toString();
          // Centred on the gauge and raised by bonusOffset pixels, so the label floats up as the
          // bonus settles.
          GameCanvas.font.drawLine(g, label, barX + (barWidth >> 1) - (barWidth >> 4), 5 + ((barHeight >> 1) - (TextRenderer.currentFontHeight() >> 1)) - this.bonusOffset, 1);
       }

       GameStateMachine.getCurrentEntry().drawAvatar(g, 10, 5, 0);
       TextRenderer.loadFont(0);
       // The timer is centred just below the avatar image.
       int timerY = 5 + GameStateMachine.getCurrentEntry().getAvatarImage().getHeight();
       int timerX = 10 + (GameStateMachine.getCurrentEntry().getAvatarImage().getWidth() >> 1);
       drawPageNumber(g, secondsLeft, timerX, timerY + 2, this.answered, 5);
       int scoreY = barHeight + 5;
       label = null;
       if(this.streak == 4) {
          TextRenderer.loadFont(0);
          label = new StringBuffer().append(GameCanvas.textBundle.getLine(64)).append(": ").append(this.totalScore).toString();
       } else if(this.totalScore > 0 && this.scoreDelta == -1) {
          TextRenderer.loadFont(1);
          label = GameCanvas.textBundle.getLine(102);
       } else if(this.totalScore > 0 && this.scoreDelta > 0) {
          TextRenderer.loadFont(1);
          label = new StringBuffer().append(GameCanvas.textBundle.getLine(64)).append(": ").append(1000).toString();
       } else if(this.totalScore == 0) {
          TextRenderer.loadFont(1);
          label = new StringBuffer().append(GameCanvas.textBundle.getLine(64)).append(": ").append(this.totalScore).toString();
       }

       GameCanvas.font.drawLine(g, label, GameCanvas.screenWidth >> 1, scoreY, 1);
       g.setColor(0);
      /*CHALLENGE BAR END*/
       if(this.textBox == null || this.questionText == null || this.options == null) {
          return;
       }
	   g.fillRoundRect(textBox.getX(), textBox.getY(), textBox.getWidth(), 220, 15, 15);
       textBox.paint(g);

       TextRenderer.loadFont(1);
       this.paintOptions(g, 2, 165);
       if(!this.isPopupVisible()) {
          GameCanvas.drawBottomLabels(g, null, GameCanvas.textBundle.getLine(15));
       }

   }

   protected final void paintBody(Graphics g) {
      // Nothing is drawn until onResultKey has filled titleText; the dialog keeps the texts after.
      if(this.titleText == null && this.dialog == null) {
         return;
      }

      TextRenderer.loadFont(0);
      int boxWidth = GameCanvas.screenWidth - 20;
      int boxHeight = GameCanvas.screenHeight - 40;
      g.setColor(0);
      g.fillRoundRect(10, 10, boxWidth, boxHeight, 15, 15);
      int y = 10 + TextRenderer.currentFontHeight();
      String text = this.won?GameCanvas.textBundle.getLine(103):GameCanvas.textBundle.getLine(105);
      GameCanvas.font.drawLine(g, text, GameCanvas.screenWidth >> 1, y, 1);
      y += TextRenderer.currentFontHeight() << 1;
      TextRenderer.loadFont(1);
      text = this.won?new StringBuffer().append(GameCanvas.textBundle.getLine(104)).append("\\n ^").append(this.totalScore).append("^ ").append(GameCanvas.textBundle.getLine(64)).toString():GameCanvas.textBundle.getLine(106);
      GameCanvas.font.drawLine(g, text, GameCanvas.screenWidth >> 1, y, 2);
      this.prizeAnimation.paint(g, (GameCanvas.screenWidth >> 1) + (GameCanvas.screenWidth >> 3), y);
      y += this.prizeAnimation.getFrameHeight();
      // The first frame that reaches this point builds the dialog below the animation and clears
      // the texts, so only later frames paint the dialog.
      if(this.dialog == null) {
         this.dialog = new ScrollingTextBox(GameCanvas.font, 10, y, boxWidth, boxHeight - y, 1, false, true);
         if(this.won) {
            this.dialog.append(this.titleText, true);
            this.dialog.appendMarked(this.messageText);
            this.dialog.append(this.footerText, true);
         } else {
            this.dialog.append(this.titleText, true);
         }

         this.titleText = null;
         this.messageText = null;
         this.footerText = null;
      } else {
         this.dialog.paint(g);
         GameCanvas.drawBottomLabels(g, GameCanvas.textBundle.getLine(20), null);
      }

   }

   public final void onExit() {
      if(this.dialog != null) {
         this.dialog.release();
         this.dialog = null;
      }
   }

   protected final boolean advanceScroll(int speed) {
      // The sound plays once, when the track sits at its off-screen start.
      if(this.scrollX == -this.trackImage.getWidth()) {
         GameCanvas.soundManager.play((byte)4, false);
      }
      // Moves 10 px per call until reaching 2 plus half the radio image width, then snaps to that
      // stop: with 20 px images the stop is 12, so 10 becomes 20, which snaps back to 12 and
      // returns true.
      if(this.scrollX < 2 + (this.radioImages[0].getWidth() >> 1)) {
    	  this.scrollX += 10;
    	  return false;
      } else {
    	  int rIWidth = 2 + (this.radioImages[0].getWidth() >> 1);
          this.scrollX = rIWidth;
          return true;
      }
   }

   public final void onEnter() {
      // Drops images and question data so the next onIntroKey loads them again.
      this.radioImages = null;
      this.trackImage = null;
      this.gaugeImage = null;
      this.starImage = null;
      this.fillImage = null;
      this.correctAnswer = null;
      this.questionText = null;
      this.pendingQuestion = null;
      this.options = null;
      this.pendingOptions = null;
      if(this.textBox != null) {
         this.textBox.clear();
         this.textBox.release();
         this.textBox = null;
      }
      // With answered set, no jokers are offered and the countdown does not run.
      this.answered = true;
      if(GameStateMachine.getCurrentEntry() != null) {
         GameStateMachine.getCurrentEntry().unloadAvatar();
      }

      TextRenderer.unloadFont(1);
   }

   protected final boolean[] availableJokers() {
      // Flags for fifty-fifty and change-question, offered only during play before the current
      // question is answered.
      boolean[] helps = new boolean[2];
      if(this.state == 1 && !this.answered) {
         helps[0] = GameStateMachine.getCurrentEntry().hasFiftyFifty();
         helps[1] = GameStateMachine.getCurrentEntry().hasChangeQuestion();
      } else {
         helps[0] = false;
         helps[1] = false;
      }

      return helps;
   }

   protected final void onChoice(int choice) {
      if(choice == 0) {
         GameStateMachine.getCurrentEntry().setFiftyFifty(false);
         this.shuffleOptions();
      } else if(choice == 1) {
         GameStateMachine.getCurrentEntry().setChangeQuestion(false);
         // Marking the question answered makes onPlayKey load or commit the pending question
         // without recording a result.
         this.answered = true;
      }

   }
}
