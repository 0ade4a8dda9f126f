/*
 * Lets the user pull stones, tracks, destinations and depth data from the server into the local
 * database, upload an ADM file, import a GPX file, or delete sent track groups. A side button
 * picks a mode, which fills the single list view through one adapter. Row clicks and the
 * select-all button toggle ids in the inherited selectedDepthIds or selectedChartIds lists, and
 * the download button starts the AsyncTask that matches the mode. At start, either
 * MyStonesLoadTask or the inherited DetailsTask fetches summaries. MyTracksUpdateTask and
 * SharedTracksUpdateTask then compare server tracks with saved ones to set the counts and build
 * the lists of new tracks. Each task does network and database work in doInBackground and touches
 * views only in onProgressUpdate and onPostExecute.
 */
package com.rennobex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.hd.R;
import com.rennobex.model.NavigateToPoint;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.FileDownloadID;
import com.rennobex.models.User;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import unnamed.BaseActivity;
import unnamed.CatchRecord;
import unnamed.ChartGroup;
import unnamed.CodedException;
import androidx.core.content.ContextCompat;
import unnamed.CoordinateParts;
import unnamed.DateUtils2;
import unnamed.DialogHelper;
import unnamed.GeoFormat;
import unnamed.JsonHelper;
import unnamed.ServerApi;
import unnamed.Translations;
import unnamed.UiUtils;

public class TVDataDownloadActivity extends BaseActivity implements OnClickListener {

	/**
	 * Pattern of the created-date field in the header line of text-format track downloads, parsed
	 * through GeoFormat.parseTimeMillis in saveTrackText.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Account read from the "extra" intent extra. When it is null, no summary task runs and mode 1
	 * downloads go to StoneDownloadTask.
	 */
	public User user;
	public ListView listView;
	/**
	 * Server tracks that already have a local copy with the same serverId. MyTracksUpdateTask
	 * appends to it on each run and does not clear it there.
	 */
	public ArrayList<WayTrack> downloadedTracks = new ArrayList<WayTrack>();
	/**
	 * Server tracks with no local copy, shown in mode 3. TrackAdapter and, in mode 3,
	 * TrackDownloadTask.tracks refer to this same list object, so a change made through one is
	 * seen by the others.
	 */
	public ArrayList<WayTrack> newTracks = new ArrayList<WayTrack>();
	public TextView countMyTracksText;
	public TextView countSharedTracksText;
	public TextView countWaypointsText;
	public TextView myNewTracksText;
	public TextView countSharedWaypointsText;
	public TextView sharedNewTracksText;
	/**
	 * Group picked from a delete row in mode 8. The confirmation dialog with id 1 reads it to send
	 * its owner id to DeleteTrackTask.
	 */
	public ChartGroup trackToDelete;
	public TextView countDestinationsText;
	public TextView countDepthsText;
	public View myStonesButton;
	public View myTracksButton;
	public View sharedTracksButton;

	public View sharedStonesButton;

	/**
	 * Filled by MyStonesLoadTask; only its size is used here, for the stones count label.
	 */
	public ArrayList<FileDownloadID> myStones = new ArrayList<FileDownloadID>();
	public TrackAdapter trackAdapter;
	public SharedTrackAdapter sharedTrackAdapter;
	public StoneAdapter stoneAdapter;

	public Button downloadSelectButton;

	/**
	 * Progress dialog shared by the summary load and the download tasks. Each download click
	 * creates a new one, and a task's onProgressUpdate writes into whichever instance is current.
	 */
	public ProgressDialog progressDialog5;
	public Button downloadButton;

	public int mode=-1;// 1-my stones,2-shared stones,3-my tracks,4-shared tracks,5-depth,7-destinations,8-sent tracks
	public View depthButton;
	public TrackDeleteAdapter trackDeleteAdapter;
	public View navigationsButton;
	/**
	 * Sent track groups fetched by SendTracksLoadTask and listed by TrackDeleteAdapter in mode 8.
	 */
	public ArrayList<ChartGroup> sendTrackGroups=new ArrayList<ChartGroup>();

