package unnamed;

/**
 * Gives renderers axis transformers, axis inversion and a y range.
 */
public interface ChartDataProvider extends AnimationContext {
	PointTransformer getAxis(XAxisBase.Dependency xAxis);

	boolean isInverted(XAxisBase.Dependency xAxis);

	LineDataSetBase getLineData();

	/**
	 * BarBuffer.computeRange passes this to getEntryForXValue as an x value.
	 */
	float getYMin();

	float getYMax();
}
