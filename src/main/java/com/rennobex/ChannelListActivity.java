/*
 * Shows the sales channels fetched from the server and, on a tap, opens a screen chosen by the
 * channel's code. "TRAWLER" opens ChannelQRCodeActivity, "TRADITONAL" opens
 * ChannelActivateActivity, and any other code opens CameraQRCodeActivity, each with the
 * SalesChannel under "extra". ChannelLoadTask starts at the end of onCreate with progress shown.
 * It replaces the channels field in the background, and its onPostExecute points the adapter at
 * the new list and redraws it.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.SalesChannel;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.ServerApi;

public class ChannelListActivity extends BaseActivity implements View.OnClickListener {

    public ListView listView;
    public ChannelAdapter adapter;
    /**
     * Starts empty and is given to the adapter. ChannelLoadTask later replaces this reference with
     * a new list, which is why onPostExecute reassigns adapter.channels.
     */
    public ArrayList<SalesChannel> channels = new ArrayList<SalesChannel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saleschannel);

        listView = (ListView) findViewById(R.id.list);

        adapter = new ChannelAdapter(this, channels);

        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SalesChannel salesChannel = (SalesChannel) adapter.getItem(position);
                // The codes are matched exactly and case-sensitively, so for example "trawler"
                // falls through to the camera screen.
                if ("TRAWLER".equals(salesChannel.code)) {
                    Intent intent = new Intent(ChannelListActivity.this, ChannelQRCodeActivity.class);
                    intent.putExtra("extra", salesChannel);
                    startActivity(intent);
                } else if ("TRADITONAL".equals(salesChannel.code)) {
                    Intent intent = new Intent(ChannelListActivity.this, ChannelActivateActivity.class);
                    intent.putExtra("extra", salesChannel);
                    startActivity(intent);
                } else {
                    // the other channels' devices are scanned with the camera
                    Intent intent = new Intent(ChannelListActivity.this, CameraQRCodeActivity.class);
                    intent.putExtra("extra", salesChannel);
                    startActivity(intent);
                }
            }
        });

        // The load starts after the list and listener are set up. The progress indicator stays
        // until onPostExecute hides it.
        showProgress();
        ChannelLoadTask task = new ChannelLoadTask();
        task.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    public class ChannelAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public ArrayList<SalesChannel> channels = new ArrayList<SalesChannel>();

        public ChannelAdapter(Context c, ArrayList<SalesChannel> channels) {
            this.inflater = LayoutInflater.from(c);
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing for a position past the end.
            if (channels == null || position >= channels.size()) {
                return null;
            }
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChannelViewHolder holder = null;

            // New rows are inflated and tagged with a holder. Recycled rows reuse it, and the name
            // is set on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.text_row, null);
                holder = new ChannelViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ChannelViewHolder) convertView.getTag();
            }

            SalesChannel channel = (SalesChannel) channels.get(position);
            holder.nameView.setText(channel.name);

            return convertView;
        }

        public class ChannelViewHolder {
            public TextView nameView;
        }
    }

    public class ChannelLoadTask extends AsyncTask<String, Void, Void> {

        public int errorCode = 0;

        @Override
        public Void doInBackground(String... params) {
            try {
                // Only the activity's field is replaced here. The adapter keeps the old list until
                // onPostExecute reassigns it on the main thread.
                channels = ServerApi.instance.getSalesChannels();
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            hideProgress();
            // On success, the adapter gets the new list and redraws. On any error code it shows
            // not_found instead of calling handleHttpError.
            if (errorCode == 0) {
                adapter.channels = channels;
                adapter.notifyDataSetChanged();
            } else {
                // Skips the dialog if the activity is already finishing.
                if (isFinishing() == true) return;
                DialogHelper.showMessage(getString(R.string.label_error),
                        getString(R.string.not_found), ChannelListActivity.this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the application-wide database whenever this activity is destroyed.
        FishTrackerApplication.database.close();
    }
}
