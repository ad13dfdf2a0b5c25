/*
 * Runs a MIDlet whose constructor builds the view and starts a thread that repaints it about ten
 * times a second, counting frames in a static counter. startApp shows the view, pauseApp passes
 * hideNotify to it, and destroyApp clears the screen before reporting destruction.
 */
package com.obvilio.engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameView;

public class GameMIDlet extends MIDlet implements Runnable {

    public GameView view;
    public Display display;

    public static int frameCount;

    public GameMIDlet() {
        this.view = new GameView(this);
        this.display = Display.getDisplay(this);
        // The render thread starts before startApp, so repaints can be requested before the view
        // is current.
        Thread render = new Thread(this);
        render.start();
    }

    public final void pauseApp() {
        this.view.hideNotify();
    }

    public final void startApp() throws MIDletStateChangeException {
        this.display.setCurrent(this.view);
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        this.display.setCurrent(null);
        notifyDestroyed();
    }

    public final void run() {
        try {
            long lastFrameTime = System.currentTimeMillis();
            while (true) {
                // keep at most one frame every 100 ms
                long frameCostTime = System.currentTimeMillis() - lastFrameTime;
                if (frameCostTime < 100L) {
                    Thread.sleep(100L - frameCostTime);
                }
                GameMIDlet.frameCount++;
                this.view.repaint();
                lastFrameTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // Any exception, such as an interrupt during sleep, ends the thread for good.
            return;
        }
    }
}
