/*
 * Binder interface with one call, notifyJobResult, carrying a Bundle and an int result between
 * processes under a single descriptor string. Stub is the receiving side: onTransact unpacks code
 * 1 into notifyJobResult, which subclasses implement. Proxy is the sending side, packing the same
 * fields into a Parcel and transacting them to the remote binder.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface JobCallback extends IInterface {
    public static abstract class Stub extends Binder implements JobCallback {

        public Stub() {
            super();
            this.attachInterface(this, "com.firebase.jobdispatcher.IJobCallback");
        }

        public static JobCallback asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            }

            // A binder from the same process yields its local JobCallback directly; any other
            // binder is wrapped in a Proxy that marshals the calls.
            IInterface localInterface = binder.queryLocalInterface("com.firebase.jobdispatcher.IJobCallback");
            return localInterface == null || !(localInterface instanceof JobCallback) ? new Proxy(binder) : ((JobCallback)localInterface);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1: {
                    data.enforceInterface("com.firebase.jobdispatcher.IJobCallback");
                    // The read order mirrors Proxy: an int flag, where 0 means a null bundle, then
                    // the bundle, then the result int.
                    Bundle bundle = data.readInt() == 0 ? null : ((Bundle)Bundle.CREATOR.createFromParcel(data));
                    this.notifyJobResult(bundle, data.readInt());
                    return true;
                }
                // Answers a descriptor query by writing the interface string into reply.
                case 1598968902: {
                    reply.writeString("com.firebase.jobdispatcher.IJobCallback");
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements JobCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void notifyJobResult(Bundle bundle, int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.firebase.jobdispatcher.IJobCallback");
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                    data.writeInt(result);
                    // Flag 1 is FLAG_ONEWAY, so transact returns without waiting for the receiver
                    // and no reply parcel is needed.
                    this.remote.transact(1, data, null, 1);
                }
                finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }

    void notifyJobResult(Bundle bundle, int result) throws RemoteException;
}
