import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 4: the about screen.
 */
public class AboutTest
{
    /**
     * ABOUT shows the version from the MIDlet descriptor and the about lines; a key goes back.
     */
    @Test
    public void aboutShowsDescriptorVersion()
    {
        Host.start();
        Host.choose(2);
        assertEquals(4, GameCanvas.state);
        assertEquals("1.0.0", GameCanvas.midlet.getAppProperty("MIDlet-Version"));
        assertEquals("Copyright 2006 Example Studio", GameText.aboutLines[0]);
        Host.tap(Host.ANY_KEY);
        assertEquals(2, GameCanvas.state);
    }
}
