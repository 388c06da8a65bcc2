import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas and main loop.
 * 
 */
public final class GameCanvas
    extends Canvas
    implements Runnable
{
    // Screen constants
    public static int screenWidth, screenHeight;            // Screen size
    public static int halfWidth, halfHeight;                // Screen midpoints
    /**
     * sizeClass 0, 1 or 2 picks the /small, /large or /xlarge image folder. On class 0,
     * columnWidth and bookHeight are halved.
     */
    public static int sizeClass, columnWidth, bookHeight;   // Size classes for resources
    public static int columnCount, areaHeight, playHeight;  // Height of play area
    /**
     * Caps the starting gap height on tall screens.
     */
    public static int maxPlayHeight = 220;                  // Maximum play height (neatness)
    
    // Animation
    public static long           lastFrameTime   = 0;               // Current frame time
    /**
     * The back buffer is a ring of columns. Column i is drawn at x = i * columnWidth, and
     * paintGame shows it rotated by columnHead.
     */
    public static Image        backBuffer;                        // Back buffer for double buffering
    public static Graphics       backGraphics;                      // Back buffer graphics context

    // Game variables
    public static int columnHead, scrollWidth, lookAhead;   // Play area variables
    /**
     * Pixels per frame. Velocity is clamped to -8..8, and the sprite thresholds in paintPlane
     * assume that range.
     */
    public static int maxSpeed = 8;                         // Plane speed
    
    // Fonts
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    // MIDlet
    public static PaperAirplane midlet;
    
    // Random source
    public static Random random = new Random(System.currentTimeMillis());
    
    // Controls
    public static boolean anyKeyHeld = false;
    public static boolean upPressed = false;
    public static boolean downPressed = false;
    public static boolean leftPressed = false;
    public static boolean rightPressed = false;
    public static boolean firePressed = false;
    
    // State orchestration
    public static boolean running = true;
    public static boolean paused = false;
    
    /**
     * While set, the gap stops shrinking and moving, books stop appearing and the score is hidden.
     */
    public static boolean cruising = false; // Win-state
    
    public static int menuIndex = 0;
    public static int highScore = 0;
    
    // Game state
    public static int score = 0;
    /**
     * Per column: [0] gap top, [1] gap bottom, [2] book top or -1 for no book.
     */
    public static int[][] gaps;
    public static int gapTop;
    public static int gapHeight;
    public static int gapVelocity;
    public static int planeY;
    public static int planeVelocity = 0;
    
    // 0 - Intro
    // 1 - Press any key
    // 2 - Menu
    // 3 - Controls
    // 4 - About
    // 5 - Game
    // 6 - Game Over
    public static int state = 0;
    /**
     * Counts update calls since the last setState. The first update in a state sees 1, and paint
     * may see 0.
     */
    public static int stateFrame = 0;
    
    // Sprites
    public static Image
        planeLevel,
        planeClimbSlow, planeClimbMid,
        planeClimbFast, planeDiveSlow,
        planeDiveMid, planeDiveFast,
        planeCrashed,
        backgroundA,
        backgroundB,
        titleImage,
        copyrightImage;
    
    public static Image[] bookImages = new Image[3];
    
    /**
     * Save the MIDlet.
     * 
     * @param midlet midlet controller
     */
    public GameCanvas(PaperAirplane midlet)
    {
        // All game state is static, so every canvas instance shares it.
        GameCanvas.midlet = midlet;
    }
    
    /**
     * Nothing to do when the canvas is shown.
     */
    public final void showNotify()
    {
    }

    /**
     * Pause the game when the canvas is hidden.
     */
    public final void hideNotify()
    {
        // Held keys are dropped so a key still down when the canvas was hidden does not keep the
        // plane climbing.
        paused = true;
        clearKeys();
    }

    /**
     * Run the game.
     */
    public final void run()
    {
        // Get screen size
        screenWidth = getWidth();
        screenHeight = getHeight();
        if (System.getProperty("microedition.platform") != null && System.getProperty("microedition.platform").startsWith("Nokia")
            && screenWidth == 176)
        {
            // Use the full 208 pixel height on 176 pixel wide Nokia screens
            screenHeight = 208;
        }
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        // For example, 128x128 gives class 0, 176x208 gives 1 and 240x320 gives 2. A 160x200
        // screen gives 1 because its height exceeds 160.
        sizeClass = screenWidth < 176 && screenHeight <= 160 ? 0 : screenWidth < 240 ? 1 : 2;
        columnWidth = sizeClass == 0 ? 4 : 8;
        bookHeight = sizeClass == 0 ? 16 : 32;
        
        // Create back buffer
        backBuffer = Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();

        // Configure sprites
        loadGameImages();
        // Wrapping needs the real screen width, so it happens here rather than in static
        // initialisers. The 4 pixels leave a margin for the outline.
        GameText.instructionLines = TextUtil.wrapLines(GameText.instructionLines, screenWidth - 4, smallFont, "", " ", " ");
        GameText.aboutLines = TextUtil.wrapLines(GameText.aboutLines, screenWidth - 4, smallFont, "", " ", " ");
        GameText.previewLines = TextUtil.wrapLines(GameText.previewLines, screenWidth - 4, smallFont, "", " ", " ");

        // Configure variables
        areaHeight = screenHeight;
        // At least 20 pixels stay outside the starting gap, 10 above it, since gapTop =
        // (areaHeight - playHeight) / 2.
        playHeight = areaHeight - 20;
        if (playHeight > maxPlayHeight)
        {
            playHeight = maxPlayHeight;
        }
        // Rounds up so a partial column still covers the right edge. For example, 130 / 4 = 32
        // remainder 2, giving 33 columns.
        columnCount = screenWidth / columnWidth;
        if (columnCount * columnWidth < screenWidth)
        {
            ++columnCount;
        }
        gaps = new int[3][columnCount];
        // For example, 22 columns give lookAhead 5 and scrollWidth 6 * 8 = 48, the x where the
        // plane's right edge is drawn.
        lookAhead = columnCount / 4;
        scrollWidth = (lookAhead + 1) * columnWidth;

        // Main thread
        setState(0);
        while (running)
        {
            // Sleep until 66 ms has elapsed (15 frames per second cap)
            long delta = System.currentTimeMillis() - lastFrameTime;
            // Pads each frame to 66 ms. If update and paint took 40 ms, it sleeps 26 ms. A slow
            // frame only yields and is never made up.
            if (delta < 66)
            {
                try
                {
                    Thread.sleep(66 - delta);
                }
                catch (InterruptedException e)
                {
                }
            }
            else
            {
                Thread.yield();
            }
            lastFrameTime = System.currentTimeMillis();

            // Update and repaint screen
            update();
            // serviceRepaints waits for paint to finish, so paint never runs while update is
            // changing the shared static state.
            repaint();
            serviceRepaints();
        }

        // Send quit signal to the MIDlet
        midlet.quit();
    }

    /**
     * Load game sprites.
     */
    private static void loadGameImages()
    {
        try
        {
            // Backgrounds depend on size class; plane sprites come from the root for every size.
            String dir = sizeClass == 0 ? "/small" : sizeClass == 2 ? "/xlarge" : "/large";            
            
            // Backgrounds
            backgroundA = Image.createImage(dir + "/bg0.png");
            backgroundB = Image.createImage(dir + "/bg1.png");
            
            // Plane angles
            planeClimbFast = Image.createImage("/plane0.png");
            planeClimbMid = Image.createImage("/plane1.png");
            planeClimbSlow = Image.createImage("/plane2.png");
            planeLevel = Image.createImage("/plane3.png");
            planeDiveSlow = Image.createImage("/plane4.png");
            planeDiveMid = Image.createImage("/plane5.png");
            planeDiveFast = Image.createImage("/plane6.png");
        }
        catch (IOException e)
        {
            // A failure leaves the remaining images null. paint draws nothing while planeLevel is
            // null.
            e.printStackTrace();
        }
    }

    /**
     * Load menu sprites.
     */
    private static void loadMenuImages()
    {
        try
        {
            String dir = sizeClass == 0 ? "/small" : sizeClass == 2 ? "/xlarge" : "/large";
            
            // Title image
            titleImage = Image.createImage(dir + "/title.png");

            // Copyright image
            copyrightImage = Image.createImage("/copyright.png");
            
            // Plane crashed
            planeCrashed = Image.createImage("/plane7.png");
            
            // Books
            for (int i = 0; i < bookImages.length; i++)
            {
                bookImages[i] = Image.createImage(dir + "/book" + i + ".png");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Update method - called by the main thread to update the logic of the game.
     */
    private void update()
    {
        // Incremented before dispatch, so handlers see 1 on the first frame after setState.
        ++stateFrame;

        switch (state)
        {
            case 0:
                updateIntro();
                return;
            case 1:
                updatePressKey();
                return;
            case 2:
                updateMenu();
                return;
            case 3:
                updateControls();
                return;
            case 4:
                updateAbout();
                return;
            case 5:
                updateGame();
                return;
            case 6:
                updateGameOver();
                return;
        }
    }

    /**
     * Update the intro until its animation ends or a key is pressed.
     */
    private void updateIntro()
    {
        if (stateFrame == 1)
        {
            planeY = halfHeight;
        }
        // The intro plane moves 4 pixels per frame, so the title lasts screenWidth / 4 + 10
        // frames, 54 on a 176 wide screen. Menu images are loaded only now, before state 1 first
        // draws them.
        if (anyKeyHeld || stateFrame > screenWidth / 4 + 10)
        {
            loadMenuImages();
            loadHighScore();
            setState(1);
            return;
        }
    }
    
    /**
     * Update the copyright screen until a key is pressed.
     */
    private void updatePressKey()
    {
        if (anyKeyHeld)
        {
            copyrightImage = null;
            setState(2);
        }
    }

    /**
     * Update the main menu system selection.
     */
    private void updateMenu()
    {
        if (firePressed)
        {
            switch (menuIndex)
            {
                case 0:
                    backGraphics.setColor(0x000000);
                    backGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    setState(5);
                    break;
                case 1:
                    setState(3);
                    break;
                case 2:
                    setState(4);
                    break;
                case 3:
                    // Ends the main loop, which then calls midlet.quit().
                    running = false;
                    break;
            }
        }
        else if (upPressed || leftPressed)
        {
            --menuIndex;
            if (menuIndex < 0)
            {
                menuIndex = GameText.menuItems.length - 1;
            }
        }
        else if (downPressed || rightPressed)
        {
            ++menuIndex;
            if (menuIndex >= GameText.menuItems.length)
            {
                menuIndex = 0;
            }
        }
        // Keys are cleared every frame, so holding a key moves the menu one step rather than
        // repeating.
        clearKeys();
    }

    /**
     * Update the instructions screen until a key is pressed.
     */
    private void updateControls()
    {
        if (anyKeyHeld)
        {
            setState(2);
        }
    }
    
    /**
     * Update the about screen until a key is pressed.
     */
    private void updateAbout()
    {
        if (anyKeyHeld)
        {
            setState(2);
        }
    }

    /**
     * Update the simulation.
     */
    private void updateGame()
    {
        // Pause? Frame 1 still resets the game, so a pause before it does not keep the last game.
        if (paused && stateFrame > 1)
        {
            // A star press sets paused and clears the keys in keyPressed, so it cannot resume here
            // on the same press. Any later press resumes.
            if (anyKeyHeld)
            {
                paused = false;
            }
            else
            {
                return;
            }
        }

        // Reset game
        if (stateFrame == 1)
        {
            cruising = false;
            score = 0;
            // For example, areaHeight 208 and playHeight 188 give gapTop 10.
            gapTop = (areaHeight - playHeight) / 2;
            gapHeight = playHeight;
            gapVelocity = 0;
            planeY = areaHeight / 2;
            planeVelocity = -maxSpeed;
            columnHead = columnCount - 1;

            // Fill background
            for (int i = 0; i < columnCount; i++)
            {
                backGraphics.drawImage(i % 2 == 0 ? backgroundA : backgroundB, i * columnWidth, 0, Graphics.TOP | Graphics.LEFT);
                backGraphics.setColor(0x000000);
                backGraphics.fillRect(i * columnWidth, gapTop, columnWidth, gapHeight);

                // Every column starts with the full gap and no book.
                gaps[0][i] = gapTop;
                gaps[1][i] = gapTop + gapHeight;
                gaps[2][i] = -1;
            }
        }

        // Ready for first key press?
        if (stateFrame <= 20)
        {
            // Frames 2 to 20 hold the plane still while READY? and GO! are shown.
            return;
        }

        // Increment score
        score += 3;
        
        // Increase or decrease plane velocity
        planeVelocity = anyKeyHeld ? planeVelocity - 1 : planeVelocity + 1;

        // Limit velocity to max speed in both directions
        if (planeVelocity < -maxSpeed)
        {
            planeVelocity = -maxSpeed;
        }
        else if (planeVelocity > maxSpeed)
        {
            planeVelocity = maxSpeed;
        }

        // Plane movement
        planeY += planeVelocity;

        // Level up - gradually reduce the gap size
        if (!cruising && stateFrame % 10 == 0)
        {
            // The gap narrows by one pixel every 10 frames.
            --gapHeight;
        }

        // Update gap position and velocity
        if (!cruising && TextUtil.abs(random.nextInt() % 10) < 1)
        {
            // Randomly adjust velocity
            gapVelocity = TextUtil.abs(random.nextInt() % 10) - 5;
        }

        // Move gaps
        gapTop += gapVelocity;

        // Top limit
        if (gapTop < 1)
        {
            // The random step gives gapVelocity in -5..4. The gap bounces off the top and stays at
            // least 1 pixel below it.
            gapTop = 1;
            gapVelocity = TextUtil.abs(gapVelocity);
        }

        // Bottom limit
        if (gapTop > areaHeight - gapHeight)
        {
            // Keeps gapTop + gapHeight within areaHeight, reversing velocity upward.
            gapTop = areaHeight - gapHeight;
            gapVelocity = -TextUtil.abs(gapVelocity);
        }

        // Remember column gap areas
        gaps[0][columnHead] = gapTop;
        // Column k appears (k - columnHead) mod columnCount columns from the left, so the column
        // just written becomes the rightmost after the advance.
        gaps[1][columnHead] = gapTop + gapHeight;

        // Generate book location
        if (!cruising && stateFrame % 10 == 0)
        {
            // Get a position between gap top and gap bottom (not out of gap)
            int bookY = gapTop + TextUtil.abs(random.nextInt() % (gapHeight - bookHeight));
            // The offset lies in 0..gapHeight - bookHeight - 1, so the book lies inside the gap.
            // With gapTop 10, gapHeight 188 and bookHeight 32, the book top is in 10..165.
            gaps[2][columnHead] = bookY;
        }
        else
        {
            // Clears any book left from the previous pass around the ring.
            gaps[2][columnHead] = -1;
        }

        // Filled a column - advance!
        columnHead = (columnHead + 1) % columnCount;

        // Analyze crash at point before viewable plane
        int c = (columnHead + lookAhead + 1) % columnCount;
        // Column c is drawn at screen x = scrollWidth, the plane's right edge. Only the point
        // planeY is tested: it must lie within the gap and not strictly inside a book.
        if (planeY < gaps[0][c] || gaps[1][c] < planeY
            || gaps[2][c] != -1 && gaps[2][c] < planeY && planeY < gaps[2][c] + bookHeight)
        {
            setState(6);
        }

        // Widen the gap and stop scoring once 1000 points are reached
        if (score >= 1000)
        {
            // Scoring adds 3 per frame, so the cap is reached after 334 frames past frame 20,
            // about 22 seconds at 15 fps.
            score = 1000;
            gapTop = (areaHeight - playHeight) / 2;
            gapHeight = playHeight;
            gapVelocity = 0;
            cruising = true;
        }
    }

    /**
     * On "Game Over" - wait for 80 frames or a user key press.
     */
    private void updateGameOver()
    {
        // The crashed plane falls 1 + 2 + ... + 19 = 190 pixels in total.
        if (stateFrame < 20)
        {
            // Accelerate falling if crashed
            planeY += stateFrame;
        }
        // Returns to the menu at frame 80, about 5.3 seconds. Key presses in the first 20 frames
        // are ignored.
        if (stateFrame == 80 || anyKeyHeld && stateFrame > 20)
        {
            if (score > highScore)
            {
                highScore = score;
                // The record is written only when the high score is beaten.
                saveHighScore();
            }
            setState(2);
        }
    }

    /**
     * Paint method - draws the screen for the current state.
     * 
     * @param g Graphics context
     */
    public final void paint(final Graphics g)
    {
        // Abort if sprites not loaded or the canvas is hidden
        if (planeLevel == null || !isShown())
        {
            // The system can call paint before run has loaded the sprites.
            return;
        }

        switch (state)
        {
            case 0:
                paintIntro(g);
                return;
            case 1:
                paintPressKey(g);
                return;
            case 2:
                paintMenu(g);
                return;
            case 3:
                paintControls(g);
                return;
            case 4:
                paintAbout(g);
                return;
            case 5:
            case 6:
                paintGame(g);
                return;
        }
    }
    
    /**
     * Intro animation.
     */
    private void paintIntro(final Graphics g)
    {
        // Initial blank page
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Wait to scroll intro
        int planeWidth = planeLevel.getWidth() * 3 / 2;
        // While translated, the plane's right edge sits at stateFrame * 4, so it enters from the
        // left at 4 pixels per frame.
        if (stateFrame < (screenWidth + planeWidth) / 4)
        {
            g.translate(-screenWidth - planeWidth + stateFrame * 4, 0);
        }

        // Bob the plane up and down within half of max speed
        planeVelocity = stateFrame % 15 > 5 ? planeVelocity - 1 : planeVelocity + 1;
        // Velocity rises for 6 and falls for 9 of every 15 frames, clamped to -4..4. paint changes
        // planeVelocity and planeY here.
        if (planeVelocity < -maxSpeed / 2)
        {
            planeVelocity = -maxSpeed / 2;
        }
        else if (planeVelocity > maxSpeed / 2)
        {
            planeVelocity = maxSpeed / 2;
        }
        planeY += planeVelocity;
        paintPlane(g, screenWidth + planeWidth, planeY, planeVelocity);

        // Background
        paintBackground(g, false, false);
    }
    
    /**
     * Paint the background with optional title and copyright.
     */
    private static void paintBackground(final Graphics g, final boolean showTitle, final boolean showCopyright)
    {
        // Remove plane and high score
        for (int i = 0; i < columnCount; i++)
        {
            g.drawImage(i % 2 == 0 ? backgroundA : backgroundB, i * columnWidth, 0, Graphics.TOP | Graphics.LEFT);
        }

        // Title
        if (showTitle)
        {
            // The title is centred at a quarter of the screen height.
            g.drawImage(titleImage, halfWidth, halfHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        
        // Copyright
        if (showCopyright)
        {
            g.drawImage(copyrightImage, halfWidth, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
    
    /**
     * Wait for a key press.
     */
    private void paintPressKey(final Graphics g)
    {
        // Remove plane and high score
        paintBackground(g, true, true);

        // Blink notice
        if (stateFrame % 6 < 3)
        {
            // Visible 3 of every 6 frames, a blink period of about 0.4 seconds.
            TextUtil.drawOutlinedString(g, "Press any key", halfWidth, halfHeight, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0xFF0000, mediumFont);
        }
    }
    
    /**
     * Main menu.
     */
    private void paintMenu(final Graphics g)
    {
        paintBackground(g, true, false);
        
        // Selected menu item
        int lineHeight = smallFont.getHeight() + 1;
        TextUtil.drawOutlinedString(g, "< " + GameText.menuItems[menuIndex] + " >", halfWidth, halfHeight, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0xFF0000, mediumFont);

        // Preview notice
        TextUtil.drawOutlinedString(g, "Preview Version", halfWidth, screenHeight - lineHeight * 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0x000000, smallFont);
    }

    /**
     * Controls screen.
     */
    private void paintControls(final Graphics g)
    {
        int y;
        int lineHeight = smallFont.getHeight() + 1;
        // Text goes below the title only if the heading and lines fit in half the screen.
        // Otherwise the title is dropped and the text starts at the top.
        if (GameText.instructionLines.length * lineHeight + (mediumFont.getHeight() + 1) < halfHeight)
        {
            // Remove plane and high score
            paintBackground(g, true, false);
            y = halfHeight;
        }
        else
        {
            paintBackground(g, false, false);
            y = 1;
        }

        // Instructions
        TextUtil.drawOutlinedString(g, "CONTROLS", halfWidth, y, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0xFF0000, mediumFont);
        y += mediumFont.getHeight() + 1;
        for (int i = 0; i < GameText.instructionLines.length; i++)
        {
            TextUtil.drawOutlinedString(g, GameText.instructionLines[i], halfWidth, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0x000000, smallFont);
        }
    }

    /**
     * About screen.
     */
    private void paintAbout(final Graphics g)
    {
        int y;
        int lineHeight = smallFont.getHeight() + 1;
        // The extra line is for the version string.
        if ((GameText.aboutLines.length + 1) * lineHeight + (mediumFont.getHeight() + 1) < halfHeight)
        {
            // Remove plane and high score
            paintBackground(g, true, false);
            y = halfHeight;
        }
        else
        {
            paintBackground(g, false, false);
            y = 1;
        }

        // Title
        TextUtil.drawOutlinedString(g, "ABOUT", halfWidth, y, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0xFF0000, mediumFont);
        y += mediumFont.getHeight() + 1;

        // Version
        TextUtil.drawOutlinedString(g, "v" + midlet.getAppProperty("MIDlet-Version"), halfWidth, y, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0x000000, smallFont);

        // Lines
        for (int i = 0; i < GameText.aboutLines.length; i++)
        {
            TextUtil.drawOutlinedString(g, GameText.aboutLines[i], halfWidth, y + (i + 1) * lineHeight, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0x000000, smallFont);
        }
    }

    /**
     * Paint the main game.
     */
    private void paintGame(final Graphics g)
    {
        // Ready? A new game is reset on frame 1; a crash is drawn from frame 0.
        if (state == 5 && stateFrame < 1)
        {
            return;
        }

        // Paint back buffer (copy screen-wide to fill columns)
        int c = columnHead - 1;
        // c is the column written by the last update. Only that column is redrawn into the back
        // buffer each frame; the rest persist.
        if (c < 0)
        {
            c = columnCount - 1;
        }
        int x = c * columnWidth;
        backGraphics.drawImage(c % 2 == 0 ? backgroundA : backgroundB, x, 0, Graphics.TOP | Graphics.LEFT);
        backGraphics.setColor(0x000000);
        backGraphics.fillRect(x, gaps[0][c], columnWidth, gaps[1][c] - gaps[0][c]);

        // Book obstacle
        if (gaps[2][c] != -1)
        {
            // gapTop is at least 1, so the book top is positive and the index is 0..2.
            int bookIndex = gaps[2][c] % bookImages.length;
            // The clip limits the sprite to one column by bookHeight, then is reset so later
            // back-buffer drawing is not cut.
            backGraphics.setClip(x, gaps[2][c], columnWidth, bookHeight);
            backGraphics.drawImage(bookImages[bookIndex], x, gaps[2][c], Graphics.TOP | Graphics.LEFT);
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
        }
        
        // Shake screen if lost
        if (state == 6)
        {
            // setState(6) runs inside update, so paint first sees frame 0. Frames 0 to 3 give four
            // shake offsets.
            if (stateFrame == 0)
            {
                g.translate(-2, -1);
            }
            else if (stateFrame == 1)
            {
                g.translate(-2, 1);
            }
            else if (stateFrame == 2)
            {
                g.translate(2, -1);
            }
            else if (stateFrame == 3)
            {
                g.translate(2, 1);
            }
            // The clip is set in translated coordinates so the full screen area is drawn.
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        
        // Direct paint back buffer
        x = -columnHead * columnWidth;
        // For example, columnHead 5 with columnWidth 8 draws copies at -40 and screenWidth - 40,
        // so buffer column 5 lands at screen x 0.
        g.drawImage(backBuffer, x, 0, Graphics.TOP | Graphics.LEFT);

        // Buffer wrap
        g.drawImage(backBuffer, screenWidth + x, 0, Graphics.TOP | Graphics.LEFT);

        // Paint plane
        paintPlane(g, scrollWidth, planeY, planeVelocity);

        // Display the score
        if (!cruising)
        {
            // The outline turns red once the score passes the high score.
            TextUtil.drawOutlinedString(g, score + "", 2, 2, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, score > highScore ? 0xFF0000
                : 0x000000, smallFont);
        }

        // Notice
        String notice;
        int outlineColor;
        int y = halfHeight;
        int lineHeight = smallFont.getHeight() + 1;
        if (state == 6)
        {
            // Game Over
            if (stateFrame <= 20)
            {
                // Game Over appears only after the 20 frame fall.
                return;
            }
            notice = "Game Over";
            outlineColor = 0x000000;
        }
        else if (paused)
        {
            // Paused
            TextUtil.drawOutlinedString(g, "PAUSED", halfWidth, y, Graphics.BASELINE | Graphics.HCENTER, 0xFFFFFF, 0xFF0000, mediumFont);
            if (stateFrame % 6 < 3)
            {
                TextUtil.drawOutlinedString(g, "Press any key", halfWidth, y + 2 * lineHeight, Graphics.BASELINE | Graphics.HCENTER, 0xFFFFFF, 0x000000, smallFont);
            }
            return;
        }
        else if (cruising)
        {
            // Cruising notice
            y -= lineHeight * GameText.previewLines.length / 2;
            // y was raised by half the block height, so the lines centre on halfHeight. Equal
            // colours mean no outline.
            for (int i = 0; i < GameText.previewLines.length; i++)
            {
                TextUtil.drawOutlinedString(g, GameText.previewLines[i], halfWidth, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0xFFFFFF, smallFont);
            }
            return;
        }
        else if (stateFrame < 10)
        {
            // Ready notice
            notice = "READY?";
            outlineColor = 0x000000;
        }
        else if (stateFrame < 20)
        {
            // Go!
            notice = "GO!";
            outlineColor = 0xFF0000;
        }
        else
        {
            return;
        }

        // Draw outlined text
        TextUtil.drawOutlinedString(g, notice, halfWidth, y, Graphics.BASELINE | Graphics.HCENTER, 0xFFFFFF, outlineColor, mediumFont);
    }

    /**
     * Paint a plane.
     *
     * @param g Graphics context
     * @param x X position
     * @param y Y position
     * @param velocity velocity
     */
    private static void paintPlane(final Graphics g, final int x, final int y, final int velocity)
    {
        Image p;

        // Plane state icon
        p = null;
        // Crashed overrides velocity. Otherwise: 7..8 planeDiveFast, 5..6 planeDiveMid, 2..4
        // planeDiveSlow, -1..1 planeLevel, -4..-2 planeClimbSlow, -6..-5 planeClimbMid, -7 and
        // below planeClimbFast.
        if (state == 6)
        {
            p = planeCrashed;
        }
        else if (velocity > 6)
        {
            p = planeDiveFast;
        }
        else if (velocity > 4)
        {
            p = planeDiveMid;
        }
        else if (velocity > 1)
        {
            p = planeDiveSlow;
        }
        else if (velocity > -2)
        {
            p = planeLevel;
        }
        else if (velocity > -5)
        {
            p = planeClimbSlow;
        }
        else if (velocity > -7)
        {
            p = planeClimbMid;
        }
        else
        {
            p = planeClimbFast;
        }

        // Draw sprite
        if (p != null)
        {
            // The right edge is anchored at x, and the sprite is centred on y shifted by velocity
            // / 2. Velocity 8 draws it 4 pixels higher.
            g.drawImage(p, x, y - (p.getHeight() / 2) - velocity / 2, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Record a key press.
     * 
     * @param keyCode The code of the key that was pressed
     */
    public final void keyPressed(final int keyCode)
    {
        // A single flag, not a count: releasing any key clears it even while another key is held.
        anyKeyHeld = true;
        
        // Pause the game
        if (!paused && keyCode == Canvas.KEY_STAR)
        {
            // Star pauses in any state. setState clears paused again.
            paused = true;
            clearKeys();
        }
        
        switch (getGameAction(keyCode))
        {
            case Canvas.UP:
                upPressed = true;
                return;
            case Canvas.DOWN:
                downPressed = true;
                return;
            case Canvas.LEFT:
                leftPressed = true;
                return;
            case Canvas.RIGHT:
                rightPressed = true;
                return;
            case Canvas.FIRE:
                firePressed = true;
                return;
        }
    }

    /**
     * Record a key release.
     * 
     * @param keyCode The code of the key that was released
     */
    public final void keyReleased(final int keyCode)
    {   
        anyKeyHeld = false;
        
        switch (getGameAction(keyCode))
        {
            case Canvas.UP:
                upPressed = false;
                return;
            case Canvas.DOWN:
                downPressed = false;
                return;
            case Canvas.LEFT:
                leftPressed = false;
                return;
            case Canvas.RIGHT:
                rightPressed = false;
                return;
            case Canvas.FIRE:
                firePressed = false;
                return;
        }
    }
    
    /**
     * Change the state of the game.
     *
     * @param newState new state code
     */
    private void setState(final int newState)
    {
        System.gc();
        state = newState;
        stateFrame = 0;
        // Any state change leaves the game unpaused with no keys held.
        paused = false;
        clearKeys();
    }

    /**
     * Clear keys.
     */
    public static void clearKeys()
    {
        anyKeyHeld = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        firePressed = false;
    }
    
    /**
     * Load the current high score.
     */
    private static void loadHighScore()
    {
        try
        {
	        // The store is not created here. On the first run this throws, and highScore stays 0.
	        // Record 1 holds one 4-byte int.
	        RecordStore rs = RecordStore.openRecordStore("pa", false);
	        byte[] data = rs.getRecord(1);
	        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
	        highScore = dis.readInt();
	        rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Save the high score to the record store.
     */
    private static void saveHighScore()
    {
        try
        {
            // The store is deleted and recreated so the single record is again ID 1. On the first
            // save there is nothing to delete, and the exception is ignored.
            RecordStore.deleteRecordStore("pa");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
	    try
	    {
		    RecordStore rs = RecordStore.openRecordStore("pa", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(highScore);
            byte[] data = baos.toByteArray();
            // The first record added to a new store gets ID 1, the one loadHighScore reads.
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
    }
}
