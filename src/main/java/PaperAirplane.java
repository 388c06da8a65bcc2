/*
 * Sets up and tears down the game. The first startApp builds the GameCanvas, makes it full-screen
 * and current, and runs it on its own thread. pauseApp pauses the game and clears held keys. The
 * canvas loop calls quit when it stops, which ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet controller.
 * 
 */
public class PaperAirplane
    extends MIDlet
{
    // Canvas
    public GameCanvas canvas;

    /**
     * Create MIDlet.
     */
    public PaperAirplane()
    {
    }

    /**
     * Start MIDlet.
     * 
     * @exception MIDletStateChangeException
     */
    public void startApp()
        throws MIDletStateChangeException
    {
        // The null check means a resumed MIDlet, whose startApp runs again, does not start a
        // second canvas and game thread.
        if (canvas == null)
        {
            canvas = new GameCanvas(this);
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    /**
     * Pause MIDlet.
     */
    public void pauseApp()
    {
        if (canvas != null)
        {
            GameCanvas.paused = true;
            GameCanvas.clearKeys();
        }
    }

    /**
     * Destroy MIDlet.
     * 
     * @param unconditionally
     */
    public void destroyApp(boolean unconditionally)
    {
    }

    /**
     * Exit MIDlet.
     */
    public final void quit()
    {
        destroyApp(false);
        notifyDestroyed();
    }
}
