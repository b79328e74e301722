/*
 * Plays the number-guessing bonus level of a one-player game through simulated keys and checks the
 * screen's fields, read by name through Keys.get. Phone.start launches the MIDlet once for the
 * class, and Phone.play runs the static scenario by name. The helpers all take the current stage
 * as a NumberGuessScreen, so they hold only while that screen is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class Round4Test {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void twoRoundsWonGiveChangeQuestionJoker() throws Throwable {
        Phone.play(Round4Test.class, "higherOrLower");
    }

    static NumberGuessScreen guess() {
        return (NumberGuessScreen) Keys.stage();
    }

    static void enter(String number) {
        for (int i = 0; i < number.length(); i++) {
            // Each character becomes its digit by subtracting '0', so "407" presses 4, 0 and 7;
            // only digit strings give valid keys.
            Keys.press(Keys.digit(number.charAt(i) - '0'));
        }
    }

    static int[] hints() {
        // Holds one hint code per submitted guess, by guess order; the scenario expects 3 after
        // guessing 0, 4 after 99999 and 1 after the right number.
        return (int[]) Keys.get(NumberGuessScreen.class, guess(), "guessResults");
    }

    static void waitForRound(final int round) {
        Keys.waitFor("round " + round, 10000, new Keys.Shown() {
            public boolean now() {
                // A round is ready only once its number is reached and pendingReset has cleared,
                // so no digits go into a screen that is still resetting.
                return ((Integer) Keys.get(NumberGuessScreen.class, guess(), "roundNumber")).intValue() == round
                        && !((Boolean) Keys.get(NumberGuessScreen.class, guess(), "pendingReset")).booleanValue();
            }
        });
    }

    /**
     * Job 16: digits make a number, select submits it and right soft clears it (five digits fit
     * again); a miss hints higher or lower, a right guess says so, select pressed again before
     * the next question comes wins nothing, three misses lose the round; two rounds won give the
     * current player the change-question joker.
     */
    public static void higherOrLower() {
        Keys.toMainMenu(false);
        Keys.newGame(1);
        Keys.jumpToLevel(4);
        Keys.playLevel(0);
        assertEquals("/EN_BONUS_MM.txt", Keys.get(QuestionScreen.class, guess(), "dataName"));
        Keys.waitForCountdown();
        int answer = Integer.parseInt(guess().correctAnswer);
        enter("0");
        Keys.press(Keys.SELECT);
        assertEquals(3, hints()[0]);
        enter("99999");
        Keys.press(Keys.SELECT);
        assertEquals(4, hints()[1]);
        enter("77777");
        // Right soft drops the unsubmitted 77777, so the third submitted guess is the answer and
        // guessCount reaches 3.
        Keys.press(Keys.RIGHT_SOFT);
        assertEquals(null, Keys.get(NumberGuessScreen.class, guess(), "enteredDigits"));
        enter(String.valueOf(answer));
        // Select is pressed but held, so the check below sees the guess resolved while the key is
        // still down.
        SEQMS_MIDlet.SEQMS_Canvas.keyPressed(Keys.SELECT);
        Keys.waitFor("text 82 for the right guess", 900, new Keys.Shown() {
            public boolean now() {
                return ((Integer) Keys.get(NumberGuessScreen.class, guess(), "guessCount")).intValue() == 3
                        && hints()[2] == 1;
            }
        });
        SEQMS_MIDlet.SEQMS_Canvas.keyReleased(Keys.SELECT);
        waitForRound(2);
        enter(guess().correctAnswer);
        SEQMS_MIDlet.SEQMS_Canvas.keyPressed(Keys.SELECT);
        Keys.waitFor("round 2 over", 2000, new Keys.Shown() {
            public boolean now() {
                return ((Boolean) Keys.get(NumberGuessScreen.class, guess(), "pendingReset")).booleanValue();
            }
        });
        SEQMS_MIDlet.SEQMS_Canvas.keyReleased(Keys.SELECT);
        // With round 2 over and select released, this press comes before round 3 starts;
        // roundResults[2] still being 0 shows it won nothing.
        Keys.press(Keys.SELECT);
        waitForRound(3);
        assertEquals(0, ((int[]) Keys.get(NumberGuessScreen.class, guess(), "roundResults"))[2]);
        // Rounds 3 and 4 are lost with three guesses of 0 each, so the results read 1 for the
        // rounds won and 2 for those lost.
        for (int round = 3; round <= 4; round++) {
            for (int miss = 0; miss < 3; miss++) {
                enter("0");
                Keys.press(Keys.SELECT);
            }
            if (round == 3) {
                waitForRound(4);
            }
        }
        int[] rounds = (int[]) Keys.get(NumberGuessScreen.class, guess(), "roundResults");
        assertEquals("[1, 1, 2, 2]", java.util.Arrays.toString(rounds));
        Keys.waitForScreen(2);
        assertFalse(GameStateMachine.getCurrentEntry().hasChangeQuestion());
        Keys.press(Keys.SELECT);
        assertTrue(GameStateMachine.getCurrentEntry().hasChangeQuestion());
    }
}
