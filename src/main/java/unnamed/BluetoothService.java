/*
 * Runs one Bluetooth RFCOMM link in one of four states and reports to a Handler. start2() keeps an
 * AcceptThread listening for incoming sockets (state 1), connect() runs a ConnectThread for an
 * outgoing socket (state 2), and either path ends in connected(), which shuts down the other
 * threads and starts a ConnectedThread (state 3); stop() closes everything (state 0). The threads
 * share the state field and the three thread references, and change them only while synchronized
 * on the service. Each transition goes through setState(), which posts message 1; received frames
 * go out as message 2, the connected device name as message 4 and toasts as message 5.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothService
{
    /**
     * Server side: waits on the listening socket and hands each accepted socket to connected(), or
     * closes it when the service is idle or already connected.
     */
    public class AcceptThread extends Thread
    {

        public void run()
        {
            setName("AcceptThread");
            try
            {
                BluetoothSocket bluetoothsocket;
                do
                {
                    // Once a link is up the loop ends; connected() also closes the server socket,
                    // so an accept() still blocked fails and the thread returns through the catch
                    // below.
                    if(state == 3)
                        break;
                    try
                    {
                        // Blocks until a peer connects. A null server socket, left by a failed
                        // listen in the constructor, throws here and lands in the outer catch,
                        // which reports a failed connection.
                        bluetoothsocket = serverSocket.accept();
                    }
                    catch(IOException ioexception)
                    {
                        Log.e("BluetoothTransfer", "accept() failed", ioexception);
                        // Closing the server socket from connected() or stop() is how this thread
                        // normally ends.
                        return;
                    }
                    if(bluetoothsocket != null)
                        synchronized(BluetoothService.this)
                        {
                            // Checked under the service lock so a ConnectThread cannot finish
                            // between this check and connected(); connected() is synchronized too,
                            // and the lock is reentrant.
                            switch(state)
                            {
                            default:
                                break;

                            // Listening or connecting: the incoming socket wins, and connected()
                            // cancels any pending outgoing attempt.
                            case 1: // '\001'
                            case 2: // '\002'
                                connected(bluetoothsocket, bluetoothsocket.getRemoteDevice());
                                break;

                            // Idle or already connected: the extra socket is not wanted.
                            case 0: // '\0'
                            case 3: // '\003'
                                try
                                {
                                    bluetoothsocket.close();
                                }
                                catch(IOException ioexception1)
                                {
                                    Log.e("BluetoothTransfer", "Could not close unwanted socket", ioexception1);
                                }
                                break;
                            }
                        }
                } while(true);
            }
            catch(Exception e)
            {
                connectionFailed(BluetoothService.this);
                Log.e("BluetoothTransfer", "close() of server failed", e);
            }
        }

        /**
         * Null when listening could not start.
         */
        public final BluetoothServerSocket serverSocket;

        public AcceptThread()
        {
            BluetoothServerSocket bluetoothserversocket;
            try
            {
                // Registers a service record under APP_UUID so peers using the same UUID can find
                // this listener.
                bluetoothserversocket = adapter.listenUsingRfcommWithServiceRecord("BluetoothChat", APP_UUID);
            }
            catch(IOException ioexception)
            {
                Log.e("BluetoothTransfer", "listen() failed", ioexception);
                bluetoothserversocket = null;
            }
            serverSocket = bluetoothserversocket;
        }
    }


    /**
     * Client side: opens an RFCOMM socket to one device and passes it to connected() on success.
     */
    public class ConnectThread extends Thread
    {

        /**
         * Closing the socket makes a blocked connect() in run() throw, which ends the thread.
         */
        public void cancel()
        {
            try
            {
                if(socket != null)
                    socket.close();
                return;
            }
            catch(IOException ioexception)
            {
                Log.e("BluetoothTransfer", "close() of connect socket failed", ioexception);
            }
        }

        public void run()
        {
            setName("ConnectThread");
            // An ongoing discovery scan slows connect(), so it is stopped first.
            adapter.cancelDiscovery();
            if(socket == null)
            {
                // A socket that could not be created fails at once; start2() then starts listening
                // again so the service returns to state 1.
                connectionFailed(BluetoothService.this);
                start2();
                return;
            }
            try
            {
                // Blocks until the link is made or fails.
                socket.connect();
            }
            catch(IOException ioexception)
            {
                try
                {
                    socket.close();
                }
                catch(IOException ioexception1)
                {
                    Log.e("BluetoothTransfer", "unable to close() socket during connection failure", ioexception1);
                }
                synchronized(BluetoothService.this)
                {
                    // A thread already replaced or cancelled leaves the service as it is.
                    if(connectThread != this)
                        return;
                }
                connectionFailed(BluetoothService.this);
                start2();
                return;
            }
            synchronized(BluetoothService.this)
            {
                // Cleared before connected(), which cancels any non-null connectThread; without
                // this it would close the socket just opened.
                connectThread = null;
            }
            connected(socket, device);
        }

        public final BluetoothDevice device;
        public final BluetoothSocket socket;

        public ConnectThread(BluetoothDevice bluetoothdevice)
        {
            device = bluetoothdevice;
            // 12 is BluetoothDevice.BOND_BONDED; the result is only logged and does not change the
            // attempt.
            if(bluetoothdevice.getBondState() == 12)
                Log.e("BluetoothTransfer", "Bond State is Bonded");
            else
                Log.e("BluetoothTransfer", "Bond State is Not Bonded");
            BluetoothSocket bluetoothsocket = null;
            try
            {
                bluetoothsocket = bluetoothdevice.createRfcommSocketToServiceRecord(APP_UUID);
            }
            catch(IOException ioexception)
            {
                Log.e("BluetoothTransfer", "create() failed", ioexception);
            }
            // Left null when creation fails, so run() then reports a failed connection.
            socket = bluetoothsocket;
        }
    }


    /**
     * Owns the active socket: reads frames and posts them to the handler, while write() uses its
     * output stream.
     */
    public class ConnectedThread extends Thread
    {

        /**
         * Closing the socket breaks the blocking read in run(), which then leaves through its
         * catch.
         */
        public void cancel()
        {
            try
            {
                socket.close();
            }
            catch(IOException ioexception)
            {
                Log.e("BluetoothTransfer", "close() of connect socket failed", ioexception);
            }
        }

        public void run()
        {
            // Up to 1024 bytes per read; received keeps an unfinished frame across reads, for
            // example "<<ab" then "c>>" yields the single frame "abc".
            byte[] buffer = new byte[1024];
            StringBuffer received = new StringBuffer();
            try
            {
                // Data arrives framed between "<<" and ">>", possibly split over several reads
                while(true)
                {
                    int read = inputStream.read(buffer);
                    if(read < 0)
                        throw new IOException("end of stream");
                    // A read that opens with "<<" starts a frame; that marker is dropped and the
                    // rest is read on as any other read, so a whole frame in one read ends below.
                    if(read >= 2 && new String(buffer, 0, 2).equals("<<"))
                    {
                        read -= 2;
                        System.arraycopy(buffer, 2, buffer, 0, read);
                    }
                    // Each ">>" in what has been received closes a frame, for example "abc>>"
                    // keeps "abc".
                    received.append(new String(buffer, 0, read));
                    int end;
                    // Loops so that several frames in one read all go out, for example "a>><<b>>"
                    // yields "a" and then "b".
                    while((end = received.indexOf(">>")) >= 0)
                    {
                        String frame = received.substring(0, end);
                        // A start marker that did not open a read, as for "b" above, is removed
                        // here.
                        if(frame.startsWith("<<"))
                            frame = frame.substring(2);
                        // The returned substring is discarded, so the whole frame is sent
                        // unchanged.
                        if(frame.length() >= 6)
                            frame.substring(2, frame.length() - 4);
                        // arg1 is the character count of the frame and obj its bytes in the
                        // default charset; the two match only for single-byte text.
                        handler.obtainMessage(2, frame.length(), -1, frame.getBytes())
                                .sendToTarget();
                        // What follows ">>" starts the next frame.
                        received.delete(0, end + 2);
                    }
                }
            }
            catch(IOException ioexception)
            {
                Log.e("BluetoothTransfer", "disconnected", ioexception);
                synchronized(BluetoothService.this)
                {
                    // A thread already replaced or cancelled leaves the service as it is.
                    if(connectedThread != this)
                        return;
                    // Back to state 1 with a toast, then start2() starts listening again.
                    setState(1);
                    Message message = handler.obtainMessage(5);
                    Bundle bundle = new Bundle();
                    bundle.putString("toast", "Device connection was lost");
                    message.setData(bundle);
                    handler.sendMessage(message);
                    start2();
                }
                return;
            }
        }

        public final BluetoothSocket socket;
        /**
         * Both streams are null when getting them from the socket failed.
         */
        public final InputStream inputStream;
        public final OutputStream outputStream;

        public ConnectedThread(BluetoothSocket bluetoothsocket)
        {
            socket = bluetoothsocket;
            OutputStream tmpOut = null;
            InputStream tmpIn = null;
            try
            {
                tmpIn = bluetoothsocket.getInputStream();
                tmpOut = bluetoothsocket.getOutputStream();
            }
            catch(IOException ioexception)
            {
                Log.e("BluetoothTransfer", "temp sockets not created", ioexception);
            }
            inputStream = tmpIn;
            outputStream = tmpOut;
        }
    }


    public final BluetoothAdapter adapter;
    public AcceptThread acceptThread;
    public ConnectThread connectThread;
    /**
     * 0 idle, 1 listening, 2 connecting, 3 connected; the constructor sets 0 and every later
     * change goes through setState().
     */
    public int state;
    public final Handler handler;
    public ConnectedThread connectedThread;

    public BluetoothService(Handler handler1)
    {
        adapter = BluetoothAdapter.getDefaultAdapter();
        state = 0;
        handler = handler1;
    }

    /**
     * Takes the service explicitly; sets state 1 and posts a toast but restarts nothing, so
     * callers that want to listen again call start2() after it.
     */
    public static void connectionFailed(BluetoothService service)
    {
        service.setState(1);
        Message message = service.handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Unable to connect device");
        message.setData(bundle);
        service.handler.sendMessage(message);
    }

    /**
     * Called from either thread once a socket is open. Competing threads are stopped first, the
     * reader is started before state 3 is set, and all of it runs under the lock, so write() never
     * sees state 3 without a ConnectedThread.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device)
    {
        if(connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if(connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        if(acceptThread != null)
        {
            try
            {
                // Closing the server socket ends the AcceptThread, so only this one link is kept
                // and no further incoming connections are taken.
                if(acceptThread.serverSocket != null)
                    acceptThread.serverSocket.close();
            }
            catch(IOException ioexception)
            {
                Log.e("BluetoothTransfer", "close() of server failed", ioexception);
            }
            acceptThread = null;
        }
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        Message message = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        message.setData(bundle);
        handler.sendMessage(message);
        setState(3);
    }

    /**
     * Posts message 1 with the new state in arg1 so the UI can follow every transition.
     */
    public final synchronized void setState(int newState)
    {
        state = newState;
        handler.obtainMessage(1, newState, -1).sendToTarget();
    }

    /**
     * Returns to listening: drops any outgoing attempt and active link but keeps a running
     * AcceptThread, creating one only when there is none.
     */
    public synchronized void start2()
    {
        if(connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if(connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        if(acceptThread == null)
        {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setState(1);
    }

    public synchronized int getState()
    {
        return state;
    }

    /**
     * Opens an outgoing link to the device: state 2 (connecting) until ConnectThread hands the
     * socket to connected() or reports the failure.
     */
    public synchronized void connect(BluetoothDevice device)
    {
        // A pending attempt is replaced only while connecting; the AcceptThread keeps running, so
        // an incoming peer can still win.
        if(state == 2 && connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if(connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        connectThread = new ConnectThread(device);
        connectThread.start();
        // connect() holds the lock, so a ConnectThread that succeeds at once waits in connected()
        // until state 2 is set, and state 3 always follows it.
        setState(2);
    }

    /**
     * Writes to the active link; nothing is sent unless connected (state 3).
     */
    public void write(byte[] out)
    {
        ConnectedThread thread;
        synchronized(this)
        {
            if(state != 3)
                return;
            // The reference is taken under the lock and the write runs outside it, so a slow write
            // does not block the synchronized methods.
            thread = connectedThread;
        }
        try
        {
            // A failed write is only logged; a lost link is reported when the read in
            // ConnectedThread fails.
            thread.outputStream.write(out);
        }
        catch(IOException ioexception)
        {
            Log.e("BluetoothTransfer", "Exception during write", ioexception);
        }
    }

    /**
     * Ends every thread and closes the listening socket: state 0.
     */
    public synchronized void stop()
    {
        // Same teardown as connected() performs, but it ends idle in state 0 with no listener.
        if(connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if(connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        if(acceptThread != null)
        {
            try
            {
                if(acceptThread.serverSocket != null)
                    acceptThread.serverSocket.close();
            }
            catch(IOException ioexception)
            {
                Log.e("BluetoothTransfer", "close() of server failed", ioexception);
            }
            acceptThread = null;
        }
        setState(0);
    }

    /**
     * Both the listening record and the client socket use this UUID, so two devices running this
     * service match each other.
     */
    public static final UUID APP_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");

}
