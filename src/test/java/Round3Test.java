import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class Round3Test {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void passedQuestionsMoveFiftyPoints() throws Throwable {
        Phone.play(Round3Test.class, "passItOn");
    }

    static int turn() {
        return ((Integer) Keys.get(GameScreen2.class, Keys.stage(), "state3")).intValue();
    }

    static int focus() {
        return ((Integer) Keys.get(GameScreen2.class, Keys.stage(), "focusIndex")).intValue();
    }

    static void waitForTurn(final int state) {
        Keys.waitFor("turn state " + state, 15000, new Keys.Shown() {
            public boolean now() {
                return turn() == state;
            }
        });
    }

    /** Passes the question from the player whose turn it is to the other one, who answers. */
    static void passAndAnswer(int to, boolean right) {
        waitForTurn(0);
        Keys.press(Keys.LEFT_SOFT);
        assertEquals(1, turn());
        for (int i = 0; i < 2 && GameStateMachine.order[focus()] != to; i++) {
            Keys.press(Keys.DOWN);
        }
        assertEquals(to, GameStateMachine.order[focus()]);
        Keys.press(Keys.SELECT);
        assertEquals(2, turn());
        Keys.answer(right);
        waitForTurn(3);
    }

    /**
     * Job 15: a right answer on a passed question takes 50 points from the passer; a wrong one
     * gives the passer 50 and costs the answerer 50. Ten questions, then the results.
     */
    public static void passItOn() {
        Keys.toMainMenu(false);
        Keys.newGame(2);
        Keys.jumpToLevel(3);
        Keys.playLevel(0);
        Player2 first = GameStateMachine.getEntry(0);
        Player2 second = GameStateMachine.getEntry(1);
        assertEquals(0, Keys.get(GameScreen2.class, Keys.stage(), "homeIndex"));
        passAndAnswer(1, true);
        assertEquals(-50, first.getScore());
        assertEquals(50, second.getScore());
        Keys.press(Keys.SELECT);
        waitForTurn(0);
        assertEquals(1, Keys.get(GameScreen2.class, Keys.stage(), "homeIndex"));
        passAndAnswer(0, false);
        assertEquals(-100, first.getScore());
        assertEquals(100, second.getScore());
        Keys.set(GameScreen2.class, Keys.stage(), "roundCount", Integer.valueOf(10));
        Keys.press(Keys.SELECT);
        Keys.waitForScreen(2);
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_END);
    }
}
