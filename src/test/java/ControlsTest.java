import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 3: the controls screen, and the wrapping it rests on.
 */
public class ControlsTest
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
     * CONTROLS shows the instructions wrapped to the screen width less 4, every word kept; a key
     * goes back.
     */
    @Test
    public void controlsShowWrappedInstructions()
    {
        Host.choose(1);
        assertEquals(3, GameCanvas.state);
        String[] lines = GameText.instructionLines;
        assertTrue(lines.length > 1);
        StringBuilder joined = new StringBuilder();
        for (String line : lines)
        {
            assertTrue(line, GameCanvas.smallFont.stringWidth(line) <= GameCanvas.screenWidth - 4);
            joined.append(line).append(' ');
        }
        assertEquals("Hold any key to fly up. Release key to float down. Press * key to pause.", joined.toString().trim());
        Host.tap(Host.ANY_KEY);
        assertEquals(2, GameCanvas.state);
    }

    /**
     * A line breaks after the hard space, which is trimmed; a fitting line, an empty line and a
     * word wider than the limit stay whole.
     */
    @Test
    public void wrapLinesBreaksAfterHardSpace()
    {
        Font font = GameCanvas.smallFont;
        int width = font.stringWidth("ab cd");
        String[] lines = {"ab cd", "", "abcdefgh"};
        assertArrayEquals(lines, TextUtil.wrapLines(lines, width, font, "", " ", " "));
        assertArrayEquals(new String[] {"ab", "cd", "", "abcdefgh"}, TextUtil.wrapLines(lines, width - 1, font, "", " ", " "));
        assertArrayEquals(new String[] {"ab ", "cd"}, TextUtil.wrapLines(new String[] {"ab cd"}, font.stringWidth("ab"), font, "", " ", ""));
    }
}
