/*
 * Renderer-facing chart queries: the transformer and inversion for each axis, the chart data, and
 * Y bounds.
 */
package unnamed;

public interface ChartDataProvider extends AnimationContext {
	PointTransformer getTransformer(XAxisBase.AxisDependency xAxis);

	boolean isInverted(XAxisBase.AxisDependency xAxis);

	LineDataSetBase getData();

	float getYMin();

	float getYMax();
}
