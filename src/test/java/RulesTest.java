import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called directly on the game's classes while the phone waits at the
 * sound prompt.
 */
public class RulesTest {

    @BeforeClass
    public static void startPhone() throws Throwable {
        Phone.start("SEQMS_MIDlet");
        Phone.play(RulesTest.class, "waitForPrompt");
    }

    public static void waitForPrompt() {
        Keys.waitForState(3);
    }

    @Test
    public void rankingPlacesAndRoundTrips() throws Throwable {
        Phone.play(RulesTest.class, "ranking");
    }

    @Test
    public void unchosenLanguageSurvivesRestart() throws Throwable {
        Phone.play(RulesTest.class, "settings");
    }

    @Test
    public void rankingPagesUp() throws Throwable {
        Phone.play(RulesTest.class, "pageUp");
    }

    @Test
    public void everyQuestionOnceAndShufflesKeepRightAnswer() throws Throwable {
        Phone.play(RulesTest.class, "shuffles");
    }

    @Test
    public void animationMeasuresItsOwnFrames() throws Throwable {
        Phone.play(RulesTest.class, "animation");
    }

    @Test
    public void standingsAndTieBreak() throws Throwable {
        Phone.play(RulesTest.class, "standings");
    }

    @Test
    public void questionFilesParse() throws Throwable {
        Phone.play(RulesTest.class, "questionFiles");
    }

    @Test
    public void textWraps() throws Throwable {
        Phone.play(RulesTest.class, "wrapping");
    }

    static Player2 player(String name, int index, int score, int status) {
        Player2 player = new Player2(0, name, index);
        player.addScore(score);
        player.setStatus(status);
        return player;
    }

