package talvora.hardware.hdmiswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvora.hardware.HdmiSwitchService;

@RunWith(RobolectricTestRunner.class)
public class HdmiSwitchTest {

	@Test
	public void setsAndReadsBack3DModeOnTheService() {
		HdmiSwitchService service = HdmiSwitchService.register();
		HdmiSwitch hs = new HdmiSwitch(RuntimeEnvironment.getApplication());

		// A fresh service starts in 2D.
		assertEquals(HdmiSwitch.HDMI_VIDEO_2D, hs.getHdmiVideoMode());
		assertTrue(hs.setHdmiVideoMode(HdmiSwitch.HDMI_VIDEO_3D_TB, false));
		assertEquals(HdmiSwitch.HDMI_VIDEO_3D_TB, hs.getHdmiVideoMode());
		// The mode must reach the service, not only be held in hs.
		assertEquals(HdmiSwitch.HDMI_VIDEO_3D_TB, service.getHdmiVideoMode());
		// the same mode again is not sent unless forced
		assertFalse(hs.setHdmiVideoMode(HdmiSwitch.HDMI_VIDEO_3D_TB, false));
		assertTrue(hs.setHdmiVideoMode(HdmiSwitch.HDMI_VIDEO_2D, true));
		assertEquals(HdmiSwitch.HDMI_VIDEO_2D, hs.getHdmiVideoMode());
	}
}
