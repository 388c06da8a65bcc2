import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless host and presses keys on its canvas, as the host
 * does.
 */
public final class Host
{
    // A key with no game action: "any key".
    public static final int ANY_KEY = Canvas.KEY_NUM0;

    public static GameCanvas canvas;

    // Whether fly holds ANY_KEY down now.
    private static boolean holding;

    /**
     * Start the MIDlet with the descriptor and wait until its game loop runs.
     *
     * @param args further MicroEmulator arguments
     */
    public static void start(String... args)
    {
        List<String> all = new ArrayList<String>(Arrays.asList("--rms", "memory", "--propertiesjad",
            System.getProperty("descriptor"), "--appclassloader", "system"));
        all.addAll(Arrays.asList(args));
        all.add("PaperAirplane");
        Headless.main(all.toArray(new String[0]));
        waitFor(() -> GameCanvas.midlet != null && GameCanvas.midlet.canvas != null
            && GameCanvas.lastFrameTime != 0);
        canvas = GameCanvas.midlet.canvas;
    }

    /**
     * Wait until a condition holds, failing after 60 seconds.
     *
     * @param condition the condition
     */
    public static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out in state " + GameCanvas.state + " at frame " + GameCanvas.stateFrame);
            }
            sleep(1);
        }
    }

    /**
     * Wait until the game loop has begun n more frames, or has ended.
     *
     * @param n number of frames
     */
    public static void frames(int n)
    {
        for (int i = 0; i < n; i++)
        {
            long frame = GameCanvas.lastFrameTime;
            waitFor(() -> GameCanvas.lastFrameTime != frame || !GameCanvas.running);
        }
    }

    /**
     * Press a key and release it once a whole frame has seen it.
     *
     * @param keyCode key code
     */
    public static void tap(int keyCode)
    {
        canvas.keyPressed(keyCode);
        frames(2);
        canvas.keyReleased(keyCode);
    }

    /**
     * Press the key of a game action.
     *
     * @param action game action such as Canvas.LEFT
     */
    public static void tapAction(int action)
    {
        tap(canvas.getKeyCode(action));
    }

    /**
     * Go back to the menu from any screen but a game in flight.
     */
    public static void toMenu()
    {
        while (GameCanvas.state != 2)
        {
            if (GameCanvas.state == 6)
            {
                waitFor(() -> GameCanvas.stateFrame > 20);
            }
            tap(ANY_KEY);
        }
    }

    /**
     * Go to the menu and step to an item.
     *
     * @param index index into GameText.menuItems
     */
    public static void select(int index)
    {
        toMenu();
        while (GameCanvas.menuIndex != index)
        {
            tapAction(Canvas.RIGHT);
        }
    }

    /**
     * Choose a menu item from the menu.
     *
     * @param index index into GameText.menuItems
     */
    public static void choose(int index)
    {
        select(index);
        tapAction(Canvas.FIRE);
    }

    /**
     * Wait until the game leaves a state.
     *
     * @param state the state it is in
     * @return the last stateFrame seen in that state
     */
    public static int lastFrameIn(int state)
    {
        int[] last = new int[1];
        waitFor(() ->
        {
            if (GameCanvas.state == state)
            {
                last[0] = GameCanvas.stateFrame;
            }
            return GameCanvas.state != state;
        });
        return last[0];
    }

    /**
     * Start a game and wait until the plane is free after GO!.
     */
    public static void play()
    {
        choose(0);
        waitFor(() -> GameCanvas.state == 5 && GameCanvas.stateFrame > 20);
    }

    /**
     * Check column of the frame to come, as updateGame computes it after advancing columnHead.
     *
     * @param ahead 0 for the column just checked, 1 for the next frame's, and so on
     * @return column index
     */
    public static int checkedColumn(int ahead)
    {
        return (GameCanvas.columnHead + GameCanvas.lookAhead + 1 + ahead) % GameCanvas.columnCount;
    }

    /**
     * Column that the last update wrote.
     *
     * @return column index
     */
    public static int writtenColumn()
    {
        return (GameCanvas.columnHead + GameCanvas.columnCount - 1) % GameCanvas.columnCount;
    }

    /**
     * Whether the crash rule of updateGame ends a flight at height y in column c.
     *
     * @param c column
     * @param y plane height
     * @return true on a crash
     */
    public static boolean crashes(int c, int y)
    {
        int[][] g = GameCanvas.gaps;
        return y < g[0][c] || g[1][c] < y || g[2][c] != -1 && g[2][c] < y && y < g[2][c] + GameCanvas.bookHeight;
    }

    /**
     * Steer the plane, frame by frame, through the columns already written, until the game leaves
     * state 5 or the condition holds. Each frame it holds or releases ANY_KEY.
     *
     * @param aimAtBook steer into a book when one can be reached, else keep the widest margin
     * @param untilCondition checked after each frame
     * @param eachFrame run after each frame that the game goes on, or null
     */
    public static void fly(boolean aimAtBook, BooleanSupplier untilCondition, Runnable eachFrame)
    {
        while (GameCanvas.state == 5 && !untilCondition.getAsBoolean())
        {
            boolean hold = plan(1, GameCanvas.planeY, GameCanvas.planeVelocity, aimAtBook, -1)
                >= plan(1, GameCanvas.planeY, GameCanvas.planeVelocity, aimAtBook, 1);
            if (hold != holding)
            {
                if (hold)
                {
                    canvas.keyPressed(ANY_KEY);
                }
                else
                {
                    canvas.keyReleased(ANY_KEY);
                }
                holding = hold;
            }
            // Wait until the next update has written its column.
            int head = GameCanvas.columnHead;
            waitFor(() -> GameCanvas.columnHead != head || GameCanvas.state != 5);
            sleep(2);
            if (eachFrame != null && GameCanvas.state == 5)
            {
                eachFrame.run();
            }
        }
        canvas.keyReleased(ANY_KEY);
        holding = false;
    }

    /**
     * Value of one step of the plane: below 0 for a crash, the largest int for touching a book
     * when aimed at, else the least margin to an edge along the best path that follows.
     */
    private static int plan(int ahead, int y, int velocity, boolean aimAtBook, int step)
    {
        int v = Math.max(-GameCanvas.maxSpeed, Math.min(GameCanvas.maxSpeed, velocity + step));
        int c = checkedColumn(ahead);
        int[][] g = GameCanvas.gaps;
        y += v;
        if (crashes(c, y))
        {
            return aimAtBook && y >= g[0][c] && y <= g[1][c] ? Integer.MAX_VALUE : -1;
        }
        int margin = Math.min(y - g[0][c], g[1][c] - y);
        if (g[2][c] != -1)
        {
            margin = Math.min(margin, Math.min(Math.abs(y - g[2][c]), Math.abs(g[2][c] + GameCanvas.bookHeight - y)));
        }
        // Columns further ahead still hold the previous pass around the ring; 12 frames are enough
        // to steer and keep the search quick on wide screens.
        if (ahead == Math.min(12, GameCanvas.columnCount - GameCanvas.lookAhead - 2))
        {
            return margin;
        }
        int rest = Math.max(plan(ahead + 1, y, v, aimAtBook, -1), plan(ahead + 1, y, v, aimAtBook, 1));
        return rest == Integer.MAX_VALUE ? rest : Math.min(margin, rest);
    }

    /**
     * Hold ANY_KEY from now until the plane crashes.
     */
    public static void climbToCrash()
    {
        canvas.keyPressed(ANY_KEY);
        waitFor(() -> GameCanvas.state == 6);
        canvas.keyReleased(ANY_KEY);
    }

    /**
     * Read the high score saved as record 1 of record store "pa".
     *
     * @return saved high score
     * @throws Exception when the record can't be read
     */
    public static int savedHighScore() throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore("pa", false);
        int saved = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
        rs.closeRecordStore();
        return saved;
    }

    /**
     * Paint the canvas into an image and look for a red outline around the score, top left.
     *
     * @return whether the score's outline is red
     */
    public static boolean scoreOutlineIsRed()
    {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[40 * 16];
        image.getRGB(rgb, 0, 40, 0, 0, 40, 16);
        for (int pixel : rgb)
        {
            if ((pixel & 0xFFFFFF) == 0xFF0000)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Start on a screen of the given size, check its size class and art, and play 30 frames.
     *
     * @param width screen width
     * @param height screen height
     * @param sizeClass expected size class
     * @param columnWidth expected column width, the width of the backgrounds and books
     * @param bookHeight expected book height
     * @param artHeight height of the class's backgrounds
     */
    public static void assertSizeClassPlays(int width, int height, int sizeClass, int columnWidth, int bookHeight, int artHeight)
    {
        start("--resizableDevice", "" + width, "" + height);
        assertEquals(sizeClass, GameCanvas.sizeClass);
        assertEquals(columnWidth, GameCanvas.columnWidth);
        assertEquals(bookHeight, GameCanvas.bookHeight);
        assertEquals(columnWidth, GameCanvas.backgroundB.getWidth());
        assertEquals(artHeight, GameCanvas.backgroundB.getHeight());
        play();
        assertEquals(columnWidth, GameCanvas.bookImages[2].getWidth());
        assertEquals(bookHeight, GameCanvas.bookImages[2].getHeight());
        fly(false, () -> GameCanvas.stateFrame > 50, null);
        assertEquals(5, GameCanvas.state);
        assertEquals(3 * (GameCanvas.stateFrame - 20), GameCanvas.score);
    }

    /**
     * Count the threads running the game loop.
     *
     * @return number of threads inside GameCanvas.run
     */
    public static int gameThreads()
    {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        {
            for (StackTraceElement e : stack)
            {
                if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run"))
                {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Sleep.
     *
     * @param ms milliseconds
     */
    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
