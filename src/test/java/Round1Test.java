/*
 * Plays three scenarios in name order on one phone, so each starts where the one before left the
 * game. chooseCategory starts a one-player game and opens the category picked on cell 1.
 * againstTheClock plays round 1 on that question screen through to round 2. playedCategoryRefused
 * then jumps to round 3 and expects cell 1 to be refused there, because round 1 already played it.
 * Each scenario runs through Phone.play, in the MIDlet's class loader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 12 and 13: the category screen and round 1, for one player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Round1Test {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void a_chooseCategory() throws Throwable {
        Phone.play(Round1Test.class, "chooseCategory");
    }

    @Test
    public void b_againstTheClock() throws Throwable {
        Phone.play(Round1Test.class, "againstTheClock");
    }

    @Test
    public void c_playedCategoryRefused() throws Throwable {
        Phone.play(Round1Test.class, "playedCategoryRefused");
    }

    static int cursor() {
        return ((Integer) Keys.get(GameStateMachine.class, GameCanvas.game, "cursor")).intValue();
    }

    /** Job 12: left and right move round the four cells; select loads that category's file. */
    public static void chooseCategory() {
        Keys.toMainMenu(false);
        Keys.newGame(1);
        Keys.press(Keys.LEFT_SOFT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_BEGIN);
        Keys.press(Keys.LEFT_SOFT);
        Keys.waitForMachine(GameStateMachine.STATE_CATEGORY_SELECT);
        Keys.press(Keys.LEFT);
        // The cursor starts on cell 0 here, so LEFT wraps round to 3; the two RIGHT presses below
        // go 3 to 0 to 1.
        assertEquals(3, cursor());
        Keys.press(Keys.RIGHT);
        Keys.press(Keys.RIGHT);
        assertEquals(1, cursor());
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_PLAY);
        // Cell 1 is the one chosen, and the category that playedCategoryRefused later expects to
        // be refused.
        assertEquals("/EN_G.txt", Keys.get(QuestionScreen.class, Keys.stage(), "dataName"));
        Keys.waitFor("question", 5000, new Keys.Shown() {
            public boolean now() {
                return Keys.stage().questionText != null;
            }
        });
        assertEquals(4, Keys.stage().options.length);
    }

    /** Job 13: 40 s for one player; a right answer scores 50 times the streak. */
    public static void againstTheClock() {
        final RoundScreen round = (RoundScreen) Keys.stage();
        assertEquals(0, round.state);
        Keys.press(Keys.SELECT);
        assertEquals(1, round.state);
        // The int values widen to doubles with a delta of 1, so 39 to 41 seconds pass while the
        // clock ticks.
        assertEquals(40, ((Integer) Keys.get(RoundScreen.class, null, "timeLeft")).intValue(), 1);
        boolean[] answers = {true, true, true, false, true};
        // The score is 50 times the streak: 50, 100, 150 for the first three, then the wrong
        // answer resets the streak and the last right one adds 50, which gives 350 with a longest
        // streak of 3.
        Keys.answerEach(answers);
        assertEquals(350, Keys.get(RoundScreen.class, round, "score"));
        assertEquals(3, Keys.get(RoundScreen.class, round, "maxStreak"));
        // Setting the static timer to zero ends the round at once instead of waiting out the 40
        // seconds.
        Keys.set(RoundScreen.class, null, "timeLeft", Integer.valueOf(0));
        Keys.waitForScreen(2);
        assertEquals(4, Keys.get(RoundScreen.class, round, "correctCount"));
        assertEquals(1, Keys.get(RoundScreen.class, round, "wrongCount"));
        Keys.press(Keys.SELECT);
        assertEquals(350, GameStateMachine.getEntry(0).getScore());
        // Four right answers out of five gives a win rate of 80.
        assertEquals(80, GameStateMachine.getEntry(0).getWinRate());
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_END);
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_BEGIN);
        assertEquals(2, GameStateMachine.levelNo);
    }

    /** Job 12: a category already played is refused; another one plays. */
    public static void playedCategoryRefused() {
        Keys.jumpToLevel(3);
        Keys.press(Keys.LEFT_SOFT);
        Keys.waitForMachine(GameStateMachine.STATE_CATEGORY_SELECT);
        // The cursor is expected on cell 0, so one RIGHT lands on cell 1, the category played in
        // round 1.
        Keys.press(Keys.RIGHT);
        Keys.press(Keys.SELECT);
        // The pause gives the game time to act on the select before the check that it stayed on
        // the category screen.
        Keys.sleep(300);
        assertEquals(GameStateMachine.STATE_CATEGORY_SELECT, GameCanvas.game.state);
        Keys.press(Keys.RIGHT);
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_PLAY);
        assertNotNull(Keys.stage());
        assertEquals("/EN_D.txt", Keys.get(QuestionScreen.class, Keys.stage(), "dataName"));
    }
}
