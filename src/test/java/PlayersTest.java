import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 10 and 11: creating the players, then the game intro and the rounds' texts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayersTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void a_createPlayers() throws Throwable {
        Phone.play(PlayersTest.class, "createPlayers");
    }

    @Test
    public void b_nameStopsAtSevenLetters() throws Throwable {
        Phone.play(PlayersTest.class, "sevenLetters");
    }

    @Test
    public void c_tooManySaved() throws Throwable {
        Phone.play(PlayersTest.class, "tooManySaved");
    }

    @Test
    public void d_gameIntroAndRounds() throws Throwable {
        Phone.play(PlayersTest.class, "gameIntro");
    }

    /** Typed with the keys 2, 6, 6 (after the pause) and 2. */
    static final String NAME = "an\u00f1a";

    static Object entry(String field) {
        return Keys.get(PlayerEntryScreen.class, GameCanvas.playerEntryScreen, field);
    }

    static int saveResult() {
        return ((Integer) Keys.get(PlayerEntryScreen.class, null, "menuResult")).intValue();
    }

    /** Presses the key, then waits out the multitap pause that fixes the letter. */
    static void type(int digit, int times) {
        for (int i = 0; i < times; i++) {
            Keys.press(Keys.digit(digit));
        }
        Keys.sleep(1700);
    }

    /** Moves to the row of the player screen. */
    static void moveTo(int itemId) {
        Menu menu = GameCanvas.mainMenu;
        for (int i = 0; i < 4 && menu.itemIds[menu.selectedIndex] != itemId; i++) {
            Keys.press(Keys.DOWN);
        }
        assertEquals(itemId, menu.itemIds[menu.selectedIndex]);
    }

    /** Moves to the row of the player screen and selects it. */
    static void row(int itemId) {
        moveTo(itemId);
        Keys.press(Keys.SELECT);
    }

    static void waitForEntryMenu() {
        Keys.waitFor("player menu", 5000, new Keys.Shown() {
            public boolean now() {
                return ((Integer) Keys.get(PlayerEntryScreen.class, null, "mode")).intValue() == 0;
            }
        });
    }

    /** Loads the first saved player from the player screen. */
    static void loadSaved() {
        row(47);
        Keys.waitFor("saved players listed", 3000, new Keys.Shown() {
            public boolean now() {
                return Keys.get(PlayerEntryScreen.class, null, "savedPlayers") != null;
            }
        });
        Keys.press(Keys.SELECT);
        waitForEntryMenu();
    }

    /**
     * Job 10: change the character, type a name by multitap (a key pressed again after the pause
     * starts a new letter), save it (and again: already saved), load it back, confirm the player,
     * load it for the second player, who keeps the name on a character not taken, delete it (then
     * none saved), confirm the second player.
     */
    public static void createPlayers() {
        Keys.toMainMenu(false);
        Keys.choose(17);
        Keys.waitForMenu(6);
        Keys.choose(41);
        Keys.waitForState(8);
        Keys.press(Keys.RIGHT);
        assertEquals(1, entry("levelIndex"));
        Keys.press(Keys.LEFT);
        assertEquals(0, entry("levelIndex"));
        assertEquals("Lucia", entry("playerName"));

        row(45);
        for (int i = 0; i < 5; i++) {
            Keys.press(Keys.RIGHT_SOFT);
        }
        assertEquals("L", entry("playerName"));
        type(2, 1);
        type(6, 2);
        type(6, 6);
        type(2, 1);
        assertEquals(NAME + " ", entry("playerName"));
        Keys.press(Keys.RIGHT_SOFT);
        Keys.press(Keys.LEFT_SOFT);
        assertEquals(NAME, entry("playerName"));

        row(46);
        Keys.waitFor("saved", 3000, new Keys.Shown() {
            public boolean now() {
                return saveResult() == 0;
            }
        });
        waitForEntryMenu();
        assertEquals(1, Keys.records("SEQMS_Players"));
        row(46);
        Keys.waitFor("already saved", 3000, new Keys.Shown() {
            public boolean now() {
                return saveResult() == 1;
            }
        });
        waitForEntryMenu();
        assertEquals(1, Keys.records("SEQMS_Players"));

        Keys.press(Keys.RIGHT);
        loadSaved();
        assertEquals(NAME, entry("playerName"));
        assertEquals(0, entry("levelIndex"));

        moveTo(44);
        Keys.press(Keys.LEFT_SOFT);
        assertEquals(1, entry("playerIndex"));
        loadSaved();
        assertEquals(NAME, entry("playerName"));
        assertEquals(1, entry("levelIndex"));

        row(47);
        Keys.sleep(300);
        Keys.press(Keys.RIGHT_SOFT);
        waitForEntryMenu();
        assertEquals(0, Keys.records("SEQMS_Players"));
        row(47);
        Keys.waitFor("none saved", 3000, new Keys.Shown() {
            public boolean now() {
                return saveResult() == 3;
            }
        });
        waitForEntryMenu();

        moveTo(44);
        Keys.press(Keys.LEFT);
        assertEquals(5, entry("levelIndex"));
        Keys.press(Keys.LEFT_SOFT);
        Keys.waitForState(7);
        Player2[] players = GameStateMachine.getEntries();
        assertEquals(NAME, players[0].getName());
        assertEquals(0, players[0].getIndex());
        assertEquals(NAME, players[1].getName());
        assertEquals(5, players[1].getIndex());
    }

    /** A name takes seven letters at the most: an eighth key replaces the last one. */
    public static void sevenLetters() {
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForMenu(1);
        Keys.newGameScreen(1);
        row(45);
        type(2, 1);
        type(3, 1);
        type(4, 1);
        assertEquals("Lucibdg", entry("playerName"));
        type(5, 1);
        assertEquals("Lucibdj", entry("playerName"));
        Keys.press(Keys.LEFT_SOFT);
    }

    /** Saving is refused once more than ten players are in the store. */
    public static void tooManySaved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SEQMS_Players", true);
        for (int i = 0; i < 11; i++) {
            byte[] record = ("\u0001Kito" + i).getBytes();
            store.addRecord(record, 0, record.length);
        }
        store.closeRecordStore();
        row(46);
        Keys.waitFor("too many", 3000, new Keys.Shown() {
            public boolean now() {
                return saveResult() == 2;
            }
        });
        waitForEntryMenu();
        assertEquals(11, Keys.records("SEQMS_Players"));
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForMenu(1);
    }

    /** Job 11: the intro text, each round's title and texts; right soft leaves to the menu. */
    public static void gameIntro() {
        Keys.newGame(1);
        GameStateMachine game = GameCanvas.game;
        assertEquals(GameCanvas.textBundle.getDescriptionLine(0), Keys.get(GameStateMachine.class, game, "header"));
        Keys.press(Keys.LEFT_SOFT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_BEGIN);
        assertEquals("Round 1", Keys.get(GameStateMachine.class, game, "title"));
        assertEquals("Against the clock", Keys.get(GameStateMachine.class, game, "subtitle"));
        assertEquals(GameCanvas.textBundle.getDescriptionLine(2), Keys.get(GameStateMachine.class, game, "header"));
        assertTrue(Keys.stage() instanceof RoundScreen);
        Keys.jumpToLevel(6);
        assertEquals("Round 4", Keys.get(GameStateMachine.class, game, "title"));
        assertEquals("The final", Keys.get(GameStateMachine.class, game, "subtitle"));
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForMenu(1);
        assertEquals(null, GameCanvas.game);
    }
}
