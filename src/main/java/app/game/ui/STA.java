/*
 * MIDlet entry point that publishes itself as the static instance on each start, and only the
 * first time creates the game canvas and makes it current.
 */
package app.game.ui;

import game.engine.gfx.Display;
import javax.microedition.midlet.MIDlet;

public class STA extends MIDlet {
    public static STA instance;
    private Display canvas;

    protected void startApp() {
        instance = this;
        if (this.canvas == null) {
            this.canvas = new Display();
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(this.canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
