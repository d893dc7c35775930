/*
 * Binder interface for download progress callbacks (start, pause and complete), each carrying a
 * GPDownloadItemInput. Stub is the receiving side that a listener subclasses. Proxy is the sending
 * side: it marshals each call into a one-way transaction, so the caller never waits for the
 * listener and gets no reply or exception back. Both sides must agree on the descriptor string,
 * the transaction codes and the payload layout, which is an int presence flag followed by the
 * parcelled item.
 */
package com.bridetra.platform.single.gameplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;

public interface DownloadListener extends IInterface {

	public static abstract class Stub extends Binder implements
			com.bridetra.platform.single.gameplus.service.DownloadListener {
		/**
		 * Sender and receiver must use exactly this token, because enforceInterface rejects
		 * transactions carrying another one.
		 */
		private static final String DESCRIPTOR = "com.bridetra.platform.single.gameplus.service.IDownloadListener";

		/**
		 * The codes are assigned in declaration order from FIRST_CALL_TRANSACTION. Reordering them
		 * on only one side would route calls to the wrong method.
		 */
		static final int TRANSACTION_onDownloadStart = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onDownloadPause = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onDownloadComplete = (IBinder.FIRST_CALL_TRANSACTION + 2);

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR, so that queryLocalInterface finds it when
			// caller and listener are in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDownloadListener interface,
		 * generating a proxy if needed.
		 */
		public static DownloadListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the binder lives in this process and the object can be
			// called directly; otherwise calls go through a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof DownloadListener))) {
				return ((DownloadListener) iin);
			}
			return new DownloadListener.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Standard query for the interface name, answered with the descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onDownloadStart: {
				// Parcel.enforceInterface throws SecurityException when the token written by the
				// sender differs from DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				GPDownloadItemInput _arg0;
				// A flag of 0 means the sender passed null, and the callback then receives a null
				// input.
				if ((0 != data.readInt())) {
					_arg0 = GPDownloadItemInput.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				// No reply is written, because these calls arrive as one-way transactions.
				this.onDownloadStart(_arg0);
				return true;
			}
			case TRANSACTION_onDownloadPause: {
				data.enforceInterface(DESCRIPTOR);
				GPDownloadItemInput _arg0;
				if ((0 != data.readInt())) {
					_arg0 = GPDownloadItemInput.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.onDownloadPause(_arg0);
				return true;
			}
			case TRANSACTION_onDownloadComplete: {
				data.enforceInterface(DESCRIPTOR);
				GPDownloadItemInput _arg0;
				if ((0 != data.readInt())) {
					_arg0 = GPDownloadItemInput.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.onDownloadComplete(_arg0);
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements
				com.bridetra.platform.single.gameplus.service.DownloadListener {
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
			public void onDownloadStart(GPDownloadItemInput input)
					throws RemoteException {
				// Parcel.obtain takes a parcel from a pool. The finally block returns it even if
				// writing or transact throws.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((null != input)) {
						_data.writeInt(1);
						input.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// FLAG_ONEWAY with a null reply parcel: transact returns without waiting for
					// the listener to run.
					remote.transact(Stub.TRANSACTION_onDownloadStart, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onDownloadPause(GPDownloadItemInput input)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((null != input)) {
						_data.writeInt(1);
						input.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Same layout as onDownloadStart; only the transaction code differs.
					remote.transact(Stub.TRANSACTION_onDownloadPause, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onDownloadComplete(GPDownloadItemInput input)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((null != input)) {
						_data.writeInt(1);
						input.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Same layout as onDownloadStart; only the transaction code differs.
					remote.transact(Stub.TRANSACTION_onDownloadComplete, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

	/**
	 * 下载启动回调接口
	 * 
	 * @param input
	 * @throws RemoteException
	 */
	public void onDownloadStart(GPDownloadItemInput input)
			throws RemoteException;

	/**
	 * 下载暂停回调接口
	 * 
	 * @param input
	 * @throws RemoteException
	 */
	public void onDownloadPause(GPDownloadItemInput input)
			throws RemoteException;

	/**
	 * 下载完成回调接口
	 * 
	 * @param input
	 * @throws RemoteException
	 */
	public void onDownloadComplete(GPDownloadItemInput input)
			throws RemoteException;
}
