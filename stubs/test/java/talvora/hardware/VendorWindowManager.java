// Stand-in for the vendor firmware's window manager service: keeps the registered key-event listeners and delivers key events to them.
package talvora.hardware;

import android.content.Context;
import android.hardware.input.IKeyEventListener;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.IWindowManager;
import android.view.KeyEvent;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

public class VendorWindowManager implements IWindowManager {
	private final Binder binder = new Binder();
	private final List<IKeyEventListener> listeners = new ArrayList<IKeyEventListener>();

	/** Registers a new window manager as the "window" service in Robolectric's ServiceManager. */
	public static VendorWindowManager register() {
		VendorWindowManager wm = new VendorWindowManager();
		ShadowServiceManager.addBinderService(Context.WINDOW_SERVICE, IWindowManager.class, wm);
		return wm;
	}

	public synchronized void registerKeyEventListener(IKeyEventListener listener) {
		listeners.add(listener);
	}

	public synchronized void unregisterKeyEventListener(IKeyEventListener listener) {
		listeners.remove(listener);
	}

	/** Delivers a key event to every registered listener; returns how many got it. */
	public int deliverKeyEvent(KeyEvent event) throws RemoteException {
		List<IKeyEventListener> targets;
		synchronized (this) {
			targets = new ArrayList<IKeyEventListener>(listeners);
		}
		for (IKeyEventListener listener : targets) {
			listener.onKeyEvent(event);
		}
		return targets.size();
	}

	public IBinder asBinder() {
		return binder;
	}
}
