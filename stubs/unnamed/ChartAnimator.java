package unnamed;

/**
 * Stand-in for MPAndroidChart's ChartAnimator (the library is not served): the share of the data
 * along x and of each value along y that the renderers draw. Charts here are drawn whole.
 */
public class ChartAnimator {
    /**
     * Stays 1 here; MPAndroidChart's ChartAnimator moves both phases from 0 to 1 while it
     * animates.
     */
    public float phaseX = 1f;
    public float phaseY = 1f;
}
