/*
 * Acts as the application entry point: the first start launches a GameCanvas splash thread, and
 * each later start goes straight to showScreen. showScreen builds an ExamScene only when no screen
 * exists, then puts either that screen or its overlay form on the display, depending on
 * nameFormShown. When the splash loop ends, GameCanvas calls releaseScreens and then
 * restoreScreens.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ExamScene;
import unnamed.GameCanvas;
import unnamed.GameScreen;

public class DXMIDlet extends MIDlet {
    
    public Display display;
    
    public GameScreen screen;
    
    /**
     * Static, so once the splash thread has been launched it stays nonzero for the life of the
     * class, and later startApp calls skip the splash.
     */
    public static int started = 0;
    
    public void startApp() throws MIDletStateChangeException {
        if(started == 0) {
            new GameCanvas(this).startThread();
            started++;
        } else {
            showScreen();
        }
    }
    
    public void pauseApp() {
        this.display = null;
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    public void clearScreens() {
        this.display = null;
        this.screen = null;
    }
    
    public void showScreen() throws MIDletStateChangeException{
        if(this.screen == null) {
            this.screen = new ExamScene(this);
        }
        display = Display.getDisplay(this);
        if(this.screen.nameFormShown){
            display.setCurrent(this.screen.overlay.form);
        } else {
            display.setCurrent(this.screen);
        }
    }
    
    /**
     * Nulls screen, so the restoreScreens call that follows builds and shows a fresh ExamScene.
     */
    public void releaseScreens() {
        clearScreens();
    }
    
    public void restoreScreens() throws MIDletStateChangeException {
        showScreen();
    }
    
}
