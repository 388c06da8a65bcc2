/**
 * Text shown by the game.
 * 
 */
public final class GameText
{
    /**
     * GameCanvas.run replaces this, aboutLines and previewLines with copies wrapped to the screen
     * width less four pixels.
     */
    public static String[] instructionLines = {
        "Hold any key to fly up. Release key to float down. Press * key to pause."
    };
    public static String[] aboutLines = {
        "Copyright 2006 Example Studio",
        "www.studio.example"
    };
    public static String[] previewLines = {
        "Preview Over",
        "We hope you enjoyed it, please visit www.studio.example for the full game."
    };

    /**
     * Index order drives updateMenu: 0 starts a game, 1 shows controls, 2 about, 3 quits.
     */
    public static final String[] menuItems = {
        "START",
        "CONTROLS",
        "ABOUT",
        "QUIT"
    };
}
