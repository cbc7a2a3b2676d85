package talvora.hardware.hdmiswitch;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import talvora.hardware.IHdmiSwitchService;

/**
 * Client for the HDMI switch service. Every call is a no-op or returns a default when the service
 * binder was not found at construction, so callers cannot tell "no service" from success.
 */
public final class HdmiSwitch {
	
	private static final String HDMISWITCH_SERVICE_BINDER_NAME = "talvora.hdmiswitch";
	public static final int HDMI_VIDEO_2D = 0x00;
	/**
	 * 3D modes live in the top byte (bit 24 and up) so they stay apart from any low-bit value;
	 * 0x01 << 24 is 16777216.
	 */
	public static final int HDMI_VIDEO_3D_FP = 0x01 << 24;
	public static final int HDMI_VIDEO_3D_TB = 0x02 << 24;
	public static final int HDMI_VIDEO_3D_SS = 0x04 << 24;
	public static final String TAG = "HDMISWITCH";

	private final IHdmiSwitchService mHdmiSwitchService;
	private final Context mContext;
	private final PowerManager mPowerManager;
	private final PowerManager.WakeLock mWakeLock;
    
	public HdmiSwitch(Context context) {
		mContext = context;
		// Looked up once; if the service is not registered yet, this instance stays without a
		// service for its lifetime.
		IBinder hdmiSwitchServiceBinder = ServiceManager.getService(HDMISWITCH_SERVICE_BINDER_NAME);
		mHdmiSwitchService = IHdmiSwitchService.Stub.asInterface(hdmiSwitchServiceBinder);
		
		mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Partial lock keeps the CPU running through the sleeps in the async mode switch while the
		// screen is off.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	}
	
	/**
	*set HDMI Input source.
	*
	*@param port HDMI port which need to be switch.
	*@return false - the service call failed
			 true  - the switch request has been sent, or no service is available
	*/
	public boolean setHdmiInPort(int port) {
		if (mHdmiSwitchService != null) {
			try {
				mHdmiSwitchService.setHdmiInPort(port);
			} catch (RemoteException e) {
				Log.e(TAG, Log.getStackTraceString(new Throwable()));
				return false;
			}
		}
		// Also reached when there is no service, so true does not prove the port changed.
		return true;
	}
	
	/**
	*get HDMI Input source.
	*
	*@return the current port has been selected, or -1 on failure.
	*/
	public int getHdmiInPort() {
		int port = -1;
		if (mHdmiSwitchService != null) {
			try {
				port = mHdmiSwitchService.getHdmiInPort();
			} catch (RemoteException e) {
				Log.e(TAG, Log.getStackTraceString(new Throwable()));
			}
		}
		return port;
	}
	
	/**
	*get bypass mode.
	*
	*@return -1         - no HDMIINPUT device or service call failed
			 0          - device on by-pass mode
			 1          - device not on by-pass mode
	*/
	public int getByPassMode() {
		int mode = -1;
		if (mHdmiSwitchService != null) {
			try {
				mode = mHdmiSwitchService.getByPassMode();
			} catch (RemoteException e) {
				Log.e(TAG, Log.getStackTraceString(new Throwable()));
			}
		}
		return mode;
	}
	
	/**
	*enable device on by-pass mode.
	*
	*/
	public void enableByPassMode() {
		if (mHdmiSwitchService != null) {
			try {
				mHdmiSwitchService.enableByPassMode();
			} catch (RemoteException e) {
				Log.e(TAG, Log.getStackTraceString(new Throwable()));
			}
		}
	}
	
	/** 
	*disable device on by-pass mode.
	*/
	public void disableByPassMode() {
		if (mHdmiSwitchService != null) {
			try {
				mHdmiSwitchService.disableByPassMode();
			} catch (RemoteException e) {
				Log.e(TAG, Log.getStackTraceString(new Throwable()));
			}
		}
	}
	
	/**
	*get current mode.
	*
	*@return  0          - 2d
	*	      0x01<<24   - 3D-FramePack
	*   0x02<<24   - 3D-TopAndBottom
	*   0x04<<24   - 3D-SideBySideHalf
	*/
	public int getHdmiVideoMode() {
		// Defaults to 2D, so a failed or missing service reads as 2D rather than as an error.
		int mode = 0;
		if (mHdmiSwitchService != null) {
			try {
				mode = mHdmiSwitchService.getHdmiVideoMode();
			} catch (RemoteException e) {
				Log.e(TAG, Log.getStackTraceString(new Throwable()));
			}
		}
		return mode;
	}
	
	/**
	*set HDMI video mode asynchronously, cycling the screen off and on.
	*
	*@param mode      0          - 2d
	*	              0x01<<24   - 3D-FramePack
	*	              0x02<<24   - 3D-TopAndBottom  
	*	              0x04<<24   - 3D-SideBySideHalf
	*@param force     true       - forcibly operate mode set
	*	              false      - check that mode whether the mode needs to be set.
	*@param time      unused; each wait is 2 seconds.
	*@param repeat    repeat the mode switch once more
	*/
	public boolean setHdmiVideoMode(final int mode, final boolean force, final int time, final boolean repeat) {
		// Runs on its own thread because the sequence sleeps 2 to 4 seconds per pass; the return
		// value never reflects the outcome.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				mWakeLock.acquire();
				// Result ignored, so the screen is cycled even when the mode was already set and
				// nothing was sent.
				setHdmiVideoMode(mode, force);
				turnScreenOff();
				sleep(2000, "wait 2 seconds for screen off");
				turnScreenOn();
				if (repeat) {
					sleep(2000, "wait 2 seconds for screen on");
					setHdmiVideoMode(mode, force);
					turnScreenOff();
					sleep(2000, "wait 2 seconds for screen off");
					turnScreenOn();
				}
				// Not in a finally block; an exception before this line leaves the wake lock held.
				mWakeLock.release();
			}
		});
		t.start();
		return true;
	}
	public boolean setHdmiVideoMode(int mode, boolean force) {
		if (mHdmiSwitchService != null) {
			int lastMode = getHdmiVideoMode();
			// Compares against the service's current mode, or against 2D if that read failed.
			if (lastMode == mode && !force) {
				return false;
			}
			try {
				mHdmiSwitchService.setHdmiVideoMode(mode);
			} catch (RemoteException e) {
				Log.e(TAG, Log.getStackTraceString(new Throwable()));
				return false;
			}
		}
		return true;
	}
	
	public void turnScreenOff() {
		Log.d(TAG, "Turn screen off");
		Intent i = new Intent("intent.action.hardware.setscreenoff");
		mContext.sendBroadcast(i);
	}
	
	public void turnScreenOn() {
		Log.d(TAG, "Turn screen on");
		Intent i = new Intent("intent.action.hardware.setscreenon");
		mContext.sendBroadcast(i);
	}
	
	private void sleep(long sometime, String errorMsg) {
		try {
			Thread.sleep(sometime);
		} catch (InterruptedException e) {
			// The interrupt is logged and the sequence carries on with a shortened wait; errorMsg
			// is not used.
			Log.d(TAG, "error :" + e);
		}
	}
}
