/*
 * Defines a cross-process download callback with four notifications, each carrying one optional
 * download item. A client subclasses the stub and hands its binder across; the other side calls
 * asInterface to get either that same object (same process) or a proxy. The proxy parcels each
 * call as interface token, a 0/1 null flag, then the item, and sends it one-way; onTransact reads
 * those back in the same order and calls the matching abstract method.
 */
package com.bridetra.platform.single.gameplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;

/**
 * Callback interface the download service uses to report progress back to the client.
 */
public interface DownloadListener2 extends IInterface {
	/**
	 * Subclasses supply the four callbacks; the stub only unpacks transactions and hands each item
	 * to them on the binder thread that received it.
	 */
	public static abstract class DownloadListenerStub extends Binder implements
			DownloadListener2 {

		/**
		 * Must match on both sides of the binder, since every transaction calls enforceInterface
		 * against it.
		 */
		private static final String DESCRIPTOR = "com.bridetra.platform.single.gameplus.service.IDownloadListener";

		/*
		 * 定义接口方法id
		 */
		static final int TRANSACTION_onStart = (IBinder.FIRST_CALL_TRANSACTION + 0);
		/**
		 * The codes are assigned in order from FIRST_CALL_TRANSACTION; reordering them would send
		 * calls to the wrong callback.
		 */
		static final int TRANSACTION_onPause = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onFinish = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onStop = (IBinder.FIRST_CALL_TRANSACTION + 3);

		/**
		 * Registering this object under DESCRIPTOR is what lets queryLocalInterface find it when
		 * asInterface is called in the same process.
		 */
		public DownloadListenerStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null, a local binder with a matching descriptor gives the stub
		 * itself, and anything else is wrapped in a new proxy, so two calls with the same remote
		 * binder give two proxy objects.
		 */
		public static DownloadListener2 asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof DownloadListener2))) {
				return ((DownloadListener2) iin);
			}
			return new DownloadListener2.DownloadListenerStub.DownloadListenerProxy(
					obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case reads fields in the order the proxy wrote them: token, flag, item. Adding a
		 * field to one side only would shift every later read.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// Answers the platform's descriptor query, which carries no token to enforce.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onStart: {
				data.enforceInterface(DESCRIPTOR);
				GPDownloadItemInput item;
				// A flag of 0 means the proxy was given null, so the callback receives a null item
				// and implementations must accept it.
				if (0 != data.readInt()) {
					item = GPDownloadItemInput.CREATOR.createFromParcel(data);
				} else {
					item = null;
				}
				this.onStart(item);
				// No reply is written because the proxy sends every callback one-way with a null
				// reply parcel.
				return true;
			}
			case TRANSACTION_onPause: {
				data.enforceInterface(DESCRIPTOR);
				GPDownloadItemInput item;
				if (0 != data.readInt()) {
					item = GPDownloadItemInput.CREATOR.createFromParcel(data);
				} else {
					item = null;
				}
				this.onPause(item);
				return true;
			}
			case TRANSACTION_onFinish: {
				data.enforceInterface(DESCRIPTOR);
				GPDownloadItemInput item;
				if (0 != data.readInt()) {
					item = GPDownloadItemInput.CREATOR.createFromParcel(data);
				} else {
					item = null;
				}
				this.onFinish(item);
				return true;
			}
			case TRANSACTION_onStop: {
				data.enforceInterface(DESCRIPTOR);
				GPDownloadItemInput item;
				if (0 != data.readInt()) {
					item = GPDownloadItemInput.CREATOR.createFromParcel(data);
				} else {
					item = null;
				}
				this.onStop(item);
				return true;
			}
			}
			// Any code outside the four callbacks and the descriptor query goes to Binder's
			// default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Wraps a remote binder; asBinder returns that binder so the proxy can itself be written
		 * to another parcel.
		 */
		private static class DownloadListenerProxy implements
				DownloadListener2 {
			private IBinder remote;

			DownloadListenerProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onStart(GPDownloadItemInput gpDownloadItemInput)
					throws RemoteException {
				// No reply parcel is obtained, since a one-way call never gets one back.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (gpDownloadItemInput != null) {
						_data.writeInt(1);
						gpDownloadItemInput.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// FLAG_ONEWAY means the service does not wait for the client and gets no
					// exception back from the client's callback.
					remote.transact(TRANSACTION_onStart, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws a RemoteException.
					_data.recycle();
				}

			}

			@Override
			public void onPause(GPDownloadItemInput gpDownloadItemInput)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (gpDownloadItemInput != null) {
						_data.writeInt(1);
						gpDownloadItemInput.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(TRANSACTION_onPause, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}

			}

			@Override
			public void onFinish(GPDownloadItemInput gpDownloadItemInput)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (gpDownloadItemInput != null) {
						_data.writeInt(1);
						gpDownloadItemInput.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(TRANSACTION_onFinish, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}

			}

			@Override
			public void onStop(GPDownloadItemInput gpDownloadItemInput)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (gpDownloadItemInput != null) {
						_data.writeInt(1);
						gpDownloadItemInput.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Same token, flag and item layout as onStart; only the transaction code
					// differs.
					remote.transact(TRANSACTION_onStop, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}

			}
		}
	}

	/**
	 * Each callback may receive null, as written by a proxy caller passing null.
	 */
	public void onStart(GPDownloadItemInput gpDownloadItemInput)
			throws RemoteException;

	public void onPause(GPDownloadItemInput gpDownloadItemInput)
			throws RemoteException;

	public void onFinish(GPDownloadItemInput gpDownloadItemInput)
			throws RemoteException;

	public void onStop(GPDownloadItemInput gpDownloadItemInput)
			throws RemoteException;

}
