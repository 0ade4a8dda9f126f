package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the name TraditionalTrackActivity's marker gives
 * the offset it returns from getOffset.
 */
public class RectOffset extends LabelAnchor {

    public RectOffset(float x, float y) {
        super(x, y);
    }
}
