/*
 * Starts a two-player game, jumps to round 2 and plays the five true-or-false statements, each
 * with a countdown of about 10 seconds. After each answer it waits until the screen moves to the
 * next statement and stops waiting. The 50:50 joker reaches the players only when select leaves
 * the results screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class Round2Test {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void threeRightGiveEveryPlayerTheJoker() throws Throwable {
        Phone.play(Round2Test.class, "trueOrFalse");
    }

    /** Job 14: five statements, 1 true 2 false; three right mark every player with the 50:50 joker. */
    public static void trueOrFalse() {
        Keys.toMainMenu(false);
        Keys.newGame(2);
        Keys.jumpToLevel(2);
        assertTrue(Keys.stage() instanceof QuizScreen);
        Keys.playLevel(0);
        assertEquals("/EN_BONUS_VF.txt", Keys.get(QuestionScreen.class, Keys.stage(), "dataName"));
        final QuizScreen quiz = (QuizScreen) Keys.stage();
        Keys.waitForCountdown();
        boolean[] answers = {true, false, true, false, true};
        for (int i = 0; i < answers.length; i++) {
            // The int values widen to doubles with a delta of 1, allowing one tick of the
            // countdown.
            assertEquals(10, ((Integer) Keys.get(QuizScreen.class, null, "countdown")).intValue(), 1);
            Keys.answer(answers[i]);
            // After the fifth answer there is no next statement to wait for.
            if (i == answers.length - 1) {
                break;
            }
            // The round counter counts from 1, so after answering statement i + 1 the wait is for
            // i + 2.
            final int next = i + 2;
            Keys.waitFor("statement " + next, 5000, new Keys.Shown() {
                public boolean now() {
                    return ((Integer) Keys.get(QuizScreen.class, quiz, "round")).intValue() == next
                            && !((Boolean) Keys.get(QuizScreen.class, quiz, "waiting")).booleanValue();
                }
            });
        }
        int[] results = (int[]) Keys.get(QuizScreen.class, quiz, "results");
        // Each result is 1 where true was answered and 2 where false was, matching the answers
        // given above.
        assertEquals("[1, 2, 1, 2, 1]", java.util.Arrays.toString(results));
        Keys.waitForScreen(2);
        // The joker is not given yet while the results screen shows; the select below hands it
        // out.
        assertTrue(!GameStateMachine.getEntry(0).hasFiftyFifty() && !GameStateMachine.getEntry(1).hasFiftyFifty());
        Keys.press(Keys.SELECT);
        assertTrue(GameStateMachine.getEntry(0).hasFiftyFifty() && GameStateMachine.getEntry(1).hasFiftyFifty());
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_BEGIN);
        assertEquals(3, GameStateMachine.levelNo);
    }
}
