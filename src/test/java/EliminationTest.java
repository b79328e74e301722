/*
 * Starts the phone with SEQMS_MIDlet and drives one four-player round 1 with key presses alone.
 * turn plays each player's timed turn, then the test checks the standings order and sub-states,
 * the eliminated slot, the renumbered players left and the ranking entry. Fields the game keeps
 * private are read and set by reflection through Keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class EliminationTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void lowestAfterRoundOneIsOut() throws Throwable {
        Phone.play(EliminationTest.class, "standingsAndElimination");
    }

    /** One player's 30 s turn of round 1 with these answers, the clock then run out. */
    static void turn(boolean[] answers) {
        // Each turn gets the stage afresh, since the next player's turn may bring a new screen.
        final RoundScreen round = (RoundScreen) Keys.stage();
        Keys.waitFor("turn intro", 10000, new Keys.Shown() {
            public boolean now() {
                return round.state == 0 && round.questionText != null;
            }
        });
        Keys.press(Keys.SELECT);
        // A delta of 1 accepts 29 to 31, since the clock may tick before it is read.
        assertEquals(30, ((Integer) Keys.get(RoundScreen.class, null, "timeLeft")).intValue(), 1);
        Keys.answerEach(answers);
        // A null owner sets the static field; zero seconds ends the turn at once instead of after
        // 30 s.
        Keys.set(RoundScreen.class, null, "timeLeft", Integer.valueOf(0));
        Keys.waitForScreen(2);
        Keys.press(Keys.SELECT);
    }

    /**
     * Job 20: after round 1 with four players the standings show scores and, with left or right,
     * success rates; the lowest score is out (a tie goes by the lower success rate) and is put
     * to the ranking, where 150 places tenth.
     */
    public static void standingsAndElimination() throws Exception {
        Keys.toMainMenu(false);
        Keys.newGame(4);
        Keys.press(Keys.LEFT_SOFT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_BEGIN);
        Keys.press(Keys.LEFT_SOFT);
        Keys.waitForMachine(GameStateMachine.STATE_CATEGORY_SELECT);
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_PLAY);
        // Slot 0 gets 3 of 3 right, slot 1 2 of 2, slot 2 2 of 3 and slot 3 3 of 3.
        turn(new boolean[] {true, true, true});
        turn(new boolean[] {true, true});
        turn(new boolean[] {true, true, false});
        turn(new boolean[] {true, true, true});
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_END);
        // Slots 0 and 3 tie on the most right answers; slots 1 and 2 tie below them, and slot 2
        // comes last on the lower success rate, 2 of 3 against 2 of 2.
        assertEquals("[0, 3, 1, 2]", java.util.Arrays.toString(GameStateMachine.order));
        GameStateMachine game = GameCanvas.game;
        Keys.press(Keys.RIGHT);
        assertEquals(1, Keys.get(GameStateMachine.class, game, "subState"));
        Keys.press(Keys.LEFT);
        assertEquals(0, Keys.get(GameStateMachine.class, game, "subState"));
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_CLEANUP);
        // Slot 2, last in the order, is the one out.
        assertEquals(2, Keys.get(GameStateMachine.class, game, "eliminatedIndex"));
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_BEGIN);
        assertEquals(3, GameStateMachine.getEntries().length);
        // The players left are renumbered 0 to 2, and none of them is the one named Pame.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, GameStateMachine.getEntries()[i].getSlot());
            assertEquals(false, "Pame".equals(GameStateMachine.getEntries()[i].getName()));
        }
        // Loads the ranking into rankingEntries, which is cleared again at the end.
        GameCanvas.syncRanking(false);
        Player2 ninth = GameCanvas.rankingEntries[8];
        Player2 tenth = GameCanvas.rankingEntries[9];
        assertEquals(150, ninth.getScore());
        assertEquals(150, tenth.getScore());
        assertTrue("Pame".equals(ninth.getName()) || "Pame".equals(tenth.getName()));
        GameCanvas.rankingEntries = null;
    }
}
