/*
 * Defines a Binder callback interface with six notifications about tracking state and incoming
 * points, plus the stub and proxy that carry them between processes. A receiver extends
 * ServiceCallbackStub and implements the methods. A sender turns a received IBinder into a
 * ServiceCallback with asInterface and calls methods on it. Across processes, the proxy writes the
 * descriptor token and the arguments into a Parcel and transacts a numeric code. The stub's
 * onTransact checks the token, reads the arguments back in the same order and calls the matching
 * method. Stub and proxy must agree on every code: 1 started, 2 stopped, 3 point received, 4
 * paused, 5 track cleared, 6 reset.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceCallback extends IInterface {
    void onTrackCleared() throws RemoteException;

    /**
     * Point details arrive as preformatted strings, and only the timestamp is a number.
     */
    void onPointReceived(String distance, String bearing, String pos, long timestamp, String speed) throws RemoteException;

    void onReset() throws RemoteException;

    void onPaused() throws RemoteException;

    void onStopped() throws RemoteException;

    void onStarted() throws RemoteException;


    abstract class ServiceCallbackStub extends Binder implements ServiceCallback {

        /**
         * Registers this object as the local implementation for the descriptor, which lets
         * asInterface find it without a proxy.
         */
        public ServiceCallbackStub() {
            this.attachInterface(this, "com.rennobex.IRennobexServiceCallback");
        }

        public static ServiceCallback asInterface(IBinder obj) {
            IInterface local;
            // Returns null for a null binder. Returns the object itself when it lives in this
            // process and implements ServiceCallback. Otherwise returns a new ServiceCallbackProxy
            // that forwards calls through the binder.
            return obj == null ? null : (((local = obj.queryLocalInterface("com.rennobex.IRennobexServiceCallback")) != null) && ((local instanceof ServiceCallback)) ? ((ServiceCallback) local) : new ServiceCallbackProxy(obj));
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
                RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.rennobex.IRennobexServiceCallback");
                    this.onStarted();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.rennobex.IRennobexServiceCallback");
                    this.onStopped();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.rennobex.IRennobexServiceCallback");
                    // Reads must mirror the proxy's write order: three strings, then a long, then
                    // the last string; any mismatch shifts every later value.
                    this.onPointReceived(data.readString(), data.readString(), data.readString(), data.readLong(), data.readString());
                    reply.writeNoException();
                    return true;
                // This code is answered by writing the descriptor string into the reply, without
                // checking a token or calling any method.
                case 1598968902:
                    reply.writeString("com.rennobex.IRennobexServiceCallback");
                    return true;
                case 4:
                    data.enforceInterface("com.rennobex.IRennobexServiceCallback");
                    this.onPaused();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.rennobex.IRennobexServiceCallback");
                    this.onTrackCleared();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.rennobex.IRennobexServiceCallback");
                    this.onReset();
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class ServiceCallbackProxy implements ServiceCallback {

            /**
             * Binder of the receiving side; every call goes through it.
             */
            public IBinder remote;

            public ServiceCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onTrackCleared() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rennobex.IRennobexServiceCallback");
                    // Flags 0 makes a blocking two-way call, and readException rethrows any
                    // exception the other side wrote into the reply.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPointReceived(String distance, String bearing, String pos, long timestamp, String speed) {
                // Any Throwable from the transaction, including RemoteException, is rethrown
                // unchanged through sneakyThrow, since this override declares no checked
                // exceptions.
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.rennobex.IRennobexServiceCallback");
                        data.writeString(distance);
                        data.writeString(bearing);
                        data.writeString(pos);
                        // The timestamp goes fourth, between pos and speed, matching the order the
                        // stub reads.
                        data.writeLong(timestamp);
                        data.writeString(speed);
                        this.remote.transact(3, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void onReset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rennobex.IRennobexServiceCallback");
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPaused() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rennobex.IRennobexServiceCallback");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStopped() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rennobex.IRennobexServiceCallback");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStarted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rennobex.IRennobexServiceCallback");
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Rethrows a checked exception (e.g. RemoteException) without declaring it.
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The unchecked cast lets a checked exception escape. The RuntimeException return
                // type only lets callers write throw, as this method never returns normally.
                throw (T) thrown;
            }
        }
    }
}
