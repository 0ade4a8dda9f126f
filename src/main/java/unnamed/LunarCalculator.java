package unnamed;

/**
 * Rise, set and meridian passage times of the sun and the moon for one day, from low-precision
 * series of their positions (accurate to a few minutes of time). Times are hours from the start of
 * the day passed in, as a modified Julian date (local midnight expressed in UT), so they come out
 * in local time; an event that does not happen in that day is -1.
 */
public class LunarCalculator {

	/** Body codes of calculateEvents and calculateTransit. */
	public static final int MOON = 0;
	public static final int SUN = 1;

	/**
	 * Arcseconds per radian: 180 * 3600 / π.
	 */
	public static final double ARCSEC = 206264.8062D;
	/**
	 * Mean obliquity of the ecliptic at J2000, used to turn ecliptic coordinates into equatorial
	 * ones.
	 */
	public static final double OBLIQUITY = Math.toRadians(23.43929111D);

	public double fractionalPart(double x) {
		// Always in [0, 1), negative inputs included: -0.25 gives 0.75.
		return x - Math.floor(x);
	}

	public double integerPart(double x) {
		return Math.floor(x);
	}

	/** 24-hour "HH:mm" of hours from midnight; a missing event is "--:--". */
	public String formatTime(double decimalHours) {
		if (decimalHours < 0) {
			return "--:--";
		}
		// Rounded to the minute before splitting: 23.999 hours is 1440 minutes and prints "00:00".
		int minutes = (int) Math.round(decimalHours * 60.D);
		return String.format("%02d:%02d", (minutes / 60) % 24, minutes % 60);
	}

	public String formatWithPrefix(double decimalHours, String prefix) {
		return prefix + formatTime(decimalHours);
	}

	/** Right ascension and declination (radians) of the body at the modified Julian date. */
	public double[] position(int body, double mjd) {
		// Julian centuries since J2000, which is MJD 51544.5.
		double t = (mjd - 51544.5D) / 36525.D;
		double sunAnomaly = 2 * Math.PI * fractionalPart(0.993133D + 99.997361D * t);
		double lon, lat = 0.D;
		if (body == SUN) {
			// The periodic terms are in arcseconds. Dividing by 1296000, the arcseconds in a full
			// turn, makes them fractions of a turn.
			lon = 2 * Math.PI * fractionalPart(0.7859453D + sunAnomaly / (2 * Math.PI)
					+ (6893.D * Math.sin(sunAnomaly) + 72.D * Math.sin(2 * sunAnomaly) + 6191.2D * t) / 1296000.D);
		} else {
			double meanLon = fractionalPart(0.606433D + 1336.855225D * t);
			double l = 2 * Math.PI * fractionalPart(0.374897D + 1325.552410D * t);
			double d = 2 * Math.PI * fractionalPart(0.827361D + 1236.853086D * t);
			double f = 2 * Math.PI * fractionalPart(0.259086D + 1342.227825D * t);
			double dl = 22640 * Math.sin(l) - 4586 * Math.sin(l - 2 * d) + 2370 * Math.sin(2 * d)
					+ 769 * Math.sin(2 * l) - 668 * Math.sin(sunAnomaly) - 412 * Math.sin(2 * f)
					- 212 * Math.sin(2 * l - 2 * d) - 206 * Math.sin(l + sunAnomaly - 2 * d)
					+ 192 * Math.sin(l + 2 * d) - 165 * Math.sin(sunAnomaly - 2 * d) - 125 * Math.sin(d)
					- 110 * Math.sin(l + sunAnomaly) + 148 * Math.sin(l - sunAnomaly) - 55 * Math.sin(2 * f - 2 * d);
			// Dividing by ARCSEC turns the arcsecond sums into radians.
			double s = f + (dl + 412 * Math.sin(2 * f) + 541 * Math.sin(sunAnomaly)) / ARCSEC;
			double h = f - 2 * d;
			double n = -526 * Math.sin(h) + 44 * Math.sin(l + h) - 31 * Math.sin(h - l) - 23 * Math.sin(sunAnomaly + h)
					+ 11 * Math.sin(h - sunAnomaly) - 25 * Math.sin(f - 2 * l) + 21 * Math.sin(f - l);
			lon = 2 * Math.PI * fractionalPart(meanLon + dl / 1296000.D);
			lat = (18520.D * Math.sin(s) + n) / ARCSEC;
		}
		// A unit vector in ecliptic coordinates, rotated about x by the obliquity into equatorial
		// coordinates.
		double x = Math.cos(lat) * Math.cos(lon);
		double y = Math.cos(lat) * Math.sin(lon);
		double z = Math.sin(lat);
		double ye = y * Math.cos(OBLIQUITY) - z * Math.sin(OBLIQUITY);
		double ze = y * Math.sin(OBLIQUITY) + z * Math.cos(OBLIQUITY);
		// Right ascension comes out in -π..π; hourAngle wraps the result, so the sign does not
		// matter there.
		return new double[] { Math.atan2(ye, x), Math.asin(ze) };
	}

