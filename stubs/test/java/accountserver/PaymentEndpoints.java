// Stand-in for the billing server's payment endpoints (hostAbroad and hostAbroadWeb), part of the AccountServer stand-in: orders, purchases, Snail coins, subscriptions, payment platforms.
package accountserver;

import static accountserver.AccountServer.CODE_ERROR;
import static accountserver.AccountServer.CODE_OK;
import static accountserver.AccountServer.result;

import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Orders are numbered per platform and kept; each payment step is checked against the order (and
 * the purchase) it names. Code 7003 answers a step that was already done.
 */
public class PaymentEndpoints {
	public static final int CODE_DONE = 7003;
	public static final int CODE_COIN_OK = 2200;
	public static final int CODE_ROLE_CHANGE = 53062;
	public static final int CODE_NO_MONEY = 2201;
	public static final long SUBS_PERIOD = 30L * 24 * 3600 * 1000;

	public static class Order {
		public String orderNo, aid, platform, serverId, productId, amount, currency;
		/** created, saved (purchase recorded), paid (consumed / delivered) */
		public String state = "created";
		/** What identifies the purchase: Google token, Naver paymentSeq, OneStore txid, Amazon user/receipt, ... */
		public String purchase;
		public String token;
	}

	public static class Subscription {
		public String roleId, orderId, productId;
		public long expiry;
		public boolean cancelled, roleChangeAsked;
	}

	private final AccountServer server;
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final Map<String, Subscription> subscriptions = new HashMap<String, Subscription>();
	/** Snail coin balance, payment password and the price list of Snail coin items. */
	public final Map<String, Long> points = new HashMap<String, Long>();
	public final Map<String, String> payPasswords = new HashMap<String, String>();
	public final Map<String, Long> coinPrices = new HashMap<String, Long>();
	/** gameId -> "k1,k2", and k -> {platformId, name} */
	public final Map<String, String> gamePlatforms = new HashMap<String, String>();
	public final Map<String, JSONObject> platforms = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();
	private final Map<String, String[]> coinTransactions = new HashMap<String, String[]>();

	private PaymentEndpoints(AccountServer server) {
		this.server = server;
	}

