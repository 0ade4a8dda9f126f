/*
 * Computes moon event times and the moon's phase for one calendar date at a given latitude and
 * longitude, and formats the results as 12-hour text. The constructor fixes the date, the position
 * and the device's current UTC offset. calculate() must run next. It turns the date into a Julian
 * Date and asks a separate LunarCalculator for event values. It then builds time windows around
 * those values and sorts the moon's age into phase buckets, from which it derives the illumination
 * and a score. getRiseTimes() and getSetTimes() only read the windows that calculate() stored, so
 * before it runs both return "--:--".
 */
package unnamed;

import com.rennobex.hd.R;

import java.util.Calendar;
import java.util.Date;

public class MoonPhase extends LunarCalculator
{

    public double moonriseAzimuth,moonsetAzimuth;
    public double moonriseTime,moonTransitTime,moonsetTime,moonTransitAltitude;
    /**
     * Window bounds are in decimal hours, and 0 in both bounds of a pair means there is no window.
     * The pairs don't match their names; calculate shows which source value fills each pair.
     */
    public double moonriseStart, moonriseEnd, moonsetStart, moonsetEnd;
    public double moonriseStartAlt, moonriseEndAlt, moonsetStartAlt, moonsetEndAlt;
    /**
     * After calculate, illumination is a percentage from 0 to 100, phaseAge is the age in days
     * within the cycle, and phaseScore is the score counted at the end.
     */
    public double illumination, phaseAge, phaseScore;

    public Date d = new Date();
    /**
     * All calculations go through this separate calculator, not through this object's inherited
     * state.
     */
    public LunarCalculator solar = new LunarCalculator();
    public Calendar gregCal;
    public int day,month,year;

    public double timeZoneOffset; // e.g., +2
    public double longitude;
    /**
     * Nine icons, one for each of calculate's nine age buckets in the same order. The new-moon
     * icon appears at both ends because the last bucket wraps back to new.
     */
    public static final int[] MOON_ICONS = {
            R.drawable.icons8_new_moon,
            R.drawable.icons8_waxing_crescent,
            R.drawable.icons8_first_quarter,
            R.drawable.icons8_waxing_gibbous,
            R.drawable.icons8_full_moon,
            R.drawable.icons8_waning_gibbous,
            R.drawable.icons8_last_quarter,
            R.drawable.icons8_waning_crescent,
            R.drawable.icons8_new_moon
    };
    public double latitude;



    public MoonPhase(double lat, double lon, int yr, int mon, int dy)
    {
        gregCal = Calendar.getInstance();
        year = yr; month = mon; day = dy;

        d = new Date();

        // Offset in hours of the default time zone, taken at the moment of construction rather
        // than at the requested date; for example, 7200000 ms gives 2.0.
        timeZoneOffset = (double)gregCal.getTimeZone().getOffset(d.getTime()) / 3600000.D;

        latitude = lat;
        longitude = lon;
    }

    @Override
    public String formatTime(double decimalHours)
    {
        // Splits decimal hours into whole hours and minutes: 13.75 gives 13 and 45, which is
        // returned as "1:45 PM".
        double fractionalPart = fractionalPart(decimalHours);
        double d_minutes = fractionalPart * 60.D;
        double d_hours = integerPart(decimalHours);
        // Minutes that would round to 60 carry into the hour: 9.995 gives 59.7 minutes and is
        // shown as "10:00 AM".
        if (d_minutes >= 59.5)
        {
            d_minutes = 0.D;
            d_hours = d_hours + 1.;
        }
        String str_d_hours = GeoFormat.formatDecimals(d_hours,0);
        String str_d_mins = GeoFormat.formatDecimals(d_minutes,0);

        // Parsing the formatted strings back to ints needs formatDecimals with 0 decimals to
        // produce plain digits.
        int int_d_hours = Integer.parseInt(str_d_hours);
        int int_d_mins = Integer.parseInt(str_d_mins);

        String s_minutes = String.format("%02d", int_d_mins);
        if (int_d_hours < 12)
        {
            // Hours below 12 are not zero-padded, so 0.5 gives "0:30 AM".
            return str_d_hours + ":" + s_minutes + " AM";
        }
        else
        if (int_d_hours == 12)
        {
            return "12:" + s_minutes + " PM";
        }
        else
        if (int_d_hours < 24)
        {
            return (int_d_hours - 12) + ":" + s_minutes + " PM";
        }
        else
        if (int_d_hours == 24)
        {
            // An integer part of 24, reached directly or through the carry above, is shown as
            // midnight, so 24.3 gives "00:18 AM".
            return "00:" + s_minutes + " AM";
        }
        else
        {
            // Any hour from 25 upward gives the placeholder.
            return "--:--";
        }
    }

