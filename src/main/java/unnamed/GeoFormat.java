/*
 * Formats and converts geographic and time values for display: coordinates become degree-minute
 * strings with hemisphere letters, distances become unit-labelled text through
 * FishTrackerApplication's conversion and preferences, and helpers compute great-circle distance,
 * bearing, a midpoint, Julian day and moon phase. All members are static, the DecimalFormat fields
 * are shared across calls, and parseTimeMillisUtc changes the time zone of the format object it is
 * given.
 */
package unnamed;

import android.location.Location;

import com.rennobex.FishTrackerApplication;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.osmdroid.util.GeoPoint;

public class GeoFormat {

    /**
     * Uses the default locale, so its decimal separator may be a comma; its output is for display
     * only.
     */
    public static final DecimalFormat coordFormat = new DecimalFormat("#.###");
    /**
     * Pinned to Locale.US so its output uses a dot and can be read back by Double.valueOf in the
     * coordinate formatters.
     */
    private static final DecimalFormat coordParseFormat = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));

    // constructed without being stored
    static {
        new DecimalFormat("#.##");
        new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    }

    public static DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    /**
     * Unlike oneDecimalFormat, which drops trailing zeros (2.0 gives 2), this keeps two decimals
     * and a leading zero, so 0.5 gives 0.50.
     */
    public static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    /**
     * Builds a pattern with as many optional decimals as digits asks for, e.g. digits 2 gives #.##
     * and 3.14159 becomes 3.14; digits 0 or less leaves # and rounds to a whole number.
     */
    public static String formatDecimals(double i, int digits) {

        String decimals = "#";
        for (int a=1; a<=digits; a++) {
            if (a==1) {
                decimals = UiUtils.concatStrings(decimals, ".");
            }
            decimals = UiUtils.concatStrings(decimals, "#");
        }
        DecimalFormat df = new DecimalFormat(decimals);
        return String.valueOf(df.format(i));
    }

    /**
     * Returns the shorter way round the circle between two headings in degrees, e.g. a 10, b 350:
     * 10-350 wraps to 20 and 350-10 is 340, so 20. Each difference is wrapped only once, so inputs
     * are expected within 0 to 360.
     */
    public static int angularDifference(int a, int b) {
        int diffAB = a - b;
        int diffBA = b - a;
        return Math.min(diffAB < 0 ? diffAB + 360 : diffAB, diffBA < 0 ? diffBA + 360 : diffBA);
    }

    /**
     * Below 100000 the number goes through DateUtils2.decimalFormat; from 100000 up it is divided
     * by 100000 and printed with Double's default text, e.g. 250000 gives 2.5 Lakhs.
     */
    public static String formatLargeNumber(double num) {
        if (num < 100000) {
            return UiUtils.newStringBuilder("").append(DateUtils2.decimalFormat.format(num)).toString();
        } else {
            return (num/100000) + " Lakhs";
        }
    }

    /**
     * Produces degrees, minutes and thousandths of a minute plus a hemisphere letter, printing
     * absolute parts. Longitudes are padded to three degree digits and latitudes are not, e.g.
     * 5.25 as longitude gives 005 15.000 E and -12.5 as latitude gives 12 30.000 S.
     */
    public static String formatDegreesMinutes(double toBeTruncated, boolean isLatitude) {
        double result = toBeTruncated;

        // Both % and the int cast keep the input's sign, so for negative input every part stays
        // negative until Math.abs is applied.
        double decPart = result % 1;
        int degrees = (int) result;

        String deg = "";

        if (degrees>99 || isLatitude==true) {
            deg = String.valueOf(Math.abs(degrees));
        } else if (degrees<=9 && degrees>=-9) {
            String degInt = String.valueOf(Math.abs(degrees));
            deg = UiUtils.newStringBuilder("00").append(degInt).toString();
        } else if (degrees<=99 && degrees>=-99) {
            String degInt = String.valueOf(Math.abs(degrees));
            deg = UiUtils.newStringBuilder("0").append(degInt).toString();
        } else {
            deg = String.valueOf(Math.abs(degrees));
        }

        result = decPart * 60;

        decPart = result % 1;

        int minutes = (int) result;
        String minInt = "";
        if (minutes<=9 && minutes>=-9) {
            minInt = UiUtils.newStringBuilder("0").append(String.valueOf(Math.abs(minutes))).toString();
        } else {
            minInt = String.valueOf(Math.abs(minutes));
        }

        result = decPart * 60;

        // thousandths of a minute
        String decNumStr = coordParseFormat.format(decPart);
        // The fraction of a minute is rounded to three places by coordParseFormat, read back and
        // scaled to an int, e.g. 0.4567 becomes 0.457 and then 457.
        int decNumInt = (int) (Double.valueOf(decNumStr) * 1000.0);

        String decStr = "";
        // Rounding can reach a whole minute, e.g. 0.9996 formats as 1 and gives 1000; the
        // thousandths then reset to 0 and one minute is carried into minInt.
        if (decNumInt>999 || decNumInt<-999) {
            decNumInt = 0;
            minutes = Integer.parseInt(minInt) + 1;
            if (minutes<=9 && minutes>=-9) {
                minInt = UiUtils.newStringBuilder("0").append(String.valueOf(Math.abs(minutes))).toString();
            } else {
                minInt = String.valueOf(Math.abs(minutes));
            }
        }


        // Pads the thousandths to three digits, so 5 becomes 005 and 42 becomes 042.
        if (decNumInt<=9 && decNumInt>=-9) {
            String s = String.valueOf(Math.abs(decNumInt));
            decStr = UiUtils.newStringBuilder("00").append(s).toString();
        } else if (decNumInt<=99 && decNumInt>=-99) {
            String s = String.valueOf(Math.abs(decNumInt));
            decStr = UiUtils.newStringBuilder("0").append(s).toString();
        } else {
            decStr = String.valueOf(Math.abs(decNumInt));
        }


        // The letter comes from the original input's sign because every printed part is absolute.
        String nswe = "E";
        if (isLatitude) {
            nswe = toBeTruncated < 0 ? "S" : "N";
        } else {
            nswe = toBeTruncated < 0 ? "W" : "E";
        }

        return UiUtils.appendTwo(new StringBuilder().append(deg).append(" ").append(minInt).append(".").append(decStr), " ", nswe);

    }

    /**
     * Follows the same steps as formatDegreesMinutes, but the returned text holds only minutes,
     * thousandths and the hemisphere letter, e.g. 12.5 as latitude gives 30.000 N.
     */
    public static String formatDegreesMinutesDecimal(double toBeTruncated, boolean isLatitude) {
        double result = toBeTruncated;

        double decPart = result % 1;
        int degrees = (int) result;

        String deg = "";

        if (degrees>99 || isLatitude==true) {
            deg = String.valueOf(degrees);
        } else {
            deg = String.valueOf(degrees);
        }

        result = decPart * 60;

        decPart = result % 1;

        int minutes = (int) result;
        String minInt = "";
        if (minutes<=9 && minutes>=-9) {
            minInt = UiUtils.newStringBuilder("0").append(String.valueOf(Math.abs(minutes))).toString();
        } else {
            minInt = String.valueOf(Math.abs(minutes));
        }

        // Multiplying the fraction of a minute by 60 and then dividing by 60.0 brings it back to a
        // fraction of a minute, so the thousandths match formatDegreesMinutes.
        result = decPart * 60;
        decPart = result / 60.0;

        String decNumStr = coordParseFormat.format(decPart);
        int decNumInt = (int) (Double.valueOf(decNumStr) * 1000.0);

        String decStr = "";
        if (decNumInt>999) {
            decNumInt = 0;
            minutes = Integer.parseInt(minInt) + 1;
            if (minutes<=9 && minutes>=-9) {
                minInt = UiUtils.newStringBuilder("0").append(String.valueOf(Math.abs(minutes))).toString();
            } else {
                minInt = String.valueOf(Math.abs(minutes));
            }
        }


        if (decNumInt<=9 && decNumInt>=-9) {
            decStr = UiUtils.newStringBuilder("00").append(String.valueOf(Math.abs(decNumInt))).toString();
        } else if (decNumInt<=99 && decNumInt>=-99) {
            decStr = UiUtils.newStringBuilder("0").append(String.valueOf(Math.abs(decNumInt))).toString();
        } else {
            decStr = String.valueOf(Math.abs(decNumInt));
        }


        String nswe = "E";
        if (isLatitude) {
            nswe = toBeTruncated < 0 ? "S" : "N";
        } else {
            nswe = toBeTruncated < 0 ? "W" : "E";
        }

        return minInt + "." + decStr + " " + nswe;

    }


    /**
     * Converts with FishTrackerApplication.convertSpeedToUnits, then shows one decimal for results
     * of 1 or more and two fixed decimals below that, e.g. 0.5 gives 0.50.
     */
    public static String formatDistance(double distance) {

        double speed = FishTrackerApplication.convertSpeedToUnits(distance);

        String text = "";
        if (speed >= 1) {
            text = UiUtils.appendFormatted(oneDecimalFormat, speed, new StringBuilder(), " ");

        } else {
            text = UiUtils.appendFormatted(twoDecimalFormat, speed, new StringBuilder(), " ");
        }
        return text;
    }

    /**
     * Below 1 converted unit the branches run in order: a speedin preference of K shows the raw
     * input truncated to whole metres; a converted value of at least 0.15 shows two decimals; N
     * with speedinunit 0 shows metres; anything else shows feet, e.g. 30 becomes 98 ft since 30
     * times 3.28084 is 98.4.
     */
    public static String formatDistanceWithUnits(double distance) {
        double gpsDistance = distance;

        double speed = FishTrackerApplication.convertSpeedToUnits(gpsDistance);

        String text = "";

        String stringPref = FishTrackerApplication.getStringPref("speedin");
        int intPref = FishTrackerApplication.getIntPref("speedinunit");

        if (speed >= 1) {
            text = UiUtils.appendFormatted(oneDecimalFormat, speed, new StringBuilder(), " ");
        } else {
            if ("K" .equals(stringPref)) {
                int i = (int) gpsDistance;
                StringBuilder sb = new StringBuilder();
                text = UiUtils.appendIntAndString(sb, i, " m");
            } else if (speed >= 0.15) {
                text = UiUtils.appendFormatted(twoDecimalFormat, speed, new StringBuilder(), " ");
            } else if ("N" .equals(stringPref) && intPref == 0) {
                int i = (int) gpsDistance;
                StringBuilder sb = new StringBuilder();
                text = UiUtils.appendIntAndString(sb, i, " m");
            } else {
                int i = (int) (gpsDistance * 3.28084);
                text = i + " ft";
            }

        }
        return text;
    }


    /**
     * Haversine distance in metres between two points given in degrees; pk and clapham are used as
     * the latitudes and flag and farAfield as the longitudes.
     */
    public static double haversineDistance(double pk, double flag, double clapham, double farAfield) {

        double dlat = Math.toRadians(clapham - pk);
        double dlong = Math.toRadians(farAfield - flag);
        double a = Math.sin(dlat/2) * Math.sin(dlat/2) + Math.cos(Math.toRadians(pk)) * Math.cos(Math.toRadians(clapham)) * Math.sin(dlong/2) * Math.sin(dlong/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        // distance in meters
        double d = 6371 * 1000 * c;
        return d;
    }

    /**
     * Adds minutes over 60 to the degrees and negates for S or W in any letter case, e.g. 12, 30,
     * s gives -12.5; any other letter, null included, leaves the value positive.
     */
    public static double toDecimalDegrees(double deg, double min, String nsew) {
        double d = deg;
        d += min / 60;
        if ("S".equalsIgnoreCase(nsew) || "W".equalsIgnoreCase(nsew)) {
            d = -d;
        }
        return d;
    }

    /**
     * Degrees and minutes are floored first, so their fractions are dropped, e.g. 12.7, 30.9, 36
     * gives 12 + 0.5 + 0.01 = 12.51; sign stays 1, so no hemisphere is applied here.
     */
    public static double dmsToDecimal(double deg, double min, double sec) {
        int sign = 1;
        double res = Math.floor(deg);
        res += Math.floor(min) / 60;
        res += sec / 3600;
        res *= sign;
        return res;
    }

    /**
     * Returns the parsed instant in epoch milliseconds, or the current time when parsing fails, so
     * a failed parse never yields 0.
     */
    public static long parseTimeMillis(String s, SimpleDateFormat dateFormat) {
        long time = 0;
        try {
            Date date = dateFormat.parse(s);
            time = date .getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = (new Date()).getTime();
        }
        return time;
    }

    public static long parseTimeMillisUtc(String s, SimpleDateFormat dateFormat) {
        long time = 0;
        try {
            // Sets UTC on the caller's format object itself; the change remains after return and
            // affects later uses of that same format.
            dateFormat.setTimeZone(utcZone);
            Date date = dateFormat.parse(s);
            time = date .getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = (new Date()).getTime();
        }
        return time;
    }

    /**
     * Location.bearingTo gives -180 to 180 degrees; negative results are moved into 0 to 360, e.g.
     * -90 becomes 270.
     */
    public static float bearing(double lat1, double lon1, double lat2, double lon2){
        Location startPoint = new Location("starting point");
        startPoint.setLatitude(lat1);
        startPoint.setLongitude(lon1);

        Location endPoint = new Location("ending point");
        endPoint.setLatitude(lat2);
        endPoint.setLongitude(lon2);

        float direction = startPoint.bearingTo(endPoint);
        if (direction < 0.0) {
            direction = 360 - Math.abs(direction);
        }
        return direction;
    }

    public static String dateFormatPattern = "dd/MM/yyyy h:mm a";
    public static String dateTimePattern = "dd/MM/yyyy h:mm a";

    /**
     * Returns 0 for any string Double.valueOf rejects, null included, so a bad input is
     * indistinguishable from a real 0.
     */
    public static double parseDoubleSafe(String somestring) {
        double zero = 0;
        try {
            zero = Double.valueOf(somestring);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zero;
    }

    /**
     * A new SimpleDateFormat is built on every call with the default locale and time zone; the
     * parameter shadows the dateFormatPattern field.
     */
    public static String formatTimestamp(long timeMillis, String dateFormatPattern) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat(dateFormatPattern);
        return format.format(date);
    }

    public static TimeZone utcZone = TimeZone.getTimeZone("UTC");

    // midpoint between (Lat, Long) and (angle, distance)
    public static GeoPoint destinationPoint(double Lat, double Long, double angle, double distance) {

        double result=0;

        // angle is used as the second point's latitude and distance as its longitude; the
        // longitude difference must be taken here, before Long is converted to radians.
        double dLongRad= Math.toRadians(distance-Long);
        Lat= Math.toRadians(Lat);
        angle=Math.toRadians(angle);
        Long= Math.toRadians(Long);


        double dCa= Math.cos(dLongRad)*Math.cos(angle);
        double oCa= Math.sin(dLongRad)*Math.cos(angle);
        double tCa= Math.cos(Lat)+dCa;
        double fCa= Math.sin(Lat);
        double sCa= Math.sin(angle);
        double sinja= fCa+sCa;
        double dju= tCa*tCa;

        double sum= dju+(oCa*oCa);
        double wos= Math.sqrt(sum);
        double jos= Math.atan2(sinja, wos);
        double bri= Math.atan2(oCa,tCa);
        result= Long+bri;

        return new GeoPoint(Math.toDegrees(jos), Math.toDegrees(result));


    }

    // Julian day for a calendar date and hour
    public static double julianDay(int year, int month, int day, double hour) {
        // The int arithmetic inside Math.floor divides as integers first, e.g. (1 + 9) / 12 is
        // already 0.
        double yearTerm = Math.floor((month + 9) / 12);
        double leapDays = Math.floor((year + yearTerm) * 7.0 / 4.0);
        double monthDays = Math.floor(month * 275 / 9);
        double yearMonth = year * 100 + month;
        // yearMonth is always a whole number, so correction is never zero and correction /
        // |correction| is exactly 1 or -1, adding 0 or 1 with the final 0.5. Worked: 2000, 1, 1,
        // hour 12 gives 0.5 + (734000 - 3500 + 30 + 1 + 1721013.5) - 0.5 + 0.5 = 2451545.0.
        double correction = yearMonth - 190002.5;
        return hour / 24.0 + (year * 367 - leapDays + monthDays + day + 1721013.5)
                - correction / Math.abs(correction) * 0.5 + 0.5;
    }

    /**
     * Returns four strings: the age in days within the cycle, the phase name, a 0 to 1 value ag,
     * and an index from 1 to 9. ip is first cut to the fractional part of the cycle count, then
     * scaled to days.
     */
    public static String[] moonPhase(double jd) {
        double ip = (jd - 2451550.1) / 29.530588853;
        ip=ip-Math.floor(ip);
        ip = ip < 0 ? 1 + ip : ip;
        ip = ip * 29.53;
        // ag is 0 at age 0 and reaches 1 when 13 times the age is 180 degrees, near day 13.85.
        double ag = 0.5 * (1-Math.cos(Math.toRadians(13*ip)));
        String phase = "NEW";
        int ic = 0;
        // The age is checked against eight rising limits; ages below the first and from the last
        // up both keep the name NEW, with index 1 or 9, while for example age 15 gives FULL and
        // index 5.
        if ( ip < 1.84566 ) {
            ic =1;
        } else
        if ( ip < 5.53699 ) {
            ic =2; phase = "waxing crescent";
        } else
        if ( ip < 9.22831 ) {
            ic =3; phase = "first quarter";
        } else
        if ( ip < 12.91963) {
            ic= 4; phase = "waxing gibbous";
        } else
        if ( ip < 16.61096) {
            ic=5; phase = "FULL";
        } else
        if ( ip < 20.30228) {
            ic=6; phase = "waning gibbous";
        } else
        if ( ip < 23.99361) {
            ic=7; phase="Last quarter";
        } else
        if ( ip < 27.68493) {
            ic=8; phase = "waning crescent";
        } else
            ic=9;

        return new String[] {String.valueOf(ip), phase, String.valueOf(ag), String.valueOf(ic)};
    }

    /**
     * Haversine metres are divided by R and scaled by the unit factor, e.g. 1000 m with R 100
     * gives 10, and unit k then gives 36. unit is uppercased, so case does not matter, any letter
     * other than K or M uses the knots factor, and a null unit throws NullPointerException.
     */
    public static double distanceInUnit(double lat1, double long1, double lat2,
                                         double long2, double R, String unit) {
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(long2 - long1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // distance in meters
        double d_meters = 6371000.0D * c;
        d_meters /= R;

        double convert = 1.0D;
        unit = unit.toUpperCase();
        if (unit.equals("K"))
            convert = 3.6D; // km/h
        else if (unit.equals("M"))
            convert = 2.23694D; // miles/h
        else
            convert = 1.94384D; // knots
        return d_meters * convert;

    }

    /**
     * Left-pads with zeros to three digits, e.g. 7 gives 007 and 42 gives 042; 100 and above are
     * unchanged.
     */
    public static String padLongToThree(long i) {
        if (i<10) return UiUtils.concatLong("00", i);
        if (i<100) return UiUtils.concatLong("0", i);
        return UiUtils.concatLong("", i);
    }

    /**
     * Same padding followed by a degree sign, e.g. 5 gives 005 and then the sign.
     */
    public static String padDegreesToThree(long i) {
        if (i<10) return "00" + i + "\u00b0";
        if (i<100) return "0" + i + "\u00b0";
        return i + "\u00b0";
    }

    /**
     * Pads exactly as padLongToThree does.
     */
    public static String formatThreeDigits(long i) {
        if (i<10) return UiUtils.concatLong("00", i);
        if (i<100) return UiUtils.concatLong("0", i);
        return UiUtils.concatLong("", i);
    }

    public static double fathomsToMeters(double fathoms) {
        // e.g. 10 fathoms gives 18.288 metres.
        return fathoms * 1.8288;
    }

}