	/**
	 * Request code of the file chooser started by importDataButton, matched in onActivityResult.
	 */
	private final static int SELECT_FILE = 1;
	/**
	 * Request code of the storage permission asked for before ChartFileTask runs, matched in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_WRITE_STORAGE = 34 ;
	public View sendTracksButton;
	public View importDataButton;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window changes must come before setContentView, because Android rejects
		// requestWindowFeature once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.my_account_data);
		downloadButton=(Button)findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(this);

		downloadSelectButton=(Button)findViewById(R.id.downloadSelect);
		downloadSelectButton.setOnClickListener(this);
		downloadSelectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's current label decides whether this click selects all or clears, so
				// the label also holds the state. The download tasks reset it to downloadSelect
				// when they finish.
				Button button=(Button)v;

				if(button.getText().equals(getResources().getString(R.string.downloadSelect))){
					button.setText(R.string.downloadUnSelect);

					// Selection always starts from empty, so select-all replaces a partial manual
					// selection instead of adding to it. In mode 8 the label still flips, but
					// nothing is selected.
					selectedDepthIds.clear();
					selectedChartIds.clear();
					if(8==mode) { return; }

					if(3==mode){

						// Tracks are selected by serverId, the same id TrackDownloadTask sends to
						// getTracks.
						for(WayTrack track:newTracks){
							selectedDepthIds.add(track.serverId);
						}
						trackAdapter.notifyDataSetChanged();

					}else if(4==mode){
						// Shared tracks are selected per group, keyed by the group owner's id in
						// selectedChartIds rather than selectedDepthIds.
						for(ChartGroup group:selectedGroups){
							selectedChartIds.add(group.owner.id);
						}
						sharedTrackAdapter.notifyDataSetChanged();
					}
					else if(1==mode||2==mode){
						for(FileDownloadID fdi:downloadList){
							selectedDepthIds.add(fdi.id);
						}
						stoneAdapter.notifyDataSetChanged();
					}
					else{
						// stoneAdapter is null until a stone, destination or depth list has been
						// shown. Until then nothing is selected.
						if(stoneAdapter==null) {
							return;
						}
						for(FileDownloadID fdi:downloadList){
							selectedDepthIds.add(fdi.id);
						}
						stoneAdapter.notifyDataSetChanged();
					}

				}else{
					button.setText(R.string.downloadSelect);
					selectedDepthIds.clear();
					selectedChartIds.clear();
					// Clearing both lists and refreshing the current adapter unchecks every
					// visible row, because getView reads each row's check state from these lists.
					if(3==mode){//new tracks
						trackAdapter.notifyDataSetChanged();
					}else if(4==mode){
						sharedTrackAdapter.notifyDataSetChanged();
					}
					else{
						if(stoneAdapter!=null)
							stoneAdapter.notifyDataSetChanged();
					}
				}
			}

		});

		myStonesButton=findViewById(R.id.btn_my_stones);
		TextView lbl=(TextView)findViewById(R.id.lblWaypoints);
		lbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_stones));

		myTracksButton=findViewById(R.id.btn_my_tracks);
		lbl=(TextView)findViewById(R.id.lblMyTracks);
		lbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_my_tracks));

		sharedTracksButton=findViewById(R.id.btn_shared_tracks);
		lbl=(TextView)findViewById(R.id.lblSharedTracks);
		lbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_shared_track));

		sharedStonesButton=findViewById(R.id.btn_shared_stones);
		lbl=(TextView)findViewById(R.id.lblSharedWaypoints);
		lbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_download));

		depthButton=findViewById(R.id.btn_depth);
		lbl=(TextView)findViewById(R.id.lblDepths);
		lbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_depth_info));

		navigationsButton=findViewById(R.id.btn_navigations);
		lbl=(TextView)findViewById(R.id.lblDestination);
		lbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_destinations));

		View mapButton=findViewById(R.id.btn_map);
		if(mapButton!=null){
			mapButton.setOnClickListener(this);
		}
		lbl=(TextView)findViewById(R.id.lblMap);
		if(lbl!=null){
			lbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_map));
		}

		sendTracksButton=findViewById(R.id.btn_send_tracks);
		importDataButton=findViewById(R.id.import_data);

		myTracksButton.setOnClickListener(this);
		sharedTracksButton.setOnClickListener(this);
		myStonesButton.setOnClickListener(this);
		sharedStonesButton.setOnClickListener(this);
		depthButton.setOnClickListener(this);
		navigationsButton.setOnClickListener(this);
		sendTracksButton.setOnClickListener(this);
		importDataButton.setOnClickListener(this);

		this.countMyTracksText=(TextView)this.findViewById(R.id.lblCountMyTracks);
		this.countSharedTracksText=(TextView)this.findViewById(R.id.lblCountSharedTracks);

		this.countWaypointsText=(TextView)this.findViewById(R.id.lblCountWaypoints);
		this.myNewTracksText=(TextView)this.findViewById(R.id.lblMyNewTracks);
		this.countSharedWaypointsText=(TextView)this.findViewById(R.id.lblCountSharedWaypoints);
		this.sharedNewTracksText=(TextView)this.findViewById(R.id.lblSharedNewTracks);

		this.countDestinationsText=(TextView)this.findViewById(R.id.lblCountDestinations);
		this.countDepthsText=(TextView)this.findViewById(R.id.lblCountDepths);

		user = getIntent().getParcelableExtra("extra");
		if (user != null) {

			// A status of 0 loads all summaries from the server behind a blocking progress dialog.
			// Any other status takes the counts already held in user and starts the inherited
			// DetailsTask.
			if (user.userStatus == 0) {

				progressDialog5=new ProgressDialog(this);
				progressDialog5.setMessage("Downloading details...");
				progressDialog5.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog5.setIndeterminate(true);
				progressDialog5.setCanceledOnTouchOutside(false);
				progressDialog5.setProgressNumberFormat(null);
				progressDialog5.setProgressPercentFormat(null);			
				progressDialog5.show();
				new MyStonesLoadTask().execute();
			} else {
				// The stones count shown here comes from the user record, not from a fresh fetch.
				// Depth and destination counts are written only when above zero.
				setMyTracksCount(user.stonesCount);

				final int depthCount=user.depthCount;
				if(depthCount>0){
					this.countDepthsText.setText(" ("+depthCount+")");
				}
				final int destinationsCount=user.navigationCount;
				if(destinationsCount>0){
					this.countDestinationsText.setText(" ("+destinationsCount+")");
				}

				final int sharedTracksCount=user.markerCount;
				new DetailsTask().execute();
			}
		}

		downloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Sent-track mode only deletes, so download does nothing there. An empty selection
				// also returns before any dialog appears.
				if(8==mode) {
					return;
				}

				if(selectedDepthIds.size()==0&&selectedChartIds.size()==0) {
					return;
				}

				progressDialog5=new ProgressDialog(TVDataDownloadActivity.this);
				progressDialog5.setMessage("Downloading...");
				progressDialog5.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog5.setIndeterminate(true);
				progressDialog5.setCanceledOnTouchOutside(false);
				progressDialog5.setProgressNumberFormat(null);
				progressDialog5.setProgressPercentFormat(null);			
				progressDialog5.show();
				// In mode 1 with a user, SharedStoneDownloadTask fetches every entry of
				// user.stonesUrls and ignores which rows are checked. Mode 2, or mode 1 without a
				// user, sends each selected id to StoneDownloadTask.
				if(1==mode || 2==mode) {
					if(user==null||1!=mode) {
						new StoneDownloadTask().execute();
					} else {
						new SharedStoneDownloadTask().execute();
					}
				}else if(7==mode){
					new NavigateDownloadTask().execute();
				}else if(5==mode){
					// The dialog is dismissed before these two tasks start, so the depth and
					// shared-track downloads run without it.
					progressDialog5.dismiss();
					new DepthDownloadTask(user).execute();
				}else if(6==mode){			
				}else if(4==mode){
					progressDialog5.dismiss();
					// The qualified name selects BaseActivity's TrackDownloadTask. The unqualified
					// name below resolves to this activity's inner class, which handles mode 3 and
					// any other mode not listed.
					new BaseActivity.TrackDownloadTask().execute();
				}   
				else
					new TrackDownloadTask().execute();
			}
		});

		listView=(ListView)findViewById(R.id.list);
		// A row click toggles one id in the selection list for the current mode. Boxing into
		// Integer makes List.remove match by value instead of treating the number as an index.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(1==mode||2==mode){
					// In modes 1 and 2 the row's id comes from downloadList, which holds either
					// the shared stone entries or the single "My Stones" placeholder.
					Integer i=new Integer(downloadList.get(position).id);
					if(selectedDepthIds.contains(i)){
						selectedDepthIds.remove(i);
					}
					else{
						selectedDepthIds.add(i);
					}
					stoneAdapter.notifyDataSetChanged();
				}else if(3==mode){
					Integer i=new Integer(newTracks.get(position).serverId);
					if(selectedDepthIds.contains(i)){
						selectedDepthIds.remove(i);
					}
					else{
						selectedDepthIds.add(i);
					}
					trackAdapter.notifyDataSetChanged();

				}else if(4==mode){
					// Mode 4 toggles the group owner's id in selectedChartIds, the list that
					// SharedTrackAdapter and select-all use.
					Integer i=new Integer(selectedGroups.get(position).owner.id);
					if(selectedChartIds.contains(i)){
						selectedChartIds.remove(i);
					}
					else{
						selectedChartIds.add(i);
					}
					sharedTrackAdapter.notifyDataSetChanged();
				}
				else if(8==mode){
					return;
				}
				else{
					// The remaining modes, 5 and 7, also list FileDownloadID entries from
					// downloadList, so they share the stone path.
					Integer i=new Integer(downloadList.get(position).id);
					if(selectedDepthIds.contains(i)){
						selectedDepthIds.remove(i);
					} else{
						selectedDepthIds.add(i);
					}
					stoneAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Writes a positive count into countWaypointsText, the stones label, despite the method's
	 * name. Zero or a negative count leaves the label unchanged.
	 */
	public final void setMyTracksCount(int cnt){
		if(cnt>0){
			this.countWaypointsText.setText("("+cnt+")");
		}
	}

	/**
	 * Same rule for the shared stones label: only counts above zero are written, with a leading
	 * space.
	 */
	public final void setSharedStonesCount(int cnt){
		if(cnt>0){
			this.countSharedWaypointsText.setText(" ("+cnt+")");
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the chooser started by importDataButton is handled; a
		// cancelled pick does nothing.
		if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
			if (data != null) {
				Uri selectedUri = data.getData();


				// Each suffix is checked in one case only, so only all-upper or all-lower ".gpx"
				// and ".adm" are accepted. A mixed-case name such as "x.Gpx", or any other file,
				// is ignored without a message.
				if(selectedUri.getPath().endsWith(".GPX")||selectedUri.getPath().endsWith(".gpx")){
					// A GPX file goes to DealerGPXDataActivity with the content URI as its data
					// and 1 in "extra".
					Intent intent=new Intent(this,DealerGPXDataActivity.class);
					intent.putExtra("extra",1);
					intent.setData(data.getData());
					startActivity(intent);
				}
				else if(selectedUri.getPath().endsWith(".ADM")||selectedUri.getPath().endsWith(".adm")){
					// The showProgress here is matched by hideProgress in
					// UploadAdmTask.onPostExecute.
					showProgress();
					UploadAdmTask uploadAdmTask=new UploadAdmTask(selectedUri);
					uploadAdmTask.execute();

				}

			} else {
				String errorMsg="Unable to load image";
				DialogHelper.showMessage(getString(R.string.label_error),errorMsg, this);
			}
		}
	}

	/**
	 * Reads a picked ADM file fully into memory and uploads it. Any exception during the read or
	 * the upload becomes error -1, reported through handleHttpError on the UI thread.
	 */
	public class UploadAdmTask extends AsyncTask<Void, Void, Integer>{

		public Uri uri;
		public byte[] fileBuffer;
		public int errorCode=0;

		public UploadAdmTask(Uri uri) {
			this.uri=uri;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			InputStream bis=null;
			try{
				bis=getContentResolver().openInputStream(uri);

				// The stream is read to its end in chunks to fill the buffer.
				BufferedInputStream bst=new BufferedInputStream(bis); 
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				byte[] chunk=new byte[8192];
				int n;
				while((n=bst.read(chunk))!=-1){
					bos.write(chunk,0,n);
				}
				fileBuffer = bos.toByteArray();
				// The picked file's own name is not used; the upload name is the consumer id
				// followed by ".ADM".
				String fileName=FishTrackerApplication.getConsumerId()+".ADM";
				ServerApi.instance.uploadFile("adm", fileName, "http://uploads.example:3001/api/Containers/adm/upload", fileBuffer);
			}catch(Exception e){
				e.printStackTrace();
				errorCode=-1;
			}
			finally{
				// Only the raw stream from the content resolver is closed; the buffered wrapper
				// holds nothing else. An exception on close is swallowed, so it cannot change
				// errorCode.
				if(bis!=null)
					try {
						bis.close();
					} catch (IOException e) {

					}
			}
			return 0;
		}


