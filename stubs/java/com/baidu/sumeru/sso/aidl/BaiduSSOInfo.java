// Stand-in for the single sign-on service interface of other apps of the maker (com.baidu.sumeru).
// Those apps are not on this device, so only a service in this process would answer: Stub.asInterface
// takes the local one and gives null for any other binder.
package com.baidu.sumeru.sso.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BaiduSSOInfo extends IInterface {
    void registerCallback(BaiduSSOInfoListener listener) throws RemoteException;

    void unregisterCallback(BaiduSSOInfoListener listener) throws RemoteException;

    void getInfo(String param) throws RemoteException;

    /**
     * Unlike generated AIDL stubs, it has no onTransact, so remote calls never arrive.
     */
    abstract class Stub extends Binder implements BaiduSSOInfo {
        private static final String DESCRIPTOR = "com.baidu.sumeru.sso.aidl.BaiduSSOInfo";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BaiduSSOInfo asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof BaiduSSOInfo ? (BaiduSSOInfo) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
