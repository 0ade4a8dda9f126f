/*
 * Registers new devices on the server, either a number typed into a field (device or TV mode) or
 * paired Bluetooth devices picked by checkbox. On create it asks the user to enable Bluetooth if
 * it is off, then lists the bonded devices that FilterDevicesTask finds unregistered on the
 * server. The radio buttons switch the ViewFlipper between child 0 (device and TV modes) and child
 * 1 (Bluetooth mode). Save fills pendingTokens from the current mode, and SaveDevicesTask sends
 * them in one request; on success the activity finishes, and on failure the error code goes to
 * handleHttpError.
 */
package com.rennobex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rennobex.hd.R;
import com.rennobex.models.Hardware;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.ServerApi;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public BluetoothAdapter bluetoothAdapter;
    public ArrayAdapter<BluetoothDevice> deviceAdapter;
    /**
     * Holds the addresses of checked devices; as a set, checking the same device twice stores it
     * once, and the set outlives adapter rebuilds, so rows can restore their checked state.
     */
    public HashSet<String> selectedAddresses = new HashSet<String>();
    /**
     * Rebuilt on each save click, then read by SaveDevicesTask on its background thread.
     */
    public ArrayList<String> pendingTokens = new ArrayList<String>();
    public Button saveButton;
    public RadioButton addDeviceRadio;
    public RadioButton addBluetoothRadio;
    public RadioButton addTvRadio;
    public EditText deviceNumField;
    public ViewFlipper viewFlipper;

    private static final int REQUEST_ENABLE = 1;

    /**
     * Binds an empty adapter first, then copies the bonded devices into a list and, if there are
     * any, starts FilterDevicesTask, which replaces the adapter with the filtered devices. With no
     * bonded devices, the list stays empty.
     */
    public void loadPairedDevices() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        deviceAdapter = new BluetoothDeviceAdapter(this);
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(deviceAdapter);
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                devices.add(device);
            }
            if (devices.size() > 0) {
                showProgress();
                new FilterDevicesTask(devices).execute();
            } else {
                deviceAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a refusal to enable Bluetooth, shows a toast and closes the
        // screen.
        if (requestCode == REQUEST_ENABLE && resultCode == RESULT_OK) {
            loadPairedDevices();
        } else {
            Toast.makeText(DeviceListActivity.this, "Allow Bluetooth to connect GPS Device", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Called for both check and uncheck events on all three radios; it reads the current state
        // instead of the arguments, so either event leads to the same page.
        if (addDeviceRadio.isChecked() || addTvRadio.isChecked()) {
            viewFlipper.setDisplayedChild(0);
        } else {
            viewFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            // Cleared so each save sends only the current selection, not tokens left from an
            // earlier attempt.
            pendingTokens.clear();
            if (addDeviceRadio.isChecked() || addTvRadio.isChecked()) {
                // Only non-empty text is added; it is not trimmed, so spaces count as content.
                if (!TextUtils.isEmpty(deviceNumField.getText()))
                    pendingTokens.add(deviceNumField.getText().toString());
            } else if (addBluetoothRadio.isChecked()) {
                // Copies the checked addresses; a HashSet gives no defined order.
                Iterator<String> iterator = selectedAddresses.iterator();
                while (iterator.hasNext()) {
                    pendingTokens.add(iterator.next());
                }
            }
            // With nothing selected or typed, no request is made and nothing is shown.
            if (pendingTokens.size() > 0) {
                showProgress();
                new SaveDevicesTask().execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bluetooth_devices);
        addDeviceRadio = (RadioButton) findViewById(R.id.addDevice);
        addBluetoothRadio = (RadioButton) findViewById(R.id.addBluetoothDevice);
        addTvRadio = (RadioButton) findViewById(R.id.addTV);
        addDeviceRadio.setOnCheckedChangeListener(this);
        addBluetoothRadio.setOnCheckedChangeListener(this);
        addTvRadio.setOnCheckedChangeListener(this);

        deviceNumField = (EditText) findViewById(R.id.deviceNum);

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        // The radio listeners are already attached, so this call also runs onCheckedChanged.
        addDeviceRadio.setChecked(true);

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        viewFlipper.setDisplayedChild(0);
        // This local variable shadows the field, which loadPairedDevices assigns itself.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off, the user is asked to enable it; loadPairedDevices still runs now,
        // and onActivityResult calls it again once the request succeeds.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE);
        }
        loadPairedDevices();
    }

    public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice> {
        public Context context;

        public BluetoothDeviceAdapter(Context context) {
            super(context, R.layout.bluetooth_device_adapter);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated each time, so the checked state comes only from
            // selectedAddresses, which keeps the selection across scrolling.
            View row = ((Activity) context).getLayoutInflater().inflate(R.layout.bluetooth_device_row, parent, false);
            final CheckBox deviceCheckBox = (CheckBox) row.findViewById(R.id.warrenty);
            final BluetoothDevice device = getItem(position);
            deviceCheckBox.setText(device.getName() + "\n" + device.getAddress());
            // The state is set before the listener is attached, so this setChecked cannot add or
            // remove addresses.
            if (selectedAddresses.contains(device.getAddress())) {
                deviceCheckBox.setChecked(true);
            } else {
                deviceCheckBox.setChecked(false);
            }
            deviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    if (deviceCheckBox.isChecked()) {
                        selectedAddresses.add(device.getAddress());

                    } else {
                        selectedAddresses.remove(device.getAddress());
                    }
                }
            });
            return row;
        }
    }

    public class FilterDevicesTask extends AsyncTask<Void, Void, ArrayList<BluetoothDevice>> {

        /**
         * Stays 0 on success; otherwise it holds the code from CodedException, and onPostExecute
         * then leaves the list empty.
         */
        public int errorCode = 0;
        public ArrayList<BluetoothDevice> devices;

        public FilterDevicesTask(ArrayList<BluetoothDevice> devices) {
            this.devices = devices;
        }

        @Override
        public ArrayList<BluetoothDevice> doInBackground(Void... params) {
            ArrayList<BluetoothDevice> attachedDevices = new ArrayList<BluetoothDevice>();
            try {
                JSONArray tokens = new JSONArray();
                HashSet<String> deviceTokens = new HashSet<String>();
                for (BluetoothDevice device : devices) {
                    tokens.put(device.getAddress());
                }
                // One request looks up all paired addresses; a failure leaves attachedDevices
                // empty.
                ArrayList<Hardware> hardwareList = ServerApi.instance.getHardwareByTokens(tokens);
                for (Hardware hardware : hardwareList) {
                    deviceTokens.add(hardware.deviceToken);
                }
                // keep only paired devices not yet registered on the server
                for (BluetoothDevice device : devices) {
                    // For example, with paired devices A, B and C, and the server knowing only B,
                    // the list shows A and C.
                    if (!deviceTokens.contains(device.getAddress())) {
                        attachedDevices.add(device);
                    }
                }
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return attachedDevices;
        }

        @Override
        public void onPostExecute(ArrayList<BluetoothDevice> result) {
            hideProgress();
            if (errorCode == 0) {
                // Replaces the adapter bound in loadPairedDevices; after an error, that empty
                // adapter stays in place and no message is shown.
                deviceAdapter = new BluetoothDeviceAdapter(DeviceListActivity.this);
                ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
                pairedListView.setAdapter(deviceAdapter);
                if (result.size() > 0) {
                    for (BluetoothDevice paidedDevice : result) {
                        deviceAdapter.add(paidedDevice);
                    }
                }
                deviceAdapter.notifyDataSetChanged();
            }
        }

    }

    public class SaveDevicesTask extends AsyncTask<Void, Void, ArrayList<Hardware>> {

        public int errorCode = 0;

        @Override
        public ArrayList<Hardware> doInBackground(Void... params) {
            try {
                JSONArray deviceTokens = new JSONArray();
                HashSet<String> deviceTokenFromServer = new HashSet<String>();
                for (String token : pendingTokens) {
                    JSONObject deviceJson = new JSONObject();
                    deviceJson.put("deviceToken", token);
                    // The TV radio is read on the background thread. Only TV mode sets deviceType
                    // "tv" and accountType 2; both the device mode and the Bluetooth mode send
                    // deviceType "bluetooth".
                    if (addTvRadio.isChecked()) {
                        deviceJson.put("deviceType", "tv");
                        deviceJson.put("accountType", 2);
                    } else {
                        deviceJson.put("deviceType", "bluetooth");
                    }
                    deviceTokens.put(deviceJson);
                }
                // Sends every pending token in one array of objects, each holding deviceToken,
                // deviceType and, for TV, accountType.
                ArrayList<Hardware> hardwareList = ServerApi.instance.addDevices(deviceTokens);
                return hardwareList;
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            } catch (JSONException e) {
                // A failure while building the JSON is passed to handleHttpError as code 1000.
                errorCode = 1000;
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<Hardware> result) {
            hideProgress();
            // Success needs both a zero error code and a non-null list; a null result with code 0
            // still goes to handleHttpError, with 0.
            if (errorCode == 0 && result != null) {
                finish();
            } else {
                handleHttpError(errorCode);
            }
        }

    }

}
