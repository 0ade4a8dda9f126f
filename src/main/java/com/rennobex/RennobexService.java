/*
 * Runs as a bound Android service that collects position fixes from a USB serial GPS, a Bluetooth
 * GpsConnection or a separately bound MobileGpsService, and passes each fix to the ServiceCallback
 * clients registered through its binder. RMC sentences are split into fields, converted to decimal
 * degrees (optionally shifted by configured minute offsets), broadcast, and recorded as track
 * points when the position has moved at least 100 by GeoFormat.haversineDistance; the pending list
 * is saved once it holds more than 10 points. $PIRNSF and ??@@ sentences, and broadcast commands,
 * carry PFZ and cyclone data, which is checked against in-memory lists loaded in onStartCommand
 * and saved in batches. Fields such as latitude, trackPoints and connected are shared by binder
 * calls, main-thread handlers and receivers. onDestroy saves whatever track points are still
 * pending and marks the last one.
 */
package com.rennobex;

import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.rennobex.model.BuoyTrackPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.PfzPoint;
import unnamed.SimulationTask;
import unnamed.DateUtils2;
import unnamed.PositionRecord;
import unnamed.CyclonePoint;
import unnamed.ItemRecord;
import unnamed.MobileGpsServiceCallback;
import unnamed.MobileGpsService;
import unnamed.ItemParser;
import unnamed.PfzParser;
import unnamed.RemoteService;
import unnamed.MapMode;
import unnamed.RoutePoint;
import unnamed.ServiceCallback;
import unnamed.ItemCategory;
import unnamed.UiUtils;
import unnamed.GeoFormat;
import unnamed.GpsConnection;
import unnamed.UsbSerialReader;

/**
 * Implements LocationListener for platform location callbacks, but the fixes that reach listeners
 * and the track come from processNmea and broadcastPosition, not from onLocationChanged.
 */
public class RennobexService extends Service implements LocationListener {

    /**
     * Registered remote clients; RemoteCallbackList drops clients whose process has died, and each
     * beginBroadcast here is paired with finishBroadcast because only one broadcast may be open at
     * a time.
     */
    public final RemoteCallbackList<ServiceCallback> callbacks = new RemoteCallbackList<ServiceCallback>();
    
    /*
     * Global var
     */
    
    public double latitude;
    /**
     * Together with latitude, the most recent fix in decimal degrees, written by broadcastPosition
     * and processNmea and read by seek; both stay 0.0 until the first fix arrives.
     */
    public double longitude;
    public SharedPreferences preferences;
    public MediaPlayer alertPlayer;
    /**
     * Set by the first recorded track point so that only that point is typed TYPE_START; nothing
     * in this class resets it.
     */
    public boolean firstFixSent;
    
    /*
     * LOCATION - GPS
     */
    
    public LocationManager locationManager;
    /**
     * Chosen in onCreate by getBestProvider and only logged afterwards.
     */
    public String locationProvider;
    
    /*
     * Timer
     */
    
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Read from the "last_expedition_update_since" preference (default 0) and passed unchanged as
     * an argument to every onPointReceived call.
     */
    public long lastExpeditionUpdate;
    
    /*
     * USB
     */
    
    public UsbManager usbManager;
    /**
     * Gates nmeaReader; the USB receiver recomputes it on detach and on permission results.
     */
    public boolean usbConnected;
    public UsbSerialReader usbReader;
    
    /*
     * NETWORK
     */
    
    public ConnectivityManager connectivityManager;
    /**
     * True while a GPS source is active: set by serviceConnection and by each sentence in
     * messageHandler, cleared on disconnect, connection loss and destroy. sendTrackPoint only
     * opens a new source while it is false.
     */
    public boolean connected;
    
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();
        
