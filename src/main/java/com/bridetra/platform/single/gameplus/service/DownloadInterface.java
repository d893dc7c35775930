/*
 * Binder interface that lets clients ask the download service to fetch one item or a list of
 * items, each call with an optional AidlListener. asInterface gives a caller either the local stub
 * or a proxy. The proxy flattens the arguments into a Parcel and transacts, and the stub's
 * onTransact unflattens them in the same order and calls the implementation. Both sides must agree
 * on the descriptor, the transaction codes and the write order, or arguments are read as the wrong
 * types.
 */
package com.bridetra.platform.single.gameplus.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.AidlListener;

import java.util.ArrayList;
import java.util.List;

/** 
 * 发送到服务的命令接口 
 *调用方法时立即发送到服务 */  
public interface DownloadInterface extends IInterface {  
    
	public void download(GPDownloadItemInput data,AidlListener listener) throws RemoteException;
	public void downloadAll(List<GPDownloadItemInput> data,AidlListener listener) throws RemoteException;
    
    /** 
     * Default 实现 
     */  
    public static  abstract class DownloadInterfaceStub extends Binder implements DownloadInterface{  
        
        /**
         * The proxy writes this as the interface token and onTransact checks it with
         * enforceInterface, so a transaction meant for another interface is rejected.
         */
        private static final String DESCRIPTOR = "com.bridetra.platform.single.gameplus.service.IDownloadInterface";  
       
        /** 
         * 构造函数  
         */  
        public DownloadInterfaceStub() {           
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it, which
            // is how asInterface detects a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);  
        } 
        
       
        public static DownloadInterface asInterface(IBinder obj) {  
            if ((obj == null)) {  
                return null;  
            }  
            // In the caller's own process the stub is returned directly and calls run with no
            // parceling; for a remote binder the lookup gives null and a proxy is built.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);  
            if (((iin != null) && (iin instanceof DownloadInterface))) {  
                return ((DownloadInterface) iin);  
            }  
            return new DownloadInterfaceProxy(obj);  
        }  
  
        @Override  
        public IBinder asBinder() {  
            return this;  
        }  

        @Override  
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {      
            switch (code){  
                // Answers the framework's descriptor query with the same string the proxy writes
                // as its token.
                case INTERFACE_TRANSACTION:{  
                    reply.writeString(DESCRIPTOR);  
                    return true;  
                }  
                case TRANSACTION_downloadAll:{  
                    data.enforceInterface(DESCRIPTOR);  
                    ArrayList<GPDownloadItemInput> items;    
                    items = data.createTypedArrayList(GPDownloadItemInput.CREATOR);  
                    AidlListener downloadListener ;
                    // A leading int marks whether a listener follows: 0 means null was sent, and
                    // any other value means the parcelled listener comes next.
                    if (0 != data.readInt()) {
                    	downloadListener = AidlListener.CREATOR.createFromParcel(data);
                    } else {
                    	downloadListener = null;
                    }  
                    this.downloadAll(items,downloadListener);                    
                    // Writing no exception lets the proxy's readException return normally.
                    reply.writeNoException();  
                    return true;  
                }  
                case TRANSACTION_download:{  
                    data.enforceInterface(DESCRIPTOR);  
                    GPDownloadItemInput item ;
                    // Item and listener each carry their own 0/1 presence flag, read in the order
                    // the proxy wrote them: item flag, item, listener flag, listener.
                    if (0 != data.readInt()) {
                    	item = GPDownloadItemInput.CREATOR.createFromParcel(data);
                    } else {
                    	item = null;
                    }  
                    AidlListener downloadListener ;
                    if (0 != data.readInt()) {
                    	downloadListener = AidlListener.CREATOR.createFromParcel(data);
                    } else {
                    	downloadListener = null;
                    }  
                    this.download(item,downloadListener);
                    reply.writeNoException();   
                    return true;  
                }                     
            }            
            // Codes other than the two handled above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);            
        }  
       
        private static class DownloadInterfaceProxy implements DownloadInterface{  
            private IBinder remote;  
            
            DownloadInterfaceProxy(IBinder remote) {  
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
            public void downloadAll(List<GPDownloadItemInput> data,AidlListener downloadListener) throws RemoteException {
                Parcel _data = Parcel.obtain();  
                Parcel _reply = Parcel.obtain();  
                try{  
                    _data.writeInterfaceToken(DESCRIPTOR);  
                    // The list is written with no presence flag, matching createTypedArrayList on
                    // the stub side.
                    _data.writeTypedList(data);    
                    if (downloadListener != null) {
                    	_data.writeInt(1);
                    	downloadListener.writeToParcel(_data, 0);
                    } else {
                    	_data.writeInt(0);
                    }  
                    // Flags 0 makes this a blocking call that waits for the reply, and
                    // readException then rethrows any exception the service wrote.
                    remote.transact(TRANSACTION_downloadAll, _data, _reply, 0);  
                    _reply.readException();  
      
                }finally{  
                    // Both parcels come from the shared pool through obtain and are returned in
                    // finally, including when transact throws.
                    _reply.recycle();  
                    _data.recycle(); 
                }          
            }   
              
            @Override  
            public void download(GPDownloadItemInput data,AidlListener downloadListener) throws RemoteException {
                Parcel _data = Parcel.obtain();  
                Parcel _reply = Parcel.obtain();  
                try{  
                    _data.writeInterfaceToken(DESCRIPTOR);  
                    if (data!= null) {
                    	_data.writeInt(1);
                    	data.writeToParcel(_data, 0);
                    } else {
                    	_data.writeInt(0);
                    }    
                    if ( downloadListener != null) {
                    	_data.writeInt(1);
                    	downloadListener.writeToParcel(_data, 0);
                    } else {
                    	_data.writeInt(0);
                    }    
                    remote.transact(TRANSACTION_download, _data, _reply, 0);  
                    _reply.readException();   
                }finally{  
                    _reply.recycle();  
                    _data.recycle();  
                }                
            }             
        }        
        
        /**
         * Custom transaction numbers that the proxy sends and onTransact switches on; both sides
         * must use these same values.
         */
        static final int TRANSACTION_downloadAll = 1;       
        static final int TRANSACTION_download = 2;   
    }     
}
