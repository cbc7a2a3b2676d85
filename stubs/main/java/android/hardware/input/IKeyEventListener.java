// Stand-in for the vendor firmware's key-event listener interface (not in AOSP).
package android.hardware.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface IKeyEventListener extends IInterface {
	void onKeyEvent(KeyEvent event) throws RemoteException;

	public static abstract class Stub extends Binder implements IKeyEventListener {
		private static final String DESCRIPTOR = "android.hardware.input.IKeyEventListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
