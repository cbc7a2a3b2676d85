/*
 * Prepares the abroad third-party session request, whose only pair, data, is a hand-built JSON
 * object passed through BindAccountAes.encrypt. getData reads the current account's aid, the
 * current time in milliseconds and the device UUID, so a current account must exist before
 * construction.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.base.BillingAbroadHttpSession;
import com.cyrorel.session.base.BindAccountAes;
import com.cyrorel.util.BillingUtil;

/**
 * 海外用户第三方登录 Session
 */
public class BillingLoginThirdSessionAbroad extends BillingAbroadHttpSession {

	public BillingLoginThirdSessionAbroad() {
		DataCache dataCache = DataCache.getInstance();
		String host = dataCache.hostParams.hostAbroad;
		String func = String.format("%s/json/passport/session/generate.post", host);
		setAddress(func);
		addBillingPair("data", getData());
		buildParamPair();
	}

	private String getData() {
		String aid = AccountManager.getCurrentAccount().getAid();
		String timeMillis = String.valueOf(System.currentTimeMillis());
		String uuid = BillingUtil.getUUID();
		StringBuilder data = new StringBuilder();
		data.append("{");
		// aid is written without quotes, so it lands as a JSON number and must be numeric text.
		// For example, aid 123, time 5000 and uuid u give
		// {"aid":123,"timeMillis":5000,"uuid":"u"}.
		data.append("\"aid\":").append(aid).append(",");
		data.append("\"timeMillis\":").append(timeMillis).append(",");
		data.append("\"uuid\":").append("\"").append(uuid).append("\"");
		data.append("}");
		return BindAccountAes.encrypt(data.toString());
	}
}
