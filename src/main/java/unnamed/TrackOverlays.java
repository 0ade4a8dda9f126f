/*
 * Builds osmdroid overlays for recorded tracks and stored shapes, caches them, and assembles JSON
 * reports from recorded position points. Shape outlines are read into pointsByTrack by
 * loadShapePoints, and the shape line methods read from that map, so a shape must be loaded before
 * they are called. Track points pass through pointCache, which is filled by loadWayPoints or
 * trackSamples. trackSamples turns them into per-gap samples, and speedLayer, trackLayer and
 * continuousTrackLayer turn those samples into polylines cached per track id in overlayCache.
 * Spherical helpers (destination, circle, gridCell, interpolate) and the point-in-polygon test
 * serve the report and nesting code.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.ShapePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Border;
import com.rennobex.models.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.SpeechBalloonOverlay;

public class TrackOverlays {
	/**
	 * Shared instance created when the class loads. Several methods reach the caches and paints
	 * through it rather than through this, so their data lives in this one object.
	 */
	public static TrackOverlays instance = new TrackOverlays();

	public static TrackOverlays getInstance() {
		return instance;
	}

	/**
	 * LruCache here counts entries, because the default size of each entry is 1, so this holds up
	 * to 10000 layers keyed by track id. Putting an entry back refreshes its recency.
	 */
	public LruCache<Long, TrackLayer> overlayCache = new LruCache<Long, TrackLayer>(10000);
	/**
	 * Raw way points per track id. trackSamples and loadWayPoints fill it, and clear and evict
	 * remove entries.
	 */
	public LruCache<Long, ArrayList<WayTrackPoint>> pointCache = new LruCache<Long, ArrayList<WayTrackPoint>>(100000);
	/**
	 * Simplified shape outlines per shape id, filled by simplifiedPolyline.
	 */
	public LruCache<Long, Polyline> lineCache = new LruCache<Long, Polyline>(1000);
	/**
	 * Unsimplified shape outlines per shape id, filled by fullPolyline. clear evicts the other
	 * caches but leaves this one.
	 */
	public LruCache<Long, Polyline> fullLineCache = new LruCache<Long, Polyline>(5000);
	/**
	 * White fill used as the background of every speech balloon this class builds.
	 */
	public final Paint fillPaint;
	/**
	 * Black, anti-aliased 18-pixel stroke used as the foreground of every speech balloon.
	 */
	public final Paint strokePaint;
	/**
	 * Shape id mapped to its outline points, in the row order the query in loadShapePoints
	 * returned. Within this class only that method adds to it.
	 */
	public HashMap<Long, ArrayList<GeoPoint>> pointsByTrack;

	public TrackOverlays () {
		new LruCache<Long, Polyline>(5000);
		fillPaint = new Paint();
		strokePaint = new Paint();
		pointsByTrack = new HashMap<Long, ArrayList<GeoPoint>>();

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setTextSize(18);
		strokePaint.setAntiAlias(true);
	}

	/**
	 * Arithmetic mean of latitudes and of longitudes, not a spherical centroid. For example, (10,
	 * 20) and (12, 24) give (11, 22). An empty list divides 0.0 by 0 and yields NaN coordinates.
	 */
	static public GeoPoint centroid(List<GeoPoint> points) {
		double[] centroid = { 0.0, 0.0 };

		for (GeoPoint geoPoint : points) {
			centroid[0] += geoPoint.getLatitude();
			centroid[1] += geoPoint.getLongitude();
		}

		int totalPoints = points.size();
		centroid[0] = centroid[0] / totalPoints;
		centroid[1] = centroid[1] / totalPoints;

		return new GeoPoint(centroid[0], centroid[1]);
	}

	// Simplified outline of a shape of type 1; other shapes give null unless cached.
	public Polyline simplifiedPolyline(ShapeRecord shape, int color) {
		// A cache hit is returned without looking at color, so a cached outline keeps the color it
		// was first built with.
		Polyline polyline = lineCache.get(shape.id);
		if (polyline != null) {
			return polyline;
		}
		ArrayList<GeoPoint> points = pointsByTrack.get(shape.id);
		if (shape.type == 1) {
			// Outlines of 11 to 30 points are simplified with 10 as the second argument and all
			// others with 3. For example, 25 points use 10, and both 8 and 40 points use 3. A
			// shape whose type is not 1 leaves polyline null and caches nothing, so every call for
			// it returns null.
			PathSimplifier simplifier = points.size() > 10 && points.size() <= 30
					? PathSimplifier.simplify(points, 10, 0.0)
					: PathSimplifier.simplify(points, 3, 0.0);
			polyline = OverlayFactory.createLine(color);
			polyline.setPoints(simplifier.getPoints());
			lineCache.put(shape.id, polyline);
		}
		return polyline;
	}

	public Polyline fullPolyline(ShapeRecord shape, int color) {
		// As with the simplified cache, a hit ignores color. A miss draws every stored point
		// without simplification.
		Polyline polyline = fullLineCache.get(shape.id);
		if (polyline != null) {
			return polyline;
		}
		ArrayList<GeoPoint> points = pointsByTrack.get(shape.id);
		Polyline line = OverlayFactory.createLine(color);
		line.setPoints(points);
		fullLineCache.put(shape.id, line);
		return line;
	}

	public Polyline clippedPolyline(ShapeRecord shape, BoundingBox box, int color) {
		// Not cached. Points inside the box are kept in their original order and joined. Where the
		// outline leaves the box and comes back, the gap is drawn as one straight segment between
		// the two inside points. visibleSegments splits at such gaps instead.
		ArrayList<GeoPoint> points = pointsByTrack.get(shape.id);
		ArrayList<GeoPoint> inside = new ArrayList<GeoPoint>();
		for (GeoPoint point : points) {
			if (box.contains(point)) {
				inside.add(point);
			}
		}
		Polyline polyline = OverlayFactory.createLine(color);
		polyline.setPoints(inside);
		return polyline;
	}

	// Splits a track into speed-coloured lines wherever two samples are more than 400 apart.
	public TrackLayer speedLayer(WayTrack track) {
		// A cached layer is reused so that any balloons already on it are kept. Only its lines and
		// samples are replaced below.
		TrackLayer layer = overlayCache.get(track.trackId);
		if (layer == null) {
			layer = new TrackLayer();
		}
		// Samples are rebuilt on every call and a cached layer drops its earlier lines first, so
		// repeated calls do not add the same lines again.
		layer.polylines.clear();
		layer.points = trackSamples(track, 0);
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		List<Float> speeds = new ArrayList<Float>();
		// A position of (0, 0) marks that there is no previous sample yet, so the first sample
		// measures a jump of zero from itself.
		double lat = 0.0;
		double lng = 0.0;
		for (TrackSample sample : layer.points) {
			GeoPoint point = sample.toGeoPoint();
			if (lat == 0.0 && lng == 0.0) {
				lat = sample.latitude;
				lng = sample.longitude;
			}
			double jump = GeoFormat.haversineDistance(lat, lng, sample.latitude, sample.longitude);
			lat = sample.latitude;
			lng = sample.longitude;
			// The sample that causes the break belongs to neither line, and the next sample is
			// measured from it. For example, with A and B close together, C 1 km away, and D close
			// to C, the first line is A–B, C is dropped, and the next line starts at D.
			if (jump > 400.0) {
				if (points.size() > 0) {
					Polyline line = OverlayFactory.createSpeedLine(speeds, 10, true);
					line.setPoints(points);
					layer.polylines.add(line);
					points = new ArrayList<GeoPoint>();
					speeds = new ArrayList<Float>();
				}
			} else {
				points.add(point);
				// The speed is in km/h, from metres over seconds times 3.6. For example, 100 m in
				// 20 s gives 5 m/s, which is 18 km/h.
				speeds.add(Float.valueOf((float) (sample.distance / sample.seconds * 3.6)));
			}
		}
		if (points.size() > 0) {
			Polyline line = OverlayFactory.createSpeedLine(speeds, 10, true);
			line.setPoints(points);
			layer.polylines.add(line);
		}
		// Putting the layer back stores a new one or refreshes the recency of the cached one.
		overlayCache.put(track.trackId, layer);
		return layer;
	}

	// Lines for the parts of a shape inside the box widened by 0.05 degrees.
	public ArrayList<Polyline> visibleSegments(ShapeRecord shape, BoundingBox box, int color) {
		ArrayList<Polyline> lines = new ArrayList<Polyline>();
		// Cloned so the caller's box is not widened. The 0.05-degree margin is about 5.6 km of
		// latitude.
		BoundingBox wideBox = box.clone();
		wideBox.setLatNorth(wideBox.getLatNorth() + 0.05);
		wideBox.setLatSouth(wideBox.getLatSouth() - 0.05);
		wideBox.setLonEast(wideBox.getLonEast() + 0.05);
		wideBox.setLonWest(wideBox.getLonWest() - 0.05);
		ArrayList<GeoPoint> points = pointsByTrack.get(shape.id);
		ArrayList<GeoPoint> segment = new ArrayList<GeoPoint>();
		boolean inside = false;
		for (GeoPoint point : points) {
			if (wideBox.contains(point)) {
				segment.add(point);
				inside = true;
			} else if (inside) {
				lines.add(segmentLine(segment, color));
				segment = new ArrayList<GeoPoint>();
				inside = false;
			}
		}
		// Closes a run that is still open when the outline ends inside the box.
		if (segment.size() > 0) {
			lines.add(segmentLine(segment, color));
		}
		return lines;
	}

	private Polyline segmentLine(ArrayList<GeoPoint> segment, int color) {
		// Runs of more than 50 points are drawn as they are. Runs of 50 or fewer are simplified
		// with 3. For example, 120 points are drawn in full and 30 points are simplified.
		Polyline line;
		if (segment.size() > 50) {
			line = OverlayFactory.createLine(color);
			line.setPoints(segment);
		} else {
			PathSimplifier simplifier = PathSimplifier.simplify(segment, 3, 0.0);
			line = OverlayFactory.createLine(color);
			line.setPoints(simplifier.getPoints());
		}
		return line;
	}

	public void clear() {
		// Evicts the layers, the way points, the simplified outlines and the shape points. The
		// fullLineCache entries stay.
		overlayCache.evictAll();
		pointCache.evictAll();
		lineCache.evictAll();
		pointsByTrack.clear();
	}

	public Marker createArrowMarker(MapView view, Context context, GeoPoint point) {
		// The resource is decoded again on each call, so each marker gets its own bitmap. The
		// 0.5/0.5 anchor centres the icon on the point.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.moreinfo_arrow_pressed, null);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		Marker marker = new Marker(view);
		marker.setAnchor(0.5F, 0.5F);
		marker.setPosition(point);
		marker.setIcon(drawable);
		return marker;
	}

	public JSONObject buildStatusJson(boolean gpsStatus, boolean inside, double lat, double lng) {
		JSONObject result = new JSONObject();
		try {
			// Reads every record point from the application database. Each point becomes one event
			// object, whatever its type.
			ArrayList<PositionRecord> points = FishTrackerApplication.database.getRecordPoints();
			JSONObject aisData = new JSONObject();
			JSONArray events = new JSONArray();
			if (points.size() > 0) {
				ArrayList<PositionRecord> trackPoints = new ArrayList<PositionRecord>();
				for (int i = 0; i < points.size(); i++) {
					PositionRecord point = points.get(i);
					// Only check points are counted here. The bearing and speed below, however,
					// use the last two entries of the whole list.
					if (point.type == PositionRecord.TYPE_CHECK) {
						trackPoints.add(point);
					}
					JSONObject event = new JSONObject();
					event.put("evt", point.type);
					event.put("lat", point.latitude);
					event.put("lng", point.longitude);
					event.put("tm", point.timestamp);
					event.put("dtm", point.timeDiff);
					event.put("dtd", point.distanceDiff);
					events.put(event);
				}
				if (trackPoints.size() >= 2) {
					PositionRecord last = points.get(points.size() - 1);
					PositionRecord previous = points.get(points.size() - 2);
					aisData.put("brg", (int) GeoFormat.bearing(previous.latitude, previous.longitude, last.latitude, last.longitude));
					Date lastDate = new Date();
					Date previousDate = new Date();
					// The timestamp is left-padded with zeros to six characters before parsing.
					// For example, 930 becomes "000930". Values that are already six or more
					// digits stay as they are.
					String lastTime = "" + last.timestamp;
					if (lastTime.length() < 6) {
						int missing = 6 - lastTime.length();
						for (int j = 0; j < missing; j++) {
							lastTime = "0" + lastTime;
						}
					}
					lastDate.setTime(DateUtils2.parseTimeOnly(lastTime));
					String previousTime = "" + previous.timestamp;
					if (previousTime.length() < 6) {
						int missing = 6 - previousTime.length();
						for (int j = 0; j < missing; j++) {
							previousTime = "0" + previousTime;
						}
					}
					previousDate.setTime(DateUtils2.parseTimeOnly(previousTime));
					// Whole seconds between the two parsed times, which is the time argument of
					// the speed calculation.
					long seconds = TimeUnit.MILLISECONDS.toSeconds(lastDate.getTime() - previousDate.getTime());
					aisData.put("spd", GeoFormat.distanceInUnit(previous.latitude, previous.longitude, last.latitude, last.longitude, seconds, ""));
					PositionRecord navigation = FishTrackerApplication.database.getLatestRecordPointByEvent();
					// Navigation fields are added only when the database returns a latest event
					// record.
					if (navigation != null) {
						aisData.put("navlat", navigation.latitude);
						aisData.put("navlng", navigation.longitude);
						aisData.put("navdate", navigation.timestamp);
					}
				}
			}
			// These fields are written whether or not any record points exist. With no points, the
			// result holds ais_data with only these fields and an empty data array.
			aisData.put("lat", lat);
			aisData.put("lng", lng);
			aisData.put("date", System.currentTimeMillis());
			aisData.put("gpsStatus", gpsStatus);
			aisData.put("inside", inside);
			result.put("ais_data", aisData);
			result.put("data", events);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public TrackLayer trackLayer(WayTrack track, Context context) {
		// The layer is rebuilt only when there is no cached layer or the cached one has no lines.
		// Otherwise the cached layer is returned unchanged, and its samples are not reloaded.
		TrackLayer layer = overlayCache.get(track.trackId);
		if (layer == null || layer.polylines.size() == 0) {
			// Building reads and writes the caches through the shared instance, while the check
			// above uses this instance's cache.
			TrackOverlays overlays = TrackOverlays.instance;
			layer = overlays.overlayCache.get(track.trackId);
			if (layer == null) {
				layer = new TrackLayer();
			}
			layer.points = overlays.trackSamples(track, 0);
			List<GeoPoint> points = new ArrayList<GeoPoint>();
			double lat = 0.0;
			double lng = 0.0;
			for (TrackSample sample : layer.points) {
				GeoPoint point = sample.toGeoPoint();
				if (lat == 0.0 && lng == 0.0) {
					lat = sample.latitude;
					lng = sample.longitude;
				}
				double jump = GeoFormat.haversineDistance(lat, lng, sample.latitude, sample.longitude);
				lat = sample.latitude;
				lng = sample.longitude;
				// The split rule is the same as in speedLayer: a sample more than 400 from the
				// previous one ends the current line and is itself dropped. Here each line takes
				// the track's own style from createTrackLine.
				if (jump > 400.0) {
					if (points.size() > 0) {
						Polyline line = OverlayFactory.createTrackLine(track, context);
						line.setPoints(points);
						layer.polylines.add(line);
						points = new ArrayList<GeoPoint>();
					}
				} else {
					points.add(point);
				}
			}
			if (points.size() > 0) {
				Polyline line = OverlayFactory.createTrackLine(track, context);
				line.setPoints(points);
				layer.polylines.add(line);
			}
			// Balloons are added only when the note has non-blank text, and each is created only
			// once per layer. Both show the note after a fixed prefix: one at the track's start
			// coordinates and one at its end coordinates.
			String title = track.note;
			if (title != null && title.trim().length() > 0) {
				if (layer.startBalloon == null) {
					SpeechBalloonOverlay overlay = new SpeechBalloonOverlay();
					overlay.setTitle(UiUtils.newStringBuilder("00").append(track.note).toString());
					overlay.setMargin(10);
					overlay.setRadius(15L);
					overlay.setGeoPoint(new GeoPoint(track.startLatitude, track.startLongitude));
					overlay.setOffset(100, -100);
					overlay.setForeground(overlays.strokePaint);
					overlay.setBackground(overlays.fillPaint);
					layer.startBalloon = overlay;
				}
				if (layer.endBalloon == null) {
					SpeechBalloonOverlay overlay = new SpeechBalloonOverlay();
					overlay.setTitle(UiUtils.newStringBuilder("00").append(track.note).toString());
					overlay.setMargin(10);
					overlay.setRadius(15L);
					overlay.setGeoPoint(new GeoPoint(track.endLatitude, track.endLongitude));
					overlay.setOffset(100, -100);
					overlay.setForeground(overlays.strokePaint);
					overlay.setBackground(overlays.fillPaint);
					layer.endBalloon = overlay;
				}
			}
			// Stored even when the track has no samples. In that case the cached layer has no
			// lines and the next call rebuilds it.
			overlays.overlayCache.put(track.trackId, layer);
		}
		return layer;
	}

	// Circle of points every 5 degrees.
	public ArrayList<GeoPoint> circle(double lat, double lng, double radius) {
		// The radius is in kilometres, because destination takes kilometres. Angles 0, 5, …, 355
		// give 72 points. The first point is not repeated at the end.
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		for (int angle = 0; angle < 360; angle += 5) {
			points.add(destination(lat, lng, radius, angle));
		}
		return points;
	}

	// Circle of points every degree.
	public ArrayList<GeoPoint> fineCircle(double lat, double lng, int radius) {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		// 360 points, one at each whole degree from 0 to 359, around the centre at radius
		// kilometres.
		for (int angle = 0; angle < 360; angle++) {
			points.add(destination(lat, lng, radius, angle));
		}
		return points;
	}

	public JSONObject buildTripJson(boolean fromCurrent, int fuel, ArrayList<Product> products) {
		JSONObject result = new JSONObject();
		new DecimalFormat("#");
		try {
			JSONObject summary = new JSONObject();
			JSONArray reasonArray = new JSONArray();
			TreeSet<String> reasons = new TreeSet<String>();
			new ArrayList<>();
			ArrayList<PositionRecord> points;
			// Either every record point, or only the rows whose _id is above the stored
			// last_recorded_point preference. With no rows, the result stays an empty object.
			if (fromCurrent) {
				points = FishTrackerApplication.database.getRecordPoints();
			} else {
				int lastId = FishTrackerApplication.getIntPref("last_recorded_point");
				Cursor cursor = FishTrackerApplication.database.database.rawQuery("SELECT * FROM RecordPoint WHERE _id > " + lastId, null);
				points = new ArrayList<PositionRecord>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						points.add(PositionRecord.fromCursor(cursor));
					}
					cursor.close();
				}
			}
			if (points.size() > 0) {
				PositionRecord first = points.get(0);
				PositionRecord last = points.get(points.size() - 1);
				JSONArray events = new JSONArray();
				HashMap<Object, GridCell> cells = new HashMap<Object, GridCell>();
				ArrayList<Border> borders = FishTrackerApplication.database.getBorders();
				boolean wrong = false;
				// The trip is flagged when its first or its last point is more than 2000 from the
				// nearest location returned by findNearestLocation.
				if (FishTrackerApplication.findNearestLocation(first.latitude, first.longitude) > 2000.0) {
					reasons.add("**");
					wrong = true;
				}
				if (FishTrackerApplication.findNearestLocation(last.latitude, last.longitude) > 2000.0) {
					reasons.add("**");
					wrong = true;
				}
				long startTime = 0L;
				double lat = 0.0;
				double lng = 0.0;
				boolean newSegment = true;
				for (int i = 0; i < points.size(); i++) {
					PositionRecord point = points.get(i);
					// This branch runs on the first point only, unless a point lies exactly at (0,
					// 0). So startTime is the trip start, and every later same-day check compares
					// against it.
					if (lat == 0.0 && lng == 0.0) {
						lat = point.latitude;
						lng = point.longitude;
						startTime = point.timestamp;
					}
					double jump = GeoFormat.haversineDistance(lat, lng, point.latitude, point.longitude);
					lat = point.latitude;
					lng = point.longitude;
					// A jump above 500 always flags the trip. A jump between 200 and 500 flags it
					// only when the point falls on a different day from the trip start. For
					// example, a jump of 300 on the start day adds nothing.
					if (jump > 500.0) {
						reasons.add("**");
						wrong = true;
					} else if (jump > 200.0 && !DateUtils2.isSameDay(startTime, point.timestamp)) {
						reasons.add("*****");
						wrong = true;
					}
					// Every point is tested against every border polygon. Any point inside any
					// border flags the trip.
					for (Border border : borders) {
						if (TrackOverlays.instance.containsPoint(border.toGeoPoints(), new GeoPoint(point.latitude, point.longitude))) {
							reasons.add("*");
							wrong = true;
						}
					}
					// A size of 10 gives 0.1-degree cells. The first cell seen for a key is stored
					// and collects time and distance. Later points in the same cell only copy
					// their freshly computed corners onto it.
					GridCell cell = TrackOverlays.instance.gridCell(point.latitude, point.longitude, 10.0);
					GridCell known = cells.get(cell.gridKey());
					if (known == null) {
						cells.put(cell.gridKey(), cell);
						known = cell;
					}
					known.gridPoints = cell.gridPoints;
					JSONObject event = new JSONObject();
					// A start event, and also the very first point because newSegment begins true,
					// gets zero time, speed and distance instead of values measured from the
					// previous point.
					if (point.type == PositionRecord.TYPE_START) {
						newSegment = true;
					}
					event.put("evt", point.type);
					event.put("lat", point.latitude);
					event.put("lng", point.longitude);
					event.put("tm", point.timestamp);
					event.put("dtm", point.timeDiff);
					event.put("dtd", point.distanceDiff);
					if (newSegment) {
						event.put("tms", 0);
						event.put("spd", 0);
						event.put("dtr", 0);
						newSegment = false;
					} else {
						PositionRecord previous = points.get(i - 1);
						// Timestamps are read as milliseconds here. The gap in seconds is
						// truncated, so 2500 ms counts as 2 s toward the cell's time.
						long elapsed = point.timestamp - previous.timestamp;
						long seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed);
						event.put("tms", seconds);
						known.addTime(seconds);
						event.put("spd", GeoFormat.distanceInUnit(previous.latitude, previous.longitude, point.latitude, point.longitude, elapsed, "K"));
						double distance = GeoFormat.haversineDistance(previous.latitude, previous.longitude, point.latitude, point.longitude);
						event.put("dtr", distance);
						known.distance += distance;
					}
					events.put(event);
					if (point.type == PositionRecord.TYPE_END) {
						newSegment = false;
					}
				}
				// The trip id joins the consumer id and the current milliseconds as text. For
				// example, consumer 42 with a clock reading of 1000 gives "421000".
				String tripId = "" + FishTrackerApplication.getConsumerId() + System.currentTimeMillis();
				summary.put("sTm", first.timestamp);
				summary.put("id", tripId);
				summary.put("eTm", last.timestamp);
				summary.put("slat", first.latitude);
				summary.put("slng", first.longitude);
				summary.put("elat", last.latitude);
				summary.put("elng", last.longitude);
				summary.put("fuel", fuel);
				summary.put("bTp", FishTrackerApplication.getBoatTypeOptions());
				summary.put("captainId", FishTrackerApplication.getConsumerId());
				summary.put("ppl", 0);
				summary.put("ownerId", FishTrackerApplication.getSponsorId());
				JSONArray catches = new JSONArray();
				int totalCatch = 0;
				if (products != null) {
					for (Product product : products) {
						// Only products with a positive reserved count become catches. For
						// example, counts of 3, 0 and 5 give two catches and a totalCatch of 8. A
						// null list gives no catches.
						if (product.reserved > 0) {
							JSONObject catchObject = new JSONObject();
							catchObject.put("type", product.id);
							catchObject.put("qty", product.reserved);
							totalCatch += product.reserved;
							catches.put(catchObject);
						}
					}
				}
				result.put("catches", catches);
				result.put("summary", summary);
				result.put("events", events);
				result.put("totalCatch", totalCatch);
				JSONArray grids = new JSONArray();
				int effortSeconds = 0;
				// Adds each cell's timestamp value to effortSeconds as an int. The total is then
				// truncated to whole hours, so 5400 seconds reports 1.
				for (Object key : cells.keySet()) {
					GridCell cell = cells.get(key);
					effortSeconds = (int) (effortSeconds + cell.timestamp);
					grids.put(cell.toJson());
				}
				result.put("expGrids", grids);
				result.put("fishingEfforts", TimeUnit.SECONDS.toHours(effortSeconds));
				if (wrong) {
					result.put("isWrong", 1);
				} else {
					result.put("isWrong", 0);
				}
				// reasons is a TreeSet, so each reason appears once, in sorted order, however many
				// points raised it.
				for (String reason : reasons) {
					reasonArray.put(reason);
				}
				result.put("reasons", reasonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// Grid square containing the point, with size/100 degree steps.
	public GridCell gridCell(double lat, double lng, double size) {
		GridCell cell = new GridCell();
		// The cell's south-west corner is snapped to steps of size/100 degrees. For latitude 45.23
		// with size 10, 0.23 / 0.1 rounds up to 3, giving a south edge of 45.2. For longitude
		// 13.47, 4.7 rounds up to 5, minus 1 gives 4, so the west edge is 13.4. A whole-degree
		// value such as 45.0 gives row 0 and a south edge of 44.9.
		double step = size / 100.0;
		int row = (int) Math.ceil((lat - Math.floor(lat)) / step);
		double south = (double) (row - 1) * step + Math.floor(lat);
		int column = (int) Math.ceil((lng - Math.floor(lng)) / step) - 1;
		double west = (double) column * step + Math.floor(lng);
		GeoPoint corner = new GeoPoint(south, west);
		cell.gridPoints.add(corner);
		// The other three corners come from walking size + 1 kilometres east, then north, then
		// west from the snapped corner. They are not placed at the degree step.
		double side = size + 1.0;
		GeoPoint corner1 = destination(south, west, side, 90.0);
		cell.gridPoints.add(corner1);
		GeoPoint corner2 = destination(corner1.getLatitude(), corner1.getLongitude(), side, 0.0);
		cell.gridPoints.add(corner2);
		GeoPoint corner3 = destination(corner2.getLatitude(), corner2.getLongitude(), side, 270.0);
		cell.gridPoints.add(corner3);
		return cell;
	}

	public ArrayList<TrackSample> trackSamples(WayTrack track, int limit) {
		ArrayList<TrackSample> samples = new ArrayList<TrackSample>();
		new ArrayList<>();
		ArrayList<WayTrackPoint> points;
		// Whatever list is cached first for a track is reused for every later call, whatever limit
		// those calls pass. Lists put there by loadWayPoints keep the row order their query
		// returned.
		if (pointCache.get(track.trackId) == null) {
			if (limit == 0) {
				points = FishTrackerApplication.database.getWayPointsByDate(track);
			} else {
				// A non-zero limit reads only the earliest points by _date, and that shorter list
				// is what gets cached.
				Cursor cursor = FishTrackerApplication.database.database.rawQuery(UiUtils.newStringBuilder("SELECT * FROM WayPoint where wayId=")
						.append(track.trackId).append(" ORDER BY _date ASC  LIMIT ").append(limit).toString(), null);
				points = new ArrayList<WayTrackPoint>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						points.add(WayTrackPoint.fromCursor(cursor));
					}
					cursor.close();
				}
			}
			pointCache.put(track.trackId, points);
		} else {
			points = pointCache.get(track.trackId);
		}
		boolean first = true;
		for (int i = 0; i < points.size(); i++) {
			WayTrackPoint point = points.get(i);
			TrackSample sample = new TrackSample();
			sample.latitude = point.lat;
			sample.longitude = point.lng;
			sample.time = point.date;
			// The first sample has zero time and distance; later ones hold the gap to the previous
			// point in whole seconds and in metres.
			if (first) {
				sample.seconds = 0L;
				sample.distance = 0.0;
				first = false;
			} else {
				WayTrackPoint previous = points.get(i - 1);
				long elapsed = point.date - previous.date;
				sample.seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed);
				sample.distance = GeoFormat.haversineDistance(previous.lat, previous.lng, point.lat, point.lng);
			}
			samples.add(sample);
		}
		return samples;
	}

	// Points along the great circle from start to end, one every step metres.
	public ArrayList<GeoPoint> interpolate(double lat, double lng, double endLat, double endLng, double step) {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		// The bearing is computed once from the start. Each step reuses it from the latest point
		// rather than recomputing it toward the end.
		float bearing = GeoFormat.bearing(lat, lng, endLat, endLng);
		// Distance is in metres, the same unit as step. For example, 1000 m with a 100 m step
		// gives 10 - 2 = 8 steps, so 9 points including the start. The end point itself is never
		// added. When the distance is under 2.5 steps, the loop does not run.
		long count = Math.round(GeoFormat.haversineDistance(lat, lng, endLat, endLng) / step) - 2L;
		points.add(new GeoPoint(lat, lng));
		double stepKm = step / 1000.0;
		for (int i = 0; i < count; i++) {
			GeoPoint next = destination(lat, lng, stepKm, bearing);
			lat = next.getLatitude();
			lng = next.getLongitude();
			points.add(new GeoPoint(lat, lng));
		}
		return points;
	}

	public TrackLayer continuousTrackLayer(WayTrack track, Context context) {
		// Follows trackLayer, except that all samples form one unbroken line with no split on
		// large jumps.
		TrackLayer layer = overlayCache.get(track.trackId);
		if (layer == null || layer.polylines.size() == 0) {
			TrackOverlays overlays = TrackOverlays.instance;
			layer = overlays.overlayCache.get(track.trackId);
			if (layer == null) {
				layer = new TrackLayer();
			}
			layer.points = overlays.trackSamples(track, 0);
			ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
			for (TrackSample sample : layer.points) {
				points.add(sample.toGeoPoint());
			}
			if (points.size() > 0) {
				Polyline line = OverlayFactory.createTrackLine(track, context);
				line.setPoints(points);
				layer.polylines.add(line);
			}
			String title = track.note;
			if (title != null && title.trim().length() > 0) {
				if (layer.startBalloon == null) {
					SpeechBalloonOverlay overlay = new SpeechBalloonOverlay();
					overlay.setTitle(UiUtils.newStringBuilder("00").append(track.note).toString());
					overlay.setMargin(10);
					overlay.setRadius(15L);
					overlay.setGeoPoint(new GeoPoint(track.startLatitude, track.startLongitude));
					overlay.setOffset(100, -100);
					overlay.setForeground(overlays.strokePaint);
					overlay.setBackground(overlays.fillPaint);
					layer.startBalloon = overlay;
				}
				if (layer.endBalloon == null) {
					SpeechBalloonOverlay overlay = new SpeechBalloonOverlay();
					overlay.setTitle(UiUtils.newStringBuilder("00").append(track.note).toString());
					overlay.setMargin(10);
					overlay.setRadius(15L);
					overlay.setGeoPoint(new GeoPoint(track.endLatitude, track.endLongitude));
					overlay.setOffset(100, -100);
					overlay.setForeground(overlays.strokePaint);
					overlay.setBackground(overlays.fillPaint);
					layer.endBalloon = overlay;
				}
			}
			overlays.overlayCache.put(track.trackId, layer);
		}
		return layer;
	}

	public ArrayList<ShapePoint> shapePoints(ShapeRecord shape) {
		ArrayList<ShapePoint> points = new ArrayList<ShapePoint>();
		// The cast holds because, within this class, pointsByTrack is only filled with ShapePoint
		// rows. The shape must already be loaded.
		for (GeoPoint point : pointsByTrack.get(shape.id)) {
			points.add((ShapePoint) point);
		}
		return points;
	}

	public TrackLayer labelLayer(WayTrack track) {
		// Unlike the other layer builders, this does not put the layer into the cache. A new layer
		// is returned uncached, while a cached one gets its balloons added in place.
		TrackLayer layer = overlayCache.get(track.trackId);
		if (layer == null) {
			layer = new TrackLayer();
		}
		String title = track.note;
		if (title != null && title.trim().length() > 0) {
			if (layer.startBalloon == null) {
				SpeechBalloonOverlay overlay = new SpeechBalloonOverlay();
				overlay.setTitle(UiUtils.newStringBuilder("00").append(track.note).toString());
				overlay.setMargin(10);
				overlay.setRadius(15L);
				overlay.setGeoPoint(new GeoPoint(track.startLatitude, track.startLongitude));
				overlay.setOffset(100, -100);
				overlay.setForeground(strokePaint);
				overlay.setBackground(fillPaint);
				layer.startBalloon = overlay;
			}
			if (layer.endBalloon == null) {
				SpeechBalloonOverlay overlay = new SpeechBalloonOverlay();
				overlay.setTitle(UiUtils.newStringBuilder("00").append(track.note).toString());
				overlay.setMargin(10);
				overlay.setRadius(15L);
				overlay.setGeoPoint(new GeoPoint(track.endLatitude, track.endLongitude));
				overlay.setOffset(100, -100);
				overlay.setForeground(strokePaint);
				overlay.setBackground(fillPaint);
				layer.endBalloon = overlay;
			}
		}
		return layer;
	}

	// Ray casting point-in-polygon test.
	public boolean containsPoint(ArrayList<GeoPoint> polygon, GeoPoint point) {
		// Longitude is treated as x and latitude as y. previous starts at the last vertex, so the
		// first edge closes the ring. An empty polygon returns false.
		GeoPoint[] points = polygon.toArray(new GeoPoint[polygon.size()]);
		int length = points.length;
		int previous = length - 1;
		boolean inside = false;
		for (int i = 0; i < length; i++) {
			// Each edge is counted only if it spans the point's longitude half-open, including one
			// end and excluding the other. This keeps a shared vertex from being counted twice. It
			// also ensures the two longitudes differ, so the division below never divides by zero.
			if (points[i].getLongitude() <= point.getLongitude() && point.getLongitude() < points[previous].getLongitude()
					|| points[previous].getLongitude() <= point.getLongitude()
					&& point.getLongitude() < points[i].getLongitude()) {
				double latitude = point.getLatitude();
				double latSpan = points[previous].getLatitude() - points[i].getLatitude();
				double offset = (point.getLongitude() - points[i].getLongitude()) * latSpan
						/ (points[previous].getLongitude() - points[i].getLongitude());
				// Each crossing above the point toggles the result. An odd number of crossings
				// means the point is inside.
				if (latitude < points[i].getLatitude() + offset) {
					inside ^= true;
				}
			}
			previous = i;
		}
		return inside;
	}

	public void loadShapePoints(ArrayList<ShapeRecord> shapes) {
		ArrayList<Long> missing = new ArrayList<Long>();
		for (ShapeRecord shape : shapes) {
			// Only shapes not already in pointsByTrack are queried. A shape with no rows stays
			// absent and is queried again on the next call.
			if (pointsByTrack.get(shape.id) == null) {
				missing.add(Long.valueOf(shape.id));
			}
		}
		FishDatabase database = FishTrackerApplication.database;
		ArrayList<ShapePoint> loaded = new ArrayList<ShapePoint>();
		if (missing.size() != 0) {
			StringBuffer buffer = UiUtils.toStringBuffer("(");
			// Builds the IN list. For example, ids 5 and 7 give "( 5, 7)".
			for (int i = 0; i < missing.size(); i++) {
				buffer.append(UiUtils.newStringBuilder(" ").append(missing.get(i)).toString());
				if (i == missing.size() - 1) {
					buffer.append(")");
				} else {
					buffer.append(",");
				}
			}
			Cursor cursor = database.database.rawQuery(UiUtils.newStringBuilder("SELECT * FROM ShapePoint where shapeId IN ").append(buffer.toString())
					.toString(), null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					loaded.add(ShapePoint.fromCursor(cursor));
				}
				cursor.close();
			}
		}
		// Points are appended per shape id in the order the cursor returned them.
		for (ShapePoint point : loaded) {
			ArrayList<GeoPoint> points = pointsByTrack.get(point.shapeId);
			if (points == null) {
				points = new ArrayList<GeoPoint>();
			}
			points.add(point);
			pointsByTrack.put(point.shapeId, points);
		}
	}

	public void loadWayPoints(ArrayList<WayTrack> tracks) {
		ArrayList<Long> missing = new ArrayList<Long>();
		for (WayTrack track : tracks) {
			// Tracks with mainId 1, and tracks whose points are already cached, are not loaded.
			if (track.mainId == 1 || this.pointCache.get(track.trackId) != null) {
				continue;
			}
			missing.add(Long.valueOf(track.trackId));
		}
		FishDatabase database = FishTrackerApplication.database;
		ArrayList<WayTrackPoint> loaded = new ArrayList<WayTrackPoint>();
		if (missing.size() != 0) {
			StringBuffer buffer = UiUtils.toStringBuffer("(");
			for (int i = 0; i < missing.size(); i++) {
				buffer.append(UiUtils.newStringBuilder(" ").append(missing.get(i)).toString());
				if (i == missing.size() - 1) {
					buffer.append(")");
				} else {
					buffer.append(",");
				}
			}
			Cursor cursor = database.database.rawQuery(UiUtils.newStringBuilder("SELECT * FROM WayPoint where wayId IN ").append(buffer.toString())
					.toString(), null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					loaded.add(WayTrackPoint.fromCursor(cursor));
				}
				cursor.close();
			}
		}
		for (WayTrackPoint point : loaded) {
			// The cached list is extended in place, and putting it back refreshes its recency.
			ArrayList<WayTrackPoint> points = this.pointCache.get(point.wayId);
			if (points == null) {
				points = new ArrayList<WayTrackPoint>();
			}
			points.add(point);
			this.pointCache.put(point.wayId, points);
		}
	}

	// Point reached from lat/lng after distance km on the given bearing in degrees.
	public GeoPoint destination(double lat, double lng, double distance, double bearing) {
		// Spherical destination formula on a sphere of 6371 km. The two constants convert degrees
		// to radians and back. For example, 111.19 km at bearing 90 from (0, 0) is 1/57.3 of a
		// radian, which lands at about (0, 1).
		double latRad = lat * 0.017453292519943295;
		double angular = distance / 6371.0;
		double bearingRad = bearing * 0.017453292519943295;
		double newLat = Math.asin(Math.cos(bearingRad) * (Math.sin(angular) * Math.cos(latRad)) + Math.cos(angular) * Math.sin(latRad));
		double newLng = Math.atan2(Math.cos(latRad) * (Math.sin(angular) * Math.sin(bearingRad)),
				Math.cos(angular) - Math.sin(newLat) * Math.sin(latRad)) + 0.017453292519943295 * lng;
		return new GeoPoint(newLat * 57.29577951308232, newLng * 57.29577951308232);
	}

	public void evict(WayTrack track) {
		// Removes the track's layer and way points. The shape line caches, which are keyed by
		// shape id, are not touched.
		if (overlayCache.get(track.trackId) != null) {
			overlayCache.remove(track.trackId);
		}
		pointCache.remove(track.trackId);
	}

	// Marks shapes lying wholly inside a larger one and attaches them to it.
	public void nestShapes(ArrayList<ShapeRecord> shapes) {
		// Sorted by descending area, so larger shapes are tried as containers first.
		Collections.sort(shapes, new Comparator<ShapeRecord>() {
			@Override
			public int compare(ShapeRecord first, ShapeRecord second) {
				return Double.compare(second.area, first.area);
			}
		});
		for (ShapeRecord outer : shapes) {
			// A shape already nested is never used as a container, so nesting goes only one level
			// deep from the shapes that stay top-level.
			if (outer.nested == 1) {
				continue;
			}
			for (ShapeRecord inner : shapes) {
				if (inner != outer && inner.nested != 1) {
					boolean allInside = true;
					for (ShapePoint point : inner.points) {
						if (!TrackOverlays.instance.containsPoint(new ArrayList<GeoPoint>(outer.points), point)) {
							allInside = false;
							break;
						}
					}
					// Setting nested means each inner shape joins only the first, largest,
					// container that holds all of its points.
					if (allInside) {
						inner.nested = 1;
						outer.children.add(inner);
					}
				}
			}
		}
	}
}
