/*
 * Shows the hardware that ServerApi returns for "bluetooth", with total, active and non-active
 * counts on three checkboxes. onCreate wires the views and starts HardwareLoadTask; its
 * onPostExecute puts the loaded list into the adapter, then sorts entries by expiry date into the
 * counts and into nonActiveList. The adapter's items field is shared state that three callers
 * replace: the loader, the non-active checkbox and the text filter. Tapping a row opens
 * DeviceUpdateActivity with that entry's user id, and the add button opens DeviceListActivity.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.Hardware;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class DeviceActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public EditText phoneNumberField;
    public ListView deviceList;
    /**
     * The loader replaces this reference instead of filling the list, so until onPostExecute
     * reassigns items, the adapter keeps showing the original empty list.
     */
    public ArrayList<Hardware> hardwareList = new ArrayList<Hardware>();
    public HardwareAdapter deviceAdapter;
    public CheckBox totalCheckBox;
    public CheckBox activeCheckBox;
    public CheckBox nonActiveCheckBox;
    /**
     * Filled only in onPostExecute with entries whose expiry is not in the future;
     * onCheckedChanged shows it.
     */
    public ArrayList<Hardware> nonActiveList = new ArrayList<Hardware>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
            startActivity(new Intent(DeviceActivity.this, DeviceListActivity.class));
            break;

        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        if (arg0 == nonActiveCheckBox) {
            // Unchecking restores the full list, and checking shows only the non-active entries;
            // either way, any text filter now in place is dropped.
            deviceAdapter.items = arg1 ? nonActiveList : hardwareList;
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices);
        phoneNumberField = (EditText) findViewById(R.id.phoneNum);
        deviceList = (ListView) findViewById(R.id.list);
        totalCheckBox = (CheckBox) findViewById(R.id.total);
        activeCheckBox = (CheckBox) findViewById(R.id.active);
        nonActiveCheckBox = (CheckBox) findViewById(R.id.nonactive);
        // Only the non-active box has a listener; the total and active boxes show counts only.
        nonActiveCheckBox.setOnCheckedChangeListener(this);
        Button add = (Button) findViewById(R.id.add);
        add.setOnClickListener(this);
        deviceAdapter = new HardwareAdapter(this, hardwareList);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setScrollingCacheEnabled(false);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The item comes from the adapter's current items, so the position matches
                // whichever list is displayed: full, filtered or non-active.
                Hardware hardware = (Hardware) deviceAdapter.getItem(arg2);
                Intent intent = new Intent(DeviceActivity.this, DeviceUpdateActivity.class);
                intent.putExtra("extra", hardware.userId);
                startActivity(intent);
            }
        });
        phoneNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only text restores the full list.
                if (phoneNumberField.getText().toString().trim().length() == 0) {
                    deviceAdapter.items = hardwareList;
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    ArrayList<Hardware> filteredList = new ArrayList<Hardware>();
                    // The untrimmed text is matched as a case-sensitive substring of deviceToken;
                    // for example, "AB" matches "00:AB:12". Filtering always starts from the full
                    // list, regardless of the non-active checkbox.
                    String imeiNumber = phoneNumberField.getText().toString();
                    for (Hardware hardware : hardwareList) {
                        if (hardware.deviceToken.contains(imeiNumber)) {
                            filteredList.add(hardware);
                        }
                    }
                    deviceAdapter.items = filteredList;
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });
        // The progress indicator shown here is hidden in onPostExecute.
        showProgress();
        new HardwareLoadTask().execute();
    }

    public class HardwareLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(String... params) {
            try {
                // On a CodedException, hardwareList keeps its earlier value, so the screen shows
                // zero counts and an empty list.
                hardwareList = ServerApi.instance.getHardwareList("bluetooth");
            } catch (CodedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void arg0) {
            hideProgress();
            deviceAdapter.items = hardwareList;
            deviceAdapter.notifyDataSetChanged();
            // The total counts every loaded entry, including those skipped below for having no
            // expiry date.
            totalCheckBox.setText(getString(R.string.label_devices_total) + "\n"
                    + hardwareList.size());
            int activeCount = 0;
            int nonActiveCount = 0;
            for (Hardware hardware : hardwareList) {
                String expiresOn = hardware.expiresOn;
                // Entries whose expiry formats to null or blank count as neither active nor
                // non-active; for example, with 5 entries and 1 blank date, only 4 are split
                // between the two counts.
                String date = DateUtils2.formatIsoWith(expiresOn, DateUtils2.displayDateFormat);
                if (date == null || date.trim().length() == 0)
                    continue;
                // An expiry strictly later than now counts as active; an expiry at or before now
                // counts as non-active.
                if (DateUtils2.parseIsoMillis(expiresOn) > System.currentTimeMillis())
                    activeCount++;
                else {
                    nonActiveCount++;
                    nonActiveList.add(hardware);
                }
            }
            activeCheckBox.setText(getString(R.string.label_devices_active) + "\n" + activeCount);
            nonActiveCheckBox.setText(getString(R.string.label_devices_non_active) + "\n"
                    + nonActiveCount);

        }

    }

    public class HardwareAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        /**
         * Replaced from outside the adapter by the activity; getCount and getView read whatever
         * list this field holds at the time.
         */
        public ArrayList<Hardware> items = new ArrayList<Hardware>();

        public HardwareAdapter(Context context, ArrayList<Hardware> hardwareList) {
            inflater = LayoutInflater.from(context);
            // The adapter keeps the caller's list reference, not a copy.
            items = hardwareList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end yield null here, while getView reads items directly.
            if (items != null && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through convertView with the text views cached in a ViewHolder.
            // For that reason, every text, visibility and background below is set on each call, so
            // a reused row never shows the previous entry's values.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hardware_row, null);
                holder = new ViewHolder();
                holder.idText = (TextView) convertView.findViewById(R.id.hardwareId);
                holder.warrantyText = (TextView) convertView.findViewById(R.id.warrantyEnds);
                holder.lastRechargeText = (TextView) convertView.findViewById(R.id.lastRecharged);
                holder.amountText = (TextView) convertView.findViewById(R.id.amount);
                holder.emiText = (TextView) convertView.findViewById(R.id.emiamount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Hardware hardware = items.get(position);
            holder.idText.setText(hardware.deviceToken);
            holder.warrantyText.setText(UiUtils.newStringBuilder("Warranty Ends: ")
                    .append(DateUtils2.formatIsoWith(hardware.warrantyEnd, DateUtils2.displayDateFormat)).toString());
            String date = DateUtils2.formatIsoWith(hardware.expiresOn, DateUtils2.displayDateFormat);
            holder.lastRechargeText.setText("Expires On: " + date);
            // The amount and EMI are shown only for a positive amount; otherwise both views are
            // hidden again, which a recycled row needs.
            if (hardware.amount > 0) {
                holder.amountText.setVisibility(View.VISIBLE);
                holder.emiText.setVisibility(View.VISIBLE);
                UiUtils.appendIntToView(
                        UiUtils.newStringBuilder("Pending Amount: "),
                        hardware.amount, holder.amountText);
                UiUtils.appendIntToView(
                        UiUtils.newStringBuilder("EMI: ")
                        , hardware.emi, holder.emiText);
            } else {
                holder.amountText.setVisibility(View.GONE);
                holder.emiText.setVisibility(View.GONE);
            }
            // A row is highlighted when bonusType is 1 and the entry has no displayable expiry
            // date; every other row is reset to transparent.
            if (hardware.bonusType == 1 && (date == null || date.trim().length() == 0)) {
                convertView.setBackgroundColor(getResources().getColor(R.color.color_de));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView idText;
            public TextView warrantyText;
            public TextView lastRechargeText;
            public TextView amountText;
            public TextView emiText;
        }

    }

}
