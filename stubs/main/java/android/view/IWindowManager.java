// Stand-in for the vendor firmware's window manager interface, for compiling only: just the key-event extension HardwareKeyManager calls.
package android.view;

import android.hardware.input.IKeyEventListener;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWindowManager extends IInterface {
	void registerKeyEventListener(IKeyEventListener listener) throws RemoteException;
	void unregisterKeyEventListener(IKeyEventListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements IWindowManager {
		private static final String DESCRIPTOR = "android.view.IWindowManager";

		public static IWindowManager asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IWindowManager ? (IWindowManager) iin : null;
		}
	}
}
