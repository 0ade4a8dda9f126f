/*
 * Immutable AutoValue point holding a "Point" tag and a two-element [longitude, latitude] list;
 * getX reads index 0 (longitude) and getY index 1 (latitude).
 */
package unnamed;

import com.google.auto.value.AutoValue;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

@AutoValue
public abstract class Point2 implements Serializable {

    public static Point2 of(double longitude, double latitude){
        // The generated constructor takes properties in declaration order, so "Point" fills
        // getDubLin and the list fills coordinates.
        return new AutoValue_Point2(
                "Point",
                Arrays.asList(longitude, latitude)
        );
    }
    public double getY() {
        List<Double> coordinates = coordinates();
        return coordinates.get(1);
    }

    public double getX() {
        List<Double> coordinates = coordinates();
        return coordinates.get(0);
    }

    protected abstract String getDubLin();

    public abstract List<Double> coordinates();

}
