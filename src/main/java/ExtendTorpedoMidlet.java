/*
 * Shows an AdvertTorpedoLi screen ahead of the game's own screen. The constructor records whatever
 * screen is current, startApp shows the advert when it asks to be the start screen and otherwise
 * runs the base start, and startOriginApp later brings back the recorded screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ExtendTorpedoMidlet extends SEQMS_MIDlet {
    AdvertTorpedoLi advSlip;
    Displayable originCanvas;
    public ExtendTorpedoMidlet() {
    	advSlip = AdvertTorpedoLi.Instance(this);
		originCanvas = Display.getDisplay(this).getCurrent();
    }

    public void destroyApp(boolean unconditional) {
    	super.destroyApp(unconditional);
    }

    public void pauseApp() {
    	super.pauseApp();
    }
    
    public void startApp() {
    	Displayable currentCanvas = Display.getDisplay(this).getCurrent();
    	// Once the recorded screen is the advert itself, the base start runs directly.
    	if (originCanvas == advSlip) {    			
    		super.startApp();
    		return;
    	} else {
    		if (currentCanvas != null) {
    			if (originCanvas == null) {
    				originCanvas = currentCanvas;
    			}
    		}
    	}
    	if (advSlip.isStartScreen()) {
    		Display.getDisplay(this).setCurrent(advSlip);
    	} else {
    		super.startApp();
    	}
    }
     
    public void startOriginApp() {
    	if (originCanvas == null) {
    		super.startApp();
            originCanvas = Display.getDisplay(this).getCurrent();
            // wait until the advert is no longer the current screen
            while (originCanvas == advSlip) {
            	originCanvas = Display.getDisplay(this).getCurrent();
            }
    	}
        Display.getDisplay(this).setCurrent(originCanvas);
        // If making the recorded screen current did not show it, the base start runs.
        if (!originCanvas.isShown()) {
            super.startApp();
        }
    }

	public void destroyOriginApp() {
	 	destroyApp(true);
	}
}
