/*
 * Lists chat groups with a preview of each group's first message, a time label, a logo and an
 * unread badge, and opens a group's messages when it is tapped. onCreate attaches GroupsAdapter
 * and starts LoadGroupsTask. In the background that task fetches chat recipients to build
 * unreadCounts and recipients, then fetches the groups, and onPostExecute passes them to
 * setGroups, which replaces the adapter's list. The click handler clears that group's badge count
 * and launches ChatMessagesActivity with the group id and, when a recipient matches, its groupId.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.models.ChatGroup;
import com.rennobex.models.ChatMessage;
import com.rennobex.models.ChatRecipient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.ImageLoader;
import unnamed.ServerApi;

public class ChatGroupsActivity extends BaseActivity {

    public ListView listView;
    public GroupsAdapter adapter;
    /**
     * Maps an id to the number of recipient entries carrying it as personId. getView shows the
     * number as the group's badge, and tapping the group removes it.
     */
    public HashMap<Integer, Integer> unreadCounts = new HashMap<>();
    /**
     * Recipient entries collected by LoadGroupsTask and searched on tap to find the groupId sent
     * as EXTRA_CATEGORY.
     */
    public ArrayList<ChatRecipient> recipients = new ArrayList<>();
    /**
     * Formats today's message times as a 12-hour clock with AM/PM, e.g. 03:05 PM.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_groups);

        listView = (ListView) findViewById(R.id.list);
        adapter = new GroupsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatGroup group = adapter.groups.get(position);
                // Removing the count here, followed by notifyDataSetChanged below, hides this
                // group's badge when the user returns to the list.
                unreadCounts.remove(group.id);
                Intent intent = new Intent(ChatGroupsActivity.this, ChatMessagesActivity.class);
                intent.putExtra("EXTRA", group.id);

                // The group id is matched against personId and the first matching recipient's
                // groupId is passed on. If nothing matches, the extra is left out and the next
                // screen reads its default of 0.
                for (ChatRecipient r : recipients) {
                    if (group.id == r.personId) {
                        intent.putExtra("EXTRA_CATEGORY", r.groupId);
                        break;
                    }
                }

                startActivity(intent);
                adapter.notifyDataSetChanged();
            }
        });

        showProgress();
        new LoadGroupsTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class GroupsAdapter extends BaseAdapter {
        public Activity activity;
        public ArrayList<ChatGroup> groups = new ArrayList<>();
        public LayoutInflater inflater = null;
        public ImageLoader imageLoader;

        public GroupsAdapter(Activity a) {
            activity = a;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(activity.getApplicationContext());
        }

        public int getCount() {
            return groups.size();
        }

        public Object getItem(int position) {
            return groups.get(position);
        }

        public long getItemId(int position) {
            // Row ids are just positions.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final View vi;
            // Rows are recycled, so every view in the row is set on each call, including in the
            // empty-message and no-logo branches; otherwise a reused row would keep another
            // group's text, badge or picture.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.chat_group_row, null);
            } else {
                vi = convertView;
            }

            TextView name = (TextView) vi.findViewById(R.id.name);
            TextView message = (TextView) vi.findViewById(R.id.message);
            TextView count = (TextView) vi.findViewById(R.id.count);
            TextView date = (TextView) vi.findViewById(R.id.date);
            ImageView profilePic = (ImageView) vi.findViewById(R.id.profilePic);

            ChatGroup group = groups.get(position);
            name.setText(group.name);

            if (group.messages.size() > 0) {
                // The group's first message is used as the preview.
                ChatMessage msg = group.messages.get(0);
                message.setText(msg.message);

                // Messages dated today show the clock time; older ones show a relative span such
                // as "2 days ago".
                if (DateUtils.isToday(DateUtils2.parseIsoMillis(msg.creationDate))) {
                    date.setText(DateUtils2.formatIsoWith(msg.creationDate, timeFormat));
                } else {
                    date.setText(DateUtils.getRelativeTimeSpanString(DateUtils2.parseIsoMillis(msg.creationDate)));
                }
            } else {
                message.setText("");
                date.setText("");
            }

            Integer unreadCount = unreadCounts.get(group.id);
            if (unreadCount == null) {
                unreadCount = 0;
            }
            if (unreadCount > 0) {
                count.setVisibility(View.VISIBLE);
                count.setText("" + unreadCount);
            } else {
                count.setVisibility(View.GONE);
            }

            if (group.logo != null && group.logo.trim().length() > 0) {
                // The logo name is appended to a fixed download path on the app server and handed
                // to ImageLoader for this row's picture.
                imageLoader.displayImage(new StringBuilder().append("http://www.appserver.example:3001/api/Containers/logos/download/").append(group.logo).toString(), profilePic);
            } else {
                profilePic.setImageBitmap(null);
            }

            return vi;
        }
    }

    public class LoadGroupsTask extends AsyncTask<Void, Void, ArrayList<ChatGroup>> {

        @Override
        public ArrayList<ChatGroup> doInBackground(Void... params) {
            ArrayList<ChatGroup> result = null;

            try {
                ArrayList<ChatRecipient> r = ServerApi.instance.chatRecipients();
                for (ChatRecipient rec : r) {
                    // Each recipient entry adds one to the count for its personId, so three
                    // entries with personId 7 give a badge of 3. Counts add onto any values
                    // already in the map.
                    Integer count = unreadCounts.get(rec.personId);
                    if (count == null) {
                        count = new Integer(0);
                    }
                    count += 1;
                    unreadCounts.put(rec.personId, count);
                    recipients.add(rec);
                }

                // Groups are fetched only if the recipients call succeeded; an exception from
                // either call leaves result null.
                result = ServerApi.instance.chatGroups();
            } catch (CodedException e) {
                e.printStackTrace();
            }
            return result;
        }

        public void onPostExecute(ArrayList<ChatGroup> groups) {
            hideProgress();

            // A null or empty result leaves the current list unchanged.
            if (groups != null && groups.size() > 0) {
                setGroups(ChatGroupsActivity.this, groups);
            }
        }
    }

    /**
     * Replaces the adapter's groups wholesale and redraws the list.
     */
    public static void setGroups(ChatGroupsActivity activity, ArrayList<ChatGroup> groups) {
        activity.adapter.groups.clear();
        activity.adapter.groups.addAll(groups);
        activity.adapter.notifyDataSetChanged();
    }
}
