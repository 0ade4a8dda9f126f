package unnamed;

/**
 * Supplies the y position down to which a line data set is filled.
 */
public interface FillFormatter {

    /**
     * Returns the vertical (y-axis) position for a filled line.
     *
     * @param dataSet        the ILineDataSet to be filled
     * @param dataProvider the Interface providing linedata
     * @return fill line position
     */
    float getFillLinePosition(LineDataSetInterface dataSet, ChartData2 dataProvider);
}
