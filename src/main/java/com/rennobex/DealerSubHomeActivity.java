/*
 * A variant of the dealer service screen that lists every service except those coded EMI or
 * TOP_UP, and prices them with subDealerPrice instead of dealerPrice. onCreate starts
 * ServiceLoadTask, which fetches and filters services in the background and hands them to
 * showServiceList. onResume runs CreditLoadTask, which stores and shows the balance. A result with
 * request code 2 checks subDealerPrice against the balance and runs TopUpTask, and a successful
 * top-up reloads the credit. The fields credit and service are shared by these steps.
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
import unnamed.DealerServiceClickListener2;
import unnamed.UiUtils;

public class DealerSubHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by CreditLoadTask. onActivityResult reads credit.balance, so a result must not arrive
     * before the first successful load.
     */
    public Credit credit;
    /**
     * Read by onActivityResult for its subDealerPrice and id. This class never assigns it.
     */
    public Service service;
    public TextView creditView;
    public ServiceAdapter adapter;
    public ListView listView;

    /**
     * Uses the same row layout as DealerHomeActivity, but shows subDealerPrice in the dealer price
     * slot.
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
            // Returns the position rather than the Service.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // A new row is inflated on each call, and the recycled view in arg1 is not reused.
            View vi = inflater.inflate(R.layout.service_row, null);
            TextView name = (TextView)vi.findViewById(R.id.name);
            TextView price = (TextView)vi.findViewById(R.id.price);
            TextView dealerPrice = (TextView)vi.findViewById(R.id.dealerprice);
            Service svc = services.get(arg0);

            name.setText(svc.name);
            price.setText(getString(R.string.label_svc_price) + ": " + svc.price);
            UiUtils.appendIntToView(new StringBuilder().append(getString(R.string.label_dealer_price)).append(": "), svc.subDealerPrice, dealerPrice);
            return vi;
        }
    }

    public class CreditLoadTask extends AsyncTask<Void, Integer, Credit> {

        /**
         * Zero until getCredit throws. onPostExecute treats a non-zero value as failure and leaves
         * credit unchanged.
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
                // Kept so that the price check in onActivityResult uses the latest balance.
                credit = result;
                TextView t = creditView;
                StringBuilder builder = new StringBuilder();
                UiUtils.appendIntToView(builder, result.balance, t);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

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
            // Always 0, because the outcome is carried by errorCode.
            return Integer.valueOf(0);
        }

        @Override
        public void onPostExecute(Integer result) {
            hideProgress();

            if (errorCode == 0) {
                // Shown again because the follow-up CreditLoadTask hides it when the new balance
                // arrives.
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

                for (Service service: all1) {
                    // An exclusion filter: every code other than EMI and TOP_UP is kept, including
                    // a null code, since the literals are the receivers of equals. For example,
                    // the codes TV, EMI and CAM_SVC leave TV and CAM_SVC.
                    if (!"EMI".equals(service.code) && !"TOP_UP".equals(service.code)) {
                        all.add(service);
                    }
                }

                // Reached only when getServices succeeded. On a CodedException the result stays
                // null and errorCode carries the code.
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
                DealerSubHomeActivity.showServiceList(DealerSubHomeActivity.this, result);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Rebuilds the adapter and passes the same list to DealerServiceClickListener2, so list
     * positions match the indices in that list.
     */
    public static void showServiceList(DealerSubHomeActivity activity, ArrayList<Service> services) {
        activity.adapter = activity.new ServiceAdapter(services);

        activity.listView.setAdapter(activity.adapter);
        activity.listView.setOnItemClickListener(new DealerServiceClickListener2(activity, services));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode==Activity.RESULT_OK){
                // The request is refused when subDealerPrice exceeds the balance. With a price of
                // 200 and a balance of 200, it goes ahead.
                if (service.subDealerPrice > credit.balance) {
                    DialogHelper.showAlert(getString(R.string.info), getString(R.string.label_no_credits), DealerSubHomeActivity.this);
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
                if (service.subDealerPrice > credit.balance) {
                    DialogHelper.showAlert(getString(R.string.info), getString(R.string.label_no_credits), DealerSubHomeActivity.this);
                } else {
                    String contents = data.getStringExtra("extra");
                    // Stays empty when the JSON is malformed, lacks nickname or holds null, and
                    // the top-up still runs with that value.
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

                    // Shown before the task starts, and TopUpTask hides it when done.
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
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Uses the dealer_main layout, the same one DealerMainActivity sets, and looks up
        // R.id.list within it.
        setContentView(R.layout.dealer_main);

        creditView = (TextView) findViewById(R.id.credit);
        listView = (ListView)findViewById(R.id.list);

        // Hidden by whichever of ServiceLoadTask or CreditLoadTask finishes first.
        showProgress();

        ServiceLoadTask stask = new ServiceLoadTask();
        stask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched again on each resume, so the balance is current when the screen returns.
        CreditLoadTask ctask = new CreditLoadTask();
        ctask.execute();
    }

    @Override
    public void onClick(View arg0) {
    }
}
