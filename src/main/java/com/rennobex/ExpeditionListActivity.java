/*
 * Shows one user's profile fields and the expeditions loaded for that user from the server, plus
 * summaries built from the same list. The summaries are a pie chart of catch shares by label, a
 * line chart of catch and fishing hours per expedition, a calendar marking expedition days, and
 * totals. onCreate fills the profile and starts ExpeditionLoadTask. Its result goes to
 * showExpeditions, which fills the ListView through ExpeditionAdapter when the layout has one, or
 * inflates rows into expeditionContainer otherwise, and then computes the summaries. Tapping an
 * expedition opens BoatOwnerVesselMonitorActivity with the expedition id and user id.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.hd.R;
import com.rennobex.models.User;
import com.stacktips.view.CustomCalendarView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import unnamed.BaseActivity;
import unnamed.CalendarChangeListener;
import unnamed.CalendarDayDecorator;
import unnamed.CatchCount;
import unnamed.ChartRenderer;
import unnamed.ChartTextUtils;
import unnamed.CodedException;
import unnamed.DateComparator;
import unnamed.DateUtils2;
import unnamed.DayDecorator;
import unnamed.Expedition;
import unnamed.GridCell;
import unnamed.HourAxisFormatter;
import unnamed.ImageLoaderTask;
import unnamed.LineData;
import unnamed.LineDataSet;
import unnamed.LineDataSetInterface;
import unnamed.ServerApi;
import unnamed.UiUtils;

public class ExpeditionListActivity extends BaseActivity implements View.OnClickListener {
    public User user;
    public ExpeditionAdapter adapter;
    public ListView listView;
    public LinearLayout expeditionContainer;
    // pie chart
    public PieChart pieChart;
    public LineChart lineChart;
    public CustomCalendarView calendarView;

    /**
     * Day-month-year text used as the keys of the calendar maps. It is static, so every instance
     * shares the same formatter.
     */
    public static SimpleDateFormat dateFormat = new
            SimpleDateFormat("dd-MM-yyyy");
    /**
     * Day/month labels for the line chart's x-axis.
     */
    public static SimpleDateFormat dayMonthFormat = new
            SimpleDateFormat("dd/MM");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expeditions);

        listView = (ListView) findViewById(R.id.list);
        expeditionContainer = (LinearLayout) findViewById(R.id.expeditionView);
        calendarView = (CustomCalendarView) findViewById(R.id.calendar_view);
        user = getIntent().getParcelableExtra("extra");
        int action = getIntent().getIntExtra("action", 0);

        lineChart = (LineChart) findViewById(R.id.linechart);


        // pie chart
        pieChart = (PieChart) findViewById(R.id.pieChart);


        // Pie setup: a rotatable ring with a hole at half the radius, no translucent circle, no
        // entry labels, and value text of 20 dp converted to pixels.
        pieChart.rotateEnabled = true;
        pieChart.drawHole = true;
        pieChart.transparentCircleRadiusPercent = 0.0F;
        pieChart.holeRadiusPercent = 50.0F;
        pieChart.drawEntryLabels = false;
        ((ChartRenderer) pieChart.renderer).textPaint.setTextSize(
                ChartTextUtils.convertDpToPixel(20.0F));

        // A layout may lack the ListView, in which case rows are added to expeditionContainer
        // instead and this listener is not set.
        if (listView != null) {
            listView.setScrollingCacheEnabled(false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Position comes from the list itself, so it is in range for the adapter's
                    // list.
                    Expedition e = (Expedition) adapter.getItem(position);

                    Intent i = new Intent(ExpeditionListActivity.this,
                            BoatOwnerVesselMonitorActivity.class);

                    // extra holds the expedition id and extra1 the owning user id, the same pair
                    // the container rows send.
                    i.putExtra("extra", e.id);
                    i.putExtra("extra1", e.userId);
                    startActivity(i);
                }
            });
        }

        if (user != null) {
            TextView captainName = (TextView) findViewById(R.id.captainName);
            TextView boatName = (TextView) findViewById(R.id.boatName);
            TextView contact = (TextView) findViewById(R.id.phoneNum);
            TextView ownerPhone = (TextView) findViewById(R.id.ownerPhoneNum);
            TextView owner = (TextView) findViewById(R.id.owner);
            TextView boatID = (TextView) findViewById(R.id.boatID);
            TextView doorNo = (TextView) findViewById(R.id.doorNo);
            TextView street = (TextView) findViewById(R.id.street);
            TextView village = (TextView) findViewById(R.id.village);

            ownerPhone.setOnClickListener(this);
            contact.setOnClickListener(this);
            findViewById(R.id.track).setOnClickListener(this);
            ownerPhone.setText(user.phone);
            owner.setText(user.displayName);
            contact.setText(user.userLogin);
            boatName.setText("Name:" + user.boatName);
            UiUtils.appendAndSet(new StringBuilder().append("Boat No: "),
                    user.boatId, boatID);
            captainName.setText(user.captainName);
            doorNo.setText(user.doorNo);
            street.setText(user.street);
            village.setText(user.village);


            final ImageView profilePic = (ImageView) findViewById(R.id.profilePic);
            try {
                // Loads the profile picture into profilePic in the background. The loaded callback
                // does nothing, and any exception thrown while starting the task is swallowed.
                new ImageLoaderTask(profilePic, new ImageLoaderTask.LoadListener() {

                    @Override
                    public void onLoaded(Bitmap b) {
                    }

                }).execute("http://www.service.example:3001/api/Containers/profiles/download/" + user.profilePic);
            } catch (Exception e) {
            }

        }
        // Runs only when the user extra is present, since the load reads user.id in the
        // background.
        if (user != null) {
            showProgress();
            new ExpeditionLoadTask().execute();
        }
    }

    public class ExpeditionLoadTask extends
            AsyncTask<String, Integer, ArrayList<Expedition>> {

        public int errorCode = 0;

        @Override
        public ArrayList<Expedition> doInBackground(String... param) {

            // On failure the empty list is returned and errorCode carries the failure, so
            // onPostExecute reports it instead of drawing.
            ArrayList<Expedition> expeditions = new ArrayList<Expedition>();
            try {
                expeditions = ServerApi.api.getUserExpeditions(user.id);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return expeditions;

        }

        @Override
        public void onPostExecute(ArrayList<Expedition> expeditions) {
            hideProgress();
            if (errorCode == 0) {
                showExpeditions(expeditions);

            } else {
                handleHttpError(errorCode);
            }

        }
    }

    /**
     * Returns early on null or empty, leaving the list, calendar, charts and totals as they were.
     */
    public void showExpeditions(ArrayList<Expedition> expeditions) {
        if (expeditions == null || expeditions.size() == 0) {
            return;
        }
        if (listView != null) {
            adapter = new ExpeditionAdapter(ExpeditionListActivity.this, expeditions);
            listView.setAdapter(adapter);
        } else {
            // Clears rows from any earlier call so rows are not duplicated.
            expeditionContainer.removeAllViews();

            for (int position = 0; position < expeditions.size(); position++) {
                final Expedition e = expeditions.get(position);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View convertView = inflater.inflate(R.layout.expedition_row, null);
                TextView totalHours, startDate, noOfPersons;
                totalHours = (TextView) convertView.findViewById(R.id.totalHours);
                startDate = (TextView) convertView.findViewById(R.id.startDate);
                noOfPersons = (TextView) convertView.findViewById(R.id.noOfPersons);

                // Only the container rows make the separator line visible; the adapter rows leave
                // it as the layout sets it.
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);

                if (e.startDate.trim().length() > 0
                        && e.endDate.trim().length() > 0) {


                    // Duration is computed only when both dates are non-blank. For example,
                    // 5,400,000 ms is 90 minutes, giving hours 1 and minutes 30, shown as "01:30".
                    long time = DateUtils2.parseIsoMillis(e.endDate) - DateUtils2.parseIsoMillis(e.startDate);

                    long hours = TimeUnit.MILLISECONDS.toMinutes(time) / 60;
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(time) % 60;

                    StringBuffer sb = new StringBuffer();

                    // Values under 10 get a leading zero and larger hour counts print in full, for
                    // example "125:05". A zero or negative part prints as "00".
                    if (hours > 0) {
                        if (hours > 9) {
                            sb.append(hours);
                            sb.append(":");
                        } else {
                            sb.append("0" + hours);
                            sb.append(":");
                        }
                    } else {
                        sb.append("00:");
                    }


                    if (minutes > 0) {
                        if (minutes > 9) {
                            sb.append(minutes);
                        } else {
                            sb.append("0" + minutes);
                        }
                    } else {
                        sb.append("00");
                    }

                    totalHours.setText(UiUtils.newStringBuilder("Duration: ").append( sb.toString()).toString());
                } else {
                    totalHours.setText("Duration: 00:00");
                }

                // A blank date leaves an empty slot in the formatted message instead of being
                // parsed.
                String startDateString = e.startDate.trim().length() > 0 ? DateUtils2.isoToDisplayDateTime(e.startDate) : "";
                String endDateString = e.endDate.trim().length() > 0 ? DateUtils2.isoToDisplayDateTime(e.endDate) : "";
                String data = getString(
                        R.string.label_expedition_date_message,
                        startDateString,
                        endDateString);
                startDate.setText(data);
                UiUtils.appendIntToView(new StringBuilder().append(""),
                        e.noOfPersons, noOfPersons);

                expeditionContainer.addView(convertView);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(ExpeditionListActivity.this,
                                BoatOwnerVesselMonitorActivity.class);

                        i.putExtra("extra", e.id);
                        i.putExtra("extra1", e.userId);
                        startActivity(i);

                    }
                });

            }
        }

        if (expeditions.size() != 0) {
            //calendar view

            HashMap<String, String> resolved = new HashMap<String, String>();
            HashMap<String, String> warned = new HashMap<String, String>();
            HashMap<String, String> calendarMap = new HashMap<String, String>();
            ArrayList<String> _labels = new ArrayList<String>();

            ArrayList<Entry> pieEntries = new ArrayList<Entry>();
            long totalKgs = 0L;
            long totalDaysAtSea = 0L;
            long totalHours = 0L;

            // chart summary
            HashMap<String, Integer> ranks = new HashMap<String, Integer>();
            for (Expedition e : expeditions) {
                // Each catch label's counts are summed across all expeditions and weighted by 20.
                // For example, counts 3 and 2 for one label give 60 + 40 = 100. The + "" turns a
                // null label into the text "null".
                for (CatchCount catchRecord : e.catches) {
                    String cn = catchRecord.label + "";
                    Integer ci = ranks.get(cn);
                    if (ci == null) {
                        ci = catchRecord.count * 20;
                    } else {
                        ci = ci + catchRecord.count * 20;
                    }
                    // A label is stored only once its running sum is positive, so labels with only
                    // zero counts never reach the pie.
                    if (ci > 0) {
                        ranks.put(cn, ci);
                    }

                }
                totalKgs += e.totalCatch;
                // Only grid cells with at least 2 hours count toward fishing hours. For example,
                // cells of 1, 2 and 5 hours add 7.
                for (GridCell g : e.grids) {
                    if (g.getHours() >= 2) {
                        totalHours += g.getHours();
                    }
                }

                // whole days between start and end of this expedition, -1 if the dates can't be parsed
                long daysAtSea = 0L;
                if (e.endDate.trim().length() > 0) {
                    // Sets the shared formatter's zone to UTC before both timestamps are parsed
                    // with it.
                    DateUtils2.isoMillisFormat.setTimeZone(DateUtils2.utcZone);
                    try {
                        Date end = DateUtils2.isoMillisFormat.parse(e.endDate);
                        Date start = DateUtils2.isoMillisFormat.parse(e.startDate);
                        // Formatting and re-parsing with isoDateFormat cuts each timestamp down to
                        // its day, so days are counted by date change rather than by 24-hour
                        // spans. A blank end date adds 0, and a parse failure adds -1 to the
                        // total.
                        Date endDay = DateUtils2.isoDateFormat.parse(DateUtils2.isoDateFormat.format(end));
                        Date startDay = DateUtils2.isoDateFormat.parse(DateUtils2.isoDateFormat.format(start));
                        daysAtSea = TimeUnit.MILLISECONDS.toDays(endDay.getTime() - startDay.getTime());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        daysAtSea = -1L;
                    }
                }
                totalDaysAtSea += daysAtSea;


                if (e.startDate.trim().length() > 0) {
                    String date = DateUtils2.formatIsoWith(e.startDate,
                            dateFormat);
                    // Keys are day strings, so several expeditions on one day collapse into one
                    // entry. Only start days are checked for status, so the violation and warning
                    // counts below are counts of distinct start days.
                    calendarMap.put(date, date);
                    if ("resolved".equals(e.status)) {
                        resolved.put(date, date);
                    } else if ("warned".equals(e.status)) {
                        warned.put(date, date);
                    }

                }
                if (e.endDate.trim().length() > 0) {
                    String date = DateUtils2.formatIsoWith(e.endDate,
                            dateFormat);
                    calendarMap.put(date, date);
                }
            }

            // With no ranked labels, total stays 0 and the percent loop never runs. The filler
            // step then adds a single entry labeled "0" worth 100.
            int total = 0;

            for (String key : ranks.keySet()) {
                total = total + ranks.get(key);
            }
            int totalValue = 0;
            int count = 0;
            for (String key : ranks.keySet()) {
                _labels.add(key);
                // The percentage is computed in integer arithmetic before it becomes a float. For
                // example, ranks 100, 60 and 40 give total 200 and shares 50, 30 and 20, which sum
                // to 100.
                float value = (ranks.get(key) * 100) / total;
                totalValue += value;

                pieEntries.add(new Entry(count, value));
                count++;
            }

            // Truncation can leave the sum short of 100. For example, three equal ranks give 33
            // each, so a filler entry labeled "0" worth 1 is added to close the ring.
            if (totalValue < 100) {
                _labels.add("0");
                pieEntries.add(new Entry(count, 100 - totalValue));
            }


            // highlight expedition days
            CalendarDayDecorator decorator = new CalendarDayDecorator(
                    this, resolved, warned, calendarMap);

            // Initialize calendar with date
            Calendar currentCalendar = Calendar.getInstance();

            ArrayList<DayDecorator> decorators = new ArrayList<DayDecorator>();
            decorators.add(decorator);

            // The decorator marks the days in calendarMap, with separate sets for resolved and
            // warned start days.
            calendarView.decorators = decorators;
            calendarView.calendarListener = new CalendarChangeListener(this, currentCalendar);
            // refresh the calendar view
            calendarView.refreshCalendar(currentCalendar);


            ((TextView) findViewById(R.id.totalHours)).setText("Fishing Hours:  " + totalHours);
            ((TextView) findViewById(R.id.totalDaysAtSea)).setText("Days at Sea:  " + totalDaysAtSea);
            ((TextView) findViewById(R.id.noOfViolations)).setText(UiUtils.newStringBuilder("Violations:  ").append(resolved.size()).toString());
            ((TextView) findViewById(R.id.noOfWarning)).setText(UiUtils.newStringBuilder("Warnings:  ").append(warned.size()).toString());

            TextView totalQty = (TextView) findViewById(R.id.totalQty);
            double totalTons = 0.0;
            totalTons = totalKgs;
            totalTons = totalTons / 1000;

            totalQty.setText("Catch Qty: " + totalKgs + " Kg");
            // The pattern keeps at most one fractional digit and no integer digit. For example,
            // 1500 kg gives "1.5 Ton" and 800 kg gives ".8 Ton".
            DecimalFormat df = new DecimalFormat(".#");

            String centerText = UiUtils.newStringBuilder("").append(df.format(totalTons)).append(" Ton").toString();
            if (centerText == null) {
                pieChart.centerText = "";
            } else {
                pieChart.centerText = centerText;
            }

            /**
             * ranking area
             *
             */

            ArrayList<String> _keys = new ArrayList<String>();
            ArrayList<Entry> xEntrys1 = new ArrayList<Entry>();

            ArrayList<Entry> hEntrys = new ArrayList<Entry>();

            // This sorts, with DateComparator, the same list instance that was handed to
            // ExpeditionAdapter above, so the adapter's items are reordered too.
            Collections.sort(expeditions, new DateComparator(this));
            // The x value is each expedition's index in the sorted order, and _keys is filled in
            // the same order, so axis labels line up with the points.
            float xValue = 0;
            for (Expedition e : expeditions) {
                _keys.add(DateUtils2.formatIsoWith(e.startDate, dayMonthFormat));

                // Catch is divided by 1000 to match the "Catch (Ton)" series.
                xEntrys1.add(new Entry(xValue, e.totalCatch / 1000));

                long totalHour = 0;
                for (GridCell g : e.grids) {
                    // Uses the same 2-hour minimum per cell as the total fishing hours.
                    if (g.getHours() >= 2) {
                        totalHour += g.getHours();
                    }
                }

                hEntrys.add(new Entry(xValue, totalHour));
                xValue++;
            }
            LineDataSet pieSet = new LineDataSet(pieEntries, "");
            // The pie colors are four fixed resource colors.
            pieSet.colors = Arrays.asList(getResources().getColor(R.color.ccolor1), getResources().getColor(R.color.ccolor6), getResources().getColor(R.color.ccolor3), getResources().getColor(R.color.ccolor8));
            pieChart.setData(new LineData(Arrays.<LineDataSetInterface>asList(pieSet)));
            LineDataSet hourSet = new LineDataSet(hEntrys, "Fishing Hours");
            hourSet.setColor(Color.BLUE);
            lineChart.xAxis.setValueFormatter(new HourAxisFormatter(null, _keys));
            // Both series share the x positions from the sorted loop: catch first, then hours.
            lineChart.setData(new LineData(Arrays.<LineDataSetInterface>asList(new LineDataSet(xEntrys1, "Catch (Ton)"), hourSet)));

        }

    }

    /*
     * adapter for list view
     */
    public class ExpeditionAdapter extends BaseAdapter {
        public ArrayList<Expedition> expeditions = new ArrayList<Expedition>();

        public LayoutInflater inflater;

        public ExpeditionAdapter(Context context,
                                 ArrayList<Expedition> expeditions) {
            inflater = LayoutInflater.from(context);
            // Keeps the list passed in rather than a copy, so changes to that list show up here.
            this.expeditions = expeditions;

        }

        @Override
        public int getCount() {
            return expeditions.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            if (expeditions != null && position < expeditions.size()) {
                return expeditions.get(position);
            } else {
                return null;
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches the three text views only for a new row. A recycled row gets its
            // holder back from the tag, so each bind skips the view lookups.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.expedition_row, null);

                holder = new ViewHolder();
                holder.durationView = (TextView) convertView
                        .findViewById(R.id.totalHours);
                holder.dateView = (TextView) convertView
                        .findViewById(R.id.startDate);
                holder.personsView = (TextView) convertView
                        .findViewById(R.id.noOfPersons);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            Expedition e = expeditions.get(position);

            if (e.startDate.trim().length() > 0 && e.endDate.trim().length() > 0) {

                // Formats duration with the same rules as the container rows in showExpeditions.
                long time = DateUtils2.parseIsoMillis(e.endDate) - DateUtils2.parseIsoMillis(e.startDate);

                long hours = TimeUnit.MILLISECONDS.toMinutes(time) / 60;
                long minutes = TimeUnit.MILLISECONDS.toMinutes(time) % 60;

                StringBuffer sb = new StringBuffer();

                if (hours > 0) {
                    if (hours > 9) {
                        sb.append(hours);
                        sb.append(":");
                    } else {
                        sb.append("0" + hours);
                        sb.append(":");
                    }
                } else {
                    sb.append("00:");
                }


                if (minutes > 0) {
                    if (minutes > 9) {
                        sb.append(minutes);
                    } else {
                        sb.append("0" + minutes);
                    }
                } else {
                    sb.append("00");
                }
                holder.durationView.setText(UiUtils.newStringBuilder("Duration: ").append(sb.toString()).toString());
            } else {
                holder.durationView.setText("Duration: 00:00");
            }
            String startDateString = e.startDate.trim().length() > 0 ? DateUtils2.isoToDisplayDateTime(e.startDate) : "";
            String endDateString = e.endDate.trim().length() > 0 ? DateUtils2.isoToDisplayDateTime(e.endDate) : "";
            String data = getString(
                    R.string.label_expedition_date_message,
                    startDateString,
                    endDateString);
            holder.dateView.setText(data);

            UiUtils.appendIntToView(UiUtils.newStringBuilder(""),
                    e.noOfPersons, holder.personsView);

            return convertView;
        }

        public class ViewHolder {
            public TextView durationView, dateView, personsView;

        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on both phone numbers arrive here and do nothing yet; Track opens the vessel's
        // positions of the day in the driver monitor.
        switch (view.getId() /*to get clicked view id**/) {
            // Matches only the contact number's view. The owner's number has id ownerPhoneNum and
            // lands in default.
            case R.id.phoneNum:

                break;
            case R.id.track:
                // user is non-null here because the track listener is set only inside the user !=
                // null block of onCreate.
                startActivity(new Intent(this, DriverMonitorActivity.class).putExtra("extra", user.id));
                break;
            default:
                break;
        }
    }
}
