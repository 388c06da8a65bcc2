import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 8: the end of the preview.
 */
public class PreviewTest
{
    /**
     * At 1000 points the score stops, the gap returns to its start and stands, no more books
     * come, and the preview text shows while the plane flies on.
     */
    @Test
    public void previewEndsAtThousandPoints()
    {
        Host.start();
        Host.play();
        // 1000 points take 334 frames past GO!.
        Host.fly(false, () -> GameCanvas.cruising || GameCanvas.stateFrame > 400, null);
        assertTrue(GameCanvas.cruising);
        assertEquals(1000, GameCanvas.score);
        int top = (GameCanvas.areaHeight - GameCanvas.playHeight) / 2;
        assertEquals(top, GameCanvas.gapTop);
        assertEquals(GameCanvas.playHeight, GameCanvas.gapHeight);
        assertEquals("Preview Over", GameText.previewLines[0]);
        assertTrue(GameText.previewLines.length > 2);
        int end = GameCanvas.stateFrame + 30;
        Host.fly(false, () -> GameCanvas.stateFrame > end, () ->
        {
            assertEquals(1000, GameCanvas.score);
            assertEquals(top, GameCanvas.gapTop);
            assertEquals(GameCanvas.playHeight, GameCanvas.gapHeight);
            assertEquals(-1, GameCanvas.gaps[2][Host.writtenColumn()]);
        });
        assertEquals(5, GameCanvas.state);
    }
}
