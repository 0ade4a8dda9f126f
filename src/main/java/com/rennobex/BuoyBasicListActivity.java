/*
 * Shows the buoy track points stored in the app database as a list, and lets the user narrow it,
 * re-sort it and act on single points. LoadPointsTask reads the points off the main thread and
 * keeps a subset chosen by the "extra" intent value. It also flags points near recent spots, and
 * its onPostExecute replaces trackPoints with the result. trackPoints is the shared base list: the
 * sequence box, type spinner, proximity checkbox, sort button and bearing/distance spinners each
 * build a view of it and pass that to TrackPointAdapter.setPoints, which also refreshes the total
 * label. Row buttons open editing, planning, navigation, deletion or a nearby-points dialog, and
 * refreshOnResume decides whether coming back to this screen reloads the list.
 */
package com.rennobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.osmdroid.util.GeoPoint;

import unnamed.PfzPoint;
import unnamed.DistanceComparator;
import unnamed.DateUtils2;
import unnamed.BuoyListSelectionListener;
import unnamed.PositionRecord;
import unnamed.DismissDialogClickListener;
import unnamed.DialogOwner;
import unnamed.PfzSubmitClickListener;
import unnamed.ListItemClickListener;
import unnamed.FilterTrackPointListener;
import unnamed.UserDistanceComparator;
import unnamed.DeleteConfirmListener;
import unnamed.UiUtils;
import unnamed.NoOpClickListener;
import unnamed.GeoFormat;
import unnamed.Translations;

/**
 * The activity is its own OnClickListener for the sort and add buttons and its own TextWatcher for
 * the sequence-number box; of the watcher methods only afterTextChanged does any work.
 */
