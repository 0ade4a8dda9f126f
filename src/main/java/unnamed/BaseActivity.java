/*
 * Base activity for the app's screens. It sets up a full-screen window, one progress dialog,
 * preferences and connectivity access, and starts the app's background service when it is not
 * already running. It sends users to a login or home screen chosen by their stored user type, and
 * turns an HTTP 401 into a return to login. Its inner AsyncTasks fetch chart lists, shared
 * details, depth data, tracks and map tile files, store them in the local database or on disk, and
 * report progress through the shared dialog. When they finish they call hook methods that
 * subclasses may override. ChartListTask fills downloadList and downloadsById, which
 * DepthDownloadTask later reads for the ids in selectedDepthIds.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rennobex.AdminHomeActivity;
import com.rennobex.AdvertisementActivity;
import com.rennobex.AuctioneerHomeActivity;
import com.rennobex.BoatOwnerHomeActivity;
import com.rennobex.DealerMainActivity;
import com.rennobex.DealerSubHomeActivity;
import com.rennobex.EngineHomeActivity;
import com.rennobex.FishBuyerHomeActivity;
import com.rennobex.FishDepartmentHomeActivity;
import com.rennobex.FishSupplierHomeActivity;
import com.rennobex.FishTrackerApplication;
import com.rennobex.HomeActivity;
import com.rennobex.LanguageActivity;
import com.rennobex.LoginActivity;
import com.rennobex.MasterFishDepartmentHomeActivity;
import com.rennobex.RennobexService;
import com.rennobex.OtherLoginActivity;
import com.rennobex.RegisterActivity;
import com.rennobex.SellerHomeActivity;
import com.rennobex.TokenAgentHomeActivity;
import com.rennobex.hd.R;
import com.rennobex.model.ShapePoint;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.FileDownloadID;
import com.rennobex.models.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;

public abstract class BaseActivity extends Activity {

	/**
	 * Built once in onCreate and reused by every task through showProgress, setProgressMessage and
	 * hideProgress, so only one progress dialog exists per activity.
	 */
	public ProgressDialog progressDialog;
	public ConnectivityManager connectivityManager;

	/**
	 * Replaced as a whole by DetailsTask with the server's list of the user's own tracks.
	 */
	public ArrayList<WayTrack> myTracks = new ArrayList<WayTrack>();
	/**
	 * Cleared and refilled by DetailsTask, with shared stone entries of public type 2 filtered by
	 * the user's region.
	 */
	public ArrayList<FileDownloadID> storeItems = new ArrayList<FileDownloadID>();
	/**
	 * Replaced by DetailsTask with the shared track groups from the server.
	 */
	public ArrayList<ChartGroup> sharedGroups = new ArrayList<ChartGroup>();

	/**
	 * Filled by ChartListTask.onPostExecute and never cleared there, so each run of that task
	 * appends to what is already in the list.
	 */
	public ArrayList<FileDownloadID> downloadList = new ArrayList<FileDownloadID>();
	/**
	 * Maps a chart id to its entry, with reserved holding the chart type. DepthDownloadTask looks
	 * up each selected id here to pick the plain depth download or the zip download, so
	 * ChartListTask must have run first.
	 */
	public HashMap<Integer, FileDownloadID> downloadsById = new HashMap<Integer, FileDownloadID>();
	
	/**
	 * Ids read by DepthDownloadTask. The value 0 means the user's own depth data; any other value
	 * must be a key of downloadsById.
	 */
	public ArrayList<Integer> selectedDepthIds = new ArrayList<Integer>();
	/**
	 * Owner ids read by TrackDownloadTask. Only groups in selectedGroups whose owner id appears
	 * here have their tracks downloaded.
	 */
	public ArrayList<Integer> selectedChartIds = new ArrayList<Integer>();
	/**
	 * Groups read by TrackDownloadTask. Their tracks seed failedList, and their owners supply the
	 * names stored on downloaded tracks.
	 */
	public ArrayList<ChartGroup> selectedGroups = new ArrayList<ChartGroup>();

	public SharedPreferences prefs;
	/**
	 * Optional dimming layer. When it is null, onResume skips the night-mode tint.
	 */
	public View overlayView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before content is added, so subclasses
		// must call super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Cancelable, so the user can close it with back while a task keeps running in the
		// background.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		
		
		// Scans all running services for the app's service class by name and starts the service
		// only when no match is found, so repeated onCreate calls do not send another start
		// request for a service that is already running.
		ActivityManager manager = (ActivityManager) FishTrackerApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
		boolean serviceRunning = false;
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			
			if (RennobexService.class.getName().equals(service.service.getClassName())) {
				serviceRunning = true;
			}
		}
		if (!serviceRunning) {
			Intent serviceIntent = new Intent(this, RennobexService.class);
			this.startService(serviceIntent);
		}
     
	}

	@Override
	public void onResume() {
		super.onResume();
		// Kept in a static flag on the application object so code outside the activity can tell
		// whether any screen is in the foreground.
		FishTrackerApplication.isAppVisible = true;
		int nightProgress = FishTrackerApplication.getIntPref("night_progress");
		// The night level is a percentage stored in preferences. For example, 40 gives 0.4, and
		// 255 × 0.4 = 102, so the overlay becomes black with alpha 102.
		float alphaPercentage = ((float) nightProgress / 100);
		int alpha = Math.round(Color.alpha(Color.BLACK) * alphaPercentage);
		 try{
			 if(overlayView!=null){
		// Levels of 10 or below give a fully transparent overlay instead of a faint tint.
		if (nightProgress <= 10) {
				overlayView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			} else {
				overlayView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
			}
			} 
		 }catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		FishTrackerApplication.isAppVisible = false;
	}

	/**
	 * Empty hooks that subclasses override. Each is called from a task's onPostExecute on the UI
	 * thread, after the progress dialog has been hidden.
	 */
	public void onDepthDownloadFinished() {}
	public void onChartDownloadFinished() {}
	public void onDetailsDownloadFinished() {}
	public void onChartListLoaded() {}
	public void onSyncFinished(int total, int success, int fail) {}
	
	/**
	 * A 401 sends the user to a login screen. The role-based types listed go to the separate login
	 * screen, and every other type goes to the standard one; the activity then finishes. Any other
	 * code shows a generic error dialog, unless the activity is already finishing.
	 */
	public void handleHttpError(int code) {
		if(code == 401) {
			final String userType = FishTrackerApplication.getUserType();
			Intent nextIntent;
			if("fisherymanager".equals(userType) || "fishbuyer".equals(userType) || "fishsupplier".equals(userType) || "boatowner".equals(userType) 
					|| "masterfisherymanager".equals(userType) || "engine".equals(userType) || "dealer".equals(userType) || "seller".equals(userType) || "tokenagent".equals(userType)
					|| "admin".equals(userType) || "auctioneer".equals(userType) || "subdealer".equals(userType))
				nextIntent = new Intent(this.getApplicationContext(), OtherLoginActivity.class);
			else
				nextIntent = new Intent(this.getApplicationContext(), LoginActivity.class);
				nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
			finish();
		} else {
			if(!this.isFinishing()) {
				
				DialogHelper.showMessage(null, getString(R.string.error_message), this);
				
			}
		}
	}
	
	/**
	 * Returns true when the text parses as a JSON object, or failing that as a JSON array, and
	 * false when both parses throw JSONException. TrackDownloadTask uses it to tell JSON point
	 * lists from CSV text.
	 */
	public boolean isJson(String string) {
		
		try { 
	      new JSONObject(string); 
	    } catch (JSONException ex) {
	       
	        try 
	        { 
	            new JSONArray(string); 
	        } catch (JSONException ex1) { 
	            return false; 
	        }
	    }
	    return true; 
		
	}
	
	/**
	 * Does nothing when the dialog is already visible. It resets the message to the default and
	 * skips show() on a finishing activity, because showing a dialog over a window that is going
	 * away fails.
	 */
	public void showProgress() {
		if(progressDialog.isShowing()) return;
		progressDialog.setMessage(getString(R.string.please_wait));
		if(!isFinishing())
			progressDialog.show();
	}

	/**
	 * Called from each task's onProgressUpdate on the UI thread. When the dialog is hidden it is
	 * shown first, because showProgress sets the default text, and the given message is then
	 * applied on top.
	 */
	public void setProgressMessage(String message) {
		if(progressDialog.isShowing())
			progressDialog.setMessage(message);
		else {
			showProgress();
			progressDialog.setMessage(message);
		}
	}

	public void hideProgress() {
		if(progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * Returns false when there is no active network, and otherwise whether that network reports a
	 * connection.
	 */
	public boolean isNetworkAvailable() {
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    if(activeNetworkInfo == null) return false;
	    return activeNetworkInfo.isConnected();
	}
	
	/**
	 * Shows the stored depth-reading count followed by " Days more". The OK button only closes the
	 * dialog.
	 */
	public void showDaysRemaining() {
		int depthRead = FishTrackerApplication.getDepthReading();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setMessage(depthRead+" Days more");
		   builder.setCancelable(true);
		   builder.setPositiveButton(Translations.getInstance().translateToCurrentLanguage(R.string.OK),
		           new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		          
		       }
		   });
		
		   AlertDialog alert = builder.create();
		   alert.show();
	}
	/**
	 * True only when the system UI mode type is television.
	 */
	public boolean isTvMode() {
		UiModeManager uiModeManager = (UiModeManager)
		this.getSystemService(UI_MODE_SERVICE);
		int currentMode = uiModeManager.getCurrentModeType();
		if(currentMode == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION)
			return true;
		else 
			return false;
	}
	/**
	 * UiUtils puts the plan-expired text on the builder and returns the OK label. Pressing OK
	 * finishes this activity.
	 */
	public void showPlanExpired(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_plan_expired, builder, true, R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
		
	}
	/**
	 * finish() is called first, but the method keeps running and starts the next screen. The
	 * listed user types each open their own home screen with FLAG_ACTIVITY_CLEAR_TOP. Otherwise, a
	 * user with consumer credentials goes to the language picker if no language is saved, or to
	 * the advertisement screen if one is. A user without credentials goes to registration when
	 * online and to the plain home screen when offline.
	 */
	public void navigateToHome(){
		String userType = FishTrackerApplication.getUserType();
		finish();
		if("fisherymanager".equals(userType)) {
			Intent nextIntent = new Intent(this, FishDepartmentHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		} else if("masterfisherymanager".equals(userType)) {
			Intent nextIntent = new Intent(this, MasterFishDepartmentHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}else if("fishbuyer".equals(userType)) {
			Intent nextIntent = new Intent(this, FishBuyerHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}else if("fishsupplier".equals(userType)) {
			Intent nextIntent = new Intent(this, FishSupplierHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}else if("boatowner".equals(userType)) {
			Intent nextIntent = new Intent(this, BoatOwnerHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}else if("dealer".equals(userType)) {
			Intent nextIntent = new Intent(this, DealerMainActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}else if("subdealer".equals(userType)) {
			Intent nextIntent = new Intent(this, DealerSubHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}else if("auctioneer".equals(userType)) {
			Intent nextIntent = new Intent(this, AuctioneerHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}else if("seller".equals(userType)) {
			Intent nextIntent = new Intent(this, SellerHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}else if("tokenagent".equals(userType)) {
			Intent nextIntent = new Intent(this, TokenAgentHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}else if("admin".equals(userType)) {
			Intent nextIntent = new Intent(this, AdminHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}else if("engine".equals(userType)) {
			Intent nextIntent = new Intent(this, EngineHomeActivity.class);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
		}  else if(FishTrackerApplication.hasConsumerCredentials()){
			String lang = prefs.getString("language", null);
			// A language value that is null or only whitespace counts as unset.
			if(lang == null || lang.trim().length() == 0){
				Intent nextIntent = new Intent(this, LanguageActivity.class);
				startActivity(nextIntent);
				finish();
			} else {
				Intent nextIntent = new Intent(this, AdvertisementActivity.class);
				startActivity(nextIntent);
				finish();
			}
		} else {
			if(isNetworkAvailable()) {
				Intent nextIntent = new Intent(this, RegisterActivity.class);
				startActivity(nextIntent);
				finish();
			} else {
				Intent nextIntent = new Intent(this, HomeActivity.class);
				startActivity(nextIntent);
				finish();
			}
		}
		
	}
	
	/**
	 * Downloads the depth sets chosen in selectedDepthIds into the local database and counts the
	 * stored records in appended, which is shown in the final status dialog.
	 */
	public class DepthDownloadTask extends AsyncTask<Void, String, Void> {
		public User user;
		public int appended = 0;
		/**
		 * Set only after a zip import commits. Until then every zip download first empties the
		 * Shape and ShapePoint tables, so with several zip sets the second one adds to the first
		 * instead of wiping it.
		 */
		private boolean shapesCleared = false;
		public DepthDownloadTask(User user) {
			this.user = user;
		}
		
		@Override
		public void onProgressUpdate(String... values) {
			setProgressMessage(values[0]);
		}
		
		/**
		 * Streams one shared depth zip and imports it inside a single database transaction. JSON
		 * entries hold one shape object per line. CSV entries hold one record per line, and the
		 * first character of the line picks the record kind. Any exception ends the transaction
		 * without marking it successful, which rolls back both the table clearing and the rows
		 * already inserted.
		 */
		public final void downloadShareZip(int shareId){
			publishProgress("Start downloading...");
			FishDatabase database = FishTrackerApplication.database;
			database.database.beginTransaction();
			if (!shapesCleared) {
			database.database.delete("Shape", null, null);
			database.database.delete("ShapePoint", null, null);
			}
			
			String mUrl = String.format("http://api.example:3001/api//share_depths/%d/downloadzip?access_token=%s",
					shareId,
					FishTrackerApplication.getAccessToken());
			try {
				URL url = new URL(mUrl);
				
				URLConnection conection = url.openConnection();
				conection.connect();
				conection.getContentLength();
				
				ZipInputStream fis = new ZipInputStream(conection.getInputStream());
	            ZipEntry ze = fis.getNextEntry();
	            
	            while (ze != null) {
	                // Entries that end in neither .csv nor .json are skipped.
	                if(!ze.getName().endsWith(".csv")){
	                	if(ze.getName().endsWith(".json")){
	                		
	                		// The reader wraps the zip stream itself and stops at the end of the
	                		// current entry. It is not closed, because closing it would close the
	                		// zip stream and lose the remaining entries.
	                		BufferedReader bufferedReader = new BufferedReader( (new InputStreamReader(fis)));
	        				String line;
	       				
	        				ArrayList<String> itemsList = new ArrayList<String>();
	        				System.out.println("dev:r:start");
	        				while ((line = bufferedReader.readLine()) != null) {
	        					if (line.trim().length() > 0) itemsList.add(line);
	        				}
	        				System.out.println("dev:r:end");
	        				ArrayList<ShapeRecord> parallelShapeRecords = new ArrayList<ShapeRecord>();
	        				ArrayList<ShapeRecord> shapeRecords = new ArrayList<ShapeRecord>();
	        				ArrayList<ShapeRecord> routes = new ArrayList<ShapeRecord>();
	        				int i = 0;
	        				
	        				for (String l : itemsList) {
	        					if(l.trim().length()  == 0)
	        						continue;
	        					
	        					publishProgress("Parsing  "+i+"/"+itemsList.size());
	        					parallelShapeRecords.addAll(parseShapeLine(l));
	        					i++;
	        				}
	        				// JSON records of type 0 and 5 are stored as plain shapes and type 1
	        				// as routes. Records of any other type are dropped.
	        				for (ShapeRecord sr : parallelShapeRecords) {
	        					if(sr.type == 0) shapeRecords.add(sr);
	        					else if(sr.type == 1) routes.add(sr);
	        					else if(sr.type == 5) {
	        						shapeRecords.add(sr);
	        					}
	        				}
	    					if(shapeRecords.size() > 0){
	    						ArrayList<ShapePoint> csPoints = new ArrayList<ShapePoint>();
	    						// saveShapes is called before the points are collected, so that
	    						// sr.id holds the database id which each point then copies as its
	    						// shapeId.
	    						FishTrackerApplication.database.saveShapes(shapeRecords);
	    						for (ShapeRecord sr :shapeRecords) {
	    							for (ShapePoint p : sr.points) {
	    								p.shapeId = sr.id;
	    								csPoints.add(p);
	    							}
	    						}
	    						appended += csPoints.size();
	    						FishTrackerApplication.database.saveShapePoints(csPoints);
	    					}
	    					if(routes.size() > 0){
	    						ArrayList<ShapePoint> points = new ArrayList<ShapePoint>();
	    						FishTrackerApplication.database.saveShapes(routes);
	    						int ri = 0;
	    						for (ShapeRecord sr :routes) {
	    							publishProgress("Adding  "+ri+"/"+routes.size());
	    							for (ShapePoint p : sr.points) {
	    								p.shapeId = sr.id;
	    								points.add(p);
	    							}
	    							// The child shapes of each route are saved so that their ids
	    							// exist before their points are tagged. The route itself is
	    							// then saved once more.
	    							FishTrackerApplication.database.saveShapes(sr.children);
	    							for (ShapeRecord rd :sr.children) {
	    								for (ShapePoint p : rd.points) {
	    									p.shapeId = rd.id;
	    									points.add(p);
	    								}
	    							}
	    							FishTrackerApplication.database.saveShape(sr);
	    							ri++;
	    						}
	    						FishTrackerApplication.database.saveShapePoints(points);
	    						appended += points.size();
	    					}
	                	}
	                	
	                }
	                else
	                {
		                BufferedReader bufferedReader = new BufferedReader(
		                        (new InputStreamReader(fis)));
		                String line;
		                ArrayList<String> itemsList = new ArrayList<String>();
		                while ((line = bufferedReader.readLine()) != null) {
							if (line.trim().length() > 0)
								itemsList.add(line);
						}
		                ArrayList<ShapeRecord> parallelShapeRecords = new ArrayList<ShapeRecord>();
						ArrayList<ShapeRecord> routes = new ArrayList<ShapeRecord>();
						for (String l : itemsList) {
							// The first character picks the record kind: 5 and 4 are markers, 3
							// and 0 are plain shapes, and 1 is a route. Lines that start with any
							// other character are ignored.
							if (l.startsWith("5")) {
								ShapeRecord shapeRecord = ShapeRecord.parseMarkerLine(l);
								parallelShapeRecords.add(shapeRecord);
								if(shapeRecord.points.size() > 0){
									// every point of the record is stored as a stone point
									for (ShapePoint point : shapeRecord.points) {
										StonePoint sp = new StonePoint();
										sp.notes = shapeRecord.description;
										sp.code = shapeRecord.name;
										sp.latitude = point.getLatitude();
										sp.longitude = point.getLongitude();
										
										try {
											FishTrackerApplication.database.insertStonePoint(sp);
										} catch (Exception e2) {
											e2.printStackTrace();
										}
									}
								}
							} else if (l.startsWith("4")) {
								// A type 4 marker gives a single stone point from its first point.
								// That point is also added as a navigation target, and the
								// modified_navigation flag is set.
								ShapeRecord shapeRecord = ShapeRecord.parseMarkerLine(l);
								parallelShapeRecords.add(shapeRecord);
								if(shapeRecord.points.size() > 0){
									StonePoint sp = new StonePoint();
									sp.notes = shapeRecord.description;
									sp.code = shapeRecord.name;
									ShapePoint point = shapeRecord.points.get(0);
									sp.latitude = point.getLatitude();
									sp.longitude = point.getLongitude();
									
									 try {
										FishTrackerApplication.database.insertStonePoint(sp);
										} catch (Exception e2) {
											e2.printStackTrace();
										}
									
									// Adding Stone point into NavigateToPoint for users to navigate
									try {
								    	FishDatabase db = FishTrackerApplication.database;
								    	FishTrackerApplication.putBooleanPref("modified_navigation", true);
								    	ContentValues values = new ContentValues();
								    	values.put("lat", sp.latitude);
								    	values.put("lng", sp.longitude);
								    	values.put("name", sp.code);
								    	long id = 0;
								    	if(id > 0)
								    		values.put("_id", id);
								    	// CONFLICT_REPLACE overwrites an existing row when the
								    	// insert hits a uniqueness conflict instead of failing.
								    	db.database.insertWithOnConflict("NavigateToPoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
							} else if (l.startsWith("3")) {
								ShapeRecord shapeRecord = ShapeRecord.parseLine(l);
								parallelShapeRecords.add(shapeRecord);
							} else if (l.startsWith("1")) {
								ShapeRecord shapeRecord = ShapeRecord.parseLine(l);
								// Route length is stored as the path length from DialogHelper
								// divided by 10000.
								shapeRecord.length = DialogHelper.pathLength(shapeRecord.points) / 10000.0;
								routes.add(shapeRecord);
							} else if (l.startsWith("0")) {
								ShapeRecord shapeRecord = ShapeRecord.parseLine(l);
								parallelShapeRecords.add(shapeRecord);
							}
						}
						publishProgress("Sorting...");
						// Routes are nested before anything is saved, so that the children lists
						// are filled when the routes are stored further down.
						TrackOverlays.instance.nestShapes(routes);
						publishProgress("Sorting Done...");
						if (parallelShapeRecords.size() > 0) {
							ArrayList<ShapePoint> csPoints = new ArrayList<ShapePoint>();
							int i = 0;
							for (ShapeRecord sr : parallelShapeRecords) {
								publishProgress("Adding  " + i + "/"
										+ parallelShapeRecords.size());
								// Each shape is saved one at a time so its returned id can be
								// copied onto its points before all the points are stored in one
								// batch.
								long shapeId = FishTrackerApplication.database.saveShape(sr);
								for (ShapePoint p : sr.points) {
									p.shapeId = shapeId;
									csPoints.add(p);

								}
								i++;
							}
							appended += csPoints.size();
							FishTrackerApplication.database.saveShapePoints(csPoints);
						}
						if (routes.size() > 0) {
							ArrayList<ShapePoint> points = new ArrayList<ShapePoint>();
							int i = 0;
							for (ShapeRecord sr : routes) {
								publishProgress("Adding  " + i + "/"
										+ routes.size());
								// The id is kept on the route so the second pass can save it again
								// with the same id.
								long shapeId = FishTrackerApplication.database.saveShape(sr);
								sr.id = shapeId;
								for (ShapePoint p : sr.points) {
									p.shapeId = shapeId;
									points.add(p);
								}
								i++;
							}
							FishTrackerApplication.database.saveShapePoints(points);

							i = 0;
							// The second pass saves again only the routes that gained children
							// during nesting.
							for (ShapeRecord sr : routes) {
								publishProgress("Adding  " + i + "/"
										+ routes.size());
								
								if(sr.children.size() > 0) FishTrackerApplication.database.saveShape(sr);

								i++;
							}
							appended += points.size();
						}
	                
	                }
                   
	                try {
						// Failing to close one entry is logged and does not stop the rest of the
						// archive from being read.
						fis.closeEntry();
					} catch (Exception e) {
						e.printStackTrace();
					}
	     			ze = fis.getNextEntry();
				}
	            // Close the zip file
	            fis.close();
	            // Reached only when every entry was read without an exception, so partial imports
	            // are never committed.
	            database.database.setTransactionSuccessful();
	            shapesCleared = true;
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.database.endTransaction();
			}
		
	
		}
		
		/**
		 * Returns a list with one record for a well-formed JSON line, or an empty list when
		 * parsing fails. A bad line is therefore skipped instead of stopping the import.
		 */
		public final ArrayList<ShapeRecord> parseShapeLine(String l) {
			ArrayList<ShapeRecord> list = new ArrayList<ShapeRecord>();
			try {
				JSONObject jsonObject = new JSONObject(l);
				ShapeRecord shapeRecord = ShapeRecord.fromJson(jsonObject);
				list.add(shapeRecord);
				System.out.println("dev:r :"+appended);
			} catch (Exception e) {
				System.out.println("dev:r:errr");
				e.printStackTrace();
			}
			return list;
		}
		
		@Override
		public Void doInBackground(Void... params) {
			publishProgress("Staring to download...");
			// Own depth (id 0) is fetched once for each entry in user.depthUrls, by index. Any
			// other id is looked up in downloadsById: reserved 2 goes through the zip import, and
			// any other value uses the plain shared-depth call. A CodedException skips only that
			// one set.
			for(int i = 0; i < selectedDepthIds.size(); i++) {
				if(selectedDepthIds.get(i) == 0) {
					publishProgress("Downloading my depth");
					for(int j = 0; j < user.depthUrls.size(); j++) {
						try {
							ArrayList<DepthRecord> depthRecords = ServerApi.instance.getMyDepth(j);
							if(depthRecords.size() > 0) {
								appended += depthRecords.size();
								FishTrackerApplication.database.saveDepthPoints(depthRecords);
								
								// The modified_depth flag is cleared only after records were
								// actually saved; an empty result leaves it unchanged.
								FishTrackerApplication.putBooleanPref("modified_depth", false);
								
							}
						} catch (CodedException e) {
							e.printStackTrace();
						}
					}
				} else {
						try {
							FileDownloadID fileDownloadID = downloadsById.get(selectedDepthIds.get(i));
							if(fileDownloadID.reserved != 2) {
								ArrayList<DepthRecord> depthRecords = ServerApi.instance.getSharedDepth(selectedDepthIds.get(i));

								if (depthRecords.size() > 0) {
									appended += depthRecords.size();
									FishTrackerApplication.database
											.saveDepthPoints(depthRecords);
									FishTrackerApplication.putBooleanPref(
											"modified_depth", false);
								}
							} else {
								downloadShareZip(selectedDepthIds.get(i));
							}
						} catch (CodedException e) {
							e.printStackTrace();
						}
				
				}
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			onDepthDownloadFinished();
	    	// The result dialog is skipped when the activity is finishing, since it could not be
	    	// shown. The total in it is the appended count of saved depth records and shape
	    	// points.
	    	if(!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				UiUtils.appendAndSetMessage(UiUtils.setDialogTitle(builder, "Download Status", "Total - "), appended, builder, false).setPositiveButton("Ok", new DownloadStatusListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}
			
		}
	}
	
	/**
	 * Runs three fetches in order: shared stone details, the user's tracks, then shared track
	 * groups. It stops at the first CodedException and keeps its code for onPostExecute, where a
	 * non-zero code goes to handleHttpError.
	 */
	public class DetailsTask extends AsyncTask<Void, String, Void> {
		public int errorCode = 0;
		
		@Override
		public void onProgressUpdate(String... values) {
			setProgressMessage(values[0]);
		}
		@Override
		public Void doInBackground(Void... params) {
			publishProgress("Downloading Shared Stone Details...");
			try {
				ArrayList<FileDownloadID> items = ServerApi.instance.getSharedStoneDetails();
				// The list is cleared only after the server call succeeds, so a failed call leaves
				// the previous items in place.
				storeItems.clear();
				User user = FishTrackerApplication.database.getCurrentUser();
				for (FileDownloadID item : items) {
					// Entries with isPublic equal to 2 are kept only when their senderName matches
					// a sender assigned to the user's region group. A region outside these groups
					// keeps all of them, and entries of any other isPublic value are always kept.
					if(item.isPublic == 2) {
					 if("Nagappattinam".equals(user.region) || "Karaikal".equals(user.region) || "Cuddalore".equals(user.region) 
								|| "Thirumullaivasal".equals(user.region) || "Chennai".equals(user.region) || "Visakhapatnam".equals(user.region)
								|| "Pazhayar".equals(user.region) || "Pondicherry".equals(user.region)) {
							if("Nagappattinam".equals(item.senderName) || "Chennai".equals(item.senderName) 
									|| "Andhra".equals(item.senderName)){
								storeItems.add(item);
							}
						} else  if("Thoothukudy".equals(user.region)) {
							if("Thootukudy".equals(item.senderName) || "Pampan".equals(item.senderName)
									|| "Kanyakumari".equals(item.senderName)){
								storeItems.add(item);
							}
						}else  if("Petuaghat".equals(user.region)) {
							if("West Bengal".equals(item.senderName)){
								storeItems.add(item);
							}
						} else {
							storeItems.add(item);
						}
					}
					else
						storeItems.add(item);
				}
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			if(errorCode == 0) {
				publishProgress("Downloading My Tracks Details...");
				try {
					myTracks = ServerApi.instance.getMyTracks();
				} catch (CodedException e) {
					e.printStackTrace();
					errorCode = e.code;
				}
				if(errorCode == 0) {
					publishProgress("Downloading My Shared Tracks Details...");
					try {
						sharedGroups = ServerApi.instance.getSharedTrackGroups();
					} catch (CodedException e) {
						e.printStackTrace();
						errorCode = e.code;
					}
				}
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			onDetailsDownloadFinished();
			if(errorCode != 0) {
				handleHttpError(errorCode);
			}
		}
	}
	
	/**
	 * Downloads the tracks of the selected groups in batches of 50 and stores each track with its
	 * points. total, success and failure are reported through onSyncFinished.
	 */
	public class TrackDownloadTask extends AsyncTask<Void, String, Void> {
		public int total = 0;
		public int success = 0;
		public int failure = 0;
		
		/**
		 * Starts with every track of the selected groups, and each track is removed once it is
		 * stored with at least one point. Whatever remains did not arrive with points.
		 */
		public ArrayList<WayTrack> failedList = new ArrayList<WayTrack>();
		/**
		 * Parses the creation date in the second CSV row. One instance is kept per task.
		 */
		public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		@Override
		public void onProgressUpdate(String... values) {
			setProgressMessage(values[0]);
		}
		@Override
		public Void doInBackground(Void... params) {
			publishProgress("Downloading...");
			HashMap<Integer, String> typeMap = new HashMap<Integer, String>();
    		HashMap<Integer, WayTrack> trackMap = new HashMap<Integer, WayTrack>();
    		ArrayList<Integer> trackIds = new ArrayList<Integer>();
    		for(ChartGroup cg : selectedGroups) {
    			failedList.addAll(cg.tracks);
    			typeMap.put(cg.owner.id, cg.owner.getDisplayTitle());
    		}
    		
    		// Server ids of the planned tracks already stored, plus every id handled during this
    		// run. Any repeat is skipped, both against the database and within the run.
    		ArrayList<WayTrack> existingTracks = FishTrackerApplication.database.getPlannedTracks();
    		
    		HashSet<Integer> serveridSet = new HashSet<Integer>();
    		for (WayTrack tt : existingTracks) {
    			serveridSet.add(tt.serverId);
			}
    		
    		for(Integer sType : selectedChartIds) {
    			
    			for(ChartGroup cg : selectedGroups) {
    				// Only the first group whose owner matches is used for each selected id; the
    				// break stops the search there.
    				if(cg.owner.id == sType) {
    					for (WayTrack item : cg.tracks) {
    						System.out.println("dev: "+"add : "+item.serverId);
    						trackIds.add(item.serverId);
						}
    					break;
    				}
    			}
    		}
    		
    		
    		ArrayList<WayTrack> fetchedTracks = new ArrayList<WayTrack>();
    		try {
    			// Metadata gives local note, color and folder overrides keyed by server id. If
    			// this call fails, the error is ignored and tracks keep the values sent by the
    			// server.
    			ArrayList<WayTrack> mwt = ServerApi.instance.getTrackMetadata();
				for (WayTrack mt : mwt) {
					trackMap.put(mt.serverId, mt);
				}
			} catch (Exception e1) {
			}
    		
    		// Folder names of type 2 already stored. New names from downloaded tracks are inserted
    		// once and added to this set, so each name is created only once.
    		ArrayList<String> folders = FishTrackerApplication.database.getFolderNames(2);
    		
    		HashSet<String> hashedFolders = new HashSet<String>();
    		for (String f : folders) {
    			hashedFolders.add(f);
			}
    		
    		total = trackIds.size();
    		
    		// Shown before each batch as the upper end of that batch, counted in steps of 50. With
    		// 120 ids the batches are [0,50), [50,100) and [100,120), and the messages read
    		// 50/120, 100/120 and 150/120.
    		int counter = 50;
    		
    		for (int i = 0; i < trackIds.size(); i += 50) {
    			fetchedTracks = new ArrayList<WayTrack>();
    			// The end index is capped at the list size, so the last batch may hold fewer than
    			// 50 ids.
    			int j = (i + 50) > trackIds.size() ? trackIds.size() : i + 50;
    			List<Integer> sublist = trackIds.subList(i, j);
    			publishProgress("Downloading..."+counter+"/"+total);
    			try {
    				fetchedTracks = ServerApi.instance.getTracks(sublist);
    				counter += 50;
				} catch (Exception e) {
					e.printStackTrace();
					// the tracks of this chunk are counted as failed
					failure += sublist.size();
					counter += 50;
					continue;
				}
    			
    			
    			// an error on one track skips the rest of this chunk
    			try {
    			for(WayTrack receivedTrack : fetchedTracks) {
    					if(serveridSet.contains(receivedTrack.serverId)) continue;
    					// The id is marked as seen before the track is saved, so a track that
    					// fails here is not tried again in this run.
    					serveridSet.add(receivedTrack.serverId);
    					
    					
    					WayTrack localTrack = trackMap.get(receivedTrack.serverId);
    					if(localTrack !=  null) {
    						receivedTrack.note = localTrack.note;
    						receivedTrack.color = localTrack.color;
    						receivedTrack.folder = localTrack.folder;
    						
    					}
    					
    					if(receivedTrack.folder != null && receivedTrack.folder.trim().length() > 0) {
    						if(!hashedFolders.contains(receivedTrack.folder)) {
    							FishDatabase db = FishTrackerApplication.database;
    							String name = receivedTrack.folder;
        						int type = 2;
        						ContentValues values = new ContentValues();
        						values.put("name", name);
        						values.put("type", type);
        						db.database.insert("Folder", null, values);
    						}
						hashedFolders.add(receivedTrack.folder);
    					}
    					
    					receivedTrack.ownerName = typeMap.get(receivedTrack.ownerId);
    					
    					 
    					JsonHelper fishTrackerResultV = new JsonHelper();
    					
    					
    					fishTrackerResultV.stringValue = receivedTrack.values;
    					// The values field holds either a JSON array of point objects or CSV text.
    					// For JSON, the track is saved first so that its row id can be set as the
    					// wayId of each point.
    					if(isJson(receivedTrack.values)){
	        					
	        					if (fishTrackerResultV.stringValue != null) {
	        						receivedTrack.trackId = FishTrackerApplication.database.saveTrack(receivedTrack);
			        				try {
			        					ArrayList<WayTrackPoint> mPoints = new ArrayList<WayTrackPoint>();
			        					JSONArray array = new JSONArray(fishTrackerResultV.stringValue);
										for (int k = 0; k < array.length(); k++) {
											JSONObject trackPointJson = array.getJSONObject(k);
											WayTrackPoint trackPoint = WayTrackPoint.fromJson(trackPointJson);
											trackPoint.wayId = receivedTrack.trackId;
			            					mPoints.add(trackPoint);
	
			        					}
			        					if(mPoints.size() > 0) {
				        					FishTrackerApplication.database.saveWayPoints(mPoints);
				        					mPoints.clear();
				        				
				        				WayTrack failedTrack = null;
	    			    	        	for (WayTrack ft : failedList) {
	    			    	        		if(ft.serverId == receivedTrack.serverId) {
	    			    	        			failedTrack = ft;
	    			    	        			break;
	    			    	        		}
	    			    	        	}
	    			    	        	if(failedTrack != null)
	    			    	        		failedList.remove(failedTrack);
				        				}
			        					// Counted as a success even when the array had no points.
			        					// Only a JSON parse error counts as a failure here.
			        					success++;
									} catch (JSONException e1) {
										e1.printStackTrace();
										failure++;
									}
			        				
	    						} else {
	    							failure++;
	    						}
    					} else {
    						// CSV layout: row 0 is skipped; row 1 is serverId, userId, date, start
    						// lat, start lng, end lat, end lng; every later row is lat, lng and a
    						// time in milliseconds. The track is rebuilt from row 1 and keeps the
    						// received track's type, folder, color, net type, owner name and note.
    						String[] rows = fishTrackerResultV.stringValue.split("\n");
			        				// Text with fewer than two rows has no metadata row and counts
			        				// as a failure.
			        				if(rows.length  > 1) {
			        					String[] values = rows[1].split(",");
			        					int userId = Integer.parseInt(values[1]);
			        					int serverId = Integer.parseInt(values[0]);
			        					String date = values[2];
			        					WayTrack wt = new WayTrack();
			        					wt.createdDate = GeoFormat.parseTimeMillis(date, dateFormat);
			        					wt.startLatitude = Double.parseDouble(values[3]);
			        					wt.startLongitude = Double.parseDouble(values[4]);
			        					wt.endLatitude = Double.parseDouble(values[5]);
			        					wt.endLongitude = Double.parseDouble(values[6]);
			        					wt.trackType = receivedTrack.trackType;
			        					wt.folder = receivedTrack.folder;
			        					wt.color = receivedTrack.color;
			        					wt.netType = receivedTrack.netType;
			        					wt.ownerId = userId;
			        					wt.ownerName = receivedTrack.ownerName;
			        					wt.serverId = serverId;
			        					wt.note = DateUtils2.decodeSafely(receivedTrack.note);
			        					wt.trackId = FishTrackerApplication.database.saveTrack(wt);
			        					
			        			        	ArrayList<WayTrackPoint> mPoints = new ArrayList<WayTrackPoint>();
			        			        	 
			        			    		for (int k = 2; k < rows.length; k++) {
			        			    			String row = rows[k];
				        						String[] vs = row.split(",");
				        						double lat = Double.parseDouble(vs[0]);
				        						double lng = Double.parseDouble(vs[1]);
				        						long date1 = Long.parseLong(vs[2]);
				        						
				        						WayTrackPoint wtp = new WayTrackPoint();
				        						wtp.lat = lat;
				        						wtp.lng = lng;
				        						wtp.date = date1;
				        						wtp.wayId = wt.trackId;
				        						mPoints.add(wtp);
				        					}
			    			    		if(mPoints.size() > 0) {
					        					FishTrackerApplication.database.saveWayPoints(mPoints);
					        					mPoints.clear();
					        				
					        				WayTrack failedTrack = null;
		    			    	        	for (WayTrack ft : failedList) {
		    			    	        		if(ft.serverId == serverId) {
		    			    	        			failedTrack = ft;
		    			    	        			break;
		    			    	        		}
		    			    	        	}
		    			    	        	
		    			    	        	if(failedTrack != null)
		    			    	        		failedList.remove(failedTrack);
					        				}
			    			    		success++;
			        					
			        				} else {
			        					failure++;
			        				}
    					}
    			}
    			// Set only when a whole batch was processed without an exception.
    			FishTrackerApplication.putBooleanPref("modified_tracks", false);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			onSyncFinished(total, success, failure);
		}
	}
	
	public class ChartFileTask extends AsyncTask<Void, String, Void> {
		public int errorCode = 0;
		
		
		
		/**
		 * Saves the named .mbtiles file from the server into the osmdroid base directory, creating
		 * that directory if needed, and overwrites any file with the same name. Errors are logged
		 * and not passed on, so one failed file does not stop the others.
		 */
		public final void downloadChartFile(String name){
			try {
				int BUFFER_SIZE = 8192;
	            String path = "http://api.example:3001/api/Containers/stores/download/" + name + ".mbtiles";
	            
	            URL url = new URL(path);
	            URLConnection conection = url.openConnection();
	            conection.connect();
	            conection.getContentLength();
	            String dirname = Configuration.getInstance().getOsmdroidBasePath().getAbsolutePath();
	            File dirs = new File(dirname);
	            if(!dirs.exists()) {
	            	dirs.mkdirs();
	            }
	            
	            // download the file
	            InputStream input = null;
	            try
				{
	            input = new BufferedInputStream(conection.getInputStream());
	           
	            byte data[] = new byte[BUFFER_SIZE];
	            
	            
	            File file = new File(dirname+"/"+name+".mbtiles");
	            // Both paths are made canonical, so a name that resolves outside the base
	            // directory, such as one containing "../", returns before any file is opened for
	            // writing.
	            if (!file.getCanonicalPath().startsWith(dirs.getCanonicalPath() + File.separator)) {
	            	return;
	            }
	            
	            //Output stream to write file
	            FileOutputStream outputStream = new FileOutputStream(file);
	            
	            BufferedOutputStream output = new BufferedOutputStream(outputStream, BUFFER_SIZE);
	            
	            
	            int count;
	            // Copies in 8192-byte blocks until read returns -1 at the end of the stream.
	            while ((count = input.read(data,0,BUFFER_SIZE)) != -1) { 
	                output.write(data, 0, count);
	            }
	            output.flush();            
	            output.close();
	            
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					/**
					 * Close input stream
					 */
					try {
						if (input != null) {
							input.close();
						}

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	
		}
		@Override
		public void onProgressUpdate(String... values) {
			setProgressMessage(values[0]);
		}
		@Override
		public Void doInBackground(Void... params) {
			// Copies the bundled map file from the assets to external storage on first run only.
			// An existing file is never replaced.
			File file = new File(Environment.getExternalStorageDirectory() + "/osmdroid", "Rennobex.mbtiles");
			try {
				
				
				if(!file.exists()){
					// Open your local db as the input stream
					InputStream myInput = getAssets().open("Rennobex.mbtiles");

					// Open the empty db as the output stream
					OutputStream myOutput = new FileOutputStream(file);

					// transfer bytes from the inputfile to the outputfile
					byte[] buffer = new byte[1024];
					int length;
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}

					// Close the streams
					myInput.close();
					myOutput.flush();
					myOutput.close();
				}
			} catch (Exception e) {
				// a half-copied file would be kept and never copied again
				file.delete();
			}
			
			try {
				User user = FishTrackerApplication.database.getCurrentUser();
				// The user's region picks the chart set name on the server. A region that is not
				// listed leaves the name empty, but the server is still asked for files under it.
				// A null or blank region skips the download entirely.
				if(user.region != null && user.region.trim().length() != 0) {

					String name = "";
					if("Colachel".equals(user.region) || "Muttom".equals(user.region) || "Kanniyakumari".equals(user.region)) {
						name = "kanyakumari";
					} else if("Kollam".equals(user.region)) {
						name = "kollam";
					} else if("Kochi".equals(user.region) || "Munambam".equals(user.region)) {
						name = "kochi";
					} else if("Beypore".equals(user.region) || "Calicut".equals(user.region) || "Puthiyappu".equals(user.region)) {
						name = "beypore";
					} else if("Malpe".equals(user.region) || "Mangalore".equals(user.region)) {
						name = "mangalore";
					}  else if("Nagappattinam".equals(user.region) || "Karaikal".equals(user.region) || "Cuddalore".equals(user.region) 
							|| "Thirumullaivasal".equals(user.region) || "Pazhayar".equals(user.region) || "Pondicherry".equals(user.region)) {
						name = "nagapattinum";
					} else if("Petuaghat".equals(user.region)) {
						name = "westbengal";
					} else if("Thoothukudy".equals(user.region)) {
						name = "thoothukudy";
					} else if("Qatar".equals(user.region)) {
						name = "qatar";
					} else if("Chennai".equals(user.region) || "Visakhapatnam".equals(user.region)) {
						name = "chennai";
					} else if("Pampan".equals(user.region) || "Rameswaram".equals(user.region) 
							 || "Mandapam".equals(user.region)) {
						name = "pampan";
					}
					
					ArrayList<LabeledValue> fileNames = ServerApi.instance.getChartFiles(name);
					int index = 1;
					// Each returned label is a file name without the .mbtiles extension,
					// downloaded one after another with a "Downloading index/size" message.
					for (LabeledValue l : fileNames) {
						publishProgress("Downloading "+index+"/"+fileNames.size());
						downloadChartFile(l.label);
						index ++;
					}
				}
			} catch (CodedException e) {
				e.printStackTrace();
				// Only a failure to fetch the file list sets errorCode. Failures of single file
				// downloads are logged inside downloadChartFile.
				errorCode = e.code;
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			onChartDownloadFinished();
			if(errorCode != 0) {
				handleHttpError(errorCode);
			}
		}
	}
	
	/**
	 * Fetches the chart list in the background and turns it into entries in downloadList and
	 * downloadsById on the UI thread. On error it returns an empty list and the code goes to
	 * handleHttpError.
	 */
	public class ChartListTask extends AsyncTask<Void, Void, ArrayList<ChartItem>> {
		public int errorCode = 0;
		
		@Override
		public ArrayList<ChartItem> doInBackground(Void... params) {
			ArrayList<ChartItem> items = new ArrayList<ChartItem>();
			try {
				items = ServerApi.instance.getCharts();
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return items;
		}
		
		@Override
		public void onPostExecute(ArrayList<ChartItem> items) {
			hideProgress();
			if(errorCode == 0) {
			User user = FishTrackerApplication.database.getCurrentUser();
	    	
			
			// A "My Depth" entry is added first on each run. It is not placed in downloadsById and
			// no id is set on it here.
			FileDownloadID fileDownloadID = new FileDownloadID();
			fileDownloadID.senderName = "My Depth";
			fileDownloadID.createdDate = System.currentTimeMillis();
			downloadList.add(fileDownloadID);
			
			for (ChartItem chartItem : items) {
				
				// Charts of type 2 are kept only when the sender's display title matches the chart
				// sender assigned to the user's region. They are labelled "Chart", and reserved is
				// set to 2, which later sends them through the zip import. Type 2 charts are
				// dropped when the sender or region is null or the region is not listed.
				if(chartItem.type == 2)
				{
					if(chartItem.sender != null) {
						String region = user.region;
						if(region != null) {
							if("Colachel".equals(user.region) || "Muttom".equals(user.region) || "Kanniyakumari".equals(user.region)) {
								if("Kanyakumari".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} else if("Kollam".equals(user.region)) {
								if("Kollam".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} else if("Kochi".equals(user.region) || "Munambam".equals(user.region)) {
								if("Kochi".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} else if("Beypore".equals(user.region) || "Calicut".equals(user.region) || "Puthiyappu".equals(user.region)) {
								if("Beypore-Mangalore".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} else if("Malpe".equals(user.region) || "Mangalore".equals(user.region)) {
								if("Malpe".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} else if("Thoothukudy".equals(user.region)) {
								if("Thootukudy".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} else if("Nagappattinam".equals(user.region) || "Karaikal".equals(user.region) || "Cuddalore".equals(user.region) 
									|| "Thirumullaivasal".equals(user.region) || "Pazhayar".equals(user.region) || "Pondicherry".equals(user.region)) {
								if("Nagappattinam".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} else if("Petuaghat".equals(user.region)) {
								if("West Bengal".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} else if("Qatar".equals(user.region)) {
								if("Qatar".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} else if("Chennai".equals(user.region)) {
								if("Chennai".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} else if("Pampan".equals(user.region) || "Rameswaram".equals(user.region) 
									|| "Mandapam".equals(user.region)) {
								if("Pampan".equals(chartItem.sender.getDisplayTitle())) {
									FileDownloadID fileDownloadIDN = new FileDownloadID();
									fileDownloadIDN.senderName = "Chart";
									fileDownloadIDN.id = chartItem.id;
									fileDownloadIDN.createdDate = System.currentTimeMillis();
									fileDownloadIDN.reserved = chartItem.type;
									downloadList.add(fileDownloadIDN);
									downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
								}
							} 
						}
						
						
					}
					
				} else {
					// Charts of any other type are always kept, labelled with the sender's display
					// title when there is a sender. reserved holds the chart type, so
					// DepthDownloadTask uses the plain shared-depth call for them.
					FileDownloadID fileDownloadIDN = new FileDownloadID();
					if(chartItem.sender != null) {
						fileDownloadIDN.senderName = chartItem.sender.getDisplayTitle();
					}
					fileDownloadIDN.id = chartItem.id;
					fileDownloadIDN.createdDate = System.currentTimeMillis();
					fileDownloadIDN.reserved = chartItem.type;
					downloadList.add(fileDownloadIDN);
					downloadsById.put(fileDownloadIDN.id, fileDownloadIDN);
				}
			}
				// Called only when the list loaded without error, after every entry has been
				// added.
				onChartListLoaded();
			} else {
				handleHttpError(errorCode);
			}
		}
	}
}
