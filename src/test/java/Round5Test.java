import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Round5Test {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void a_betsMoveBetweenTwoPlayers() throws Throwable {
        Phone.play(Round5Test.class, "placeYourBets");
    }

    @Test
    public void b_singlePlayerUnderSixtyPercentEnds() throws Throwable {
        Phone.play(Round5Test.class, "singleUnderSixty");
    }

    static int bet() {
        return ((Integer) Keys.get(BettingScreen.class, Keys.stage(), "bet")).intValue();
    }

    static void waitForStep(final int step) {
        Keys.waitFor("bet step " + step, 10000, new Keys.Shown() {
            public boolean now() {
                // A step counts only when phase equals it and no answer is still resolving.
                return ((Integer) Keys.get(BettingScreen.class, Keys.stage(), "phase")).intValue() == step
                        && !((Boolean) Keys.get(BettingScreen.class, Keys.stage(), "resolving")).booleanValue();
            }
        });
    }

    /** Answers once the bet has been placed and the 2.5 s before an answer counts are over. */
    static void betAndAnswer(boolean right) {
        Keys.press(Keys.SELECT);
        waitForStep(2);
        // The 2600 ms sleep outlasts the lockout by 100 ms, so the answer is counted.
        Keys.sleep(2600);
        Keys.answer(right);
        waitForStep(3);
    }

    /**
     * Job 17: the bet moves by 10 from 10 up to 100 and never above the score; a right answer wins
     * it from the other player, a wrong one hands it over; turns alternate over ten rounds.
     */
    public static void placeYourBets() {
        Keys.toMainMenu(false);
        Keys.newGame(2);
        // Scores of 40 and 30 make entry 0 the leader, who bets first, and set the caps the bet
        // runs into.
        GameStateMachine.getEntry(0).addScore(40);
        GameStateMachine.getEntry(1).addScore(30);
        Keys.jumpToLevel(5);
        Keys.playLevel(0);
        Player2 leader = GameStateMachine.getEntry(0);
        Player2 other = GameStateMachine.getEntry(1);
        assertEquals(leader, GameStateMachine.getCurrentEntry());
        assertEquals(10, bet());
        Keys.press(Keys.LEFT);
        assertEquals(10, bet());
        Keys.press(Keys.RIGHT);
        assertEquals(20, bet());
        // From 20, the three presses go to 30 and 40 and then stay at 40, the leader's score.
        for (int i = 0; i < 3; i++) {
            Keys.press(Keys.RIGHT);
        }
        assertEquals(40, bet());
        betAndAnswer(true);
        // A right bet of 40 moves it over: leader 40 + 40 = 80, other 30 - 40 = -10.
        assertEquals(80, leader.getScore());
        assertEquals(-10, other.getScore());
        Keys.press(Keys.SELECT);
        waitForStep(0);
        assertEquals(other, GameStateMachine.getCurrentEntry());
        Keys.press(Keys.RIGHT);
        // The other player's score of -10 stops the bet at its minimum of 10 instead of 20.
        assertEquals(10, bet());
        betAndAnswer(false);
        // The wrong bet of 10 goes the other way: other -10 - 10 = -20, leader 80 + 10 = 90.
        assertEquals(-20, other.getScore());
        assertEquals(90, leader.getScore());
        // Setting round to 10 jumps to the last round, so the next select ends the betting.
        Keys.set(BettingScreen.class, Keys.stage(), "round", Integer.valueOf(10));
        Keys.press(Keys.SELECT);
        Keys.waitForScreen(2);
        Keys.sleep(300);
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_END);
    }

    /**
     * Job 17: one player under 60 % right ends the game here; the score goes to the ranking. Job
     * 19: after 50:50 the key of an option it took away is no answer.
     */
    public static void singleUnderSixty() throws Exception {
        // Two selects pass cleanup and reach the next level's beginning, where one entry is left.
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_CLEANUP);
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_BEGIN);
        assertEquals(1, GameStateMachine.getEntries().length);
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForMenu(1);
        Keys.newGame(1);
        GameStateMachine.getEntry(0).addScore(100);
        // Gives the player the 50:50 joker so it can be used once the bet is placed.
        GameStateMachine.getEntry(0).setFiftyFifty(true);
        Keys.jumpToLevel(5);
        Keys.playLevel(0);
        Keys.press(Keys.SELECT);
        waitForStep(2);
        // Left soft and then select use the joker while the question is open, which leaves two
        // options.
        Keys.press(Keys.LEFT_SOFT);
        Keys.press(Keys.SELECT);
        assertEquals(2, Keys.stage().options.length);
        Keys.sleep(1000);
        // Key 3 points at an option the joker took away, so nothing resolves; the wrong answer
        // after it costs the bet: 100 - 10 = 90.
        Keys.press(Keys.digit(3));
        assertFalse(((Boolean) Keys.get(BettingScreen.class, Keys.stage(), "resolving")).booleanValue());
        Keys.answer(false);
        waitForStep(3);
        assertEquals(90, GameStateMachine.getEntry(0).getScore());
        Keys.set(BettingScreen.class, Keys.stage(), "round", Integer.valueOf(10));
        Keys.press(Keys.SELECT);
        Keys.waitForScreen(2);
        Keys.sleep(300);
        assertEquals(false, GameStateMachine.interactive);
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_END);
        Keys.press(Keys.SELECT);
        Keys.waitForMenu(1);
        // Reloads the ranking, where the 90 is expected in tenth place; clearing rankingEntries
        // afterwards makes a later read load it again.
        GameCanvas.syncRanking(false);
        assertEquals("Lucia", GameCanvas.rankingEntries[9].getName());
        assertEquals(90, GameCanvas.rankingEntries[9].getScore());
        GameCanvas.rankingEntries = null;
    }
}
