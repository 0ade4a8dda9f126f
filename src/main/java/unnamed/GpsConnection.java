package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Link to a Bluetooth GPS receiver over the serial port profile. Each line the receiver sends
 * reaches the handler as message 2 with the line as its object; a failed or lost link sends
 * message 5 with a "toast" text, "Device connection was lost" once a link has dropped.
 */
public class GpsConnection {

    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final Handler handler;
    public BluetoothSocket socket;
    public Thread readThread;
    public volatile boolean running;

    public GpsConnection(Handler handler) {
        this.handler = handler;
    }

    public synchronized void connect(final BluetoothDevice device) {
        disconnect();
        running = true;
        readThread = new Thread("GpsConnection") {
            @Override
            public void run() {
                BluetoothSocket link;
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        adapter.cancelDiscovery();
                    }
                    link = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    link.connect();
                } catch (IOException | SecurityException e) {
                    report("Unable to connect device");
                    return;
                }
                socket = link;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(link.getInputStream()));
                    String line;
                    while (running && (line = reader.readLine()) != null) {
                        handler.obtainMessage(2, line.trim()).sendToTarget();
                    }
                } catch (IOException e) {
                    // the link dropped; reported below
                }
                if (running) {
                    report("Device connection was lost");
                }
            }
        };
        readThread.start();
    }

    public final void report(String text) {
        Message message = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public synchronized void disconnect() {
        running = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        readThread = null;
    }

    public void stop() {
        disconnect();
    }
}