    static int nextRecordId() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SEQMS_Ranking", false);
        int next = store.getNextRecordID();
        store.closeRecordStore();
        return next;
    }

    /**
     * insertRankingEntry: a new score places below equal ones, a tie with tenth place gives -1 and
     * leaves the store as it was; the record layout keeps index, two-byte score, status and name.
     */
    public static void ranking() throws Exception {
        GameCanvas.recoverRanking();
        int unchanged = nextRecordId();
        assertEquals(-1, GameCanvas.insertRankingEntry(player("Tie", 2, 50, 0)));
        assertEquals(unchanged, nextRecordId());
        assertNull(GameCanvas.rankingEntries);
        assertEquals(6, GameCanvas.insertRankingEntry(player("Seven", 3, 700, 1)));
        assertTrue(nextRecordId() > unchanged);
        assertEquals(9, GameCanvas.insertRankingEntry(player("Equal", 4, 500, 0)));

        GameCanvas.syncRanking(false);
        Player2[] top = GameCanvas.rankingEntries;
        assertEquals(10, top.length);
        assertEquals("Seven", top[5].getName());
        assertEquals(3, top[5].getIndex());
        assertEquals(700, top[5].getScore());
        assertEquals(1, top[5].getStatus());
        assertEquals(1500, top[0].getScore());
        assertEquals(2, top[0].getStatus());
        assertEquals(500, top[7].getScore());
        assertEquals(500, top[8].getScore());
        assertEquals(300, top[9].getScore());
        GameCanvas.rankingEntries = null;
        GameCanvas.recoverRanking();
        GameCanvas.rankingEntries = null;
    }

    static void persist(boolean save) throws Exception {
        Method persist = GameCanvas.class.getDeclaredMethod("persistSettings", boolean.class);
        persist.setAccessible(true);
        assertEquals(Boolean.TRUE, persist.invoke(null, Boolean.valueOf(save)));
    }

    /** persistSettings: the not-yet-chosen language (-1) is saved and read back as -1. */
    public static void settings() throws Exception {
        Keys.set(GameCanvas.class, null, "languageIndex", Integer.valueOf(-1));
        persist(true);
        Keys.set(GameCanvas.class, null, "languageIndex", Integer.valueOf(0));
        persist(false);
        assertEquals(-1, Keys.get(GameCanvas.class, null, "languageIndex"));
        Keys.set(GameCanvas.class, null, "languageIndex", Integer.valueOf(0));
        persist(true);
        persist(false);
        assertEquals(0, Keys.get(GameCanvas.class, null, "languageIndex"));
    }

    /** pageSelection up: from the first row to the last page, and from there back to the first. */
    public static void pageUp() {
        GameCanvas.recoverRanking();
        Menu menu = new Menu();
        menu.setMenuType(8);
        GameCanvas.rankingEntries = null;
        menu.pageSelection(0);
        assertEquals(5, menu.selectedIndex);
        assertEquals(5, menu.scrollOffset);
        menu.pageSelection(0);
        assertEquals(0, menu.selectedIndex);
        assertEquals(0, menu.scrollOffset);
    }

    /**
     * loadNextQuestion gives each of the 100 questions once before any comes again, and renumbers
     * the right answer through its shuffle; shuffleOptions keeps it among the two options it leaves.
     * Once all are used it starts again on one of the 100.
     */
    public static void shuffles() {
        String[] file = GameCanvas.textBundle.readResourceLines("/EN_M.txt", 0, 600);
        RoundScreen screen = new RoundScreen(0);
        screen.loadData("/EN_M.txt");
        java.util.Hashtable asked = new java.util.Hashtable();
        for (int i = 0; i < 100; i++) {
            screen.loadNextQuestion();
            assertNull(asked.put(screen.pendingQuestion, screen.pendingQuestion));
            int block = 0;
            while (!file[block].equals(screen.pendingQuestion)) {
                block += 6;
            }
            String right = file[block + Integer.parseInt(file[block + 5])];
            assertEquals(right, screen.pendingOptions[Integer.parseInt(screen.pendingAnswer) - 1]);
            screen.commit();
            screen.shuffleOptions();
            assertEquals(2, screen.options.length);
            assertFalse(screen.options[0].equals(screen.options[1]));
            assertEquals(right, screen.options[Integer.parseInt(screen.correctAnswer) - 1]);
        }
        for (int i = 0; i < 700; i++) {
            java.util.Arrays.fill((int[]) Keys.get(QuestionScreen.class, screen, "usedFlags"), 1);
            screen.loadNextQuestion();
        }
    }

    /**
     * The widest and the tallest parts are measured over the frames of the sequence playing, each
     * with the parts of its own layout: one frame here, on a layout of one part.
     */
    public static void animation() {
        int[][] regions = {{0, 0, 0, 10, 12}, {1, 0, 0, 20, 30}};
        int[][][] layouts = {{{0}, {0, 0, 0, 0}}, {{1}, {0, 0, 0, 0}, {1, 5, 10, 0}}, {{2}, {1, 0, 0, 0}}};
        int[][][] sequences = {{{0, 1}, {0, 0, 0, 100}}};
        Animation animation = new Animation(GameAssets.presenterSpritePath, sequences, layouts, regions, false);
        animation.setSequence(0);
        assertEquals(10, animation.getMaxWidth());
        assertEquals(12, animation.getFrameHeight());
    }

    static int pickEliminated() throws Exception {
        Method pick = GameStateMachine.class.getDeclaredMethod("pickEliminated");
        pick.setAccessible(true);
        return ((Integer) pick.invoke(null)).intValue();
    }

    /**
     * sortByScore orders the slots highest first, keeping equal scores in place; pickEliminated
     * takes the lowest score, and between equal lowest scores the lower success rate.
     */
    public static void standings() throws Exception {
        Player2[] players = new Player2[4];
        for (int i = 0; i < players.length; i++) {
            players[i] = new Player2(i, "P" + i, i);
        }
        GameStateMachine game = new GameStateMachine(players);
        players[0].addScore(100);
        players[1].addScore(300);
        players[2].addScore(100);
        players[3].addScore(200);
        GameStateMachine.sortByScore();
        assertEquals("[1, 3, 0, 2]", java.util.Arrays.toString(GameStateMachine.order));
        players[0].recordResult(true);
        players[2].recordResult(true);
        players[2].recordResult(false);
        assertEquals(2, pickEliminated());
        players[0].recordResult(false);
        players[0].recordResult(false);
        assertEquals(0, pickEliminated());
        players[2].addScore(-50);
        assertEquals(2, pickEliminated());
        game.reset();
    }

    /**
     * Every question file has every block the game picks from: a question, four options and the
     * right one's number; a statement and 1 or 2; a question and a whole number of five digits.
     */
    public static void questionFiles() {
        String[] categories = {"C", "G", "D", "M"};
        for (int c = 0; c < categories.length; c++) {
            String name = "/EN_" + categories[c] + ".txt";
            String[] lines = GameCanvas.textBundle.readResourceLines(name, 0, 601);
            for (int block = 0; block < 600; block += 6) {
                for (int i = 0; i < 5; i++) {
                    assertNotNull(name + " line " + (block + i), lines[block + i]);
                }
                int right = Integer.parseInt(lines[block + 5]);
                assertTrue(name + " block " + block / 6, right >= 1 && right <= 4);
            }
            assertNull(lines[600]);
        }
        String[] statements = GameCanvas.textBundle.readResourceLines("/EN_BONUS_VF.txt", 0, 101);
        String[] numbers = GameCanvas.textBundle.readResourceLines("/EN_BONUS_MM.txt", 0, 101);
        for (int block = 0; block < 100; block += 2) {
            assertNotNull(statements[block]);
            assertTrue(statements[block + 1].equals("1") || statements[block + 1].equals("2"));
            assertNotNull(numbers[block]);
            assertTrue(numbers[block + 1].length() <= 5);
            Integer.parseInt(numbers[block + 1]);
        }
        assertNull(statements[100]);
        assertNull(numbers[100]);
    }

    /**
     * Text wraps at spaces to the width and breaks at backslash-n; so does a line, each part
     * aligned at x, the next one a font height lower.
     */
    public static void wrapping() {
        TextRenderer.loadFont(1);
        TextRenderer text = GameCanvas.font;
        int line = TextRenderer.currentFontHeight();
        int width = text.measureWidth("Which planet");
        assertEquals(line, text.measureWrappedHeight("Which planet", width, 3));
        assertEquals(2 * line + 3, text.measureWrappedHeight("Which planet is", width, 3));
        assertEquals(2 * line, text.measureWrappedHeight("Which\\nplanet", 240, 0));
        assertEquals(text.measureWidth("Which"), text.measureWidth("^Which^"));
        Image screen = Image.createImage(240, 320);
        assertEquals(10 + 2 * (line + 4), text.drawWrappedText(screen.getGraphics(),
                "Which planet\\nis known as the Red Planet?", 120, 10, 1, width + 20, 4));

        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        text.drawLine(g, "Which\\nplanet", 120, 0, 2);
        int[] pixels = new int[240 * 2 * line];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 2 * line);
        int secondLine = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) != 0) {
                assertTrue(i % 240 >= 120 - text.measureWidth(i < 240 * line ? "Which" : "planet") && i % 240 < 120);
                secondLine += i < 240 * line ? 0 : 1;
            }
        }
        assertTrue(secondLine > 0);
    }
}
