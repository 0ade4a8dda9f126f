/*
 * An osmdroid GeoPoint that also records which shape it belongs to, built from a database row.
 */
package com.rennobex.model;

import android.database.Cursor;

import org.osmdroid.util.GeoPoint;

public class ShapePoint extends GeoPoint {
	public ShapePoint(double latitudeE6, double longitudeE6) {
		super(latitudeE6, longitudeE6);
	}

	/**
	 * Reads the lat and lng columns into the point and the shapeId column into shapeId.
	 */
	public static ShapePoint fromCursor(Cursor cursor) {
		double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
		double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
		ShapePoint shapePoint = new ShapePoint(lat, lng);

		cursor.getLong(cursor.getColumnIndex("_id"));
		shapePoint.shapeId = cursor.getLong(cursor.getColumnIndex("shapeId"));
		return shapePoint;
	}

	public long shapeId;
}
