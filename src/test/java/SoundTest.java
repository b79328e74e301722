/*
 * Starts a one-player game with sound on and waits for each cue number in turn: the menu loop, the
 * sliding options before every answer, right, wrong and the win.
 */
import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("SEQMS_MIDlet");
    }

    @Test
    public void cuesPlayWithSoundOn() throws Throwable {
        Phone.play(SoundTest.class, "cues");
    }

    /** Job 22: with sound on, the menu loop, right, wrong, the sliding options and the win play. */
    public static void cues() {
        Keys.toMainMenu(true);
        Keys.waitForSound(0);
        Keys.newGame(1);
        Keys.press(Keys.LEFT_SOFT);
        Keys.waitForMachine(GameStateMachine.STATE_LEVEL_BEGIN);
        Keys.playLevel(0);
        Keys.waitForSound(4);
        Keys.answer(true);
        Keys.waitForSound(2);
        Keys.waitForSound(4);
        Keys.answer(false);
        Keys.waitForSound(3);
        Keys.waitForSound(4);
        Keys.answer(true);
        Keys.waitForSound(2);
        Keys.waitForSound(4);
        Keys.answer(true);
        // Setting timeLeft to zero ends the round's clock, after which the win cue 5 must play.
        Keys.set(RoundScreen.class, null, "timeLeft", Integer.valueOf(0));
        Keys.waitForSound(5);
    }
}
