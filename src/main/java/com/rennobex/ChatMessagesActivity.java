/*
 * Shows the messages of one chat group, scrolled either to a chosen message or to the end.
 * onCreate reads a group id (EXTRA) and a category id (EXTRA_CATEGORY) from the intent, both
 * defaulting to 0. It then starts LoadMessagesTask, which marks the group read on the server and
 * then fetches its messages. showMessages fills MessagesAdapter and picks the list position; the
 * adapter renders each row's sender, text and time label.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.ChatMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.ServerApi;

public class ChatMessagesActivity extends BaseActivity {

    public ListView listView;
    public MessagesAdapter adapter;
    public int groupId;
    public int category;
    /**
     * Index of the message whose id equals category; it stays -1 when no message matches.
     */
    public int selectedIndex = -1;
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_groups);

        listView = (ListView) findViewById(R.id.list);
        adapter = new MessagesAdapter(this);
        listView.setAdapter(adapter);

        groupId = getIntent().getIntExtra("EXTRA", 0);
        category = getIntent().getIntExtra("EXTRA_CATEGORY", 0);

        showProgress();
        new LoadMessagesTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class MessagesAdapter extends BaseAdapter {
        public Activity activity;
        public ArrayList<ChatMessage> messages = new ArrayList<>();
        public LayoutInflater inflater = null;

        public MessagesAdapter(Activity a) {
            activity = a;
            inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Sets up an image cache directory; the maps and thread pool created here are not kept
            Context applicationContext = activity.getApplicationContext();
            Collections.synchronizedMap(new HashMap<>());
            Collections.synchronizedMap(new WeakHashMap<>());
            File cacheDir;
            // The cache directory goes on external storage when it is mounted and in the app's
            // internal cache dir otherwise, and it is created if missing.
            if (Environment.getExternalStorageState().equals("mounted")) {
                cacheDir = new File(Environment.getExternalStorageDirectory(), "rennobex");
            } else {
                cacheDir = applicationContext.getCacheDir();
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            Executors.newFixedThreadPool(5);
        }

        public int getCount() {
            return messages.size();
        }

        public Object getItem(int position) {
            return messages.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final View vi;
            // Rows are recycled, and sender, text and date are set on every call, so a reused row
            // never shows stale content.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.chat_message_row, null);
            } else {
                vi = convertView;
            }

            TextView sender = (TextView) vi.findViewById(R.id.sender);
            TextView message = (TextView) vi.findViewById(R.id.message);
            TextView date = (TextView) vi.findViewById(R.id.date);
            ImageView profilePic = (ImageView) vi.findViewById(R.id.profilePic);

            ChatMessage msg = messages.get(position);
            sender.setText(msg.senderName);
            message.setText(msg.message);

            // Uses the same labelling as the group list: clock time for today's messages and a
            // relative span for older ones.
            if (DateUtils.isToday(DateUtils2.parseIsoMillis(msg.creationDate))) {
                date.setText(DateUtils2.formatIsoWith(msg.creationDate, timeFormat));
            } else {
                date.setText(DateUtils.getRelativeTimeSpanString(DateUtils2.parseIsoMillis(msg.creationDate)));
            }

            return vi;
        }
    }

    public class LoadMessagesTask extends AsyncTask<Void, Void, ArrayList<ChatMessage>> {

        @Override
        public ArrayList<ChatMessage> doInBackground(Void... params) {
            ArrayList<ChatMessage> result = null;

            try {
                // The group is marked read before fetching; if that call throws CodedException the
                // fetch is skipped and null is returned.
                ServerApi.instance.markGroupRead(groupId);
                result = ServerApi.instance.chatMessages(groupId);
            } catch (CodedException e) {
                e.printStackTrace();
            }
            return result;
        }

        public void onPostExecute(ArrayList<ChatMessage> messages) {
            hideProgress();

            // A null or empty result leaves the list as it is.
            if (messages != null && messages.size() > 0) {
                showMessages(ChatMessagesActivity.this, messages);
            }
        }
    }

    public static void showMessages(ChatMessagesActivity activity, ArrayList<ChatMessage> messages) {
        if (messages.size() == 0) {
            return;
        }

        int index = 0;
        for (ChatMessage m : messages) {
            // The first message whose id equals category sets selectedIndex; for example, category
            // 42 with message ids [10, 42, 55] gives index 1.
            if (activity.category == m.id) {
                activity.selectedIndex = index;
                break;
            }
            index++;
        }

        activity.adapter.messages.clear();
        activity.adapter.messages.addAll(messages);
        activity.adapter.notifyDataSetChanged();

        // A match at position 1 or later is scrolled to. A match at position 0, or no match,
        // scrolls to the last row instead: with 3 messages that is row 2.
        if (activity.selectedIndex > 0) {
            activity.listView.setSelection(activity.selectedIndex);
        } else {
            activity.listView.setSelection(messages.size() - 1);
        }
    }
}
