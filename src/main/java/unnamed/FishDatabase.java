/*
 * Stores and reads the app's local map data in one SQLite database on the device: stone and buoy
 * markers, tracks with their way points, depth points, shapes, record points, catch logs, users,
 * borders, hardware and other lists. The nested OpenHelper creates the tables on first open and
 * runs additive upgrades. open() must run before any other method, because every method goes
 * through the database field it sets. Most writers turn model objects into ContentValues and
 * insert with CONFLICT_REPLACE, so the _id key, and for several tables a UNIQUE(lat,lng) pair,
 * turns a repeat into a replacement. Most readers run raw queries, map each cursor row through the
 * model's fromCursor or by column name, and close the cursor before returning.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.NavigateToPoint;
import com.rennobex.model.ShapePoint;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Border;
import com.rennobex.models.Hardware;
import com.rennobex.models.Store;
import com.rennobex.models.User;

import java.util.ArrayList;

public class FishDatabase
{
  /**
   * Only open() uses it, to build a new OpenHelper each time.
   */
  public final Context context;
  
  public FishDatabase(Context context)
  {
    this.context = context;
  }
  
  /**
   * Null until open() runs; close() goes through it, so calling close() before open() throws a
   * NullPointerException.
   */
  public FishDatabase.OpenHelper dbHelper;
  
  /**
   * The writable handle that every query and write in this class uses; it is null until open()
   * runs, so any data method called earlier throws a NullPointerException.
   */
  public SQLiteDatabase database;
  
  /**
   * Builds a fresh OpenHelper on every call and asks it for a writable database. That makes SQLite
   * run onCreate on a new file, or onUpgrade when the stored version is below 17. Returns this so
   * the call can be chained with a query.
   */
  public FishDatabase open()
  {
    dbHelper = new OpenHelper(context);
    database = dbHelper.getWritableDatabase();
    return this;
  }
  
  /**
   * Closes the helper and the database it opened; the database field still holds the closed
   * handle, so another open() is needed before further use.
   */
  public void close()
  {
    dbHelper.close();
  }
  
  public long insertStonePoint(StonePoint point)
  {
    // Set before the write, so the flag is true even if the insert then fails. Each stone writer
    // sets it the same way, and nothing in this class clears it.
    FishTrackerApplication.putBooleanPref("modified_stone", true);
    ContentValues values = new ContentValues();
    values.put("lat", point.latitude);
    values.put("lng", point.longitude);
    values.put("notes", point.notes);
    values.put("owner", point.ownerId);
    values.put("saved", point.saved);
    values.put("type", point.stoneType);
    values.put("folder", point.folder);
    

    // A positive rowId keeps the row's identity, so the insert replaces the stored row with that
    // _id; zero or a negative value lets SQLite assign a new id.
    if (point.rowId > 0)
      values.put("_id", point.rowId);
    
    // Besides the _id key, StonePoint has UNIQUE(lat,lng), and CONFLICT_REPLACE deletes any other
    // row with the same coordinates before inserting. So saving a point at 10.5, 76.2 drops an
    // older stone there even under another _id. Returns the new row id, or -1 if the insert fails.
    return database.insertWithOnConflict("StonePoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
  
  /**
   * Writes rows the caller built, so each ContentValues must already use the StonePoint column
   * names. All rows run in one transaction: if any statement throws, endTransaction rolls back
   * every row written before it.
   */
  public void upsertStonePoints(ArrayList<ContentValues> points)
  {
    FishTrackerApplication.putBooleanPref("modified_stone", true);
    database.beginTransaction();
    try
    {
      for (ContentValues values : points)
      {
        // getAsInteger yields null when _id is absent or not convertible, which sends the row to
        // the insert branch.
        Integer id = values.getAsInteger("_id");
        // An update only changes an existing row, so a positive _id with no matching row changes
        // nothing and its values are not inserted. CONFLICT_REPLACE here means that moving a row
        // onto the lat and lng of another row deletes that other row.
        if (id != null && id > 0)
          database.updateWithOnConflict("StonePoint", values, "_id=" + id, null, SQLiteDatabase.CONFLICT_REPLACE);
        else
          database.insertWithOnConflict("StonePoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }
      // Marking success before endTransaction is what makes the writes commit; without it every
      // row in the batch would be rolled back.
      database.setTransactionSuccessful();
    }
    finally
    {
      database.endTransaction();
    }
  }
  
  /**
   * Rewrites notes, type, coordinates and folder of the row with point.rowId and leaves owner and
   * saved as stored. The return is the count of changed rows (0 or 1), not a row id. Moving the
   * point onto another stone's coordinates deletes that stone through the UNIQUE(lat,lng) replace.
   */
  public long updateStonePoint(StonePoint point)
  {
    FishTrackerApplication.putBooleanPref("modified_stone", true);
    ContentValues values = new ContentValues();
    values.put("notes", point.notes);
    values.put("type", point.stoneType);
    values.put("lat", point.latitude);
    values.put("lng", point.longitude);
    values.put("folder", point.folder);

    return database.updateWithOnConflict("StonePoint", values, "_id="+point.rowId, null, SQLiteDatabase.CONFLICT_REPLACE);
  }
  
  /**
   * Same columns and replace rules as insertStonePoint, applied to the whole list in one
   * transaction, so either every point is written or, if one throws, none is.
   */
  public void saveStonePoints(ArrayList<StonePoint> points)
  {
    FishTrackerApplication.putBooleanPref("modified_stone", true);
    database.beginTransaction();
    try 
    {
      for (StonePoint point : points)
      {
        ContentValues values = new ContentValues();
        values.put("lat", point.latitude);
        values.put("lng", point.longitude);
        values.put("notes", point.notes);
        values.put("owner", point.ownerId);
        values.put("saved", point.saved);
        values.put("type", point.stoneType);
        values.put("folder", point.folder);

        // The folder column is written as in insertStonePoint, so replacing a row keeps the
        // point's folder.
        if (point.rowId > 0)
          values.put("_id", point.rowId);
        
        database.insertWithOnConflict("StonePoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }

      database.setTransactionSuccessful();
    }
    finally 
    {
      database.endTransaction();
    }
  }
  
  /**
   * Sets the saved flag of all the given stone points.
   */
  public void setStonePointsSaved(ArrayList<StonePoint> points, int saved)
  {
    // Changes only the saved column, one update per point inside one transaction; a point whose
    // rowId matches no row is passed over, because update just reports 0 rows.
    FishTrackerApplication.putBooleanPref("modified_stone", true);
    database.beginTransaction();
    try 
    {
      for (StonePoint point : points)
      {
        ContentValues values = new ContentValues();
        values.put("saved", saved);
        database.update("StonePoint", values, "_id=" + point.rowId, null);
      }

      database.setTransactionSuccessful();
    }
    finally 
    {
      database.endTransaction();
    }
  }
  
  public void deleteStonePoint(StonePoint point)
  {
    FishTrackerApplication.putBooleanPref("modified_stone", true);
    // The preference flag above is set even when no row has this rowId.
    database.delete("StonePoint", "_id=" + point.rowId, null);
  }
  
  /**
   * Reads every stone with no ORDER BY, so the list order is whatever SQLite returns; an empty
   * table gives an empty list, not null.
   */
  public ArrayList<StonePoint> getStonePoints()
  {
    ArrayList<StonePoint> points = new ArrayList<StonePoint>();
    
    final Cursor result = database.rawQuery("SELECT * FROM StonePoint", null);
    
    if (null==result)
      return points;
    
    while(result.moveToNext())
    {
      StonePoint point = StonePoint.fromCursor(result);
      points.add(point);
    }
    
    result.close();
    
    return points;
  }
  
  /**
   * Bounds are inclusive on both axes, and the list is sorted by latitude ascending. If minLat is
   * greater than maxLat, or minLng greater than maxLng, no row can match and the list is empty.
   */
  public ArrayList<StonePoint> getStonePointsInBounds(double minLat, double maxLat, 
      double minLng, double maxLng)
  {
    // The doubles are written into the SQL text through Double.toString, so minLat 9.5 becomes the
    // condition lat >= 9.5.
    final Cursor result = database.rawQuery(
      "SELECT * FROM StonePoint WHERE lat >= " + Double.toString(minLat) +
      " AND lat" + " <= " + Double.toString(maxLat) +
      " AND lng" + " >= " + Double.toString(minLng) +
      " AND lng" + " <= " + Double.toString(maxLng) +
      " ORDER BY lat", null);
    ArrayList<StonePoint> points = new ArrayList<StonePoint>();
    if (result == null) return points; 
    
    while(result.moveToNext())
    {
      StonePoint point = StonePoint.fromCursor(result);
      points.add(point);
    }
    result.close();
        
    return points;
  }
  
  /**
   * Returns the open cursor itself, so the caller owns it and has to close it. sortBy and
   * sortDirection are pasted into the ORDER BY text as given, so the query only runs if they are a
   * column name or number followed by ASC or DESC.
   */
  public Cursor queryStonePointsSorted(String sortBy, String sortDirection)
  {
    return database.rawQuery("SELECT * FROM StonePoint ORDER BY " + sortBy + " " + sortDirection, null);
  }
  
  /**
   * Same ORDER BY rules as queryStonePointsSorted, but reads every row into StonePoint objects and
   * closes the cursor itself.
   */
  public ArrayList<StonePoint> getStonePointsSorted(final String sortBy, final String sortDirection)
  {
    final Cursor result = database.rawQuery("SELECT * FROM StonePoint ORDER BY " + sortBy + " " + sortDirection, null);
    ArrayList<StonePoint> points = new ArrayList<StonePoint>();
    if (result == null) return points; 
    
    while(result.moveToNext())
    {
      StonePoint point = StonePoint.fromCursor(result);
      points.add(point);
    }
    result.close();
    
    return points;    
  }
  
  /**
   * True when any stone lies within 0.00000000009 of the given point on both axes, in the units of
   * the lat and lng columns. The given value sits on the left of BETWEEN and each row's coordinate
   * plus or minus the tolerance on the right. For lat 10.5 a row matches when its lat is between
   * 10.49999999991 and 10.50000000009.
   */
  public boolean hasStoneAt(double lat, double lng)
  {
    StringBuilder query = new StringBuilder();
    query.append("SELECT * FROM StonePoint WHERE ");
    query.append(lat);
    query.append(" BETWEEN ");
    query.append("(");
    query.append("lat");
    query.append("- 0.00000000009)  AND (");
    query.append("lat");
    query.append("+ 0.00000000009) AND ");
    query.append(lng);
    query.append(" BETWEEN ");
    query.append("(");
    query.append("lng");
    query.append("- 0.00000000009)  AND (");
    query.append("lng");
    query.append("+ 0.00000000009) ");
    
    // getCount makes the cursor count every matching row; only whether that count is above zero is
    // used.
    final Cursor result = database.rawQuery(query.toString(), null);
    boolean hasPoint = result.getCount() > 0;
    result.close();

    return hasPoint;
  }
  
  /**
   * track.serverId is stored in the saved column, which hasSavedTrack filters on. A positive
   * trackId makes the insert replace that track's row; otherwise a new id is assigned and
   * returned, or -1 on failure. Replacing the row leaves its way points, buoys and events in
   * place, since they live in other tables keyed by the id.
   */
  public long saveTrack(WayTrack track)
  {
    FishTrackerApplication.putBooleanPref("modified_tracks", true);
    ContentValues values = new ContentValues();
    values.put("_date", track.createdDate);
    values.put("saved", track.serverId);
    values.put("owner", track.ownerId);
    values.put("main_id", track.mainId);
    values.put("trackType", track.trackType);
    values.put("netType", track.netType);
    values.put("endlat", track.endLatitude);
    values.put("endlng", track.endLongitude);
    values.put("startlat", track.startLatitude);
    values.put("startlng", track.startLongitude);
    values.put("note", track.note);
    values.put("json_note", track.jsonNote);
    values.put("folder", track.folder);
    values.put("color", track.color);
    values.put("ownername", track.ownerName);
    
    if (track.trackId > 0)
      values.put("_id", track.trackId);
    
    return database.insertWithOnConflict("WayTrack", null, values, SQLiteDatabase.CONFLICT_REPLACE); 
  }
  
  /**
   * Removes the track and then, in separate statements without a transaction, its rows in WayPoint
   * by wayId, FloatPoint by track_id and GeoEventTable by exp_id. If a later delete throws, the
   * earlier ones stay done.
   */
  public void deleteTrack(WayTrack track)
  {
    FishTrackerApplication.putBooleanPref("modified_tracks", true);
    database.delete("WayTrack", "_id=" + track.trackId, null);
    database.delete("WayPoint", "wayId=" + track.trackId, null);
    database.delete("FloatPoint", "track_id=" + track.trackId, null);
    database.delete("GeoEventTable", "exp_id="+track.trackId, null);
  }
  
  public WayTrack getTrackById(long id)
  {
    // _id is the primary key, so at most one row comes back; the result stays null when no track
    // has that id.
    final Cursor result = database.rawQuery("SELECT * FROM WayTrack WHERE _id = "+id, null);
    WayTrack track = null;
    
    if (null==result)
      return track;
    
    while(result.moveToNext())
    {
      track = WayTrack.fromCursor(result);
    }
    
    result.close();
    
    return track;
  }
  
  /**
   * Appends one GeoEventTable row per event in one transaction. No _id is set, so each call adds
   * new rows even for events already stored; getGeoEvents reads them back by exp_id.
   */
  public void saveGeoEvents(ArrayList<GeoEvent> events){
    database.beginTransaction();
    try 
    {
      for (GeoEvent event : events)
      {
        ContentValues values = new ContentValues();
        values.put("lat", event.latitude);
        values.put("lng", event.longitude);
        values.put("exp_id", event.trackId);
        values.put("evt",event.type);
        values.put("tm", event.time);
        values.put("tms", event.seconds);
        values.put("spd",event.speed);
        values.put("dtr", event.distance);
        values.put("dtm", event.dtm);
        values.put("dtd",event.dtd);

        database.insertWithOnConflict("GeoEventTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }

      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();
    }
  }
  
  public WayTrack getLatestMainTrack()
  {
    // ORDER BY 1 sorts by the first column (_id) descending, and only the first row is read,
    // so the result is the highest-id main track. When none exists this returns an empty WayTrack,
    // never null.
    final Cursor result = database.rawQuery("SELECT * FROM WayTrack WHERE main_id = 1 " +
        " ORDER BY 1 DESC", null);
    WayTrack track = new WayTrack();
    
    if (null==result)
      return track;
    
    if (result.moveToFirst())
      track = WayTrack.fromCursor(result);
    
    result.close();
    
    return track;
  }
  
  public WayTrack getLatestTrack()
  {
    // Sorted by _date descending, and only the first row is read, so the returned track is
    // the newest, or null when there are none.
    final Cursor result = database.rawQuery("SELECT * FROM WayTrack WHERE main_id = 1 ORDER BY _date DESC LIMIT 3000", null);
    WayTrack track = null;
    
    if (null==result)
      return track;
    
    if (result.moveToFirst())
    {
      track = WayTrack.fromCursor(result);
    }
    
    result.close();
    
    return track;
  }
  
  /**
   * A track is returned when at least one of its way points lies inside the inclusive box and its
   * trackType is zero or more. DISTINCT and IN make a track with many points inside appear once.
   * Results come in ascending _id order.
   */
  public ArrayList<WayTrack> getTracksInBounds(double minLat, double maxLat, 
      double minLng, double maxLng)
  {
    
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT * FROM WayTrack WHERE ");
    builder.append("_id IN (SELECT DISTINCT wayId FROM WayPoint WHERE ");
    builder.append("lat");
    builder.append(" >= ").append(minLat);
    builder.append(" AND ").append("lat");
    builder.append(" <= ").append(maxLat);
    builder.append(" AND ").append("lng");
    builder.append(" >= ").append(minLng);
    builder.append(" AND ").append("lng");
    builder.append(" <= ").append(maxLng);
    // The closing parenthesis ends the subquery before the trackType test, so that test applies to
    // WayTrack rows, not to WayPoint rows.
    builder.append(") ").append(" AND ").append("trackType").append(" >= 0");
    builder.append(" ORDER BY ").append("_id");
    final Cursor result = database.rawQuery(builder.toString(), null);
    ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
    if (result == null) return tracks; 
    
    while(result.moveToNext())
    {
      WayTrack track = WayTrack.fromCursor(result);
      tracks.add(track);
    }
    result.close();
    
    return tracks;
  }
  /**
   * Get all the recorded tracks.
   */
  public ArrayList<WayTrack> getRecordedTracks()
  {
    ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
    
    // Reads rows with main_id 2 and drops any with a negative trackType; ORDER BY 1 DESC sorts on
    // the first column, _id, highest first.
    final Cursor result = database.rawQuery("SELECT * FROM WayTrack WHERE main_id = 2" +
        "   AND trackType >= 0 ORDER BY 1 DESC", null);
    
    if (null==result)
      return tracks;
    
    while(result.moveToNext())
    {
      WayTrack track = WayTrack.fromCursor(result);
      tracks.add(track);
    }
    
    result.close();
    
    return tracks;
  }
  
  /**
   * Counts every main_id 2 row through getCount on a full SELECT. Unlike getRecordedTracks it
   * keeps rows with a negative trackType, so the count can exceed that list's size.
   */
  public int countRecordedTracks()
  {
    
    int size;
    final Cursor result = database.rawQuery("SELECT * FROM WayTrack WHERE main_id = 2", null);
    
    if (null==result)
    {
      return 0;
    }

    size = result.getCount();
    result.close();
    return size;
  }
  
  /**
   * Every track row, newest first, whatever its kind (main_id) or trackType.
   */
  public ArrayList<WayTrack> getAllWayTracks()
  {
    ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
    final Cursor result = database.rawQuery("SELECT * FROM WayTrack ORDER BY 1 DESC", null);
    while(result.moveToNext())
    {
      tracks.add(WayTrack.fromCursor(result));
    }
    result.close();
    return tracks;
  }
  
  /**
   * Get all the planned tracks.
   */
  public ArrayList<WayTrack> getPlannedTracks()
  {
    ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
    
    // Same shape as getRecordedTracks, but for rows with main_id 0.
    final Cursor result = database.rawQuery("SELECT * FROM WayTrack WHERE main_id = 0" +
        "   AND trackType >= 0 ORDER BY 1 DESC", null);
    
    if (null==result)
      return tracks;
    
    while(result.moveToNext())
    {
      WayTrack track = WayTrack.fromCursor(result);
      tracks.add(track);
    }
    
    result.close();
    
    return tracks;
  }
  
  /**
   * Returns true if we have saved track in the table.
   */
  public boolean hasSavedTrack(int saved, int owner)
  {
    // Matches rows whose saved column, filled from track.serverId by saveTrack, equals saved and
    // whose owner equals owner; only whether any row matches is returned.
    final Cursor result = database.rawQuery("SELECT * FROM WayTrack WHERE saved = " + saved + " AND owner = " + owner, null);
    boolean hasPoint = result.getCount() > 0;
    result.close();

    return hasPoint;
  }
  
  /**
   * Points of one track ordered by their stored _date, oldest first; getWayPoints returns the same
   * rows ordered by _id, newest first. Only track.trackId is read from the argument.
   */
  public ArrayList<WayTrackPoint> getWayPointsByDate(WayTrack track)
  {
    ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
    
    final Cursor result = database.rawQuery("SELECT * FROM WayPoint where wayId=" + track.trackId + " ORDER BY _date ASC  ", null);
    
    if (null==result)
      return points;
    
    while(result.moveToNext())
    {
      WayTrackPoint point = WayTrackPoint.fromCursor(result);
      points.add(point);
    }
    
    result.close();
    
    return points;
  }
  
  public ArrayList<WayTrackPoint> getWayPoints(WayTrack track)
  {
    ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
    
    final Cursor result = database.rawQuery("SELECT * FROM WayPoint where wayId=" + track.trackId + " ORDER BY _id DESC  ", null);
    
    if (null==result)
      return points;
    
    while(result.moveToNext())
    {
      WayTrackPoint point = WayTrackPoint.fromCursor(result);
      points.add(point);
    }
    
    result.close();
    
    return points;
  }
  
  /**
   * Returns the way points of the track that lie inside the given bounds.
   */
  
  public ArrayList<WayTrackPoint> getWayPointsInBounds(WayTrack track, double minLat, double maxLat, 
      double minLng, double maxLng)
  {
    // Limited to one track by wayId, with inclusive bounds on both axes; the list is ordered
    // newest _id first, like getWayPoints.
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT * FROM WayPoint WHERE ");
    builder.append("wayId=");
    builder.append(track.trackId);
    builder.append(" AND (");
    builder.append("lat");
    builder.append(" >= ").append(minLat);
    builder.append(" AND ").append("lat");
    builder.append(" <= ").append(maxLat);
    builder.append(") AND (");
    builder.append("lng");
    builder.append(" >= ").append(minLng);
    builder.append(" AND ").append("lng");
    builder.append(" <= ").append(maxLng);
    builder.append(")  ORDER BY _id DESC  ");
    final Cursor result = database.rawQuery(builder.toString(), null);
    ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
    if (result == null) return points; 
    
    while(result.moveToNext())
    {
      WayTrackPoint point = WayTrackPoint.fromCursor(result);
      points.add(point);
    }
    result.close();
        
    return points;
  }
  
  /**
   * Both ends of the _date range are inclusive, and start greater than end gives an empty list.
   * With no ORDER BY, the row order is not fixed by the query.
   */
  public ArrayList<WayTrackPoint> getWayPointsBetween(long wayId, long start, long end)
  {
    ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
    
    final Cursor result = database.rawQuery("SELECT * FROM WayPoint "
        + "WHERE _date >= " + start + " AND _date <= " + end + " AND wayId = " + wayId, null);
    
    if (null==result)
      return points;
    
    while(result.moveToNext())
    {
      WayTrackPoint point = WayTrackPoint.fromCursor(result);
      points.add(point);
    }
    
    result.close();
    
    return points;
  }
  
  /**
   * Uses a plain insert, yet a positive point.id still replaces an existing row, because the
   * schema declares the _id key ON CONFLICT REPLACE. insert reports a failure as -1 instead of
   * throwing, so one failed point does not roll back the rest of the batch.
   */
  public void saveWayPoints(ArrayList<WayTrackPoint> points)
  {
    database.beginTransaction();
    try 
    {
      for (WayTrackPoint point : points)
      {
        ContentValues values = new ContentValues();
        values.put("lat", point.lat);
        values.put("lng", point.lng);
        values.put("_date", point.date);
        values.put("wayId", point.wayId);

        if (point.id > 0)
          values.put("_id", point.id);
        
        database.insert("WayPoint", null, values);
      }

      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();

    }
  }
  
  /**
   * Removes the way point 15000 places behind the newest one of the track, then inserts the given point.
   */
  public long saveWayPointTrimmed(WayTrackPoint point){
    
    // With the track's rows ordered by _id newest first, LIMIT 1 OFFSET 14999 lands on the 15000th
    // newest way point. For a track with 15000 points that is its oldest, and deleting it keeps
    // the count at 15000 after the insert below. Under 15000 points no row is found and nothing is
    // removed.
    final Cursor cursor = database.rawQuery("SELECT _id FROM WayPoint WHERE wayId="+point.wayId+" ORDER BY _id DESC LIMIT 1 OFFSET ?", new String[]{ "14999" });

    if(cursor!=null)
    {
    	if (cursor.moveToFirst())
    	{
    		int id = cursor.getInt(0);
    		// Only this one row is deleted, so each call removes at most one point; a track
    		// already above 15000 points keeps its count rather than shrinking to 15000.
    		database.delete("WayPoint", "_id="+id, null);
    	}
    
          cursor.close();
    }		
	ContentValues values = new ContentValues();
	values.put("lat", point.lat);
	values.put("lng", point.lng);
	values.put("_date", point.date);
	values.put("wayId", point.wayId);
	
	if (point.id > 0)
	values.put("_id", point.id);
	
	// Returns the new row id, or -1 when the insert fails.
	return database.insert("WayPoint", null, values);
  }
  
  /**
   * Stamps _date with the current device time in milliseconds and ignores point.date, unlike
   * saveWayPoints and saveWayPointTrimmed.
   */
  public long saveWayPoint(WayTrackPoint point)
  {
    ContentValues values = new ContentValues();
    values.put("lat", point.lat);
    values.put("lng", point.lng);
    values.put("_date", System.currentTimeMillis());
    values.put("wayId", point.wayId);
    
    if (point.id > 0)
      values.put("_id", point.id);
    
    return database.insert("WayPoint", null, values);
  }
  
  public void deleteBuoyPoint(BuoyTrackPoint point)
  {
    FishTrackerApplication.putBooleanPref("modified_markers", true);
    // The markers flag above is set even when no row has this rowId.
    database.delete("FloatPoint", "_id=" + point.rowId, null);
  }

  /**
   * Keeps only the newest recordCount rows of the table.
   * @return number of deleted rows
   */
  public int trimTable(String tableName, int recordCount)
  {
    // Finds the _id that sits recordCount places from the top and deletes every row with a smaller
    // _id. With ids 1 to 6000 and recordCount 5000, offset 4999 gives _id 1001, so ids 1 to 1000
    // go and 5000 rows stay. A table with fewer than recordCount rows yields no row, and 0 is
    // returned.
    final String trimQuery = "SELECT _id FROM " + tableName + " ORDER BY _id DESC LIMIT 1 OFFSET ?" ;

    final Cursor cursor = database.rawQuery(trimQuery, new String[] {"" + (recordCount-1)});
    if(null==cursor)
      return 0;

    int count = 0;
    if (cursor.moveToFirst())
    {
      int pos = cursor.getInt(0);
      // The strict less-than keeps the row at pos itself, which is why the offset is recordCount
      // minus one.
      count = database.delete(tableName, "_id<" + pos, null);
    }
    
    cursor.close();
    
    return count;
  }
  
  public BuoyTrackPoint getLatestBuoyPoint()
  {
    // Newest by createdAt, not by _id. LIMIT 1 means the loop runs at most once, and the result is
    // null on an empty table.
    final Cursor result = database.rawQuery("SELECT * FROM FloatPoint ORDER BY createdAt DESC limit 1", null);
    BuoyTrackPoint point = null;
    
    if (null==result)
      return point;
    
    while(result.moveToNext())
      point = BuoyTrackPoint.fromCursor(result);
    
    result.close();
    
    return point;
  }
  
  /**
   * Inclusive box on both axes, sorted by latitude; there is no track_id filter, so buoys of every
   * track come back.
   */
  public ArrayList<BuoyTrackPoint> getBuoyPointsInBounds(double minLat, double maxLat, 
      double minLng, double maxLng)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT * FROM FloatPoint WHERE lat >= ").append(minLat);
    builder.append(" AND ").append("lat");
    builder.append(" <= ").append(maxLat);
    builder.append(" AND ").append("lng");
    builder.append(" >= ").append(minLng);
    builder.append(" AND ").append("lng");
    builder.append(" <= ").append(maxLng);
    builder.append(" ORDER BY ").append("lat");
    final Cursor result = database.rawQuery(builder.toString(), null);
    ArrayList<BuoyTrackPoint> points = new ArrayList<BuoyTrackPoint>();
    if (result == null) return points; 
    
    while(result.moveToNext())
    {
      BuoyTrackPoint point = BuoyTrackPoint.fromCursor(result);
      points.add(point);
    }
    result.close();
    
    return points;
  }
  
  public ArrayList<BuoyTrackPoint> getBuoyPointsSorted(final String sortBy, final String sortDirection)
  {
    // sortBy and sortDirection go into the ORDER BY text unchanged, as in getStonePointsSorted.
    final Cursor result = database.rawQuery("SELECT * FROM FloatPoint ORDER BY " + sortBy + " " + sortDirection, null);
    ArrayList<BuoyTrackPoint> points = new ArrayList<BuoyTrackPoint>();
    if (result == null) return points; 
    
    while(result.moveToNext())
    {
      BuoyTrackPoint point = BuoyTrackPoint.fromCursor(result);
      points.add(point);
    }
    result.close();
    
    return points;    
  }
  
  /**
   * Writes color, folder, json_note from pathJson, seq and createdAt, but not track_id. Because a
   * replace deletes the old row, a buoy rewritten here loses any track_id it had. UNIQUE(lat,lng)
   * also makes a point at the same coordinates as another buoy replace it.
   */
  public void saveBuoyPoints(ArrayList<BuoyTrackPoint> points)
  {
    FishTrackerApplication.putBooleanPref("modified_markers", true);
    database.beginTransaction();
    try 
    {
      for (BuoyTrackPoint point : points)
      {
        ContentValues values = new ContentValues();
        values.put("lat", point.lat);
        values.put("lng", point.lng);
        values.put("owner", point.owner);
        values.put("type", point.type);
        values.put("notes", point.notes);
        values.put("color", point.color);
        values.put("folder", point.folder);
        values.put("json_note", point.pathJson);
        
        values.put("seq", point.seq);
        values.put("createdAt", point.createdAt);

        if (point.rowId > 0)
          values.put("_id", point.rowId);
        
        database.insertWithOnConflict("FloatPoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }

      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();
    }
  }
  
  /**
   * A rowId of 0 inserts and returns the new row id. That insert returns -1 on failure, including
   * a repeated lat and lng, since the UNIQUE constraint has no replace clause and insert turns the
   * error into -1. Any other rowId updates that row and returns the number of rows changed. This
   * method writes track_id but not color, folder or json_note, so an update keeps those and an
   * insert leaves them null.
   */
  public long saveBuoyPoint(BuoyTrackPoint point)
  {
    FishTrackerApplication.putBooleanPref("modified_markers", true);
    ContentValues values = new ContentValues();
    values.put("lat", point.lat);
    values.put("lng", point.lng);
    values.put("createdAt", point.createdAt);
    values.put("type", point.type);
    values.put("seq", point.seq);
    values.put("notes", point.notes);
    values.put("track_id", point.trackId);
    values.put("owner", point.owner);
    
    if (point.rowId == 0)
      return database.insert("FloatPoint", null, values);
    else
      return database.update("FloatPoint", values, "_id="+point.rowId, null);
  }
  
  public ArrayList<BuoyTrackPoint> getBuoyPoints()
  {
    // All buoy rows of every track, in no set order.
    ArrayList<BuoyTrackPoint> tracks = new ArrayList<BuoyTrackPoint>();
    
    final Cursor result = database.rawQuery("SELECT * FROM FloatPoint", null);
    
    if (null==result)
      return tracks;
    
    while(result.moveToNext())
    {
      BuoyTrackPoint track = BuoyTrackPoint.fromCursor(result);
      tracks.add(track);
    }
    
    result.close();
    
    return tracks;
  }
  
  public void replaceAdvertisements(ArrayList<Advertisement> advertisements)
  {
    // Clear all the advertisements.
    database.delete("AdTable", null, null);
    
    database.beginTransaction();
    
    try 
    {
      for (Advertisement item : advertisements)
      {
        ContentValues values = new ContentValues();
        values.put("companyId", item.companyId);
        values.put("productId", item.productId);
        values.put("title", item.title);
        values.put("type", item.type);

        // A positive id is kept as the row's _id; other items get a new one.
        if (item.id > 0)
          values.put("_id", item.id);
        
        database.insertWithOnConflict("AdTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }

      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();

    }
  }
  
  /**
   * Returns all advertisements from database.
   */
  public ArrayList<Advertisement> getAdvertisements()
  {
    final Cursor result = database.rawQuery("SELECT * FROM AdTable", null);
    ArrayList<Advertisement> ads = new ArrayList<Advertisement>();
    if (result == null)
      return ads; 
    
    while(result.moveToNext())
    {
      // Each field is read by column name, so the position of the columns in SELECT * does not
      // matter.
      Advertisement ad = new Advertisement();
      ad.id = result.getLong(result.getColumnIndex("_id"));
      ad.title = result.getString(result.getColumnIndex("title"));
      ad.type = result.getString(result.getColumnIndex("type"));
      ad.companyId = result.getInt(result.getColumnIndex("companyId"));
      ad.productId = result.getInt(result.getColumnIndex("productId"));
      ads.add(ad);
    }
    result.close();
    
    return ads;
  }
  
  /**
   * Inserts or replaces all the given stores.
   */
  public void saveStores(ArrayList<Store> items)
  {
    database.beginTransaction();
    try 
    {
      for (Store item : items)
      {
        // The column names come from Store.toContentValues and have to match the store table built
        // in onCreate; the replace keys on _id when that method puts one.
        ContentValues values = item.toContentValues();
        database.insertWithOnConflict("store", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }
      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();
    }
  }

  /**
   * Returns all stores from database.
   */
  public ArrayList<Store> getStores()
  {
    // ORDER BY 1 DESC sorts on _id, highest first; each language column is read as text and is
    // null when the store was saved without it.
    final Cursor result = database.rawQuery("SELECT * FROM store ORDER BY 1 DESC", null);
    ArrayList<Store> stores = new ArrayList<Store>();
    if (result == null)
      return stores; 
    
    while(result.moveToNext())
    {
      Store store = new Store();
      store.name = result.getString(result.getColumnIndex("name"));
      store.tamil = result.getString(result.getColumnIndex("tamil"));
      store.malayalam = result.getString(result.getColumnIndex("malayalam"));
      store.kannada = result.getString(result.getColumnIndex("kannada"));
      store.telugu = result.getString(result.getColumnIndex("telugu"));
      store.marathi = result.getString(result.getColumnIndex("marathi"));
      store.gujarati = result.getString(result.getColumnIndex("gujarati"));
      store.hindi = result.getString(result.getColumnIndex("hindi"));
      store.domain = result.getString(result.getColumnIndex("domain"));
      store.shortDesc = result.getString(result.getColumnIndex("shortDesc"));
      store.id = result.getInt(result.getColumnIndex("_id"));
      stores.add(store);
    }
    result.close();
    
    return stores;
  }
  
  /**
   * Inserts, or for a positive rowId replaces, catch rows in one transaction.
   */
  public void upsertCatchRecord(ArrayList<CatchRecord> records)
  {
    database.beginTransaction();
    try 
    {
      for (CatchRecord record : records)
      {
        ContentValues values = new ContentValues();
        values.put("summary", record.summary);
        values.put("createdAt", record.createdAt);
        values.put("lat", record.latitude);
        values.put("lng", record.longitude);
        values.put("qty", record.quantity);

        if (record.rowId > 0)
          values.put("_id", record.rowId);
        
        database.insertWithOnConflict("CatchLog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }

      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();
    }
  }    
  
  public ArrayList<CatchRecord> getCatchLogs()
  {
  	ArrayList<CatchRecord> records = new ArrayList<CatchRecord>();
    
    // Highest _id first; an empty table gives an empty list.
    final Cursor result = database.rawQuery("SELECT * FROM CatchLog ORDER BY 1 DESC", null);
    
    if (null==result)
      return records;
    
    while(result.moveToNext())
    {
      CatchRecord record = CatchRecord.fromCursor(result);
      records.add(record);
    }
    
    result.close();
    
    return records;
  }
  /**
   * DepthPoint has UNIQUE(lat,lng), so a depth saved at coordinates already stored replaces the
   * earlier row, whatever its id.
   */
  public void saveDepthPoints(ArrayList<DepthRecord> points)
  {  
    FishTrackerApplication.putBooleanPref("modified_depth", true);
    database.beginTransaction();
    
    try 
    {
      for (DepthRecord point : points)
      {
        ContentValues values = new ContentValues();
        values.put("depth", point.depth);
        values.put("lat", point.latitude);
        values.put("lng", point.longitude);
        values.put("owner", point.owner);

        if (point.id > 0)
          values.put("_id", point.id);
        
        database.insertWithOnConflict("DepthPoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }

      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();
    }
  }
  
  /**
   * Returns the depth points that have an owner, newest first.
   */
  public ArrayList<DepthRecord> getDepthPoints()
  {
    // owner > 0 leaves out rows whose owner is zero, negative or null.
    final Cursor result = database.rawQuery("SELECT * FROM DepthPoint WHERE owner > 0  ORDER BY 1 DESC", null);
    ArrayList<DepthRecord> points = new ArrayList<DepthRecord>();
    if (result == null)
      return points; 
    
    while(result.moveToNext())
    {
      DepthRecord point = DepthRecord.fromCursor(result);
      points.add(point);
    }
    result.close();
    
    return points;
  }
  
  /**
   * A point at the same lat and lng as a stored one replaces it through UNIQUE(lat,lng) with
   * CONFLICT_REPLACE. seq is not written, so rows saved here have a null seq column.
   */
  public long saveNavigatePoint(NavigateToPoint point)
  {
    FishTrackerApplication.putBooleanPref("modified_navigation", true);
    ContentValues values = new ContentValues();
    values.put("lat", point.lat);
    values.put("lng", point.lng);
    values.put("name", point.title);
    
    if (point.recordId > 0)
      values.put("_id", point.recordId);

    return database.insertWithOnConflict("NavigateToPoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
  
  public ArrayList<NavigateToPoint> getNavigateToPoints()
  {
    final Cursor result = database.rawQuery("SELECT * FROM NavigateToPoint " +
        "  ORDER BY  _id DESC", null);
    ArrayList<NavigateToPoint> points = new ArrayList<NavigateToPoint>();
    if (result == null)
      return points; 
    
    while(result.moveToNext())
    {
      NavigateToPoint point = new NavigateToPoint();
      point.lat = result.getDouble(result.getColumnIndex("lat"));
      point.lng = result.getDouble(result.getColumnIndex("lng"));
      point.recordId = result.getLong(result.getColumnIndex("_id"));
      point.title = result.getString(result.getColumnIndex("name"));
      point.seq = result.getInt(result.getColumnIndex("seq"));
      
      points.add(point);
    }
    result.close();
    
    return points;
  }
  
  /**
   * Trims before inserting, so the table settles at 5001 rows, not 5000. With ids 1 to 5001,
   * offset 4999 finds _id 2, only _id 1 is deleted, and the insert brings the table back to 5001.
   */
  public long saveShortMessage(MapMode mode){
    trimTable("ShortMessage", 5000);
    ContentValues values = new ContentValues();
    values.put("_date", mode.createdAt);
    values.put("event", mode.message);
    return database.insertWithOnConflict("ShortMessage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
  /**
   * No _id is set and RecordPoint has no other unique key, so CONFLICT_REPLACE never fires and
   * each call adds a row. It sets the same modified_stone flag as the stone writers.
   */
  public long saveRecordPoint(PositionRecord point)
  {
    FishTrackerApplication.putBooleanPref("modified_stone", true);
    ContentValues values = new ContentValues();
    values.put("lat", point.latitude);
    values.put("lng", point.longitude);
    values.put("_date", point.timestamp);
    values.put("event", point.type);
    values.put("device_date", point.createdAt);
    values.put("device_day", point.deviceDay); 
    
    return database.insertWithOnConflict("RecordPoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
  
  public PositionRecord getLatestRecordPointByEvent(){
    // Only rows whose event equals PositionRecord.eventCode, newest _id first, with at most one
    // row read; null when none match.
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT * FROM RecordPoint WHERE ");
    builder.append("event=").append(PositionRecord.eventCode);
    builder.append(" ORDER BY ").append("_id").append(" DESC");
    builder.append(" limit 1");
    
    final Cursor result = database.rawQuery(builder.toString(), null);
    PositionRecord point = null;
    
    if (null==result)
      return point;
    
    while(result.moveToNext())
      point = PositionRecord.fromCursor(result);
    
    result.close();
    
    return point;
  }
  
  public PositionRecord getLatestRecordPoint(){
    
    // Newest record point by _id, whatever its event; null on an empty table.
    final Cursor result = database.rawQuery("SELECT * FROM RecordPoint ORDER BY _id DESC limit 1", null);
    PositionRecord point = null;
    
    if (null==result)
      return point;
    
    while(result.moveToNext())
    point = PositionRecord.fromCursor(result);
    
    result.close();
    
    return point;
  }
  
  public Expedition getLatestExpedition(){
    
    // Reads the newest expedition row. The returned id comes from last_expedition_id, not from the
    // row's _id, and the result is null when the table is empty.
    final Cursor result = database.rawQuery("SELECT * FROM expedition ORDER BY _id DESC limit 1", null);
    Expedition point = null;
    
    if (null==result)
      return point;
    
    while(result.moveToNext()){
    point = new Expedition();
    point.id = result.getInt(result.getColumnIndex("last_expedition_id"));
    point.tokenNumber = result.getString(result.getColumnIndex("expedition_toekn"));
    point.startDate = result.getString(result.getColumnIndex("expedition_start"));
    point.sinceTime = result.getLong(result.getColumnIndex("expedition_since"));
    point.lastRecordedPoint = result.getLong(result.getColumnIndex("last_record_point"));
    }
    
    result.close();
    
    return point;
  }
  
  /**
   * No _id is written, so each save appends a row that getLatestExpedition then picks as the
   * newest; older rows stay in the table.
   */
  public long saveExpedition(Expedition expedition)
  {
    ContentValues values = new ContentValues();
    values.put("last_expedition_id", expedition.id);
    values.put("expedition_toekn", expedition.tokenNumber);
    values.put("expedition_start", expedition.startDate);
    values.put("expedition_since", expedition.sinceTime);
    values.put("last_record_point", expedition.lastRecordedPoint);
    
    return database.insertWithOnConflict("expedition", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
  
  /**
   * Returns all record points whose date lies between the given times.
   */
  public ArrayList<PositionRecord> getRecordPointsBetween(long fromDate, long toDate)
  {
    
    // Inclusive on both ends, with no ORDER BY.
    final Cursor result = database.rawQuery("SELECT * FROM RecordPoint " +
        "WHERE _date >= " + fromDate + " AND _date <= " + toDate, null);
    ArrayList<PositionRecord> points = new ArrayList<PositionRecord>();
    if (result == null)
      return points; 

    while(result.moveToNext())
    {
      PositionRecord point = PositionRecord.fromCursor(result);
      points.add(point);
    }
    result.close();
    
    return points;
  }
  
  // Get latest points
  public ArrayList<PositionRecord> getRecordPointsAfter(long afterTime)
  {
    // Strictly after afterTime: a record whose _date equals afterTime is left out.
    final Cursor result = database.rawQuery("SELECT * FROM RecordPoint " +
        "WHERE _date > " + afterTime, null);
    ArrayList<PositionRecord> points = new ArrayList<PositionRecord>();
    if (result == null)
      return points; 
    
    while(result.moveToNext())
    {
      PositionRecord point = PositionRecord.fromCursor(result);
      points.add(point);
    }
    result.close();
    
    return points;
  }
  
  public ArrayList<PositionRecord> getRecordPoints()
  {
    // Every RecordPoint row, in no set order.
    final Cursor result = database.rawQuery("SELECT * FROM RecordPoint", null);
    ArrayList<PositionRecord> points = new ArrayList<PositionRecord>();
    if (result == null)
      return points; 
    
    while(result.moveToNext())
    {
      PositionRecord point = PositionRecord.fromCursor(result);
      points.add(point);
    }
    result.close();
    
    return points;
  }
  
  /**
   * Same columns as saveRecordPoint, written in one transaction, and no preference flag is set.
   */
  public void saveRecordPoints(ArrayList<PositionRecord> points)
  {
    database.beginTransaction();
    try 
    {
      for (PositionRecord point : points)
      {
        ContentValues values = new ContentValues();
        values.put("lat", point.latitude);
        values.put("lng", point.longitude);
        values.put("_date", point.timestamp);
        values.put("event", point.type);
        values.put("device_date", point.createdAt);
        values.put("device_day", point.deviceDay); 
        
        database.insertWithOnConflict("RecordPoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }

      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();

    }
  }
  
  /**
   * No _id is written and ShapePoint has no unique key, so every call appends rows. shapeId links
   * each point to a Shape row, and getShapesInBounds finds shapes through that link.
   */
  public void saveShapePoints(ArrayList<ShapePoint> points)
  {
    database.beginTransaction();
    try 
    {
      for (ShapePoint point : points)
      {
        ContentValues values = new ContentValues();
        values.put("lat", point.getLatitude());
        values.put("lng", point.getLongitude());
        values.put("shapeId", point.shapeId);

        database.insertWithOnConflict("ShapePoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }

      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();

    }
  }
  
  /**
   * With a positive id the row is updated, and the return is the changed-row count, 0 or 1; a
   * positive id with no stored row is therefore not created. Otherwise the shape is inserted, and
   * the return is the new row id or -1.
   */
  public long saveShape(ShapeRecord shapeRecord){
    ContentValues values = new ContentValues();
    values.put("shapeType", shapeRecord.type);
    values.put("metadata", shapeRecord.metadata().toString());
    values.put("obj_id", shapeRecord.objId);
    values.put("value", shapeRecord.depth);
    values.put("area", shapeRecord.area);
    values.put("parent_id", shapeRecord.parentId);
    
    if(shapeRecord.id > 0){
       values.put("_id", shapeRecord.id);
       
       return database.updateWithOnConflict("Shape", values, "_id="+shapeRecord.id, null, SQLiteDatabase.CONFLICT_REPLACE);
    }else{
       return database.insertWithOnConflict("Shape", null, values, SQLiteDatabase.CONFLICT_REPLACE);      
    }
  }
  
  /**
   * Always inserts, ignoring any existing id, and writes each new row id back into its record so
   * ShapePoint rows can reference it; a failed insert leaves -1 in the id.
   */
  public void saveShapes(ArrayList<ShapeRecord> shapeRecords)
  {  
    database.beginTransaction();
    try 
    {
      for (ShapeRecord shapeRecord : shapeRecords)
      {
        ContentValues values = new ContentValues();
        values.put("shapeType", shapeRecord.type);
        values.put("metadata", shapeRecord.metadata().toString());
        values.put("obj_id", shapeRecord.objId);
        values.put("value", shapeRecord.depth);
        values.put("area", shapeRecord.area);
        values.put("parent_id", shapeRecord.parentId);
        
        shapeRecord.id = database.insertWithOnConflict("Shape", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }

      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();
    }
  }
  
  /**
   * A shape of the given type is returned when at least one of its points lies in the inclusive
   * box; the largest area comes first.
   */
  public ArrayList<ShapeRecord> getShapesInBounds(double minLat, double maxLat, double minLng, double maxLng, int shapeType)
  {
    
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT * FROM Shape WHERE ");
    builder.append("_id IN (SELECT DISTINCT shapeId FROM ShapePoint WHERE ");
    builder.append("lat");
    builder.append(" >= ").append(minLat);
    builder.append(" AND ").append("lat");
    builder.append(" <= ").append(maxLat);
    builder.append(" AND ").append("lng");
    builder.append(" >= ").append(minLng);
    builder.append(" AND ").append("lng");
    builder.append(" <= ").append(maxLng);
    builder.append(") ").append(" AND ").append("shapeType").append(" = ").append(shapeType);
    builder.append(" ORDER BY ").append("area").append(" DESC");
    final Cursor result = database.rawQuery(builder.toString(), null);
    ArrayList<ShapeRecord> shapeRecords = new ArrayList<ShapeRecord>();
    if (result == null) return shapeRecords; 
    
    while(result.moveToNext())
    {
      ShapeRecord shapeRecord = ShapeRecord.fromCursor(result);
      shapeRecords.add(shapeRecord);
    }
    result.close();
    
    return shapeRecords;
  }
  
  /**
   * Get all the shapes of the given type, largest first.
   */
  public ArrayList<ShapeRecord> getShapesByType(int shapeType)
  {
    ArrayList<ShapeRecord> shapeRecords = new ArrayList<ShapeRecord>();
    
    // Same order as getShapesInBounds, with no location filter.
    final Cursor result = database.rawQuery("SELECT * FROM Shape WHERE shapeType = "
        + shapeType + " ORDER BY area DESC" , null);
    
    if (null==result)
      return shapeRecords;
    
    while(result.moveToNext())
    {
      ShapeRecord shapeRecord = ShapeRecord.fromCursor(result);
      shapeRecords.add(shapeRecord);
    }
    
    result.close();
    
    return shapeRecords;
  }
  
  
  /**
   * Saves PFZ points.
   */
  public void savePfzPoints(ArrayList<PfzPoint> events)
  {
    // Appends rows with no _id; clearPfzPoints is the only delete of this table in this class, so
    // saving the same data twice stores it twice.
    database.beginTransaction();
    try 
    {
      for (PfzPoint event : events)
      {
        ContentValues values = new ContentValues();
        values.put("lat", event.latitude);
        values.put("lng", event.longitude);
        values.put("type", event.type);
        values.put("depth_from", event.depthFrom);
        values.put("depth_to", event.depthTo);
        values.put("dis_from", event.distanceFrom);
        values.put("dis_to", event.distanceTo);
        values.put("expireson", event.time);
        
        database.insertWithOnConflict("PfzPoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }

      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();
    }
  }
  
  public ArrayList<PfzPoint> getPfzPoints()
  {
    // ORDER BY 1 DESC puts the highest _id first.
    final Cursor result = database.rawQuery("SELECT * FROM PfzPoint ORDER BY 1 DESC ", null);
    ArrayList<PfzPoint> events = new ArrayList<PfzPoint>();
    if (result == null)
      return events; 
    
    while(result.moveToNext())
    {
      PfzPoint event = PfzPoint.fromCursor(result);
      events.add(event);
    }
    result.close();
    
    return events;
  }
  
  public ArrayList<PfzPoint> getPfzPointsExpiringAfter(long afterTime){

    // Strictly greater than afterTime on expireson, which savePfzPoints fills from event.time.
    final Cursor result = database.rawQuery("SELECT * FROM PfzPoint WHERE expireson > "+afterTime, null);
    ArrayList<PfzPoint> events = new ArrayList<PfzPoint>();
    if (result == null)
      return events; 
    
    while(result.moveToNext())
    {
      PfzPoint event = PfzPoint.fromCursor(result);
      events.add(event);
    }
    result.close();
    
    return events;
  }
  
  public void clearPfzPoints()
  {
    database.delete("PfzPoint", null, null);
  }
  
  public ArrayList<User> getUsers(){
    
    final Cursor result = database.rawQuery("SELECT * FROM user", null);
    ArrayList<User> users = new ArrayList<User>();
    if (result == null)
      return users; 
    
    while(result.moveToNext())
    {
      User item = User.fromCursor(result);
      users.add(item);
    }
    result.close();
    
    return users;
  }
  
  public User getCurrentUser(){
    
    // Reads every user and returns the first whose id equals the consumer id from the application
    // class; null when none matches.
    final Cursor result = database.rawQuery("SELECT * FROM user", null);
    
    if (null==result)
      return null;
    
    User user = null;
    while(result.moveToNext())
    {
      User item = User.fromCursor(result);
      if(item.id == FishTrackerApplication.getConsumerId()){
        user = item;
        break;
      }
    }
    
    result.close();
    
    return user;
  }
  
  public long insertUser(User item){

    ContentValues values = new ContentValues();
    // _id always comes from item.id, so saving the same id replaces the stored user.
    values.put("_id", item.id);
    values.put("boat_name", item.boatName);
    values.put("display_name", item.displayName);
    values.put("captain_name", item.captainName);
    values.put("profile_pic", item.profilePic);
    values.put("region", item.region);     
    values.put("user_login", item.userLogin);
    
    return database.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
  
  public void clearUsers(){
    
    // Deletes every user row; the table itself stays.
    String sql =  "delete from "+ "user";
    database.execSQL(sql);
  }
  
  public ArrayList<Border> getBorders(){
    // personId is read here, but saveBorder never writes it, so rows saved through saveBorder have
    // a null personId column.
    final Cursor result = database.rawQuery("SELECT * FROM border", null);
    ArrayList<Border> items = new ArrayList<Border>();
    if (result == null)
      return items; 
    
    while(result.moveToNext())
    {
      Border item = new Border();
      item.rules = result.getString(result.getColumnIndex("rules"));
      item.name = result.getString(result.getColumnIndex("name"));
      item.boundaryJson = result.getString(result.getColumnIndex("points"));
      item.type= result.getInt(result.getColumnIndex("type"));
      item.id = result.getInt(result.getColumnIndex("_id"));
      item.personId = result.getInt(result.getColumnIndex("personId"));
      
      items.add(item);
    }
    result.close();
    
    return items;  
  }
  
  public long saveBorder(Border item){
    
    ContentValues values = new ContentValues();
    values.put("name", item.name);
    values.put("points", item.boundaryJson);
    values.put("rules", item.rules);
    values.put("type", item.type);
    
    // A positive id replaces the border with that _id; otherwise a new row is added.
    if(item.id > 0)
      values.put("_id", item.id); 
    
    return database.insertWithOnConflict("border", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
  
  public void deleteBorder(Border item){
    database.delete("border", "_id=" + item.id, null);
  }
  
  public ArrayList<String> getFolderNames(int folderType)
  {
    // DISTINCT removes exact repeats only, so names that differ just by surrounding spaces both
    // come back.
    final Cursor result = database.rawQuery("SELECT DISTINCT name FROM Folder where type = " + folderType, null);
    ArrayList<String> items = new ArrayList<String>();
    if (result == null)
      return items; 
    
    while(result.moveToNext())
    {
      String item = result.getString(0);
      // Null, empty and blank names are skipped; kept names are added untrimmed.
      if(item != null && item.trim().length() > 0)
        items.add(item);
    }
    result.close();
    
    return items;
  }
  
  public ArrayList<CyclonePoint> getCyclones()
  {
    // Every cyclone row, in no set order; the stored _id is not placed on the returned items.
    final Cursor result = database.rawQuery("SELECT * FROM Cyclone", null);
    ArrayList<CyclonePoint> items = new ArrayList<CyclonePoint>();
    if (result == null)
      return items; 
    
    while(result.moveToNext())
    {
      CyclonePoint item = new CyclonePoint();
      item.latitude = result.getDouble(result.getColumnIndex("lat"));
      item.longitude = result.getDouble(result.getColumnIndex("lng"));
      result.getLong(result.getColumnIndex("_id"));
      item.time = result.getLong(result.getColumnIndex("date"));
      item.name = result.getString(result.getColumnIndex("name"));
      item.clear = result.getString(result.getColumnIndex("clear"));
      item.category = result.getString(result.getColumnIndex("category"));
      item.windSpeed = result.getString(result.getColumnIndex("windspeed"));
      item.waveHeight = result.getString(result.getColumnIndex("waveheight"));
      items.add(item);
    }
    result.close();
    
    return items;
  }
  
  /**
   * No _id is written, so each save appends, and nothing in this class deletes Cyclone rows.
   */
  public void saveCyclones(ArrayList<CyclonePoint> items){
    
    database.beginTransaction();
    try 
    {
      for (CyclonePoint item : items)
      {
        ContentValues values = new ContentValues();
        values.put("lat", item.latitude);
        values.put("lng", item.longitude);
        values.put("category", item.category);
        values.put("name", item.name);
        values.put("windspeed", item.windSpeed);
        values.put("waveheight", item.waveHeight);
        values.put("clear", item.clear);
        values.put("date", item.time);
      
        database.insertWithOnConflict("Cyclone", null, values, SQLiteDatabase.CONFLICT_REPLACE);

      }
      database.setTransactionSuccessful();
    } 
    finally 
    {
      database.endTransaction();
    }
  }
  
  public ArrayList<GeoEvent> getGeoEvents(WayTrack track)
  {
    // Events whose exp_id equals the track's trackId, in no set order.
    ArrayList<GeoEvent> items = new ArrayList<GeoEvent>();  
        
    StringBuilder builder = new StringBuilder();
       builder.append("SELECT * FROM GeoEventTable");
       builder.append(" where ").append("exp_id").append("=").append(track.trackId);
        final Cursor result = database.rawQuery(builder.toString(), null);
        
        if (null==result)
          return items;
        
      while(result.moveToNext())
      {
        GeoEvent item = GeoEvent.fromCursor(result);
        items.add(item);
      }
        
      result.close();
        
      return items;
  }
  
  public long saveHardware(Hardware item)
  {
    ContentValues values = new ContentValues();
    // _id always comes from item.id, so saving a known id replaces that hardware row.
    values.put("_id", item.id);
    values.put("deviceToken", item.deviceToken);
    values.put("expiry", item.expiresOn);
    values.put("warrenty", item.warrantyEnd);
    values.put("acct_type", item.accountType);
    values.put("amount", item.amount);
    values.put("deviceType", item.deviceType);
    values.put("active", item.active);
    return database.insertWithOnConflict("Hardware", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
  
  public Hardware getHardwareByToken(String token)
  {
    // The token is bound as a parameter, and String.valueOf turns a null token into the text
    // "null". If several rows share the token, the last one read is returned; null when none
    // match.
    final Cursor result = database.rawQuery("SELECT * FROM Hardware WHERE deviceToken = ?", new String[]{ String.valueOf(token) });
    Hardware item = null;
    
    if (null==result)
      return item;
    
    while(result.moveToNext())
    {
      item = Hardware.fromCursor(result);
    }
    
    result.close();
    
    return item;
  }
  
  public ArrayList<Hardware> getAllHardware()
  {
    final Cursor result = database.rawQuery("SELECT * FROM Hardware", null);
    ArrayList<Hardware> items = new ArrayList<Hardware>();
    if (result == null)
      return items; 
    
    while(result.moveToNext())
    {
      Hardware item = Hardware.fromCursor(result);
      items.add(item);
    }
    result.close();
    
    return items;
  }
  
  public ArrayList<Hardware> getHardwareByAccountType(int accountType)
  {
    // accountType is an int, so the concatenated SQL is a plain numeric comparison on acct_type.
    final Cursor result = database.rawQuery("SELECT * FROM Hardware WHERE acct_type = "+accountType, null);
    ArrayList<Hardware> items = new ArrayList<Hardware>();
    if (result == null)
      return items; 
    
    while(result.moveToNext())
    {
      Hardware item = Hardware.fromCursor(result);
      items.add(item);
    }
    result.close();
    
    return items;
  }

  /**
   * Holds the schema: the file name, the version that Android compares with the one stored in the
   * file, and the create and upgrade steps.
   */
  public static class OpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ifishdb";
    /**
     * Raising this number makes the next getWritableDatabase call run onUpgrade on databases
     * created at a lower version.
     */
    private static final int DATABASE_VERSION = 17;
    public OpenHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Runs once on a new database file. Every table keys on _id INTEGER PRIMARY KEY ON CONFLICT
      // REPLACE, so even a plain insert with an existing _id replaces the row. StonePoint,
      // NavigateToPoint, DepthPoint, FloatPoint and Report also hold UNIQUE(lat,lng), whose
      // conflicts replace only when a statement asks for CONFLICT_REPLACE.
      db.execSQL("CREATE TABLE StonePoint (_id INTEGER PRIMARY KEY on conflict replace, " +
    "lat NUMBER, owner NUMBER, saved NUMBER, lng NUMBER, width NUMBER, color TEXT, folder TEXT, notes TEXT, type NUMBER,  UNIQUE(lat,lng) )");
      db.execSQL("CREATE TABLE WayTrack (_id INTEGER PRIMARY KEY on conflict replace, " +
    "startlat NUMBER, startlng NUMBER, endlat NUMBER, endlng NUMBER, owner NUMBER, saved NUMBER, color TEXT, folder TEXT, secret NUMBER, main_id NUMBER, trackType NUMBER, netType NUMBER, ownername TEXT, note TEXT, json_note TEXT, _date NUMBER )");
      db.execSQL("CREATE TABLE WayPoint (_id INTEGER PRIMARY KEY on conflict replace, " +
    "lat NUMBER, _date NUMBER, wayId INTEGER, lng NUMBER)");
      db.execSQL("CREATE TABLE NavigateToPoint (_id INTEGER PRIMARY KEY  on conflict replace, name TEXT, lat NUMBER, seq NUMBER, lng NUMBER,  UNIQUE(lat,lng) )");
      db.execSQL("CREATE TABLE DepthPoint (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, owner NUMBER, notes TEXT, depth NUMBER, lng NUMBER,  UNIQUE(lat,lng) )"); 
      db.execSQL("CREATE TABLE TrawlClock (_id INTEGER PRIMARY KEY on conflict replace, start NUMBER, end NUMBER, distance NUMBER )");
      db.execSQL("CREATE TABLE FloatPoint (_id INTEGER PRIMARY KEY on conflict replace, " +
    "lat NUMBER, lng NUMBER, createdAt NUMBER, seq NUMBER, track_id NUMBER, width NUMBER, color TEXT, folder TEXT, json_note TEXT, owner NUMBER, notes TEXT, type NUMBER,  UNIQUE(lat,lng) )");
      db.execSQL("CREATE TABLE Report (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, lng NUMBER, " +
    "reportedAt NUMBER, notes TEXT, file TEXT, type NUMBER,  UNIQUE(lat,lng) )"); 
      db.execSQL("CREATE TABLE border (_id INTEGER PRIMARY KEY on conflict replace, name TEXT, rules TEXT, points TEXT, personId NUMBER, type NUMBER )");
      db.execSQL("CREATE TABLE RecordPoint (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, _date NUMBER, device_date NUMBER, device_day TEXT, meta_data TEXT, event INTEGER, lng NUMBER)");
      db.execSQL("CREATE TABLE ShortMessage (_id INTEGER PRIMARY KEY on conflict replace, _date NUMBER, event TEXT)");
      db.execSQL("CREATE TABLE PfzPoint (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, depth_from NUMBER, depth_to NUMBER, dis_from NUMBER, dis_to NUMBER, expireson NUMBER, type NUMBER, lng NUMBER   )");
      db.execSQL("CREATE TABLE AdTable (_id INTEGER PRIMARY KEY on conflict replace, type TEXT, companyId NUMBER, productId NUMBER, title TEXT)");
      db.execSQL("CREATE TABLE store (_id INTEGER PRIMARY KEY on conflict replace, name TEXT, tamil TEXT, malayalam TEXT, kannada TEXT, telugu TEXT, marathi TEXT, gujarati TEXT, hindi TEXT, shortDesc TEXT, domain TEXT )");
      db.execSQL("CREATE TABLE Cyclone (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, lng NUMBER, category TEXT,name TEXT,windspeed TEXT,waveheight TEXT,clear TEXT,date NUMBER)");
            
      db.execSQL("CREATE TABLE GeoEventTable (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, lng NUMBER, evt NUMBER, tm NUMBER, tms NUMBER, spd NUMBER, dtr NUMBER, exp_id NUMBER, dtd TEXT, dtm TEXT) ");
      db.execSQL("CREATE TABLE Folder (_id INTEGER PRIMARY KEY on conflict replace, type NUMBER, name TEXT)");
      db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY on conflict replace, display_name TEXT, boat_name TEXT, user_login TEXT, captain_name TEXT, region TEXT, profile_pic TEXT )");
      db.execSQL("CREATE TABLE CatchLog (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, lng NUMBER, createdAt NUMBER, summary TEXT, qty NUMBER   )");

      db.execSQL("CREATE TABLE Shape (_id INTEGER PRIMARY KEY on conflict replace, value NUMBER, metadata TEXT, obj_id TEXT, area NUMBER, parent_id TEXT, shapeType NUMBER)");
      db.execSQL("CREATE TABLE ShapePoint (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, shapeId INTEGER, lng NUMBER)");
      // Hardware here already has amount, active and deviceType, so the onUpgrade ALTERs for those
      // columns fail on a database created at this version and are caught.
      db.execSQL("CREATE TABLE Hardware (_id INTEGER PRIMARY KEY on conflict replace, warrenty TEXT, deviceType TEXT, deviceToken TEXT, acct_type NUMBER, amount NUMBER, expiry TEXT, active NUMBER )");
      db.execSQL("CREATE TABLE expedition (_id INTEGER PRIMARY KEY on conflict replace, last_expedition_id NUMBER, expedition_toekn TEXT, expedition_start TEXT, expedition_since NUMBER, last_record_point NUMBER )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Ignores oldVersion and newVersion and runs every step on each upgrade. Each statement has
      // its own try, so a table or column that already exists throws, is caught, and the next step
      // still runs. Without those catches, one existing table would abort the whole upgrade.
      try{
        db.execSQL("CREATE TABLE GeoEventTable (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, lng NUMBER, evt NUMBER, tm NUMBER, tms NUMBER, spd NUMBER, dtr NUMBER, exp_id NUMBER, dtd TEXT, dtm TEXT) ");
      }catch(Exception ex){}
      try{
        db.execSQL("CREATE TABLE Folder (_id INTEGER PRIMARY KEY on conflict replace, type NUMBER, name TEXT)");
      }catch(Exception ex){}
      try{
        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY on conflict replace, display_name TEXT, boat_name TEXT, user_login TEXT, captain_name TEXT, region TEXT, profile_pic TEXT )");
      }catch(Exception ex){}
      try{
        db.execSQL("CREATE TABLE CatchLog (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, lng NUMBER, createdAt NUMBER, summary TEXT, qty NUMBER   )");
      }catch(Exception ex){}
      try {
        // Adds json_note to a FloatPoint table created before the column was in its definition;
        // elsewhere the duplicate-column error is swallowed.
        db.execSQL("ALTER TABLE FloatPoint ADD json_note TEXT");
      }catch(Exception e){
      } 

      try{
        db.execSQL("CREATE TABLE Shape (_id INTEGER PRIMARY KEY on conflict replace, value NUMBER, metadata TEXT, obj_id TEXT, area NUMBER, parent_id TEXT, shapeType NUMBER)");
      }catch(Exception ex){}
      try{
        db.execSQL("CREATE TABLE ShapePoint (_id INTEGER PRIMARY KEY on conflict replace, lat NUMBER, shapeId INTEGER, lng NUMBER)");
      }catch(Exception ex){}		
      try{
        // Created here without active; of the two ALTERs that follow, the amount one fails and is
        // caught because the column is already present, and the active one adds the column.
        db.execSQL("CREATE TABLE Hardware (_id INTEGER PRIMARY KEY on conflict replace, warrenty TEXT, deviceType TEXT, deviceToken TEXT, acct_type NUMBER, amount NUMBER, expiry TEXT )");
      } catch(Exception e){}
      try{
        db.execSQL("ALTER TABLE Hardware ADD amount NUMBER");
      } catch(Exception e){}
      try{
        db.execSQL("ALTER TABLE Hardware ADD active NUMBER");
      } catch(Exception e){}
 
      try {
        // These last three steps catch only SQLException, which execSQL throws for an existing
        // table or column, and each logs the same line.
        db.execSQL("CREATE TABLE expedition (_id INTEGER PRIMARY KEY on conflict replace, last_expedition_id NUMBER, expedition_toekn TEXT, expedition_start TEXT, expedition_since NUMBER, last_record_point NUMBER )");
      } catch(SQLException ex) {
        Log.i("ADD COLUMN Note ", "Note already exists");
      }

      try {
        // Takes effect only where GeoEventTable existed before dtd was in its definition;
        // otherwise the column is already there and the error is logged.
        db.execSQL("ALTER TABLE GeoEventTable ADD dtd TEXT");
      } catch(SQLException ex) {
        Log.i("ADD COLUMN Note ", "Note already exists");
      }
      try {
        db.execSQL("ALTER TABLE Hardware ADD deviceType TEXT");
      } catch(SQLException ex) {
        Log.i("ADD COLUMN Note ", "Note already exists");
      }
    }
  }

	
}
