/*
 * Stand-in for the interface of the game helper app's service (package com.bridetra.game.helper,
 * action com.bridetra.game.helper.ex.uservice.IDKUserService), another app that can't be had
 * here: the binder contract the platform pages use, requestWithCode(code, json) -> result code.
 */
package com.bridetra.game.helper.ex.uservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDKUserService extends IInterface {

    int requestWithCode(int code, String request) throws RemoteException;

    abstract class Stub extends Binder implements IDKUserService {
        private static final String DESCRIPTOR = "com.bridetra.game.helper.ex.uservice.IDKUserService";
        static final int TRANSACTION_requestWithCode = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDKUserService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDKUserService) {
                return (IDKUserService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_requestWithCode) {
                data.enforceInterface(DESCRIPTOR);
                int result = requestWithCode(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDKUserService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int requestWithCode(int code, String request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(request);
                    remote.transact(TRANSACTION_requestWithCode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
