/*
 * Looks up another user by a 10-digit phone number, lists that user's eligible devices and buys
 * the plan passed in by the launching intent for one of them. The Add button starts LookupTask,
 * which fetches the user, filters the devices and collects the EMI services in the background; its
 * onPostExecute copies the devices into the shared hardwares list, and showProfile fills the
 * profile views and refreshes the adapter. Tapping a device either opens FriendsActivity to pick a
 * friend first or goes straight to showPlanDialog. showPlanDialog checks the credit balance and,
 * on confirmation, runs PurchaseTask, which subscribes the plan, pays the EMI and assigns the
 * friend, then closes the activity. selectedHardware and selectedFriendId carry the choice across
 * the friend-picker round trip.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;
import com.rennobex.models.Credit;
import com.rennobex.models.Hardware;
import com.rennobex.models.Service;
import com.rennobex.models.User;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.CipherHelper;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.DialogHelper;
import unnamed.ImageLoaderTask;
import unnamed.UserPhotoCallback2;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class TopUpSubActivity extends BaseActivity implements View.OnClickListener {

    public EditText phoneInput;
    public ListView listView;
    public ArrayList<Hardware> hardwares = new ArrayList<Hardware>();
    /**
     * Friend chosen in FriendsActivity, with 0 meaning none; it is reset on every device tap and
     * sent by PurchaseTask only when positive.
     */
    public int selectedFriendId;
    /**
     * Id of the user found by the last lookup, set in showProfile; a friend pick equal to it is
     * discarded in onActivityResult.
     */
    public int profileUserId;

    public HardwareAdapter hardwareAdapter;
    /**
     * Both plan and credit come from intent extras in onCreate; showPlanDialog reads plan's prices
     * and compares the total against credit.balance.
     */
    public Service plan;
    public Service emiService;
    /**
     * Filled by LookupTask with the services whose code is "EMI"; showPlanDialog picks the first
     * one whose emiPrice equals the device's emi.
     */
    public ArrayList<Service> emiServices = new ArrayList<Service>();
    public Hardware selectedHardware;

    public Credit credit;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the friend picker opened from a list tap. The plan dialog reopens for
        // selectedHardware whatever the result, so backing out of the picker still leads to the
        // purchase confirmation, without a friend.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Defaults to 0 when the extra is absent; choosing the looked-up user themself is
                // turned back into no friend.
                selectedFriendId = data.getIntExtra("extra", 0);
                if (selectedFriendId == profileUserId) {
                    selectedFriendId = 0;
                }
            }

            if (selectedHardware != null) {
                showPlanDialog(selectedHardware);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:

                FlurryAgent.logEvent("Clicked Add Contact Button");

                // The input is checked for empty first and then for a length of exactly 10
                // characters, so "98765" gets the invalid-number alert.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    DialogHelper.showAlert(getString(R.string.info), getString(R.string.required_enter_phone),TopUpSubActivity.this);
                    return;
                }


                if (phoneInput.getText().toString().length() != 10) {
                    DialogHelper.showAlert(getString(R.string.info), getString(R.string.invalid_phonenum),TopUpSubActivity.this);
                    return;
                }

                String phone = phoneInput.getText().toString();
                // The progress shown here is hidden again in LookupTask.onPostExecute, on both
                // success and failure.
                showProgress();
               new LookupTask(phone).execute(new String[]{phone});

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup);


        phoneInput = ((EditText) findViewById(R.id.phoneNum));
        listView = (ListView) findViewById(R.id.list);

        Button button = (Button) findViewById(R.id.add);
        button.setOnClickListener(this);
        // The adapter gets the same list object as the field, so refilling hardwares in place
        // shows new rows once it is notified.
        hardwareAdapter = new HardwareAdapter(TopUpSubActivity.this, hardwares);


        // Key "extra1" carries the plan and "extra" the credit; showPlanDialog uses both without
        // null checks, so both extras must be present.
        plan = getIntent().getParcelableExtra("extra1");
        credit = getIntent().getParcelableExtra("extra");

        listView.setAdapter(hardwareAdapter);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int position, long id) {

                final Hardware hardware = hardwares.get(position);
                // Remembered so onActivityResult can reopen the plan dialog for this device after
                // the picker returns; the friend id is cleared so a pick made for an earlier
                // device is not reused.
                selectedHardware = hardware;
                selectedFriendId = 0;
                // the expiry date is stored encrypted, keyed by the device IMEI
                byte[] iv = new byte[16]; String imei = hardware.deviceToken;CipherHelper cipherHelper = CipherHelper.create(imei, imei, iv);
                String decrypted = cipherHelper.decrypt(hardware.expiresOn);
                String expiry = DateUtils2.isoToDisplayDateTime(decrypted);

                // Same test as the row highlight in getView: a device with bonus type 1 and a
                // blank decrypted expiry needs a friend chosen before the plan dialog.
                if (hardware.bonusType == 1 && (expiry == null || expiry.trim().length() == 0)) {

                    Intent intent = new Intent(TopUpSubActivity.this, FriendsActivity.class);
                    startActivityForResult(intent, 1);

                } else {
                    showPlanDialog(hardware);
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the application-wide database when this activity is destroyed.
        FishTrackerApplication.database.close();
    }


    public class LookupTask extends AsyncTask<String, Void, User> {

        /**
         * Devices are gathered here on the background thread and copied into the activity's list
         * only in onPostExecute, so the adapter's list changes only on the UI thread.
         */
        public ArrayList<Hardware> found = new ArrayList<Hardware>();

        public LookupTask(String phone) {

        }

        @Override
        public User doInBackground(String... params) {
            User resp = null;

            try {
                // The phone number is read from the execute arguments, params[0].
                resp = ServerApi.instance.findUserByPhone(params[0]);

                // Devices and services are fetched only for a positive id. Devices with
                // accountType 2 or deviceType "tv" are left out of the list.
                if (resp.id > 0) {
                    List<Hardware> devices = ServerApi.instance.getHardwareList(resp.id);
                    found.clear();
                    for (Hardware hardware : devices) {
                        if (hardware.accountType != 2 && !"tv".equals(hardware.deviceType)) {
                            found.add(hardware);
                        }
                    }


                    ArrayList<Service> services = ServerApi.instance.getServices();
                    // Clears the activity's own list before refilling it, so EMI services from an
                    // earlier lookup do not pile up.
                    emiServices.clear();

                    for (Service s : services) {
                        if ("EMI".equals(s.code)) {
                            emiServices.add(s);
                        }
                    }

                }
            } catch (CodedException e) {
                e.printStackTrace();
                // A CodedException makes the result null, which onPostExecute reports as not
                // found, the same as an id of 0.
                resp = null;
            }


            return resp;
        }

        @Override
        public void onPostExecute(User resp) {
            hideProgress();

            if (resp != null && resp.id > 0) {

                // The contents are replaced rather than the reference, so the adapter keeps
                // sharing this list.
                hardwares.clear();
                hardwares.addAll(found);
                showProfile(TopUpSubActivity.this, resp);

            } else {
                // No alert is shown once the activity is finishing.
                if (!isFinishing()) {
                    DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.not_found), TopUpSubActivity.this);
                }

            }


        }
    }

    /**
     * The charge is subDealerPrice plus the device's emi when it has a pending amount. For
     * example, a price of 450 and an emi of 300 give 750; against a balance of 700 this shows the
     * no-credits alert and no dialog. emiService is reset first so a match from an earlier device
     * cannot carry over.
     */
    public final void showPlanDialog(final Hardware hardware) {
        int amount = plan.subDealerPrice;
        emiService = null;

        if (hardware.amount > 0) {
            amount = amount + hardware.emi;

            for (Service service : emiServices) {
                if (service.emiPrice == hardware.emi) {
                    emiService = service;
                    break;
                }
            }
        }


        if (amount > credit.balance) {
            DialogHelper.showAlert(getString(R.string.info), getString(R.string.label_no_credits), TopUpSubActivity.this);
            return;
        }


        AlertDialog.Builder dialog = new AlertDialog.Builder(TopUpSubActivity.this);

        // The message shows plan.price, while the balance check above used subDealerPrice. The EMI
        // and TOTAL lines appear only when an EMI service matched, so price 500 with emiPrice 300
        // shows TOTAL: 800.
        StringBuffer buffer = UiUtils.toStringBuffer("\nPLAN Price: ");

        buffer.append(plan.price).append("\n");
        if (hardware.amount > 0 && emiService != null) {
            buffer.append("EMI: ").append(emiService.emiPrice).append("\n").append("TOTAL: ").append(emiService.emiPrice + plan.price);
        }


        buffer.append("\n\n").append(getString(R.string.label_are_you_sure));


        dialog.setMessage(buffer.toString());
        dialog.setTitle("PLAN: " + plan.name);

        dialog.setCancelable(true);

        dialog.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // An emiCode of 0 tells PurchaseTask to skip the EMI payment.
                int emiCode = 0;
                if (hardware.amount > 0 && emiService != null) {
                    emiCode = emiService.id;
                }

                showProgress();

                // PurchaseTask reads selectedFriendId from the activity when it runs, not when
                // this dialog was built.
                new PurchaseTask(hardware.id, plan.id, emiCode).execute();
            }
        });
        dialog.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = dialog.create();

        alert.show();
    }

    /**
     * Runs subscribe, EMI payment and friend assignment in that order; the first CodedException
     * skips the remaining calls. The outcome is carried in errorCode, 0 for success, rather than
     * in the returned Integer.
     */
    public class PurchaseTask extends AsyncTask<Void, Void, Integer> {

        public int errorCode = 0;
        public int hardwareId;
        public int planId;
        public int emiId;

        public PurchaseTask(int hardwareId, int planId, int emiId) {
            this.hardwareId = hardwareId;
            this.planId = planId;
            this.emiId = emiId;
        }

        @Override
        public Integer doInBackground(Void... params) {

            try {
                ServerApi.instance.subscribePlan(planId, hardwareId);

                if (emiId > 0) {
                    ServerApi.instance.payEmi(emiId, hardwareId);
                }

                if (selectedFriendId > 0) {
                    ServerApi.instance.assignFriend(selectedFriendId, hardwareId);
                }

            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }

            return 0;
        }

        @Override
        public void onPostExecute(Integer resp) {
            hideProgress();

            if (errorCode == 0) {
                // On success the activity closes; any error code is passed to handleHttpError and
                // the screen stays open.
                finish();
            } else {
                handleHttpError(errorCode);
            }

        }
    }



    /**
     * Static, with the activity passed in. Shows the profile section and fills the phone and
     * captain name. The boat name falls back to the user's display title when it is blank. The
     * photo comes from the user's avatar when present and is loaded in the background otherwise.
     * It then refreshes the device list and records the user id.
     */
    public static void showProfile(TopUpSubActivity activity, final User user) {
        (activity.findViewById(R.id.profile)).setVisibility(View.VISIBLE);
        final TextView boatName = (TextView) activity.findViewById(R.id.boatName);
        final TextView mobileNumber = (TextView) activity.findViewById(R.id.phone);
        TextView name = (TextView) activity.findViewById(R.id.captainName);
        ImageView profilePic = (ImageView) activity.findViewById(R.id.profilePic);

        UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.phone, mobileNumber);

        if (user.boatName.trim().length() > 0) {
            UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.boatName, boatName);
        } else {
            boatName.setText(user.getDisplayTitle());
        }

        UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.captainName, name);

        if (user.avatar == null) {
            try {

                // The download path ends with the user's profilePic value. Any exception thrown
                // while starting the load is ignored, so the rest of the profile still shows.
                new ImageLoaderTask(profilePic, new UserPhotoCallback2(activity, user))
                        .execute(new String[]{"http://www.server.example:3001/api/Containers/profiles/download/" + user.profilePic});
            } catch (Exception e) {
                ;
            }

        } else {
            profilePic.setImageBitmap(user.avatar);
        }





        // Points the adapter at the activity's list again and redraws the rows, so devices copied
        // in by LookupTask appear.
        activity.hardwareAdapter.hardwares = activity.hardwares;
        activity.hardwareAdapter.notifyDataSetChanged();
        activity.profileUserId = user.id;
    }

    /**
     * One row per device in the list shared with the activity, showing its token, warranty end,
     * decrypted expiry and, when present, its pending amount and EMI.
     */
    public class HardwareAdapter extends BaseAdapter {

        public ArrayList<Hardware> hardwares = new ArrayList<Hardware>();

        public LayoutInflater inflater;

        public HardwareAdapter(Context context, ArrayList<Hardware> hardwares) {
            inflater = LayoutInflater.from(context);
            this.hardwares = hardwares;
        }

        @Override
        public int getCount() {
            return hardwares.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            return hardwares != null && position < hardwares.size() ? hardwares.get(position) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.hardware_row, null);

                holder = new ViewHolder();

                holder.hardwareIdText = (TextView) view.findViewById(R.id.hardwareId);
                holder.warrantyText = (TextView) view.findViewById(R.id.warrantyEnds);
                holder.lastRechargedText = (TextView) view.findViewById(R.id.lastRecharged);
                holder.amountText = (TextView) view.findViewById(R.id.amount);
                holder.emiAmountText = (TextView) view.findViewById(R.id.emiamount);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            Hardware hardware = hardwares.get(i);

            holder.hardwareIdText.setText(hardware.deviceToken);
            holder.warrantyText.setText(UiUtils.newStringBuilder( "Warranty Ends: ").append(DateUtils2.isoToDisplayDateTime(hardware.warrantyEnd)).toString());



            // the expiry date is stored encrypted, keyed by the device IMEI
            byte[] iv = new byte[16]; String imei = hardware.deviceToken;CipherHelper cipherHelper = CipherHelper.create(imei, imei, iv);
            String decrypted = cipherHelper.decrypt(hardware.expiresOn);
            String expiry = DateUtils2.isoToDisplayDateTime(decrypted);

            holder.lastRechargedText.setText("Expires On: " + expiry);

            // Both amount lines are set to GONE when nothing is pending, because a recycled row
            // may still have them visible from an earlier device.
            if (hardware.amount > 0) {
                holder.amountText.setVisibility(View.VISIBLE);
                holder.emiAmountText.setVisibility(View.VISIBLE);

                UiUtils.appendIntToView(UiUtils.newStringBuilder("Pending Amount: "), hardware.amount, holder.amountText);
                UiUtils.appendIntToView(UiUtils.newStringBuilder("EMI: "), hardware.emi, holder.emiAmountText);

            } else {
                holder.amountText.setVisibility(View.GONE);
                holder.emiAmountText.setVisibility(View.GONE);
            }

            // Marks the rows that open the friend picker when tapped, with the same test used in
            // the click listener; other rows are reset to transparent because views are recycled.
            if (hardware.bonusType == 1 && (expiry == null || expiry.trim().length() == 0)) {
                view.setBackgroundColor(getResources().getColor(R.color.color_de));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            return view;
        }

        /**
         * Holds the row's text views, looked up once per inflated row.
         */
        public class ViewHolder {
            public TextView hardwareIdText;
            public TextView warrantyText;
            public TextView lastRechargedText;
            public TextView amountText;
            public TextView emiAmountText;
        }
    }
}
