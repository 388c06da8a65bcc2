import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 2: the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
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
     * A key skips the intro and opens the menu; each press steps one item, and fire chooses.
     */
    @Test
    public void menuStepsOneItemPerPressAndFireChooses()
    {
        Host.tap(Host.ANY_KEY);
        assertEquals(1, GameCanvas.state);
        Host.toMenu();
        assertEquals(0, GameCanvas.menuIndex);
        Host.tapAction(Canvas.RIGHT);
        assertEquals(1, GameCanvas.menuIndex);
        Host.tapAction(Canvas.DOWN);
        assertEquals(2, GameCanvas.menuIndex);
        Host.tapAction(Canvas.UP);
        assertEquals(1, GameCanvas.menuIndex);
        Host.tapAction(Canvas.FIRE);
        assertEquals(3, GameCanvas.state);
    }

    /**
     * Stepping past either end wraps around to the other.
     */
    @Test
    public void menuWrapsAroundAtBothEnds()
    {
        Host.select(0);
        Host.tapAction(Canvas.LEFT);
        assertEquals(GameText.menuItems.length - 1, GameCanvas.menuIndex);
        Host.tapAction(Canvas.RIGHT);
        assertEquals(0, GameCanvas.menuIndex);
    }
}
