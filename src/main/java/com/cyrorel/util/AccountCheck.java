/*
 * Checks account names and passwords typed by the user. For the first rule broken, each check
 * shows an alert dialog with a message from Res and returns false. When every rule passes it
 * returns true without showing anything. Rules run in a fixed order, so each failed call shows
 * exactly one message, and reordering the branches changes which message the user sees.
 */
package com.cyrorel.util;

import android.content.Context;

import com.cyrorel.page.view.MyAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountCheck {
	
	/**
	 * 
	 * Description: 账户校验，全都通过返回true
	 * @param context
	 * @return boolean
	 */
	public static boolean checkAccount(Context context, String accountString) {
		
		// The length gate, 6 to 25 inclusive, must come first, because later branches take
		// substrings of up to 5 characters that would throw on a shorter name. The string must not
		// be null, since length() is called on it directly.
		if (accountString.length() >= 6 && accountString.length() <= 25) {
			
			Pattern pLetter = Pattern.compile("^[a-zA-Z0-9_]+$");
			Matcher mLetter = pLetter.matcher(accountString);
			
			// Only letters, digits and underscore pass. The next branch then rejects a name whose
			// first character is not a letter, such as "_abc123" or "9player".
			if (!mLetter.matches()) {
				MyAlertDialog.show(context, Res.getString("account_invalid_letter"));
				
			} else if (Pattern.compile("^[^a-zA-Z]$").matcher(accountString.substring(0, 1)).matches()) {
				MyAlertDialog.show(context, Res.getString("account_invalid_head"));
				
			} else if (Pattern.compile("^[Ww][Oo][Nn][Ii][Uu]*$").matcher(accountString.substring(0, 5)).matches()) {
				// Each prefix pattern ends in a starred class, but it is matched against a
				// substring exactly as long as its letter classes, so the last letter is still
				// required. The match ignores case. For example, substring(0, 2) of "Gmaster" is
				// "Gm", which matches ^[Gg][Mm]*$, while "g1abcd" gives "g1", which does not.
				MyAlertDialog.show(context, Res.getString("account_invalid1"));
				
			} else if (Pattern.compile("^[Ss][Nn][Aa][Ii][Ll]*$").matcher(accountString.substring(0, 5)).matches()) {
				MyAlertDialog.show(context, Res.getString("account_invalid2"));
				
			} else if (Pattern.compile("^[Ww][Nn]*$").matcher(accountString.substring(0, 2)).matches()) {
				MyAlertDialog.show(context, Res.getString("account_invalid3"));
				
			} else if (Pattern.compile("^[Gg][Mm]*$").matcher(accountString.substring(0, 2)).matches()) {
				MyAlertDialog.show(context, Res.getString("account_invalid4"));
				
			} else if (Pattern.compile("^[Dd][Yy][Xx][Nn]*$").matcher(accountString.substring(0, 4)).matches()) {
				MyAlertDialog.show(context, Res.getString("account_invalid5"));
				
			} else if (Pattern.compile("^[Dd][1][Xx][Nn]*$").matcher(accountString.substring(0, 4)).matches()) {
				// The second class here is the digit 1, unlike the neighbouring patterns. Each
				// prefix has its own message key, so the dialog tells which rule matched.
				MyAlertDialog.show(context, Res.getString("account_invalid6"));
				
			} else if (Pattern.compile("^[Dd][Ii][Xx][Nn]*$").matcher(accountString.substring(0, 4)).matches()) {
				MyAlertDialog.show(context, Res.getString("account_invalid7"));
				
			} else if (Pattern.compile("^[Dd][Ll][Xx][Nn]*$").matcher(accountString.substring(0, 4)).matches()) {
				MyAlertDialog.show(context, Res.getString("account_invalid8"));
				
			} else {
				return true;
			}
		} else {
			MyAlertDialog.show(context, Res.getString("account_invalid_length"));
		}
		
		return false;
	}
	
	/**
	 * 
	 * Description: 密码校验
	 * @param context
	 * @return boolean
	 */
	public static boolean checkPwd(Context context, String accountString, String pwdString, String pwdString2) {
		
		// Password length must be 6 to 20 inclusive. All arguments must be non-null, since methods
		// are called on pwdString and accountString directly.
		if (pwdString.length() >= 6 && pwdString.length() <= 20) {
			Pattern pPasswordLetter = Pattern.compile("^[a-zA-Z0-9]+$");
			
			Matcher mPasswordLetter = pPasswordLetter.matcher(pwdString);
			
			if (!mPasswordLetter.matches()) {
				MyAlertDialog.show(context, Res.getString("pwd_invalid_letter"));
				
			} else if (BillingStringUtil.isSame(pwdString) || BillingStringUtil.isAscOrDesc(pwdString, 1) || BillingStringUtil.isAscOrDesc(pwdString, -1)) {
				// A password made of one repeated character, or of consecutive character codes in
				// either direction, is refused, such as "aaaaaa", "123456" or "fedcba".
				MyAlertDialog.show(context, Res.getString("pwd_invalid_easy"));
				
			} else if (accountString.equalsIgnoreCase(pwdString)) {
				// The comparison ignores case, so account "Player01" with password "player01" is
				// refused.
				MyAlertDialog.show(context, Res.getString("pwd_invalid_same_account"));
				
			} else if (!pwdString.equals(pwdString2)) {
				// The confirmation must match exactly, case included. It is checked last, so the
				// other messages take precedence.
				MyAlertDialog.show(context, Res.getString("pwd_invalid_same_twice"));
				
			} else {
				return true;
			}
		} else {
			MyAlertDialog.show(context, Res.getString("pwd_invalid_length"));
		}
		
		return false;
	}
}
