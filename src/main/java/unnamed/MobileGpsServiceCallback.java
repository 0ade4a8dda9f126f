/*
 * Binder IPC contract for delivering one GPS update, made of two doubles and two strings, across
 * processes. Stub is the receiving side: a local implementation extends it, and onTransact unpacks
 * an incoming parcel and calls onGpsUpdate. Proxy is the sending side: it packs the same arguments
 * and transacts with the remote binder. asInterface chooses between them, returning the local
 * object when the binder lives in the same process and a Proxy otherwise.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MobileGpsServiceCallback extends IInterface {

    void onGpsUpdate(double latitude, double longitude, String status,
                     String tvHumidity) throws RemoteException;

    abstract class Stub extends Binder implements MobileGpsServiceCallback {

        /**
         * Both sides must use the same descriptor: the proxy writes it as the interface token, and
         * enforceInterface on the stub side checks it.
         */
        private static final String DESCRIPTOR = "com.rennobex.IMobileGpsServiceCallback";
        /**
         * Code the proxy sends and the stub switches on; both sides must agree on it.
         */
        static final int TRANSACTION_onGpsUpdate = IBinder.FIRST_CALL_TRANSACTION + 0;

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface can return it
            // directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMobileGpsServiceCallback interface, generating a
         * proxy if needed.
         */
        public static MobileGpsServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means caller and implementation share a process, so no
            // parcel marshalling is needed.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof MobileGpsServiceCallback)) {
                return ((MobileGpsServiceCallback) iin);
            }
            return new MobileGpsServiceCallback.Stub.Proxy(obj);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Standard interface query: replies with the descriptor so a caller can check
                // which contract the binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onGpsUpdate: {
                    // Rejects a parcel whose interface token does not match the descriptor before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    double _arg0;
                    // Arguments are read in the exact order and types the proxy writes them:
                    // latitude, longitude, then the two strings. Any change must be made on both
                    // sides together.
                    _arg0 = data.readDouble();
                    double _arg1;
                    _arg1 = data.readDouble();
                    String _arg2;
                    _arg2 = data.readString();
                    String _arg3;
                    _arg3 = data.readString();
                    this.onGpsUpdate(_arg0, _arg1, _arg2, _arg3);
                    // Marks success in the reply so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements MobileGpsServiceCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onGpsUpdate(double latitude, double longitude, String status,
                                    String tvHumidity) throws RemoteException {
                // Parcels come from a shared pool and are recycled in the finally block even when
                // the transaction throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeDouble(latitude);
                    data.writeDouble(longitude);
                    data.writeString(status);
                    data.writeString(tvHumidity);

                    // Flags 0 make this a blocking two-way call that waits for the reply.
                    remote.transact(Stub.TRANSACTION_onGpsUpdate, data, reply, 0);
                    // Rethrows on this side any exception the remote onTransact wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
