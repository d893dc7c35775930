package com.bridetra.platform.single.gameplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;

import java.util.List;

/**
 * Binder interface with a single call, addTasks, which sends a list of download items and an
 * optional AidlListener to the download service. Unlike DownloadListener, this call is
 * synchronous. Proxy blocks until the stub replies, then rethrows any exception the stub wrote.
 * The service side only posts the work, so the reply does not wait for the downloads.
 */
public interface IGamePlusService extends IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IGamePlusService {
		/**
		 * Both ends must use this token, because enforceInterface rejects any other.
		 */
		private static final String DESCRIPTOR = "com.bridetra.platform.single.gameplus.service.IDownloadInterface";

		static final int TRANSACTION_addTasks = IBinder.FIRST_CALL_TRANSACTION + 0;

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IGamePlusService interface,
		 * generating a proxy if needed.
		 */
		public static IGamePlusService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IGamePlusService))) {
				return ((IGamePlusService) iin);
			}
			return new IGamePlusService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_addTasks: {
				data.enforceInterface(DESCRIPTOR);
				List<GPDownloadItemInput> _arg0;
				// Reads the list in the format written by writeTypedList; a null list on the
				// sending side arrives as null.
				_arg0 = data.createTypedArrayList(GPDownloadItemInput.CREATOR);
				AidlListener _arg1;
				// The listener is optional: a 0 flag means the caller sent null.
				if ((0 != data.readInt())) {
					_arg1 = AidlListener.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				this.addTasks(_arg0, _arg1);
				// Without this marker, readException on the proxy side would not find the expected
				// reply header.
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGamePlusService {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void addTasks(List<GPDownloadItemInput> list, AidlListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The list must be written before the listener flag, matching the order in
					// which onTransact reads them.
					_data.writeTypedList(list);
					if ((listener != null)) {
						_data.writeInt(1);
						// AidlListener writes its key and then its callback's binder.
						listener.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flag 0 makes this a blocking call that fills _reply, unlike the one-way
					// listener callbacks.
					remote.transact(Stub.TRANSACTION_addTasks, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both pooled parcels are recycled even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void addTasks(List<GPDownloadItemInput> list, AidlListener listener) throws RemoteException;
}
