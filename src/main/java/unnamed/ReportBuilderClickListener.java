/*
 * Turns the trips held by the report screen into report data when the dialog's confirm button is
 * pressed. The typed trip count is parsed first. The screen's entries are then filtered and
 * sorted, and one pass over them fills the activity's shared lists of trip rows, boat summaries,
 * catch totals and fishing locations, which are cleared beforehand. Catch totals and location
 * counts build up in local maps across all trips and move into the activity's lists only after
 * that pass. Finally a progress indicator is shown and the activity's send task starts with six
 * summary counts.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.rennobex.ReportActivity;
import com.rennobex.model.WayTrack;
import com.rennobex.models.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

public class ReportBuilderClickListener implements DialogInterface.OnClickListener
{
	private final ReportActivity activity;
	private final EditText noOfTripsInput;
	
	public ReportBuilderClickListener(final ReportActivity activity, final EditText editText)
    {
        this.activity = activity;
        this.noOfTripsInput = editText;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    	ReportActivity activity = this.activity;
    	// A blank or non-numeric entry builds no report.
    	int noOfTrips;
    	try {
    		noOfTrips = Integer.parseInt(noOfTripsInput.getText().toString());
    	} catch (NumberFormatException e) {
    		return;
    	}
    	
    	
    	// Nothing is built when the screen has no entries, and the shared lists keep their old
    	// contents.
    	if( activity.reportEntries == null || activity.reportEntries.size() == 0) return;

		// Holds the entries that pass all three filters below; the source list is left as it is.
		ArrayList<Expedition> reportEntries = new ArrayList<Expedition>();
		
		activity.outRecords.clear();
	
		for (Expedition reportEntry : activity.reportEntries ) 
    	{
	    	/*
	    	 * if no boat is registered for this Trip, ignore it
	    	 */    
	    	User boat = reportEntry.owner;
	    	// The boat check reads owner.boatId directly, so every entry is expected to have an
	    	// owner.
	    	if(boat.boatId == null || boat.boatId.trim().length() == 0) continue;
	    	
	    	/*
	    	 * ignore Trips that ended within 3 hours of their start
	    	 */
	    	if( reportEntry.endDate != null 
	    			&& reportEntry.endDate.trim().length() > 0
	    			&& DateUtils2.hoursBetweenIso(reportEntry.startDate, reportEntry.endDate) <= 3) continue;
	    	
	    	/*
	    	 * keep only the Trips started on the date of the report
	    	 */
	    	if( 
	    			! DateUtils2.isSameDayAsDate(reportEntry.startDate, activity.selectedDate)
	    	) 
	    		continue;
	    	
	    	// Reached only by entries that have a boat id, either no end date or more than three
	    	// hours between start and end (exactly three is dropped), and a start on the selected
	    	// date.
	    	reportEntries.add(reportEntry);
    	}
		
		// Token numbers are handed out in this sorted order, so the comparator decides which trip
		// gets 001.
		Collections.sort(reportEntries, new DateComparator(activity));

		int size = reportEntries.size();
		
		// opened counts entries with status "resolved" and closed counts entries with an end date,
		// so one entry can add to both.
		int opened = 0;
		int closed = 0;
		int noTrips = 0;
		// Sum of noOfPersons over the kept trips.
		int noPeople = 0;
		int tokenIndex = 1;
		
		Point2 tripPoint;
		long tripDuration;
		int tripHours;

    	// Clearing here lets the dialog run again without rows from a previous report piling up.
    	activity.boatSummaries.clear();
    	activity.catches.clear();
    	activity.locations.clear();
    	activity.trips.clear();
    	
		
    	/*
    	 * catchMap accumulates the catches of all Trips per catch type, so that
    	 * each catch type appears once in the report with its total.
    	 */
    	Map<Integer, CatchCount> catchMap = new HashMap<Integer, CatchCount>();		
    	// makeupMap counts, per grid key, the qualifying grid cells seen across all trips; zoneMap
    	// keeps the midpoint of the last such cell for each key.
    	Map<String, Integer> makeupMap = new HashMap<String, Integer>();
    	Map<String, Point2> zoneMap = new HashMap<String, Point2>();
    	
    	Calendar cal = Calendar.getInstance();

    	for ( Expedition reportEntry : reportEntries ) 
    	{

    		noPeople += reportEntry.noOfPersons;

    		tripDuration = 0L;
    		tripHours = 0;
 
    		ArrayList<CatchCount> catchList = new ArrayList<CatchCount>();

    		ArrayList<ReportActivity.LocationRecord> locationList = new ArrayList<ReportActivity.LocationRecord>();
    		
    		
    		String trip_status;
	    	/*
	    	 * status for this TRIP
	    	 */
    		if( reportEntry.endDate != null 
	    			&& reportEntry.endDate.trim().length() > 0) 
    		{
	    		closed++;
    			// With an end date, a resolved entry gets a fixed text picked by its reasons code,
    			// or an empty one if the code is not one of three. Any other status gets the notes
    			// text, or a no-violation text when notes are blank.
    			if ("resolved".equals(reportEntry.status)) 
    			{
    				if("******".equals(reportEntry.reasons ))
    					trip_status = "No travel history found";
    				else if ("*".equals(reportEntry.reasons ))
    					trip_status = "Fishing activity into protected area.";
    				else if ("**".equals(reportEntry.reasons ))
    					trip_status = "Device was Turned OFF";
    				else
    					trip_status = "";
    			}
    			else if( reportEntry.notes == null 
    	    			|| reportEntry.notes.trim().length() == 0 )
        			trip_status = "Clear no violations";
        		else
        			trip_status = reportEntry.notes;
    		}
    		else if ("resolved".equals(reportEntry.status))
    		{
    			// Without an end date, only resolved entries can get a remark, and only for one
    			// reasons code; anything else leaves the remark empty.
    			if (  "*******".equals(reportEntry.reasons )) {
    				trip_status = "Token Not Closed";
    			}else{
    			trip_status = "";
    			}
    		}
    		else
    		{
    			System.out.println("tester:"+reportEntry.id);
    			trip_status = "";
    		}
    		

    		String strTokenNumber = "";
    		
    		// Pads the running index to three digits: 7 gives "007", 42 gives "042", and from 100
    		// on the number stands alone, e.g. "123".
    		strTokenNumber = ( tokenIndex <= 9 ? UiUtils.concatInt("00", tokenIndex) : (tokenIndex <= 99 ? UiUtils.concatInt("0", tokenIndex) : UiUtils.concatInt("", tokenIndex)));

    		
    		
    		
    		// Only resolved entries get a boat summary, but tokenIndex still advances for every
    		// trip, so summary token numbers can skip values.
    		if("resolved".equals(reportEntry.status)) 
    		{
    			ReportActivity.TripSummary boatSummary = activity.new TripSummary();
				opened++;
				User owner = reportEntry.owner;
    			
				boatSummary.boatId = owner.boatId;
				boatSummary.tripNo = strTokenNumber;
				boatSummary.phone = owner.phone;
				boatSummary.date = (DateUtils2.formatIsoWith(reportEntry.startDate, ReportActivity.dateFormat));
				
				// A reasons code outside the four listed leaves remarks unset.
				if( "******".equals(reportEntry.reasons ))
					boatSummary.remarks = "No travel history found";
				else if ("*".equals(reportEntry.reasons ))
					boatSummary.remarks = "Fishing activity into protected area.";
				else if ("**".equals(reportEntry.reasons ))
					boatSummary.remarks = "Device was Turned OFF";
				else if (  "*******".equals(reportEntry.reasons )) {
				boatSummary.remarks =  "Token Not Closed";
			}
				
    	    	activity.boatSummaries.add(boatSummary);
    		}
    		
    		tokenIndex++;
    		
    		/*
    		 * all catches accumulated under the same catch type record, ie
    		 * catch amounts are added.
    		 */
    		for( CatchCount catchRecord : reportEntry.catches )
    		{
    			// Zero or negative counts are dropped from both the running totals and the trip's
    			// own list.
    			if( catchRecord.count > 0)
        		{
        			CatchCount catchRecap = catchMap.get(catchRecord.typeId);
        			if( catchRecap == null )
        			{
        				catchRecap = new CatchCount();
                		catchRecap.typeId = catchRecord.typeId;
        				catchRecap.count = 0;
        			}
        			catchRecap.count += catchRecord.count;
    				// Storing the record on each pass also adds it on the first sight of a type;
    				// e.g. counts 3 and 4 of type 2 from two trips leave a total of 7.
    				catchMap.put(catchRecord.typeId, catchRecap);
				
    				// A separate copy goes into the trip's list, so scaling that list later does
    				// not change the totals in catchMap.
    				CatchCount catchT = new CatchCount();
    				catchT.label = catchRecord.label;
    				catchT.count = catchRecord.count;
    				catchT.typeId = catchRecord.typeId;

    				catchList.add(catchT);
        		}
    		}

    	
    		for (GridCell p : reportEntry.grids) 
    		{
    			// Any exception inside one cell, such as a cell with fewer than three grid points,
    			// is printed and only that cell is skipped.
    			try
    			{
    				// Cells of two hours or less count nowhere: not in hours, zones or locations.
    				if( p.getHours() <= 2) continue;
					GeoPoint g1 = p.gridPoints.get(0);
					GeoPoint g2 = p.gridPoints.get(2);
	        	
					Point2 point_start = Point2.of(g1.getLongitude(), g1.getLatitude());
					Point2 point_end = Point2.of(g2.getLongitude(), g2.getLatitude());
	        	
					// A cell's location is the midpoint between its first and third grid points,
					// held as x = longitude and y = latitude.
					tripPoint = DialogHelper.midpoint(point_start, point_end);

					tripHours += p.getHours();
	        	
					Integer count = makeupMap.get(p.gridKey());

					if( count == null )
					{
						count = 0;
					}
					count++;
					makeupMap.put(p.gridKey(), count);
	        	
					String zone = p.gridKey();
					zoneMap.put(zone, tripPoint);

    				ReportActivity.LocationRecord location = activity.new LocationRecord();

    				location.hours = p.getHours() + " hours";
    	
    				String lat = "" + tripPoint.getY();
    				String lon = "" + tripPoint.getX();
    				// Latitude keeps its first four characters and longitude its first five, e.g.
    				// 13.0827 becomes "13.0 N" and 80.2707 becomes "80.27 E"; shorter strings are
    				// kept whole.
    				if( lat.length() > 4 ) lat = lat.substring(0, 4) + " N"; else lat += " N";
    				if( lon.length() > 5 ) lon = lon.substring(0, 5) + " E"; else lon += " E";

    				location.location = lat + "," + lon;
    			
    				locationList.add(location);
    			
    			}
    			catch(Exception e){
    				  e.printStackTrace();
    			}
    		}    

		
	    	/*
	    	 * building the report row for each Trip
	    	 */
    		ReportActivity.Trip trip = activity.new Trip();
    		
			cal.setTimeInMillis(DateUtils2.parseIsoMillis(reportEntry.startDate));
    		cal.get(Calendar.HOUR_OF_DAY);
    		
    		trip.departureTime = UiUtils.concatStrings3(DateUtils2.formatIsoWith(reportEntry.startDate, ReportActivity.dateFormat), " ", DateUtils2.formatIsoWith(reportEntry.startDate, ReportActivity.timeFormat));
    		
    		// tripDuration stays 0 when the end date is blank, so an open trip shows "0 hours".
    		if( reportEntry.endDate.trim().length() > 0)
    			tripDuration = DateUtils2.hoursBetweenIso(reportEntry.startDate, reportEntry.endDate);
    		
    		trip.boatId = reportEntry.owner.boatId;
    		trip.boatName = reportEntry.owner.boatName;
    		trip.boatOwner = reportEntry.owner.displayName;
    		trip.captainName = reportEntry.owner.captainName;
    	
    		trip.arrivalTime = UiUtils.concatStrings3(reportEntry.endDate.trim().length() > 0 ? DateUtils2.formatIsoWith(reportEntry.endDate, ReportActivity.dateFormat) : "", " ", reportEntry.endDate.trim().length() > 0 ? DateUtils2.formatIsoWith(reportEntry.endDate, ReportActivity.timeFormat) : "");
    		
    		trip.doorNo = reportEntry.owner.doorNo;
        	
    		trip.noOfPersons = reportEntry.noOfPersons;
    		trip.ownerPhone = reportEntry.owner.phone;
    		trip.phone = reportEntry.owner.userLogin;
    		trip.village = reportEntry.owner.village;
    		trip.street = reportEntry.owner.street;
    		
    		trip.tripId = UiUtils.newStringBuilder("").append(reportEntry.id).toString();
			
    		String strTripNumber = "";
    		
    		// Uses the typed trip count, padded like the token number, so every row gets the same
    		// tripNo; e.g. 5 gives "005".
    		strTripNumber = ( noOfTrips <= 9 ? UiUtils.concatInt("00", noOfTrips) : (noOfTrips <= 99 ? UiUtils.concatInt("0", noOfTrips) : UiUtils.concatInt("", noOfTrips)));
    		
    		trip.tripNo = strTripNumber;
    		trip.tokenNumber = strTokenNumber;

    		trip.totalCatch = reportEntry.totalCatch;
    		// totalHours sums the qualifying grid cell hours, while tripHours is the start-to-end
    		// duration.
    		trip.totalHours = tripHours + " hours";
    		trip.tripHours = tripDuration + " hours";
    		
            // Each trip's catch counts are multiplied by 20 for the row, e.g. a count of 3 becomes
            // 60.
            for (CatchCount catchRecord : catchList) 
    		{
    			catchRecord.count *= 20;
    		}	
            
            trip.catches = catchList; 

    		trip.locations = locationList;
    		
    		// A screenshot address is set only when a livestream path is present; it is built from
    		// the entry id, not from that path.
    		if(reportEntry.livestreamPath.trim().length() > 0)
    			trip.screenShot = UiUtils.appendIntAndString(UiUtils.newStringBuilder("http://app-server.example:3001/api/Containers/hardware/download/"), reportEntry.id, ".jpg");
    		trip.sign = (UiUtils.newStringBuilder("http://app-server.example:3001/api/Containers/profiles/download/").append(reportEntry.owner.userUrl)).toString();
    		trip.profilePic = UiUtils.newStringBuilder("http://app-server.example:3001/api/Containers/profiles/download/").append(reportEntry.owner.profilePic).toString();

    		trip.remarks = trip_status;
        	
			// A failure formatting the selected date is printed and leaves the row's date unset.
			try {
				trip.date = (ReportActivity.dateFormat.format(activity.selectedDate));
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		activity.trips.add(trip);

    	}
    		
    	// Totals are scaled by 20 like the per-trip counts and labelled by type id. noTrips ends
    	// as the sum of the scaled totals, e.g. totals 7 and 5 give 240.
    	for( Integer catchType : catchMap.keySet() )
    	{
    		CatchCount catchRecap = catchMap.get(catchType);
    		catchRecap.count *= 20;
    		catchRecap.label = WayTrack.getTrackTypeName(catchRecap.typeId);
    		noTrips += catchRecap.count;
    		activity.catches.add(catchRecap);
    	}
    	
    	for (String zone : makeupMap.keySet()) 
    	{
    		Point2 point = zoneMap.get(zone);
			ReportActivity.LocationRecord location = activity.new LocationRecord();
			// noOfBoats is the number of qualifying cells with this grid key across all trips, so
			// one trip can be counted more than once.
			location.noOfBoats = makeupMap.get(zone);
			
			String lat = UiUtils.newStringBuilder("").append(point.getY()).toString();
			String lon = UiUtils.newStringBuilder("").append(point.getX()).toString();
			if( lat.length() > 4 ) lat = lat.substring(0, 4) + " N"; else lat += " N";
			// Here longitude keeps only four characters, so 80.2707 becomes "80.2 E".
			if( lon.length() > 4 ) lon = lon.substring(0, 4) + " E"; else lon += " E";

			location.location = UiUtils.concatStrings3(lat, ",", lon);

			activity.locations.add(location);
    	}	
    	
    	// The task receives, in this order: kept trips, closed, opened, scaled catch total, typed
    	// trip count and persons.
    	activity.showProgress();
    	(activity.new SendFishingReportTask()).execute(new Integer[] {size, closed, opened, noTrips, noOfTrips, noPeople });
    	
    }	
}
