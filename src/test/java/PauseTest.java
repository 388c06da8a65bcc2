import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Job 6: pause.
 */
public class PauseTest
{
    /**
     * A * press, the canvas being hidden and the host pausing the MIDlet each freeze the game
     * under PAUSED; a later key resumes it.
     */
    @Test
    public void starHideAndHostPauseFreezeTheGame()
    {
        Host.start();
        Host.play();
        canvasPausesGame(() -> Host.tap(Canvas.KEY_STAR));
        canvasPausesGame(() -> Host.canvas.hideNotify());
        MIDletAccess host = MIDletBridge.getMIDletAccess(GameCanvas.midlet);
        canvasPausesGame(() ->
        {
            host.pauseApp();
            // The host restores its window: the game stays paused, on the same canvas and thread.
            try
            {
                host.startApp();
            }
            catch (MIDletStateChangeException e)
            {
                throw new AssertionError(e);
            }
        });
        assertSame(Host.canvas, GameCanvas.midlet.canvas);
        assertEquals(1, Host.gameThreads());
    }

    /**
     * Pause, check that the score stands still, then resume with a key.
     */
    private static void canvasPausesGame(Runnable pause)
    {
        pause.run();
        assertTrue(GameCanvas.paused);
        Host.frames(1);
        int score = GameCanvas.score;
        Host.frames(3);
        assertEquals(score, GameCanvas.score);
        assertEquals(5, GameCanvas.state);
        Host.tap(Host.ANY_KEY);
        assertFalse(GameCanvas.paused);
        assertTrue(GameCanvas.score > score);
    }
}