            ConnectivityManager.CONNECTIVITY_ACTION.equals(action);
            
        }
        
    };
    
    /*
     * USB - BUFFER / CALLBACK
     */
    
    public String nmeaBuffer = "";
    /**
     * Both handlers are created during field initialisation, so they post to the looper of the
     * thread that constructs the service; nmeaBuffer above holds text carried between polls until
     * a complete RMC line is found.
     */
    public Handler handler = new Handler();
    
    /*
     * DEVICE
     */
    
    public String deviceAddress;
    /**
     * deviceAddress and these fields are overwritten by every sendTrackPoint call and are not read
     * elsewhere in this class.
     */
    public int deviceType;
    public int deviceFlags;
    public String deviceLabel;
    
    /**
     * Handles USB attach, detach and permission-result broadcasts; the permission action string
     * must match the one given to UsbSerialReader in onCreate.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                handleUsbAttached(RennobexService.this);
            }
            
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Detach re-queries the USB manager instead of clearing the flag, so usbConnected
                // stays true if another serial device is still attached; the loss handling runs
                // either way.
                usbConnected = DateUtils2.isUsbSerialAttached(usbManager);
                handleConnectionLost(RennobexService.this);
            }
            
            if ("com.android.hardware.USB_PERMISSION".equals(action)) {
                
                usbConnected = DateUtils2.isUsbSerialAttached(usbManager);
                
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                    intent.getBooleanExtra("permission", false);
                }
            }
            
        }
        
    };
    
    /**
     * Registered in onStartCommand for the "android.intent.action.RENNOBEX" action; the command
     * text is carried in the "message" extra.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            String command = intent.getExtras().getString("message");
            handleBroadcastCommand(RennobexService.this, command);
            
        }
        
    };
    
    /**
     * Polling loop for the USB serial GPS: each run pulls up to 4096 bytes from usbReader, merges
     * them into nmeaBuffer and looks for a complete $GPRMC line. It re-posts itself after 1000 ms
     * when a sentence was processed and after 200 ms otherwise, so it keeps running until
     * usbConnected turns false.
     */
    public Runnable nmeaReader = new Runnable() {
        
        @Override
        public void run() {
            
            // Returning here without postDelayed ends the loop; nmeaReader must be posted again to
            // restart polling.
            if (usbConnected != true) {
                nmeaBuffer = "";
                return;
            }
        
            // bytesRead starts at the buffer size and is lowered below to the number of bytes
            // actually placed in buffer.
            byte[] buffer = new byte[4096];

            int bytesRead = 4096;
            String completeSentence = "";
            
            UsbSerialReader reader = usbReader;
            // In queue mode the reader stores each byte as an Integer; readLock is held so the
            // queue is not changed while it is drained.
            if (reader.queueMode) {
                
                // take the bytes queued by the reader
                synchronized (UsbSerialReader.readLock) {
                    int size = reader.readQueue.size();
                    if (size > 0) {
                        // Caps one poll at 4096 bytes: with 10000 queued, 4096 are taken and 5904
                        // wait for the next run; with 300 queued, bytesRead becomes 300.
                        if (4096 >= size) {
                            bytesRead = size;
                        }
                        for (int i = 0; i < bytesRead; i++) {
                            Integer value = (Integer) reader.readQueue.poll();
                            // An empty poll ends the copy early; unfilled buffer slots stay zero
                            // and are removed later by trim.
                            if (value == null) {
                                break;
                            }
                            buffer[i] = (byte) (value.intValue() & 0xff);
                        }
                    } else {
                        bytesRead = 0;
                    }
                }
                
            } else {
                
                // Direct mode: when at least 4096 bytes are already buffered in readBuffer they
                // are served from there; otherwise leftovers are copied and a new bulk transfer is
                // made.
                int available = reader.bytesAvailable;
                int count;
                if (available > 0 && 4096 <= available) {
                    // With verifyCounter each byte is compared with a running counter: the counter
                    // steps until (counter - 1) % 10 equals the byte's ASCII digit value. Example:
                    // counter 7 and byte '9' (57) steps 8, 9, 10 and stops at 10, since (10 - 1) %
                    // 10 is 9.
                    if (reader.verifyCounter) {
                        for (int i = 0; i < 4096; i++) {
                            buffer[i] = reader.readBuffer[reader.readOffset++];
                            // advance the running counter to the digit just read
                            reader.counter++;
                            while ((reader.counter - 1) % 10 != buffer[i] - 48) {
                                reader.counter++;
                            }
                        }
                        reader.totalCount += 4096;
                        reader.updated = true;
                    } else {
                        System.arraycopy(reader.readBuffer, reader.readOffset, buffer, 0, 4096);
                    }
                    reader.bytesAvailable -= 4096;
                    count = 4096;
                } else {
                    int remaining;
                    if (reader.bytesAvailable > 0) {
                        // remaining is the space left after the leftover bytes: 1000 leftover
                        // bytes leave 3096.
                        remaining = 4096 - reader.bytesAvailable;
                        System.arraycopy(reader.readBuffer, reader.readOffset, buffer, 0, reader.bytesAvailable);
                    } else {
                        remaining = 4096;
                    }
                    UsbDeviceConnection connection = reader.connection;
                    UsbEndpoint endpoint = reader.inEndpoint;
                    byte[] readBuffer = reader.readBuffer;
                    // bulkTransfer returns the byte count or a negative value on failure; a
                    // negative count skips both branches and becomes bytesRead 0 below.
                    count = connection.bulkTransfer(endpoint, readBuffer, readBuffer.length, reader.timeout);
                    if (count >= 0) {
                        if (count != 0) {
                            // Rounds up to whole 64-byte packets: 130 bytes give 2 full packets
                            // plus a partial one, so 3.
                            int packets = count / 64;
                            if (count % 64 > 0) {
                                packets++;
                            }
                            reader.bytesAvailable = count;
                            // copy each 64-byte packet into place
                            int target = 0;
                            for (int packet = 0; packet < packets; packet++) {
                                int start = packet * 64;
                                int i = 0;
                                while (i < 64) {
                                    reader.readBuffer[target] = reader.readBuffer[start + i];
                                    i++;
                                    target++;
                                }
                            }
                            // readOffset restarts at the front of the fresh data, and count is
                            // reused as the number of bytes moved into buffer.
                            reader.readOffset = 0;
                            count = 0;
                            // Stops when either the transferred bytes or the buffer space runs
                            // out; unread bytes stay counted in bytesAvailable for the next poll.
                            while (reader.bytesAvailable > 0 && remaining > 0) {
                                buffer[count] = reader.readBuffer[reader.readOffset++];
                                if (reader.verifyCounter) {
                                    reader.counter++;
                                    while ((reader.counter - 1) % 10 != buffer[count] - 48) {
                                        reader.counter++;
                                    }
                                }
                                reader.bytesAvailable--;
                                remaining--;
                                count++;
                            }
                            if (reader.verifyCounter) {
                                if (count > 0) {
                                    reader.totalCount += count;
                                    reader.updated = true;
                                }
                                if (reader.updated) {
                                    reader.updated = false;
                                }
                            }
                        } else {
                            count = 0;
                        }
                    }
                }
                
                // A zero or negative count leaves bytesRead at 0, which skips parsing and
                // schedules the short retry.
                if (count > 0) {
                    if (4096 >= count) {
                        bytesRead = count;
                    }
                } else {
                    bytesRead = 0;
                }
                
            }
            
            if (bytesRead > 0) {
                
                // Decodes with the platform default charset; trim removes every leading and
                // trailing char at or below U+0020, which covers the zero bytes of unused slots as
                // well as the final CR LF.
                String message = new String(buffer).trim();
                
                // Text starting with "$" begins a new sentence and replaces the pending text;
                // anything else is joined to it through UiUtils.appendTwo.
                if (message.startsWith("$")) {
                    nmeaBuffer = message;
                } else {
                    nmeaBuffer = UiUtils.appendTwo(new StringBuilder(), nmeaBuffer, message);
                }
                
                final String[] entries = nmeaBuffer.split("\r\n");
    
                boolean pushFirst = false;
                // Only the last $GPRMC line decides: a line with exactly 13 comma fields sets
                // pushFirst, a later one with another count clears it again, so lines [valid,
                // short] process nothing this poll.
                for (String entry : entries) {
                    if (entry.startsWith("$") && entry.startsWith("$GPRMC")) {
                        // String.split drops trailing empty fields, so a sentence ending in empty
                        // fields yields fewer than 13 parts; nmeaTemplate, for instance, splits
                        // into exactly 13.
                        if (entry.split(",").length != 13) {
                            pushFirst = false;
                        } else {
                            completeSentence = entry;
                            pushFirst = true;
                        }
                    }
                }
    
                // After a good sentence the pending text is cleared and the next poll waits 1000
                // ms; otherwise the text is kept so a split sentence can be completed 200 ms
                // later.
                if (pushFirst) {
                    RennobexService.processNmea(RennobexService.this, completeSentence);
                    nmeaBuffer = "";
                    handler.postDelayed(nmeaReader, 1000);
                } else {
                    handler.postDelayed(nmeaReader, 200);
                }
                
            } else {
                handler.postDelayed(nmeaReader, 200);
            }
            
        }
        
    };
    
    /*
     * PFZ points
     */

    public ArrayList<PfzPoint> pfzPoints = new ArrayList<PfzPoint>();

    /*
     * Cyclones
     */
    
    public ArrayList<CyclonePoint> cyclonePoints = new ArrayList<CyclonePoint>();

    
    /**
     * Receives fixes from the MobileGpsService bound in sendTrackPoint; they arrive as ready
     * coordinates and go through broadcastPosition rather than processNmea.
     */
    public MobileGpsServiceCallback remoteListener = new MobileGpsServiceCallback.Stub() {

        @Override
        public void onGpsUpdate(double lat, double lng, String time, String flyIn) {
            
            broadcastPosition(RennobexService.this, lat, lng , time, flyIn);
            
        }
        
    };
    
    /**
     * On connect the remote listener is registered; connected becomes true even if that
     * registration threw RemoteException.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            MobileGpsService remote = MobileGpsService.MobileGpsServiceStub.asInterface(service);

            try {
                remote.registerCallback(remoteListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            connected = true;
            
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            connected = false;
            
        }
    };
    
    
    /**
     * Binder returned by onBind; calls from another process run on binder threads, concurrently
     * with the main-thread handlers that use the same fields.
     */
    public final RemoteService.Stub remoteBinder = new RemoteService.Stub() {

        @Override
        public void registerCallback(ServiceCallback cb) {
            // Null callbacks are ignored, so register and unregister never see null.
            if (cb != null) {
                callbacks.register(cb);
            }
        }

        @Override
        public void unregisterCallback(ServiceCallback cb) {
            if (cb != null) {
                callbacks.unregister(cb);
            }
            
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void stopService() {
            
            // Flushes pending track points to the database and empties the list; nothing else here
            // stops the service or its GPS sources.
            if (trackPoints.size() > 0) {
                FishTrackerApplication.database.saveRecordPoints(trackPoints);
                trackPoints.clear();
            }
            
        }

        @Override
        public void sendTrackPoint(String address, int type, int flags, long since, String label) {
            
            // Stores the device details, then opens a source only when none is connected: an
            // address containing ":" is looked up as a Bluetooth device and handed to
            // bluetoothConnection, any other address binds LocationMobileService with
            // BIND_AUTO_CREATE.
            deviceAddress = address;
            deviceType = type;
            deviceFlags = flags;
            deviceLabel = label;

            boolean mode = FishTrackerApplication.debugMode;
            
            if (!connected) {
                if (address.contains(":")) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                    bluetoothConnection.connect(device);
                } else {
                    Intent service = new Intent(RennobexService.this, LocationMobileService.class);
                    bindService(service, serviceConnection, BIND_AUTO_CREATE);
                }
            }

        }

        
        @Override
        public void seek(long seq, int type) {

            // Saves a buoy point at the last known fix with the caller's seq and type; before any
            // fix latitude and longitude are still 0.0.
            BuoyTrackPoint point = new BuoyTrackPoint();
            point.lat = latitude;
            point.lng = longitude;
            point.type = type;
            point.owner = FishTrackerApplication.getConsumerId();
            point.seq = seq;
            point.createdAt = System.currentTimeMillis();

            FishTrackerApplication.database.saveBuoyPoint(point);

        }
        
    };
    
    public static void handleUsbAttached(RennobexService service) {
        
    }
    
    public GpsConnection bluetoothConnection;

    /**
     * latOffset and lonOffset shift the minutes digits of parsed RMC coordinates in processNmea;
     * they apply only when above zero, and the matching sign string "+" adds the offset while any
     * other value subtracts it.
     */
    public int latOffset = 0;

    public int lonOffset = 0;

    public String latSign = "+";

    public String lonSign = "+";

    /**
     * Track points not yet saved; they are flushed once more than 10 are pending, by the
     * stopService binder call and in onDestroy.
     */
    public ArrayList<PositionRecord> trackPoints = new ArrayList<PositionRecord>();

    /**
     * -1 marks that no point has been recorded yet, which forces the first fix to be recorded
     * whatever the distance.
     */
    public double lastLatitude = -1;

    public double lastLongitude = -1;
    
    /**
     * Sends a fix to every registered client, then updates the current position and the track;
     * every exception is caught and printed so the calling binder thread never sees it.
     */
    public static void broadcastPosition(RennobexService service, double lat, double lng, String time, String flyIn) {
        
        try {
            // A RemoteException from one client is printed and the loop continues with the rest.
            int n = service.callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    service.callbacks.getBroadcastItem(i).onPointReceived(Double.valueOf(lat).toString(), Double.valueOf(lng).toString(),
                            time, service.lastExpeditionUpdate, flyIn);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            service.callbacks.finishBroadcast();
            
            /*
             * POSITION TRACK
             */
            
            service.latitude = lat;
            service.longitude = lng;
            
            // Example: the first fix finds lastLatitude at -1 and becomes TYPE_START; later fixes
            // are recorded as TYPE_CHECK only once haversineDistance from the last recorded point
            // reaches 100.
            if (GeoFormat.haversineDistance(service.lastLatitude, service.lastLongitude, service.latitude, service.longitude) >= 100 || service.lastLatitude == -1) {
                PositionRecord p = new PositionRecord();
                if (!service.firstFixSent) {
                    service.firstFixSent = true;
                    p.type = PositionRecord.TYPE_START; // start
                } else {
                    p.type = PositionRecord.TYPE_CHECK; // check
                }
                p.createdAt = System.currentTimeMillis();
                p.latitude = service.lastLatitude = lat;
                p.longitude = service.lastLongitude = lng;
                // The time string is parsed as a double and truncated, so "123519.000" is stored
                // as 123519; a non-numeric string throws here, before the point is added.
                p.timestamp = (long) Double.parseDouble(time);
                p.deviceDay = flyIn;
                
                service.trackPoints.add(p);
                // Points accumulate until the 11th is added, then all 11 are saved in one call and
                // the list is emptied.
                if (service.trackPoints.size() > 10) {
                    FishTrackerApplication.database.saveRecordPoints(service.trackPoints);
                    service.trackPoints.clear();
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Marks the GPS source as gone, disconnects Bluetooth, sends onStarted to every client and
     * plays the alert sound; with no clients registered it opens HomeActivity instead, and
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
     */
    public static void handleConnectionLost(RennobexService service) {
        
        service.connected = false;
        if (service.bluetoothConnection != null) {
            service.bluetoothConnection.disconnect();
        }
        
        int n = service.callbacks.beginBroadcast();
        
        for (int i = 0; i < n; i++) {
            try {
                service.callbacks.getBroadcastItem(i).onStarted();
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        service.callbacks.finishBroadcast();
        
        if (service.alertPlayer != null) {
            service.alertPlayer.start();
        }
        
        if (n == 0) {
            Intent intent = new Intent(service, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            service.startActivity(intent);
        }
        
    }

    /**
     * Parses a command of "key=value" pairs joined by "&". A pair without "=" throws
     * ArrayIndexOutOfBoundsException and a missing "t" key makes parseInt throw; both are caught
     * and printed below.
     */
    public static void handleBroadcastCommand(RennobexService service, String command) {

        try {
            
            if (command == null || command.length() <= 0) {
                return;
            }
            
            String[] parts = command.split("&");
            HashMap<String, String> params = new HashMap<String, String>();
            String[] param = null;
            for (String part : parts) {
                param = part.split("=");
                params.put(param[0], param[1]);
            }
            
            int t = Integer.parseInt(params.get("t"));
            int cycloneType = RoutePoint.TYPE_CYCLONE;
            
            // Only type 3 is acted on; CyclonePoint.fromCommand reparses the whole command, and a
            // null result is ignored.
            if (3 == t) {
                CyclonePoint p = CyclonePoint.fromCommand(command);
                
                if (p != null) {
                    
                    boolean found = false;
                    // A cyclone counts as a duplicate only when name, number, label, longitude and
                    // latitude all match a stored one.
                    for (CyclonePoint pp : service.cyclonePoints) {
                        if (pp.name.equals(p.name) && pp.number == p.number && p.label.equals(pp.label) && p.longitude == pp.longitude && p.latitude == pp.latitude) {
                            found = true;
                            break;
                        }
                    }
                    
                    // A new cyclone is kept in memory, saved as a one-element list, sounded and
                    // announced with onReset via notifyRefresh; a duplicate only triggers
                    // onTrackCleared via notifyAlert.
                    if (!found) {
                        service.cyclonePoints.add(p);
                        
                        ArrayList<CyclonePoint> ps = new ArrayList<CyclonePoint>();
                        ps.add(p);
                        FishTrackerApplication.database.saveCyclones(ps);
                        
                        service.alertPlayer.start();
                        service.notifyRefresh();
                    } else {
                        service.notifyAlert();
                    }
                    
                }
                
                return;
            } else {
                int messageType = MapMode.TYPE_MESSAGE;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Receives messages from the GpsConnection built in onCreate: what 2 carries a line read from
     * the device in obj, what 5 carries a notice in the "toast" bundle entry.
     */
    public final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                
                case 2:
                    // a sentence read from the device
                    connected = true;
                    String message = msg.obj.toString();
                    // Any line marks the source connected, but only RMC, $PIRNSF and ??@@ lines go
                    // on to processNmea.
                    if (message.startsWith("$GPRMC") || message.startsWith("$GNRMC") || message.startsWith("$PIRNSF") || message.startsWith("??@@")) {
                        processNmea(RennobexService.this, msg.obj.toString());
                    }
                    break;
                    
                case 5:
                    // toast notification
                    if (msg.getData().getString("toast") != null && msg.getData().getString("toast").equals("Device connection was lost")) {
                        
                        handleConnectionLost(RennobexService.this);
                    }

                    break;

            }
        }
    };
    
    /**
     * State of the simulated feed: simTicker adds simulatedStep to simulatedPosition and one
     * second to the clock on every tick, then feeds the sentence built from nmeaTemplate to
     * processNmea.
     */
    public double simulatedPosition = 745.37;
    public double simulatedStep = 0.01;
    public int simHours = 0;
    public int simMinutes = 57;
    public int simSeconds = 0;
    
    public Handler simHandler = new Handler();
    public Runnable simTicker = new Runnable() {

        @Override
        public void run() {
            
            // Seconds carry into minutes after 59 and minutes into hours after 59; hours keep
            // counting without wrapping.
            simulatedPosition += simulatedStep;
            simSeconds++;
            if (simSeconds > 59) {
                simMinutes++;
                simSeconds = 0;
            }
            
            if (simMinutes > 59) {
                simHours++;
                simMinutes = 0;
            }
            
            StringBuffer hours = new StringBuffer();
            
            hours.append(simHours);
            // Minutes and seconds are zero-padded to two digits but hours are not, so 0 h 57 min 5
            // s produces "05705".
            if (simMinutes <= 9) {
                hours.append(UiUtils.newStringBuilder("0").append(simMinutes).toString());
            } else {
                hours.append(simMinutes);
            }
            
            if (simSeconds <= 9) {
                hours.append(UiUtils.newStringBuilder("0").append(simSeconds).toString());
            } else {
                hours.append(simSeconds);
            }
            
            // The position gets a leading "0", so a value whose integer part is 745 becomes a
            // field starting "0745", which processNmea splits into degrees "07" and minutes "45".
            String nmea = String.format(nmeaTemplate, hours.toString(), new String(UiUtils.newStringBuilder("0").append(simulatedPosition).toString()));
            
            processNmea(RennobexService.this, nmea);
            
            simHandler.postDelayed(simTicker, 1000);
        }

    };
    
    /**
     * The first %s takes the hhmmss time and the second the latitude field; all other fields stay
     * fixed, and the sentence splits into 13 comma fields.
     */
    public String nmeaTemplate = "$GPRMC,%s.000,A,%s,N,07806.7734,E,0.00,15.65,150620,,,A*55";
    
    /**
     * Handles one line: $GPRMC or $GNRMC lines become fixes that are broadcast and tracked,
     * $PIRNSF lines carry PFZ or cyclone data, and ??@@ lines go to ItemParser. Any parse error is
     * caught and printed, so a malformed line is dropped without stopping the caller.
     */
    public static void processNmea(RennobexService service, String nmeaSentence) {
        try {
            
            if (nmeaSentence.contains("$GPRMC") || nmeaSentence.contains("$GNRMC")) {

                String[] rmcSentence = nmeaSentence.split(",");

                if (nmeaSentence.contains("$GIRMC") && rmcSentence.length != 13) {
                    return;
                }

                // Only status "A" produces a fix; any other status value leaves position and track
                // untouched.
                if (rmcSentence[2].equalsIgnoreCase("A")) {
                    String rmcTime = rmcSentence[1];
                    String rmcUTC = rmcSentence[9];

                    double latitude = 0;
                    if (service.latOffset <= 0) {
                        // The field is split at its decimal point: "1234.5678" gives whole part
                        // "1234", degrees "12" (all but the last two digits) and minutes
                        // "34.5678", then converted with the hemisphere from field 4. A field
                        // without "." throws at l[1] and is dropped.
                        String[] l = rmcSentence[3].replace(".", ",").split(",");

                        String degrees = l[0].substring(0, l[0].length() - 2);

                        int decimalOffset = l[0].length() - 2;
                        String minutes = l[0].substring(decimalOffset, l[0].length());

                        String minutesDecimal = "." + l[1];
                        minutes = minutes + minutesDecimal;
                        latitude = GeoFormat.toDecimalDegrees(Double.parseDouble(degrees), Double.parseDouble(minutes), rmcSentence[4]);
                    } else {
                        // The minutes digits and the fraction are joined into one integer,
                        // shifted, zero-padded back to the same width and split again after the
                        // minutes width. Example: "1234.5678" with latOffset 25 gives 345678 + 25
                        // = 345703, so 34.5703 minutes; with latSign "-" it gives 34.5653.
                        String[] l = rmcSentence[3].replace(".", ",").split(",");

                        String degrees = l[0].substring(0, l[0].length() - 2);

                        int decimalOffset = l[0].length() - 2;
                        String minutes = l[0].substring(decimalOffset, l[0].length());

                        String minutesDecimal = l[0].substring(decimalOffset, l[0].length()) + l[1];
                        String newDecimalMinutes = String.format(Locale.US, "%0" + minutesDecimal.length() + "d", service.latSign.equals("+") ? Integer.valueOf(minutesDecimal) + service.latOffset : Integer.valueOf(minutesDecimal) - service.latOffset);
                        String newMinutes = newDecimalMinutes.substring(0, minutes.length()) + "." + newDecimalMinutes.substring(minutes.length(), newDecimalMinutes.length());

                        latitude = GeoFormat.toDecimalDegrees(Double.parseDouble(degrees), Double.parseDouble(newMinutes), rmcSentence[4]);
                    }

                    double longitude = 0;
                    // Longitude uses the same parsing and offset scheme with field 5, lonOffset,
                    // lonSign and the hemisphere from field 6.
                    if (service.lonOffset <= 0) {
                        String[] l2 = rmcSentence[5].replace(".", ",").split(",");

                        String degrees2 = l2[0].substring(0, l2[0].length() - 2);

                        int decimalOffset2 = l2[0].length() - 2;
                        String minutes2 = l2[0].substring(decimalOffset2, l2[0].length());

                        String minutesDecimal2 = "." + l2[1];
                        minutes2 = minutes2 + minutesDecimal2;
                        longitude = GeoFormat.toDecimalDegrees(Double.parseDouble(degrees2), Double.parseDouble(minutes2), rmcSentence[6]);
                    } else {
                        String[] l2 = rmcSentence[5].replace(".", ",").split(",");

                        String degrees2 = l2[0].substring(0, l2[0].length() - 2);

                        int decimalOffset2 = l2[0].length() - 2;
                        String minutes2 = l2[0].substring(decimalOffset2, l2[0].length());

                        String minutesDecimal2 = l2[0].substring(decimalOffset2, l2[0].length()) + l2[1];
                        String newDecimalMinutes2 = String.format(Locale.US, "%0" + minutesDecimal2.length() + "d", service.lonSign.equals("+") ? Integer.valueOf(minutesDecimal2) + service.lonOffset : Integer.valueOf(minutesDecimal2) - service.lonOffset);
                        String newMinutes2 = newDecimalMinutes2.substring(0, minutes2.length()) + "." + newDecimalMinutes2.substring(minutes2.length(), newDecimalMinutes2.length());

                        longitude = GeoFormat.toDecimalDegrees(Double.parseDouble(degrees2), Double.parseDouble(newMinutes2), rmcSentence[6]);
                    }

                    // Clients receive the coordinates as Double.toString text plus the raw time
                    // field 1 and date field 9.
                    int n = service.callbacks.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            service.callbacks.getBroadcastItem(i).onPointReceived(Double.valueOf(latitude).toString(), Double.valueOf(longitude).toString(),
                                    rmcTime, service.lastExpeditionUpdate, rmcUTC);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    service.callbacks.finishBroadcast();
                    
                    /*
                     * POSITION TRACK
                     */
                    
                    service.latitude = latitude;
                    service.longitude = longitude;
                    
                    // Same tracking rule as broadcastPosition: record on the first fix or after
                    // moving 100 or more, and flush once 11 points are pending; the date field is
                    // stored as deviceDay.
                    if (GeoFormat.haversineDistance(service.lastLatitude, service.lastLongitude, service.latitude, service.longitude) >= 100 || service.lastLatitude == -1) {
                        PositionRecord p = new PositionRecord();
                        if (!service.firstFixSent) {
                            service.firstFixSent = true;
                            p.type = PositionRecord.TYPE_START; // start
                        } else {
                            p.type = PositionRecord.TYPE_CHECK; // check
                        }
                        p.createdAt = System.currentTimeMillis();
                        p.latitude = service.lastLatitude = latitude;
                        p.longitude = service.lastLongitude = longitude;
                        p.timestamp = (long) Double.parseDouble(rmcTime);
                        p.deviceDay = rmcUTC;
                        
                        service.trackPoints.add(p);
                        if (service.trackPoints.size() > 10) {
                            FishTrackerApplication.database.saveRecordPoints(service.trackPoints);
                            service.trackPoints.clear();
                        }
                        
                    }

                }

            } else {
            
                if (nmeaSentence.contains("$PIRNSF")) {

                    // detectCategory is given the service too; a null category leaves the sentence
                    // unhandled.
                    ItemCategory type = RoutePoint.detectCategory(nmeaSentence, service);
                    if (type != null) {

                        if (type == ItemCategory.PfzMessage) {

                            // The raw sentence is always saved as a short message; parsed points
                            // are then checked against pfzPoints by id, longitude and latitude,
                            // and only unseen ones are saved, in one batch.
                            ArrayList<PfzPoint> pfzs = PfzParser.parse(nmeaSentence);

                            MapMode message = new MapMode();
                            message.message = nmeaSentence;
                            message.createdAt = System.currentTimeMillis();
                            FishTrackerApplication.database.saveShortMessage(message);

                            System.out.println("tobin: pfz:" + pfzs.size());

                            final ArrayList<PfzPoint> insert = new ArrayList<PfzPoint>();
                            for (PfzPoint pfz : pfzs) {

                                System.out.println("tobin: pfz:" + pfz.latitude + "," + pfz.longitude);

                                boolean found = false;
                                for (PfzPoint oldPfz : service.pfzPoints) {
                                    if (pfz.id == oldPfz.id && pfz.longitude == oldPfz.longitude && pfz.latitude == oldPfz.latitude) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    // Adding to pfzPoints inside the loop also catches a point
                                    // repeated within the same sentence.
                                    service.pfzPoints.add(pfz);
                                    insert.add(pfz);
                                }

                            }

                            if (insert.size() > 0) {
                                FishTrackerApplication.database.savePfzPoints(insert);
                            }

                        } else {

                            if (type == ItemCategory.CycloneMessage) {

                                // The raw sentence is saved before parsing; every item returned by
                                // fromSentence must be a CyclonePoint, since a failed cast throws
                                // and is caught below.
                                MapMode m = new MapMode();
                                m.message = nmeaSentence;
                                m.createdAt = System.currentTimeMillis();
                                FishTrackerApplication.database.saveShortMessage(m);

                                ArrayList<RoutePoint> cyclones = CyclonePoint.fromSentence(nmeaSentence);
                                ArrayList<CyclonePoint> cycloneItems = new ArrayList<CyclonePoint>();

                                for (RoutePoint cyclone : cyclones) {
                                    CyclonePoint c = (CyclonePoint) cyclone;
                                    boolean found = false;
                                    for (CyclonePoint cc : service.cyclonePoints) {
                                        if (cc.name.equals(c.name) && cc.number == c.number && c.label.equals(cc.label) && c.longitude == cc.longitude && c.latitude == cc.latitude) {
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (!found) {
                                        service.cyclonePoints.add(c);
                                        cycloneItems.add(c);
                                    }
                                }

                                // New cyclones are saved, sounded and announced with onReset; when
                                // every parsed cyclone was already known only onTrackCleared is
                                // sent, and an empty parse sends nothing.
                                if (cycloneItems.size() > 0) {
                                    FishTrackerApplication.database.saveCyclones(cycloneItems);
                                    service.alertPlayer.start();
                                    service.notifyRefresh();
                                } else {
                                    if (cyclones.size() > 0) {
                                        service.notifyAlert();
                                    }
                                }

                            }
                        }

                    }

                } else if (nmeaSentence.contains("??@@")) {

                    // The ??@@ marker is removed before parsing; only records with sortOrder 0 and
                    // meta CycloneMessage are acted on.
                    nmeaSentence = nmeaSentence.replace("??@@", "");
                    System.out.println("tobin:"+nmeaSentence);
                    
                    ItemRecord record = ItemParser.parse(nmeaSentence);
                    if (record != null) {
                        if (record.sortOrder == 0 && record.meta == ItemCategory.CycloneMessage) {
                            
                            service.addCyclones(record);
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Merges a parsed record's cyclones into cyclonePoints, matching only on name, longitude and
     * latitude, unlike the five-field match used elsewhere; new ones are saved in one batch and
     * announced with onTrackCleared, without playing the alert sound.
     */
    public final void addCyclones(ItemRecord record) {
        ArrayList<CyclonePoint> batch = new ArrayList<CyclonePoint>();
        for (CyclonePoint cyclone : record.items) {
            
            boolean found = false;
            for (CyclonePoint cc : cyclonePoints) {
                if (cc.name.equals(cyclone.name) && cyclone.longitude == cc.longitude && cyclone.latitude == cc.latitude) {
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                cyclonePoints.add(cyclone);
                batch.add(cyclone);
            }
        }
        
        if (batch.size() > 0) {
            System.out.println("tobin: inserting cyclone");
            FishTrackerApplication.database.saveCyclones(batch);
            
            notifyAlert();
            
        } else {
            System.out.println("tobin: already present");
        }
    }
    
    /**
     * Sends onTrackCleared to every client; used when cyclone data was received, whether or not it
     * was new.
     */
    public final void notifyAlert() {

        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).onTrackCleared();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }
    
    /**
     * Sends onReset to every client after new cyclones were stored and the alert played.
     */
    public final void notifyRefresh() {

        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).onReset();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    
    }
    
    /**
     * Every client receives the same remoteBinder, so all share one callbacks list and one set of
     * fields.
     */
    @Override
    public IBinder onBind(Intent intent) {
            return remoteBinder;
    }
        
    /**
     * Builds the data sources and reads preferences; it must run before onStartCommand, which
     * reads preferences. The USB reader gets the same permission action string that usbReceiver
     * checks, and GpsConnection reports through messageHandler.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        /* 
         * New instance for network type data streams
         * Bluetooth / Wifi / Usb 
         */
            
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        usbReader = new UsbSerialReader<Object>(usbManager, this, "com.android.hardware.USB_PERMISSION");
            
        bluetoothConnection = new GpsConnection(messageHandler);
        alertPlayer = MediaPlayer.create(this, com.rennobex.hd.R.raw.alert_short);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read here and again in onStartCommand, so each start picks up the latest stored value.
        lastExpeditionUpdate = preferences.getLong("last_expedition_update_since", 0);
        
        // getBestProvider with an empty Criteria and enabledOnly false can name a provider that is
        // switched off.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
     
        // Creating an empty criteria object
        Criteria criteria = new Criteria();
         
        // Getting the name of the provider that meets the criteria
        locationProvider = locationManager.getBestProvider(criteria, false);
        System.out.println(UiUtils.newStringBuilder("tobin: provider:").append(locationProvider).toString());
        
    }
    
    /**
     * Stops every source and timer, then saves pending track points; unregisterReceiver throws
     * IllegalArgumentException when the receiver was never registered, hence the try block.
     */
    @Override
    public void onDestroy() {
        
        try {
            unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (usbReader != null) {
            usbReader.close();
        }
        
        // kill unregisters every client and makes later register calls fail, so no callbacks are
        // sent after this point.
        callbacks.kill();
        
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        
        alertPlayer.release();
        alertPlayer = null;
        
        simHandler.removeCallbacks(simTicker);
        
        handler.removeCallbacks(nmeaReader);
        
        connected = false;

        if (bluetoothConnection != null) {
            bluetoothConnection.disconnect();
        }
        
        // The point returned by UiUtils.fromEnd is retyped TYPE_END when several are pending and
        // TYPE_START when it is the only one; if the list was just flushed, nothing is saved or
        // marked here.
        if (trackPoints.size() > 0) {
            PositionRecord p = (PositionRecord) UiUtils.fromEnd(trackPoints, 1);
            if (trackPoints.size() == 1) {
                p.type = PositionRecord.TYPE_START; // start
            } else {
                p.type = PositionRecord.TYPE_END; // end
            }
            FishTrackerApplication.database.saveRecordPoints(trackPoints);
            trackPoints.clear();
        }
        
    }
    
    /**
     * Registers the command receiver, reloads PFZ and cyclone points from the database (replacing
     * the in-memory lists), and starts a Timer running SimulationTask after 30 s and then every
     * 300 s; START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        
        IntentFilter filter = new IntentFilter("android.intent.action.RENNOBEX");
        filter.setPriority(1);
        FishTrackerApplication.registerOwnReceiver(this, messageReceiver, filter);
            
        /* Load the stored PFZ and cyclone points */
        
        pfzPoints = FishTrackerApplication.database.getPfzPoints();
        cyclonePoints = FishTrackerApplication.database.getCyclones();
        
        lastExpeditionUpdate = preferences.getLong("last_expedition_update_since", 0);
        
        timer = new Timer();
        
        timerTask = new SimulationTask(this);
        timer.schedule(timerTask, 30000, 300000);
        
        return START_STICKY;
    }

    /**
     * Reads the coordinates but only logs the fix time; position and track are not updated here.
     */
    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        System.out.println(UiUtils.newStringBuilder("tobin:recieved + ").append(location.getTime()).toString());
    }

    /**
     * Shows a short toast naming the provider that was turned off; onProviderEnabled below does
     * the same when one is turned on.
     */
    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(this, "Disabled provider " + provider, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(this, "Enabled new provider " + provider, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }
    
}
