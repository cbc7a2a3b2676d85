// Stand-in for the VK API request: users.get answers the signed-in user ("id", split "first_name"/"last_name" of the name given at sign-in); without a token it fails.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class VKRequest {
	private static final Map<Long, VKRequest> registered = new HashMap<Long, VKRequest>();
	private static long nextId = 1;

	public boolean secure;
	public boolean useSystemLanguage;
	private final String method;
	private final VKParameters parameters;
	private long id;

	VKRequest(String method, VKParameters parameters) {
		this.method = method;
		this.parameters = parameters;
	}

	public long registerObject() {
		synchronized (registered) {
			id = nextId++;
			registered.put(id, this);
		}
		return id;
	}

	public void unregisterObject() {
		synchronized (registered) {
			registered.remove(id);
		}
	}

	public static VKRequest getRegisteredRequest(long id) {
		synchronized (registered) {
			return registered.get(id);
		}
	}

	public void executeWithListener(final VKRequestListener listener) {
		final VKAccessToken token = VKAccessToken.currentToken();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only users.get is answered, locally and ignoring its parameters; the VK SDK
				// sends any method to the VK API.
				if (token == null || !"users.get".equals(method)) {
					listener.onError(new VKError(VKError.VK_API_ERROR));
					return;
				}
				try {
					String name = VKAccessToken.currentUserName();
					name = name == null ? "" : name.trim();
					int space = name.indexOf(' ');
					JSONObject user = new JSONObject();
					user.put("id", Long.parseLong(token.userId));
					user.put("first_name", space < 0 ? name : name.substring(0, space));
					user.put("last_name", space < 0 ? "" : name.substring(space + 1));
					VKResponse response = new VKResponse();
					response.json = new JSONObject().put("response", new JSONArray().put(user));
					listener.onComplete(response);
				} catch (Exception e) {
					listener.onError(new VKError(VKError.VK_API_ERROR));
				}
			}
		});
	}

	public abstract static class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}

		public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
		}
	}
}
