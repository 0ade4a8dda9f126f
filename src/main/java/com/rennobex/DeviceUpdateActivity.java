/*
 * Shows a user's profile and their registered hardware, and lets the user pick a device to reset.
 * onCreate reads the user id from the launching intent, connects the list to a HardwareAdapter
 * over the hardwares field, and starts LoadUserTask behind a progress indicator. That task fetches
 * the user on a background thread and, when the id is positive, fetches their hardware list too.
 * bindUser then fills the profile views and hands the fetched list to the adapter. Tapping a row
 * opens a yes/no dialog whose listeners receive the activity and the chosen Hardware.
 * ResetDeviceTask sends a reset request and closes the activity when it succeeds.
 */
package com.rennobex;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;
import com.rennobex.models.Hardware;
import com.rennobex.models.User;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CancelResetListener;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.DeviceUpdateListener;
import unnamed.DialogHelper;
import unnamed.ImageLoaderTask;
import unnamed.ProfileLoadCallback;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class DeviceUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * LoadUserTask replaces this whole list. The adapter only sees the new contents after bindUser
     * copies this reference into adapter.items. The row click handler also indexes this field, so
     * positions and clicked items stay aligned after a rebind.
     */
    public ArrayList<Hardware> hardwares = new ArrayList<>();
    /**
     * Read from the int intent extra "extra", which gives 0 when absent. bindUser later overwrites
     * it with the loaded user's id.
     */
    public int userId ;
    public EditText phoneInput;
    public ListView listView;

    /**
     * Resets one device off the UI thread. A CodedException is caught and its code is kept in
     * errorCode, which stays 0 on success.
     */
    public class ResetDeviceTask extends AsyncTask<Hardware, Void, Integer> {

        public int errorCode = 0;

        @Override
        protected Integer doInBackground(Hardware... hardwares) {
            Hardware hardware = hardwares[0];
            try {
                ServerApi.instance.resetHardware(hardware);

            } catch (CodedException n) {
                n.printStackTrace();
                errorCode = n.code;
            }
            // The returned value is always 0, so success or failure is carried by errorCode
            // instead.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            hideProgress();
            if (errorCode == 0) {
                finish();
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    public HardwareAdapter adapter;

    /**
     * Loads the user and their hardware off the UI thread. Any CodedException makes the result
     * null.
     */
    public class LoadUserTask extends AsyncTask<Integer, Void, User> {
        @Override
        protected User doInBackground(Integer[] integers) {
            User u = null;
            int id = integers[0];
            try {
                u = ServerApi.instance.getUser(id);
                // A user id of 0 or below counts as not found. No hardware request is made, and
                // onPostExecute shows the not-found message.
                if (u.id > 0) {
                    hardwares = ServerApi.instance.getHardwareList(u.id);
                }
            } catch (CodedException n) {
                n.printStackTrace();
                u = null;
            }
            return u;

        }

        @Override
        protected void onPostExecute(User result) {
            hideProgress();
            if(result != null && result.id > 0) {
                bindUser(DeviceUpdateActivity.this,result);
            }else{
                // Skips the dialog while the activity is finishing, so nothing is shown on a
                // closing screen.
                if(!isFinishing()) {
                    DialogHelper.showMessage(DeviceUpdateActivity.this.getString(R.string.label_error), DeviceUpdateActivity.this.getString(R.string.not_found), DeviceUpdateActivity.this);
                }
            }
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_update);
        phoneInput = (EditText)findViewById(R.id.phoneNum);
        listView = (ListView)findViewById(R.id.list);
        adapter = new HardwareAdapter(DeviceUpdateActivity.this, hardwares);
        userId = getIntent().getIntExtra("extra",0);
        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the hardwares field directly. This matches the rows because
                // bindUser points adapter.items at the same list.
                Hardware hardware = hardwares.get(position);
                // Ask for confirmation before resetting the device
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceUpdateActivity.this);
                builder.setMessage(UiUtils.newStringBuilder("\n\n").append(getString(R.string.label_are_you_sure)).toString());
                builder.setTitle("RESET DEVICE");
                builder.setCancelable(true);
                // The positive listener receives the tapped Hardware, so the reset targets that
                // row. The negative listener only gets the activity.
                builder.setPositiveButton(R.string.label_yes, new DeviceUpdateListener(DeviceUpdateActivity.this, hardware));
                builder.setNegativeButton(R.string.label_no, new CancelResetListener(DeviceUpdateActivity.this));
                builder.create().show();
            }
        });

        // The progress indicator is shown before the load starts. LoadUserTask.onPostExecute hides
        // it on both success and failure.
        showProgress();
        new LoadUserTask().execute(userId);
    }


    /**
     * Takes the activity as a parameter. It touches views, so it must run on the UI thread, which
     * is why LoadUserTask calls it from onPostExecute.
     */
    public static void bindUser(DeviceUpdateActivity userProfileActivity, User user){
        userProfileActivity.findViewById(R.id.profile).setVisibility(View.VISIBLE);
        TextView boatNamet = (TextView)userProfileActivity.findViewById(R.id.boatName);
        TextView phone = (TextView)userProfileActivity.findViewById(R.id.phone);
        TextView captainNamet = (TextView)userProfileActivity.findViewById(R.id.captainName);
        TextView lastUsed = (TextView)userProfileActivity.findViewById(R.id.lastUsed);
        ImageView profilePic = (ImageView) userProfileActivity.findViewById(R.id.profilePic);
        String pp = user.profilePic;
        UiUtils.appendAndSet(UiUtils.newStringBuilder(""),user.userLogin, phone);
        // A blank boat name falls back to the user's display title; for example "  " trims to
        // length 0.
        if(user.boatName.trim().length()>0){
            UiUtils.appendAndSet(UiUtils.newStringBuilder(""),user.boatName,boatNamet);
        }else{
         boatNamet.setText(user.getDisplayTitle());
        }
        UiUtils.appendAndSet(UiUtils.newStringBuilder(""),user.captainName,captainNamet);
        lastUsed.setText(user.region);
        // Without a cached avatar bitmap, ImageLoaderTask downloads the picture using the
        // profilePic name as the last path segment, and its callback receives the activity and
        // user. Exceptions raised while starting the download are caught and ignored, which leaves
        // the picture unset.
        if(user.avatar == null) {
            try {
                new ImageLoaderTask(profilePic, new ProfileLoadCallback(userProfileActivity,user)).execute(new StringBuilder().append("http://www.boatapp.example:3001/api/Containers/profiles/download/").append(pp).toString());
            } catch (Exception c) {

            }
        }else{
            profilePic.setImageBitmap(user.avatar);
        }
        // Points the adapter at the list LoadUserTask fetched and redraws the rows. Without this
        // step the list would keep showing the empty list it got in onCreate.
        userProfileActivity.adapter.items = userProfileActivity.hardwares;
        userProfileActivity.adapter.notifyDataSetChanged();
        userProfileActivity.userId = user.id;
    }



    @Override
    public void onClick(View v) {
        // Only the add button is handled. The number must be non-empty and exactly 10 characters
        // long; for example "98765" has 5 characters, so it shows the invalid-number message and
        // returns.
        if (v.getId() == R.id.add) {
            FlurryAgent.logEvent("Clicked Add Contact Button");
            if (TextUtils.isEmpty(phoneInput.getText())) {
                DialogHelper.showMessage(getString(R.string.info), getString(R.string.required_enter_phone), this);
                return;
            }
            if (phoneInput.getText().toString().length() != 10) {
                DialogHelper.showMessage(getString(R.string.info), getString(R.string.invalid_phonenum), this);
                return;
            }
            String phoneNum = phoneInput.getText().toString();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders each Hardware as a row with its device token, warranty end and expiry. When money is
     * owed, the row also shows the pending amount and EMI.
     */
    public class HardwareAdapter extends BaseAdapter {

        public class HardwareViewHolder{
            public TextView hardwareIdView;
            public TextView warrantyView;
            public TextView lastRechargedView;
            public TextView amountView;
            public TextView emiView;
        }

        /**
         * Shares the activity's list reference rather than copying it. bindUser swaps it for the
         * fetched list.
         */
        public ArrayList<Hardware> items = new ArrayList<>();
        public LayoutInflater inflater;

        public HardwareAdapter(Context context, ArrayList<Hardware> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list, or for a position at or past the end, instead of
            // throwing.
            if (items == null || position >= items.size()) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so an item's id changes when the list is
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HardwareViewHolder holder;
            // A new row is inflated, and its views are cached in a holder tag, only when no
            // recycled view is offered. Recycled rows reuse that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hardware_row, null);
                holder = new HardwareViewHolder();
                holder.hardwareIdView = (TextView) convertView.findViewById(R.id.hardwareId);
                holder.warrantyView = (TextView) convertView.findViewById(R.id.warrantyEnds);
                holder.lastRechargedView = (TextView) convertView.findViewById(R.id.lastRecharged);
                holder.amountView = (TextView) convertView.findViewById(R.id.amount);
                holder.emiView = (TextView) convertView.findViewById(R.id.emiamount);
                convertView.setTag(holder);
            } else {
                holder = (HardwareViewHolder) convertView.getTag();
            }
            Hardware hardware = (Hardware) items.get(position);
            holder.hardwareIdView.setText(hardware.deviceToken);
            holder.warrantyView.setText(UiUtils.newStringBuilder("Warranty Ends: ").append(DateUtils2.formatIsoWith(hardware.warrantyEnd, DateUtils2.displayDateFormat)).toString());
            // The formatted expiry is kept because it both labels the row and decides the
            // highlight below.
            String st = DateUtils2.formatIsoWith(hardware.expiresOn, DateUtils2.displayDateFormat);
            holder.lastRechargedView.setText("Expires On: " + st);
            // Both branches set visibility because a recycled row keeps the previous row's state.
            // An amount of 0 hides both money lines, and any positive amount shows them.
            if(hardware.amount>0){
                holder.amountView.setVisibility(View.VISIBLE);
                holder.emiView.setVisibility(View.VISIBLE);
                UiUtils.appendIntToView(UiUtils.newStringBuilder("Pending Amount: "),hardware.amount,holder.amountView);
                UiUtils.appendIntToView(UiUtils.newStringBuilder("EMI: "),hardware.emi,holder.emiView);

            }else{
                holder.amountView.setVisibility(View.GONE);
                holder.emiView.setVisibility(View.GONE);
            }

            // A row is highlighted only when bonusType is 1 and the expiry formats to null or
            // blank. Otherwise the background is reset to transparent, so a recycled highlighted
            // row does not carry its color over.
            if (hardware.bonusType == 1 && (st == null || st.trim().length() == 0)){
                convertView.setBackgroundColor(getResources().getColor(R.color.color_de));
            }else{
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }
    }
}
