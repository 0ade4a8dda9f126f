package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the y axis under the name HomeTVActivity uses;
 * the charts' left and right axes are of this type.
 */
public class ih extends YAxisBase {

    public ih(XAxisBase.AxisDependency side) {
        axisDependency = side;
    }
}
