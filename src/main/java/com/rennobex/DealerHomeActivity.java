/*
 * Lists the services of one category for a dealer, shows the dealer's credit balance, and lets the
 * dealer top up or open the upload screen for a service. onCreate reads the category from the
 * launching intent and runs ServiceLoadTask, which fetches all services off the main thread, keeps
 * those whose code fits the category and hands them to showServiceList. onResume runs
 * CreditLoadTask, which stores the balance in credit and prints it. A result with request code 2
 * runs TopUpTask, and a successful top-up reloads the credit. The fields credit and service are
 * shared by the tasks, onActivityResult and onClick, and onActivityResult needs both to be set
 * before it runs.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Credit;
import com.rennobex.models.Service;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.ServerApi;
import unnamed.DealerServiceClickListener;
import unnamed.UiUtils;

public class DealerHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the last balance from CreditLoadTask and stays null until the first successful load.
     * onActivityResult reads credit.balance, so a result must not arrive before that load.
     */
    public Credit credit;
    /**
     * The service the dealer is acting on. onActivityResult compares its dealerPrice with the
     * balance and uses its id for the top-up, and onClick forwards it. This class only reads it.
     */
    public Service service;
    public TextView creditView;
    public ServiceAdapter adapter;
    public ListView listView;

    /**
     * Category chosen by the caller through the int extra "extra", and it decides which service
     * codes ServiceLoadTask keeps. A missing extra gives 0, which matches none of the four types,
     * so the list comes out empty.
     */
    public int serviceType;
    /**
     * Category values that DealerMainActivity sends. They only need to differ from each other and
     * from 0, the default when the extra is missing.
     */
    public static int trawlerType = 1, traditionalType = 2, tvType = 3, cameraType = 4;

    /**
     * Backs the list with the filtered services, one service_row per entry, showing the name, the
     * customer price and the dealer price.
     */
    public class ServiceAdapter extends BaseAdapter {
        public ArrayList<Service> services = new ArrayList<Service>();
        public LayoutInflater inflater = null;

        public ServiceAdapter(ArrayList<Service> services) {
            this.services = services;

            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position rather than the Service, so code that needs the Service must
            // index services itself.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // Inflates a new row on every call and ignores the recycled view passed in arg1.
            View vi = inflater.inflate(R.layout.service_row, null);
            TextView name = (TextView)vi.findViewById(R.id.name);
            TextView price = (TextView)vi.findViewById(R.id.price);
            TextView dealerPrice = (TextView)vi.findViewById(R.id.dealerprice);
            Service svc = services.get(arg0);

            name.setText(svc.name);
            price.setText(getString(R.string.label_svc_price) + ": " + svc.price);
            // The dealer price goes through UiUtils.appendIntToView with the localized label and
            // ": " as prefix. The customer price is simply concatenated.
            UiUtils.appendIntToView(new StringBuilder().append(getString(R.string.label_dealer_price)).append(": "), svc.dealerPrice, dealerPrice);
            return vi;
        }
    }

    /**
     * Fetches the balance on a background thread. A CodedException leaves the result null and
     * records its code, which onPostExecute checks on the main thread.
     */
    public class CreditLoadTask extends AsyncTask<Void, Integer, Credit> {

        public int errorCode;

        @Override
        public Credit doInBackground(Void... params) {
            Credit balance = null;
            try {
                balance = ServerApi.instance.getCredit();
            } catch (CodedException e) {
                e.printStackTrace();
                // errorCode starts at 0 and is set only here, so any non-zero value means the
                // fetch failed.
                errorCode = e.code;
            }
            return balance;
        }

        @Override
        public void onPostExecute(Credit result) {
            // Runs before the branch, so the spinner is cleared whether the fetch failed or not.
            hideProgress();

            if (errorCode == 0) {
                // Stored so that onActivityResult can check prices against it and onClick can pass
                // it on.
                credit = result;
                TextView t = creditView;
                StringBuilder builder = new StringBuilder();
                // Passes an empty prefix builder, unlike the adapter rows, which pass a label.
                UiUtils.appendIntToView(builder, result.balance, t);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Tops up serviceId for the given nickname. The server reply is discarded, and only errorCode
     * decides what happens next.
     */
    public class TopUpTask extends AsyncTask<Void, Integer, Integer> {

        public int errorCode = 0;
        public String nickname;
        public int serviceId;

        public TopUpTask(String nickname, int serviceId) {
            super();

            this.nickname = nickname;
            this.serviceId = serviceId;
        }

        @Override
        public Integer doInBackground(Void... params) {
            try {
                ServerApi.instance.topUp(serviceId, nickname);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            // The returned value is always 0 and unused. Success or failure travels in errorCode.
            return Integer.valueOf(0);
        }

        @Override
        public void onPostExecute(Integer result) {
            hideProgress();

            if (errorCode == 0) {
                // Progress is shown again because the follow-up CreditLoadTask hides it when it
                // finishes. This keeps the spinner up until the new balance is displayed.
                showProgress();

                CreditLoadTask task = new CreditLoadTask();
                task.execute();
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    public class ServiceLoadTask extends AsyncTask<Void, Integer, ArrayList<Service>> {

        public int errorCode = 0;

        @Override
        public ArrayList<Service> doInBackground(Void... params) {
            ArrayList<Service> dbServices = null;
            try {
                ArrayList<Service> all1 = ServerApi.instance.getServices();

                ArrayList<Service> all = new ArrayList<Service>();

                // Each category keeps services whose code is an exact, case-sensitive match, and a
                // null code matches nothing because the literal is the receiver of equals. For
                // example, with serviceType 3 (tvType), services coded TV and TV_RECHARGE pass and
                // one coded TRL_SVC does not.
                for (Service service: all1) {
                    if (serviceType == trawlerType) {
                        if ("TRL_SVC".equals(service.code)) {
                            all.add(service);
                        }
                    } else if (serviceType == traditionalType) {
                        if ("TRD_SVC".equals(service.code)) {
                            all.add(service);
                        }
                    } else if (serviceType == cameraType) {
                        if ("CAM_SVC".equals(service.code)) {
                            all.add(service);
                        }
                    } else if (serviceType == tvType) {
                        if ("TV".equals(service.code) || "TV_RECHARGE".equals(service.code)) {
                            all.add(service);
                        }
                    }
                }

                // Reached only when getServices did not throw. On a CodedException the result
                // stays null and errorCode is set.
                dbServices = all;
            } catch (CodedException e) {
                e.printStackTrace();

                errorCode = e.code;
            }

            return dbServices;
        }

        @Override
        public void onPostExecute(ArrayList<Service> result) {
            hideProgress();

            if (errorCode == 0) {
                DealerHomeActivity.showServiceList(DealerHomeActivity.this, result);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Replaces both the adapter and the item click listener and gives them the same list object,
     * so positions in the list view line up with the indices the listener sees.
     */
    public static void showServiceList(DealerHomeActivity activity, ArrayList<Service> services) {
        activity.adapter = activity.new ServiceAdapter(services);

        activity.listView.setAdapter(activity.adapter);
        activity.listView.setOnItemClickListener(new DealerServiceClickListener(activity, services));
    }

    /**
     * Request codes 1 and 2 both refuse with an alert when service.dealerPrice exceeds the
     * balance. For example, a price of 500 against a balance of 300 shows label_no_credits, while
     * equal values pass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode==Activity.RESULT_OK){
                if (service.dealerPrice > credit.balance) {
                    DialogHelper.showAlert(getString(R.string.info), getString(R.string.label_no_credits), DealerHomeActivity.this);
                } else {
                    String contents = data.getStringExtra("extra");

                    int serialNo = 0;
                    try {
                        JSONObject json = new JSONObject(contents);
                        if (json.has("id")) {
                            if (!json.isNull("id")) {
                                 serialNo = json.getInt("id");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String nickname = "";
                    try {
                        JSONObject json = new JSONObject(contents);
                        if (json.has("nickname")) {
                            if (!json.isNull("nickname")) {
                                nickname = json.getString("nickname");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode==Activity.RESULT_OK){
                if (service.dealerPrice > credit.balance) {
                    DialogHelper.showAlert(getString(R.string.info), getString(R.string.label_no_credits), DealerHomeActivity.this);
                } else {
                    String contents = data.getStringExtra("extra");
                    // The nickname stays empty when the JSON is malformed, lacks the key or holds
                    // null, and the top-up still runs with that empty value.
                    String nickname = "";
                    try {
                        JSONObject json = new JSONObject(contents);
                        if (json.has("nickname")) {
                            if (!json.isNull("nickname")) {
                                nickname = json.getString("nickname");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Shown before the task starts, and TopUpTask hides it on completion.
                    showProgress();

                    TopUpTask task = new TopUpTask(nickname, service.id);
                    task.execute();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these window calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dealer_recharge);

        creditView = (TextView) findViewById(R.id.credit);
        listView = (ListView)findViewById(R.id.list);
        findViewById(R.id.upload).setOnClickListener(this);

        serviceType = getIntent().getIntExtra("extra", 0);

        // Both ServiceLoadTask and the CreditLoadTask from onResume call hideProgress, so
        // whichever finishes first hides this.
        showProgress();

        ServiceLoadTask stask = new ServiceLoadTask();
        stask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate, so the balance is fetched
        // again whenever the screen comes back into view.
        CreditLoadTask ctask = new CreditLoadTask();
        ctask.execute();
    }

    @Override
    public void onClick(View arg0) {
        // the dealer's credit and the service picked last, as DealerUploadWaypointsActivity reads them;
        // before a service is picked, the message shown where a service can't be opened
        if (service == null) {
            DialogHelper.showMessage(getString(R.string.info), getString(R.string.label_no_credits), this);
            return;
        }
        Intent intent = new Intent(this, DealerUploadWaypointsActivity.class);
        intent.putExtra("extra", credit);
        intent.putExtra("extra1", service);
        startActivity(intent);
    }
}
