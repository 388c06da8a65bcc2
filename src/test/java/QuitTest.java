import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 9: quit.
 */
public class QuitTest
{
    /**
     * QUIT ends the game loop, and the MIDlet tells the host that it is destroyed.
     */
    @Test
    public void quitEndsTheMIDlet()
    {
        Host.start();
        Host.choose(3);
        Host.waitFor(() -> Host.gameThreads() == 0);
        assertFalse(GameCanvas.running);
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameCanvas.midlet);
    }
}
