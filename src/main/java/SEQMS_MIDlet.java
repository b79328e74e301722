/*
 * Base MIDlet whose first startApp creates the GameCanvas, starts its thread and shows it. Static
 * fields share the display, MIDlet, canvas and debug form with other code.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class SEQMS_MIDlet extends MIDlet {
	public static Display midletDisplay = null;
	public static MIDlet SEQMS_Midlet = null;
	public static GameCanvas SEQMS_Canvas = null;
	public static boolean isPaused = false;
	public static Form errorScreen;
	
	public SEQMS_MIDlet() {
		SEQMS_Midlet = this;
	}
	
	/**
	 * The form is created and made current on the first message, which needs midletDisplay set by
	 * startApp.
	 */
	public static void updateDebugScreen(String msg) {
		if (errorScreen == null) {
			errorScreen = new Form("Debug Loading");
			midletDisplay.setCurrent(errorScreen);
		}
		errorScreen.append(msg);
		errorScreen.append("\n");
	}

	public static void closeDebugScreen() {
		midletDisplay.setCurrent(SEQMS_Canvas);
		// Clearing the form makes the next message build a fresh one.
		errorScreen = null;
	}

	public void startApp() {
		if (midletDisplay == null) {
			midletDisplay = Display.getDisplay(this);
			SEQMS_Canvas = new GameCanvas();
			SEQMS_Canvas.startThread();
			midletDisplay.setCurrent(SEQMS_Canvas);
		} 
	}
	
	public void pauseApp() {
	}
	
    public void destroyApp(boolean unconditional) {
    	exit();
	}
	
    public void exit() {
    	System.gc();
    	notifyDestroyed();
    }
}
