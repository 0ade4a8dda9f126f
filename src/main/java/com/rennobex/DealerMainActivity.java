/*
 * Shows the dealer's balance and a menu of six text buttons, each of which opens another screen.
 * Four of them open DealerHomeActivity with a category value in the int extra "extra", and the
 * other two open the statement and channel screens. onCreate wires the buttons and shows progress,
 * and onResume runs CreditLoadTask, which hides the progress and prints the balance when it
 * completes.
 */
package com.rennobex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Credit;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class DealerMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * All six menu entries are TextViews used as buttons, and onClick tells them apart by
     * reference.
     */
    public TextView creditView, trawlerButton, traditionalButton, statementButton, tvButton, licenseButton, channelsButton;

    public class CreditLoadTask extends AsyncTask<Void, Integer, Credit> {

        /**
         * Starts at 0 and is set only when getCredit throws, so a non-zero value means failure.
         */
        public int errorCode;

        @Override
        public Credit doInBackground(Void... params) {
            Credit balance = null;
            try {
                balance = ServerApi.instance.getCredit();
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return balance;
        }

        @Override
        public void onPostExecute(Credit result) {
            hideProgress();

            if (errorCode == 0) {
                TextView t = creditView;
                StringBuilder builder = new StringBuilder();
                // Unlike DealerHomeActivity, this screen only displays the balance and does not
                // keep it in a field.
                UiUtils.appendIntToView(builder, result.balance, t);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dealer_main);

        creditView = (TextView) findViewById(R.id.credit);
        trawlerButton = (TextView)findViewById(R.id.topupTrawler);
        trawlerButton.setOnClickListener(this);

        traditionalButton = (TextView)findViewById(R.id.topupTraditional);
        traditionalButton.setOnClickListener(this);

        statementButton = (TextView)findViewById(R.id.accountStatement);
        statementButton.setOnClickListener(this);

        tvButton = (TextView)findViewById(R.id.topupTV);
        tvButton.setOnClickListener(this);

        licenseButton = (TextView)findViewById(R.id.addLicense);
        licenseButton.setOnClickListener(this);

        channelsButton = (TextView)findViewById(R.id.channels);
        channelsButton.setOnClickListener(this);

        // Shown here and hidden by the CreditLoadTask that onResume starts right after onCreate.
        showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();

        CreditLoadTask ctask = new CreditLoadTask();
        ctask.execute();
    }

    @Override
    public void onClick(View arg0) {
        // The identity comparison works because each field holds the exact view this listener was
        // registered on.
        if (arg0 == trawlerButton) {
            Intent i = new Intent(this, DealerHomeActivity.class);
            i.putExtra("extra", DealerHomeActivity.trawlerType);
            startActivity(i);
        } else if (arg0 == traditionalButton) {
            Intent i = new Intent(this, DealerHomeActivity.class);
            i.putExtra("extra", DealerHomeActivity.traditionalType);
            startActivity(i);
        } else if (arg0 == statementButton) {
            Intent i = new Intent(this, CreditHistoryActivity.class);
            startActivity(i);
        } else if (arg0 == tvButton) {
            Intent i = new Intent(this, DealerHomeActivity.class);
            i.putExtra("extra", DealerHomeActivity.tvType);
            startActivity(i);
        } else if (arg0 == licenseButton) {
            Intent i = new Intent(this, DealerHomeActivity.class);
            // The license entry maps to cameraType, so DealerHomeActivity lists CAM_SVC services
            // for it.
            i.putExtra("extra", DealerHomeActivity.cameraType);
            startActivity(i);
        } else if (arg0 == channelsButton) {
            Intent i = new Intent(this, ChannelListActivity.class);
            startActivity(i);
        }
    }
}
