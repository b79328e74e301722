/*
 * Checks the jokers and the pause popup through key presses on SEQMS_MIDlet. The methods run in
 * name order: b_ starts a new game at once, so it relies on a_ ending at the main menu. Each test
 * grants jokers by setting them on the player before jumping to a level, then plays that level
 * through Keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JokerTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void a_jokersAndPausePopup() throws Throwable {
        Phone.play(JokerTest.class, "pauseAndJokers");
    }

    @Test
    public void b_fiftyFiftyInPassItOn() throws Throwable {
        Phone.play(JokerTest.class, "passItOnFiftyFifty");
    }

    /**
     * The options are in place once scrollX reaches 12 and the question is not yet answered.
     */
    static void waitForOptions() {
        Keys.waitFor("options in place", 10000, new Keys.Shown() {
            public boolean now() {
                return Keys.stage().scrollX == 12
                        && !((Boolean) Keys.get(GameScreen.class, Keys.stage(), "answered")).booleanValue();
            }
        });
    }

    /**
     * Job 19: right soft pauses (left soft resumes, right soft leaves); with jokers held the left
     * soft key offers them: 50:50 leaves two options, change question loads another.
     */
    public static void pauseAndJokers() {
        Keys.toMainMenu(false);
        Keys.newGame(1);
        Player2 player = GameStateMachine.getEntry(0);
        // Jokers are given directly, so the test need not earn them in play.
        player.setFiftyFifty(true);
        player.setChangeQuestion(true);
        Keys.jumpToLevel(6);
        Keys.playLevel(1);
        QuestionScreen screen = Keys.stage();
        waitForOptions();

        // Right soft opens the pause popup and left soft closes it again.
        Keys.press(Keys.RIGHT_SOFT);
        assertTrue(screen.isPopupVisible());
        Keys.press(Keys.LEFT_SOFT);
        assertFalse(screen.isPopupVisible());

        // With jokers held, left soft opens the joker popup with choice 0, 50:50.
        Keys.press(Keys.LEFT_SOFT);
        assertTrue(screen.isPopupVisible());
        assertEquals(0, Keys.get(QuestionScreen.class, screen, "popupChoice"));
        // correctAnswer is a 1-based option number. The right option's text is kept because 50:50
        // may move it to another index.
        String right = screen.options[Integer.parseInt(screen.correctAnswer) - 1];
        Keys.press(Keys.SELECT);
        assertFalse(screen.isPopupVisible());
        assertFalse(player.hasFiftyFifty());
        assertEquals(2, screen.options.length);
        assertEquals(right, screen.options[Integer.parseInt(screen.correctAnswer) - 1]);
        // With two options left, key 3 names no option, so nothing is answered.
        Keys.press(Keys.digit(3));
        assertFalse(((Boolean) Keys.get(GameScreen.class, screen, "answered")).booleanValue());

        String question = screen.questionText;
        // Left soft now starts on choice 1, change question, the only joker left.
        Keys.press(Keys.LEFT_SOFT);
        assertEquals(1, Keys.get(QuestionScreen.class, screen, "popupChoice"));
        Keys.press(Keys.SELECT);
        assertFalse(player.hasChangeQuestion());
        waitForOptions();
        assertFalse(question.equals(screen.questionText));
        assertEquals(4, screen.options.length);
        // With no jokers left, left soft opens no popup.
        Keys.press(Keys.LEFT_SOFT);
        assertFalse(screen.isPopupVisible());

        Keys.press(Keys.RIGHT_SOFT);
        assertTrue(screen.isPopupVisible());
        // A second right soft on the pause popup leaves the game; the game object is then dropped.
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForMenu(1);
        assertEquals(null, GameCanvas.game);
    }

    /** Job 19 in round 3: after 50:50 the keys of the options it took away do nothing. */
    public static void passItOnFiftyFifty() {
        Keys.newGame(2);
        GameStateMachine.getEntry(0).setFiftyFifty(true);
        Keys.jumpToLevel(3);
        Keys.playLevel(0);
        Round3Test.waitForTurn(0);
        Keys.press(Keys.LEFT_SOFT);
        // Presses down at most twice, stopping once the focus is on slot 0.
        for (int i = 0; i < 2 && GameStateMachine.order[Round3Test.focus()] != 0; i++) {
            Keys.press(Keys.DOWN);
        }
        Keys.press(Keys.SELECT);
        assertEquals(2, Round3Test.turn());
        Keys.press(Keys.LEFT_SOFT);
        Keys.press(Keys.SELECT);
        assertEquals(2, Keys.stage().options.length);
        Keys.sleep(2600);
        // Keys 3 and 4 belong to the options 50:50 took away, so neither answers.
        Keys.press(Keys.digit(3));
        Keys.press(Keys.digit(4));
        assertFalse(((Boolean) Keys.get(GameScreen2.class, Keys.stage(), "answered")).booleanValue());
        Keys.answer(true);
        Round3Test.waitForTurn(3);
        // Player 0 ends the turn with 50 points from the one right answer.
        assertEquals(50, GameStateMachine.getEntry(0).getScore());
    }
}
