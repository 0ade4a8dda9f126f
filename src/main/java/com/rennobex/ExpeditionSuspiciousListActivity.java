/*
 * Shows a list of expeditions for one filter mode, chosen by the integer "extra" in the starting
 * intent. onCreate sets up the list and search box, shows progress and starts LoadExpeditionsTask.
 * That task fetches expeditions from ServerApi off the main thread, keeps the ones that match the
 * mode and sorts them. When it finishes without an error code, the result becomes both
 * allExpeditions and the adapter's items. Typing in the search box then swaps the adapter's items
 * for boat-number prefix matches over allExpeditions, and tapping a row opens the vessel monitor
 * screen for that expedition and its user.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.DateComparator2;
import unnamed.Expedition;
import unnamed.ImageLoaderTask;
import unnamed.ServerApi;
import unnamed.TrackTimeComparator;
import unnamed.UiUtils;

public class ExpeditionSuspiciousListActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Full result of the last successful load. The search filter always scans this list, not the
	 * subset currently shown, and an empty search puts this same instance back into the adapter.
	 */
	public ArrayList<Expedition> allExpeditions = new ArrayList<Expedition>();
	/**
	 * Null until the first load completes. The search watcher returns early while it is null, so
	 * text typed before then filters nothing.
	 */
	public ExpeditionAdapter adapter;
    public EditText    searchField;
    public ListView    listView;
    /**
     * One of the MODE_ values, read from the "extra" intent extra, or 0 when that extra is absent.
     * It selects which server call and which test doInBackground applies.
     */
    public int         filterMode;
    
    static
    {
        new SimpleDateFormat("dd-MM-yyyy");
    }
    /**
     * Values for filterMode that LoadExpeditionsTask compares against. Any other value, including
     * the default 0, reaches the task's final branch and yields an empty list, since that branch
     * only adds items in MODE_OPEN_CONFIRMED.
     */
    public static int MODE_FLAGGED = 1;
    public static int MODE_OPEN_CONFIRMED = 3;
    public static int MODE_DEPARTED = 4;
    public static int MODE_SORTED_BY_DATE = 5;
    public static int MODE_MISSING_RETURN = 6;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.expeditions_suspicious);

        // The search box; its text is matched against owners' boat numbers.
        searchField = (EditText)findViewById(R.id.boatID);
        
        Intent intent = getIntent();
        filterMode = intent.getIntExtra("extra", 0);
        listView = (ListView)findViewById(R.id.list);
        
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {
                // position indexes the adapter's current items, so after a search it refers to the
                // filtered list, not allExpeditions.
                Expedition e = (Expedition) adapter.getItem(position);
                
                Intent intent = new Intent(ExpeditionSuspiciousListActivity.this, BoatOwnerVesselMonitorActivity.class);
                // The monitor screen receives the expedition id under "extra" and its user id
                // under "extra1".
                intent.putExtra("extra", e.id);
                intent.putExtra("extra1", e.userId);
                startActivity(intent);
            }
        });
        
        searchField.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) 
            {
            }
            
            @Override
            public void afterTextChanged(Editable s) 
            {
                if (adapter == null)
                    return;
                // A blank or whitespace-only query restores the full list; otherwise the raw,
                // untrimmed text is used as the prefix.
                if (searchField.getText().toString().trim().length() == 0)
                {
                    adapter.items = allExpeditions;
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    ArrayList<Expedition> filteredList = new ArrayList<Expedition>();
                    String filter = searchField.getText().toString();
                    for (Expedition boat : allExpeditions)
                    {
                        // Case-sensitive prefix match on the owner's boat number, and expeditions
                        // without an owner never match. For example, query "12" keeps boat "123"
                        // but not "312".
                        if (boat.owner != null && boat.owner.boatId.startsWith(filter))
                            filteredList.add(boat);
                    }
                    
                    adapter.items = filteredList;
                    adapter.notifyDataSetChanged();
                }
            }
        });              
        
        // The progress indicator is hidden in onPostExecute whether or not the load failed.
        showProgress();
        new LoadExpeditionsTask().execute();
    }
    
    /**
     * Binds expeditions to expedition_suspicious_row rows, reusing recycled views through the
     * ExpeditionViewHolder stored in each row's tag.
     */
    public class ExpeditionAdapter extends BaseAdapter
    {
        public ArrayList<Expedition> items = new ArrayList<Expedition>();
        public LayoutInflater inflater;

        public ExpeditionAdapter(Context context, ArrayList<Expedition> places)
        {
            inflater = LayoutInflater.from(context);
            items = places;
        }

        public int getCount()  
        {
            return items.size();
        }

        public Object getItem(int position)
        {
            // Returns null instead of throwing for a position past the end.
            return items == null || position >= items.size() ? null : items.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ExpeditionViewHolder holder;
            // Only a freshly inflated row does the findViewById lookups; recycled rows take their
            // views from the tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.expedition_suspicious_row, null);
                holder = new ExpeditionViewHolder();
                
                holder.totalHoursView = (TextView) convertView.findViewById(R.id.totalHours);
                holder.startDateView = (TextView) convertView.findViewById(R.id.startDate);
                holder.boatNameView = (TextView) convertView.findViewById(R.id.boatName);
                holder.noOfPersonsView = (TextView) convertView.findViewById(R.id.noOfPersons);
                holder.phoneNumView = (TextView) convertView.findViewById(R.id.phoneNum);
                holder.captainNameView = (TextView) convertView.findViewById(R.id.captainName);
                holder.profilePicView = (ImageView) convertView.findViewById(R.id.profilePic);
                holder.boatIdView = (TextView) convertView.findViewById(R.id.boatID);
                holder.tripIdView = (TextView) convertView.findViewById(R.id.tripID);
                holder.reasonsView = (TextView) convertView.findViewById(R.id.reasons);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ExpeditionViewHolder) convertView.getTag();
            }
            
            final Expedition e = items.get(position);
            // Elapsed time is shown only when both dates are non-blank; otherwise the row shows
            // 00:00.
            if (e.startDate.trim().length() > 0
                    && e.endDate.trim().length() > 0)
            {
                long startTime = DateUtils2.parseIsoMillis(e.endDate);
                long endTime = DateUtils2.parseIsoMillis(e.startDate);
                // The difference is the end date minus the start date in milliseconds, then split
                // into whole hours and leftover minutes.
                long timeDiff = startTime - endTime;
                long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff);          
                long hours = minutes / 60; //get total hours
                minutes = minutes % 60;                         
                StringBuffer buff = new StringBuffer();
                // Each part is zero-padded to two digits, and hours above 99 print in full. For
                // example, 125 minutes gives 02:05 and 600 minutes gives 10:00. A negative
                // difference makes both parts zero or below, so it also prints 00:00.
                if (hours > 0)
                {
                    if (hours > 9)
                        buff.append(hours).append(":");
                    else
                        buff.append("0" + hours).append(":");
                }
                else
                {
                    buff.append("00:");
                }
                
                if (minutes > 0)
                {
                    if (minutes > 9)
                        buff.append(minutes);
                    else
                        buff.append("0" + minutes);
                }
                else
                {
                    buff.append("00");
                }
                
                holder.totalHoursView.setText(buff.toString());
            }
            else
            {
                holder.totalHoursView.setText("00:00");
            }
            
            // Blank dates stay empty strings so the label still formats with both arguments.
            String startDate = "";
            String endDate = "";
            if (e.startDate.trim().length() > 0)
                startDate = DateUtils2.isoToDisplayDateTime(e.startDate);

            if (e.endDate.trim().length() > 0)
                endDate = DateUtils2.isoToDisplayDateTime(e.endDate);
            
            String msg = getString(R.string.label_expedition_date_message, startDate, endDate);
            holder.startDateView.setText(msg);
            
            UiUtils.appendIntToView(
                    UiUtils.newStringBuilder(""),
                    e.noOfPersons,
                    holder.noOfPersonsView);
            
            // Without an owner the row shows the prefix with an empty boat number.
            UiUtils.appendAndSet(
                    UiUtils.newStringBuilder("Boat No: "),
                    e.owner != null ? e.owner.boatId : "",
                    holder.boatIdView);
            
            UiUtils.appendIntToView(
                    UiUtils.newStringBuilder("Trip No: "),
                    e.id, holder.tripIdView);
            
            holder.reasonsView.setText(e.reasons);
            
            if (e.owner != null)
            {
                holder.boatNameView    .setText(e.owner.boatName);
                holder.captainNameView .setText(e.owner.captainName);
                holder.phoneNumView    .setText(e.owner.userLogin);
                
                // Tagging the image view with this expedition lets the async load check whether
                // the row has since been recycled for another item.
                holder.profilePicView.setTag(e);
                // The fetched bitmap is cached on the owner, so later binds for the same owner
                // object show it directly without another download.
                if (e.owner.avatar == null)
                {
                    // Cleared first so a recycled row does not show the previous item's picture
                    // while loading.
                    holder.profilePicView.setImageBitmap(null);
                    try
                    {
                        // set the icon by loading it, while the row still shows this trip
                        new ImageLoaderTask(null,
                            new ImageLoaderTask.LoadListener() {
                                @Override
                                public void onLoaded(Bitmap bm) 
                                {
                                    // Cached even if the row has moved on, so the next bind of
                                    // this expedition uses it.
                                    e.owner.avatar = bm;
                                    // Reference comparison: the bitmap is drawn only when the view
                                    // is still tagged with this exact expedition.
                                    if (holder.profilePicView.getTag() == e)
                                    {
                                        holder.profilePicView.setImageBitmap(bm);
                                    }
                                }
                            }).execute(
                                    "http://www.server.example:3001/api/Containers/profiles/download/" + e.owner.profilePic
                                   );
                    }
                    catch (Exception ex)
                    {
                    }
                }
                else
                {
                    holder.profilePicView.setImageBitmap(e.owner.avatar);
                }
            }
            
            return convertView;
        }
        
        /**
         * Holds one row's looked-up child views so binding avoids repeated findViewById calls.
         */
        public class ExpeditionViewHolder 
        {
            public TextView totalHoursView;
            public TextView startDateView;
            public TextView boatNameView;
            public TextView captainNameView;
            public TextView phoneNumView;
            public TextView noOfPersonsView;
            public TextView boatIdView;
            public TextView tripIdView;
            public TextView reasonsView;
            public ImageView profilePicView;
        }
    }

    @Override
    public void onClick(View v) 
    {
    }
    
    /**
     * Loads and filters expeditions on a background thread, then installs them on the main thread;
     * errorCode carries a failure from one to the other.
     */
    public class LoadExpeditionsTask extends AsyncTask<String, Void, ArrayList<Expedition>>
    {
        /**
         * Stays 0 on success. It is set from a CodedException's code, and onPostExecute treats any
         * nonzero value as failure.
         */
        public int errorCode;
        
        @Override
        public ArrayList<Expedition> doInBackground(String... params) 
        {
            ArrayList<Expedition> expeditions = new ArrayList<Expedition>();
            try
            {
            	// Departed mode keeps the owner's expeditions that have no end date yet.
            	if (ExpeditionSuspiciousListActivity.this.filterMode == MODE_DEPARTED)
        		{
            		ArrayList<Expedition> myExpeditions = ServerApi.instance.getOwnerExpeditions();
            		for (Expedition expedition : myExpeditions)
            		{
            			if (expedition.endDate.trim().length() == 0)
            			{
            				expeditions.add(expedition);
            			}
            		}
        		}
	        	else if (ExpeditionSuspiciousListActivity.this.filterMode == MODE_MISSING_RETURN)
        		{
            		// Missing-return mode keeps the owner's expeditions that have neither a start
            		// date nor an end date.
            		ArrayList<Expedition> myExpeditions = ServerApi.instance.getOwnerExpeditions();
            		for (Expedition expedition : myExpeditions)
            		{
            			if (expedition.startDate.trim().length() == 0
                        		&& expedition.endDate.trim().length() == 0)
            			{
            				expeditions.add(expedition);
            			}
            		}
        		}
	        	else if (ExpeditionSuspiciousListActivity.this.filterMode == MODE_FLAGGED)
    		    {
            		ArrayList<Expedition> myExpeditions = ServerApi.instance.getOwnerExpeditions();
                    for (Expedition expedition : myExpeditions)
                    {
                    	// Flagged mode keeps expeditions whose start date parses to a positive
                    	// time and whose end date either parses positive or is blank.
                    	if (DateUtils2.parseIsoMillis(expedition.startDate) > 0
                                && (DateUtils2.parseIsoMillis(expedition.endDate) > 0 || expedition.endDate.trim().length() == 0))
                        {
                            expeditions.add(expedition);
                        }
                    }
    		    }
	        	else if (ExpeditionSuspiciousListActivity.this.filterMode == MODE_SORTED_BY_DATE)
    		    {
            		// Tracked expeditions are ordered by DateComparator2 here and then again by
            		// TrackTimeComparator below. Collections.sort is stable, so this first order
            		// survives only among items the second comparator ranks equal.
            		expeditions = ServerApi.instance.getTrackedExpeditions();
                    Collections.sort(expeditions, new DateComparator2(this));
    		    }
                else
                {
                	ArrayList<Expedition> all = ServerApi.instance.getAllExpeditions();
                	System.out.println("jdoe:" + all.size());
		            for (Expedition e : all)
		            {
		            	// Keeps expeditions whose status is exactly "open" or "confirmed"; both
		            	// tests apply only in MODE_OPEN_CONFIRMED.
		            	if (MODE_OPEN_CONFIRMED == filterMode
		            			&& "open".equals(e.status))
		            	{
		            		expeditions.add(e);
		            	}
		            	else if (MODE_OPEN_CONFIRMED == filterMode
		            			&& "confirmed".equals(e.status))
		            	{
		            		expeditions.add(e);
		            	}
		            }
                }
		            
	            // Every mode's result is sorted by TrackTimeComparator before it is returned.
	            Collections.sort(expeditions, new TrackTimeComparator(this));
	            
            }
            catch (CodedException ex)
            {
                ex.printStackTrace();
                // On failure the returned list holds whatever was collected before the exception,
                // and onPostExecute discards it.
                errorCode = ex.code;
            }            
            
            return expeditions;
        }
        
        @Override
        public void onPostExecute(final ArrayList<Expedition> expeditions)
        {
            hideProgress();
            // On success the same list becomes allExpeditions and the adapter's items, replacing
            // any earlier adapter. On failure the previous list stays and the error code goes to
            // handleHttpError.
            if (errorCode == 0)
            {
                allExpeditions = expeditions;
                adapter = new ExpeditionAdapter(ExpeditionSuspiciousListActivity.this, expeditions);
                listView.setAdapter(adapter);
            }
            else
            {
                handleHttpError(errorCode);
            }
        }
    }
}