    public void calculate()
    {
        int year;
        int month;
        int day;


        year = this.year; month = this.month; day = this.day;

        // Julian Date at 0h UT of the stored date. The integer divisions act as floors for
        // positive months. The sign term, 100*year+month-190002.5 divided by its absolute value,
        // is always +1 or -1, because the constant is not an integer. Example for 2000-01-01:
        // 734000 - 3500 + 30 + 1 + 1721013.5 - 0.5 + 0.5 = 2451544.5.
        double julianDate = 367 * year
                - Math.floor(7.D *
                (year +
                        Math
                                .floor((month + 9) / 12)) / 4.D)
                +
                Math.floor(275 * month / 9)
                + day
                + 1721013.5D
                - (100 * year + month - 190002.5D)
                / Math.abs(100 * year + month - 190002.5D)
                * 0.5D + 0.5D;

        // Modified Julian Date of local midnight: at UTC+2, 2451544.5 becomes 51544 - 2/24 =
        // 51543.9167.
        double localJulianDate = julianDate - 2400000.5D
                - (timeZoneOffset)
                /
                24.D;

        // Longitude is passed negated. The three values from this first call fill the
        // azimuth-named fields, and the code below uses them only in the score.
        double events[] = solar.calculateEvents(1, localJulianDate, 0. - (longitude), latitude);

        moonriseAzimuth = events[0];
        moonsetAzimuth = events[1];
        double transitAzimuth = events[2];
        // The second call, with 0 as its first argument, supplies the three times that the windows
        // are built from.
        events = solar.calculateEvents(0, localJulianDate, 0. - (longitude), latitude);
        moonriseTime = events[0];
        moonTransitTime = events[1];
        moonsetTime = events[2];
        // moonTransitAltitude is treated below as a fourth time-like value with its own window.
        moonTransitAltitude = solar
                .calculateTransit(0.0000,
                        localJulianDate,
                        0,
                        longitude);
        // Each of the four values gets a window that starts 0.5 h before it and ends 1 h after
        // (first two values) or 2 h after (last two). The range checks keep each window between 0
        // and 24, and an out-of-range value zeroes both bounds. For example, moonriseTime 6.25
        // sets moonriseStart to 5.75 and moonsetStart to 7.25.
        if (moonriseTime >= 0.5D && moonriseTime <= 23.D)
        {
            moonriseStart = moonriseTime - 0.5D;
            moonsetStart = moonriseTime + 1.D;
        }
        else
        {
            moonriseStart = 0.D;
            moonsetStart = 0.D;
        }
        // The transit time fills the moonriseEnd and moonsetEnd pair.
        if (moonTransitTime >= 0.5D && moonTransitTime <= 23.D)
        {
            moonriseEnd = moonTransitTime - 0.5D;
            moonsetEnd = moonTransitTime + 1.D;
        }
        else
        {
            moonriseEnd = 0.D;
            moonsetEnd = 0.D;
        }
        // The set time fills the pair that getRiseTimes lists around the set time.
        if (moonsetTime >= 0.5D && moonsetTime <= 22.D)
        {
            moonriseStartAlt = moonsetTime - 0.5D;
            moonriseEndAlt = moonsetTime + 2.D;
        }
        else
        {
            moonriseStartAlt = 0.D;
            moonriseEndAlt = 0.D;
        }
        if (moonTransitAltitude >= 0.5D && moonTransitAltitude <= 22.D)
        {
            moonsetStartAlt = moonTransitAltitude - 0.5D;
            moonsetEndAlt = moonTransitAltitude + 2.D;
        }
        else
        {
            moonsetStartAlt = 0.D;
            moonsetEndAlt = 0.D;
        }
        // Counts lunations since JD 2451550.1, which is treated as age zero, using a cycle of
        // 29.530588853 days. The age in days is the fractional part times 29.53. It starts from
        // julianDate, the UT midnight, not the local one.
        double lunations = (julianDate - 2451550.1D) / 29.530588853D;
        double age = solar.fractionalPart(lunations) * 29.53D;
        // Illumination fraction: age 0 gives 0, age 7 gives about 0.51, and age 180/13 ≈ 13.85
        // days gives 1.
        illumination = (1. - Math.cos(Math.toRadians(age * 13.)))
                * 0.5D;
        String phaseName = "NEW";
        int phase = 1;
        // Buckets are 3.69132 days wide and centred on multiples of that width. New covers ages
        // below 1.84566, and bucket 9, from 27.68493 upward, wraps back to new.
        if (!(age < 1.84566D))
            if (age < 5.53699D)
            {
                phase = 2;
                phaseName = "waxing crescent";
            }
            else
            if (age < 9.22831D)
            {
                phase = 3;
                phaseName = "first quarter";
            }
            else
            if (age < 12.91963D)
            {
                phase = 4;
                phaseName = "waxing gibbous";
            }
            else
            if (age < 16.61096D)
            {
                phase = 5;
                phaseName = "FULL";
            }
            else
            if (age < 20.30228D)
            {
                phase = 6;
                phaseName = "waning gibbous";
            }
            else
            if (age < 23.99361D)
            {
                phase = 7;
                phaseName = "Last quarter";
            }
            else
            if (age < 27.68493D)
            {
                phase = 8;
                phaseName = "waning crescent";
            }
            else
            {
                phase = 9;
            }
        // The string round trip returns the same values, because Double.valueOf parses
        // String.valueOf's output back to the identical double. The phase number it restores is
        // overwritten next.
        String results[] = {String.valueOf(age),phaseName,String.valueOf(illumination),String.valueOf(phase)};
        phaseAge = Double.valueOf(results[0]);
        phaseName = results[1];
        illumination = Double.valueOf(results[2]);
        phase = Integer.valueOf(results[3]).intValue();
        // phases close to new or full moon score higher
        phase = 2;
        // Ages below 1.84566, from 12.91963 to below 16.61096, or from 27.68493 upward score 3;
        // every other age scores 2.
        if (phaseAge < 1.84566D)
            phase = 3;
        else
        if (!(phaseAge < 12.91963D) && (phaseAge < 16.61096D || !(phaseAge < 27.68493D)))
            phase = 3;
        // one point for each window bound lying within half an hour of either first-pass value
        double[] windowBounds = {
                moonriseTime - 0.5D, moonriseTime + 1.D,
                moonTransitTime - 0.5D, moonTransitTime + 1.D,
                moonsetTime - 0.5D, moonsetTime + 2.D,
                moonTransitAltitude - 0.5D, moonTransitAltitude + 2.D
        };
        // Unlike the stored windows, these bounds are not zeroed for out-of-range values. At most
        // 16 matches are possible: eight bounds checked against two values.
        double matches = 0.D;
        for (double bound : windowBounds)
        {
            if (Math.abs(bound - moonriseAzimuth) < 0.5D)
                matches += 1.D;
            if (Math.abs(bound - moonsetAzimuth) < 0.5D)
                matches += 1.D;
        }
        // Converts the fraction to a percentage.
        illumination *= 100.D;
        phaseScore = 0.0D;
        // The score ranges from 2 to 19; for example, age 14 with no matches gives 3.
        phaseScore = matches + phase;

    }

