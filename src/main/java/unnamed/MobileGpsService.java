/*
 * Defines a Binder interface with three calls, resetState, getName and registerCallback, along
 * with both of its sides. The stub, which the service extends, receives each transaction in
 * onTransact, checks the interface token, runs the matching method and writes the result or a
 * no-exception marker into the reply. The proxy, used by a client holding a remote IBinder, writes
 * the same token, sends the call's code and reads the reply. asInterface returns the local object
 * when the binder lives in the same process and a proxy otherwise.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MobileGpsService extends IInterface {
    abstract class MobileGpsServiceStub extends Binder implements MobileGpsService {
        /**
         * Both sides write or check this descriptor, so a peer using a different value fails the
         * token check.
         */
        private static final String DESCRIPTOR = "com.rennobex.IMobileGpsService";
        /**
         * These codes travel with each call; stub and proxy must map each call to the same number,
         * or the wrong method runs.
         */
        static final int TRANSACTION_getName = 1;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_resetState = 2;

        public MobileGpsServiceStub() {
            // Registers this object under the descriptor so queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static MobileGpsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null here means the binder belongs to another process, so calls are wrapped in a
            // proxy that goes through transact.
            if (iin == null || !(iin instanceof MobileGpsService)) {
                return new MobileGpsServiceProxy(obj);
            }
            return (MobileGpsService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getName /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    String result = getName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_resetState /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    resetState();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCallback /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is wrapped by the callback's own
                    // asInterface before being registered.
                    registerCallback(MobileGpsServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // This code is answered with the descriptor string alone, without checking a
                // token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class MobileGpsServiceProxy implements MobileGpsService {
            public IBinder remote;

            public MobileGpsServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void resetState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(MobileGpsServiceStub.DESCRIPTOR);
                    this.remote.transact(MobileGpsServiceStub.TRANSACTION_resetState, data, reply, 0);
                    // readException rethrows an exception the other side wrote into the reply; the
                    // finally block recycles both parcels even if the transaction throws.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(MobileGpsServiceStub.DESCRIPTOR);
                    this.remote.transact(MobileGpsServiceStub.TRANSACTION_getName, data, reply, 0);
                    reply.readException();
                    String _result = reply.readString();
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(MobileGpsServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(MobileGpsServiceStub.DESCRIPTOR);
                    // A null callback is sent as a null binder instead of calling asBinder on
                    // null.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.remote.transact(MobileGpsServiceStub.TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void resetState() throws RemoteException;
    String getName() throws RemoteException;
    void registerCallback(MobileGpsServiceCallback cb) throws RemoteException;
}
