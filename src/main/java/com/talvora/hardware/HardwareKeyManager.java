package com.talvora.hardware;

import android.hardware.input.IKeyEventListener;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.IWindowManager;
import android.view.KeyEvent;

/**
 * Registers listeners for hardware key events through the window manager service.
 *
 */
public class HardwareKeyManager {
    /**
     * Log tag shared by every message from this class.
     */
    public final static String TAG = "HardwareKeyManager";

    private IWindowManager mWm;

    /**
     * The window manager is looked up once here. If the lookup returns null, every later register
     * and unregister call does nothing and gives no error.
     */
    public HardwareKeyManager() {
        mWm = IWindowManager.Stub.asInterface(ServiceManager
                .checkService("window"));

        if (null == mWm) {
            Log.d(TAG, "WindowManagerService is null");
        }
    }

    /**
     * A RemoteException is logged and swallowed, so the caller cannot tell whether registration
     * took effect. The listener must be non-null because its binder is logged before the call.
     */
    public void registerKeyEventListener(IKeyEventListener listener) {
        if (mWm != null) {
            try {
                Log.d(TAG,
                        "try to registerKeyEventListener "
                                + listener.asBinder());
                mWm.registerKeyEventListener(listener);
            } catch (RemoteException e) {
                Log.d(TAG, "RemoteException " + e);
            }
        }
    }

    public void unregisterKeyEventListener(IKeyEventListener listener) {
        if (mWm != null) {
            try {
                Log.d(TAG,
                        "try to unregisterKeyEventListener!"
                                + listener.asBinder());
                mWm.unregisterKeyEventListener(listener);
            } catch (RemoteException e) {
                Log.d(TAG, "RemoteException " + e);
            }
        }
    }

    /**
     * This listener ignores every event. Subclass it and override onKeyEvent to react to keys.
     */
    public static class HardwareKeyListener extends IKeyEventListener.Stub {

        public void onKeyEvent(KeyEvent event) throws RemoteException {
        }

    }
}
