package com.cyrorel.data;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts, newest first. toString() gives the JSON array that AccountList(String)
 * reads back.
 */
public class AccountList {
    /**
     * Index 0 is the newest account. addFirst keeps that order, and add appends an account as the
     * oldest.
     */
    private List<Account> accounts = new ArrayList<Account>();

    public AccountList() {
    }

    /**
     * A malformed array, or an element that is not an object, throws JSONException and no list is
     * built.
     */
    public AccountList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            accounts.add(new Account(array.getJSONObject(i)));
        }
    }

    /**
     * This returns the live list, not a copy, so changes made through it show up in toString().
     */
    public List<Account> getAll() {
        return accounts;
    }

    public void add(Account account) {
        accounts.add(account);
    }

    public void addFirst(Account account) {
        accounts.add(0, account);
    }

    /**
     * Account does not override equals, so only this exact instance is removed.
     */
    public void remove(Account account) {
        accounts.remove(account);
    }

    public void removeFirst() {
        if (!accounts.isEmpty()) {
            accounts.remove(0);
        }
    }

    public int length() {
        return accounts.size();
    }

    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        for (Account account : accounts) {
            array.put(account.toJson());
        }
        return array.toString();
    }
}
