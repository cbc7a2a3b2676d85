// Stand-in for the OneStore IAP SDK's plugin: no store app; every payment is cancelled unless a test calls setPaid.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	/** Callback that gets the response already parsed. */
	public static abstract class AbsRequestCallback implements RequestCallback {
		public final void onResponse(IapResponse data) {
			onResponse(parse(data.getContentToString()));
		}

		protected abstract void onResponse(Response response);

		public abstract void onError(String reqid, String errcode, String errmsg);
	}

	private static final Set<String> paidTids = new HashSet<String>();
	// productId -> unused purchases of it
	private static final Map<String, Integer> unused = new HashMap<String, Integer>();
	private static int requests;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String mode;

	private IapPlugin(String mode) {
		this.mode = mode;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin(mode);
	}

	/** A test's own call: the payment with this tid (the order) goes through. */
	public static synchronized void setPaid(String tid) {
		paidTids.add(tid);
	}

	/**
	 * Empty in this stub, while the SDK's exit releases the plugin's link to the store.
	 */
	public void exit() {
	}

	public Bundle sendPaymentRequest(RequestCallback callback, PaymentParams params) {
		final String reqId = nextRequestId();
		String content = null;
		synchronized (IapPlugin.class) {
			if (paidTids.remove(params.tid)) {
				String txid = "TX" + reqId;
				String receipt = Base64.encodeToString(("{\"appid\":\"" + params.appId + "\",\"txid\":\"" + txid
						+ "\",\"product_id\":\"" + params.productId + "\",\"tid\":\"" + params.tid + "\"}").getBytes(), Base64.NO_WRAP);
				Integer n = unused.get(params.productId);
				unused.put(params.productId, n == null ? 1 : n + 1);
				content = "{\"api_version\":\"1\",\"identifier\":\"" + reqId + "\",\"method\":\"purchase\",\"result\":"
						+ "{\"code\":\"0000\",\"message\":\"\",\"txid\":\"" + txid + "\",\"receipt\":\"" + receipt + "\"}}";
			}
		}
		answer(callback, reqId, content, "9100", "user cancelled (" + mode + ")");
		return request(reqId);
	}

	/** Runs a JSON command; "item_use" uses one bought item of each listed product. */
	public Bundle sendCommandRequest(String command, RequestCallback callback) {
		String reqId = nextRequestId();
		String content = null;
		try {
			JSONObject cmd = new JSONObject(command);
			JSONArray ids = cmd.getJSONObject("param").getJSONArray("product_id");
			JSONArray products = new JSONArray();
			synchronized (IapPlugin.class) {
				for (int i = 0; i < ids.length(); i++) {
					Integer n = unused.get(ids.getString(i));
					if (n != null && n > 0) {
						unused.put(ids.getString(i), n - 1);
						products.put(new JSONObject().put("id", ids.getString(i)).put("status", "SP00"));
					}
				}
			}
			if ("item_use".equals(cmd.getString("method")) && products.length() > 0) {
				content = new JSONObject().put("identifier", reqId).put("method", "item_use")
						.put("result", new JSONObject().put("code", "0000").put("count", products.length())
								.put("product", products)).toString();
			}
		} catch (Exception e) {
			content = null;
		}
		answer(callback, reqId, content, "9000", "invalid command");
		return request(reqId);
	}

	public Bundle sendCommandChangeProductProperties(AbsRequestCallback callback, ProcessType type, String appId,
			String action, String[] products) {
		String reqId = nextRequestId();
		JSONObject result = new JSONObject();
		try {
			JSONArray list = new JSONArray();
			synchronized (IapPlugin.class) {
				for (String p : products) {
					if (unused.containsKey(p) && unused.get(p) > 0) {
						list.put(new JSONObject().put("id", p).put("status", "SP00"));
					}
				}
			}
			result.put("identifier", reqId).put("method", action)
					.put("result", new JSONObject().put("code", "0000").put("product", list));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		answer(callback, reqId, result.toString(), null, null);
		return request(reqId);
	}

	private void answer(final RequestCallback callback, final String reqId, final String content,
			final String errcode, final String errmsg) {
		handler.post(new Runnable() {
			public void run() {
				if (content != null) {
					callback.onResponse(new IapResponse(content));
				} else {
					callback.onError(reqId, errcode, errmsg);
				}
			}
		});
	}

	private static synchronized String nextRequestId() {
		return "req" + (++requests);
	}

	private static Bundle request(String reqId) {
		Bundle b = new Bundle();
		b.putString("req.id", reqId);
		return b;
	}

	static Response parse(String json) {
		Response r = new Response();
		try {
			JSONObject o = new JSONObject(json);
			JSONObject res = o.getJSONObject("result");
			r.result = new Response.Result();
			r.result.code = res.optString("code");
			r.result.product = new ArrayList<Response.Product>();
			JSONArray products = res.optJSONArray("product");
			for (int i = 0; products != null && i < products.length(); i++) {
				Response.Product p = new Response.Product();
				p.id = products.getJSONObject(i).optString("id");
				p.status = products.getJSONObject(i).optString("status");
				r.result.product.add(p);
			}
		} catch (Exception e) {
			r.result = new Response.Result();
			r.result.code = "9999";
		}
		return r;
	}
}
