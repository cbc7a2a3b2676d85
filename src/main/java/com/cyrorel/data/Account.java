package com.cyrorel.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored login: its type ("type.common", "type.random", "type.facebook", ...), account name,
 * password and aid. toString() gives the JSON form that Account(String) reads back.
 */
public class Account {
    /**
     * After parsing, type is never null, because a missing key reads as "".
     */
    private String type = "";
    private String account;
    private String pwd;
    private String aid;

    public Account() {
    }

    public Account(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * AccountList uses this to read each element of its array.
     */
    Account(JSONObject json) {
        type = json.optString("type", "");
        // Absent keys stay null, not "". toJson's putOpt leaves null fields out, so a round trip
        // keeps them absent.
        account = json.has("account") ? json.optString("account") : null;
        pwd = json.has("pwd") ? json.optString("pwd") : null;
        aid = json.has("aid") ? json.optString("aid") : null;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.putOpt("account", account);
            json.putOpt("pwd", pwd);
            json.putOpt("aid", aid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
