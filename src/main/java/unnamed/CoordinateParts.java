/*
 * Splits a decimal angle into zero-padded text parts, with the sign dropped: whole degrees, whole
 * minutes, and the rest of the minute in thousandths.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CoordinateParts {
	public String degrees;
	public String minutes;
	public String seconds;
	
	public static final DecimalFormat decimalFormat = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
	
	public static CoordinateParts toDms(double degrees, boolean isLonngitude) {
		CoordinateParts parts = new CoordinateParts();
		
		int deg = (int)degrees; 
		// The flag pads degrees to two digits, otherwise to three, so 5 becomes "05" or "005".
		if (isLonngitude) {
			parts.degrees = (deg <= 9 && deg >= -9) ? "0" + String.valueOf(Math.abs(deg)) : String.valueOf(Math.abs(deg));
		}
		else {
			parts.degrees = (deg <= 9 && deg >= -9) ? "00" + String.valueOf(Math.abs(deg))
					: (deg <= 99 && deg >= -99) ? "0" + String.valueOf(Math.abs(deg)) : String.valueOf(Math.abs(deg));
		}
		
		double sec = (degrees % 1) * 60;
		String min = String.valueOf((int) sec);
		double sec3 = sec % 1;
		// Multiplying and dividing by 60 cancel, so this is still the minute fraction; e.g. 12.125
		// gives 7.5 minutes, so minutes "07" and seconds "500".
		double sec2 = ((sec3 * 60) / 60) ;
		// Locale.US formatting keeps '.' as the decimal separator, so Double.valueOf can parse the
		// rounded text.
		double sec1 = Double.valueOf(decimalFormat.format(sec2));
		sec1 = sec1 * 1000;
		int sec4 = (int) sec1;
		String sec5;
		// Rounding can reach 1.000, e.g. 0.9996 becomes 1000, so the part wraps to "000" and the
		// minute goes up by one.
		if(sec4 > 999){
			sec5 = "000";
			int min4 = Integer.parseInt(min);
			min4 += 1;
			min = (min4 <= 9 && min4 >= -9) ? "0" + String.valueOf(Math.abs(min4)) : String.valueOf(Math.abs(min4));
		}
		else{
			int min3 = Integer.parseInt(min);
			min = (min3 <= 9 && min3 >= -9) ? "0" + String.valueOf(Math.abs(min3)) : String.valueOf(Math.abs(min3));
			sec5 = (sec4 <= 9 && sec4 >= -9) ? "00" + String.valueOf(Math.abs(sec4))
					: (sec4 <= 99 && sec4 >= -99) ? "0" + String.valueOf(Math.abs(sec4)) : String.valueOf(Math.abs(sec4));
		}
		parts.minutes = min;
		parts.seconds = sec5;
		return parts;
	}
}
