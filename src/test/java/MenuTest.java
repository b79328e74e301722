import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 2 to 6, 8, 9 and 23 on one phone, in the order a player meets them; the exit comes last,
 * since it ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void a_startWithoutAdvert() throws Throwable {
        Phone.play(MenuTest.class, "splashThenDefaults");
    }

    @Test
    public void b_soundOnThenTitle() throws Throwable {
        Phone.play(MenuTest.class, "soundOnThenTitle");
    }

    @Test
    public void c_mainMenu() throws Throwable {
        Phone.play(MenuTest.class, "mainMenu");
    }

    @Test
    public void d_ranking() throws Throwable {
        Phone.play(MenuTest.class, "ranking");
    }

    @Test
    public void e_helpAndAbout() throws Throwable {
        Phone.play(MenuTest.class, "helpAndAbout");
    }

    @Test
    public void f_pauseAndResume() throws Throwable {
        Phone.play(MenuTest.class, "pauseAndResume");
    }

    @Test
    public void g_exit() throws Throwable {
        Phone.play(MenuTest.class, "exit");
    }

    /** Job 2: the splash shows about a second; the first run writes settings and ranking. */
    public static void splashThenDefaults() throws Exception {
        Keys.waitForState(1);
        long splash = GameCanvas.lastTickTime;
        Keys.waitForState(3);
        long shown = System.currentTimeMillis() - splash;
        assertTrue("splash shown " + shown + " ms", shown >= 1000 && shown < 3000);
        assertEquals(1, Keys.records("SEQMS_Config"));
        assertEquals(10, Keys.records("SEQMS_Ranking"));
        assertEquals("Enable sound?", GameCanvas.textBundle.getLine(13));
    }

    /** Jobs 3, 4 and 22 (the menu loop): sound on, then 5 on the title opens the main menu. */
    public static void soundOnThenTitle() {
        Keys.press(Keys.LEFT_SOFT);
        Keys.waitForState(4);
        assertTrue(GameCanvas.soundEnabled);
        Keys.press(Keys.digit(5));
        Keys.waitForMenu(1);
        Keys.waitForSound(0);
    }

    /** Job 5: up and down wrap around; the Sound row turns the music off and on. */
    public static void mainMenu() {
        Menu menu = GameCanvas.mainMenu;
        assertEquals(0, menu.selectedIndex);
        Keys.press(Keys.UP);
        assertEquals(21, menu.itemIds[menu.selectedIndex]);
        Keys.press(Keys.DOWN);
        Keys.press(Keys.DOWN);
        assertEquals(18, menu.itemIds[menu.selectedIndex]);
        Keys.press(Keys.SELECT);
        assertFalse(GameCanvas.soundEnabled);
        assertFalse(Keys.playing(0));
        Keys.sleep(200);
        Keys.press(Keys.SELECT);
        assertTrue(GameCanvas.soundEnabled);
        Keys.waitForSound(0);
    }

    /** Job 8: More > Ranking lists the top ten from the store, five at a time. */
    public static void ranking() {
        Keys.choose(20);
        Keys.waitForMenu(3);
        Keys.choose(30);
        Keys.waitForState(9);
        assertEquals(10, GameCanvas.rankingEntries.length);
        assertEquals(1500, GameCanvas.rankingEntries[0].getScore());
        assertEquals(2, GameCanvas.rankingEntries[0].getStatus());
        assertEquals(5, GameCanvas.mainMenu.visibleCount);
        Keys.press(Keys.DOWN);
        assertEquals(5, GameCanvas.mainMenu.scrollOffset);
        Keys.press(Keys.DOWN);
        assertEquals(0, GameCanvas.mainMenu.scrollOffset);
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForMenu(1);
        assertNull(GameCanvas.rankingEntries);
    }

    /** Job 9: More > Help shows three texts; More > About opens its popup. */
    public static void helpAndAbout() {
        Keys.choose(20);
        Keys.waitForMenu(3);
        Keys.choose(31);
        Keys.waitForState(10);
        Keys.waitFor("help text", 3000, new Keys.Shown() {
            public boolean now() {
                return GameCanvas.listMenu != null;
            }
        });
        assertEquals(GameCanvas.textBundle.getDescriptionLine(29), GameCanvas.menuItems[0]);
        Keys.press(Keys.LEFT);
        assertEquals(2, GameCanvas.selectedMenuItem);
        Keys.press(Keys.RIGHT);
        assertEquals(0, GameCanvas.selectedMenuItem);
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForMenu(1);
        assertNull(GameCanvas.listMenu);
        Keys.choose(20);
        Keys.waitForMenu(3);
        Keys.choose(32);
        assertEquals(1, Keys.get(GameCanvas.class, null, "popupType"));
        Keys.press(Keys.RIGHT_SOFT);
        assertEquals(-1, Keys.get(GameCanvas.class, null, "popupType"));
        Keys.waitForMenu(3);
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForMenu(1);
    }

    /** Job 23: the phone pauses and resumes the MIDlet; the game goes on where it was. */
    public static void pauseAndResume() throws Exception {
        SEQMS_MIDlet midlet = (SEQMS_MIDlet) SEQMS_MIDlet.SEQMS_Midlet;
        GameCanvas canvas = SEQMS_MIDlet.SEQMS_Canvas;
        midlet.pauseApp();
        Keys.sleep(300);
        midlet.startApp();
        assertTrue(canvas == SEQMS_MIDlet.SEQMS_Canvas);
        assertEquals(5, GameCanvas.currentState);
        Keys.press(Keys.DOWN);
        assertEquals(1, GameCanvas.mainMenu.selectedIndex);
        Keys.press(Keys.UP);
    }

    /** Job 6: right soft opens the exit popup and closes it; select ends after saving. */
    public static void exit() throws Exception {
        Keys.press(Keys.RIGHT_SOFT);
        assertEquals(0, Keys.get(GameCanvas.class, null, "popupType"));
        Keys.press(Keys.RIGHT_SOFT);
        assertEquals(-1, Keys.get(GameCanvas.class, null, "popupType"));
        RecordStore.deleteRecordStore("SEQMS_Config");
        Keys.press(Keys.RIGHT_SOFT);
        Keys.press(Keys.SELECT);
        Keys.waitFor("settings saved on exit", 5000, new Keys.Shown() {
            public boolean now() {
                return Keys.records("SEQMS_Config") == 1;
            }
        });
        Keys.waitForState(6);
    }
}
