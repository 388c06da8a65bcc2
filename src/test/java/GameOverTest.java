import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 7: game over and the high score.
 */
public class GameOverTest
{
    /**
     * The crashed plane falls, and at frame 80 the game goes back to the menu; the beaten high
     * score, whose outline was red in play, is saved as record 1 of "pa".
     */
    @Test
    public void crashEndsTheGameAndSavesTheHighScore() throws Exception
    {
        Host.start();
        Host.play();
        assertTrue(Host.scoreOutlineIsRed());
        Host.climbToCrash();
        int y = GameCanvas.planeY;
        int score = GameCanvas.score;
        Host.waitFor(() -> GameCanvas.stateFrame > 20);
        assertEquals(y + 190, GameCanvas.planeY);
        int lastFrame = Host.lastFrameIn(6);
        assertEquals(2, GameCanvas.state);
        // Frame 80 goes back at once, so the last frame seen is 79, or 80 while setState collects.
        assertTrue(lastFrame == 79 || lastFrame == 80);
        assertEquals(score, GameCanvas.highScore);
        assertEquals(score, Host.savedHighScore());
    }
}
