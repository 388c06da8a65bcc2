import org.junit.Test;

/**
 * Job 10. Size class 1: under 240 wide but higher than 160, /large art.
 */
public class LargeScreenTest
{
    /**
     * The screen picks its size class, whose art is loaded and played with.
     */
    @Test
    public void screenLoadsItsArtAndPlays()
    {
        Host.assertSizeClassPlays(160, 200, 1, 8, 32, 220);
    }
}
