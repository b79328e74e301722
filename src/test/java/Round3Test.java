import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Round3Test {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void a_wrongAnswersPassOnToEachPlayer() throws Throwable {
        Phone.play(Round3Test.class, "passOnAgain");
    }

    @Test
    public void b_passedQuestionsMoveFiftyPoints() throws Throwable {
        Phone.play(Round3Test.class, "passItOn");
    }

    static int turn() {
        return ((Integer) Keys.get(GameScreen2.class, Keys.stage(), "turnState")).intValue();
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

    /**
     * Passes the question from the player whose turn it is to the other one, who answers; waits
     * until a confirm is taken.
     */
    static void passAndAnswer(int to, boolean right) {
        waitForTurn(0);
        Keys.press(Keys.LEFT_SOFT);
        assertEquals(1, turn());
        checkPickList();
        for (int i = 0; i < 2 && GameStateMachine.order[focus()] != to; i++) {
            Keys.press(Keys.DOWN);
        }
        assertEquals(to, GameStateMachine.order[focus()]);
        Keys.press(Keys.SELECT);
        assertEquals(2, turn());
        Keys.answer(right);
        waitForTurn(3);
        Keys.waitFor("next question or a pass", 5000, new Keys.Shown() {
            public boolean now() {
                return !((Boolean) Keys.get(GameScreen2.class, Keys.stage(), "answered")).booleanValue();
            }
        });
    }

    /**
     * The focused row of the pick list has a background of its own, and text 81 on the player's
     * own row ends before a score as wide as -1000 (the row is 200 wide, text from 40, score to
     * 195; slot 0 is the bold medium system font with a pixel after each letter).
     */
    static void checkPickList() {
        int[] colours = new int[2];
        Keys.stage().trackImage.getRGB(colours, 0, 1, 0, 0, 1, 1);
        Keys.stage().headerImage.getRGB(colours, 1, 1, 0, 0, 1, 1);
        assertFalse(colours[0] == colours[1]);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        String own = GameCanvas.textBundle.getLine(81);
        int width = font.stringWidth(own) + own.length() + font.stringWidth(" -1000") + 6;
        assertTrue(own + " and score " + width + " px", 40 + width <= 195);
    }

    static void waitForTarget(final int slot) {
        Keys.waitFor("question passed to " + slot, 5000, new Keys.Shown() {
            public boolean now() {
                return ((Integer) Keys.get(GameScreen2.class, Keys.stage(), "pendingTarget")).intValue() == slot;
            }
        });
    }

    /**
     * With three players a question answered wrongly goes on to one who has not answered it, and
     * when that one answers wrongly too, on to the last; then right soft leaves to the menu.
     */
    public static void passOnAgain() {
        Keys.toMainMenu(false);
        Keys.newGame(3);
        Keys.jumpToLevel(3);
        Keys.playLevel(0);
        waitForTurn(0);
        Keys.press(Keys.LEFT_SOFT);
        assertEquals(0, GameStateMachine.order[focus()]);
        Keys.press(Keys.SELECT);
        Keys.sleep(2600);
        Keys.answer(false);
        waitForTarget(1);
        Keys.press(Keys.SELECT);
        assertEquals(2, turn());
        Keys.sleep(2600);
        Keys.answer(false);
        waitForTarget(2);
        Keys.press(Keys.SELECT);
        assertEquals(2, GameStateMachine.getCurrentIndex());
        Keys.press(Keys.RIGHT_SOFT);
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForMenu(1);
    }

    /**
     * Job 15: a right answer on a passed question takes 50 points from the passer; a wrong one
     * gives the passer 50 and costs the answerer 50. Ten questions, then the results.
     */
    public static void passItOn() {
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
        assertEquals(1, Keys.get(GameScreen2.class, Keys.stage(), "topIncoming"));
        assertEquals(0, Keys.get(GameScreen2.class, Keys.stage(), "topOutgoing"));
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_END);
    }
}