		@Override
		protected void onPostExecute(Integer c) {
			hideProgress();
			// errorCode is written in doInBackground and read here; AsyncTask runs onPostExecute
			// only after doInBackground has returned.
			if(errorCode!=0){
				handleHttpError(errorCode);
			}
		}


	}

	@Override
	public void onClick(View view) {

		if(view.getId()==R.id.btn_shared_stones){
			mode=2;
			selectedDepthIds.clear();			
			downloadList.clear();
			// Shared stones list the entries of storeItems, which MyStonesLoadTask or the details
			// path filled.
			downloadList.addAll(storeItems);
			stoneAdapter=new StoneAdapter(this.getApplicationContext(),downloadList);
			listView.setAdapter(stoneAdapter);
		}else if(view.getId()==R.id.btn_my_stones){
			selectedDepthIds.clear();
			downloadList.clear();

			// My stones show one placeholder row so that the selection can be non-empty, which the
			// download button requires. The download itself uses user.stonesUrls, or the
			// placeholder's id when there is no user.
			FileDownloadID fdi=new FileDownloadID();
			fdi.senderName="My Stones";
			fdi.createdDate=System.currentTimeMillis();
			downloadList.add(fdi);
			stoneAdapter=new StoneAdapter(this.getApplicationContext(),downloadList);
			listView.setAdapter(stoneAdapter);
			mode=1;

		}else if(view.getId()==R.id.btn_my_tracks){
			selectedDepthIds.clear();			
			downloadList.clear();
			mode=3;
			trackAdapter=new TrackAdapter(this.getApplicationContext(),newTracks);
			listView.setAdapter(trackAdapter);

		}else if(view.getId()==R.id.btn_shared_tracks){
			selectedDepthIds.clear();
			downloadList.clear();
			selectedChartIds.clear();
			mode=4;
			sharedTrackAdapter=new SharedTrackAdapter(this.getApplicationContext(),selectedGroups);
			listView.setAdapter(sharedTrackAdapter);
			sharedTrackAdapter.notifyDataSetChanged();
		}else if(view==navigationsButton){
			selectedDepthIds.clear();
			downloadList.clear();

			// Destinations use the same single placeholder row. NavigateDownloadTask fetches all
			// destinations in one request, whichever ids are checked.
			FileDownloadID fdi=new FileDownloadID();
			fdi.senderName="My Destinations";
			fdi.createdDate=System.currentTimeMillis();
			downloadList.add(fdi);
			stoneAdapter=new StoneAdapter(this.getApplicationContext(),downloadList);
			listView.setAdapter(stoneAdapter);
			mode=7;
		}
		else if(view ==depthButton){
			selectedDepthIds.clear();
			downloadList.clear();
			mode=5;
			// The list view keeps its current adapter here; onChartListLoaded later installs a
			// StoneAdapter over downloadList.
			new ChartListTask().execute();
		}
		else if(view.getId() == R.id.btn_map) {
			// With storage permission ChartFileTask starts at once. Without it, permission is
			// requested and onRequestPermissionsResult starts the task. The toast appears only
			// when Android reports that a rationale should be shown.
			boolean hasPermission = (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
			if(!hasPermission){
				if(ActivityCompat.shouldShowRequestPermissionRationale(this,	Manifest.permission.WRITE_EXTERNAL_STORAGE)){

					Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
				}
				String permArray[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
				ActivityCompat.requestPermissions(TVDataDownloadActivity.this,
						permArray,
						REQUEST_WRITE_STORAGE);
			}else{
				ChartFileTask downloadChartTask=new ChartFileTask();
				downloadChartTask.execute();
			}
		}
		else if(view==sendTracksButton){
			// The sent-track list is fetched first; SendTracksLoadTask then switches the view to
			// mode 8.
			showProgress();
			SendTracksLoadTask sendTracksLoadTask=new SendTracksLoadTask();
			sendTracksLoadTask.execute();
		}
		else if(view==importDataButton){

			Intent intent = new Intent();
			intent.setType("*/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select File"),
					SELECT_FILE);
		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		if(id==1){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, builder, true,
					R.string.label_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					showProgress();
					// Deletion runs off the UI thread with the group owner's id; on success
					// DeleteTrackTask closes the activity.
					new DeleteTrackTask().execute(trackToDelete.owner.id);
				}
			});
			builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
				}
			});
			builder.create().show();
		}
		return super.onCreateDialog(id);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Loads four summaries in a fixed order: my stone files, shared stone details, my tracks, then
	 * shared track groups. It stops at the first CodedException, leaving the later fields as they
	 * were. Progress text goes to progressDialog5, which onCreate creates and shows before
	 * starting this task.
	 */
	public class MyStonesLoadTask extends AsyncTask<Void, String, Void>{

		public int errorCode=0;
		@Override
		protected void onProgressUpdate(String... text) {
			progressDialog5.setMessage(text[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {

			publishProgress("Downloading My Stone Details...");

			try {
				myStones=ServerApi.instance.getMyStoneFiles();
			} catch (CodedException e) {
				e.printStackTrace();
				this.errorCode=e.code;
			}

			if(errorCode!=0) return null;

			publishProgress("Downloading Shared Stone Details...");
			try {
				storeItems=ServerApi.instance.getSharedStoneDetails();
			} catch (CodedException e) {
				e.printStackTrace();
				this.errorCode=e.code;
			}

			if(this.errorCode!=0) return null;

			publishProgress("Downloading My Tracks Details...");
			try {
				myTracks=ServerApi.instance.getMyTracks();
			} catch (CodedException e) {
				e.printStackTrace();
				this.errorCode=e.code;
			}

			if(this.errorCode!=0) return null;

			publishProgress("Downloading My Shared Tracks Details...");

			try {
				sharedGroups=ServerApi.instance.getSharedTrackGroups();
			} catch (CodedException e) {
				e.printStackTrace();
				this.errorCode=e.code;
			}



			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Counts are set and both comparison tasks start even after an error. Those tasks
			// leave their lists alone when myTracks or sharedGroups is null. The error is reported
			// last.
			progressDialog5.dismiss();
			setMyTracksCount(myStones.size());
			setSharedStonesCount(storeItems.size());

			TVDataDownloadActivity.this.new MyTracksUpdateTask().execute();
			TVDataDownloadActivity.this.new SharedTracksUpdateTask().execute();
			if(this.errorCode!=0)
				handleHttpError(this.errorCode);
		}		

	}


	/**
	 * Splits myTracks by whether a local planned track has the same serverId: unmatched tracks
	 * become newTracks, matched ones go to downloadedTracks. A serverId repeated in myTracks is
	 * marked as saved after its first pass, so only its first copy can be new. Example: server ids
	 * 5, 7, 5 with 7 saved give newTracks [5], downloadedTracks [7, 5] and list [5, 7], so the
	 * labels read "1 New" and " (2)".
	 */
	public class MyTracksUpdateTask extends AsyncTask<Void, String, Void>{

		public int errorCode=0;
		public ArrayList<WayTrack> found=null;
		public ArrayList<Integer> list=new ArrayList<Integer>();
		@Override
		protected void onProgressUpdate(String... text) {
			setProgressMessage(text[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {

			publishProgress("Updating  Tracks Details...");

			// A null myTracks means the summary fetch failed or never ran. found then stays null,
			// so onPostExecute keeps newTracks as it is.
			if(myTracks==null) return null;
			ArrayList<Integer> savedList=new ArrayList<Integer>();
			found=new ArrayList<WayTrack>();
			ArrayList<WayTrack> savedTrackes=FishTrackerApplication.database.getPlannedTracks();
			for(WayTrack pt:savedTrackes) {
				savedList.add(pt.serverId);
			}

			for(WayTrack c:myTracks) {				
				if(!savedList.contains(c.serverId))
					found.add(c);
				else
					downloadedTracks.add(c);
				if(!list.contains(c.serverId))
					list.add(c.serverId);
				savedList.add(c.serverId);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			hideProgress();
			
			if(found!=null){
				// newTracks is refilled in place rather than replaced because TrackAdapter holds a
				// reference to this list object.
				newTracks.clear();
				newTracks.addAll(found);
				if(trackAdapter!=null)
					trackAdapter.notifyDataSetChanged();
			}
			if(errorCode==0){
				// The "New" badge hides when nothing is new. The total label is written only when
				// at least one distinct server id exists; otherwise the earlier text stays.
				if(newTracks.size()>0){
					myNewTracksText.setVisibility(View.VISIBLE);
					myNewTracksText.setText(newTracks.size()+" New");
				}
				else{
					myNewTracksText.setVisibility(View.INVISIBLE);
				}
				if(list.size()>0){
					myTracksButton.setVisibility(View.VISIBLE);
					countMyTracksText.setText(UiUtils.newStringBuilder(" (").append(list.size()).append(")").toString());
				}
			}
			else{
				handleHttpError(errorCode);
			}
		}

	}

	/**
	 * Counts shared tracks not yet saved locally, per group and overall, and keeps only groups
	 * with something new in selectedGroups. Unlike MyTracksUpdateTask, list starts with every
	 * local serverId, so the total shown is local tracks plus distinct shared ones. Example: local
	 * [1], group A holds 1 and 2, group B holds 2 and 3. A gets newTrackCount 1 (track 2) and B
	 * gets 1 (track 3, since 2 was already seen). count is 2 and list is [1, 2, 3], giving "2 New"
	 * and " (3)".
	 */
	public class SharedTracksUpdateTask extends AsyncTask<Void, String, Void>{

		public int errorCode=0;
		public ArrayList<ChartGroup> groups=null;
		public ArrayList<Integer> list=new ArrayList<Integer>();
		public int count=0;
		@Override
		protected void onProgressUpdate(String... text) {
			setProgressMessage(text[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {

			publishProgress("Updating  Tracks Details...");

			if(sharedGroups==null) return null;
			ArrayList<Integer> savedList=new ArrayList<Integer>();
			groups=new ArrayList<ChartGroup>();
			ArrayList<WayTrack> savedTrackes=FishTrackerApplication.database.getPlannedTracks();
			for(WayTrack pt:savedTrackes) {
				savedList.add(pt.serverId);
				list.add(pt.serverId);
			}

			for(ChartGroup c:sharedGroups){				
				// newTrackCount is reset on the ChartGroup objects themselves, so a rerun after a
				// download recomputes it instead of adding to the old value.
				c.newTrackCount=0;
				for(WayTrack track:c.tracks){
					if(!savedList.contains(track.serverId)){
						c.newTrackCount++;
						count++;
					}
					if(!list.contains(track.serverId))
						list.add(track.serverId);
					// Adding each id after checking it means a track shared through several groups
					// counts as new only once, in the first group that holds it.
					savedList.add(track.serverId);					
				}
				if(c.newTrackCount>0)
					groups.add(c);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {

			hideProgress();
			if(groups!=null){
				// selectedGroups is refilled in place because SharedTrackAdapter shares this list
				// object.
				selectedGroups.clear();
				selectedGroups.addAll(groups);
				if(sharedTrackAdapter!=null)
					sharedTrackAdapter.notifyDataSetChanged();
			}
			if(errorCode==0){
				if(count>0){
					sharedNewTracksText.setVisibility(View.VISIBLE);
					sharedNewTracksText.setText(count+" New");
				}
				else{
					sharedNewTracksText.setVisibility(View.INVISIBLE);
				}
				if(list.size()>0){
					countSharedTracksText.setText(UiUtils.newStringBuilder(" (").append(list.size()).append(")").toString());
				}
			}
			else{
				handleHttpError(errorCode);
			}
		}

	}

	/**
	 * Lists FileDownloadID rows: shared stones, the placeholders and depth entries. Each row's
	 * check state is read from selectedDepthIds on every bind, so a recycled view never keeps a
	 * stale tick.
	 */
	public class StoneAdapter extends BaseAdapter{

		public ArrayList<FileDownloadID> downloadedPoints=new ArrayList<FileDownloadID>();
		public LayoutInflater xmlLayoutInflater;

		/**
		 * The adapter keeps the caller's list rather than a copy, so changes to downloadList show
		 * after notifyDataSetChanged.
		 */
		public StoneAdapter(Context c,ArrayList<FileDownloadID> stones) {
			xmlLayoutInflater = LayoutInflater.from(c);
			this.downloadedPoints=stones;
		}

		@Override
		public int getCount() {
			return downloadedPoints.size();
		}

		@Override
		public Object getItem(int i) {
			// getItem returns null past the end instead of throwing, and getItemId is simply the
			// position.
			if(downloadedPoints!=null &&i<downloadedPoints.size()){
				return downloadedPoints.get(i);
			}
			else{
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			StoneViewHolder viewHolder;
			if (view == null) {
				view = xmlLayoutInflater
						.inflate(R.layout.download_adapter, null);
				viewHolder = new StoneViewHolder();
				viewHolder.dateView=(TextView)view.findViewById(R.id.date);
				// The checkbox also serves as the name label. Its ticks are set only from the
				// selection lists, which the list's item click listener changes.
				viewHolder.checkBox=(CheckBox)view.findViewById(R.id.ownerName);
				view.setTag(viewHolder);
			} else {
				viewHolder = (StoneViewHolder)view.getTag();
			}

			FileDownloadID tp = downloadedPoints.get(i);
			if(selectedDepthIds.contains(tp.id)){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}
			viewHolder.checkBox.setText(tp.senderName);
			viewHolder.dateView.setText(tp.getFormattedDate());

			return view;
		}

		public class StoneViewHolder{			
			public TextView dateView;
			public CheckBox checkBox;
		}
	}

	/**
	 * Lists new tracks for mode 3. A row is checked when its serverId is in selectedDepthIds, and
	 * it shows the owner name and the track's formatted date.
	 */
	public class TrackAdapter extends BaseAdapter{

		public ArrayList<WayTrack> downloadTracks=new ArrayList<WayTrack>();
		public LayoutInflater xmlLayoutInflater;

		public TrackAdapter(Context c,ArrayList<WayTrack> tracks) {
			xmlLayoutInflater = LayoutInflater.from(c);
			this.downloadTracks=tracks;
		}

		@Override
		public int getCount() {
			return downloadTracks.size();
		}

		@Override
		public Object getItem(int i) {
			if(downloadTracks!=null &&i<downloadTracks.size()){
				return downloadTracks.get(i);
			}
			else{
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			TrackViewHolder viewHolder;
			if (view == null) {
				view = xmlLayoutInflater
						.inflate(R.layout.download_adapter, null);
				viewHolder = new TrackViewHolder();
				viewHolder.dateView=(TextView)view.findViewById(R.id.date);
				viewHolder.checkBox=(CheckBox)view.findViewById(R.id.ownerName);
				view.setTag(viewHolder);
			} else {
				viewHolder = (TrackViewHolder)view.getTag();
			}

			WayTrack tp = downloadTracks.get(i);
			if(selectedDepthIds.contains(new Integer(tp.serverId))){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}
			viewHolder.checkBox.setText(tp.ownerName);
			viewHolder.dateView.setText(tp.formatDate());

			return view;
		}

		public class TrackViewHolder{			
			public TextView dateView;
			public CheckBox checkBox;
		}
	}

	/**
	 * Lists sent track groups in mode 8 with a delete label on each row. The adapter itself
	 * listens to every delete label and finds the group through the view's tag.
	 */
	public class TrackDeleteAdapter extends BaseAdapter implements OnClickListener{

		public ArrayList<ChartGroup> deleteTracks=new ArrayList<ChartGroup>();
		public LayoutInflater xmlLayoutInflater;

		public TrackDeleteAdapter(Context c,ArrayList<ChartGroup> tracks) {
			xmlLayoutInflater = LayoutInflater.from(c);
			this.deleteTracks=tracks;
		}

		@Override
		public int getCount() {
			return deleteTracks.size();
		}

		@Override
		public Object getItem(int i) {
			if(deleteTracks!=null &&i<deleteTracks.size()){
				return deleteTracks.get(i);
			}
			else{
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			TrackDeleteViewHolder viewHolder;
			if (view == null) {
				view = xmlLayoutInflater
						.inflate(R.layout.track_delete_row, null);
				viewHolder = new TrackDeleteViewHolder();
				viewHolder.dateView=(TextView)view.findViewById(R.id.date);
				viewHolder.deleteView=(TextView)view.findViewById(R.id.delete);
				viewHolder.nameView=(TextView)view.findViewById(R.id.ownerName);
				view.setTag(viewHolder);
			} else {
				viewHolder = (TrackDeleteViewHolder)view.getTag();
			}

			ChartGroup deleteTrack = deleteTracks.get(i);

			viewHolder.nameView.setText(deleteTrack.owner.getDisplayTitle());
			// The date column shows the group's track count here instead of a date, for example "3
			// Tracks".
			viewHolder.dateView.setText(UiUtils.newStringBuilder("").append(deleteTrack.tracks.size()).append(" Tracks").toString());
			UiUtils.setTextById(R.string.label_delete, viewHolder.deleteView);
			viewHolder.deleteView.setOnClickListener(this);
			// The tag is set again on each bind, so a recycled delete label always points at the
			// group of its current row.
			viewHolder.deleteView.setTag(deleteTrack);

			return view;
		}

		public class TrackDeleteViewHolder{			
			public TextView dateView;
			public TextView deleteView;
			public TextView nameView;
		}

		@Override
		public void onClick(View v) {
			// Stores the group for the confirmation dialog, then asks for dialog id 1, which
			// onCreateDialog builds.
			trackToDelete=(ChartGroup)v.getTag();
			showDialog(1);

		}
	}

	/**
	 * Lists shared track groups for mode 4. A row is checked by its owner id in selectedChartIds
	 * and shows the group's count of new tracks set by SharedTracksUpdateTask.
	 */
	public class SharedTrackAdapter extends BaseAdapter{

		public ArrayList<ChartGroup> downloadTracks=new ArrayList<ChartGroup>();
		public LayoutInflater xmlLayoutInflater;

		public SharedTrackAdapter(Context c,ArrayList<ChartGroup> tracks) {
			xmlLayoutInflater = LayoutInflater.from(c);
			this.downloadTracks=tracks;
		}

		@Override
		public int getCount() {
			return downloadTracks.size();
		}

		@Override
		public Object getItem(int i) {
			if(downloadTracks!=null &&i<downloadTracks.size()){
				return downloadTracks.get(i);
			}
			else{
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			SharedTrackViewHolder viewHolder;
			if (view == null) {
				view = xmlLayoutInflater
						.inflate(R.layout.download_adapter, null);
				viewHolder = new SharedTrackViewHolder();
				viewHolder.dateView=(TextView)view.findViewById(R.id.date);
				viewHolder.checkBox=(CheckBox)view.findViewById(R.id.ownerName);
				view.setTag(viewHolder);
			} else {
				viewHolder = (SharedTrackViewHolder)view.getTag();
			}

			ChartGroup tp = downloadTracks.get(i);
			if(selectedChartIds.contains(new Integer(tp.owner.id))){
				viewHolder.checkBox.setChecked(true);
			}else{
				viewHolder.checkBox.setChecked(false);
			}
			viewHolder.checkBox.setText(tp.owner.getDisplayTitle());
			UiUtils.appendAndSetView(UiUtils.newStringBuilder(""),tp.newTrackCount," Tracks", viewHolder.dateView);

			return view;
		}

		public class SharedTrackViewHolder{			
			public TextView dateView;
			public CheckBox checkBox;
		}
	}

	/**
	 * Downloads the selected tracks by serverId in batches. Each one not yet stored locally is
	 * saved with its points and folder, and tracks (not points, despite the field names) are
	 * counted as downloaded or failed for a summary dialog. getTracks is called only in mode 3, so
	 * in any other mode the batches save nothing.
	 */
	public class TrackDownloadTask extends AsyncTask<Void, String, Void>{

		public int totalPoints=0;
		public int downloadedPoints=0;
		public int failedPoints=0;
		public ArrayList<WayTrack> tracks=new ArrayList<WayTrack>();

		/**
		 * Handles a JSON array of points. The track row is saved first to get the local trackId
		 * that each point's wayId refers to. A JSON error after that leaves the track row saved
		 * but counts the track as failed. A null value saves nothing and counts as failed.
		 */
		public final void saveTrackPoints(JsonHelper connResult, WayTrack t) {

			if(connResult.stringValue!=null){
				t.trackId=FishTrackerApplication.database.saveTrack(t);
				ArrayList<WayTrackPoint> trackPoints=new ArrayList<WayTrackPoint>();
				try {
					JSONArray points=new JSONArray(connResult.stringValue);
					for(int i=0;i<points.length();i++){
						WayTrackPoint tp=WayTrackPoint.fromJson(points.getJSONObject(i));
						tp.wayId=t.trackId;
						trackPoints.add(tp);
					}

					// A track with an empty point array still counts as downloaded but stays in
					// tracks. Only tracks whose points were written are removed from the list,
					// which in mode 3 is newTracks itself.
					if(trackPoints.size()>0){
						FishTrackerApplication.database.saveWayPoints(trackPoints);
						trackPoints.clear();
						WayTrack toremove=null;
						for(WayTrack tempT:tracks){
							if(tempT.serverId ==t.serverId){
								toremove=tempT;
								break;
							}
						}
						if(toremove!=null){
							tracks.remove(toremove);
						}
					}
					downloadedPoints++;
				} catch (JSONException e) {
					e.printStackTrace();
					failedPoints++;
				}
			}else{
				failedPoints++;
			}
		}

		public final void saveTrackText(JsonHelper connResult, WayTrack t) {

			String value=connResult.stringValue;
			if(value!=null){
				String[] lines=value.split("\n");
				// A value with a single line stores nothing and counts as failed.
				if(lines.length>1){
					String[] d3=lines[1].split(",");
					int owner_id=Integer.parseInt(d3[1]);
					int server_id=Integer.parseInt(d3[0]);
					String created_date=d3[2];
					WayTrack t1=new WayTrack();
					t1.createdDate =GeoFormat.parseTimeMillis(created_date,DATE_FORMAT);
					t1.startLatitude=Double.parseDouble(d3[3]);
					t1.startLongitude=Double.parseDouble(d3[4]);
					t1.endLatitude=Double.parseDouble(d3[5]);
					t1.endLongitude=Double.parseDouble(d3[6]);
					t1.trackType=t.trackType;
					t1.netType=t.netType;
					t1.folder=t.folder;
					t1.color=t.color;
					t1.ownerId=owner_id;
					t1.ownerName=t.ownerName;
					t1.serverId=server_id;
					t1.note=DateUtils2.decodeSafely(t.note);
					t1.trackId=FishTrackerApplication.database.saveTrack(t1);
					ArrayList<WayTrackPoint> trackPoints=new ArrayList<WayTrackPoint>();
					// A malformed point line throws out of this method after the track row has
					// been saved. The exception reaches the catch in doInBackground, which skips
					// the rest of that batch.
					for(int i=2;i<lines.length;i++){							
						String[] d=lines[i].split(",");
						WayTrackPoint tp=new WayTrackPoint();
						tp.lat=Double.parseDouble(d[0]);
						tp.lng=Double.parseDouble(d[1]);
						tp.date=Long.parseLong(d[2]);
						tp.wayId=t1.trackId;
						trackPoints.add(tp);
					}

					if(trackPoints.size()>0){
						FishTrackerApplication.database.saveWayPoints(trackPoints);
						trackPoints.clear();
						WayTrack toremove=null;
						for(WayTrack tempT:tracks){
							if(tempT.serverId ==server_id){
								toremove=tempT;
								break;
							}
						}
						if(toremove!=null){
							tracks.remove(toremove);
						}
					}
					// Counts this track once, however many point lines it had.
					downloadedPoints++;
				}else{
					failedPoints++;
				}
			}else{
				failedPoints++;
			}
		}

		@Override
		protected void onProgressUpdate(String... text) {
			progressDialog5.setMessage(text[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// totalPoints is the number of selected ids, used as the "Selected Tracks" figure.
			totalPoints = selectedDepthIds.size();
			if(mode==3){
				// In mode 3 tracks is newTracks itself, not a copy, so removals in the save
				// methods shrink the list the adapter shows.
				tracks=newTracks;
			}
			// waysIds starts with every local serverId and gains each saved one. Tracks already
			// stored, or repeated across batches, are skipped without being counted.
			ArrayList<WayTrack> ways=FishTrackerApplication.database.getPlannedTracks();
			HashSet<Integer> waysIds=new HashSet<Integer>();
			for(WayTrack way:ways){
				waysIds.add(way.serverId);
			}

			// Holds folder names of type 2 already in the database. A track folder not in this set
			// gets a new Folder row of type 2 and is then added to the set, so it is inserted only
			// once per run.
			ArrayList<String> allFolders=FishTrackerApplication.database.getFolderNames(2);
			HashSet<String> folders=new HashSet<String>();
			for(String name:allFolders){
				folders.add(name);
			}

			int b=50;
			int end;

			// Tracks are requested in batches of 50 ids; end is the exclusive upper bound of the
			// current batch and becomes the next start, so a batch that throws is counted as
			// failed and the next batch follows.
			for(int i=0;i<selectedDepthIds.size();i=end){

				ArrayList<WayTrack> downloaded=new ArrayList<WayTrack>();
				// Example: with 120 selected ids the batches are 0-49, 50-99 and 100-119; subList
				// caps end at the list size.
				end=i+50;
				List<Integer> downloadIds=selectedDepthIds.subList(i, end>selectedDepthIds.size()?selectedDepthIds.size():end);

				// The progress label shows b, which starts at 50 and rises by 50 after each fetch
				// that does not throw.
				publishProgress(UiUtils.concatWithInt("Downloading...",b,"/").append(totalPoints).toString());

				try{
					if(mode==3){
						downloaded=ServerApi.instance.getTracks(downloadIds);
					}
					b+=50;
				}catch(Exception e){
					// the batch is counted as failed and skipped
					failedPoints+=downloadIds.size();
					e.printStackTrace();
					continue;
				}
				try{
					for(WayTrack track:downloaded){
						if(waysIds.contains(track.serverId)) {
							continue;
						}
						waysIds.add(track.serverId);
						if(track.folder!=null&&track.folder.trim().length()>0){
							if(!folders.contains(track.folder)){
								ContentValues cv=new ContentValues();
								cv.put("name", track.folder);
								cv.put("type", 2);
								FishTrackerApplication.database.database.insert("Folder", null, cv);
							}
							folders.add(track.folder);
						}
						JsonHelper connResult=new JsonHelper();
						connResult.stringValue=track.values;
						// The inherited isJson picks the parser: JSON goes to saveTrackPoints, and
						// anything else to saveTrackText.
						if(isJson(track.values)){
							saveTrackPoints(connResult, track);
						}else{
							saveTrackText(connResult, track);
						}
					}
					// The "modified_tracks" preference is cleared after each batch whose save loop
					// finished without an exception.
					FishTrackerApplication.putBooleanPref("modified_tracks", false);
				}catch(Exception e){
					e.printStackTrace();
				}	
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void c) {

			progressDialog5.dismiss();
			// Clearing the selection and resetting the select-all label means the next select-all
			// click selects again. The update task that matches the mode then recomputes which
			// tracks are still new.
			selectedDepthIds.clear();
			trackAdapter.notifyDataSetChanged();
			downloadSelectButton.setText(TVDataDownloadActivity.this.getResources().getString(R.string.downloadSelect));
			if(3==mode){
				TVDataDownloadActivity.this.new MyTracksUpdateTask().execute();
			}
			else{
				TVDataDownloadActivity.this.new SharedTracksUpdateTask().execute();
			}
			if(!TVDataDownloadActivity.this.isFinishing()){

				AlertDialog.Builder builder=new AlertDialog.Builder(TVDataDownloadActivity.this);
				UiUtils.appendAndSetMessage(UiUtils.setDialogTitle(builder,"Track Download Status","Selected Tracks - ")
						.append(totalPoints).append("\nDownloaded - ").append(downloadedPoints).append("\nFailed - "),failedPoints, builder,false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});
				AlertDialog alert= builder.create();				 
				alert.show();
			}
		}

	}

	/**
	 * Downloads a waypoint set for each selected id and merges it with the local stones. Stones
	 * are keyed by position in degrees, minutes and seconds, so a downloaded stone at the same DMS
	 * position as a stored one is not added. Every map entry is written in one upsertStonePoints
	 * call at the end: local entries carry their _id, downloaded ones do not.
	 */
	public class StoneDownloadTask extends AsyncTask<Void, String, Void>{

		public int errorCode;
		public int totalPoints=0;
		public int downloadedPoints=0;
		public int existingPoints=0;
		public int failedPoints=0;
		public HashMap<String, ContentValues> stones=new HashMap<String, ContentValues>();

		@Override
		protected void onProgressUpdate(String... text) {
			progressDialog5.setMessage(text[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			int size = selectedDepthIds.size();

			// Local stones seed the map; two local stones with the same DMS key keep only the
			// later one.
			for(StonePoint tp:FishTrackerApplication.database.getStonePoints()){
				CoordinateParts cp1 = CoordinateParts.toDms(tp.latitude,
						true);

				CoordinateParts cp2 = CoordinateParts.toDms(tp.longitude,
						false);

				// key of the coordinate parts, used to find duplicate stones
				String coords=cp1.degrees+","+cp1.minutes+","+cp1.seconds+","+cp2.degrees+","+cp2.minutes+","+cp2.seconds;
				ContentValues cv=new ContentValues();
				cv.put("lat", tp.latitude);
				cv.put("lng", tp.longitude);
				cv.put("notes", tp.notes);
				cv.put("saved", 1);
				cv.put("width",tp.width);
				cv.put("folder", tp.folder);
				cv.put("type", tp.stoneType);
				cv.put("owner", tp.ownerId);
				cv.put("_id", tp.rowId);

				stones.put(coords, cv);
			}

			for(int i=0;i<selectedDepthIds.size();i++){
				// Progress shows the 1-based index of the current id over the selection size.
				publishProgress(UiUtils.newStringBuilder("Downloading...").append(i+1).append("/").append(size).toString());

				int id=selectedDepthIds.get(i).intValue();
				// errorCode is reset for each id, so one failed request does not mark later ones
				// as failed.
				errorCode=0;
				JsonHelper connResult=null;
				try {
					connResult=ServerApi.instance.getWaypoints(id);
				} catch (CodedException e) {
					e.printStackTrace();
					errorCode=e.code;
				}
				if(errorCode==0&&connResult!=null&&connResult.stringValue!=null){
					boolean json;
					// JSON is detected by trying an object, then an array. The body is then read
					// as an array, so an object body ends in the JSONException catch below.
					try{
						new JSONObject(connResult.stringValue);
						json=true;
					}catch(JSONException e){
						try{
							new JSONArray(connResult.stringValue);
							json=true;
						}catch(JSONException e2){
							json=false;
						}
					}
					if(json){
						try{

							JSONArray points2=new JSONArray(connResult.stringValue);

							for(int s=0;s<points2.length();s++){
								JSONObject stoneJSON=points2.getJSONObject(s);
								try {

									StonePoint ts=StonePoint.fromJson(stoneJSON);
									CoordinateParts cp1 = CoordinateParts.toDms(ts.latitude,
											true);

									CoordinateParts cp2 = CoordinateParts.toDms(ts.longitude,
											false);

									String coords=cp1.degrees+","+cp1.minutes+","+cp1.seconds+","+cp2.degrees+","+cp2.minutes+","+cp2.seconds;

									// An existing key keeps the local entry unchanged; downloaded
									// values never overwrite it in this task.
									if(stones.get(coords)==null){

										ContentValues cv=new ContentValues();
										cv.put("lat", ts.latitude);
										cv.put("lng", ts.longitude);
										cv.put("notes", ts.notes);
										cv.put("saved", 1);
										cv.put("width", ts.width);
										cv.put("type", ts.stoneType);
										cv.put("owner", ts.ownerId);
										stones.put(coords, cv); 
									}

								} catch (Exception e) {
									failedPoints++;
									totalPoints++;
								}
							}
						}catch(JSONException e){
							e.printStackTrace();
						}

					}else{

						String[] lines=connResult.stringValue.split("\n");
						if(lines.length>1){
							String[] header=lines[1].split(",");
							for(int s=2;s<lines.length;s++){
								String[] d=lines[s].split(",");
								// Lines with two or fewer fields count as failed.
								if(d.length>2){
									try{
										double lat=Double.parseDouble(d[0]);
										double lng=Double.parseDouble(d[1]);
										CoordinateParts cp1 = CoordinateParts.toDms(lat,
												true);

										CoordinateParts cp2 = CoordinateParts.toDms(lng,
												false);

										String coords=cp1.degrees+","+cp1.minutes+","+cp1.seconds+","+cp2.degrees+","+cp2.minutes+","+cp2.seconds;
										if(stones.get(coords)==null){
											ContentValues cv=new ContentValues();
											cv.put("lat", Double.parseDouble(d[0]));
											cv.put("lng",  Double.parseDouble(d[1]));
											if(d.length>=3)
												cv.put("notes", DateUtils2.decodeSafely(d[2]));
											if(d.length>=4)
												cv.put("type", d[3]);
											cv.put("owner", Integer.parseInt(header[0]));
											cv.put("saved", 1);
											stones.put(coords, cv);
											downloadedPoints++;
											totalPoints++;
										}
										else{
											existingPoints++;
											totalPoints++;
										}
									}catch(Exception e){
										failedPoints++;
										totalPoints++;
									}
								}
								else{
									failedPoints++;
									totalPoints++;
								}
							}
						}

					}
					// reset the changed flag
					FishTrackerApplication.putBooleanPref("modified_stone", false);
				}
				else{
					failedPoints++;
					totalPoints++;
				}	
			}

			ArrayList<ContentValues> list=new ArrayList<ContentValues>();

			// totalPoints is replaced by the map size, so the dialog shows local plus new stones,
			// not only those downloaded.
			if(stones.values().size()>0){
				for(ContentValues cv:stones.values()){
					list.add(cv);
				}
				totalPoints=list.size();
				FishTrackerApplication.database.upsertStonePoints(list);
				list.clear();
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void c) {

			// Both hideProgress and progressDialog5.dismiss run, covering whichever indicator was
			// shown.
			hideProgress();
			progressDialog5.dismiss();
			downloadSelectButton.setText(TVDataDownloadActivity.this.getResources().getString(R.string.downloadSelect));
			if(!TVDataDownloadActivity.this.isFinishing()){

				AlertDialog.Builder builder=new AlertDialog.Builder(TVDataDownloadActivity.this);
				builder.setMessage(UiUtils.setDialogTitle(builder,"Stone Download Status","Total Stones - ")
						.append(totalPoints).append("\nDownloaded").toString())
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});
				AlertDialog alert= builder.create();

				alert.show();
			}

		}

	}

	/**
	 * Downloads every stone URL of the user by index, whichever rows are selected, and merges the
	 * results with local stones by DMS key. Unlike StoneDownloadTask, a matching JSON stone
	 * overwrites the local notes and folder when its own are non-empty. Text-format rows are
	 * checked with hasStoneAt and written per URL, outside the map. Catch logs are fetched last.
	 */
	public class SharedStoneDownloadTask extends AsyncTask<Void, String, Void>{

		public int errorCode;
		public int totalPoints=0;
		public HashMap<String, ContentValues> stones=new HashMap<String, ContentValues>();

		@Override
		protected void onProgressUpdate(String... text) {
			progressDialog5.setMessage(text[0]);
		}

		@Override
		protected Void doInBackground(Void... p) {

			for(StonePoint tp:FishTrackerApplication.database.getStonePoints()){
				CoordinateParts cp1 = CoordinateParts.toDms(tp.latitude,
						true);

				CoordinateParts cp2 = CoordinateParts.toDms(tp.longitude,
						false);

				String coords=cp1.degrees+","+cp1.minutes+","+cp1.seconds+","+cp2.degrees+","+cp2.minutes+","+cp2.seconds;
				ContentValues cv=new ContentValues();
				cv.put("lat", tp.latitude);
				cv.put("lng", tp.longitude);
				cv.put("notes", tp.notes);
				cv.put("saved", 1);
				cv.put("width",tp.width);
				cv.put("folder", tp.folder);
				cv.put("type", tp.stoneType);
				cv.put("owner", tp.ownerId);
				cv.put("_id", tp.rowId);

				stones.put(coords, cv);
			}

			// Relies on user being non-null; the download button picks this task only when user is
			// set.
			for(int i=0;i<user.stonesUrls.size();i++){

				errorCode=0;
				JsonHelper connResult=null;
				try {
					connResult=ServerApi.instance.downloadStoneUrl(i);
				} catch (CodedException e) {
					e.printStackTrace();
					errorCode = e.code;
				}					

				// A failed or empty response skips that URL without being counted.
				if(errorCode!=0||connResult==null) continue;
				String value = connResult.stringValue;

				if(value!=null){

					if(isJson(value)){

						try{
							// Folder names of type 1 are loaded for each URL. A stone folder not
							// in the set gets a new Folder row of type 1 and is then added to the
							// set.
							ArrayList<String> allFolders=FishTrackerApplication.database.getFolderNames(1);
							HashSet<String> folders=new HashSet<String>();
							for(String name:allFolders){
								folders.add(name);
							}
							JSONArray points2=new JSONArray(connResult.stringValue);

							for(int s=0;s<points2.length();s++){
								JSONObject stoneJSON=points2.getJSONObject(s);
								try {

									StonePoint ts=StonePoint.fromJson(stoneJSON);
									CoordinateParts cp1 = CoordinateParts.toDms(ts.latitude,
											true);

									CoordinateParts cp2 = CoordinateParts.toDms(ts.longitude,
											false);

									String coords=cp1.degrees+","+cp1.minutes+","+cp1.seconds+","+cp2.degrees+","+cp2.minutes+","+cp2.seconds;

									if(ts.folder!=null&&ts.folder.trim().length()>0){
										if(!folders.contains(ts.folder)){
											ContentValues folderValues=new ContentValues();
											folderValues.put("name", ts.folder);
											folderValues.put("type", 1);
											FishTrackerApplication.database.database.insert("Folder", null, folderValues);
										}
										folders.add(ts.folder);
									}

									ContentValues cv=null;

									if(stones.get(coords)!=null){
										cv=stones.get(coords);
										if(ts.notes.trim().length()>0){
											cv.put("notes",ts.notes);
										}
										if(ts.folder.trim().length()>0){
											cv.put("folder",ts.folder);
										}
									}
									else{
										cv=new ContentValues();
										cv.put("lat", ts.latitude);
										cv.put("lng", ts.longitude);
										cv.put("notes", ts.notes);
										cv.put("saved", 1);
										cv.put("width", ts.width);
										cv.put("folder", ts.folder);
										cv.put("type", ts.stoneType);
										cv.put("owner", ts.ownerId);
									}

									stones.put(coords, cv); 

								} catch (Exception e) {
								}
							}
						}catch(JSONException e){
							e.printStackTrace();
						}

					}  else{
						String[] items=value.split("\n");
						if(items.length>2){
							String[] headers=items[2].split(",");
							int latColumn=0;
							int lonColumn=0;
							int remarkColumn=0;
							int typeColumn=0;
							int ownerColumn=0;
							for(int s=0;s<headers.length;s++){
								if(headers[s].equalsIgnoreCase("lat")||headers[s].equalsIgnoreCase("Latitude")){
									latColumn=s;
								}
								if(headers[s].equalsIgnoreCase("lng")||headers[s].equalsIgnoreCase("Longitude"))
									lonColumn=s;
								if(headers[s].equalsIgnoreCase("Remarks")){
									remarkColumn=s;
								}
								if(headers[s].equalsIgnoreCase("StoneType")){
									typeColumn=s;
								}
								if(headers[s].equalsIgnoreCase("Owner")){
									ownerColumn=s;
								}					
							}
							ArrayList<ContentValues> stones1=new ArrayList<ContentValues>();
							for(int t=3;t<items.length;t++){
								String[] coord_all=items[t].split(",");
								if(coord_all.length>2){
									try{

										// Duplicates here are checked against the database by
										// exact coordinates, not by DMS key as in the JSON path.
										if(!FishTrackerApplication.database.hasStoneAt(Double.parseDouble(coord_all[latColumn]), Double.parseDouble(coord_all[lonColumn]))){

											ContentValues cv=new ContentValues();
											cv.put("lat", Double.parseDouble(coord_all[latColumn]));
											cv.put("lng",  Double.parseDouble(coord_all[lonColumn]));
											if(coord_all.length>=(remarkColumn+1))
												cv.put("notes", DateUtils2.decodeSafely(coord_all[remarkColumn]));
											if(coord_all.length>=(typeColumn+1))
												cv.put("type", coord_all[typeColumn]);
											// The owner is parsed from its column. A non-numeric
											// value throws, and the row is still counted in
											// totalPoints.
											cv.put("owner", Integer.parseInt(coord_all[ownerColumn]));
											cv.put("saved", 1);
											stones1.add(cv);
											totalPoints++;
										}
										else{
											totalPoints++;
										}
									}catch (Exception e) {
										e.printStackTrace();
										totalPoints++;
									}
								}
							}
							// Rows from each text body are written at once, before the merged map
							// is written.
							if(stones1.size()>0){
								FishTrackerApplication.database.upsertStonePoints(stones1);
								stones1.clear();
							}

						}
						else{
							totalPoints++;
						}

					}

					// reset the changed flag
					FishTrackerApplication.putBooleanPref("modified_stone", false);				

				}
			}
			ArrayList<ContentValues> list1=new ArrayList<ContentValues>();

			if(stones.values().size()>0){
				for(ContentValues cv:stones.values()){
					list1.add(cv);
				}
				// When the map has entries, totalPoints becomes its size, replacing the row counts
				// gathered from text bodies.
				totalPoints=list1.size();
				FishTrackerApplication.database.upsertStonePoints(list1);
				list1.clear();
			}

			try {
				// Catch logs are replaced, not merged: the table is emptied once the new list has
				// been fetched, so a failed fetch leaves it as it was.
				ArrayList<CatchRecord> logs = ServerApi.instance.getCatchLogs();
				FishTrackerApplication.database.database.delete("CatchLog", null, null);
				FishTrackerApplication.database.upsertCatchRecord(logs);
			} catch (Exception e){
				e.printStackTrace();
			}

			return null;
		}

		
		@Override
		protected void onPostExecute(Void c) {

			hideProgress();
			progressDialog5.dismiss();
			downloadSelectButton.setText(TVDataDownloadActivity.this.getResources().getString(R.string.downloadSelect));
			if(!TVDataDownloadActivity.this.isFinishing()){

				AlertDialog.Builder builder=new AlertDialog.Builder(TVDataDownloadActivity.this);
				builder.setMessage(UiUtils.setDialogTitle(builder,"Stone Download Status","Total Stones - ")
						.append(totalPoints).append("\nDownloaded ").toString())
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});
				AlertDialog alert= builder.create();

				alert.show();
			}

		}
	}

	/**
	 * Fetches all destinations in one request and saves each parsed point as soon as it is read. A
	 * failed or empty response counts one failure, while a non-JSON body is ignored with both
	 * counters at 0. A JSON error partway leaves earlier points saved and the
	 * "modified_navigation" preference unchanged.
	 */
	public class NavigateDownloadTask extends AsyncTask<Void, String, Void> {

		public int errorCode;
		public int failedPoints=0;
		public int savedPoints=0;

		@Override
		protected void onProgressUpdate(String... text) {
			progressDialog5.setMessage(text[0]);
		}

		@Override
		protected Void doInBackground(Void... p) {						
			JsonHelper connResponse=null;

			try {
				connResponse=ServerApi.instance.downloadNavigation();
			} catch (CodedException e) {
				e.printStackTrace();
				this.errorCode=e.code;
			}

			if(this.errorCode!=0||connResponse==null||connResponse.stringValue==null) {
				failedPoints++;
			}
			else{
				if(isJson(connResponse.stringValue)){
					try{
						JSONArray navigatePoints=new JSONArray(connResponse.stringValue);
						ArrayList<NavigateToPoint> list=new ArrayList<NavigateToPoint>();

						for(int i=0;i<navigatePoints.length();i++){
							JSONObject navJSON=navigatePoints.getJSONObject(i);
							NavigateToPoint stonePoint=NavigateToPoint.fromJson(navJSON);
							list.add(stonePoint);
							// savedPoints is incremented before saveNavigatePoint runs.
							savedPoints++;
							FishTrackerApplication.database.saveNavigatePoint(stonePoint);
						}

						FishTrackerApplication.putBooleanPref("modified_navigation", false);

					}catch(JSONException jse){
						jse.printStackTrace();

					}

				}
			}


			return null;
		}


		@Override
		protected void onPostExecute(Void c) {
			hideProgress();
			progressDialog5.dismiss();
			downloadSelectButton.setText(TVDataDownloadActivity.this.getResources().getString(R.string.downloadSelect));
			if(!TVDataDownloadActivity.this.isFinishing()){

				AlertDialog.Builder builder= new AlertDialog.Builder(TVDataDownloadActivity.this);
				UiUtils.appendAndSetMessage(UiUtils.setDialogTitle(builder,"Download Status","Total - ")
						.append(savedPoints).append(", Failed - "),failedPoints,builder,false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});
				AlertDialog alert= builder.create();				 
				alert.show();
			}
		}

	}

	/**
	 * Fetches the sent track groups and shows them in mode 8 even after an error. In that case the
	 * list shows whatever sendTrackGroups held before.
	 */
	public class SendTracksLoadTask extends AsyncTask<Void, String, Void> {


		public int errorCode=0;
		@Override
		protected Void doInBackground(Void... params) {
			publishProgress("Downloading Send Tracks Details...");
			try {
				sendTrackGroups=ServerApi.instance.getSentTracks();

			} catch (CodedException e) {
				e.printStackTrace();
				errorCode=e.code;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void v) {

			hideProgress();
			showTrackDeleteList(TVDataDownloadActivity.this);
			if(this.errorCode!=0)
				handleHttpError(this.errorCode);
		}	
		@Override
		protected void onProgressUpdate(String... text) {
			setProgressMessage(text[0]);
		}		
	}
	/**
	 * Switches the activity to mode 8: every selection is cleared and sendTrackGroups is shown in
	 * a new TrackDeleteAdapter. In this mode the download and row-click handlers return at once,
	 * and select-all only flips its label. Deletion goes through each row's delete label.
	 */
	public static void showTrackDeleteList(TVDataDownloadActivity activity){
		activity.selectedDepthIds.clear();
		activity.downloadList.clear();
		activity.selectedChartIds.clear();
		activity.mode=8;
		activity.trackDeleteAdapter=activity.new TrackDeleteAdapter(activity.getApplicationContext(),activity.sendTrackGroups);
		activity.listView.setAdapter(activity.trackDeleteAdapter);
		activity.trackDeleteAdapter.notifyDataSetChanged();
	}
	/**
	 * Deletes one sent track group by owner id. On success the whole activity is closed with
	 * finish() instead of the list being refreshed.
	 */
	public class DeleteTrackTask extends AsyncTask<Integer, Void, Void> {

		public int errorCode;

		@Override
		protected Void doInBackground(Integer... arg0) {

			try {

				ServerApi.instance.deleteTrackGroup(arg0[0]);
			} catch (CodedException e) {				
				e.printStackTrace();
				errorCode=e.code;
			}			

			return null;
		}


		@Override
		protected void onPostExecute(Void r) {
			hideProgress();
			if(errorCode==0){
				finish();
			}
			else{
				handleHttpError(errorCode);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result, the storage permission, decides whether ChartFileTask runs.
		if(requestCode == REQUEST_WRITE_STORAGE && grantResults.length > 0){
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED){

				ChartFileTask downloadChartTask=new ChartFileTask();
				downloadChartTask.execute();
			}
			else{
				Toast.makeText(TVDataDownloadActivity.this, "Permission denied", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onSyncFinished(int totalCount, int downloadedCount, int errorCount) {
			selectedChartIds.clear();
			downloadSelectButton.setText(TVDataDownloadActivity.this.getResources().getString(R.string.downloadSelect));
			new SharedTracksUpdateTask().execute();
			sharedTrackAdapter.notifyDataSetChanged();

			if(!TVDataDownloadActivity.this.isFinishing()){

				AlertDialog.Builder builder= new AlertDialog.Builder(TVDataDownloadActivity.this);
				builder.setTitle("Track Download Status");
				UiUtils.appendAndSetMessage(new StringBuilder().append("Selected Tracks - ").append(totalCount).append("\nDownloaded - ").append(downloadedCount).append("\nFailed - "),errorCount,builder,false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
							}
						});
				AlertDialog alert= builder.create();
				alert.show();
			}

	}

	@Override
	public void onChartListLoaded() {
		stoneAdapter=new StoneAdapter(TVDataDownloadActivity.this.getApplicationContext(),downloadList);
		listView.setAdapter(stoneAdapter);
	}

	@Override
	public void onDepthDownloadFinished() {
		downloadSelectButton.setText(TVDataDownloadActivity.this.getResources().getString(R.string.downloadSelect));
	}

	@Override
	public void onDetailsDownloadFinished() {
		setSharedStonesCount(storeItems.size());

		TVDataDownloadActivity.this.new MyTracksUpdateTask().execute();
		TVDataDownloadActivity.this.new SharedTracksUpdateTask().execute();
	}

}
