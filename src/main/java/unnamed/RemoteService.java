/*
 * Defines a Binder IPC interface with six operations: registering and unregistering callbacks,
 * sending a track point, stopping, seeking and a connection query. Stub runs on the service side.
 * It checks the interface token on each incoming transaction, reads the arguments in a fixed order
 * and calls the matching method. Proxy runs on the caller's side. It writes the same token and
 * arguments in the same order and calls transact with the same code. asInterface picks between the
 * two. Both sides must agree on the descriptor string, the transaction codes and the order of the
 * arguments.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteService extends IInterface {
    void registerCallback(ServiceCallback cb) throws RemoteException;

    void unregisterCallback(ServiceCallback cb) throws RemoteException;

    /**
     * Latitude and longitude travel as int values, and datetime as a long.
     */
    void sendTrackPoint(String np, int lat, int lon, long datetime, String buoyId) throws RemoteException;

    void stopService() throws RemoteException;

    void seek(long position, int dir) throws RemoteException;

    boolean isConnected() throws RemoteException;

    public static abstract class Stub extends Binder implements RemoteService {
        /**
         * Codes start at 1, the first user transaction code Binder allows. Each one must match on
         * the Stub and Proxy sides.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_sendTrackPoint = 3;
        static final int TRANSACTION_stopService = 4;
        static final int TRANSACTION_seek = 5;
        static final int TRANSACTION_isConnected = 6;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, "com.rennobex.IRennobexService");
        }

        /**
         * Returns null for a null binder, and the local object itself when it lives in the same
         * process. Any other binder is wrapped in a Proxy.
         */
        public static RemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.rennobex.IRennobexService");
                return (RemoteService) (iin != null && iin instanceof RemoteService ? (RemoteService) iin : new Proxy(obj));
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.rennobex.IRennobexService";
            switch (code) {
                // A descriptor query is answered without checking an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_registerCallback:
                    // enforceInterface compares the token the Proxy wrote with this descriptor and
                    // throws SecurityException if they differ.
                    data.enforceInterface(descriptor);
                    // The incoming binder is turned back into a ServiceCallback through the
                    // callback stub's asInterface.
                    this.registerCallback(ServiceCallback.ServiceCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(descriptor);
                    this.unregisterCallback(ServiceCallback.ServiceCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendTrackPoint:
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the reads happen in the order the
                    // Proxy writes them: string, int, int, long, string.
                    this.sendTrackPoint(data.readString(), data.readInt(), data.readInt(), data.readLong(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopService:
                    data.enforceInterface(descriptor);
                    this.stopService();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_seek:
                    data.enforceInterface(descriptor);
                    this.seek(data.readLong(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isConnected:
                    data.enforceInterface(descriptor);
                    boolean flag = this.isConnected();
                    reply.writeNoException();
                    // The boolean is sent as an int: 1 for true, 0 for false.
                    reply.writeInt(flag ? 1 : 0);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements RemoteService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void registerCallback(ServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.rennobex.IRennobexService");
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // Flag 0 makes the call synchronous, so the reply is ready when transact
                    // returns.
                    this.remote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
                    // readException rethrows any exception the service side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled whether the call succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }

            }

            public void unregisterCallback(ServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.rennobex.IRennobexService");
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.remote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void sendTrackPoint(String np, int lat, int lon, long datetime, String buoyId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.rennobex.IRennobexService");
                    data.writeString(np);
                    data.writeInt(lat);
                    data.writeInt(lon);
                    data.writeLong(datetime);
                    data.writeString(buoyId);
                    this.remote.transact(Stub.TRANSACTION_sendTrackPoint, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * This method declares no checked exceptions. A RemoteException from transact is
             * therefore passed through rethrowUnchecked and reaches the caller unchanged.
             */
            public void stopService() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.rennobex.IRennobexService");
                    this.remote.transact(Stub.TRANSACTION_stopService, _data, _reply, 0);
                    _reply.readException();
                } catch (Throwable thrown) {
                    // rethrown without being declared
                    throw rethrowUnchecked(thrown);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void seek(long position, int dir) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.rennobex.IRennobexService");
                    data.writeLong(position);
                    data.writeInt(dir);
                    this.remote.transact(Stub.TRANSACTION_seek, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public boolean isConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean _result;
                try {
                    data.writeInterfaceToken("com.rennobex.IRennobexService");
                    this.remote.transact(Stub.TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true.
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            /**
             * The cast to T is erased at runtime, so the original throwable is thrown as it is.
             * The RuntimeException return type only lets callers write "throw".
             */
            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