    /**
     * Lists the window around the set time (moonriseStartAlt/EndAlt) and the window around
     * moonTransitAltitude (moonsetStartAlt/EndAlt), one per line. Each line is the start text
     * followed by the end text formatted with a " - " prefix. A window with both bounds at 0 is
     * left out.
     */
    public String getRiseTimes()
    {
        String s;
        String s2;
        String s3;
        // A set time before 9.5 h puts the set-time window first; otherwise the
        // moonTransitAltitude window comes first.
        if (moonsetTime < 9.5D)
        {
            s = "";
            if (moonriseStartAlt > 0.D || moonriseEndAlt > 0.D)
            {
                s2 = solar.formatWithPrefix( moonriseStartAlt, "");
                s3 = solar.formatWithPrefix( moonriseEndAlt, " - ");
                s = UiUtils.concatStrings3( "", s2, s3);
            }
            if (this.moonsetStartAlt > 0.D || this.moonsetEndAlt > 0.D)
            {
                // The second window is skipped when its start equals the first window's start, so
                // the same window is not listed twice.
                if (this.moonsetStartAlt != this.moonriseStartAlt)
                {
                    s2 = this.solar.formatWithPrefix( this.moonsetStartAlt, "");
                    s3 = this.solar.formatWithPrefix( this.moonsetEndAlt, " - ");
                    if (!s.isEmpty())
                        s = UiUtils
                                .concatStrings(
                                        s,
                                        "\n");
                    s = UiUtils.concatStrings3( s, s2, s3);
                }
            }
        }
        else
        {
            s = "";
            if (this.moonsetStartAlt > 0.D || this.moonsetEndAlt > 0.D)
            {
                s2 = solar.formatWithPrefix( moonsetStartAlt, "");
                s3 = solar.formatWithPrefix( moonsetEndAlt, " - ");
                s = UiUtils.concatStrings3( "", s2, s3);
            }
            if (this.moonriseStartAlt > 0.D || this.moonriseEndAlt > 0.D)
            {
                if (this.moonsetStartAlt != this.moonriseStartAlt)
                {
                    s2 = solar.formatWithPrefix( moonriseStartAlt, "");
                    s3 = solar.formatWithPrefix( moonriseEndAlt, " - ");
                    if (!s.isEmpty()) {
                        s = UiUtils.concatStrings(s, "\n");
                    }
                    s = UiUtils.concatStrings3( s, s2, s3);
                }
            }
        }
        // When there are no windows, including before calculate() runs, the result is the
        // placeholder.
        if (s.isEmpty()) {
            s = "--:--";
        }

        return s;
    }

