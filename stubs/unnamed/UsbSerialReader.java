package unnamed;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Stand-in for the USB serial driver library the recording service reads a wired GPS receiver
 * through (not served by any registry). Only the members the service uses: it opens the first
 * attached device the app may use, claims its interface and keeps the bulk-in endpoint and the
 * read buffer the service pulls NMEA bytes from; close releases the device.
 */
public class UsbSerialReader<T> {

    public static final Object readLock = new Object();

    public final UsbManager manager;
    public final Context context;
    public final String permissionAction;
    public boolean queueMode;
    public final Queue<Integer> readQueue = new LinkedList<Integer>();
    public final byte[] readBuffer = new byte[4096];
    public int readOffset;
    public int bytesAvailable;
    public boolean verifyCounter;
    public long counter;
    public long totalCount;
    public boolean updated;
    public int timeout = 1000;
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;
    public UsbEndpoint inEndpoint;

    public UsbSerialReader(UsbManager manager, Context context, String permissionAction) {
        this.manager = manager;
        this.context = context;
        this.permissionAction = permissionAction;
        if (manager != null) {
            for (UsbDevice device : manager.getDeviceList().values()) {
                if (manager.hasPermission(device) && open(device)) {
                    break;
                }
            }
        }
    }

    public final boolean open(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface candidate = device.getInterface(i);
            for (int e = 0; e < candidate.getEndpointCount(); e++) {
                UsbEndpoint endpoint = candidate.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    UsbDeviceConnection opened = manager.openDevice(device);
                    if (opened == null || !opened.claimInterface(candidate, true)) {
                        return false;
                    }
                    connection = opened;
                    usbInterface = candidate;
                    inEndpoint = endpoint;
                    return true;
                }
            }
        }
        return false;
    }

    public void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }
}
