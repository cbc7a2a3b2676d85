package com.talvora.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import talvora.hardware.VendorFirmwareTestRunner;
import talvora.hardware.VendorWindowManager;

@RunWith(VendorFirmwareTestRunner.class)
public class HardwareKeyManagerTest {

	@Test
	public void registeredListenerReceivesKeyEventsUntilUnregistered() throws Exception {
		VendorWindowManager wm = VendorWindowManager.register();
		final List<KeyEvent> received = new ArrayList<KeyEvent>();
		HardwareKeyManager.HardwareKeyListener listener = new HardwareKeyManager.HardwareKeyListener() {
			@Override
			public void onKeyEvent(KeyEvent event) {
				received.add(event);
			}
		};
		HardwareKeyManager manager = new HardwareKeyManager();
		manager.registerKeyEventListener(listener);

		KeyEvent ok = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		// deliverKeyEvent returns how many listeners it reached.
		assertEquals(1, wm.deliverKeyEvent(ok));
		assertEquals(1, received.size());
		// The same object arrives, not a copy.
		assertSame(ok, received.get(0));

		manager.unregisterKeyEventListener(listener);
		// Once the listener is unregistered, nothing is reached and nothing is added.
		assertEquals(0, wm.deliverKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertEquals(1, received.size());
	}
}
