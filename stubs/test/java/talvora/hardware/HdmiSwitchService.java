// Stand-in for the vendor HDMI-switch device service: keeps the port, bypass and video mode it is set to.
package talvora.hardware;

import org.robolectric.shadows.ShadowServiceManager;

public class HdmiSwitchService extends IHdmiSwitchService.Stub {
	public static final String SERVICE_NAME = "talvora.hdmiswitch";

	private int port = 0;
	// 0: on by-pass mode, 1: not on by-pass mode (HdmiSwitch.getByPassMode)
	private int byPassMode = 1;
	private int videoMode = 0;

	/** Registers a new service under "talvora.hdmiswitch" in Robolectric's ServiceManager. */
	public static HdmiSwitchService register() {
		HdmiSwitchService service = new HdmiSwitchService();
		ShadowServiceManager.addBinderService(SERVICE_NAME, IHdmiSwitchService.class, service);
		return service;
	}

	public synchronized void setHdmiInPort(int port) { this.port = port; }
	public synchronized int getHdmiInPort() { return port; }
	public synchronized int getByPassMode() { return byPassMode; }
	public synchronized void enableByPassMode() { byPassMode = 0; }
	public synchronized void disableByPassMode() { byPassMode = 1; }
	public synchronized int getHdmiVideoMode() { return videoMode; }
	public synchronized void setHdmiVideoMode(int mode) { videoMode = mode; }
}
