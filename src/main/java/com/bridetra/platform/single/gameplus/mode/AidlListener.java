/*
 * Pairs a string key with a DownloadListener2 callback so the callback can be sent through a
 * parcel: the key travels as a string and the listener as its binder, and the receiving side wraps
 * that binder again with DownloadListenerStub.asInterface. Identity is the key alone, so
 * collections treat two wrappers with the same key as one listener.
 */
package com.bridetra.platform.single.gameplus.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridetra.platform.single.gameplus.service.DownloadListener2;

public class AidlListener implements Parcelable {

    private DownloadListener2 listener;
    private String key;

    public AidlListener(String key, DownloadListener2 listener) {
        this.key = key;
        this.listener = listener;
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        // The listener must be set before parceling, since asBinder is called on it; the key is
        // written first because readFromParcel reads it first.
        dest.writeStrongBinder(listener.asBinder());
    }

    public static final Parcelable.Creator<AidlListener> CREATOR = new Parcelable.Creator<AidlListener>() {

        @Override
        public AidlListener createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public AidlListener[] newArray(int size) {
            return newAidlListenerArray(size);
        }

        public AidlListener readFromParcel(Parcel dest) {
            return new AidlListener(dest.readString(), DownloadListener2.DownloadListenerStub.asInterface(dest
                    .readStrongBinder()));
        }

        public AidlListener[] newAidlListenerArray(int size) {
            return new AidlListener[size];
        }

    };

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the key feeds the hash, matching equals; a null key gives 31 (31 * 1 + 0).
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
        // Two null keys compare equal and a null key never equals a non-null one; the listener is
        // never compared.
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        return true;
    }

}
