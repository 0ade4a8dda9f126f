/*
 * Binder proxy that reports a task result to a remote INetworkTaskCallback. It writes the
 * interface token and result code, then sends transaction code 2.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class NetworkTaskCallbackProxy
	implements NetworkTaskCallback {
	public final IBinder remote;
	public NetworkTaskCallbackProxy(IBinder remote) {
		this.remote = remote;
	}
	@Override
	public void notifyTaskResult(int resultCode) {
		Parcel parcel = Parcel.obtain();
		Parcel parcel2 = Parcel.obtain();
		try {
			parcel.writeInterfaceToken("com.google.android.gms.gcm.INetworkTaskCallback");
			parcel.writeInt(resultCode);
			remote.transact(2, parcel, parcel2, 0);
			// readException rethrows any exception the remote side wrote into the reply; a
			// RemoteException becomes a RuntimeException, and both parcels are recycled on every
			// path.
			parcel2.readException();
		}
		catch (RemoteException e) {
			throw new RuntimeException(e);
		}
		finally {
			parcel.recycle();
			parcel2.recycle();
		}
	}
}
