/*
 * Lets a sales-channel user find a customer by a 10-character phone entry, see the customer's
 * eligible devices, and activate one under the SalesChannel passed in the "extra" intent extra.
 * Clicking add starts PhoneLookupTask. It fetches the user and, when the user exists, their
 * hardware (with some devices filtered out) and the services coded "EMI". Its onPostExecute copies
 * the devices into hardwareList and calls showUserProfile, which fills the profile panel and
 * refreshes the adapter. Tapping a row checks that the device is not already sold and that its
 * account type is 0, then ActivateHardwareTask activates it and the activity finishes on success.
 */
package com.rennobex;

import android.content.Context;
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
import com.rennobex.models.Hardware;
import com.rennobex.models.SalesChannel;
import com.rennobex.models.Service;
import com.rennobex.models.User;

import java.util.ArrayList;

import unnamed.UserPhotoCallback;
import unnamed.BaseActivity;
import unnamed.CipherHelper;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.DialogHelper;
import unnamed.ImageLoaderTask;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class ChannelActivateActivity extends BaseActivity implements View.OnClickListener {

    public EditText phoneInput;
    public ListView listView;
    public HardwareAdapter adapter;
    /**
     * Set on each accepted row tap, just before ActivateHardwareTask starts, and its id is what
     * gets activated.
     */
    public Hardware selectedHardware;
    /**
     * Read once in onCreate from the "extra" parcelable. Its id and type go with every activation
     * request.
     */
    public SalesChannel salesChannel;

    /**
     * This same list object is given to HardwareAdapter, so refilling it in PhoneLookupTask
     * changes the rows once notifyDataSetChanged runs.
     */
    public ArrayList<Hardware> hardwareList = new ArrayList<Hardware>();
    /**
     * Refilled by each successful lookup with only the services whose code is "EMI".
     */
    public ArrayList<Service> services = new ArrayList<Service>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channelactive);

        phoneInput = (EditText) findViewById(R.id.phoneNum);
        listView = (ListView) findViewById(R.id.list);
        Button add = findViewById(R.id.add);
        add.setOnClickListener(this);

        adapter = new HardwareAdapter(this, hardwareList);
        salesChannel = getIntent().getParcelableExtra("extra");

        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Hardware hardware = (Hardware) hardwareList.get(position);
                selectedHardware = hardware;
                byte[] keyInBytes = new byte[16];
                DateUtils2.isoToDisplayDateTime(CipherHelper.create(hardware.deviceToken, hardware.deviceToken, keyInBytes).decrypt(hardware.expiresOn));

                // Any non-blank saleChannel marks the device as already activated. A value of " "
                // trims to empty and is allowed through.
                if ((hardware.saleChannel.trim().length() > 0)) {
                    DialogHelper.showMessage(getString(R.string.info),
                            getString(R.string.label_already_activated),
                            ChannelActivateActivity.this);
                    return;
                }
                // Only accountType 0 can be activated here. Any other type shows
                // label_account_doesnot_support and stops.
                if ((hardware.accountType != 0)) {
                    DialogHelper.showMessage(getString(R.string.info),
                            getString(R.string.label_account_doesnot_support),
                            ChannelActivateActivity.this);
                    return;
                }
                showProgress();
                ActivateHardwareTask task = new ActivateHardwareTask();
                // The device id is the task's single parameter, and doInBackground reads it as
                // params[0].
                task.execute(new Integer(selectedHardware.id));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add) {
            FlurryAgent.logEvent("Clicked Add Contact Button");
            // An empty field stops the lookup before the length check, so each failure has its own
            // message.
            if (TextUtils.isEmpty(phoneInput.getText())) {
                DialogHelper.showMessage(getString(R.string.info),
                        getString(R.string.required_enter_phone),
                        this);
                return;
            }

            // Only the character count is checked: exactly 10 is needed, so 9 or 11 characters
            // show invalid_phonenum.
            if (phoneInput.getText().toString().length() != 10) {
                DialogHelper.showMessage(getString(R.string.info),
                        getString(R.string.invalid_phonenum),
                        this);
                return;
            }

            String phone = phoneInput.getText().toString();
            showProgress();
            PhoneLookupTask task = new PhoneLookupTask(phone);
            // The phone string goes in as the execute parameter, and doInBackground reads it from
            // params[0].
            task.execute(phone);
        }
    }

    public class PhoneLookupTask extends AsyncTask<String, Integer, User> {

        /**
         * Filled on the background thread and copied into the shared list only in onPostExecute.
         * The list the adapter shows is therefore changed only on the main thread.
         */
        private ArrayList<Hardware> foundHardware = new ArrayList<Hardware>();

        public PhoneLookupTask(String phone) {
        }

        @Override
        public User doInBackground(String... params) {
            String phone = params[0];
            User user = null;

            try {
                user = ServerApi.instance.findUserByPhone(phone);
                // An id above 0 means the user was found. Hardware and services are fetched only
                // in that case.
                if (user.id > 0) {
                    ArrayList<Hardware> hardwareList = ServerApi.instance.getHardwareList(user.id);
                    for (Hardware hardwareItem : hardwareList) {
                        // Keeps a device only if its accountType is not 2 and its deviceType is
                        // not exactly "tv". For example, type 0 "phone" is kept, while type 2 or
                        // "tv" is dropped. The check is case-sensitive, so "TV" is kept.
                        if (hardwareItem.accountType != 2 && (!"tv".equals(hardwareItem.deviceType))) {
                            foundHardware.add(hardwareItem);
                        }
                    }

                    ArrayList<Service> services = ServerApi.instance.getServices();
                    // Cleared before refilling, so repeated lookups do not add up EMI entries.
                    ChannelActivateActivity.this.services.clear();
                    for (Service service : services) {
                        if ("EMI".equals(service.code)) {
                            ChannelActivateActivity.this.services.add(service);
                        }
                    }
                }
            } catch (CodedException e) {
                e.printStackTrace();
                // A failed call gives a null user, which onPostExecute reports as not_found.
                user = null;
            }
            return user;
        }

        @Override
        public void onPostExecute(User result) {
            hideProgress();
            // A missing or non-positive user shows not_found, unless the activity is finishing and
            // showing a dialog would be pointless.
            if (result == null || result.id <= 0) {
                if (isFinishing() == true) return;
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.not_found),
                        ChannelActivateActivity.this);
            } else {
                // Clear then addAll replaces the previous lookup's rows while keeping the same
                // list object the adapter holds.
                ChannelActivateActivity.this.hardwareList.clear();
                ChannelActivateActivity.this.hardwareList.addAll(foundHardware);
                showUserProfile(ChannelActivateActivity.this, result);
            }
        }
    }

    public class HardwareAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public ArrayList<Hardware> hardwareList = new ArrayList<Hardware>();

        public HardwareAdapter(Context c, ArrayList<Hardware> hardwareList) {
            this.inflater = LayoutInflater.from(c);
            this.hardwareList = hardwareList;
        }

        @Override
        public int getCount() {
            return hardwareList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing when the position is past the end.
            if (hardwareList == null || position >= hardwareList.size()) {
                return null;
            }

            return hardwareList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HardwareViewHolder holder = null;

            // New rows are inflated once and keep their views in a holder tag. Recycled rows reuse
            // the holder, so every field below must be set each time.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hardware_row, null);
                holder = new HardwareViewHolder();
                holder.hardwareIdView = (TextView) convertView.findViewById(R.id.hardwareId);
                holder.warrantyView = (TextView) convertView.findViewById(R.id.warrantyEnds);
                holder.lastRechargedView = (TextView) convertView.findViewById(R.id.lastRecharged);
                holder.amountView = (TextView) convertView.findViewById(R.id.amount);
                holder.emiAmountView = (TextView) convertView.findViewById(R.id.emiamount);

                convertView.setTag(holder);
            } else {
                holder = (HardwareViewHolder) convertView.getTag();
            }

            Hardware hardware = hardwareList.get(position);
            holder.hardwareIdView.setText(hardware.deviceToken);
            holder.warrantyView.setText(UiUtils.newStringBuilder("Warranty Ends: ").append(DateUtils2.isoToDisplayDateTime(hardware.warrantyEnd)).toString());
            byte[] keyInBytes = new byte[16];
            // The expiry field goes through CipherHelper.decrypt, keyed with the device token,
            // before it is formatted for display.
            String expiresOn = DateUtils2.isoToDisplayDateTime(CipherHelper.create(hardware.deviceToken, hardware.deviceToken, keyInBytes).decrypt(hardware.expiresOn));
            holder.lastRechargedView.setText("Expires On: " + expiresOn);
            // A pending amount above 0 shows both the amount and the EMI rows. Otherwise both are
            // hidden, because a recycled row may still show them from a previous item.
            if (hardware.amount > 0) {
                holder.amountView.setVisibility(View.VISIBLE);
                holder.emiAmountView.setVisibility(View.VISIBLE);
                UiUtils.appendIntToView(UiUtils.newStringBuilder("Pending Amount: "), hardware.amount, holder.amountView);
                UiUtils.appendIntToView(UiUtils.newStringBuilder("EMI: "), hardware.emi, holder.emiAmountView);
            } else {
                holder.amountView.setVisibility(View.GONE);
                holder.emiAmountView.setVisibility(View.GONE);
            }

            // Rows with bonusType 1 and a blank expiry get the color_de background. All other rows
            // are reset to transparent so recycled rows lose an earlier highlight.
            if (hardware.bonusType == 1 && (expiresOn == null || expiresOn.trim().length() == 0)) {
                convertView.setBackgroundColor(getResources().getColor(R.color.color_de));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        public class HardwareViewHolder {
            public TextView hardwareIdView;
            public TextView warrantyView;
            public TextView lastRechargedView;
            public TextView amountView;
            public TextView emiAmountView;
        }
    }

    /**
     * Sends the activation for the device id in params[0], with the sales channel's id and type.
     * Any CodedException code is kept in errorCode.
     */
    public class ActivateHardwareTask extends AsyncTask<Integer, String, Hardware> {

        public int errorCode = 0;

        public ActivateHardwareTask() {
        }

        @Override
        public Hardware doInBackground(Integer... params) {
            Hardware result = null;
            try {
                result = ServerApi.instance.activateHardware(salesChannel.id, salesChannel.type, params[0]);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return result;
        }

        @Override
        public void onProgressUpdate(String... values) {
        }

        @Override
        public void onPostExecute(Hardware result) {
            hideProgress();
            // Success closes the screen. Any nonzero code, 401 included, goes to handleHttpError.
            if (errorCode == 0) {
                ChannelActivateActivity.this.finish();
            } else if (errorCode == 401) {
                handleHttpError(errorCode);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the application-wide database whenever this activity is destroyed.
        FishTrackerApplication.database.close();
    }

    /**
     * Fills the profile panel and makes it visible, then points the adapter at the refreshed
     * hardware list and redraws it.
     */
    public static void showUserProfile(ChannelActivateActivity context, User user) {
        context.findViewById(R.id.profile).setVisibility(View.VISIBLE);
        TextView boat = (TextView) context.findViewById(R.id.boatName);
        TextView phone = (TextView) context.findViewById(R.id.phone);
        TextView captain = (TextView) context.findViewById(R.id.captainName);
        ImageView imageView = (ImageView) context.findViewById(R.id.profilePic);

        UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.userLogin, phone);
        // A blank boat name falls back to the user's display title.
        if (user.boatName.trim().length() > 0) {
            UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.boatName, boat);
        } else {
            boat.setText(user.getDisplayTitle());
        }
        UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.captainName, captain);

        if (user.avatar != null) {
            imageView.setImageBitmap(user.avatar);
        } else {
            // With no cached avatar, ImageLoaderTask downloads the picture named by profilePic,
            // with UserPhotoCallback handling the result. Any exception while starting this is
            // ignored, and the rest of the profile still shows.
            try {
                ImageLoaderTask task = new ImageLoaderTask(imageView, new UserPhotoCallback(context, user));
                StringBuilder builder = new StringBuilder();
                builder = builder.append("http://www.tracker.example:3001/api/Containers/profiles/download/");
                builder = builder.append(user.profilePic);
                task.execute(builder.toString());
            } catch (Exception e) {
            }
        }

        // Assigns the activity's list to the adapter before the redraw. This is the same object
        // given in onCreate.
        context.adapter.hardwareList = context.hardwareList;
        context.adapter.notifyDataSetChanged();
    }
}
