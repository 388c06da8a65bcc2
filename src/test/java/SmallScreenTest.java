import org.junit.Test;

/**
 * Job 10. Size class 0: under 176 wide and at most 160 high, /small art.
 */
public class SmallScreenTest
{
    /**
     * The screen picks its size class, whose art is loaded and played with.
     */
    @Test
    public void screenLoadsItsArtAndPlays()
    {
        Host.assertSizeClassPlays(128, 128, 0, 4, 16, 160);
    }
}
