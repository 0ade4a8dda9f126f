package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the y axis;
 * the charts' left and right axes are of this type.
 */
public class YAxis extends YAxisBase {

    public YAxis(XAxisBase.AxisDependency side) {
        axisDependency = side;
    }
}
