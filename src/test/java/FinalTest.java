import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 18 and 21: the final, then the end of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FinalTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void a_fullBarBanksAndWinsTrophy() throws Throwable {
        Phone.play(FinalTest.class, "theFinal");
    }

    @Test
    public void b_gameEndEntersTopTen() throws Throwable {
        Phone.play(FinalTest.class, "gameEnd");
    }

    static int field(String name) {
        return ((Integer) Keys.get(GameScreen.class, Keys.stage(), name)).intValue();
    }

    static void answerAndWait(boolean right) {
        Keys.answer(right);
        Keys.waitFor("next question", 10000, new Keys.Shown() {
            public boolean now() {
                return !((Boolean) Keys.get(GameScreen.class, Keys.stage(), "answered")).booleanValue();
            }
        });
    }

    /**
     * The end texts are drawn in slot 1 (the plain medium system font), ending at the centre
     * inside the box from x 10: each of their lines must fit.
     */
    static void assertEndTextsFit() {
        String[] texts = {GameCanvas.textBundle.getLine(104) + "\\n ^1000^ " + GameCanvas.textBundle.getLine(64),
                GameCanvas.textBundle.getLine(106)};
        for (int i = 0; i < texts.length; i++) {
            String[] lines = texts[i].split("\\\\n");
            for (int j = 0; j < lines.length; j++) {
                int width = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).stringWidth(lines[j].replace("^", ""));
                assertTrue(lines[j] + " " + width + " px", width <= (GameCanvas.screenWidth >> 1) - 10);
            }
        }
    }

    /**
     * Job 18: four right in a row bank 1000; a wrong answer loses the banked points; a full bar at
     * the end of the 30 s wins the trophy.
     */
    public static void theFinal() {
        Keys.toMainMenu(false);
        Keys.newGame(1);
        Keys.jumpToLevel(6);
        Keys.playLevel(2);
        for (int i = 1; i <= 4; i++) {
            answerAndWait(true);
            assertEquals(i, field("streak"));
        }
        assertEquals(1000, field("totalScore"));
        answerAndWait(false);
        assertEquals(0, field("streak"));
        assertEquals(0, field("totalScore"));
        for (int i = 1; i <= 4; i++) {
            answerAndWait(true);
        }
        assertEquals(1000, field("totalScore"));
        Keys.set(GameScreen.class, null, "secondsLeft", Integer.valueOf(0));
        Keys.waitForScreen(2);
        assertEquals(1000, GameStateMachine.getCurrentEntry().getScore());
        assertEndTextsFit();
        Keys.sleep(500);
        assertEquals(2, GameStateMachine.getCurrentEntry().getStatus());
    }

    /** Job 21: the last player's placing score enters the top ten; back to the main menu. */
    public static void gameEnd() throws Exception {
        Keys.press(Keys.SELECT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_END);
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForMenu(1);
        GameCanvas.syncRanking(false);
        Player2 fourth = GameCanvas.rankingEntries[3];
        assertEquals("Lucia", fourth.getName());
        assertEquals(1000, fourth.getScore());
        assertEquals(2, fourth.getStatus());
        assertEquals(800, GameCanvas.rankingEntries[4].getScore());
        GameCanvas.rankingEntries = null;
    }
}
