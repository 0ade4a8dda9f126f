/*
 * Opens FishDatabase on the Robolectric application context and checks round trips for tracks with
 * their points, stone points, record points and shapes, and the upgrade of a version 16 database.
 * FishTrackerApplication.preferences is assigned before open, and the delete test later reads the
 * modified_tracks flag from it. Each test ends by closing the handle held in db.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.ShapePoint;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Hardware;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Saving and reading back tracks, their points and the other points the map screens show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FishDatabaseTest {
    private FishDatabase db;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        FishTrackerApplication.preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        db = new FishDatabase(context).open();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds a way point for the given track id with a position and timestamp; the other fields
     * keep their defaults.
     */
    private static WayTrackPoint point(long wayId, double lat, double lng, long date) {
        WayTrackPoint p = new WayTrackPoint();
        p.wayId = wayId;
        p.lat = lat;
        p.lng = lng;
        p.date = date;
        return p;
    }

    @Test
    public void trackWithItsPointsIsSavedReadAndDeleted() {
        WayTrack track = new WayTrack();
        track.mainId = 2;
        track.note = "Reef";
        track.startLatitude = 8.1;
        track.endLongitude = 77.3;
        track.createdDate = 1000;
        long id = db.saveTrack(track);
        // The points are saved out of time order and one belongs to id + 1, another track, so the
        // reads below show that they are filtered by track and ordered by date.
        db.saveWayPoints(new ArrayList<>(Arrays.asList(point(id, 8.2, 77.2, 300), point(id, 8.1, 77.1, 100),
                point(id + 1, 9.0, 78.0, 200))));

        WayTrack read = db.getTrackById(id);
        assertEquals("Reef", read.note);
        assertEquals(8.1, read.startLatitude, 0);
        assertEquals(77.3, read.endLongitude, 0);
        assertEquals(1, db.getRecordedTracks().size());
        ArrayList<WayTrackPoint> points = db.getWayPointsByDate(read);
        assertEquals(2, points.size());
        assertEquals(100, points.get(0).date);
        assertEquals(8.2, points.get(1).lat, 0);
        // The box holds only the point at 8.2, 77.2, while the track's own start and end lie
        // outside it; one point inside is enough to return the track.
        assertEquals(1, db.getTracksInBounds(8.15, 8.25, 77.15, 77.25).size());

        // Deleting removes the track row and its points and sets the modified_tracks preference.
        db.deleteTrack(read);
        assertNull(db.getTrackById(id));
        assertEquals(0, db.getWayPoints(read).size());
        assertTrue(FishTrackerApplication.isEnabledPref("modified_tracks"));
    }

    @Test
    public void stonesRecordPointsAndShapesAreReadBack() {
        StonePoint stone = new StonePoint();
        stone.latitude = 8.5;
        stone.longitude = 76.9;
        stone.notes = "wreck";
        stone.stoneType = 3;
        db.insertStonePoint(stone);
        assertTrue(db.hasStoneAt(8.5, 76.9));
        // The bounds run lat min, lat max, lng min, lng max: the stone at 8.5, 76.9 falls inside
        // 8..9, 76..77 but not inside 9..10.
        ArrayList<StonePoint> stones = db.getStonePointsInBounds(8, 9, 76, 77);
        assertEquals("wreck", stones.get(0).notes);
        assertEquals(3, stones.get(0).stoneType);
        assertEquals(0, db.getStonePointsInBounds(9, 10, 76, 77).size());

        PositionRecord fix = new PositionRecord();
        fix.latitude = 8.4;
        fix.timestamp = 5000;
        fix.type = PositionRecord.TYPE_CHECK;
        PositionRecord target = new PositionRecord();
        target.latitude = 8.6;
        target.timestamp = 6000;
        target.type = PositionRecord.TYPE_NAVIGATE;
        // The points are saved newest first, and only the navigate point at 6000 comes after 5500.
        // The two latest queries return different points: the navigate one by event, and the older
        // check fix at 8.4 otherwise, so they select by type rather than by time alone.
        db.saveRecordPoints(new ArrayList<>(Arrays.asList(target, fix)));
        assertEquals(1, db.getRecordPointsAfter(5500).size());
        assertEquals(8.6, db.getLatestRecordPointByEvent().latitude, 0);
        assertEquals(8.4, db.getLatestRecordPoint().latitude, 0);

        // The second field is read as the depth (the contour's comes back as 10), followed by
        // coordinate pairs.
        ShapeRecord child = ShapeRecord.parseLine("1,20,8.0,76.0,8.1,76.1");
        ShapeRecord contour = ShapeRecord.parseLine("1,10,8.0,76.0,8.2,76.0,8.2,76.2");
        contour.children.add(child);
        db.saveShapes(new ArrayList<>(Arrays.asList(child, contour)));
        // The contour is saved a second time after saveShapes. Each point is then given its
        // shape's id, read only after the shapes are saved, so the points link to the stored rows.
        db.saveShape(contour);
        for (ShapeRecord shape : Arrays.asList(child, contour)) {
            for (ShapePoint p : shape.points) {
                p.shapeId = shape.id;
            }
            db.saveShapePoints(shape.points);
        }
        // Only the contour reaches latitude 8.2; the child ends at 8.1, below the 8.15 lower
        // bound. So one shape comes back, and its childIds list the child.
        ArrayList<ShapeRecord> shapes = db.getShapesInBounds(8.15, 8.25, 75.9, 76.1, 1);
        assertEquals(1, shapes.size());
        assertEquals(10, shapes.get(0).depth, 0);
        assertEquals(Arrays.asList(child.id), shapes.get(0).childIds);
    }

    @Test
    public void anActivatedReceiverIsSavedOnAPhoneWhoseDatabaseIsAtVersion16() {
        // the phone's database as version 16 left it: Hardware without active
        db.close();
        // With the handle closed, the file is rewritten directly: Hardware is recreated without
        // the active column and the version is set to 16. Reopening FishDatabase must then upgrade
        // it so that active is stored and read back as 1.
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath("ifishdb").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("DROP TABLE Hardware");
        old.execSQL("CREATE TABLE Hardware (_id INTEGER PRIMARY KEY on conflict replace, warrenty TEXT, deviceType TEXT, deviceToken TEXT, acct_type NUMBER, amount NUMBER, expiry TEXT )");
        old.setVersion(16);
        old.close();
        db = new FishDatabase(context).open();
        Hardware receiver = new Hardware();
        receiver.deviceToken = "00:1A:7D:DA:71:01";
        receiver.active = 1;
        db.saveHardware(receiver);
        assertEquals(1, db.getHardwareByToken("00:1A:7D:DA:71:01").active);
    }
}
