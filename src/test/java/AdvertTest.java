import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 and 23 with the advert: the MIDlet that shows it before the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdvertTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("ExtendTorpedoMidlet");
    }

    @Test
    public void a_keyOnAdvertStartsGame() throws Throwable {
        Phone.play(AdvertTest.class, "keyStartsGame");
    }

    @Test
    public void b_resumeShowsAdvertFirst() throws Throwable {
        Phone.play(AdvertTest.class, "resumeShowsAdvertFirst");
    }

    @Test
    public void c_rightSoftOnAdvertEnds() throws Throwable {
        Phone.play(AdvertTest.class, "rightSoftEnds");
    }

    static ExtendTorpedoMidlet midlet() {
        return (ExtendTorpedoMidlet) SEQMS_MIDlet.SEQMS_Midlet;
    }

    static void waitForAdvert(final MIDlet midlet) {
        Keys.waitFor("advert shown", 5000, new Keys.Shown() {
            public boolean now() {
                return Display.getDisplay(midlet).getCurrent() instanceof AdvertTorpedoLi;
            }
        });
    }

    /** Job 1: the advert shows first; a key on it starts the game. */
    public static void keyStartsGame() {
        waitForAdvert(midlet());
        AdvertTorpedoLi advert = (AdvertTorpedoLi) Display.getDisplay(midlet()).getCurrent();
        assertTrue(SEQMS_MIDlet.SEQMS_Canvas == null);
        advert.keyPressed(Keys.SELECT);
        Keys.waitForState(3);
        Keys.waitFor("game shown", 5000, new Keys.Shown() {
            public boolean now() {
                return Display.getDisplay(midlet()).getCurrent() == SEQMS_MIDlet.SEQMS_Canvas;
            }
        });
    }

    /** Job 23: after a pause the advert shows again, then a key returns to the game as it was. */
    public static void resumeShowsAdvertFirst() {
        GameCanvas canvas = SEQMS_MIDlet.SEQMS_Canvas;
        midlet().pauseApp();
        midlet().startApp();
        waitForAdvert(midlet());
        ((AdvertTorpedoLi) Display.getDisplay(midlet()).getCurrent()).keyPressed(Keys.digit(5));
        Keys.waitFor("game shown again", 5000, new Keys.Shown() {
            public boolean now() {
                return Display.getDisplay(midlet()).getCurrent() == SEQMS_MIDlet.SEQMS_Canvas;
            }
        });
        assertTrue(canvas == SEQMS_MIDlet.SEQMS_Canvas);
        Keys.press(Keys.RIGHT_SOFT);
        Keys.waitForState(4);
    }

    /** Job 1: the right soft key on the advert ends the MIDlet. */
    public static void rightSoftEnds() {
        final MIDlet running = midlet();
        ((ExtendTorpedoMidlet) running).pauseApp();
        ((ExtendTorpedoMidlet) running).startApp();
        waitForAdvert(running);
        ((AdvertTorpedoLi) Display.getDisplay(running).getCurrent()).keyPressed(Keys.RIGHT_SOFT);
        Keys.waitFor("MIDlet ended", 5000, new Keys.Shown() {
            public boolean now() {
                // An ended MIDlet has no display: the phone no longer knows it.
                try {
                    Display.getDisplay(running);
                    return false;
                } catch (NullPointerException ended) {
                    return true;
                }
            }
        });
    }
}
