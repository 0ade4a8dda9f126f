package unnamed;

import android.database.Cursor;

/**
 * One recorded position of the boat, a row of the RecordPoint table. type is the event that
 * caused the record (one of the TYPE_ codes); trip reports send it as "evt".
 */
public class PositionRecord {

    /**
     * The TYPE_ numbers are what the event column stores and trip reports send, so renumbering one
     * changes how rows already stored are read.
     */
    public static final int TYPE_START = 1;
    public static final int TYPE_CHECK = 2;
    public static final int TYPE_END = 3;
    public static final int TYPE_POSITION = 4;
    public static final int TYPE_LOCATION_ON = 5;
    public static final int TYPE_LOCATION_OFF = 6;
    public static final int TYPE_ENTERED_AREA = 7;
    public static final int TYPE_LEFT_AREA = 8;
    public static final int TYPE_NAVIGATE = 9;
    public static final int KIND_BUOY_POINT = 10;

    /** The event FishDatabase.getLatestRecordPointByEvent looks for: the last navigation target. */
    public static int eventCode = TYPE_NAVIGATE;

    public long id;
    public double latitude;
    public double longitude;
    /** Column _date: the fix time (device millis, or the GPS receiver's HHmmss time). */
    public long timestamp;
    /** Column event. */
    public int type;
    /** Column device_date: device time in millis when the record was made. */
    public long createdAt;
    /** Column device_day: the GPS receiver's date text (ddMMyy). */
    public String deviceDay;
    /** Time and distance from the previous record; not stored. */
    public long timeDiff;
    public double distanceDiff;

    /**
     * Reads the cursor's current row, which must hold all seven columns: getColumnIndex gives -1
     * for a missing one and the read then fails. timeDiff and distanceDiff stay 0.
     */
    public static PositionRecord fromCursor(Cursor c) {
        PositionRecord record = new PositionRecord();
        record.id = c.getLong(c.getColumnIndex("_id"));
        record.latitude = c.getDouble(c.getColumnIndex("lat"));
        record.longitude = c.getDouble(c.getColumnIndex("lng"));
        record.timestamp = c.getLong(c.getColumnIndex("_date"));
        record.type = c.getInt(c.getColumnIndex("event"));
        record.createdAt = c.getLong(c.getColumnIndex("device_date"));
        // A NULL device_day comes back as null.
        record.deviceDay = c.getString(c.getColumnIndex("device_day"));
        return record;
    }
}
