/*
 * Pulls an order number out of a create-order reply, and only when getCode() returns 1.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderResponseAbroad extends AbstractBaseResponse {

    private String orderNo;

    public CreateOrderResponseAbroad(String jsonString) {
        setResponseJson(jsonString);

        try {
            if (getCode() == 1) {
                JSONObject json = new JSONObject(jsonString);
                if (json.has("payload")) {
                    orderNo = json.getString("payload");
                }
                // This key is checked after "payload", so when both are present its value
                // overwrites the earlier one. If neither is present, orderNo stays null.
                if (json.has("snailOrderNo")) {
                    orderNo = json.getString("snailOrderNo");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getOrderNo() {
        return orderNo;
    }
}
