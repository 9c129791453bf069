/*
 * Defines a binder interface that requests one map tile by x, y and zoom across processes. Stub
 * receives incoming calls, and its asInterface returns the local object when the binder lives in
 * the same process; otherwise it wraps the binder in Proxy. Proxy writes the three ints into a
 * Parcel, sends transaction 1 and reads back an optional Tile. Both sides must keep the same order
 * of ints and the same presence flag before the Tile.
 */
package com.google.android.gms.maps.model.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

public interface ITileProviderDelegate extends IInterface {
	Tile getTile(int x, int y, int zoom) throws RemoteException;

	public static abstract class Stub extends Binder implements ITileProviderDelegate {

		/**
		 * Returns null for a null binder. queryLocalInterface only finds an object in the calling
		 * process, so a binder from another process gets a Proxy.
		 */
		public static ITileProviderDelegate asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface localIInterface = obj.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");

			if (localIInterface != null && localIInterface instanceof ITileProviderDelegate) {
				return ((ITileProviderDelegate)localIInterface);
			}

			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				default:
					return super.onTransact(code, data, reply, flags);

				case INTERFACE_TRANSACTION:
					reply.writeString("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
					return true;

				case 1:
					data.enforceInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
					// Java evaluates arguments left to right, so the ints are read in the order
					// Proxy writes them: x, y, zoom.
					Tile result = getTile(data.readInt(), data.readInt(), data.readInt());
					reply.writeNoException();

					// A leading 1 or 0 tells the reader whether a Tile follows, so a null result
					// can still be sent back.
					if (result != null) {
						reply.writeInt(1);
						result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}

					return true;
			}
		}

		private static class Proxy implements ITileProviderDelegate {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public Tile getTile(int x, int y, int zoom) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
					data.writeInt(x);
					data.writeInt(y);
					data.writeInt(zoom);
					mRemote.transact(1, data, reply, 0);
					// Rethrows any exception that the remote side wrote in place of
					// writeNoException.
					reply.readException();
					Tile result;

					if (reply.readInt() != 0) {
						result = Tile.CREATOR.createFromParcel(reply);
					} else {
						result = null;
					}

					return result;
				} finally {
					// Both parcels go back to the pool even when transact or reading throws.
					reply.recycle();
					data.recycle();
				}
			}

		}
	}
}
