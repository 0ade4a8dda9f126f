/*
 * Base activity for network-backed screens. onCreate makes the window full screen without a title
 * and builds the connectivity manager and a cancelable progress dialog. The other methods rely on
 * those fields, so they must not run before it. HTTP failures are routed here: 401 sends the user
 * to the login screen for their user type, and any other status shows a generic error alert.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennobex.FishTrackerApplication;
import com.rennobex.LoginActivity;
import com.rennobex.OtherLoginActivity;
import com.rennobex.hd.R;

import java.net.HttpURLConnection;

public abstract class LoadingIndicator extends AppCompatActivity {
	public ProgressDialog progressDialog;
	public ConnectivityManager connectivityManager;
	
	public void handleHttpError(int status) {
		// Any status other than 401 gets the same alert, skipped while the activity is finishing
		// so no dialog is attached to a window that is going away.
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
			redirectToLogin();
		}
		else if (!this.isFinishing()) {
			DialogHelper.showAlert(null, getString(R.string.error_message), this);
		}
	}
	
	public void redirectToLogin() {
		Intent i = null;
		String userType = FishTrackerApplication.getUserType();
		// The listed roles use OtherLoginActivity; any other value, null included, falls to
		// LoginActivity.
		if ("fisherymanager".equals(userType) ||
			"fishbuyer".equals(userType) ||
			"masterfisherymanager".equals(userType) ||
			"engine".equals(userType) ||
			"boatowner".equals(userType) ||
			"auctioneer".equals(userType) ||
			"seller".equals(userType) ||
			"tokenagent".equals(userType) ||
			"dealer".equals(userType) ||
			"subdealer".equals(userType)) {
			i = new Intent(getApplicationContext(), OtherLoginActivity.class);
		}
		else {
			i = new Intent(getApplicationContext(), LoginActivity.class);
		}
		// CLEAR_TOP drops any activities above an existing login activity in the task, and finish
		// removes this screen too.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
	
	public boolean isNetworkAvailable() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network counts as unavailable.
		if (networkInfo == null) {
			return false;
		}
		else {
			return networkInfo.isConnected();
		}
	}
	
	public void showProgress() {
		// Returns early when the dialog is already visible, so repeated calls do not stack shows.
		if (progressDialog.isShowing()) {
			return;
		}
		progressDialog.setMessage(getString(R.string.please_wait));
		if (!this.isFinishing()) {
			progressDialog.show();
		}
	}
	
	public void hideProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** The progress dialog, under the names the screens call it by. */
	public void showLoading() {
		showProgress();
	}

	public void hideLoading() {
		hideProgress();
	}

	/** A refused request's status, shown as handleHttpError shows it. */
	public void showError(int status) {
		handleHttpError(status);
	}

	/** Makes the screen's toolbar its action bar, with the up arrow. */
	public void setupToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Subclasses must set their content only after calling this, since window features must be
		// requested before content is added.
		super.onCreate(savedInstanceState); 
		
		// タイトルバーを非表示にする
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 全画面表示する(ステータスバーを消す)
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		PreferenceManager.getDefaultSharedPreferences(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
	}
	
}
