/*
 * Defines a Binder interface with a single call that returns a user-info object across processes.
 * Stub is the service side: onTransact checks the interface token, runs the local getUserInfo and
 * writes the result after a presence flag. Proxy is the client side: it writes the same token,
 * sends the transaction, and reads the flag and the object back. asInterface returns the local
 * object when the binder lives in the same process and otherwise wraps it in a Proxy.
 */
package com.bridetra.userservice;

public interface IDKUserService extends android.os.IInterface {
    UserInfo getUserInfo() throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.bridetra.userservice.IDKUserService {
        private static final java.lang.String DESCRIPTOR = "com.bridetra.gamesearch.uservice.IDKUserService";
        /**
         * The only transaction code. Stub switches on it and Proxy sends it, so both sides must
         * use the same value.
         */
        static final int TRANSACTION_getUserInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this object under its descriptor so that queryLocalInterface can later
            // return it directly, with no proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.bridetra.userservice.IDKUserService interface,
         * generating a proxy if needed.
         */
        public static com.bridetra.userservice.IDKUserService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the caller and the service share a process, so calls go
            // straight to the object without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.bridetra.userservice.IDKUserService))) {
                return ((com.bridetra.userservice.IDKUserService) iin);
            }
            return new com.bridetra.userservice.IDKUserService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws
                android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getUserInfo: {
                    // Rejects a parcel whose leading token differs from DESCRIPTOR before any of
                    // its data is read.
                    data.enforceInterface(DESCRIPTOR);
                    UserInfo _result = this.getUserInfo();
                    reply.writeNoException();
                    // Writes 1 followed by the object, or only 0 for a null result, so the reader
                    // knows whether an object follows.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.bridetra.userservice.IDKUserService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public UserInfo getUserInfo() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                UserInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call. readException then rethrows any
                    // exception the service wrote into the reply.
                    mRemote.transact(Stub.TRANSACTION_getUserInfo, _data, _reply, 0);
                    _reply.readException();
                    // A zero flag yields null without reading any further from the reply.
                    if ((0 != _reply.readInt())) {
                        _result = UserInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels were taken from the pool and go back to it in finally, whether
                    // the call succeeds or throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
