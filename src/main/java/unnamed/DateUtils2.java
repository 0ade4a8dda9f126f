/*
 * Static helpers for parsing, formatting and comparing timestamps, plus a price string, a duration
 * string, a level color and a USB device check. All date work goes through shared static
 * SimpleDateFormat instances. Helpers that use the ISO or time-only patterns set the UTC zone on
 * the shared instance just before each use, so the same object is changed on every call. Failures
 * are caught and printed, and the helper returns a fixed fallback instead: 0 or -1 for parsed
 * milliseconds, -1 for hour and day counts, an empty string for text and false for comparisons.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils2 {

    /**
     * The quoted Z is matched as literal text, not as a zone, so the UTC meaning comes only from
     * the setTimeZone calls made before each use.
     */
    public static SimpleDateFormat isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    public static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Six digits for hours, minutes and seconds with no date. Parsing in UTC gives milliseconds
     * from the start of the epoch day, so 013005 becomes 5,405,000.
     */
    public static SimpleDateFormat timeOnlyFormat = new SimpleDateFormat("HHmmss");
    public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * No helper here sets a zone on this format, so it keeps the zone it was created with.
     */
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("ddMMyy");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("ddMMyyHHmmss");

    /**
     * The display formats never get a zone set here either. An ISO value parsed as 10:00 UTC
     * therefore prints as 03:30 PM when these formats carry a UTC+5:30 zone.
     */
    public static SimpleDateFormat displayDateTimeFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
    public static SimpleDateFormat displayTimeFormat = new SimpleDateFormat("hh:mm a");
    public static SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private static SimpleDateFormat displayTimeFormat2 = new SimpleDateFormat("HH.mm");

    public static TimeZone utcZone = TimeZone.getTimeZone("UTC");
    /**
     * One optional fraction digit: 12.34 formats as 12.3 and 12.0 as 12.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("#.#");

    private static DecimalFormat decimalFormat2 = new DecimalFormat("#.##");

    public static long parseTimeOnly(String time) {
        timeOnlyFormat.setTimeZone(utcZone);
        try {
            return timeOnlyFormat.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long parseDateTime(String time) {
        dateTimeFormat.setTimeZone(utcZone);
        try {
            return dateTimeFormat.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns -1 rather than 0 on failure, unlike the other parsers, and parses in this format's
     * own zone.
     */
    public static long parseShortDate(String date) {
        try {
            return shortDateFormat.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Zero yields an empty string rather than a price, and 12.34 gives "Rs. 12.3".
     */
    public static String formatPrice(double value) {

        if(value == 0)
            return "";

        StringBuilder sb = new StringBuilder().append("Rs. ").append(decimalFormat.format(value));

        return sb.toString();
    }

    /**
     * Takes seconds. 3725 gives "1h 2m" and 3600 gives "1h " with a trailing space. Seconds show
     * only when there are no hours or minutes, so 45 gives "45s" and 0 gives an empty string.
     */
    public static String formatDuration(long value) {

        StringBuffer sb = new StringBuffer();

        long hour = value / 3600;
        long minute = value % 3600 / 60;
        long second = value % 3600 % 60;

        if(hour > 0) {
            sb.append(hour);
            sb.append("h ");
        }

        if(minute > 0) {
            sb.append(minute);
            sb.append("m");
        }

        if(hour == 0 && minute == 0 && second > 0) {
            sb.append(second);
            sb.append("s");
        }

        return sb.toString();
    }

    /**
     * Levels 1 or below get the first color, exactly 2 gets pure blue, and 3 or more get black.
     */
    public static int getLevelColor(int levelsAbove) {

        if(levelsAbove <= 1)
            return Color.argb(255, 86, 124, 252);

        if(levelsAbove <= 2)
            return Color.argb(255, 0, 0, 255);

        return Color.argb(255, 0, 0, 0);
    }

    /**
     * True when any attached device matches one fixed vendor and product ID pair; an empty device
     * list gives false.
     */
    public static boolean isUsbSerialAttached(UsbManager usbManager) {

        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();

        UsbDevice[] values = devices.values().toArray(new UsbDevice[devices.size()]);
        for(UsbDevice device : values) {
            if(device.getVendorId() == 0x067B && device.getProductId() == 0x2303)
                return true;
        }

        return false;
    }

    public static long hoursBetween(long from, long to) {

        // Truncates toward zero: 5,400,000 ms (1.5 h) gives 1, and a negative interval gives a
        // negative count.
        long interval = to - from;

        try {
            return TimeUnit.MILLISECONDS.toHours(interval);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static long hoursBetweenIso(String from, String to) {

        isoMillisFormat.setTimeZone(utcZone);

        try {

            Date d1 = isoMillisFormat.parse(to);
            Date d2 = isoMillisFormat.parse(from);
            // The result is to minus from, so a to earlier than from gives a negative count; a
            // parse failure gives -1.
            long interval = d1.getTime() - d2.getTime();
            return TimeUnit.MILLISECONDS.toHours(interval);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean isSameDay(long value1, long value2) {

        try {
            // Calendar.getInstance uses the default zone, so two instants match by local date, not
            // by UTC date.
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(value1);
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(value2);
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                    && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isSameDayAsDate(String iso, Date date) {

        try {

            // The ISO string is read as UTC, but the day fields are taken in the default zone. A
            // value just before midnight UTC can therefore fall on the next local day.
            isoMillisFormat.setTimeZone(utcZone);
            Date d = isoMillisFormat.parse(iso);

            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date);
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                    && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isToday(String iso) {

        if(iso == null || iso.length() == 0)
            return false;

        try {

            isoMillisFormat.setTimeZone(utcZone);
            Date d = isoMillisFormat.parse(iso);

            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(new Date());
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                    && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isYesterday(String iso) {

        if(iso == null || iso.length() == 0)
            return false;

        try {

            isoMillisFormat.setTimeZone(utcZone);
            Date d = isoMillisFormat.parse(iso);

            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(new Date());
            // Calendar.add rolls month and year, so on the first of a month this compares against
            // the last day of the previous month.
            c2.add(Calendar.DAY_OF_MONTH, -1);
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                    && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Requires the .SSS millisecond part; a string without it fails here and returns 0, while
     * parseIso accepts that form.
     */
    public static long parseIsoMillis(String iso) {
        isoMillisFormat.setTimeZone(utcZone);
        try {
            return isoMillisFormat.parse(iso).getTime();
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long parseIso(String iso) {
        isoFormat.setTimeZone(utcZone);
        try {
            return isoFormat.parse(iso).getTime();
        } catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String isoToDisplayDateTime(String iso) {
        isoMillisFormat.setTimeZone(utcZone);
        try {
            return displayDateTimeFormat.format(isoMillisFormat.parse(iso));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Only the ISO parser's zone is set; the given output format keeps whatever zone it already
     * has.
     */
    public static String formatIsoWith(String iso, SimpleDateFormat format) {
        isoMillisFormat.setTimeZone(utcZone);
        try {
            return format.format(isoMillisFormat.parse(iso));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parses in UTC and formats with displayTimeFormat in that format's own zone; when that zone
     * is UTC, 133000 becomes 01:30 PM.
     */
    public static String timeOnlyToDisplayTime(String time) {
        timeOnlyFormat.setTimeZone(utcZone);
        try {
            return displayTimeFormat.format(timeOnlyFormat.parse(time));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String formatMillis(long millis, SimpleDateFormat format) {
        try {
            return format.format(new Date(millis));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Neither format has its zone changed here, so each applies its own zone.
     */
    public static String reformatDate(String source, SimpleDateFormat before, SimpleDateFormat after) {
        try {
            return after.format(before.parse(source));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String toIsoString(long timeInMillis) {
        isoMillisFormat.setTimeZone(utcZone);
        try {
            return isoMillisFormat.format(new Date(timeInMillis));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reverse of isoToDisplayDateTime: reads a display string in displayDateTimeFormat's zone and
     * writes it as ISO text in UTC.
     */
    public static String displayToIso(String dateTime) {
        isoMillisFormat.setTimeZone(utcZone);
        try {
            return isoMillisFormat.format(displayDateTimeFormat.parse(dateTime));
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decodeSafely(String remarks) {
        String json = "";
        try {
            // Any exception from the decoder is swallowed and the empty string is returned.
            json = RemarksEncoder.decode(remarks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static long daysUntil(String isoDate) {

        isoMillisFormat.setTimeZone(utcZone);

        try {

            Date sdate = isoMillisFormat.parse(isoDate);
            Date now = new Date();

            // Positive for a future date. toDays truncates, so 36 hours ahead gives 1. A parse
            // failure and a date between one and two days past both give -1.
            long interval = sdate.getTime() - now.getTime();
            long diffInDays = TimeUnit.MILLISECONDS.toDays(interval);

            return diffInDays;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static long daysBetween(String shortDate, String isoDate) {

        isoMillisFormat.setTimeZone(utcZone);

        try {

            // The ISO date is read as UTC and the short date in shortDateFormat's zone. The result
            // is the ISO date minus the short date, in whole days truncated toward zero.
            Date sdate = isoMillisFormat.parse(isoDate);
            Date ddate = shortDateFormat.parse(shortDate);

            long interval = sdate.getTime() - ddate.getTime();
            long diffInDays = TimeUnit.MILLISECONDS.toDays(interval);

            return diffInDays;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }


    // Returns true if the device is running Jelly Bean (4.1/4.2/4.3) or newer
    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isJellyBeanOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
