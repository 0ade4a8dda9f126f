/*
 * Describes a reported map event (position, note, type and time) that is passed between Android
 * components as a Parcel. It also maps the event type to an icon and offers the reportable types
 * paired with their labels.
 */
package com.rennobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennobex.hd.R;

public class ReportItem implements Parcelable {
	public double lat, lng;
	public String note;
	public int type;
	public long recordId;
	public long timestamp;
	
	/**
	 * Paired with reportLabels by index, so 7 pairs with label_illegal_fishing and 8 with
	 * label_ghost_gear. Both arrays must keep the same length and order.
	 */
	public static final Integer[] reportTypes = new Integer[]{
		7,
		8 };
		
	public static final Integer[] reportLabels =
		new Integer[]{ R.string.label_illegal_fishing,
		 R.string.label_ghost_gear};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must match the reads in the private constructor exactly.
		parcel.writeDouble(lat);
		parcel.writeDouble(lng);
		parcel.writeLong(recordId);
		parcel.writeString(note);
		parcel.writeInt(type);
		parcel.writeLong(timestamp);
	}
	
	/**
	 * This is the only constructor and it is private, so code outside the class can obtain
	 * instances only through CREATOR.
	 */
	private ReportItem(Parcel p){
		lat = p.readDouble();
		lng = p.readDouble();
		recordId = p.readLong();
		note = p.readString();
		type = p.readInt();
		timestamp = p.readLong();
	}
	
	public static final Parcelable.Creator<ReportItem> CREATOR = new Parcelable.Creator<ReportItem>() {
        public ReportItem createFromParcel(Parcel p) {
            return new ReportItem(p);
        }       
        public ReportItem[] newArray(int size) {
            return new ReportItem[size];
        }
    };
    
    /**
     * Any code without a case, such as 0 or 9, gets ic_float. For example, 7 gives
     * ic_illegal_fishing and 8 gives ic_fishing_net.
     */
    public static int iconForType(int type){
    	int fallbackDrawable = R.drawable.ic_float;
		
		switch (type) {
			
			case 2:
			 fallbackDrawable = R.drawable.ic_dolphin;
			 break;
			 
			case 8:
				fallbackDrawable = R.drawable.ic_fishing_net;
			 break;
			 
			case 7:
				fallbackDrawable = R.drawable.ic_illegal_fishing;
			 break;
			 
			case 3:
				fallbackDrawable = R.drawable.ic_shark;
			 break;
			 
			case 6:
				fallbackDrawable = R.drawable.ic_thief;
			 break;
			 
			case 4:
				fallbackDrawable = R.drawable.ic_turtoise;
			 break;
			 
			case 5:
				fallbackDrawable = R.drawable.ic_ship;
			 break;
			 
			case 1:
				fallbackDrawable = R.drawable.ic_whale;
			 break;
		}
    	
    	return fallbackDrawable;
    }
}
