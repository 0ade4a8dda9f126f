/*
 * Turns one text line of comma-separated hex digits into route points. The hex after the first
 * "8B" is expanded to a bit string, a fixed bit window is cut out using the static offsets, and
 * each 24-bit record in it becomes a RoutePoint. hexDigitToBinary does the per-digit expansion and
 * formatTemperature gives each 12-bit value two decimal places. Any failure is printed and the
 * points parsed so far are returned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("ALL")
public class HexTableParser {

    /**
     * Offsets are bit positions in the expanded string, each built on the previous one; with these
     * values dataStart is 36 and dataEnd is 256, a 220-bit window.
     */
    public static int startOffset = "0x0BB805".length() + 8 + 9;
    public static int stepOffset = startOffset + 4;
    public static int countOffset = stepOffset + 1;
    public static int dataStart = countOffset + 6;
    public static int headerLength = 1 + 1;
    /**
     * The parser skips recordStart bits at the front of the window: 220 minus 4 leaves 216 bits,
     * exactly nine 24-bit records.
     */
    public static int recordStart = headerLength + 2;
    public static int dataEnd = dataStart + 110 * 2;

    public static ArrayList<RoutePoint> parseEntries(String line) {
        // Every point gets the same timestamp, tomorrow at 23:00:00.000 in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        ArrayList<RoutePoint>data=new ArrayList<>();
        try {
            // When "8B" is absent, indexOf returns -1 and substring throws, so the catch returns
            // an empty list; the "8B" itself is kept and expanded.
            String substring = line.substring(line.indexOf("8B"));
            String[] split = substring.split(",");
            StringBuffer sb=new StringBuffer();
            for (String s : split) {
                char[] chars = s.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    // A character that is not a hex digit adds nothing, so every later bit moves
                    // four places earlier.
                    sb.append(hexDigitToBinary(chars[i]));
                }
            }
            // Throws, and so yields an empty list, when fewer than dataEnd bits were produced.
            String entryString = sb.substring(dataStart,dataEnd);
            // The first bit of the window picks the record format: 1 gives type 2 and 0 gives type
            // 1.
            int recFormat=Integer.parseInt(entryString.substring(0, 1));
            entryString= entryString.substring(recordStart);
            // Each record is 24 bits: 12 bits latitude, 12 bits longitude
            for (int i=0;i<entryString.length();){
                String binary = entryString.substring(i,i+24);
                i=i+24;
                // All-zero records and the alternating 0101 pattern produce no point.
                if ("000000000000000000000000".equals(binary)||"010101010101010101010101".equals(binary)){
                    continue;
                }
                RoutePoint routePoint=new RoutePoint();
                if (recFormat==1){
                    routePoint.type=2;
                }else {
                    routePoint.type=1;
                }
                // Example: a 12-bit value of 2345 becomes "23.45", so latitude is 19.45 after
                // subtracting 4, and the same value as longitude gives 84.45.
                double latitude=Double.parseDouble(formatTemperature(Integer.parseInt(binary.substring(0,12),2)+""))-4;
                double longitude=Double.parseDouble(formatTemperature(Integer.parseInt(binary.substring(12,24),2)+""))+61;

                routePoint.latitude=latitude;
                routePoint.longitude=longitude;
                routePoint.time=calendar.getTimeInMillis();
                data.add(routePoint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * For inputs of four or more characters the point goes after the first two, so "2345" becomes
     * "23.45" and "12345" becomes "12.345"; one- to three-character inputs are padded through
     * UiUtils helpers.
     */
    public static String formatTemperature(String lm) {
        String sz = "";
        String rawtemp;
        rawtemp = UiUtils.concatStrings("", lm);
        if (rawtemp.length() > 2) {
            if (rawtemp.length() == 3) {
                sz = UiUtils.newStringBuilder("0").append(rawtemp.substring(0, 1)).append(".").append(rawtemp.substring(1)).toString();
            } else {
                sz = rawtemp.substring(0, 2) + "." + rawtemp.substring(2);
            }
        } else {
            if (rawtemp.length() == 1) {
                sz = UiUtils.concatStrings3("0", lm, ".00");
            } else if (rawtemp.length() == 2) {
                sz = UiUtils.concatStrings(lm, ".00");
            }
        }
        return sz;
    }

    /**
     * Maps one hex digit, in either case, to its four-bit binary text; any other character maps to
     * an empty string.
     */
    public static String hexDigitToBinary(char hexDigit) {
        switch (hexDigit) {
            case '0':
                return "0000";
            case '1':
                return "0001";
            case '2':
                return "0010";
            case '3':
                return "0011";
            case '4':
                return "0100";
            case '5':
                return "0101";
            case '6':
                return "0110";
            case '7':
                return "0111";
            case '8':
                return "1000";
            case '9':
                return "1001";
            case 'A':
            case 'a':
                return "1010";
            case 'B':
            case 'b':
                return "1011";
            case 'C':
            case 'c':
                return "1100";
            case 'D':
            case 'd':
                return "1101";
            case 'E':
            case 'e':
                return "1110";
            case 'F':
            case 'f':
                return "1111";
            default:
                return "";
        }
    }
}