	/** Hour angle (degrees, -180..180) of the body at the modified Julian date, longitude east positive. */
	public double hourAngle(int body, double mjd, double eastLongitude) {
		// Greenwich mean sidereal time in degrees, left unreduced; the wrap below brings it into
		// range.
		double gmst = 280.46061837D + 360.98564736629D * (mjd - 51544.5D);
		double ha = gmst + eastLongitude - Math.toDegrees(position(body, mjd)[0]);
		// Wraps into [-180, 180). For example, 190 gives floor(370 / 360) = 1, so 190 - 360 =
		// -170.
		return ha - 360.D * Math.floor((ha + 180.D) / 360.D);
	}

	public double sinAltitude(int body, double mjd, double eastLongitude, double latitude) {
		double dec = position(body, mjd)[1];
		double phi = Math.toRadians(latitude);
		return Math.sin(phi) * Math.sin(dec)
				+ Math.cos(phi) * Math.cos(dec) * Math.cos(Math.toRadians(hourAngle(body, mjd, eastLongitude)));
	}

	/**
	 * Hour of the day at which the body's hour angle passes the given value (0 upper transit, 180
	 * lower), or -1.
	 */
	public double passage(int body, double mjd, double eastLongitude, double targetAngle) {
		// Subtracting the target from the longitude shifts the hour angle so that the wanted
		// passage is where it crosses 0.
		double prev = hourAngle(body, mjd, eastLongitude - targetAngle);
		for (int hour = 1; hour <= 24; hour++) {
			double next = hourAngle(body, mjd + hour / 24.D, eastLongitude - targetAngle);
			// Only a rise through 0 counts. The jump from +180 to -180 at the wrap is a fall and
			// is skipped.
			if (prev < 0 && next >= 0) {
				// Linear interpolation within the hour. For example, prev -5 and next 10 put the
				// crossing a third of the way into the hour.
				return hour - 1 + (-prev) / (next - prev);
			}
			prev = next;
		}
		// Happens when no crossing falls in the 24 hours, which the moon's longer day allows.
		return -1.D;
	}

	/**
	 * Rise, set and (upper) transit hours of the body (MOON or SUN) on the day starting at mjd, at
	 * the given latitude and longitude counted positive west; -1 where the event does not happen.
	 * Rise and set are where the upper limb touches the horizon, with refraction.
	 */
	public double[] calculateEvents(int body, double mjd, double westLongitude, double latitude) {
		// The sun counts as risen 0.833° below the horizon: 34' of refraction plus 16' of
		// semidiameter. The moon uses +0.133°, because its parallax outweighs both.
		double sinH0 = Math.sin(Math.toRadians(body == SUN ? -0.833D : 0.133D));
		double rise = -1.D, set = -1.D;
		double yMinus = sinAltitude(body, mjd, -westLongitude, latitude) - sinH0;
		// Steps two hours at a time, fitting each window with the hour before it. Centres 1 to 23
		// cover hours 0 to 24.
		for (int hour = 1; hour <= 23; hour += 2) {
			double y0 = sinAltitude(body, mjd + hour / 24.D, -westLongitude, latitude) - sinH0;
			double yPlus = sinAltitude(body, mjd + (hour + 1) / 24.D, -westLongitude, latitude) - sinH0;
			// parabola through the three hourly values, its roots within the two hours
			double a = 0.5D * (yPlus + yMinus) - y0;
			double b = 0.5D * (yPlus - yMinus);
			// The vertex of the parabola, in hours from the window's centre.
			double xe = -b / (2.D * a);
			double ye = (a * xe + b) * xe + y0;
			// A negative discriminant means no horizon crossing in this window.
			double dis = b * b - 4.D * a * y0;
			if (dis >= 0) {
				double dx = 0.5D * Math.sqrt(dis) / Math.abs(a);
				double z1 = xe - dx, z2 = xe + dx;
				// Only roots within one hour of the centre fall inside this window.
				int roots = (Math.abs(z1) <= 1.D ? 1 : 0) + (Math.abs(z2) <= 1.D ? 1 : 0);
				// With a single root inside, z1 is made to hold it.
				if (z1 < -1.D) {
					z1 = z2;
				}
				if (roots == 1) {
					// One crossing: below the horizon at the window's start means a rise, above
					// means a set. Only the first of each in the day is kept.
					if (yMinus < 0 && rise < 0) {
						rise = hour + z1;
					} else if (yMinus >= 0 && set < 0) {
						set = hour + z1;
					}
				} else if (roots == 2) {
					if (rise < 0) {
						// Two crossings: a peak above the horizon means rise then set, and a
						// trough below it means set then rise.
						rise = hour + (ye < 0 ? z2 : z1);
					}
					if (set < 0) {
						set = hour + (ye < 0 ? z1 : z2);
					}
				}
			}
			// This window's last value is reused as the next window's first.
			yMinus = yPlus;
		}
		// The longitude is negated into the east-positive form that hourAngle takes.
		return new double[] { rise, set, passage(body, mjd, -westLongitude, 0.D) };
	}

	/**
	 * Hour at which the body crosses the meridian opposite the observer's (lower transit: the
	 * moon "underfoot" of the solunar tables), longitude counted positive east; -1 when it does
	 * not fall in the day. The latitude does not change a passage's time.
	 */
	public double calculateTransit(double latitude, double mjd, int body, double eastLongitude) {
		return passage(body, mjd, eastLongitude, 180.D);
	}
}
