import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 5: play, and the crash rule it rests on.
 */
public class PlayTest
{
    /**
     * Start the game.
     */
    @BeforeClass
    public static void start()
    {
        Host.start();
    }

    /**
     * READY? and GO! hold the plane; then each frame scores 3, the held key climbs and the
     * released one sinks, the gap narrows every 10 frames and a book lies in every 10th column.
     */
    @Test
    public void planeFliesScoresAndCrashes()
    {
        Host.choose(0);
        Host.waitFor(() -> GameCanvas.state == 5 && GameCanvas.stateFrame > 1);
        int y = GameCanvas.planeY;
        Host.waitFor(() -> GameCanvas.stateFrame == 20);
        assertEquals(y, GameCanvas.planeY);
        assertEquals(0, GameCanvas.score);
        int[] last = {GameCanvas.planeVelocity};
        Host.fly(false, () -> GameCanvas.stateFrame > 70, () ->
        {
            int frame = GameCanvas.stateFrame;
            assertEquals(3 * (frame - 20), GameCanvas.score);
            assertEquals(GameCanvas.playHeight - (frame / 10 - 2), GameCanvas.gapHeight);
            int v = GameCanvas.planeVelocity;
            assertEquals(Math.max(-8, Math.min(8, last[0] + (GameCanvas.anyKeyHeld ? -1 : 1))), v);
            last[0] = v;
            int c = Host.writtenColumn();
            int book = GameCanvas.gaps[2][c];
            assertEquals(frame % 10 == 0, book != -1);
            assertTrue(book == -1 || book >= GameCanvas.gaps[0][c] && book + GameCanvas.bookHeight <= GameCanvas.gaps[1][c]);
        });
        assertEquals(5, GameCanvas.state);
        Host.climbToCrash();
        assertTrue(Host.crashes(Host.checkedColumn(0), GameCanvas.planeY));
    }

    /**
     * Leaving the gap ends the flight, and so does touching a book inside it.
     */
    @Test
    public void crashRule()
    {
        Host.play();
        Host.climbToCrash();
        int c = Host.checkedColumn(0);
        assertTrue(GameCanvas.planeY < GameCanvas.gaps[0][c]);
        Host.play();
        Host.fly(true, () -> GameCanvas.cruising, null);
        assertEquals(6, GameCanvas.state);
        c = Host.checkedColumn(0);
        int y = GameCanvas.planeY;
        assertTrue(y >= GameCanvas.gaps[0][c] && y <= GameCanvas.gaps[1][c]);
        assertTrue(GameCanvas.gaps[2][c] < y && y < GameCanvas.gaps[2][c] + GameCanvas.bookHeight);
    }
}