public class BuoyBasicListActivity extends Activity implements 
		OnClickListener, TextWatcher, DialogOwner {
	


	/**
	 * The most recently loaded points, which every filter starts from. The sort button and the
	 * proximity checkbox sort this list in place. LoadPointsTask.onPostExecute replaces it with a
	 * new list rather than clearing it.
	 */
	public ArrayList<BuoyTrackPoint> trackPoints = new ArrayList<BuoyTrackPoint>();
	public TrackPointAdapter pointAdapter;
	public TextView sortButton;
	public TextView addButton;
	/**
	 * User position, read once in onCreate from float preferences. Every distance and bearing on
	 * the main list is measured from it, and TrackPointAdapter hides the bearing/distance line
	 * while either coordinate is exactly 0.0.
	 */
	public double userLat;
	public double userLng;
	public ProgressDialog progressDialog;
	public ListView listView;
	/**
	 * Flipped by each tap on the sort button; true means the list is currently ordered nearest to
	 * the user first.
	 */
	public boolean sortReversed;
	/**
	 * The "extra" intent int, defaulting to 0. LoadPointsTask compares it with typeFilter and
	 * defaultTypeFilter to choose which points to keep.
	 */
	public int extraType;
	
	public TextView totalView;

	public EditText numberEdit;
	public Spinner stoneTypeSpinner;
	public BuoyTrackPoint selectedPoint;
	/**
	 * Made visible only when the last load flagged at least one point; ticking it narrows the list
	 * to the flagged points.
	 */
	public CheckBox pfzCheckBox;
	/**
	 * One-decimal pattern handed to UiUtils.appendFormatted for row distances of 1 unit or more.
	 */
	public DecimalFormat df = new DecimalFormat("0.0");
	/**
	 * Positions of the spots collected in onCreate. LoadPointsTask marks a point selected when it
	 * lies within 3 of any of them, so this list must be filled before the first load; that holds
	 * because onResume follows onCreate.
	 */
	public ArrayList<GeoPoint> activeGeoPoints = new ArrayList<GeoPoint>();
	/**
	 * With extraType equal to typeFilter, every loaded point is kept. With extraType equal to
	 * defaultTypeFilter, only the owner's points of types 4 and 31 to 36 are kept, and any other
	 * value keeps the owner's remaining types. Both fields are static and writable, so changing
	 * them changes this rule for every instance.
	 */
	public static int typeFilter =0;
	public static int defaultTypeFilter = 2;
	/**
	 * When true, onResume shows the progress dialog and reloads. Add and edit set it, while the
	 * calendar and planner launches clear it; it then stays false until the next add or edit.
	 */
	public boolean refreshOnResume = true;
	
	// contruct to hold point or stone
	public class ListEntry {
		/**
		 * item is either a StonePoint or a BuoyTrackPoint. lat and lng are copied out so both
		 * kinds can be compared and measured the same way despite their different field names.
		 */
		public Object item;
		public double lat,lng;
		public ListEntry(Object o, double x, double y){
			item = o;
			this.lat = x;
			this.lng = y;
		}
	}
	
	
	/**
	 * Spinner adapter for track types in the nearby dialog. Each row is labelled with its 1-based
	 * position and filled with WayTrack.getTrackColor for that position; for example, position 0
	 * shows "1" with the colour for 0.
	 */
	public class TrackTypeAdapter extends ArrayAdapter<String> {

		public TrackTypeAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return createTrackRow(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createTrackRow(position, parent);
		}

		/**
		 * Inflates a fresh row on every call, ignoring convertView, and hides the stone image
		 * because track rows carry only a number and a colour.
		 */
		public View createTrackRow(int position, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row =inflater.inflate(R.layout.track_type_row, parent, false);
			ImageView imgView = (ImageView) row.findViewById(R.id.imageViewStone);
			imgView.setVisibility(View.INVISIBLE);
			TextView textView = (TextView) row.findViewById(R.id.textView);
			textView.setText(UiUtils.newStringBuilder("").append(position+1).toString());
			View colorView = row.findViewById(R.id.colorView);
			int color = WayTrack.getTrackColor(position);
			colorView.setBackgroundColor(color);	
			return row;
		}

	}


	
	
	
	/**
	 * Marker-type spinner adapter over the list built in onCreate: a leading 0 followed by
	 * BuoyTrackPoint.allTypes, so any position k above 0 maps to allTypes[k-1].
	 */
	public class StoneTypeAdapter extends ArrayAdapter<Integer> {
		
		public StoneTypeAdapter(Context context, int textViewResourceId,
				Integer[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
        public View getDropDownView(int position, View convertView,
                        ViewGroup parent) { 
                return createStoneRow(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) { 
                return createStoneRow(position, parent);
        }

        public View createStoneRow(int position, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) BuoyBasicListActivity.this
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = inflater.inflate(R.layout.marker_type_row, parent,
                                false);
                ImageView imgView = (ImageView) row.findViewById(R.id.imageViewStone);
                RadioButton radioButton = (RadioButton)row.findViewById(R.id.radiobutton);
                TextView textView = (TextView)row.findViewById(R.id.textView);
                // first entry stands for "all types"
                if(0 ==  position) {
                	imgView.setImageBitmap(null);
                	textView.setText("");
                } else {
                	// For example, position 1 shows the icon and translated label of allTypes[0],
                	// the same type the spinner's onItemSelected filters for at that position.
                	imgView.setImageResource(BuoyTrackPoint.iconForType(BuoyTrackPoint.allTypes[position-1]));
                	Translations l = Translations.getInstance();
                	textView.setText(l.translateToCurrentLanguage(BuoyTrackPoint.labelForType(BuoyTrackPoint.allTypes[position-1])));
                }
                
                return row;
        }

}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	/**
	 * Filters the list by the typed sequence number. An empty box restores the full list. Text
	 * that Integer.parseInt rejects, such as "-" or "12a", throws; the exception is caught and
	 * printed and the list stays as it was. A number that no point has gives an empty list and a
	 * total of 0.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(0 == s.toString().length()) {
			pointAdapter.setPoints(trackPoints);
			pointAdapter.notifyDataSetChanged();
		} else if(s.toString().length() > 0) {
			try {
				int number = Integer.parseInt(s.toString());
				ArrayList<BuoyTrackPoint> filteredPoints = new ArrayList<BuoyTrackPoint>();

				for (BuoyTrackPoint p : trackPoints) {
					// Exact match only: typing 1 shows seq 1, not 10 or 12.
					if(p.seq == number) {
						filteredPoints.add(p);
					}
				}
				pointAdapter.setPoints(filteredPoints);
				pointAdapter.notifyDataSetChanged();	
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Shows the shared progress dialog unless it is already up or the activity is finishing;
	 * onPostExecute is what dismisses it.
	 */
	public void showProgress() {
		if (progressDialog.isShowing()) {
			return;
		}
		// set the messasge
		progressDialog.setMessage(getString(R.string.please_wait));	
	    // show dialog
	    if (!this.isFinishing()) {
	        progressDialog.show();
	    }	
	}

	/**
	 * Loads points in doInBackground off the main thread and applies them on the main thread in
	 * onPostExecute. Each reload, from onResume or onActivityResult, creates a new instance
	 * because an AsyncTask can execute only once.
	 */
	public class LoadPointsTask extends AsyncTask<Void, Void, ArrayList<BuoyTrackPoint>> {
		@Override
		public ArrayList<BuoyTrackPoint> doInBackground(Void... arg0) {
			ArrayList<BuoyTrackPoint> allPoints = new ArrayList<BuoyTrackPoint>();
			ArrayList<BuoyTrackPoint> points = FishTrackerApplication.database.getBuoyPointsSorted("createdAt", "DESC");

			// Equal to typeFilter (0 unless changed) keeps everything, including other owners'
			// points. Otherwise only points whose owner equals
			// FishTrackerApplication.getConsumerId() are considered further.
			if(extraType == typeFilter) {
				allPoints.addAll(points);
			} else {
			for (BuoyTrackPoint p : points) {
				if(p.owner == FishTrackerApplication.getConsumerId()) {
					// Equal to defaultTypeFilter keeps just types 4 and 31 to 36. Any other value
					// keeps the owner's points of every other type, which is the job of the empty
					// if-branch and its else below.
					if(extraType == defaultTypeFilter) {
						if(p.type == 4 ||
								p.type == 31 ||
								p.type == 32 ||
								p.type == 33 ||
								p.type == 34 ||
								p.type == 35 ||
								p.type == 36) {
							allPoints.add(p);
						} 
					} else {
						if(p.type == 4 ||
								p.type == 31 ||
								p.type == 32 ||
								p.type == 33 ||
								p.type == 34 ||
								p.type == 35 ||
								p.type == 36) {
						} else {
							allPoints.add(p);
						}
					}
				}
			}
			}
			
			
			// mark points lying within 3 nm of a recent spot
			for (BuoyTrackPoint bTrackPoint : allPoints) {
				// The haversine result is multiplied by 0.00053996 before the test against 3. A
				// point stops checking at its first nearby spot, and a point outside every spot
				// keeps whatever selected value it was loaded with.
				for (GeoPoint geoPoint : activeGeoPoints) {
					double nm = GeoFormat.haversineDistance(geoPoint.getLatitude(), geoPoint.getLongitude(), bTrackPoint.lat, bTrackPoint.lng) * 0.00053996;
					if(nm <= 3) {
						bTrackPoint.selected = true;
						break;
					}
				}
			}
			
			
			
			
			return allPoints;
		}

		@Override
		public void onPostExecute(
				ArrayList<BuoyTrackPoint> returnPoints) {
			// Dismisses the dialog opened by showProgress if it is still up. The list is refreshed
			// either way, since the user may already have cancelled the dialog.
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			boolean showCheckbox = false;
			
			// The proximity checkbox is offered only when at least one point was flagged in
			// doInBackground. Otherwise it is made invisible, though it still takes up its space.
			for (BuoyTrackPoint buoyTrackPoint : returnPoints) {
				if(buoyTrackPoint.selected) {
					showCheckbox = true;
					break;
				}
			}
			
			// Replacing trackPoints drops any active sequence, type, bearing or proximity filter:
			// the adapter goes back to the full new list while those controls keep their current
			// state.
			trackPoints = returnPoints;
			pointAdapter.setPoints(trackPoints);
			pointAdapter.notifyDataSetChanged();
			if(showCheckbox) {
				pfzCheckBox.setVisibility(View.VISIBLE);		
			} else {
				pfzCheckBox.setVisibility(View.INVISIBLE);
			}
		}
	}


	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used for PfzActivity in TrackPointAdapter.onClick. That launch
        // clears refreshOnResume, so after the planner the list reloads here, and only on
        // RESULT_OK.
        if((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
        	showProgress();
        	LoadPointsTask loaderTask = new LoadPointsTask();
        	loaderTask.execute();	
            
        }
    }
	
	/**
	 * Adapter for the nearby dialog's list, whose entries mix stones and markers. Distance and
	 * bearing in each row are measured from refLat/refLng, the marker the dialog was opened for.
	 */
	public class PointListAdapter extends ArrayAdapter<ListEntry> implements OnClickListener { 
		
		public double refLat,refLng;
		
		
		public PointListAdapter(Context context, int textViewResourceId,
				ArrayList<ListEntry> objects, double refLat, double refLng) {
			super(context, textViewResourceId, objects);
			FishTrackerApplication.getSpeedUnitLabel();
			this.refLat = refLat;
			this.refLng = refLng;
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(R.id.navigate == id ) {
				ListEntry tag = (ListEntry) v.getTag();
			} 
		}
		
		/**
		 * Reuses convertView when one is given, then fills the row according to the kind of item
		 * the entry wraps. A null entry or any other item type leaves a recycled row's old text in
		 * place.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.basic_view_row, null);
            }
            
            ListEntry entry = getItem(position);
            TextView point = (TextView)v.findViewById(R.id.point);
            TextView distance = (TextView)v.findViewById(R.id.distance);
            TextView notes = (TextView)v.findViewById(R.id.notes);
            ImageView stone = (ImageView)v.findViewById(R.id.stone);
            ImageView navigate = (ImageView)v.findViewById(R.id.navigate);
            navigate.setVisibility(View.INVISIBLE);
            

            if(null != entry && entry.item instanceof StonePoint) {
            	StonePoint s = (StonePoint)entry.item;
            	final String latStr = GeoFormat.formatDegreesMinutes(s.latitude, true);
            	final String lngStr = GeoFormat.formatDegreesMinutes(s.longitude, false);
            	point.setText(latStr + ", " + lngStr);

            	
            	// Distance from the reference point, then the bearing from the reference to the
            	// stone, rounded to whole degrees (7.4 becomes 7) and passed through
            	// padDegreesToThree.
            	double mDistance = GeoFormat.haversineDistance(s.latitude, s.longitude, refLat, refLng);
				StringBuffer buff = new StringBuffer();
				buff. append(GeoFormat.formatDistance(mDistance)).append(", ");
			
				
				float head = GeoFormat.bearing(refLat, refLng, s.latitude, s.longitude);
				buff.append(UiUtils.newStringBuilder("Brg:").append(GeoFormat.padDegreesToThree(Math.round(head))).toString());
				
				distance.setText(buff);
            	
            	
            	
            	
            	// Null or empty notes collapse the notes view with GONE, so the row shrinks
            	// instead of keeping a blank line.
            	if(null != s.notes && s.notes.length() > 0) {
            		notes.setText(s.notes);
            		notes.setVisibility(View.VISIBLE);
            	} else {
            		notes.setText("");
            		notes.setVisibility(View.GONE);
            	}
            	stone.setImageResource(StonePoint.getTypeIcon(s.stoneType));
            	navigate.setTag(entry);
            	v.setBackgroundColor(Color.TRANSPARENT);
            	v.setTag(entry);
            	
            } else if(null != entry && entry.item instanceof BuoyTrackPoint) {
            	BuoyTrackPoint s = (BuoyTrackPoint)entry.item;
            	final String latStr = GeoFormat.formatDegreesMinutes(s.lat, true);
            	final String lngStr = GeoFormat.formatDegreesMinutes(s.lng, false);
            	point.setText(latStr + ", " + lngStr);

            	
            	double mDistance = GeoFormat.haversineDistance(s.lat, s.lng, refLat, refLng);
				StringBuffer buff = new StringBuffer();
				buff.append(GeoFormat.formatDistance(mDistance)).append(", ");
			
				
				float head = GeoFormat.bearing(refLat, refLng, s.lat, s.lng);
				buff.append(UiUtils.newStringBuilder("Brg:").append(GeoFormat.padDegreesToThree(Math.round(head))).toString());
				
				distance.setText(buff);
            	
            	
            	
            	
            	if(null != s.notes && s.notes.length() > 0) {
            		notes.setText(s.notes );
            		notes.setVisibility(View.VISIBLE);
            	} else {
            		notes.setText("");
            		notes.setVisibility(View.GONE);
            	}
            	stone.setImageResource(BuoyTrackPoint.iconForType(s.type));
            	v.setTag(entry);
            	long diff = DateUtils2.hoursBetween(s.createdAt, System.currentTimeMillis());
            	// Rows whose creation time is 0 to 9 units (as DateUtils2.hoursBetween measures
            	// them) before now are coloured amber.
            	if( diff >= 0 && diff < 10){ 
            		v.setBackgroundColor(getResources().getColor(R.color.amber));
            	} else {
            		v.setBackgroundColor(Color.TRANSPARENT);
            	}
            }
            
            
            // The background is set again here for every row: position 0 gets color_de and every
            // other position transparent, whatever the branches above chose.
            if ( position == 0 ) {
            	v.setBackgroundColor(getResources().getColor(R.color.color_de) );
            } else {
            	v.setBackgroundColor(Color.TRANSPARENT);
            }

            return v;
		}
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView or the framework throws; together
		// with the fullscreen flags it gives a screen with no title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
		                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.marker_basic_list);
		Intent intent = getIntent();
		// A missing extra gives 0, which equals the default typeFilter, so the list then shows
		// every stored point.
		extraType = intent.getIntExtra("extra", 0);
		
		pfzCheckBox = (CheckBox)findViewById(R.id.pfz);
		pfzCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Checking shows only flagged points, nearest to the user first, and unchecking
				// shows all points again. Both paths sort trackPoints itself, so whatever order
				// the sort button last set is lost.
				if(pfzCheckBox.isChecked()) {
					ArrayList<BuoyTrackPoint>filtered = new ArrayList<BuoyTrackPoint>();
					// Sorts trackPoints in place by distance from the user, so unticking later
					// reorders by sequence number rather than restoring load order.
					Collections.sort(trackPoints, new Comparator() {

						@Override
						public int compare(Object o1, Object o2) {
							BuoyTrackPoint p1 = (BuoyTrackPoint)o1;
							BuoyTrackPoint p2 = (BuoyTrackPoint)o2;
							double d1 = GeoFormat.haversineDistance(p1.lat, p1.lng, userLat, userLng);
							double d2 = GeoFormat.haversineDistance(p2.lat, p2.lng, userLat, userLng);
							return Double.compare(d1, d2);	
						}
					});
					
					for (BuoyTrackPoint buoyTrackPoint : trackPoints) {
						if(buoyTrackPoint.selected) {
							filtered.add(buoyTrackPoint);
						}
					}
					pointAdapter.setPoints(filtered);
					pointAdapter.notifyDataSetChanged();
					if(filtered.size() > 0) {
						// Scrolls back to the top so the nearest flagged point is in view after
						// the list shrinks.
						listView.setSelection(0);
					}
				} else {
					// Descending by sequence number: object2 is compared against object1.
					Collections.sort(trackPoints, new Comparator() {
						@Override
						public int compare(Object object1, Object object2) {
							return Double.compare(((BuoyTrackPoint)object2).seq, ((BuoyTrackPoint)object1).seq);	
						}
					});
					pointAdapter.setPoints(trackPoints);
					pointAdapter.notifyDataSetChanged();
					if(trackPoints.size() > 0) {
						listView.setSelection(0);
					}
				}
			}
			
		});
		
		// Read only here, so a position change while this screen is open is not reflected until
		// the activity is created again.
		userLat = FishTrackerApplication.getFloatPref("user_lat");
		userLng = FishTrackerApplication.getFloatPref("user_lng");
		
		totalView = (TextView)findViewById(R.id.total);
		
		listView = (ListView)findViewById(R.id.list);
		
		// totalView is found before this point because every setPoints call writes the record
		// count into it.
		pointAdapter = new TrackPointAdapter(this);
		listView.setAdapter(pointAdapter);
		sortButton = (TextView)findViewById(R.id.sort);
		sortButton.setOnClickListener(this);
		
		sortButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_sort));
		addButton = (TextView)findViewById(R.id.add);
		addButton.setOnClickListener(this);
		addButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));
		numberEdit = (EditText)findViewById(R.id.number);
		numberEdit.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_seq));
		numberEdit.addTextChangedListener(this);
		
		listView.setScrollingCacheEnabled(false);
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		// Position 0 is the "all types" entry: StoneTypeAdapter renders it blank, and picking it
		// restores the full list.
		list.add(0);
		
		for (int x:BuoyTrackPoint.allTypes) {
			list.add(x);
		}
		
		
		Integer[] types = new Integer[list.size()];
		list.toArray(types);
		
        StoneTypeAdapter mStoneTypeAdapater = new StoneTypeAdapter(this, R.layout.stone_type_row, types );
        stoneTypeSpinner = (Spinner) findViewById(R.id.stonetype);
        stoneTypeSpinner.setAdapter(mStoneTypeAdapater);
        
        
        stoneTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner reports its initial selection when it is laid out, which can happen
				// before any points have loaded; with an empty list there is nothing to filter, so
				// it returns.
				if(trackPoints.size() == 0) return;
				if(position == 0) {
					pointAdapter.setPoints(trackPoints);
					pointAdapter.notifyDataSetChanged();
				} else {
				try {
					// For example, position 3 filters for allTypes[2]. The matches go into a new
					// list sorted nearest to the user first, which leaves trackPoints unsorted.
					int type = BuoyTrackPoint.allTypes[position-1];

					ArrayList<BuoyTrackPoint> filteredPoints = new ArrayList<BuoyTrackPoint>();

					for (BuoyTrackPoint p : trackPoints) {
						if(p.type == type) {
							filteredPoints.add(p);
						}
					}
					Collections.sort(filteredPoints, new Comparator() {

						@Override
						public int compare(Object object1, Object object2) {
							BuoyTrackPoint s1 = (BuoyTrackPoint) object1;
							BuoyTrackPoint s2 = (BuoyTrackPoint) object2;
							double d1 = GeoFormat.haversineDistance(s1.lat, s1.lng, userLat, userLng);
							double d2 = GeoFormat.haversineDistance(s2.lat, s2.lng, userLat, userLng);
							return Double.compare(d1, d2);	
						}
					});
					pointAdapter.setPoints(filteredPoints);
					pointAdapter.notifyDataSetChanged();
					if(filteredPoints.size() > 0) {
						listView.setSelection(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}	
				
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        
        
		// Cancelable, so the user can close it while loading continues; this is why onPostExecute
		// checks isShowing before dismissing.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		
		// spots within 60 nm reported in the last 36 hours
		for (PfzPoint spot : FishTrackerApplication.database.getPfzPoints()) {
			double nm = GeoFormat.haversineDistance(spot.latitude, spot.longitude, userLat, userLng) * 0.00053996;
			if(nm <= 60) {
				long t2 = Math.abs(System.currentTimeMillis() -spot.time);
				long hours = TimeUnit.MILLISECONDS.toHours(t2);
				if(hours <=36)
				activeGeoPoints.add(new GeoPoint(spot.latitude, spot.longitude));
			}
		}
		
		// These two spinners work together. Bearing option p above 0 means (p-1)*5 degrees, so p 1
		// is 0 and p 19 is 90. Distance option q means q*5 units; q 0 is the header, which gives 0
		// and means no distance limit.
		final Spinner bearingList = (Spinner)findViewById(R.id.bearingList);
		final Spinner distanceList = (Spinner)findViewById(R.id.distanceList);
        
		ArrayAdapter<String> sp1Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		sp1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1Adapter.add("---BEARING---");
		
		// 73 options from 0 to 360 in steps of 5, following the header at position 0.
		for(int i= 0; i <= 360; i+=5) {
			String value = ""+ GeoFormat.padDegreesToThree(i);
			sp1Adapter.add(""+value);
		}
		bearingList.setAdapter(sp1Adapter);
		
		
		ArrayAdapter<String> sp2Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		sp2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp2Adapter.add("---"+ getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_distance)) + "---" );
		
	    
		// 30 options from 5 to 150, labelled with FishTrackerApplication.getSpeedUnitLabel, so
		// option q stands for q*5 in that unit.
		for(int i= 5; i <= 150; i+=5) {
			String v = i  + " " + FishTrackerApplication.getSpeedUnitLabel();
			sp2Adapter.add(v);
		}
		distanceList.setAdapter(sp2Adapter);
		
		
		
		bearingList.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking the bearing header resets to the full list even while a distance is
				// still selected. Otherwise the current distance choice is combined with the new
				// bearing.
				if(position == 0) {
					pointAdapter.setPoints(trackPoints);
					pointAdapter.notifyDataSetChanged();
				} else {
					int i1 = (bearingList.getSelectedItemPosition()-1) * 5;
					int i2 = (distanceList.getSelectedItemPosition()) * 5;
					
					filterByBearingDistance(BuoyBasicListActivity.this, i1, i2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
			}
		});
		
		distanceList.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking the distance header resets to the full list. Otherwise an unset bearing
				// gives (0-1)*5 = -5, which filterByBearingDistance reads as no bearing limit.
				if(position == 0) {
					pointAdapter.setPoints(trackPoints);
					pointAdapter.notifyDataSetChanged();
				} else {
					int i1 = (bearingList.getSelectedItemPosition()-1) * 5;
					int i2 = (distanceList.getSelectedItemPosition()) * 5;
					
					filterByBearingDistance(BuoyBasicListActivity.this, i1, i2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});
	}

	/**
	 * Builds a filtered copy without touching trackPoints. It keeps points whose bearing from the
	 * user is within 10 of BearingFrom by GeoFormat.angularDifference, skipping that test when
	 * BearingFrom is negative. If DistanceTo is positive, it then keeps points whose distance in
	 * display units lies within 5 of it, so DistanceTo 20 keeps 15 to 25. The survivors are sorted
	 * with UserDistanceComparator and shown.
	 */
	public static void filterByBearingDistance(BuoyBasicListActivity activity, int BearingFrom, int DistanceTo) {
		ArrayList<BuoyTrackPoint> filteredByBearing = new ArrayList<BuoyTrackPoint>();	
		for (BuoyTrackPoint p : activity.trackPoints) {
			float head = GeoFormat.bearing(activity.userLat, activity.userLng, p.lat, p.lng);
				// head is truncated to an int before the comparison, so a bearing of 89.9 counts
				// as 89.
				if(BearingFrom < 0 || GeoFormat.angularDifference(BearingFrom, (int) head) <= 10) {
					filteredByBearing.add(p);
				}
		}
		
		ArrayList<BuoyTrackPoint> filteredByDistance = new ArrayList<BuoyTrackPoint>();	
		if(DistanceTo > 0) {
			for (BuoyTrackPoint p : filteredByBearing) {
				double d = GeoFormat.haversineDistance(activity.userLat, activity.userLng, p.lat, p.lng);
				// Converted with convertSpeedToUnits so the distance is in the same unit as the
				// distance spinner's labels.
				d = FishTrackerApplication.convertSpeedToUnits(d);
				if(Math.abs(DistanceTo - d) <= 5) {
					filteredByDistance.add(p);
				}
			}
		} else {
			filteredByDistance.addAll(filteredByBearing);
		}
			
		
		
		Collections.sort(filteredByDistance,
				new UserDistanceComparator(activity));
		activity.pointAdapter.setPoints(filteredByDistance);
		activity.pointAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View view) {
		
		// Each tap toggles between nearest-first by distance from the user and descending
		// sequence number; the first tap gives nearest-first.
		if(sortButton == view) {
			sortReversed = !sortReversed;
			if(sortReversed) {
				Collections.sort(trackPoints, new Comparator() {
					@Override
					public int compare(Object object1, Object object2) {
						BuoyTrackPoint s1 = (BuoyTrackPoint) object1;
						BuoyTrackPoint s2 = (BuoyTrackPoint) object2;
						double d1 = GeoFormat.haversineDistance(s1.lat, s1.lng, userLat, userLng);
						double d2 = GeoFormat.haversineDistance(s2.lat, s2.lng, userLat, userLng);
						return Double.compare(d1, d2);
					}
				});
				pointAdapter.setPoints(trackPoints);
				pointAdapter.notifyDataSetChanged();
				if(trackPoints.size() > 0) {
					listView.setSelection(0);
				}
				
			} else {
				Collections.sort(trackPoints, new Comparator() {
					@Override
					public int compare(Object object1, Object object2) {
						return Double.compare(((BuoyTrackPoint)object2).seq, ((BuoyTrackPoint)object1).seq);
					}
				});
				pointAdapter.setPoints(trackPoints);
				pointAdapter.notifyDataSetChanged();
				if(trackPoints.size() > 0) {
					listView.setSelection(0);
				}
				
			}
			
		} else if(addButton == view) {
			// Set so that coming back from the add screen reloads the list and shows the new
			// marker.
			refreshOnResume = true;
			Intent intent = new Intent(this, AddMarkerActivity.class);
		    startActivity(intent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume after onCreate always loads, because refreshOnResume starts true.
		if(refreshOnResume ) {
			showProgress();
			LoadPointsTask loaderTask = new LoadPointsTask();
			loaderTask.execute();
		}
		
	}

	
	/**
	 * Main-list adapter. points is whichever list setPoints last received, held by reference, so
	 * when that list is trackPoints, later in-place sorts show up after the next
	 * notifyDataSetChanged.
	 */
	public class TrackPointAdapter extends BaseAdapter implements OnClickListener  {
		public ArrayList<BuoyTrackPoint> points = new ArrayList<BuoyTrackPoint>();
		public LayoutInflater inflater;
		/**
		 * Labels are translated once, when the adapter is built in onCreate; a language change
		 * needs a new adapter to take effect.
		 */
		public String deleteLabel =  getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
		public String continueLabel =  getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));
		public String nearLabel =  getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_near));
		
		public class ViewHolder {
			ImageView editButton;
			TextView notesView;
			TextView latLngView;
			TextView deleteButton;
			TextView navigationButton;
			ImageView stoneImage;
			TextView createdAtView;
			TextView compassView;
			TextView checkboxView;
			TextView plannerButton;
			TextView nearbyButton;
		}
		
		@Override
		public void onClick(View v) {
			// Button taps arrive with the row's BuoyTrackPoint as the view tag. getView re-tags
			// each button on every bind, so a recycled row acts on the point it currently shows.
			if(R.id.deleteBuoy == v.getId()) {
				// Stored before the dialog opens because DeleteConfirmListener receives only the
				// activity, and this field names the point being confirmed.
				selectedPoint = (BuoyTrackPoint)v.getTag();
				AlertDialog alertDialog = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(BuoyBasicListActivity.this);
				builder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, builder, true, R.string.label_yes),
						new DeleteConfirmListener(BuoyBasicListActivity.this));
				builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no),
						new NoOpClickListener(BuoyBasicListActivity.this));
			     
				alertDialog = builder.create();
				alertDialog.show();
				
			} else if ( R.id.navigation == v.getId()) {
				BuoyTrackPoint point = (BuoyTrackPoint) v.getTag();
				navigateTo(BuoyBasicListActivity.this, point);
			} else if ( R.id.edit == v.getId()) {
				// Reload on return so changes made in AddMarkerActivity show up; the point travels
				// as the "point" extra.
				refreshOnResume = true;
				BuoyTrackPoint point = (BuoyTrackPoint) v.getTag();
				Intent intent = new Intent(BuoyBasicListActivity.this, AddMarkerActivity.class);
				intent.putExtra("point", point);
			    startActivity(intent);
			} else if ( R.id.fishcalendar == v.getId()) {
				
				
				BuoyTrackPoint point = (BuoyTrackPoint) v.getTag();
				final double lat = point.lat;
				final double lng = point.lng;
				// The calendar and planner launches clear refreshOnResume so coming back does not
				// reload here. The planner reloads through onActivityResult on RESULT_OK instead.
				refreshOnResume = false;
				Intent intent = new Intent(BuoyBasicListActivity.this, FishTrackCalendarActivity.class);
				intent.putExtra("mLong", lng);
				intent.putExtra("mLat", lat);
				startActivity(intent);
			} else if ( R.id.planner == v.getId()) {
				refreshOnResume = false;
				BuoyTrackPoint point = (BuoyTrackPoint) v.getTag();
				Intent intent = new Intent(BuoyBasicListActivity.this, PfzActivity.class);
				intent.putExtra("lat", point.lat);
				intent.putExtra("lng", point.lng);
				// Request code 1 is the value onActivityResult checks.
				startActivityForResult(intent, 1);
			} else if ( R.id.nearby == v.getId()) {
				BuoyTrackPoint point = (BuoyTrackPoint) v.getTag();
				showNearbyDialog(BuoyBasicListActivity.this, point);	
			}
		}
		
		
		public TrackPointAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Stores the list itself, not a copy, and writes its size into totalView; callers still
		 * need notifyDataSetChanged to redraw the rows.
		 */
		public void setPoints(ArrayList<BuoyTrackPoint> points) {
			this.points = points;
			
			UiUtils.setLabeledText("Total Records: ", points.size(), totalView);
		}
		
		@Override
		public int getCount() {
			return points.size();
		}

		/**
		 * Returns null past the end rather than throwing.
		 */
		@Override
		public Object getItem(int position) {
			if(null != points) {
				if(position < points.size()) return points.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row has its views looked up once and kept in a ViewHolder on the row's tag;
			// recycled rows take them from there.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.marker_basic_row, null);
				holder = new ViewHolder();
				holder.notesView = (TextView)convertView.findViewById(R.id.notes);
				holder.createdAtView = (TextView)convertView.findViewById(R.id.createdAt);
				holder.latLngView = (TextView)convertView.findViewById(R.id.latlng);
				holder.compassView = (TextView)convertView.findViewById(R.id.compass);
				holder.stoneImage = (ImageView)convertView.findViewById(R.id.stone);
				ImageView selectIt = (ImageView)convertView.findViewById(R.id.selectIt);
				holder.deleteButton = (TextView)convertView.findViewById(R.id.deleteBuoy);
				holder.navigationButton = (TextView)convertView.findViewById(R.id.navigation);
				holder.plannerButton = (TextView)convertView.findViewById(R.id.planner);
				holder.checkboxView = (TextView)convertView.findViewById(R.id.checkbox);
				View indicator = (View)convertView.findViewById(R.id.indicator);
				holder.editButton = (ImageView)convertView.findViewById(R.id.edit);
				holder.nearbyButton = (TextView)convertView.findViewById(R.id.nearby);
				

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			BuoyTrackPoint point = points.get(position);
			
			// Every view is set on both branches because a recycled row would otherwise still show
			// the previous point's values.
			if(null != point.notes && point.notes.length() > 0) {
				holder.notesView.setVisibility(View.VISIBLE);
				holder.notesView.setText(point.notes);
			} else {
				holder.notesView.setVisibility(View.GONE);	
				holder.notesView.setText("");	
			}

			StringBuffer buff = new StringBuffer();
			UiUtils.appendCoordinate(point.lat, true, buff, " / ");
			buff.append(GeoFormat.formatDegreesMinutes(point.lng, false));
			holder.latLngView.setText(buff.toString());
			
			// A coordinate of exactly 0.0 is read as "no position", so a user exactly on the
			// equator or the prime meridian also loses this line.
			if(userLat != 0.0 && userLng != 0.0) {
				holder.compassView.setVisibility(View.VISIBLE);
				StringBuffer distBuffer = new StringBuffer();
				double head = GeoFormat.bearing(userLat, userLng, point.lat, point.lng);
				distBuffer.append("Brg: ").append(GeoFormat.padDegreesToThree(Math.round(head)));
				distBuffer.append(", ");
				double distance = GeoFormat.haversineDistance(userLat, userLng, point.lat, point.lng);
				double d = FishTrackerApplication.convertSpeedToUnits(distance);
				// Below 1 unit, the value is shown in thousandths without decimals, so 0.456 gives
				// "456". From 1 up, it goes through appendFormatted with df.
				if(d < 1) {
					int m = (int) (d * 1000);
					distBuffer.append("" + m);
				} else {
					StringBuilder builder = new StringBuilder();
					distBuffer.append(UiUtils.appendFormatted(df, d, builder, " "));
				}
				
				
				holder.compassView.setText(distBuffer.toString());
			} else {
				holder.compassView.setVisibility(View.GONE);
			}
			
					
			holder.checkboxView.setText( UiUtils.newStringBuilder("").append(GeoFormat.padLongToThree(point.seq)).toString());

			holder.stoneImage.setVisibility(View.VISIBLE);
			if(point.createdAt > 0) {
				holder.createdAtView.setVisibility(View.VISIBLE);
				holder.createdAtView.setText(GeoFormat.formatTimestamp(point.createdAt, GeoFormat.dateFormatPattern));
				
			} else {
				holder.createdAtView.setText("");
				holder.createdAtView.setVisibility(View.GONE);
			}
			
			
			holder.stoneImage.setImageResource(point.getIconRes());

			// Listener and tag are reset on every bind because the buttons belong to recycled
			// rows.
			holder.deleteButton.setOnClickListener(this);
			holder.deleteButton.setTag(point);
            
			holder.deleteButton.setText(deleteLabel);
			
			holder.nearbyButton.setTag(point);
			holder.nearbyButton.setOnClickListener(this);
			holder.nearbyButton.setText(nearLabel);
			
			holder.navigationButton.setOnClickListener(this);
			holder.navigationButton.setTag(point);
			holder.navigationButton.setText(continueLabel);
			
			holder.editButton.setOnClickListener(this);
			holder.editButton.setTag(point);
			
			holder.plannerButton.setOnClickListener(this);
			holder.plannerButton.setTag(point);
			
			
			// Flagged points get color_de and the rest are reset to transparent, so a recycled row
			// does not keep an old highlight.
			if(point.selected) {
				convertView.setBackgroundColor(getResources().getColor(R.color.color_de));
			} else {	
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			
			return convertView;
		}
	}


	// lists markers and stones within 5 nm of the given point
	public static void showNearbyDialog(BuoyBasicListActivity activity, final BuoyTrackPoint point) {
		double bLat = point.lat;
		double bLng = point.lng;
		
		
		View popupView;
		LayoutInflater inflater = LayoutInflater.from(activity);
		popupView = inflater.inflate(R.layout.trad_nearby_track_popup, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(popupView);
		final ViewFlipper flipper = (ViewFlipper)popupView.findViewById(R.id.viewFlipper);
		ListView listView = (ListView) UiUtils.setTextAndFind(R.string.label_distance, (TextView) popupView.findViewById(R.id.distanceLbl), popupView,
				R.id.pfzList);
		final TextView title = (TextView)popupView.findViewById(R.id.title);
		final Spinner bearing = (Spinner)popupView.findViewById(R.id.bearingList);
		
		// Candidates come from a box 0.1 degrees either side of the marker in latitude and
		// longitude; only those that then pass the distance test below are listed.
		ArrayList<StonePoint> stonePoints = FishTrackerApplication.database.getStonePointsInBounds( bLat - 0.1,bLat + 0.1,bLng -0.1, bLng + 0.1);
		ArrayList<BuoyTrackPoint> pfzPoints = FishTrackerApplication.database.getBuoyPointsInBounds(bLat - 0.1,bLat + 0.1,bLng -0.1, bLng + 0.1);
		
		ArrayList<ListEntry> nearbyPoints  = new ArrayList<ListEntry>();
		
		
		for (BuoyTrackPoint p : pfzPoints) {
			// Markers of type 29 are left out of the nearby list.
			if(p.type == 29) continue;
			// The haversine result is multiplied by 0.00053996 and must be 5 or less, the same
			// scaling used for the other nm thresholds in this class.
			double d = GeoFormat.haversineDistance(bLat, bLng, p.lat,p.lng) * 0.00053996;
			if(d <= 5) {
				nearbyPoints.add(activity.new ListEntry(p,p.lat,p.lng));	
			}
		}
		
		// stones at the same position as a marker are skipped
		proc:
		for (StonePoint p : stonePoints) {
			for (ListEntry e : nearbyPoints) {
				// Exact double equality: a stone that differs from a listed marker in any digit of
				// either coordinate is still listed.
				if( e.lat == p.latitude && e.lng == p.longitude) continue proc;
			}
			double d = GeoFormat.haversineDistance(bLat, bLng, p.latitude,p.longitude) *0.00053996;
			if(d <= 5) {
				nearbyPoints.add(activity.new ListEntry(p,p.latitude,p.longitude));		
			}
		}
		
		// DistanceComparator is given the marker's position and orders the combined list of stones
		// and markers.
		Collections.sort(nearbyPoints, new DistanceComparator(activity, bLat, bLng));
		
		
		ArrayAdapter<String> sp1Adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		sp1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1Adapter.add("---SELECT---");
		// Each option's label counts the nearby entries whose bearing from the marker is within 10
		// of the option by angularDifference; with three such entries, the label ends in "(3 "
		// followed by the translated stones label and ")".
		for(int i= 0; i <= 360; i+=5) {
			int t = 0;
			for (ListEntry entry : nearbyPoints) {
				float x = GeoFormat.bearing(point.lat, point.lng,entry.lat,entry.lng);
				int a = GeoFormat.angularDifference(i, (int) x);
				if(a <= 10) {
					t++;
				}
			}
			String value = ""+ GeoFormat.padDegreesToThree(i);
			Translations l = Translations.getInstance();
			String label = activity.getString(l.translateToCurrentLanguage(R.string.label_stones));
			sp1Adapter.add(value+"     ("+ t + " " + label +")");
			sp1Adapter.notifyDataSetChanged();
		}
		bearing.setAdapter(sp1Adapter);
		
		final Spinner trackSpinner = (Spinner) popupView.findViewById(R.id.tracktype);
		// One row per WayTrack.trackTypeKeys entry, numbered and coloured by position.
		TrackTypeAdapter trackTypeAdapater = activity.new TrackTypeAdapter(activity, R.layout.track_type_row, WayTrack.trackTypeKeys);
		trackSpinner.setAdapter(trackTypeAdapater);
		trackSpinner.setOnItemSelectedListener(new BuoyListSelectionListener(activity));
		
		
		
		// The list adapter gets new ListEntry wrappers in a separate list, so ArrayAdapter edits
		// made through it change only copy and leave nearbyPoints intact for
		// FilterTrackPointListener. The wrapped items themselves are shared.
		final ArrayList<ListEntry> copy  = new ArrayList<ListEntry>();
		for (ListEntry entry : nearbyPoints) {
			copy.add(activity.new ListEntry(entry.item, entry.lat, entry.lng));
		}
		
		// Counts every nearby entry found when the dialog opens.
		title.setText(UiUtils.newStringBuilder("Total Records: ").append(nearbyPoints.size()).toString());
		
		final PointListAdapter filterListAdapter = activity.new PointListAdapter(activity,R.layout.basic_view_row, copy, point.lat, point.lng);
		filterListAdapter.notifyDataSetChanged();
		listView.setAdapter(filterListAdapter);
		final EditText notes = (EditText)popupView.findViewById(R.id.notes);
		notes.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
		final AlertDialog alertDialog = builder.create();
		
		Button done = (Button) popupView.findViewById(R.id.done);
		done.setOnClickListener(new DismissDialogClickListener(activity, alertDialog));
		final Button save = (Button) popupView.findViewById(R.id.save);
		// The save button starts invisible and is handed to ListItemClickListener along with the
		// flipper.
		save.setVisibility(View.INVISIBLE);
		
		save.setOnClickListener(new PfzSubmitClickListener(activity,filterListAdapter, alertDialog, trackSpinner,notes));
		
		listView.setOnItemClickListener( new ListItemClickListener(activity,flipper, save));

		bearing.setOnItemSelectedListener(new FilterTrackPointListener(activity, nearbyPoints, filterListAdapter, title, bearing, point));

		
		
		alertDialog.show();	
		
	}
	
	/**
	 * Starts navigation to the point through a Bluetooth GPS. It forces the gps_option preference
	 * to "1". When Bluetooth is off or no device address is stored, it opens BluetoothGPSConfig;
	 * otherwise it logs a navigate record and opens RecordFragmentActivity with the target.
	 */
	public static void navigateTo(BuoyBasicListActivity activity,
			BuoyTrackPoint point) {


		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		String option = prefs.getString("gps_option", "1");
		String deviceAddress = prefs.getString("device_address", "");
		
		// Any other stored option is overwritten with "1" and the saved address is kept, so the
		// re-read that follows yields "1" and the Bluetooth path below runs.
		if (!option.equals("1")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("gps_option", "1");
			editor.putString("device_address", deviceAddress);
			editor.commit();
		}

		option = prefs.getString("gps_option", "1");
		
		if (option.equals("1")) {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Disabled Bluetooth goes straight to configuration with no message; an empty stored
			// address also goes there, but shows a short toast first.
			if (!adapter.isEnabled()) {
				Intent intent = new Intent(activity,
						BluetoothGPSConfig.class);
				activity.startActivity(intent);

			} else if (deviceAddress.equals("")) {
				Toast toast = Toast.makeText(
						activity,
						"Configure GPS Device for location data",
						Toast.LENGTH_SHORT);
				toast.show();
				Intent intent = new Intent(activity,
						BluetoothGPSConfig.class);
				activity.startActivity(intent);

			} else {
				
				
				
				// The navigate record is saved with the current time and the target's coordinates
				// before the recording screen starts.
				PositionRecord rec = new PositionRecord();
				rec.type = PositionRecord.TYPE_NAVIGATE;
				rec.timestamp = System.currentTimeMillis();
				rec.latitude = point.lat;
				rec.longitude = point.lng;
				FishTrackerApplication.database.saveRecordPoint(rec);		

				Intent intent = null;
				
				intent = new Intent(activity,
							RecordFragmentActivity.class);
				intent.putExtra("device_address",
						deviceAddress);
				// The target's coordinates and seq travel as extras alongside the device address.
				intent.putExtra("nav_lat", point.lat);
				intent.putExtra("nav_seq", point.seq);
				intent.putExtra("nav_lng", point.lng);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("device_address", deviceAddress);
				editor.commit();
				activity.startActivity(intent);
			}

		}
		
		
	}


	

	
}
