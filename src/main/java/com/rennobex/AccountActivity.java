/*
 * Shows the signed-in user's login, boat name and captain name under labels translated at runtime.
 * onCreate sets the six label texts through Translations, shows progress and starts FetchUserTask,
 * which calls fetchUser off the main thread. A CodedException there is caught and its code kept.
 * onPostExecute then hides progress and either binds the user or passes the code to
 * handleHttpError.
 */
package com.rennobex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.User;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.ServerApi;
import unnamed.Translations;

public class AccountActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onClick(View v) {

        v.getId();
    }

    public class FetchUserTask extends AsyncTask<Void, Void, User> {

        /**
         * Stays 0 unless fetchUser throws, so 0 selects the success branch in onPostExecute.
         */
        public int errorCode;

        @Override
        public User doInBackground(Void... params) {

            ServerApi api = ServerApi.instance;
            User user = null;
            try {
                user = api.fetchUser();
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }

            return user;
        }

        @Override
        public void onPostExecute(User result) {
            hideProgress();

            if (errorCode == 0) {

                // A null user with no error code also arrives here and leaves the views unset,
                // since bindUser returns early.
                bindUser(AccountActivity.this, result);

            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Static so the inner task can call it with the activity passed in; only these three value
     * views are filled, and the other labelled rows get no value here.
     */
    public static void bindUser(AccountActivity that, User user) {

        if (user == null) {
            return;
        }

        TextView numView = (TextView) that.findViewById(R.id.phoneNum);
        numView.setText(user.userLogin);

        TextView boatView = (TextView) that.findViewById(R.id.boatName);
        boatView.setText(user.boatName);

        TextView capntView = (TextView) that.findViewById(R.id.captainName);
        capntView.setText(user.captainName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why these calls come
        // first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.account_settings);

        TextView lblPhone = (TextView) findViewById(R.id.lblPhone);
        lblPhone.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_username));

        TextView lblBoatName = (TextView) findViewById(R.id.lblBoatName);
        lblBoatName.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_boat_name));

        TextView lblCaptainName = (TextView) findViewById(R.id.lblCaptainName);
        lblCaptainName.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_crew));

        TextView lblBoatLength = (TextView) findViewById(R.id.lblBoatLength);
        lblBoatLength.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_boat_length));

        TextView lblEngine = (TextView) findViewById(R.id.lblEngine);
        lblEngine.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_engine));

        TextView lblEngineHp = (TextView) findViewById(R.id.lblEngineHp);
        lblEngineHp.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_engine_hp));

        // The progress shown here is hidden in onPostExecute on both the success and the error
        // path.
        showProgress();
        new FetchUserTask().execute();
    }
}
