// Stand-in for the vendor firmware's HDMI-switch service interface (client side of "talvora.hdmiswitch").
package talvora.hardware;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHdmiSwitchService extends IInterface {
	void setHdmiInPort(int port) throws RemoteException;
	int getHdmiInPort() throws RemoteException;
	int getByPassMode() throws RemoteException;
	void enableByPassMode() throws RemoteException;
	void disableByPassMode() throws RemoteException;
	int getHdmiVideoMode() throws RemoteException;
	void setHdmiVideoMode(int mode) throws RemoteException;

	public static abstract class Stub extends Binder implements IHdmiSwitchService {
		private static final String DESCRIPTOR = "talvora.hardware.IHdmiSwitchService";
		static final int TRANSACTION_setHdmiInPort = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getHdmiInPort = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getByPassMode = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_enableByPassMode = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_disableByPassMode = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getHdmiVideoMode = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_setHdmiVideoMode = IBinder.FIRST_CALL_TRANSACTION + 6;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IHdmiSwitchService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IHdmiSwitchService) {
				return (IHdmiSwitchService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_setHdmiInPort || code > TRANSACTION_setHdmiVideoMode) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			int result = 0;
			switch (code) {
			case TRANSACTION_setHdmiInPort: setHdmiInPort(data.readInt()); break;
			case TRANSACTION_getHdmiInPort: result = getHdmiInPort(); break;
			case TRANSACTION_getByPassMode: result = getByPassMode(); break;
			case TRANSACTION_enableByPassMode: enableByPassMode(); break;
			case TRANSACTION_disableByPassMode: disableByPassMode(); break;
			case TRANSACTION_getHdmiVideoMode: result = getHdmiVideoMode(); break;
			default: setHdmiVideoMode(data.readInt()); break;
			}
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}

		private static class Proxy implements IHdmiSwitchService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			private int call(int code, Integer arg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (arg != null) {
						data.writeInt(arg);
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void setHdmiInPort(int port) throws RemoteException { call(TRANSACTION_setHdmiInPort, port); }
			public int getHdmiInPort() throws RemoteException { return call(TRANSACTION_getHdmiInPort, null); }
			public int getByPassMode() throws RemoteException { return call(TRANSACTION_getByPassMode, null); }
			public void enableByPassMode() throws RemoteException { call(TRANSACTION_enableByPassMode, null); }
			public void disableByPassMode() throws RemoteException { call(TRANSACTION_disableByPassMode, null); }
			public int getHdmiVideoMode() throws RemoteException { return call(TRANSACTION_getHdmiVideoMode, null); }
			public void setHdmiVideoMode(int mode) throws RemoteException { call(TRANSACTION_setHdmiVideoMode, mode); }
		}
	}
}