    /**
     * Uses the same layout for the window around the rise time (moonriseStart/moonsetStart) and
     * the window around the transit time (moonriseEnd/moonsetEnd). Unlike getRiseTimes, it makes
     * no duplicate check.
     */
    public String getSetTimes()
    {
        String s;
        String s2;
        String s3;
        // When the rise time is later than the transit time, the rise window is listed first;
        // otherwise the transit window comes first.
        if (moonriseTime > moonTransitTime)
        {
            s = "";
            if (moonriseStart > 0.D || moonsetStart > 0.D)
            {
                s2 = solar.formatWithPrefix( moonriseStart, "");
                s3 = solar.formatWithPrefix( moonsetStart, " - ");
                s = UiUtils.concatStrings3( "", s2, s3);
            }
            if (moonriseEnd > 0.D || moonsetEnd > 0.D)
            {
                s2 = solar.formatWithPrefix( moonriseEnd, "");
                s3 = solar.formatWithPrefix( moonsetEnd, " - ");
                if (!s.isEmpty()) {
                    s = UiUtils.concatStrings(s, "\n");
                }
                s = UiUtils.concatStrings3( s, s2, s3);
            }
        }
        else
        {
            s = "";
            if (moonriseEnd > 0.D || moonsetEnd > 0.D)
            {
                s2 = solar.formatWithPrefix( moonriseEnd, "");
                s3 = solar.formatWithPrefix( moonsetEnd, " - ");
                s = UiUtils.concatStrings3( "", s2, s3);
            }
            if (moonriseStart > 0.D || moonsetStart > 0.D)
            {
                s2 = solar.formatWithPrefix( moonriseStart, "");
                s3 = solar.formatWithPrefix( moonsetStart, " - ");
                if (!s.isEmpty()) {
                    s = UiUtils.concatStrings(s, "\n");
                }
                s = UiUtils.concatStrings3( s, s2, s3);
            }
        }
        if (s.isEmpty())
        {
            s = "--:--";
        }
        return s;
    }
}
