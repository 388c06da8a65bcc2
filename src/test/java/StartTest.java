import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 1: start and intro.
 */
public class StartTest
{
    /**
     * The host's start gives one full screen canvas and one game thread; the intro runs its
     * frames, then loads the menu art and the high score.
     */
    @Test
    public void introRunsThenPressAnyKeyShows()
    {
        Host.start();
        assertEquals(176, Host.canvas.getWidth());
        assertEquals(220, Host.canvas.getHeight());
        assertEquals(1, Host.gameThreads());
        assertNull(GameCanvas.titleImage);
        int lastIntroFrame = Host.lastFrameIn(0);
        assertEquals(1, GameCanvas.state);
        assertTrue(lastIntroFrame == 176 / 4 + 10 || lastIntroFrame == 176 / 4 + 11);
        assertNotNull(GameCanvas.titleImage);
        assertNotNull(GameCanvas.copyrightImage);
        assertEquals(0, GameCanvas.highScore);
    }
}
