// Stand-in for the single sign-on service's result listener (com.baidu.sumeru): onResult gets the
// sign-in info as JSON text.
package com.baidu.sumeru.sso.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BaiduSSOInfoListener extends IInterface {
    void onResult(String result) throws RemoteException;

    /**
     * Unlike generated AIDL stubs, it has no onTransact.
     */
    abstract class Stub extends Binder implements BaiduSSOInfoListener {
        private static final String DESCRIPTOR = "com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
