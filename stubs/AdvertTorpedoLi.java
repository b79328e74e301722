/*
 * Stand-in for the advert SDK that the published game shipped with. The SDK itself is an outside
 * ad service and is not part of this build: this plain screen lets ExtendTorpedoMidlet run. It
 * shows no advert and calls no server; like the SDK it hands control back to the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AdvertTorpedoLi extends Canvas {

    private static AdvertTorpedoLi instance;
    private ExtendTorpedoMidlet midlet;

    private AdvertTorpedoLi(MIDlet midlet) {
        this.midlet = (ExtendTorpedoMidlet)midlet;
        this.setFullScreenMode(true);
    }

    public static AdvertTorpedoLi Instance(MIDlet midlet) {
        if(instance == null || instance.midlet != midlet) {
            instance = new AdvertTorpedoLi(midlet);
        }
        return instance;
    }

    /**
     * An advert is shown whenever the MIDlet starts or resumes.
     */
    public boolean isStartScreen() {
        return true;
    }

    protected void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("advert", getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.BASELINE);
        g.setFont(Font.getDefaultFont());
        g.drawString("any key: play", 4, getHeight() - 4, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("exit", getWidth() - 4, getHeight() - 4, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * The right soft key ends the MIDlet; any other key starts the game. Like the SDK, the call
     * back comes from a thread of its own: startOriginApp waits for the display to change, which
     * the event thread does.
     */
    protected void keyPressed(final int keyCode) {
        new Thread() {
            public void run() {
                if(keyCode == -7) {
                    midlet.destroyOriginApp();
                } else {
                    midlet.startOriginApp();
                }
            }
        }.start();
    }
}
