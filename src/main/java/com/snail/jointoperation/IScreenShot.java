/*
 * Defines a one-method Binder interface for asking another process to save a screenshot under a
 * directory and file name. A caller turns an IBinder into the interface with Stub.asInterface. In
 * the same process it gets the local Stub object and calls it directly; otherwise it gets a Proxy
 * that packs the call into a Parcel. The Proxy writes the interface token, then path, then name,
 * and Stub.onTransact checks the token and reads the two strings in that same order before calling
 * the implementation, so both sides must change together.
 */
package com.snail.jointoperation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScreenShot extends IInterface {
	public static abstract class Stub extends Binder implements IScreenShot	{
		private static final String DESCRIPTOR = "com.snail.jointoperation.IScreenShot";
		/**
		 * Transaction code shared by Proxy and onTransact; it must match on both sides, or the
		 * call falls through to Binder's default handling.
		 */
		static final int TRANSACTION_doScreenShot = 1;
		
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IScreenShot asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process,
            // which lets the call skip marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IScreenShot))) {
                return ((IScreenShot)iin);
            }
            return new Proxy(obj);
        }

		@Override
		public IBinder asBinder() {
			 return this;
		}
		
        @Override 
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) 
                throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_doScreenShot:
                {
                	data.enforceInterface(DESCRIPTOR);
                	String path ;
                	String name ;
                	path = data.readString();
                	name = data.readString();
                	doScreenShot(path, name);
                	reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IScreenShot
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
			@Override
			public void doScreenShot(String path, String name) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(path);
					_data.writeString(name);
					// Flags 0 makes this a blocking two-way call, so readException below can
					// rethrow any exception the remote side reported.
					mRemote.transact(Stub.TRANSACTION_doScreenShot, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
        }
    }
	void doScreenShot(String path, String name) throws RemoteException;
}
