package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the x axis, as AxisRenderer draws it, with the
 * side its labels go to and their measured size.
 */
public class AxisSettings extends XAxisBase {

    public enum LabelPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    public LabelPosition labelPosition = LabelPosition.TOP;
    public float labelRotationAngle = 0f;
    public int labelWidth = 1;
    public int labelHeight = 1;
    public int labelRotatedWidth = 1;
    public int labelRotatedHeight = 1;
    public boolean avoidFirstLastClipping = false;
    /** Least room between two labels, in characters; 0 leaves the label count alone. */
    public int labelSpacing = 0;

    public AxisSettings() {
        // the x axis spans the data exactly
        spaceTop = 0f;
        spaceBottom = 0f;
        // This 4 is used as pixels as it stands, whereas MPAndroidChart's x axis converts its 4 dp
        // to pixels.
        yOffset = 4f;
    }

    public void setLabelSpacing(int characters) {
        labelSpacing = Math.max(0, characters);
    }
}
