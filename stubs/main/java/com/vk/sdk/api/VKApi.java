// Stand-in for the VK API's method groups.
package com.vk.sdk.api;

public class VKApi {
	public static VKApiUsers users() {
		return new VKApiUsers();
	}

	public static class VKApiUsers {
		public VKRequest get(VKParameters parameters) {
			return new VKRequest("users.get", parameters);
		}
	}
}