	static PaymentEndpoints install(AccountServer server) {
		PaymentEndpoints p = new PaymentEndpoints(server);
		// Google consume adds its IAB response code after the signed pairs.
		server.unsigned.add("respCode");
		p.routeOrders();
		p.routePurchases();
		p.routeSnailCoins();
		try {
			p.platforms.put("1", new JSONObject().put("platformId", 100).put("name", "Google Play"));
			p.platforms.put("2", new JSONObject().put("platformId", 300).put("name", "Snail Coins"));
			p.platforms.put("3", new JSONObject().put("platformId", 204).put("name", "MyCard"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		p.gamePlatforms.put("129", "1,2");
		return p;
	}

	public synchronized Order order(String orderNo) {
		return orders.get(orderNo);
	}

	private Order newOrder(Map<String, String> p, String platform) {
		Integer n = counters.get(platform);
		n = n == null ? 1 : n + 1;
		counters.put(platform, n);
		Order o = new Order();
		o.orderNo = platform + String.format("%08d", n);
		o.aid = p.get("aid");
		o.platform = platform;
		o.serverId = p.get("serverId");
		o.productId = p.get("cardCode");
		o.amount = p.get("amount");
		o.currency = p.get("currency");
		orders.put(o.orderNo, o);
		return o;
	}

	private JSONObject created(Order o) throws Exception {
		return result(CODE_OK, "ok").put("snailOrderNo", o.orderNo);
	}

	// The order of this aid on this platform, or null.
	private Order owned(String orderNo, String aid, String platform) {
		Order o = orderNo == null ? null : orders.get(orderNo);
		if (o == null || (aid != null && !aid.equals(o.aid)) || !o.platform.equals(platform)) {
			return null;
		}
		return o;
	}

	private boolean knownAid(Map<String, String> p) {
		return p.get("aid") != null && server.accountByAid(p.get("aid")) != null;
	}

	// ---- orders ----

	private void routeOrders() {
		server.route("/json/payment/googleplay/prepurchase.post", p -> {
			if (!knownAid(p) || p.get("productId") == null || p.get("packageName") == null) {
				return result(CODE_ERROR, "bad order");
			}
			Order o = newOrder(p, "GP");
			o.productId = p.get("productId");
			o.serverId = p.get("teamId");
			return created(o);
		});
		server.route("/json/payment/points/order/card/create.post", p -> {
			if (!knownAid(p) || p.get("paymentId") == null || p.get("cardCode") == null) {
				return result(CODE_ERROR, "bad order");
			}
			return created(newOrder(p, "P" + p.get("paymentId") + "-"));
		});
		server.route("/json/payment/points/order/card/validate/create.post", p -> {
			if (!knownAid(p) || p.get("paymentId") == null || p.get("cardCode") == null
					|| p.get("currency") == null || p.get("amount") == null) {
				return result(CODE_ERROR, "bad order");
			}
			return created(newOrder(p, "P" + p.get("paymentId") + "-"));
		});
		server.route("/json/payment/points/order/create.post", p -> {
			if (!knownAid(p) || p.get("paymentId") == null) {
				return result(CODE_ERROR, "bad order");
			}
			return created(newOrder(p, "P" + p.get("paymentId") + "-"));
		});
		server.route("/json/payment/platform/list.post", p -> {
			JSONObject game = new JSONObject();
			for (Map.Entry<String, String> e : gamePlatforms.entrySet()) {
				game.put(e.getKey(), e.getValue());
			}
			JSONObject list = new JSONObject();
			for (Map.Entry<String, JSONObject> e : platforms.entrySet()) {
				list.put(e.getKey(), e.getValue());
			}
			return result(CODE_OK, "ok").put("game", game).put("platforms", list);
		});
	}

	// ---- payments on the store platforms ----

	private void routePurchases() {
		server.route("/json/payment/googleplay/save.post", p -> {
			Order o = owned(p.get("developerPayload"), p.get("aid"), "GP");
			if (o == null || p.get("purchaseToken") == null) {
				return result(CODE_ERROR, "no such order");
			}
			if (o.purchase != null) {
				return o.purchase.equals(p.get("purchaseToken")) ? result(CODE_DONE, "already saved") : result(CODE_ERROR, "other purchase");
			}
			o.purchase = p.get("purchaseToken");
			o.token = p.get("orderId");
			o.state = "saved";
			return result(CODE_OK, "ok");
		});
		server.route("/json/payment/googleplay/consume.post", p -> {
			Order o = owned(p.get("developerPayload"), p.get("aid"), "GP");
			if (o == null || o.purchase == null || !o.purchase.equals(p.get("token"))
					|| !o.productId.equals(p.get("productId"))) {
				return result(CODE_ERROR, "purchase not saved");
			}
			if (!"0".equals(p.get("respCode")) && !"8".equals(p.get("respCode"))) {
				return result(CODE_ERROR, "not consumed in the store");
			}
			if (o.state.equals("paid")) {
				return result(CODE_DONE, "already delivered");
			}
			o.state = "paid";
			return result(CODE_OK, "ok");
		});
		server.route("/json/payment/googleplay/subs/purchase.post", p -> {
			if (!knownAid(p) || p.get("purchaseToken") == null) {
				return result(CODE_ERROR, "bad subscription");
			}
			Subscription s = subscriptions.get(p.get("purchaseToken"));
			if (s == null) {
				s = new Subscription();
				s.roleId = p.get("roleId");
				s.orderId = p.get("orderId");
				s.productId = p.get("productId");
				s.expiry = System.currentTimeMillis() + SUBS_PERIOD;
				subscriptions.put(p.get("purchaseToken"), s);
			} else if ("1".equals(p.get("change")) && !s.roleChangeAsked) {
				s.roleChangeAsked = true;
				return result(CODE_ROLE_CHANGE, "the subscription belongs to another role");
			} else if ("1".equals(p.get("change"))) {
				s.roleId = p.get("roleId");
				s.roleChangeAsked = false;
			}
			s.cancelled = "1".equals(p.get("cancelled"));
			return result(CODE_OK, "ok").put("expiryTime", String.valueOf(s.expiry));
		});
		server.route("/json/payment/nstore/verify.post", p -> save(p.get("orderId"), null, "P120-", p.get("paymentSeq")));
		server.route("/json/payment/nstore/consume.post", p -> consume(p.get("orderId"), null, "P120-", p.get("paymentSeq")));
		server.route("/json/payment/onestore/verify.post", p -> {
			JSONObject receipt = new JSONObject(new String(Base64.getDecoder().decode(p.get("signdata")), "UTF-8"));
			if (!receipt.optString("txid").equals(p.get("txid")) || !receipt.optString("appid").equals(p.get("appid"))) {
				return result(CODE_ERROR, "receipt does not match");
			}
			return save(receipt.optString("tid"), null, "P119-", p.get("txid"));
		});
		server.route("/json/payment/onestore/consume.post", p -> consume(p.get("orderId"), null, "P119-", p.get("txid")));
		// an Amazon receipt belongs to the Amazon user who bought it
		server.route("/json/payment/amazon/purchase/save.post", p -> save(p.get("orderId"), p.get("aid"), "P602-", p.get("userId") + "/" + p.get("receiptId")));
		server.route("/json/payment/amazon/purchase/consume.post", p -> {
			for (Order o : orders.values()) {
				if ((p.get("userId") + "/" + p.get("receiptId")).equals(o.purchase) && o.aid.equals(p.get("aid"))) {
					return consume(o.orderNo, p.get("aid"), "P602-", o.purchase);
				}
			}
			return result(CODE_ERROR, "receipt not saved");
		});
		server.route("/json/payment/gash/prepurchase.post", p -> {
			Order o = orders.get(p.get("orderNo"));
			if (o == null || !o.aid.equals(p.get("aid")) || !o.platform.startsWith("P125")) {
				return result(CODE_ERROR, "no such order");
			}
			o.productId = p.get("itemCode");
			o.token = AccountServer.md5("gash:" + o.orderNo + ":" + System.nanoTime());
			return result(CODE_OK, "ok").put("TOKEN", o.token);
		});
		server.route("/json/payment/gash/consume.post", p -> {
			Order o = orders.get(p.get("coid"));
			if (o == null || o.token == null || !o.token.equals(p.get("token")) || p.get("rrn") == null) {
				return result(CODE_ERROR, "no such payment");
			}
			return deliver(o);
		});
		server.route("/json/payment/gg/consume.post", p -> {
			Order o = owned(p.get("orderNo"), p.get("aid"), "P113-");
			if (o == null || p.get("paymentOrderNo") == null) {
				return result(CODE_ERROR, "no such order");
			}
			return deliver(o);
		});
		server.route("/json/payment/mycard/prepurchase.post", p -> {
			Order o = orders.get(p.get("orderNo"));
			if (o == null || !o.aid.equals(p.get("aid")) || !o.platform.matches("P11(4|40|46|48)-|P1240-")) {
				return result(CODE_ERROR, "no such order");
			}
			o.token = AccountServer.md5("mycard:" + o.orderNo + ":" + System.nanoTime());
			return result(CODE_OK, "ok").put("AuthCode", o.token);
		});
		server.route("/json/payment/mycard/consume.post", p -> {
			Order o = orders.get(p.get("orderNo"));
			if (o == null || !o.aid.equals(p.get("aid")) || o.token == null) {
				return result(CODE_ERROR, "no such payment");
			}
			return deliver(o);
		});
		server.route("/json/payment/pepay/prepurchase.post", p -> {
			Order o = owned(p.get("orderNo"), p.get("aid"), "P" + p.get("paymentType") + "-");
			if (o == null) {
				return result(CODE_ERROR, "no such order");
			}
			o.token = AccountServer.md5("pepay:" + o.orderNo);
			return result(CODE_OK, "ok").put("SHOP_ID", "PPS_129").put("SYS_TRUST_CODE", o.token.substring(0, 16))
					.put("SHOP_TRUST_CODE", o.token.substring(16));
		});
		server.route("/json/payment/twm/notify.post", p -> {
			String extra = p.getOrDefault("extraInfo", "");
			Order o = orders.get(extra.substring(extra.indexOf(':') + 1));
			if (o == null || !o.platform.equals("P128-") || p.get("transNo") == null) {
				return result(CODE_ERROR, "no such order");
			}
			return deliver(o);
		});
	}

	private JSONObject save(String orderNo, String aid, String platform, String purchase) throws Exception {
		Order o = owned(orderNo, aid, platform);
		if (o == null || purchase == null || purchase.isEmpty()) {
			return result(CODE_ERROR, "no such order");
		}
		if (o.purchase != null) {
			return o.purchase.equals(purchase) ? result(CODE_DONE, "already saved") : result(CODE_ERROR, "other purchase");
		}
		o.purchase = purchase;
		o.state = "saved";
		return result(CODE_OK, "ok");
	}

	private JSONObject consume(String orderNo, String aid, String platform, String purchase) throws Exception {
		Order o = owned(orderNo, aid, platform);
		if (o == null || o.purchase == null || !o.purchase.equals(purchase)) {
			return result(CODE_ERROR, "purchase not saved");
		}
		return deliver(o);
	}

	private JSONObject deliver(Order o) throws Exception {
		if (o.state.equals("paid")) {
			return result(CODE_DONE, "already delivered");
		}
		o.state = "paid";
		return result(CODE_OK, "ok");
	}

	// ---- Snail coins ----

	private void routeSnailCoins() {
		server.route("/json/account/point/query.post", p -> {
			if (!knownAid(p)) {
				return result(CODE_ERROR, "unknown aid");
			}
			Long n = points.get(p.get("aid"));
			return result(CODE_OK, "ok").put("points", String.valueOf(n == null ? 0 : n));
		});
		server.route("/api/snailcoins/paypasswd/check", p -> {
			if (!knownAid(p)) {
				return result(CODE_ERROR, "unknown aid");
			}
			return result(CODE_OK, "ok").put("has", payPasswords.containsKey(p.get("aid")));
		});
		server.route("/json/payment/snailcoin/create.post", p -> {
			Order o = owned(p.get("orderNo"), p.get("aid"), "P124-");
			Long price = coinPrices.get(p.get("itemCode"));
			if (o == null || price == null) {
				return result(CODE_ERROR, "no such order or item");
			}
			String txid = "TX" + o.orderNo;
			o.productId = p.get("itemCode");
			coinTransactions.put(txid, new String[]{o.orderNo, String.valueOf(price * Long.parseLong(p.getOrDefault("quantity", "1")))});
			return result(CODE_OK, "ok").put("txid", txid);
		});
		server.route("/api/snailcoins/transaction/top", p -> {
			String[] tx = coinTransactions.get(p.get("txid"));
			String aid = p.get("aid");
			if (tx == null || !orders.get(tx[0]).aid.equals(aid)) {
				return result(CODE_ERROR, "no such transaction");
			}
			if (payPasswords.get(aid) == null || !payPasswords.get(aid).equals(p.get("payPassword"))) {
				return result(CODE_ERROR, "wrong payment password");
			}
			long balance = points.containsKey(aid) ? points.get(aid) : 0;
			long price = Long.parseLong(tx[1]);
			if (balance < price) {
				return result(CODE_NO_MONEY, "balance too low");
			}
			JSONObject done = deliver(orders.get(tx[0]));
			if (done.getInt("code") == CODE_OK) {
				points.put(aid, balance - price);
				return result(CODE_COIN_OK, "ok");
			}
			return done;
		});
	}
}
