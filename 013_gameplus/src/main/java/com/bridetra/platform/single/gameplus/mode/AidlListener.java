/*
 * Parcelable pairing of a string key with a DownloadListener callback, so a client's download
 * listener can travel inside an addTasks binder call to another process. Equality and hash code
 * use only the key: two instances with the same key but different callbacks compare equal.
 */
package com.bridetra.platform.single.gameplus.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridetra.platform.single.gameplus.service.DownloadListener;

public class AidlListener implements Parcelable {
	private String key;
	private DownloadListener callback;

	public AidlListener(String key, DownloadListener callback) {
		super();
		this.key = key;
		this.callback = callback;
	}

	public DownloadListener getCallback() {
		return callback;
	}

	public void setCallback(DownloadListener callback) {
		this.callback = callback;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(key);
		// The callback must be non-null here, because asBinder() is called on it. The binder is
		// written after the key.
		p.writeStrongBinder(callback.asBinder());
	}

	public static final Creator<AidlListener> CREATOR = new Creator<AidlListener>() {

		@Override
		public AidlListener[] newArray(int size) {
			return new AidlListener[size];
		}

		@Override
		public AidlListener createFromParcel(Parcel p) {
			// Reads fields in the order writeToParcel wrote them, key first and then binder.
			// asInterface gives back the local stub when in the same process, or a Proxy that
			// forwards calls over the binder otherwise.
			return new AidlListener(p.readString(), DownloadListener.Stub.asInterface(p.readStrongBinder()));
		}
	};

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For example, a null key hashes to 31.
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AidlListener other = (AidlListener) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}

}
