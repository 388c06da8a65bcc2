import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 7's rule: the high score is read back at the start and written only when beaten.
 */
public class HighScoreTest
{
    /**
     * A record left by an earlier start is the high score; a lower score leaves it and its record
     * alone, and a key before frame 20 of the game over is ignored.
     */
    @Test
    public void highScoreIsReadBackAndWrittenOnlyWhenBeaten() throws Exception
    {
        Host.start();
        RecordStore rs = RecordStore.openRecordStore("pa", true);
        rs.addRecord(new byte[] {0, 0, 3, (byte) 0xE8}, 0, 4);
        long modified = rs.getLastModified();
        rs.closeRecordStore();
        Host.waitFor(() -> GameCanvas.state == 1);
        assertEquals(1000, GameCanvas.highScore);
        Host.play();
        assertFalse(Host.scoreOutlineIsRed());
        Host.climbToCrash();
        Host.tap(Host.ANY_KEY);
        assertEquals(6, GameCanvas.state);
        Host.toMenu();
        assertEquals(1000, GameCanvas.highScore);
        assertEquals(1000, Host.savedHighScore());
        rs = RecordStore.openRecordStore("pa", false);
        assertEquals(modified, rs.getLastModified());
        rs.closeRecordStore();
    }
}
