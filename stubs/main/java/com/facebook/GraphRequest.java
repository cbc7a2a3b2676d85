// Stand-in for the Facebook Graph API: answers "me" from the token's user with the fields asked for; other paths and dead tokens fail.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public void executeAsync() {
		// The request runs on the caller's thread here; the real SDK runs it in the background,
		// then calls back on the main thread.
		final GraphResponse response = new GraphResponse(execute());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private JSONObject execute() {
		if (accessToken == null || accessToken.isExpired() || accessToken != AccessToken.getCurrentAccessToken()
				|| !"me".equals(graphPath)) {
			return null;
		}
		String fields = parameters == null ? null : parameters.getString("fields");
		if (fields == null) {
			fields = "id,name";
		}
		JSONObject me = new JSONObject();
		try {
			for (String field : fields.split(",")) {
				field = field.trim();
				if (field.equals("id")) {
					me.put("id", accessToken.getUserId());
				} else if (field.equals("name")) {
					me.put("name", accessToken.userName);
				} else if (field.equals("token_for_business")) {
					me.put("token_for_business", md5("business:" + accessToken.getUserId()));
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return me;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
