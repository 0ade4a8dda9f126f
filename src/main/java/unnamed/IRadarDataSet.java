/*
 * Extends the data set contract for RadarEntry items with seven extra accessors returning ints,
 * floats and one boolean.
 */
package unnamed;

import com.github.mikephil.charting.data.RadarEntry;

public interface IRadarDataSet extends DataSetBase<RadarEntry> {

    int G();

    boolean O();

    float f();

    float h0();

    int n();

    float q();

    int s();

}
