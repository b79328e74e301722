/*
 * Opens the website row of the main menu and checks its popup through GameCanvas fields read by
 * name: popupType is 2 while it is open and -1 once it is closed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class WebsiteTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void websiteRowOpensAddress() throws Throwable {
        Phone.play(WebsiteTest.class, "website");
    }

    /** Job 7: the popup shows the address, right soft closes it, select hands it to the phone. */
    public static void website() {
        Keys.toMainMenu(false);
        Keys.choose(33);
        assertEquals(2, Keys.get(GameCanvas.class, null, "popupType"));
        assertEquals("http://wap.publisher.example", Keys.get(GameCanvas.class, null, "popupText"));
        Keys.press(Keys.RIGHT_SOFT);
        assertEquals(-1, Keys.get(GameCanvas.class, null, "popupType"));
        // Select on the same row opens the popup again; the second select hands the address over,
        // and the phone moves to state 6.
        Keys.press(Keys.SELECT);
        assertEquals(2, Keys.get(GameCanvas.class, null, "popupType"));
        Keys.press(Keys.SELECT);
        Keys.waitForState(6);
    }
}
