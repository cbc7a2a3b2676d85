// Stand-in for the VK SDK's token tracker.
package com.vk.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class VKAccessTokenTracker {
	private static final List<VKAccessTokenTracker> trackers = new ArrayList<VKAccessTokenTracker>();

	public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

	public void startTracking() {
		if (!trackers.contains(this)) {
			trackers.add(this);
		}
	}

	public void stopTracking() {
		trackers.remove(this);
	}

	static void notifyChanged(VKAccessToken old, VKAccessToken current) {
		for (VKAccessTokenTracker tracker : new ArrayList<VKAccessTokenTracker>(trackers)) {
			tracker.onVKAccessTokenChanged(old, current);
		}
	}
}
