import org.junit.Test;

/**
 * Job 10. Size class 2: 240 wide, /xlarge art.
 */
public class ExtraLargeScreenTest
{
    /**
     * The screen picks its size class, whose art is loaded and played with.
     */
    @Test
    public void screenLoadsItsArtAndPlays()
    {
        Host.assertSizeClassPlays(240, 320, 2, 8, 32, 320);
    }
}
